/*
 * Turns an item into a chest with a fixed number of slots holding item ids, where 0 marks an empty
 * slot. Its weight adds the contents' weights, looked up in ItemModule, to its own.
 */
package zaldaTra.param;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ItemChestParam extends ItemParam {
	public static final long serialVersionUID = -2368271897430021447L;

	public int[] contens_ = new int[Def.CHEST_CAPACITY];

	public ItemChestParam(int uid) {
		super(uid, Def.ITEM_CHEST);
		for (int ii = 0; ii < Def.CHEST_CAPACITY; ii++) {
			contens_[ii] = 0;
		}
	}

	/**
	 * Reads base item fields through load, then the whole slot array, in the order writeObject
	 * writes them.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		super.load(in);
		contens_ = (int[])in.readObject();
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		super.save(out);
		out.writeObject(contens_);
	}

	public void addItem(int index, int itemId) {
		contens_[index] = itemId;
	}

	public int getItem(int index) {
		return contens_[index];
	}

	@Override
	public float getWeight() {
		float totalWeight = super.getWeight();
		// Empty slots are skipped; a chest of base weight 2.0 holding items of 1.5 and 0.5 weighs
		// 4.0.
		for (int ii = 0; ii < Def.CHEST_CAPACITY; ii++) {
			if (contens_[ii] != 0) {
				totalWeight += ItemModule.getItem(contens_[ii]).getWeight();
			}
		}
		return totalWeight;
	}

	public int removeItem(int index) {
		// Returns the id that was in the slot, or 0 if it was empty, and leaves the slot empty.
		int result = contens_[index];
		contens_[index] = 0;
		return result;
	}
}
