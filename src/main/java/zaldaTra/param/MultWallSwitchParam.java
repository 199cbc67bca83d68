/*
 * Describes a wall switch point that manages a list of child WallSwitchParam map entries found by
 * id through MapModule. Level changes, absolute moves and facing changes go to each child in the
 * list; unlike the floor version, no id is skipped. getTarget reads a child's targetPos_, and load
 * and save add this class's fields after the SidedWallParam fields.
 */
package zaldaTra.param;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;

public class MultWallSwitchParam extends SidedWallParam {
    public boolean[] changing_;
    public int picNumber_;
    public int picType_;
    public MapPointParam pos_;
    public ArrayList<Integer> switchMapIdList_;
    public boolean switchState_;

    public MultWallSwitchParam() {
        // '\\' is the map type character passed to SidedWallParam.
        super('\\');
    }

    /**
     * delta is added to the current level, and both arguments go unchanged to every child switch.
     */
    public void changeLevel(int delta, int threshold) {
        this.pos_ = new MapPointParam(this.pos_.level_ + delta, this.pos_.xx_, this.pos_.yy_);
        Iterator<Integer> it = this.switchMapIdList_.iterator();
        while (it.hasNext()) {
            int idx = it.next().intValue();
            // Every id is looked up, including 0; the cast requires each entry to be a
            // WallSwitchParam.
            WallSwitchParam m = (WallSwitchParam) MapModule.getMapParam(idx);
            m.changeLevel(delta, threshold);
        }
    }

    public MapPointParam getTarget(int idx) {
        // Returns null for an index past the end; a negative index throws from ArrayList.get.
        if (idx >= this.switchMapIdList_.size()) {
            return null;
        }
        return ((WallSwitchParam) MapModule.getMapParam(this.switchMapIdList_.get(idx).intValue())).targetPos_;
    }

    @Override
    public void load(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        // Reads in the same order that save writes, after the parent's fields.
        super.load(stream);
        this.pos_ = (MapPointParam) stream.readObject();
        this.picType_ = stream.readInt();
        this.picNumber_ = stream.readInt();
        this.changing_ = (boolean[]) stream.readObject();
        this.switchState_ = stream.readBoolean();
        this.switchMapIdList_ = (ArrayList) stream.readObject();
    }

    @Override
    public void save(ObjectOutputStream stream) throws IOException {
        super.save(stream);
        stream.writeObject(this.pos_);
        stream.writeInt(this.picType_);
        stream.writeInt(this.picNumber_);
        stream.writeObject(this.changing_);
        stream.writeBoolean(this.switchState_);
        stream.writeObject(this.switchMapIdList_);
    }

    /**
     * Only the child switches get side_ set; no field of this object is changed.
     */
    public void setFacing(int side) {
        Iterator<Integer> it = this.switchMapIdList_.iterator();
        while (it.hasNext()) {
            int idx = it.next().intValue();
            WallSwitchParam m = (WallSwitchParam) MapModule.getMapParam(idx);
            m.side_ = side;
        }
    }

    /**
     * pos_ is replaced with a new point and each child gets the same absolute coordinates.
     */
    public void setMapCoord(int level, int xx, int yy) {
        this.pos_ = new MapPointParam(level, xx, yy);
        Iterator<Integer> it = this.switchMapIdList_.iterator();
        while (it.hasNext()) {
            int idx = it.next().intValue();
            WallSwitchParam m = (WallSwitchParam) MapModule.getMapParam(idx);
            m.setMapCoord(level, xx, yy);
        }
    }
}
