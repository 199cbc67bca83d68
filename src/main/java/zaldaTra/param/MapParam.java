/*
 * Holds the state of one map cell: a map id character, a unique id, a list of item ids, and flags
 * for passability, occupants, projectile count, cloud and drawing. save writes the unique id, then
 * a boolean saying whether any item id is nonzero, the item list only when that boolean is true,
 * and then the remaining flags in a fixed order. load reads the same values back in the same
 * order, so any field added to one method must be added to the other at the same position.
 */
package zaldaTra.param;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * <p>
 * Title: 库存
 * </p>
 * <p>
 * Description: 就像名字一样，它表示一个地点存放的东西  
 * </p>
 */

public class MapParam {

    /**
     * Set only by the constructor; neither save nor load touches it, so the reader must construct
     * the cell with the right id before calling load.
     */
    public char mapId_;

    public int uniquId_ = 0;

    public ArrayList<Integer> items_;

    /**
     * 地图相关的属性， 是否可以通过
     */
    public boolean isPassable_;

    /**
     * 地图相关的属性， 是否有队伍
     */
    public boolean hasParty_ = false;

    /**
     * 地图相关的属性， 是否有怪物
     */
    public boolean hasMons_ = false;

    /**
     * 地图相关的属性， 子弹数量
     */
    public int numProj_ = 0;

    /**
     * 地图相关的属性， 是否有浓雾
     */
    public boolean hasCloud_ = false;

    /**
     * 地图相关的属性， 是否画道具
     */
    public boolean isDrawItems_;

    /**
     * 地图相关的属性， 是否再往前一个格子画道具
     */
    public boolean isDrawFurtherItems_;

    /**
     * 地图相关的属性， 是否可以通过子弹
     */
    public boolean canPassProjs_;

    /**
     * 地图相关的属性， 可否容纳道具
     */
    public boolean canHoldItems_;

    /**
     * 地图相关的属性， 可否通过怪物
     */
    public boolean canPassMons_ = true;

    /**
     * 地图相关的属性， 可否通过虚形物体
     */
    public boolean canPassImmaterial_ = true;

    public MapParam(char mapId){
        mapId_ = mapId;

        // Starts as an empty list, so removeItem and save work before any load, and load keeps
        // this list when the stream says there are no items.
        items_ = new ArrayList<Integer>();
    }

    public char getMapId(){
        return mapId_;
    }

    public int getUId(){
        return uniquId_;
    }

    public void load(ObjectInputStream isr) throws IOException, ClassNotFoundException {

        uniquId_ = isr.readInt();
        // 物品
        boolean isItems = isr.readBoolean();
        // Unchecked cast of whatever list was serialized; when the flag is false the existing list
        // is left untouched rather than cleared.
        if (isItems) items_ = (ArrayList<Integer>) isr.readObject();
        isPassable_ = isr.readBoolean();
        hasParty_ = isr.readBoolean();
        hasMons_ = isr.readBoolean();
        numProj_ = isr.readInt();
        hasCloud_ = isr.readBoolean();
        isDrawItems_ = isr.readBoolean();
        isDrawFurtherItems_ = isr.readBoolean();
        canPassProjs_ = isr.readBoolean();
        canHoldItems_ = isr.readBoolean();
        canPassMons_ = isr.readBoolean();
        canPassImmaterial_ = isr.readBoolean();

    }

    // 移除某道具
    public void removeItem(short itemId){

        // Integer.valueOf widens the short and boxes it, so remove(Object) is chosen and the first
        // element equal to the id is removed, not the element at that index; for example itemId 3
        // on [5, 3, 3] gives [5, 3]. An absent id leaves the list unchanged.
        items_.remove(Integer.valueOf(itemId));
    }

    public void save(ObjectOutputStream os) throws IOException {

        os.writeInt(uniquId_);
        // A list holding only zeros counts as empty: for [0, 0] the flag stays false and the list
        // is not written at all.
        boolean isItems = false;
        int size = items_.size();
        for (int z = 0; z < size; z++) {
            if (items_.get(z) != 0) {
                isItems = true;
                break;
            }
        }

        // 物品
        os.writeBoolean(isItems);
        if (isItems) os.writeObject(items_);
        os.writeBoolean(isPassable_);
        os.writeBoolean(hasParty_);
        os.writeBoolean(hasMons_);
        // numProj_ is the only int after the item list, taking four bytes between the booleans;
        // load reads it with readInt at the same position.
        os.writeInt(numProj_);
        os.writeBoolean(hasCloud_);
        os.writeBoolean(isDrawItems_);
        os.writeBoolean(isDrawFurtherItems_);
        os.writeBoolean(canPassProjs_);
        os.writeBoolean(canHoldItems_);
        os.writeBoolean(canPassMons_);
        os.writeBoolean(canPassImmaterial_);

    }

    public void setUId(int uId){
        uniquId_ = uId;
    }

}
