/*
 * Describes a floor switch point that manages a list of child FloorSwitchParam map entries, found
 * by id through MapModule. Moving the group, either by a level delta or by absolute coordinates,
 * replaces pos_ and passes the same change to each child with a nonzero id. getTarget reads a
 * child's targetPos_, and load and save add this class's fields after the MapParam fields.
 */
package zaldaTra.param;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class MultFloorSwitchParam extends MapParam {
    public boolean[] changing_;
    public ArrayList<Integer> fSwitchMapIdList_;
    public MapPointParam pos_;
    public boolean hasPic_ = true;

    public MultFloorSwitchParam() {
        // 'S' is the map type character passed to MapParam.
        super('S');
    }

    /**
     * delta is added to the current level, unlike setMapCoord, which sets absolute values.
     * pos_ is replaced, not mutated, so holders of the old point keep it unchanged.
     */
    public void changeLevel(int delta, int threshold) {
        this.pos_ = new MapPointParam(this.pos_.level_ + delta, this.pos_.xx_, this.pos_.yy_);
        for (Integer id : this.fSwitchMapIdList_) {
            int idx = id.intValue();
            // An id of 0 is skipped, so the list may contain 0 entries that have no child switch.
            if (idx != 0) {
                FloorSwitchParam m = (FloorSwitchParam) MapModule.getMapParam(idx);
                m.changeLevel(delta, threshold);
            }
        }
    }

    public MapPointParam getTarget(int idx) {
        // Returns null for an index past the end; a negative index throws from ArrayList.get.
        if (idx >= this.fSwitchMapIdList_.size()) {
            return null;
        }
        return ((FloorSwitchParam) MapModule.getMapParam(this.fSwitchMapIdList_.get(idx).intValue())).targetPos_;
    }

    @Override
    public void load(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        // The parent's fields come first, and the four fields below must keep the order used by
        // save.
        super.load(stream);
        this.pos_ = (MapPointParam) stream.readObject();
        this.hasPic_ = stream.readBoolean();
        this.changing_ = (boolean[]) stream.readObject();
        this.fSwitchMapIdList_ = (ArrayList) stream.readObject();
    }

    @Override
    public void save(ObjectOutputStream stream) throws IOException {
        super.save(stream);
        stream.writeObject(this.pos_);
        stream.writeBoolean(this.hasPic_);
        stream.writeObject(this.changing_);
        stream.writeObject(this.fSwitchMapIdList_);
    }

    public void setMapCoord(int level, int xx, int yy) {
        // Sets absolute coordinates; unlike changeLevel, the child switches get the same level, x
        // and y as this switch.
        this.pos_ = new MapPointParam(level, xx, yy);
        for (Integer id : this.fSwitchMapIdList_) {
            int idx = id.intValue();
            if (idx != 0) {
                FloorSwitchParam m = (FloorSwitchParam) MapModule.getMapParam(idx);
                m.setMapCoord(level, xx, yy);
            }
        }
    }
}
