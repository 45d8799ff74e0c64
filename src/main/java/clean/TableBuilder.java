package clean;

import com.google.flatbuffers.FlatBufferBuilder;

/**
 * The FlatBuffers builder under the name the tables use.
 */
public class TableBuilder extends FlatBufferBuilder {
    public TableBuilder(int initialSize) {
        super(initialSize);
    }
}
