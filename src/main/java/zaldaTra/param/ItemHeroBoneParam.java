/*
 * A bone item that carries a name; its stream form is the ItemParam fields followed by that name.
 */
package zaldaTra.param;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 	冒険者の骨用のアイテムクラス。
 */

public class ItemHeroBoneParam extends ItemParam {
	private void readObject(ObjectInputStream in)  throws IOException, ClassNotFoundException {
		super.load(in);
		name_ = in.readUTF();
	}
	private void writeObject(ObjectOutputStream out) throws IOException {
		super.save(out);
		out.writeUTF(name_);
	}
	
	public String name_;
	
	/**
	 * heroType is passed as the item id.
	 */
	public ItemHeroBoneParam(final int uid, final int heroType, final String name) {
		super(uid, heroType);
		name_ = name;
	}
}
