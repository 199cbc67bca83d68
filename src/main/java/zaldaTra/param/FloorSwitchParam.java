/*
 * Keeps the settings and running state of a floor switch: its square, a target square, delay and
 * reset counters, picture and sound flags, and an action type that decides which extra values
 * exist. load and save mirror each other field for field, and after the fixed part the action type
 * selects an optional tail, so a field added on one side must be added on the other at the same
 * place.
 */
package zaldaTra.param;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class FloorSwitchParam extends MapParam {
	public MapPointParam pos_; // position on floor
	public MapPointParam targetPos_; // target position
	public boolean resetting_; // used a count down or is reset
	public boolean delaying_; // used if in a count down
	public int reset_; // count down
	public int delay_; // delay before activation
	public boolean isReusable_; // is presser-plate type
	public boolean hasPic_; // does it have a picture
	public boolean playSound_; // does it play a sound...
	public boolean abrupt_; // see change map
	public int type_; // switch type
	public boolean resetNotrigger_;	// doesn't trigger doors on reset
	public boolean switchState_;	// exists in two states
	public int switchFace_;	// pic used for the other state.
	public boolean wasUsed_;
	public int actionType_;
	public String soundString_;
	public int loopSound_;
	public int changeToMapId_;
	public int oldMapId_;
	public boolean retAinItems_;
	public int changeCount_ = 0;

	public FloorSwitchParam() {
		super('s');
	}

	/**
	 * Only pos_ is replaced, shifted by delta; targetPos_ stays as it was.
	 */
	public void changeLevel(int delta, int threshold) {
		pos_ = new MapPointParam(pos_.level_ + delta, pos_.xx_, pos_.yy_);
	}

	@Override
	public void load(ObjectInputStream in) throws IOException, ClassNotFoundException {
		super.load(in);
		pos_ = (MapPointParam)in.readObject();
		type_ = in.readInt();
		targetPos_ = (MapPointParam)in.readObject();
		isReusable_ = in.readBoolean();
		delay_ = in.readInt();
		reset_ = in.readInt();
		hasPic_ = in.readBoolean();
		playSound_ = in.readBoolean();
		changeCount_ = in.readInt();
		delaying_ = in.readBoolean();
		resetting_ = in.readBoolean();
		resetNotrigger_ = in.readBoolean();
		switchState_ = in.readBoolean();
		switchFace_ = in.readInt();
		wasUsed_ = in.readBoolean();
		actionType_ = in.readInt();
		// Types 5 and 6 carry a map id to change to and the item flag; type 5 with switchState_
		// set also holds the old map id, so a type 6 switch never reads it. Type 7 carries a sound
		// name and loop value, type 8 the abrupt flag, and any other type has no tail.
		if (actionType_ == 5 || actionType_ == 6) {
			changeToMapId_ = in.readInt();
			if (switchState_ && actionType_ == 5) {
				oldMapId_ = in.readInt();
			}
			retAinItems_ = in.readBoolean();
		} else if (actionType_ == 7) {
			soundString_ = in.readUTF();
			loopSound_ = in.readInt();
		} else if (actionType_ == 8) {
			abrupt_ = in.readBoolean();
		}
	}

	@Override
	public void save(ObjectOutputStream out) throws IOException {
		super.save(out);
		out.writeObject(pos_);
		out.writeInt(type_);
		out.writeObject(targetPos_);
		out.writeBoolean(isReusable_);
		out.writeInt(delay_);
		out.writeInt(reset_);
		out.writeBoolean(hasPic_);
		out.writeBoolean(playSound_);
		out.writeInt(changeCount_);
		out.writeBoolean(delaying_);
		out.writeBoolean(resetting_);
		out.writeBoolean(resetNotrigger_);
		out.writeBoolean(switchState_);
		out.writeInt(switchFace_);
		out.writeBoolean(wasUsed_);
		out.writeInt(actionType_);
		if (actionType_ == 5 || actionType_ == 6) {
			out.writeInt(changeToMapId_);
			// This test has to match the one in load exactly, or every later value would be read
			// from the wrong place in the stream.
			if (switchState_ && actionType_ == 5) {
				out.writeInt(oldMapId_);
			}
			out.writeBoolean(retAinItems_);
		} else if (actionType_ == 7) {
			out.writeUTF(soundString_);
			out.writeInt(loopSound_);
		} else if (actionType_ == 8) {
			out.writeBoolean(abrupt_);
		}
	}

	public void setMapCoord(int level, int x, int y) {
		pos_ = new MapPointParam(level, x, y);
	}
}
