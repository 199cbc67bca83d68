/*
 * Map element with command char 'G' that adds one used flag to the MapParam fields, streamed right
 * after them in both load and save.
 */
package zaldaTra.param;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class PowerGemParam extends MapParam {

	public boolean wasUsed_ = false;

	public PowerGemParam() {
		super('G');
	}

	@Override
	public void load(ObjectInputStream ois) throws IOException, ClassNotFoundException {
		super.load(ois);
		wasUsed_ = ois.readBoolean();
	}

	@Override
	public void save(ObjectOutputStream oos) throws IOException {
		super.save(oos);
		oos.writeBoolean(wasUsed_);
	}
}
