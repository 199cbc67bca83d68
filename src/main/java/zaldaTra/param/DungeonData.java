/*
 * Holds the party's coordinate, facing and two ids as static state, and reads or writes a whole
 * dungeon through one stream. Load and save share one order: party coordinate, facing, the two
 * ids, then items, monsters and map, so the module calls must keep that sequence.
 */
package zaldaTra.param;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class DungeonData {
	public static MapPointParam partyCoord_ = new MapPointParam();
	public static int partyFacing_ = 0;
	public static int fistfootItemId_;
	public static int wallParamId_;

	/**
	 * Creating an instance only empties the three modules; the static party fields keep their
	 * values.
	 */
	public DungeonData() {
		ItemModule.clear();
		MonsterModule.clear();
		MapModule.clear();
	}

	public static void loadDungeon(ObjectInputStream in) throws IOException, ClassNotFoundException {
		partyCoord_ = (MapPointParam)in.readObject();
		partyFacing_ = in.readInt();
		fistfootItemId_ = in.readInt();
		wallParamId_ = in.readInt();
		ItemModule.load(in);
		MonsterModule.load(in);
		MapModule.load(in);
	}

	public static void saveDungeon(ObjectOutputStream out) throws IOException {
		out.writeObject(partyCoord_);
		out.writeInt(partyFacing_);
		out.writeInt(fistfootItemId_);
		out.writeInt(wallParamId_);
		ItemModule.save(out);
		MonsterModule.save(out);
		MapModule.save(out);
	}
}
