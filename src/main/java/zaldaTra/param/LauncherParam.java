/*
 * A wall-side launcher, with 'l' passed to SidedWallParam, that keeps a map coordinate, shot
 * settings, ammo counts and a shot counter. load reads the fields in the order save writes them
 * after the SidedWallParam part.
 */
package zaldaTra.param;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class LauncherParam extends SidedWallParam {

	public LauncherParam() {
		super('l');
	}
	public int ammoCount_ = -1;
	public int ammoCount2_;
	/**
	 * coord_ must already be set, by setMapCoord or load, before the level can be changed.
	 */
	public void changeLevel(final int delta, final int threshold) {
		coord_.level_ += delta;
		
	}
	public MapPointParam coord_;
	public boolean isShooting_;

	public int type_;
	public int power_;
	public int castPower_;
	public int style_;
	public boolean noProjEnd_;
	public int shootRate_;
	public int spNumber_;
	public int itemId_;
	public int shootCounter_ = 0;

	@Override
	public void load(final ObjectInputStream in) throws IOException
			, ClassNotFoundException {
		super.load(in);
		coord_ = (MapPointParam)in.readObject();
		type_ = in.readInt();
		power_ = in.readInt();
		castPower_ = in.readInt();
		style_ = in.readInt();
		noProjEnd_ = in.readBoolean();
		shootRate_ = in.readInt();
		ammoCount_ = in.readInt();
		ammoCount2_ = in.readInt();
		shootCounter_ = in.readInt();
		isShooting_ = in.readBoolean();
		// One int holds spNumber_ when type_ is 0 and itemId_ otherwise, so only that one of the
		// two survives a save and load.
		final int spNumberOrItemId = in.readInt();
		if(type_ == 0) {
			spNumber_ = spNumberOrItemId;
		}else {
			itemId_ = spNumberOrItemId;
		}
	}
	@Override
	public void save(final ObjectOutputStream out) throws IOException {
		super.save(out);
		out.writeObject(coord_);
		out.writeInt(type_);
		out.writeInt(power_);
		out.writeInt(castPower_);
		out.writeInt(style_);
		out.writeBoolean(noProjEnd_);
		out.writeInt(shootRate_);
		out.writeInt(ammoCount_);
		out.writeInt(ammoCount2_);
		out.writeInt(shootCounter_);
		out.writeBoolean(isShooting_);
		out.writeInt((type_  == 0) ? spNumber_ : itemId_);
	}
	
	/**
	 * coord_ is replaced with a new point, not changed in place.
	 */
	public void setMapCoord(final int level, final int x, final int y) {
		coord_ = new MapPointParam(level, x, y);
		
	}

}
