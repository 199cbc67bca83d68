/*
 * Map element that adds a wall side to the MapParam fields, streamed right after them; subclasses
 * such as SconceParam pass their own command char.
 */
package zaldaTra.param;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SidedWallParam extends MapParam {

	public int side_;

	public SidedWallParam(char cmd) {
		super(cmd);
	}

	@Override
	public void load(ObjectInputStream ois) throws IOException, ClassNotFoundException {
		super.load(ois);
		side_ = ois.readInt();
	}

	@Override
	public void save(ObjectOutputStream oos) throws IOException {
		super.save(oos);
		oos.writeInt(side_);
	}
}
