package clean;

import com.google.flatbuffers.Table;

/**
 * The FlatBuffers table base under the name the tables use. Their init sets only bb and bb_pos,
 * so a field's offset is looked up in the vtable at each call.
 */
public class TableBase extends Table {
    @Override
    protected int __offset(int vtableOffset) {
        int vtable = bb_pos - bb.getInt(bb_pos);
        return vtableOffset < bb.getShort(vtable) ? bb.getShort(vtable + vtableOffset) : 0;
    }
}
