/*
 * Wall sconce with command char '}' that sits on one wall side, may hold a torch item and may act
 * as a switch. When it is a switch, level and coordinate changes pass to a MultWallSwitchParam
 * looked up by map id.
 */
package zaldaTra.param;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SconceParam extends SidedWallParam {

	public boolean hasTorch_;

	public int torchItemId_;

	public boolean isSwitch_ = false;

	public int sconceSwitchMapId_ = 0;

	public SconceParam() {
		super('}');
	}

	public void changeLevel(short delta,short threshold) {
		if (isSwitch_) {
			// Throws ClassCastException if the id maps to a param of another class.
			MultWallSwitchParam sconceSwitch = (MultWallSwitchParam) MapModule.getMapParam(sconceSwitchMapId_);
			sconceSwitch.changeLevel(delta, threshold);
		}
	}

	@Override
	public void load(ObjectInputStream ois) throws IOException, ClassNotFoundException {
		super.load(ois);
		hasTorch_ = ois.readBoolean();
		// The torch id is in the stream only when hasTorch_ is true.
		if (hasTorch_) {
			torchItemId_ = ois.readInt();
		}
		isSwitch_ = ois.readBoolean();
		sconceSwitchMapId_ = ois.readInt();
	}

	@Override
	public void save(ObjectOutputStream oos) throws IOException {
		super.save(oos);
		oos.writeBoolean(hasTorch_);
		if (hasTorch_) {
			oos.writeInt(torchItemId_);
		}
		oos.writeBoolean(isSwitch_);
		oos.writeInt(sconceSwitchMapId_);
	}

	/**
	 * Sets only the linked switch's coordinate, and only when isSwitch_ is true.
	 */
	public void setMapCoord(short level,short xx,short yy) {
		if (isSwitch_) {
			MultWallSwitchParam sconceSwitch = (MultWallSwitchParam) MapModule.getMapParam(sconceSwitchMapId_);
			sconceSwitch.setMapCoord(level, xx, yy);
		}
	}

}
