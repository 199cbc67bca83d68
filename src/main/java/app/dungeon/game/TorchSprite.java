/*
 * Torch sprite whose seven flame frames, torch1.gif to torch7.gif, are shared by all torches
 * through a static array and a user count. The first load reads the frames, and every load adds
 * one user. Each unload removes one, and the frames are released when the count reaches zero.
 * updateFrame selects the frame that matches the torch's current light number.
 */
package app.dungeon.game;

import android.graphics.Bitmap;

import zaldaTra.param.ItemData;
import zaldaTra.param.ItemParam;
import zaldaTra.param.ItemTorchParam;

import app.util.TextUtil;

public class TorchSprite extends ItemSprite {

    public static Bitmap[] torchPics;

    /**
     * Adds one per load and removes one per unload; it is clamped so it never drops below zero.
     */
    public static int users = 0;

    public TorchSprite(ItemParam param_) {
        super(param_);
    }

    @Override
    public void unload() {
        --users;
        if (users <= 0) {
            users = 0;
            // the torch frames are shared; release them once no torch is loaded
            if (torchPics != null) {
                torchPics = null;
                for (int i = 0; i < 7; ++i) {
                    String stem = "torch";
                    deleteFile(TextUtil.newBuilder(stem).append(i + 1).append(".gif").toString());
                }
            }
        }
    }

    @Override
    public void load() {
        ItemData data = param.getData();

        if (torchPics == null) {
            torchPics = new Bitmap[7];
            for (int i = 0; i < torchPics.length; ++i) {
                String stem = "torch";
                torchPics[i] = loadBitmap(TextUtil.newBuilder(stem).append(i + 1).append(".gif").toString());
            }
        }

        // Index 6 is torch7.gif, the last frame; updateFrame then replaces it with the frame for
        // the current light.
        pic = torchPics[6];
        dpic = loadBitmap(data.dpicString_);
        updateFrame();

        ++users;
    }

    public void resetFrame() {
        pic = torchPics[6];
    }

    public void updateFrame() {
        ItemTorchParam torchparam = (ItemTorchParam)param;
        int lightNo = torchparam.getLightNo();
        // Light numbers 1 to 7 map to indices 0 to 6, so a light number of 3 shows torch3.gif; any
        // value outside 1 to 7 goes past the array.
        pic = torchPics[lightNo - 1];
    }
}
