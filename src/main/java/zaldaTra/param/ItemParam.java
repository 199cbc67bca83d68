package zaldaTra.param;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * アイテム情報のクラス。
 */

public class ItemParam implements Serializable, Cloneable {
	public static final long serialVersionUID = -8781521228494972745L;
	public int xx_ = 0, yy_ = 0, subsquare_ = 0, shotPow_ = 0;
	public int cursed_ = 0;
	public boolean curseFound_;
	public int poisonous_ = 0;
	public int uniquId_ = 0;
	public int foodValue_;
	public int functions_  = 0;
	public String[][] function_;
	public int[] power_, charges_ = {0,0,0};
	public boolean hitsImmaterial_ = false;
	public int throwHero_ = -1;
	public int itemId_ = -1;
	public String boneName_;
	public int potionPow_, potionCastPow_;
	public String bombNum_ = "";
	public boolean[] bound_;
	
	/**
	 * Reading and writing go through load and save so subclasses can call them for the base fields
	 * before adding their own.
	 */
	private void readObject(ObjectInputStream in)  throws IOException, ClassNotFoundException {
		load(in);
	}
	private void writeObject(ObjectOutputStream out ) throws IOException {
		save(out);
	}
	
	/**
	 * 呪いの増加。減らしてもここから行き着く。
	 */
	public void addCurse(int val) {
		// Never drops below zero. For example, cursed_ 2 with addCurse(-5) gives 0.
		cursed_ += val;
		if (cursed_ < 0) cursed_ =  0;
	}
	
	/**
	 * 自分のコピーを作成する。
	 */
	@Override
	public ItemParam clone() {
		ItemParam item = null;
		try {
			// function_ (with its rows), power_, charges_ and bound_ are copied, so using a charge
			// on one item leaves the other as it is. If cloning failed, null would be returned.
			item = (ItemParam) super.clone();
			if(function_ != null) {
				item.function_ = function_.clone();
				for(int i = 0; i < functions_; i++) item.function_[i] = function_[i].clone();
			}
			if(power_ != null) item.power_ = power_.clone();
			item.charges_ = charges_.clone();
			if(bound_ != null) item.bound_ = bound_.clone();
		} catch (CloneNotSupportedException e) {
            e.printStackTrace();
		}
		return item;
	}
	
	/**
	 * 属性のインスタンスを返している。
	 */
	public ItemData getData() {
		return ItemModule.getItemData(itemId_);
	}
	
	/**
	 * アイテムIDをもらう。
	 */
	public int getItemId(){
		return itemId_;
	}
	
	/**
	 * アイテムの一意IDをもらう。
	 */
	public int getUId() {
		return uniquId_;
	}

	/**
	 * アイテムの重さをもらう。
	 */
	public float getWeight() {
		// Needs an ItemData registered for itemId_, since getData looks it up by that id.
		return getData().weight_;
	}
	
	public void load(ObjectInputStream in) 
			throws IOException, ClassNotFoundException {
		uniquId_ 			= in.readInt();
		itemId_				= in.readInt();
		xx_ 				= in.readInt();
		yy_ 				= in.readInt();
		subsquare_			= in.readInt();
		cursed_ 			= in.readInt();
		shotPow_			= in.readInt();
		bound_				= (boolean[])in.readObject();
		curseFound_			= in.readBoolean();
		poisonous_			= in.readInt();
		foodValue_			= in.readInt();
		functions_			= in.readInt();
		function_			= (String[][])in.readObject();
		// Rows read back from one stream can be the ItemData's own rows, so the item copies them.
		if(function_ != null) for(int i = 0; i < functions_; i++) function_[i] = function_[i].clone();
		power_				= (int[])in.readObject();
		charges_			= (int[])in.readObject();
		hitsImmaterial_		= in.readBoolean();
		boneName_			= in.readUTF();
		potionPow_			= in.readInt();
		potionCastPow_ 		= in.readInt();
		if(ItemModule.getItemData(itemId_).isBomb_) {
			bombNum_		= in.readUTF();
		}
		// A saveVersion_ of 0 means the stream holds no throwHero_, and the field becomes -1.
		throwHero_ 			= (PlayData.saveVersion_ != 0) ? in.readInt() : -1;
	}

