/*
 * Writes a two-field FlatBuffers table of plain 4-byte ints, adding slot 1 before slot 0 and
 * returning the offset from endCountPair.
 */
package clean;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class CountPair extends Table {
    public static int createCountPair(FlatBufferBuilder builder,
                                      int first,
                                      int second) {
        builder.startTable(2);
        CountPair.addSecond(builder, second);
        CountPair.addFirst(builder, first);
        return CountPair.endCountPair(builder);
    }

    /**
     * Unlike the addOffset calls in the other tables, addInt stores the value itself, so any int
     * is valid here.
     */
    public static void addFirst(FlatBufferBuilder builder, int first) { builder.addInt(0, first, 0); }
    public static void addSecond(FlatBufferBuilder builder, int second) { builder.addInt(1, second, 0); }
    public static int endCountPair(FlatBufferBuilder builder) {
        int o = builder.endTable();
        return o;
    }
}
