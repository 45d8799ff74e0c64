package clean;

/**
 * Builds a two-int table with first in slot 0 and second in slot 1. Each field has 0 as its
 * default.
 */
public final class CountPair extends TableBase {
    public static int createCountPair(TableBuilder builder,
                                      int first,
                                      int second) {
        builder.startTable(2);
        CountPair.addSecond(builder, second);
        CountPair.addFirst(builder, first);
        return CountPair.endCountPair(builder);
    }

    public static void addFirst(TableBuilder builder, int first) { builder.addInt(0, first, 0); }
    public static void addSecond(TableBuilder builder, int second) { builder.addInt(1, second, 0); }
    public static int endCountPair(TableBuilder builder) {
        int o = builder.endTable();
        return o;
    }
}