	/**
	 * コンストラクタ
	 */
	public ItemParam(final int uid, final int itemId) {
		// Per-type values come from the ItemData, which must already be registered. function_ (with
		// its rows), power_ and charges_ are copied, so using charges on this item leaves the
		// ItemData's arrays unchanged.
		uniquId_ = uid;
		itemId_ = itemId;
		ItemData data = ItemModule.getItemData(itemId);
		poisonous_ = data.poisonous_;
		foodValue_ = data.foodValue_;
		functions_ = data.functions_;
		if(data.function_ != null) {
			function_ = data.function_.clone();
			for(int i = 0; i < functions_; i++) function_[i] = function_[i].clone();
			poisonous_ = data.poisonous_;
			foodValue_ = data.foodValue_;
		}
		if(data.power_ != null) {
			power_ = data.power_.clone();
		}
		if(data.charges_ != null) {
			charges_ = data.charges_.clone();
		}
		hitsImmaterial_ = data.hitsImmaterial_;
		boneName_="";		
	}
	/**
	 * コンストラクタ
	 */
	public ItemParam(final int uid, final int itemId, final int level, final int power) {
		this(uid, itemId);
		potionPow_ = level;
		potionCastPow_ = power;
		if(getData().isBomb_) {
			// The cast power in decimal followed by an id suffix. For example, power 3 with item
			// 22 gives "361", and other bomb ids keep just "3".
			bombNum_ = new StringBuilder().append("").append(potionCastPow_).toString();
			switch(getItemId()){
				case Def.ITEM_FUL_BOMB :
					bombNum_ = new StringBuilder().append(bombNum_).append(Def.SPELL_FUL_BOMB).toString();
					break;
				case Def.ITEM_VEN_BOMB:
					bombNum_ = new StringBuilder().append(bombNum_).append(Def.SPELL_VEN_BOMB).toString();
					break;
				case Def.ITEM_BOLT_BOMB:
					bombNum_ = new StringBuilder().append(bombNum_).append(Def.SPELL_BOLT_BOMB).toString();
					break;
				default:
					break;
			}
		}
	}
	
	
	public void save(ObjectOutputStream out) throws IOException{
		out.writeInt(uniquId_);
		out.writeInt(itemId_);
		out.writeInt(xx_);
		out.writeInt(yy_);
		out.writeInt(subsquare_);
		out.writeInt(cursed_);
		out.writeInt(shotPow_);
		out.writeObject(bound_);
		out.writeBoolean(curseFound_);
		out.writeInt(poisonous_);
		out.writeInt(foodValue_);
		out.writeInt(functions_);
		out.writeObject(function_);
		out.writeObject(power_);
		out.writeObject(charges_);
		out.writeBoolean(hitsImmaterial_);
		out.writeUTF(boneName_);
		out.writeInt(potionPow_);
		out.writeInt(potionCastPow_);
		if(ItemModule.getItemData(itemId_).isBomb_) {
			out.writeUTF(bombNum_);
		}
		out.writeInt(throwHero_);
	}
	
	/**
	 * 座標の設定
	 */
	public void setPos(final int xx, final int yy, final int subsquare) {
		xx_ = xx;
		yy_ = yy;
		subsquare_ = subsquare;
	}
	
	/**
	 * 魔法の使用回数を減らし、尽きたらスロットを詰める。
	 */
	public boolean useGrantMagic(final int funcIndex) {
		// The charge is decremented first, and the slot empties once it falls below 1. Emptying
		// slot 1 with three slots moves slot 2 into it; emptying slot 0 moves slots 1 and 2 down.
		// Returns false only when slot 0 empties and no slot is left.
		if(--charges_[funcIndex] < 1){
			functions_--;
			if(funcIndex == 1 && functions_ == 2) {
				function_[1][0] = function_[2][0];
				function_[1][1] = function_[2][1];
				power_[1] = power_[2];
				charges_[1] = charges_[2];
			}else if(funcIndex == 0) {
				if(functions_>0) {
					function_[0][0] = function_[1][0];
					function_[0][1] = function_[1][1];
					power_[0] = power_[1];
					charges_[0] = charges_[1];
					if(functions_ == 2) {
						function_[1][0] = function_[2][0];
						function_[1][1] = function_[2][1];
						power_[1] = power_[2];
						charges_[1] = charges_[2];
					}
				}else{
					return false;
				}
			}
		}
		return true;
	}
}
