/*
 * Holds the shared attributes of one item type, and writes them with its own stream format. The
 * format is a fixed part followed by sections that appear only for some types or item ids.
 * readObject must read the same fields in the same order, under the same conditions, as
 * writeObject writes them. A field whose section is absent keeps its Java default after loading,
 * since field initializers and the constructor do not run on deserialization.
 */
package zaldaTra.param;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * ファイルに保存する
 */

public class ItemData implements Serializable {
	public static final long serialVersionUID = -7345997641862223425L;
	public String name_;
	public int size_;
	public int type_;
	public float weight_;
	public int itemId_;
	public String picString_;
	public String dpicString_;
	public String equipString_;
	public String usedupString_;
	public String throwPicString_;
	public String[] effect_;
	public int throwPow_;
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// type_ and itemId_ are read first because the conditional sections below depend on them.
		type_ = in.readInt();
		size_ = in.readInt();
		weight_ = in.readFloat();
		itemId_ = in.readInt();
		name_ = in.readUTF();
		picString_ = in.readUTF();
		dpicString_ = in.readUTF();
		equipString_ = in.readUTF();
		usedupString_ = in.readUTF();
		throwPicString_ = in.readUTF();
		throwPow_ = in.readInt();
		if(type_ == Def.ITEM_TYPE_WEAPON) {
			functions_ = in.readInt();
			function_ = (String[][])in.readObject();
			power_ = (int[])in.readObject();
			speed_ = (int[])in.readObject();
			level_ = (int[])in.readObject();
			charges_ = (int[])in.readObject();
			hitsImmaterial_ = in.readBoolean();
			projType_ = in.readInt();
		}
		// Defense values exist for every type except the other and food types.
		if(type_ != Def.ITEM_TYPE_OTHER && type_ != Def.ITEM_TYPE_FOOD){
			defense_ = in.readInt();
			magicResist_ = in.readInt();
		}
		// The food value is stored for food, and for the two water containers by item id whatever
		// their type.
		if(type_ == Def.ITEM_TYPE_FOOD || itemId_ == Def.ITEM_WATER_FLASK || itemId_ == Def.ITEM_WATER_SKIN) {
			foodValue_ = in.readInt();
		}
		if(type_ == Def.ITEM_TYPE_WEAPON || type_ == Def.ITEM_TYPE_FOOD){
			poisonous_ = in.readInt();
		}
		isPotion_ = in.readBoolean();
		isBomb_ = in.readBoolean();
		// The assignment stores the flag and also decides whether the effect array follows.
		if(hasEffect_ = in.readBoolean()) {
			effect_ = (String[])in.readObject();
		}
	}
	/**
	 * Any change here must be mirrored in readObject, or every later field in the stream is
	 * misread. name_ has no default, so it must be set before writing, since writeUTF rejects
	 * null.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeInt(type_);
		out.writeInt(size_);
		out.writeFloat(weight_);
		out.writeInt(itemId_);
		out.writeUTF(name_);
		out.writeUTF(picString_);
		out.writeUTF(dpicString_);
		out.writeUTF(equipString_);
		out.writeUTF(usedupString_);
		out.writeUTF(throwPicString_);
		out.writeInt(throwPow_);
		if(type_ == Def.ITEM_TYPE_WEAPON) {
			out.writeInt(functions_);
			out.writeObject(function_);
			out.writeObject(power_);
			out.writeObject(speed_);
			out.writeObject(level_);
			out.writeObject(charges_);
			out.writeBoolean(hitsImmaterial_);
			out.writeInt(projType_);
		}
		if(type_ != Def.ITEM_TYPE_OTHER && type_ != Def.ITEM_TYPE_FOOD){
			out.writeInt(defense_);
			out.writeInt(magicResist_);
		}
		if(type_ == Def.ITEM_TYPE_FOOD || itemId_ == Def.ITEM_WATER_FLASK || itemId_ == Def.ITEM_WATER_SKIN) {
			out.writeInt(foodValue_);
		}
		if(type_ == Def.ITEM_TYPE_WEAPON || type_ == Def.ITEM_TYPE_FOOD){
			out.writeInt(poisonous_);
		}
		out.writeBoolean(isPotion_);
		out.writeBoolean(isBomb_);
		out.writeBoolean(hasEffect_);
		if(hasEffect_) {
			out.writeObject(effect_);
		}
	}	


	public int foodValue_ = 0, poisonous_ = 0, defense_ = 0, magicResist_ = 0;
	public int functions_ = 0;
	public String[][]function_;
	public int[] power_, speed_, level_;
	public int[] charges_ = {0,0,0};
	public boolean hitsImmaterial_ = false;
	public boolean isPotion_ = false, isBomb_ = false;
	public boolean hasEffect_ = false;
	public int projType_ = 0;	
	/**
	 * The picture strings start empty so that writeObject can write them, and throwPow_ starts at
	 * 1.
	 */
	public ItemData() {
		weight_ = 0;
		picString_ = "";
		dpicString_ = "";
		equipString_ = "";
		usedupString_ = "";
		throwPicString_ = "";
		throwPow_ = 1;
	}
}
