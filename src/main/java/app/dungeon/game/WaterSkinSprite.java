/*
 * Water skin sprite that adds a shared empty picture. After the base load, it swaps in that
 * picture when the skin has no drinks left, and unload releases it.
 */
package app.dungeon.game;

import android.graphics.Bitmap;

import zaldaTra.param.ItemParam;
import zaldaTra.param.ItemWaterSkinParam;

public class WaterSkinSprite extends ItemSprite {
    public Bitmap emptyPic;

    public WaterSkinSprite(ItemParam param_) {
        super(param_);
    }

    @Override
    public void unload() {
        super.unload();
        emptyPic = null;
        deleteFile("waterskin_empty.gif");
    }

    @Override
    public void load() {
        super.load();
        emptyPic = loadBitmap("waterskin_empty.gif");
        ItemWaterSkinParam wparam = (ItemWaterSkinParam)param;
        // Swapping leaves the full picture in emptyPic, so a later toggle can restore it.
        if (wparam.drinks_ == 0) toggleEmptyPic();
    }

    public void toggleEmptyPic() {
        // A swap rather than an assignment, so two calls return to the starting picture.
        Bitmap temp = pic;
        pic = emptyPic;
        emptyPic = temp;
    }
}
