/*
 * A torch whose lightBoost_ starts at 225 and is saved after the ItemParam fields.
 */
package zaldaTra.param;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ItemTorchParam extends ItemParam {	
	public int lightBoost_ = 225;
	private void readObject(ObjectInputStream in)  throws IOException, ClassNotFoundException {
		super.load(in);
		lightBoost_ = in.readInt();
	}
	private void writeObject(ObjectOutputStream out ) throws IOException {
		super.save(out);
		out.writeInt(lightBoost_);
	}	
	public ItemTorchParam(final int uid) {
		super(uid, Def.ITEM_TORCH);
	}
	
	/**
	 * Each call lowers the boost by 20, and it never goes below 0.
	 */
	public void burnDown() {
		lightBoost_ -= 20;
		if (lightBoost_ < 0) {
			lightBoost_ = 0;
		}
	}

	/**
	 * 松明の明るさ
	 */
	public int getLightNo() {
		// A boost of 0 gives 7, bands 37 wide give 6 down to 2, and 185 or more gives 1. For
		// example, 225 gives 1, and after three burns 165 gives 2.
		int lightNo = 1;
		if (lightBoost_ == 0) {
			lightNo = 7;
		}else if (lightBoost_ > 0  && lightBoost_ < 37) {
			lightNo = 6;
		}else if (lightBoost_ >= 37  && lightBoost_ < 74) {
			lightNo = 5;
		}else if (lightBoost_ >= 74  && lightBoost_ < 111) {
			lightNo = 4;
		}else if (lightBoost_ >= 111 && lightBoost_ < 148) {
			lightNo = 3;
		}else if (lightBoost_ >= 148 && lightBoost_ < 185) {
			lightNo = 2;
		}
		return lightNo;
	}
}
