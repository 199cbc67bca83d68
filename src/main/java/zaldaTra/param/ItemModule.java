/*
 * Keeps static registries of item types (itemDatas_, keyed by itemId_) and of item instances
 * (items_, keyed by uniquId_), with itemCount_ as the next unique id. Item constructors look up
 * their ItemData, so types must be registered before items are created. The create methods build
 * the matching subclass and register it through addItem. save and load write and read the counter,
 * the types and then the items in one fixed order.
 */
package zaldaTra.param;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

/**
 * <p> アイテムモジュール
 *
 * ItemDataはアイテム型のデータ、ItemParamは個々のアイテムのパラメータ。
 */

public class ItemModule {
	/**
	 * The counter starts at 1, so 0 can mean no item: getItem gives null for it and copyItem2UID
	 * passes it through.
	 */
	public static int itemCount_ = 1;
	public static int fistfootItemId_;
	public static HashMap<Integer, ItemData> itemDatas_
		= new HashMap<Integer, ItemData>();
	public static HashMap<Integer, ItemParam> items_
		= new HashMap<Integer, ItemParam>();
	
	/**
	 * アイテムに一意IDを割り当てて追加。
	 */
	public static int addItem(ItemParam item) {
		// The item's uniquId_ is overwritten with the counter. For example, with a count of 7 the
		// item gets 7, the count becomes 8, and 7 is returned.
		item.uniquId_ = itemCount_;
		items_.put(Integer.valueOf(itemCount_), item);
		itemCount_++;
		return itemCount_ - 1;
	}
	
	/**
	 * アイテムデータをIDとともに保存。
	 */
	public static void addItemData(ItemData itemData) {
		// A second type with the same itemId_ replaces the first.
		itemDatas_.put(Integer.valueOf(itemData.itemId_), itemData);
	}
	
	/**
	 * fistfootItemId_ is left as it is.
	 */
	public static void clear() {
		itemCount_ = 1;
		itemDatas_.clear();
		items_.clear();
	}
	
	/**
	 * アイテムのコピー
	 */
	public static ItemParam copyItem(final int uid) {
		// ItemParam.clone gives the copy its own arrays. addItem then gives the copy its own uid.
		ItemParam item = getItem(uid).clone();
		addItem(item);
		return item;		
	}
	
	/**
	 * コピー後のアイテムの一意IDをもらう。
	 */
	public static int copyItem2UID(final int uid) {
		return (uid != 0) ? copyItem(uid).getUId() : 0;
	}
	
	/**
	 * 冒険者の骨の作成とリストへの追加
	 */
	public static ItemParam createHeroBone(String name, int heroType) {
		// The constructor gets the current counter, which addItem then assigns again, so the two
		// values agree.
		ItemHeroBoneParam it = new ItemHeroBoneParam(itemCount_, heroType, name);
		addItem(it);
		return it;
	}
	
	/**
	 * アイテムの属性タイプに応じたアイテムの作成
	 */
	public static ItemParam createItem(final int itemId) {
		// The subclass depends on itemId: 5 chest, 4 scroll, 9 torch, 73 water skin, and any other
		// id a plain ItemParam. Bones (0-3) and potions (10-25) come from createHeroBone and
		// createPotion, so those ids give null and add nothing.
		ItemParam item = null;
		if(Def.ITEM_HERO_00_BONE <= itemId && itemId <= Def.ITEM_HERO_03_BONE)item = null;
		else if(Def.ITEM_CHEST == itemId) item = new ItemChestParam(itemCount_);
		else if(Def.ITEM_HEALTH_POTION <= itemId && itemId <= Def.ITEM_REMOVE_CURSE)item = null;
		else if(Def.ITEM_SCROLL == itemId)item = new ItemScrollParam(itemCount_);
		else if(Def.ITEM_TORCH == itemId)item = new ItemTorchParam(itemCount_);
		else if(Def.ITEM_WATER_SKIN == itemId)item = new ItemWaterSkinParam(itemCount_);
		else item = new ItemParam(itemCount_, itemId);
		if(item != null) addItem(item);
		return item;
	}
	
	/**
	 * ポーションの作成。
	 */
	public static ItemParam createPotion(final int itemId, final int level, final int power) {
		ItemParam it = new ItemParam(itemCount_, itemId, level, power);
		addItem(it);
		return it;
	}
	
	public static ItemParam createScroll(String[] mes) {
		ItemScrollParam it = new ItemScrollParam(itemCount_, mes);
		addItem(it);
		return it;
	}
	
	public static void eraseItem(final int uid) {
		// A removed uid is not reused, because the counter never goes back.
		items_.remove(uid);
	}

	public static ItemParam getItem(final int uid){
		if(uid != 0) {
			return items_.get(uid);
		}
		return null;
	}
	
	public static ItemData getItemData(final int itemId) {
		return itemDatas_.get(itemId);
	}

	/**
	 * ロード
	 */
	public static void load(final ObjectInputStream in)
			throws IOException, ClassNotFoundException {
		clear();
		// The counter is restored after clear so that new items continue from the saved value.
		itemCount_ = in.readInt();
		fistfootItemId_ = in.readInt();
		int len = in.readInt();
		for(int i = 0 ; i < len ; i++){
			ItemData idata = (ItemData)in.readObject();
			// All types are read before any item, because ItemParam.load looks up its ItemData to
			// decide whether a bomb string follows.
			itemDatas_.put(idata.itemId_,idata);
		}
		len = in.readInt();		
		for (int i = 0 ; i < len ; i++) {
			ItemParam item = (ItemParam)in.readObject();
			// Items are keyed by their saved uniquId_, so the HashMap order used by save does not
			// matter.
			items_.put(item.uniquId_, item);
		}		
	}
	
	/**
	 * 保存
	 */
	public static void save(final ObjectOutputStream out) throws IOException {
		// The order must match load: counter, fist item id, the ItemData count and entries, then
		// the item count and entries.
		out.writeInt(itemCount_);
		out.writeInt(fistfootItemId_);
		out.writeInt(itemDatas_.size());
		for (final int i : itemDatas_.keySet()){
			out.writeObject(itemDatas_.get(i));
		}
		out.writeInt(items_.size());
		for (final int i : items_.keySet()){
			out.writeObject(items_.get(i));
		}
	}	
}
