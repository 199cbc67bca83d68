/*
 * A water skin that counts remaining drinks down from Def.WATER_SKIN_DRINKS; the count is saved
 * after the ItemParam fields.
 */
package zaldaTra.param;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 水袋用のパラメータ
 */
public class ItemWaterSkinParam extends ItemParam {
	private void readObject(ObjectInputStream in)  throws IOException, ClassNotFoundException {
		super.load(in);
		drinks_ = in.readInt();
	}
	private void writeObject(ObjectOutputStream out) throws IOException {
		super.save(out);
		out.writeInt(drinks_);
	}
	
	public int drinks_ = Def.WATER_SKIN_DRINKS;
	public ItemWaterSkinParam(final int uid) {
		super(uid, Def.ITEM_WATER_SKIN);
	}
	public void drink() {
		drinks_--;
	}
	public float getItemWeight(final int countNum) {
		// Each drink taken removes 0.2 from the type's weight. For example, two drinks taken give
		// the type weight minus 0.4.
		return super.getWeight() - (Def.WATER_SKIN_DRINKS - drinks_) * 0.2f;
	}
}
