package zaldaTra.param;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class DoorParam extends MapParam {
	public static final int DOOR_WOODEN = 0;
	public static final int DOOR_GRATE = 1;
	public static final int DOOR_METAL = 2;
	public static final int DOOR_FANCY_WOODEN = 3;
	public static final int DOOR_FANCY_METAL = 4;
	public static final int DOOR_BLACK = 5;
	public static final int DOOR_WOODEN_W_WINDOW = 6;
	public static final int DOOR_BLACK_W_WINDOW = 7;
	public static final int DOOR_RED = 8;
	public static final int DOOR_VEN_GLASS = 9;
	public static final int DOOR_IRON_CROSS = 10;
	public static final int DOOR_IRONFACE = 11;
	public static final int DOOR_CUSTOM = 12;

	public MapPointParam pos_; // map coordinates
	public int side_; // which side of square
	public int picType_; // pic to show for door
	public int openType_; // type of opening
	public boolean isOpen_; // is open or closed
	public boolean isBreakable_; // can be broken down
	public boolean isBroken_; // broken down and can't be closed
	public int breakPoints_; // amount of damage needed to break door
	public int keyNumber_; // key item # to open with
	public boolean consumesKey_; // true if door consumes key
	public int maxCount_; // maximum count
	public int count_; // number of times a door has been destroyed/opened
	public boolean resetCount_; // is count reset
	public int pickLock_ = 0; // lock picking level
	public int changeCount_ = 4; // how many times a door can be broken or changed
	public String customPic_; // pic name to use for custom doors
	public boolean transparent_; // custom picture is transparent
	public boolean isClosing = true;

	public DoorParam() {
		super('d');
	}

	public void changeLevel(int delta, int threshold) {
		pos_ = new MapPointParam(pos_.level_ + delta, pos_.xx_, pos_.yy_);
	}

	@Override
	public void load(ObjectInputStream in) throws IOException, ClassNotFoundException {
		super.load(in);
		pos_ = (MapPointParam)in.readObject();
		side_ = in.readInt();
		picType_ = in.readInt();
		openType_ = in.readInt();
		isOpen_ = in.readBoolean();
		isBreakable_ = in.readBoolean();
		isBroken_ = in.readBoolean();
		keyNumber_ = in.readInt();
		consumesKey_ = in.readBoolean();
		maxCount_ = in.readInt();
		count_ = in.readInt();
		resetCount_ = in.readBoolean();
		pickLock_ = in.readInt();
		changeCount_ = in.readInt();
		isClosing = in.readBoolean();
		if (isBreakable_ && ! isBroken_) {
			breakPoints_ = in.readInt();
		}
		if (picType_ == DOOR_CUSTOM) {
			customPic_ = in.readUTF();
			transparent_ = in.readBoolean();
		}
	}

	@Override
	public void save(ObjectOutputStream out) throws IOException {
		super.save(out);
		out.writeObject(pos_);
		out.writeInt(side_);
		out.writeInt(picType_);
		out.writeInt(openType_);
		out.writeBoolean(isOpen_);
		out.writeBoolean(isBreakable_);
		out.writeBoolean(isBroken_);
		out.writeInt(keyNumber_);
		out.writeBoolean(consumesKey_);
		out.writeInt(maxCount_);
		out.writeInt(count_);
		out.writeBoolean(resetCount_);
		out.writeInt(pickLock_);
		out.writeInt(changeCount_);
		out.writeBoolean(isClosing);
		if (isBreakable_ && ! isBroken_) {
			out.writeInt(breakPoints_);
		}
		if (picType_ == DOOR_CUSTOM) {
			out.writeUTF(customPic_);
			out.writeBoolean(transparent_);
		}
	}

	public void setMapCoord(int level, int x, int y) {
		pos_ = new MapPointParam(level, x, y);
	}
}
