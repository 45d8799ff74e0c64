/*
 * Writes and reads an AdRecord FlatBuffers table of seven 8-byte values in slots 0 to 6 and a
 * string offset in slot 7. Readers attach to a serialized buffer through getRootAs and look up
 * each field through its vtable, returning 0L or null when the field was never written.
 * createAdRecord needs the string offset from the same builder beforehand, since the string cannot
 * be created while the table is open.
 */
package clean;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class AdRecord extends Table {
    public static AdRecord getRootAs(ByteBuffer _bb) { return getRootAs(_bb, new AdRecord()); }
    /**
     * Forces little-endian order on the caller's buffer, then reads the root offset stored at the
     * buffer's current position and adds that position. For example, position 0 holding 12 puts
     * the table at byte 12. Passing an existing obj reuses it instead of allocating a new one.
     */
    public static AdRecord getRootAs(ByteBuffer _bb, AdRecord obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return obj.init(_bb.getInt(_bb.position()) + _bb.position(), _bb); }
    public AdRecord init(int _i, ByteBuffer _bb) { __reset(_i, _bb); return this; }

    /**
     * Vtable offsets are 4 + 2 × slot, so 4 is slot 0, written by addCreatedAt, and priority's 10
     * is slot 3. __offset returns 0 when the slot is absent, including a value omitted for
     * equalling its default, which gives 0L.
     */
    public long createdAt() { int o = __offset(4); return o != 0 ? bb.getLong(o + bb_pos) : 0L; }
    public long updatedAt() { int o = __offset(6); return o != 0 ? bb.getLong(o + bb_pos) : 0L; }
    public long expireAt() { int o = __offset(8); return o != 0 ? bb.getLong(o + bb_pos) : 0L; }
    public long priority() { int o = __offset(10); return o != 0 ? bb.getLong(o + bb_pos) : 0L; }
    public long flags() { int o = __offset(12); return o != 0 ? bb.getLong(o + bb_pos) : 0L; }
    public long size() { int o = __offset(14); return o != 0 ? bb.getLong(o + bb_pos) : 0L; }
    public long offset() { int o = __offset(16); return o != 0 ? bb.getLong(o + bb_pos) : 0L; }
    /**
     * Vtable offset 18 is slot 7, which addKind fills with the string offset.
     */
    public String name() { int o = __offset(18); return o != 0 ? __string(o + bb_pos) : null; }

    public static int createAdRecord(FlatBufferBuilder builder,
                                     long created_at,
                                     long updated_at,
                                     long expire_at,
                                     long priority,
                                     long flags,
                                     long size,
                                     long offset,
                                     int name) {
        builder.startTable(8);
        AdRecord.addOffset(builder, offset);
        AdRecord.addSize(builder, size);
        AdRecord.addFlags(builder, flags);
        AdRecord.addPriority(builder, priority);
        AdRecord.addExpireAt(builder, expire_at);
        AdRecord.addUpdatedAt(builder, updated_at);
        AdRecord.addCreatedAt(builder, created_at);
        AdRecord.addKind(builder, name);
        return AdRecord.endAdRecord(builder);
    }

    public static void addCreatedAt(FlatBufferBuilder builder, long createdAt) { builder.addLong(0, createdAt, 0L); }
    public static void addUpdatedAt(FlatBufferBuilder builder, long updatedAt) { builder.addLong(1, updatedAt, 0L); }
    public static void addExpireAt(FlatBufferBuilder builder, long expireAt) { builder.addLong(2, expireAt, 0L); }
    public static void addPriority(FlatBufferBuilder builder, long priority) { builder.addLong(3, priority, 0L); }
    public static void addFlags(FlatBufferBuilder builder, long flags) { builder.addLong(4, flags, 0L); }
    public static void addSize(FlatBufferBuilder builder, long size) { builder.addLong(5, size, 0L); }
    public static void addOffset(FlatBufferBuilder builder, long offset) { builder.addLong(6, offset, 0L); }
    public static void addKind(FlatBufferBuilder builder, int kind) { builder.addOffset(7, kind, 0); }
    public static int endAdRecord(FlatBufferBuilder builder) {
        int o = builder.endTable();
        return o;
    }
}
