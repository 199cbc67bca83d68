package app.dungeon.game;

import android.graphics.Bitmap;

import zaldaTra.param.DungeonData;
import zaldaTra.param.ItemParam;

import java.util.ArrayList;

/**
 * The compass (item id 8): its picture turns with the party. DungeonState.updateCompass sets
 * every loaded compass to the picture for the new facing.
 */
public class ItemBagState extends ItemSprite {

    /**
     * Every compass whose pictures are loaded.
     */
    public static ArrayList<ItemBagState> bagItems = new ArrayList<ItemBagState>();

    /**
     * Shared by all compasses and indexed by party facing: "compass0.gif" to "compass3.gif".
     */
    public static Bitmap[] bagPics;

    public ItemBagState(ItemParam param_) {
        super(param_);
    }

    @Override
    public void unload() {
        super.unload();
        bagItems.remove(this);
        // the facing pictures are shared; release them once no compass is loaded
        if (bagItems.isEmpty() && bagPics != null) {
            bagPics = null;
            for (int i = 0; i < 4; ++i) {
                deleteFile("compass" + i + ".gif");
            }
        }
    }

    @Override
    public void load() {
        super.load();

        if (bagPics == null) {
            bagPics = new Bitmap[4];
            for (int i = 0; i < bagPics.length; ++i) {
                bagPics[i] = loadBitmap("compass" + i + ".gif");
            }
        }

        pic = bagPics[DungeonData.partyFacing_];
        if (!bagItems.contains(this)) {
            bagItems.add(this);
        }
    }
}
