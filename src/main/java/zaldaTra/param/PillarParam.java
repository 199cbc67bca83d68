/*
 * Map element with command char 'P' holding a type, a mirror flag and, for type 2 only, a custom
 * picture name, streamed after the MapParam base fields.
 */
package zaldaTra.param;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class PillarParam extends MapParam {

	public int type_;

	public boolean mirror_;

	public String customPic_;

	public PillarParam() {
		super('P');
	}

	@Override
	public void load(ObjectInputStream ois) throws IOException, ClassNotFoundException {
		super.load(ois);
		type_ = ois.readInt();
		mirror_ = ois.readBoolean();
		// type 2 carries a custom picture name
		if (type_ == 2) {
			customPic_ = ois.readUTF();
		}
	}

	@Override
	public void save(ObjectOutputStream oos) throws IOException {
		super.save(oos);
		oos.writeInt(type_);
		oos.writeBoolean(mirror_);
		// Must match the condition in load, or every later read shifts.
		if (type_ == 2) {
			oos.writeUTF(customPic_);
		}
	}

}
