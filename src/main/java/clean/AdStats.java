/*
 * Writes an AdStats FlatBuffers table of four 8-byte values and one 2-byte status. createAdStats
 * adds the 8-byte fields before the short and returns the offset from endAdStats.
 */
package clean;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class AdStats extends Table {
    public static int createAdStats(FlatBufferBuilder builder,
                                    long timestamp,
                                    short status,
                                    long count,
                                    long total,
                                    long limit) {
        // Five slots, numbered 0 to 4.
        builder.startTable(5);
        AdStats.addLimit(builder, limit);
        AdStats.addTotal(builder, total);
        AdStats.addCount(builder, count);
        AdStats.addTimestamp(builder, timestamp);
        AdStats.addStatus(builder, status);
        return AdStats.endAdStats(builder);
    }

    public static void addTimestamp(FlatBufferBuilder builder, long timestamp) { builder.addLong(0, timestamp, 0L); }
    /**
     * Slot 1 holds a 2-byte value. A status of 0 matches the default and is omitted, so a reader
     * sees 0 either way.
     */
    public static void addStatus(FlatBufferBuilder builder, short status) { builder.addShort(1, status, 0); }
    public static void addCount(FlatBufferBuilder builder, long count) { builder.addLong(2, count, 0L); }
    public static void addTotal(FlatBufferBuilder builder, long total) { builder.addLong(3, total, 0L); }
    public static void addLimit(FlatBufferBuilder builder, long limit) { builder.addLong(4, limit, 0L); }
    public static int endAdStats(FlatBufferBuilder builder) {
        int o = builder.endTable();
        return o;
    }
}
