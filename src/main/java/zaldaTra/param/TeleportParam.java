/*
 * Holds a teleport's settings and run-time state (source and target points, blink, delay and reset
 * timers, use counts) and saves or restores it. load and save read and write the superclass data
 * first, then every field of this class in one fixed sequence, so the two methods must be kept in
 * step. changeLevel shifts the teleport and its target when levels are inserted or removed, and
 * setMapCoord moves the source point in place.
 */
package zaldaTra.param;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class TeleportParam extends MapParam {

    public MapPointParam coord_;
    public int type_;
    public boolean isReusable_;
    public boolean isVisible_;
    public boolean isOn_;
    public int maxCount;
    public int count_;
    public boolean resetCount_;
    public boolean isActive_;
    public boolean playSound_;

    public boolean delaying_;
    public boolean resetting_;
    public boolean swapPlaces_;
    public MapPointParam trgCoord_;
    public int newFace_;

    public int blinkRateOn_ = 0;
    public int blinkRateOff_ = 0;
    public int blinkCounter_ = 0;
    public boolean switchVisible_;
    public boolean isSwitched_;
    public int delay_;
    public int reset_;
    public int delayCounter_ = 0;
    public int resetCounter_ = 0;
    public boolean wasUsed_;

    public TeleportParam() {
        // The 't' tag is handed to MapParam to mark this object as a teleport.
        super('t');
    }

    /**
     * Shifts the source level by delta every time, but shifts the target only when its level is at
     * or above threshold; for example, delta -1 with threshold 3 moves a target on level 5 to 4
     * and leaves one on level 2 alone.
     */
    public void changeLevel(int delta, int threshold) {
        if (trgCoord_.level_ >= threshold) {
            trgCoord_.level_ += delta;
        }
        // Only the target is clamped: with threshold 0 and delta -1, a target on level 0 would
        // become -1 and is reset to 0, while coord_ gets no such floor.
        if (trgCoord_.level_ < 0) {
            trgCoord_.level_ = 0;
        }
        coord_.level_ += delta;
    }

    @Override
    public void load(ObjectInputStream stream)
            throws IOException, ClassNotFoundException {
        // The superclass data comes first in the stream, so save must also call super.save before
        // writing anything.
        super.load(stream);

        // Each read must match the write at the same position in save; reordering, adding or
        // dropping a field on one side alone misreads every value after it.
        coord_ = (MapPointParam) stream.readObject();
        type_ = stream.readInt();
        trgCoord_ = (MapPointParam) stream.readObject();
        newFace_ = stream.readInt();
        blinkRateOn_ = stream.readInt();
        blinkRateOff_ = stream.readInt();
        blinkCounter_ = stream.readInt();
        isSwitched_ = stream.readBoolean();
        switchVisible_ = stream.readBoolean();
        delay_ = stream.readInt();
        reset_ = stream.readInt();
        isReusable_ = stream.readBoolean();
        isVisible_ = stream.readBoolean();
        isActive_ = stream.readBoolean();
        isOn_ = stream.readBoolean();
        playSound_ = stream.readBoolean();
        swapPlaces_ = stream.readBoolean();
        maxCount = stream.readInt();
        count_ = stream.readInt();
        resetCount_ = stream.readBoolean();
        delaying_ = stream.readBoolean();
        delayCounter_ = stream.readInt();
        resetting_ = stream.readBoolean();
        resetCounter_ = stream.readInt();
        wasUsed_ = stream.readBoolean();
        // end of teleport params
    }

    @Override
    public void save(ObjectOutputStream stream) throws IOException {
        super.save(stream);

        // teleport params
        stream.writeObject(coord_);
        stream.writeInt(type_);
        stream.writeObject(trgCoord_);
        stream.writeInt(newFace_);
        stream.writeInt(blinkRateOn_);
        stream.writeInt(blinkRateOff_);
        stream.writeInt(blinkCounter_);
        stream.writeBoolean(isSwitched_);
        stream.writeBoolean(switchVisible_);
        stream.writeInt(delay_);
        stream.writeInt(reset_);
        stream.writeBoolean(isReusable_);
        stream.writeBoolean(isVisible_);
        stream.writeBoolean(isActive_);
        stream.writeBoolean(isOn_);
        stream.writeBoolean(playSound_);
        stream.writeBoolean(swapPlaces_);
        stream.writeInt(maxCount);
        stream.writeInt(count_);
        stream.writeBoolean(resetCount_);
        stream.writeBoolean(delaying_);
        stream.writeInt(delayCounter_);
        stream.writeBoolean(resetting_);
        stream.writeInt(resetCounter_);
        stream.writeBoolean(wasUsed_);
        // end of teleport params
    }

    public void setMapCoord(int lvl, int xx, int yy) {
        // Changes the existing coord_ object in place, so any other holder of that MapPointParam
        // sees the new position too.
        coord_.setLevelPos(lvl, xx, yy);
    }

}
