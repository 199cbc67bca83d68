/*
 * Holds an item's parameters together with the bitmaps drawn for it: the normal, alternate,
 * equipped, used-up and four throw pictures. load fills them from files under the Items folder,
 * and unload clears them and releases the same file names through BitmapLoader. Because a non-null
 * pic marks a loaded sprite, repeated load or unload calls do nothing until the state flips.
 * showEquipPic and restorePic are meant to be called as a pair around showing the equipped
 * picture.
 */
package app.dungeon.game;

import android.graphics.Bitmap;

import zaldaTra.param.ItemData;
import zaldaTra.param.ItemParam;
import zaldaTra.param.Def;

import app.util.TextUtil;
import app.dungeon.graphics.BitmapLoader;

import java.io.File;

public class ItemSprite {
    public ItemParam param;
    public ItemData data;

    public Bitmap equipPic = null;
    public Bitmap usedupPic = null;
    public Bitmap pic;
    public Bitmap dpic;
    public Bitmap[] throwPics;

    /**
     * Picture that was shown before showEquipPic replaced it, so restorePic can put it back.
     */
    public Bitmap savedPic;

    public ItemSprite(ItemParam param_) {
        param = param_;
        data = param_.getData();
    }

    public static Bitmap loadBitmap(String filename) {
        // An empty file name means the item has no such picture, so the field is left null.
        if (!filename.equals("")) {
            String stem = "Items";
            return TextUtil.loadBitmap(TextUtil.newBuilder(stem), File.separator, filename);
        } else {
            return null;
        }
    }

    public static void deleteFile(String filename) {
        String stem = "Items";
        BitmapLoader.release(TextUtil.newBuilder(stem).append(File.separator).append(filename).toString());
    }

    public void showEquipPic() {
        if (equipPic != null) {
            savedPic = pic;
            pic = equipPic;
        }
    }

    public boolean hasItemId(int itemid) { return param.getItemId() == itemid; }
    /**
     * Rock weapons count as throwable even though they have no throw picture.
     */
    public boolean isThrowable() { return !data.throwPicString_.equals("") || param.getItemId() == Def.ITEM_WEAPON_ROCK; }

    public void unload() {
        // A null pic means the sprite is not loaded, so there is nothing to release.
        if (pic == null) return;

        ItemData data = param.getData();

        pic = null;
        dpic = null;
        equipPic = null;
        usedupPic = null;
        throwPics = null;

        deleteFile(data.picString_);
        deleteFile(data.dpicString_);
        deleteFile(data.equipString_);
        deleteFile(data.usedupString_);
        // Throw files are released under the same four suffixed names that load used.
        if (!data.throwPicString_.equals("")) {
            for (int i = 0; i < ItemSprite.THROW_SUFFIXES.length; ++i) {
                deleteFile(data.throwPicString_ + ItemSprite.THROW_SUFFIXES[i]);
            }
        }
    }

    public void load() {
        // Already loaded; this keeps a second call from loading the bitmaps again.
        if (pic != null) return;

        ItemData data = param.getData();

        pic = loadBitmap(data.picString_);
        dpic = loadBitmap(data.dpicString_);
        equipPic = loadBitmap(data.equipString_);
        usedupPic = loadBitmap(data.usedupString_);
        if (usedupPic != null) {
            // show the used-up picture when no function has charges left
            boolean notempty = false;
            for (int i = 0; i < param.functions_; ++i) {
                if (param.charges_[i] != 0) notempty = true;
            }
            if (!notempty) {
                pic = usedupPic;
                // The equipped picture becomes the used-up picture too, so equipping an empty item
                // does not make it look charged.
                equipPic = pic;
            }
        }
        if (!data.throwPicString_.equals("")) {
            // Slots follow the order of THROW_SUFFIXES: away, toward, left, right.
            throwPics = new Bitmap[4];
            for (int i = 0; i < ItemSprite.THROW_SUFFIXES.length; ++i) {
                throwPics[i] = loadBitmap(data.throwPicString_ + ItemSprite.THROW_SUFFIXES[i]);
            }
        }
    }

    public void restorePic() {
        // Checks the same condition as showEquipPic, so savedPic is only used when it was set
        // there.
        if (equipPic != null) {
            pic = savedPic;
        }
    }

    public static final String[] THROW_SUFFIXES = {
        "-away.gif",
        "-toward.gif",
        "-left.gif",
        "-right.gif",
    };
}
