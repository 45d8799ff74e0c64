/*
 * Writes an AdEvent FlatBuffers table with an offset field in slot 0 and 8-byte values in slots 1
 * and 2, plus a helper for a vector of 8-byte values. createAdEvent adds the slots from 2 down to
 * 0 and returns the offset from endAdEvent.
 */
package clean;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class AdEvent extends Table {
    public static int createAdEvent(FlatBufferBuilder builder,
                                    int kind,
                                    long start,
                                    long end) {
        builder.startTable(3);
        AdEvent.addEnd(builder, end);
        AdEvent.addStart(builder, start);
        AdEvent.addKind(builder, kind);
        return AdEvent.endAdEvent(builder);
    }

    /**
     * The kind argument is written as an offset, so it must come from an object already built in
     * this builder.
     */
    public static void addKind(FlatBufferBuilder builder, int kind) { builder.addOffset(0, kind, 0); }
    public static int createTimestampsVector(FlatBufferBuilder builder, long[] data) { builder.startVector(8, data.length, 8); for (int i = data.length - 1; i >= 0; i--) builder.addLong(data[i]); return builder.endVector(); }
    public static void addStart(FlatBufferBuilder builder, long start) { builder.addLong(1, start, 0L); }
    public static void addEnd(FlatBufferBuilder builder, long end) { builder.addLong(2, end, 0L); }
    public static int endAdEvent(FlatBufferBuilder builder) {
        int o = builder.endTable();
        return o;
    }
}
