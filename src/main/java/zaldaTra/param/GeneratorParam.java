/*
 * Describes a monster generator on a map square: how many monsters it makes and how often, reset
 * counters, and the id of a monster in MonsterModule whose position follows the generator. load
 * and save use one fixed field order starting with coord_, so both must change together.
 */
package zaldaTra.param;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class GeneratorParam extends MapParam {
	public int numToGen; // max number at a time it will generate
	public int maxGen_; // maximum number it will generate
	public int genrate_; // how long between generating monsters
	public boolean isActive_ = true; // is the generator active or inactive/delayed
	public int maxCount_; //max times reset
	public int count_;
	public boolean resetCount_;
	public boolean monsterHnr;
	public boolean monsterIsim;
	public int monsterId_; //id of current monster
	public MapPointParam coord_;
	public boolean isContinuous_ = false;
	public boolean delaying_ = false; //is waiting for activation

	public int genCounter_;
	public int genCounter2_;

	public GeneratorParam() {
		super('g');
	}

	/**
	 * Both levels are raised by delta in place, so generator and monster stay on the same level;
	 * monsterId_ must name a monster MonsterModule can return.
	 */
	public void changeLevel(short delta, short threshold) {
		coord_.level_ += delta;
		MonsterModule.getMonster(monsterId_).coord_.level_ += delta;
	}

	@Override
	public void load(ObjectInputStream in) throws IOException, ClassNotFoundException {
		super.load(in);
		coord_ = (MapPointParam)in.readObject();
		numToGen = in.readInt();
		maxGen_ = in.readInt();
		genrate_ = in.readInt();
		isActive_ = in.readBoolean();
		genCounter_ = in.readInt();
		genCounter2_ = in.readInt();
		maxCount_ = in.readInt();
		count_ = in.readInt();
		resetCount_ = in.readBoolean();
		delaying_ = in.readBoolean();
		monsterId_ = in.readInt();
	}

	@Override
	public void save(ObjectOutputStream out) throws IOException {
		super.save(out);
		out.writeObject(coord_);
		out.writeInt(numToGen);
		out.writeInt(maxGen_);
		out.writeInt(genrate_);
		out.writeBoolean(isActive_);
		out.writeInt(genCounter_);
		out.writeInt(genCounter2_);
		out.writeInt(maxCount_);
		out.writeInt(count_);
		out.writeBoolean(resetCount_);
		out.writeBoolean(delaying_);
		out.writeInt(monsterId_);
	}

	/**
	 * Replaces the generator's coordinate and moves the linked monster to the same level and
	 * square.
	 */
	public void setMapCoord(short level, short x, short y) {
		coord_ = new MapPointParam(level, x, y);
		MonsterParam param = MonsterModule.getMonster(monsterId_);
		param.setLevel(level);
		param.setPos(x, y);
	}
}
