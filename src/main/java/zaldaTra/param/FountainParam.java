/*
 * Adds fountain behaviour to a sided wall: item placement rules and an optional link, by map id,
 * to a multi-switch whose position follows the fountain. Base wall fields are streamed first, then
 * the take flag, the put value and the switch id.
 */
package zaldaTra.param;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class FountainParam extends SidedWallParam {
	public int fountainSwitchMapId_ = 0;
	public boolean canTakeItems_ = true;
	public int canPutItems_ = -1;

	public FountainParam() {
		super('f');
	}

	public void addItem(int itemId) {
		if (itemId == 0) {
			return;
		}
		// The item goes on the subsquare opposite side_: side 1 gives (1+2)%4 = 3, side 3 gives 1.
		// Id 0 was ignored above.
		ItemModule.getItem(itemId).subsquare_ = (side_ + 2) % 4;
		items_.add(itemId);
	}

	public void changeLevel(int delta, int threshold) {
		// A zero id means no linked switch, so nothing moves.
		if (fountainSwitchMapId_ != 0) {
			MapParam param = MapModule.getMapParam(fountainSwitchMapId_);
			((MultWallSwitchParam)param).changeLevel(delta, threshold);
		}
	}

	@Override
	public void load(ObjectInputStream in) throws IOException, ClassNotFoundException {
		super.load(in);
		canTakeItems_ = in.readBoolean();
		canPutItems_ = in.readInt();
		fountainSwitchMapId_ = in.readInt();
	}

	public void removeItem(int index) {
		items_.remove(index);
	}

	@Override
	public void save(ObjectOutputStream out) throws IOException {
		super.save(out);
		out.writeBoolean(canTakeItems_);
		out.writeInt(canPutItems_);
		out.writeInt(fountainSwitchMapId_);
	}

	public void setMapCoord(int level, int x, int y) {
		if (fountainSwitchMapId_ != 0) {
			MapParam param = MapModule.getMapParam(fountainSwitchMapId_);
			((MultWallSwitchParam)param).setMapCoord(level, x, y);
		}
	}
}
