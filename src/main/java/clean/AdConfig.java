/*
 * Builds an AdConfig FlatBuffers table of ten 4-byte offset fields, plus helpers that each write
 * an int array as a vector. A vector, or any other object whose offset goes into a field, must be
 * finished before createAdConfig or a manual startTable, because the builder cannot nest objects
 * inside an open table. createAdConfig opens the table, writes slots 9 down to 0 through the add
 * methods and closes it with endAdConfig. It returns the table's offset for use as a root or as a
 * field of another table.
 */
package clean;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class AdConfig extends Table {
    public static int createAdConfig(FlatBufferBuilder builder,
                                     int version,
                                     int maxCount,
                                     int minInterval,
                                     int timeout,
                                     int retryCount,
                                     int cacheSize,
                                     int priority,
                                     int enabled,
                                     int window,
                                     int refresh) {
        // Ten reserves slots 0 to 9, matching the indices used by the add methods below.
        builder.startTable(10);
        // Each value goes through addOffset, so it must be an offset already returned by this same
        // builder. A value of 0 equals the default, and the field is then left out unless the
        // builder forces defaults.
        AdConfig.addRefresh(builder, refresh);
        AdConfig.addWindow(builder, window);
        AdConfig.addEnabled(builder, enabled);
        AdConfig.addPriority(builder, priority);
        AdConfig.addCacheSize(builder, cacheSize);
        AdConfig.addRetryCount(builder, retryCount);
        AdConfig.addTimeout(builder, timeout);
        AdConfig.addMinInterval(builder, minInterval);
        AdConfig.addMaxCount(builder, maxCount);
        AdConfig.addVersion(builder, version);
        return AdConfig.endAdConfig(builder);
    }

    /**
     * Readers find fields through the vtable by slot index, so the order of the add calls does not
     * change where a value is read from.
     */
    public static void addVersion(FlatBufferBuilder builder, int version) { builder.addOffset(0, version, 0); }
    /**
     * The buffer is built back to front, so with 4-byte elements aligned to 4 the loop pushes
     * data[length-1] first and data[0] ends up first in the finished vector. For example, {5, 7}
     * is pushed as 7 then 5 and read back as 5, 7. An empty array yields an empty vector, and a
     * null array throws NullPointerException.
     */
    public static int createPlacementIdsVector(FlatBufferBuilder builder, int[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addInt(data[i]); return builder.endVector(); }
    public static void addMaxCount(FlatBufferBuilder builder, int maxCount) { builder.addOffset(1, maxCount, 0); }
    /**
     * Same element size, alignment and reversed fill as the other int vector helpers here.
     */
    public static int createStrategyIdsVector(FlatBufferBuilder builder, int[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addInt(data[i]); return builder.endVector(); }
    public static void addMinInterval(FlatBufferBuilder builder, int minInterval) { builder.addOffset(2, minInterval, 0); }
    public static int createLimitsVector(FlatBufferBuilder builder, int[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addInt(data[i]); return builder.endVector(); }
    public static void addTimeout(FlatBufferBuilder builder, int timeout) { builder.addOffset(3, timeout, 0); }
    public static int createRatesVector(FlatBufferBuilder builder, int[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addInt(data[i]); return builder.endVector(); }
    public static void addRetryCount(FlatBufferBuilder builder, int retryCount) { builder.addOffset(4, retryCount, 0); }
    public static int createWeightsVector(FlatBufferBuilder builder, int[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addInt(data[i]); return builder.endVector(); }
    public static void addCacheSize(FlatBufferBuilder builder, int cacheSize) { builder.addOffset(5, cacheSize, 0); }
    public static void addPriority(FlatBufferBuilder builder, int priority) { builder.addOffset(6, priority, 0); }
    public static int createOrdersVector(FlatBufferBuilder builder, int[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addInt(data[i]); return builder.endVector(); }
    public static void addEnabled(FlatBufferBuilder builder, int enabled) { builder.addOffset(7, enabled, 0); }
    public static int createTypesVector(FlatBufferBuilder builder, int[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addInt(data[i]); return builder.endVector(); }
    public static void addWindow(FlatBufferBuilder builder, int window) { builder.addOffset(8, window, 0); }
    public static void addRefresh(FlatBufferBuilder builder, int refresh) { builder.addOffset(9, refresh, 0); }
    public static int createFlagsVector(FlatBufferBuilder builder, int[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addInt(data[i]); return builder.endVector(); }
    /**
     * endTable writes the vtable for the fields added since startTable and returns the table's
     * offset.
     */
    public static int endAdConfig(FlatBufferBuilder builder) {
        int o = builder.endTable();
        return o;
    }
}
