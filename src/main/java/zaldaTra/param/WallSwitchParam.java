/*
 * Holds a wall switch's settings and state (key and lock counts, target point, delay and reset
 * timers) plus data that applies only to certain action types. load and save handle the superclass
 * data first and then a fixed run of common fields. The tail of the record depends on actionType_
 * and, for type 5, on switchState_, so both methods must test the same conditions. changeLevel and
 * setMapCoord replace pos_ with a new point rather than changing it in place.
 */
package zaldaTra.param;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class WallSwitchParam extends SidedWallParam implements Serializable {

    /**
     * Fixed so that records written before any later class change can still be read.
     */
    public static final long serialVersionUID = 8030756487102763097L;

    public MapPointParam pos_;
    public int type_;
    public int keyNumber_;

    public int keysNeeded_;
    public int keysGotten_ = 0;
    public int pickLock_;

    public MapPointParam targetPos_;
    public boolean isReusable_;
    public boolean consumesKey_;
    public boolean stopSwitch_;
    public int delay_;
    public int reset_;

    public int picNumber_;
    public boolean switchState_;
    public boolean abrupt_;
    public int changeToMapId_;
    public int oldMapId_;
    public boolean retAinItems_;

    public boolean delaying_;
    public boolean resetting_;
    public boolean wasUsed_;
    public int changeCount_ = 0;

    //play sound params
    public String soundString_;
    public int loopSound_;
    public int actionType_;
    public boolean resetNoTrigger_;

    public WallSwitchParam() {
        super('/');
    }

    public void changeLevel(int delta, int threshold) {
        // Ignores threshold and always shifts by delta; a new MapPointParam is built, so other
        // holders of the old point keep the old level.
        pos_ = new MapPointParam(pos_.level_ + delta, pos_.xx_, pos_.yy_);
    }

    @Override
    public void load(ObjectInputStream stream)
            throws IOException, ClassNotFoundException {
        // Superclass data leads the stream, matching the order in save.
        super.load(stream);

        pos_ = (MapPointParam) stream.readObject();
        type_ = stream.readInt();
        keyNumber_ = stream.readInt();
        keysNeeded_ = stream.readInt();
        keysGotten_ = stream.readInt();
        pickLock_ = stream.readInt();
        targetPos_ = (MapPointParam) stream.readObject();
        isReusable_ = stream.readBoolean();
        consumesKey_ = stream.readBoolean();

        stopSwitch_ = stream.readBoolean();
        delay_ = stream.readInt();
        reset_ = stream.readInt();

        picNumber_ = stream.readInt();
        changeCount_ = stream.readInt();

        delaying_ = stream.readBoolean();
        resetting_ = stream.readBoolean();

        resetNoTrigger_ = stream.readBoolean();
        // switchState_ has to be read before the action-type tail, because that tail decides
        // whether oldMapId_ is present.
        switchState_ = stream.readBoolean();
        wasUsed_ = stream.readBoolean();

        // the remaining data depends on the action type
        actionType_ = stream.readInt();
        // Types 5 and 6 carry a map id and retAinItems_, type 7 a sound name and loop value, type
        // 8 only abrupt_, and any other type carries nothing more.
        if (actionType_ == 5
                || actionType_ == 6) {
            changeToMapId_ = stream.readInt();
            // For example, type 5 with switchState_ true reads int, int, boolean, while type 6
            // reads only int, boolean; oldMapId_ keeps its prior value when it is skipped.
            if (switchState_ && actionType_ == 5) {
                oldMapId_ = stream.readInt();
            }
            retAinItems_ = stream.readBoolean();
        } else if (actionType_ == 7) {
            soundString_ = stream.readUTF();
            loopSound_ = stream.readInt();
        } else if (actionType_ == 8) {
            abrupt_ = stream.readBoolean();
        }
    }

    @Override
    public void save(ObjectOutputStream stream) throws IOException {
        super.save(stream);

        stream.writeObject(pos_);
        stream.writeInt(type_);
        stream.writeInt(keyNumber_);
        stream.writeInt(keysNeeded_);
        stream.writeInt(keysGotten_);
        stream.writeInt(pickLock_);
        stream.writeObject(targetPos_);
        stream.writeBoolean(isReusable_);
        stream.writeBoolean(consumesKey_);

        stream.writeBoolean(stopSwitch_);
        stream.writeInt(delay_);
        stream.writeInt(reset_);

        stream.writeInt(picNumber_);
        stream.writeInt(changeCount_);

        stream.writeBoolean(delaying_);
        stream.writeBoolean(resetting_);

        stream.writeBoolean(resetNoTrigger_);
        stream.writeBoolean(switchState_);
        stream.writeBoolean(wasUsed_);

        // the remaining data depends on the action type
        stream.writeInt(actionType_);
        // These cases must mirror the branches in load exactly; if a value is written under a
        // condition that load does not test, every later read in the stream is shifted.
        switch (actionType_) {
            case 5:
            case 6:
                stream.writeInt(changeToMapId_);
                if (switchState_ && actionType_ == 5) {
                    stream.writeInt(oldMapId_);
                }
                stream.writeBoolean(retAinItems_);
                break;
            case 7:
                stream.writeUTF(soundString_);
                stream.writeInt(loopSound_);
                break;
            case 8:
                stream.writeBoolean(abrupt_);
                break;
        }
    }

    public void setMapCoord(int lvl, int xx, int yy) {
        // Replaces pos_ with a new point, unlike TeleportParam, which changes its point in place.
        pos_ = new MapPointParam(lvl, xx, yy);
    }

}
