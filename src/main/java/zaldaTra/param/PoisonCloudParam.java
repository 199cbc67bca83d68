/*
 * Poison cloud at a copied map point whose stage rises through addStage, capped at 6, and falls by
 * one every seventh update.
 */
package zaldaTra.param;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class PoisonCloudParam implements Serializable {

	public static final long serialVersionUID = 959042873420019045L;

	public int stage_;

	public int stageCounter_;

	public MapPointParam coord_;

	public PoisonCloudParam() {
	}

	public PoisonCloudParam(MapPointParam coord, int stage) {
		coord_ = coord.clone();
		stage_ = stage;
		stageCounter_ = 0;
	}

	/**
	 * Also restarts the decay counter; for example, stage 5 plus 3 is capped to 6.
	 */
	public void addStage(int num) {
		stageCounter_ = 0;

		stage_ += num;
		if (stage_ > 6) {
			stage_ = 6;
		}
	}

	public void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
		coord_ = (MapPointParam)ois.readObject();
		stage_ = ois.readInt();
		stageCounter_ = ois.readInt();
	}

	/**
	 * The counter runs 1 to 7; on reaching 7 the stage drops and the counter returns to 0. Stage
	 * has no lower bound, and the result is always true.
	 */
	public boolean update() {
		stageCounter_++;
		if (stageCounter_ > 6) {
			stage_--;
			stageCounter_ = 0;
		}

		return true;
	}

	public void writeObject(ObjectOutputStream oos) throws IOException {
		oos.writeObject(coord_);
		oos.writeInt(stage_);
		oos.writeInt(stageCounter_);
	}
}
