/*
 * Builds each generated FlatBuffers table with known values and reads them back, checking that
 * each create method puts every argument in the slot its position implies. The nested Row reader
 * finishes the builder and reads raw fields by slot number, so most tables are checked without
 * their own accessors. AdRecord alone is read back through its generated getRootAs and getters.
 */
package clean;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;

import org.junit.Test;

public class AdTablesTest {
    /** Reads any finished table back by slot. */
    private static final class Row extends Table {
        Row(FlatBufferBuilder builder, int table) {
            builder.finish(table);
            ByteBuffer buffer = builder.dataBuffer();
            // finish writes the root table's offset at the start of the data; adding that start
            // position gives the table's absolute position in the buffer.
            __reset(buffer.getInt(buffer.position()) + buffer.position(), buffer);
        }

        /**
         * The vtable entry for field slot s is at 4 + 2s, after the two size shorts. An absent
         * field gives offset 0 and reads as 0, the default.
         */
        long longAt(int slot) { int o = __offset(4 + 2 * slot); return o == 0 ? 0 : bb.getLong(bb_pos + o); }
        int intAt(int slot) { int o = __offset(4 + 2 * slot); return o == 0 ? 0 : bb.getInt(bb_pos + o); }
        short shortAt(int slot) { int o = __offset(4 + 2 * slot); return o == 0 ? 0 : bb.getShort(bb_pos + o); }

        long[] vectorAt(int slot, int size) {
            int o = __offset(4 + 2 * slot);
            long[] values = new long[__vector_len(o)];
            for (int i = 0; i < values.length; i++) {
                // Size 8 reads longs, and any other size reads 4-byte ints widened to long, so
                // both kinds compare against a long array.
                values[i] = size == 8 ? bb.getLong(__vector(o) + 8 * i) : bb.getInt(__vector(o) + 4 * i);
            }
            return values;
        }
    }

    @Test
    public void eachTableReadsBackWhatWasBuilt() {
        FlatBufferBuilder b = new FlatBufferBuilder(64);
        int ids = AdConfig.createPlacementIdsVector(b, new int[]{707, 708});
        int limits = AdConfig.createLimitsVector(b, new int[]{3});
        // Slots 1 to 8 are passed as 0, so the limits vector lands in slot 9.
        Row config = new Row(b, AdConfig.createAdConfig(b, ids, 0, 0, 0, 0, 0, 0, 0, 0, limits));
        assertArrayEquals(new long[]{707, 708}, config.vectorAt(0, 4));
        assertArrayEquals(new long[]{3}, config.vectorAt(9, 4));
        // A zero scalar that equals its default may be left out by the builder; intAt returns 0
        // either way.
        assertEquals(0, config.intAt(1));

        b = new FlatBufferBuilder(64);
        int times = AdEvent.createTimestampsVector(b, new long[]{10L, 20L});
        Row event = new Row(b, AdEvent.createAdEvent(b, times, 1000L, 2000L));
        assertArrayEquals(new long[]{10L, 20L}, event.vectorAt(0, 8));
        assertEquals(1000L, event.longAt(1));
        assertEquals(2000L, event.longAt(2));

        b = new FlatBufferBuilder(64);
        int name = b.createString("banner");
        b.finish(AdRecord.createAdRecord(b, 1L, 2L, 3L, 0L, 5L, 6L, 7L, name));
        AdRecord record = AdRecord.getRootAs(ByteBuffer.wrap(b.sizedByteArray()));
        assertEquals("banner", record.name());
        assertArrayEquals(new long[]{1, 2, 3, 0, 5, 6, 7}, new long[]{record.createdAt(), record.updatedAt(),
                record.expireAt(), record.priority(), record.flags(), record.size(), record.offset()});

        b = new FlatBufferBuilder(64);
        Row stats = new Row(b, AdStats.createAdStats(b, 100L, (short) 2, 3L, 4L, 5L));
        assertEquals(2, stats.shortAt(1));
        assertArrayEquals(new long[]{100, 3, 4, 5}, new long[]{stats.longAt(0), stats.longAt(2), stats.longAt(3), stats.longAt(4)});

        b = new FlatBufferBuilder(64);
        Row pair = new Row(b, CountPair.createCountPair(b, 7, 9));
        assertEquals(7, pair.intAt(0));
        assertEquals(9, pair.intAt(1));
    }
}
