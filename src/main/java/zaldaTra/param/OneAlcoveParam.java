/*
 * Describes a wall alcove that holds items on one side and can be linked to a MultWallSwitchParam.
 * When isSwitch_ is set, level changes and coordinate moves go to that linked switch; otherwise
 * both do nothing. The switch id is saved and loaded only when isSwitch_ is set.
 */
package zaldaTra.param;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class OneAlcoveParam extends SidedWallParam {
    public int alcoveSwitchMapId_;
    public boolean isSwitch_ = false;

    public OneAlcoveParam() {
        super(']');
    }

    public OneAlcoveParam(char type) {
        super(type);
    }

    /**
     * An id of 0 is ignored. Each item is placed on the subsquare opposite the wall side, (side_ +
     * 2) % 4, so side 1 gives subsquare 3.
     */
    public void addItem(int id) {
        if (id == 0) {
            return;
        }
        ItemModule.getItem(id).subsquare_ = (this.side_ + 2) % 4;
        this.items_.add(Integer.valueOf(id));
    }

    /**
     * The short arguments are widened to int for the linked switch; with no link the call does
     * nothing.
     */
    public void changeLevel(short delta, short threshold) {
        if (this.isSwitch_) {
            ((MultWallSwitchParam) MapModule.getMapParam(this.alcoveSwitchMapId_)).changeLevel(delta, threshold);
        }
    }

    @Override
    public void load(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        super.load(stream);
        this.isSwitch_ = stream.readBoolean();
        // alcoveSwitchMapId_ is in the stream only when isSwitch_ is true, and save must follow
        // the same rule.
        if (this.isSwitch_) {
            this.alcoveSwitchMapId_ = stream.readInt();
        }
    }

    @Override
    public void save(ObjectOutputStream stream) throws IOException {
        super.save(stream);
        stream.writeBoolean(this.isSwitch_);
        if (this.isSwitch_) {
            stream.writeInt(this.alcoveSwitchMapId_);
        }
    }

    public void setMapCoord(short level, short xx, short yy) {
        if (this.isSwitch_) {
            MultWallSwitchParam m = (MultWallSwitchParam) MapModule.getMapParam(this.alcoveSwitchMapId_);
            m.setMapCoord(level, xx, yy);
        }
    }
}
