package app.dungeon.game;

import android.graphics.Bitmap;
import android.graphics.Rect;

import app.util.TextUtil;
import zaldaTra.param.DecorationParam;
import zaldaTra.param.MapParam;

/**
 * A wall decoration ('D'): picture set number_ on the side_ face of a wall. It also holds the
 * picture-set helpers of the other new wall features (fountain, sconce, writing).
 */
public class ChuteSquare extends WallFeatureSquare {

	// The mirror's sprite offsets, used for every such set, so each set has the sizes of the
	// mirror pictures: 0 to 2 ahead at depth 1 to 3, 3 to 5 left column, 6 to 8 right column.
	static final int[] SPRITE_XS = { 109, 76, 57, 80, 127, 154, 4, 1, 0 };
	static final int[] SPRITE_YS = { 55, 36, 26, 58, 38, 29, 58, 38, 29 };

	public ChuteSquare(MapParam param) {
		super(param);
	}

	/**
	 * Loads name1 to name3.gif (ahead, depth 1 to 3), then namecol11 to 13.gif (left column) and
	 * namecol31 to 33.gif (right column) from dir.
	 */
	static Bitmap[] loadSet(String dir, String name) {
		Bitmap[] set = new Bitmap[9];
		for (int d = 1; d <= 3; d++) {
			set[d - 1] = TextUtil.loadBitmap(dir, name + d + ".gif");
			set[d + 2] = TextUtil.loadBitmap(dir, name + "col1" + d + ".gif");
			set[d + 5] = TextUtil.loadBitmap(dir, name + "col3" + d + ".gif");
		}
		return set;
	}

	/**
	 * Gives square the pictures of set, in loadSet's order, with the shared offsets.
	 */
	static void useSet(WallFeatureSquare square, Bitmap[] set) {
		for (int d = 0; d < 3; d++) {
			square.centerSprites[d] = set[d];
			square.col1Sprites[d] = set[d + 3];
			square.col3Sprites[d] = set[d + 6];
		}
		System.arraycopy(SPRITE_XS, 0, square.spriteXs, 0, 9);
		System.arraycopy(SPRITE_YS, 0, square.spriteYs, 0, 9);
		square.loaded = true;
	}

	/**
	 * True when the touch r meets the feature straight ahead at depth 1, placed as the view
	 * places it (the wall ahead starts at 64, 22).
	 */
	static boolean isHit(WallFeatureSquare square, Rect r) {
		Bitmap bm = square.centerSprites[0];
		int left = square.spriteXs[0] + 64;
		int top = square.spriteYs[0] + 22;
		return bm != null && r.intersects(left, top, left + bm.getWidth(), top + bm.getHeight());
	}

	@Override
	public void onActivate() {
		useSet(this, loadSet(MapCell.mapDirectory, "decor" + ((DecorationParam) mapParam).number_ + "-"));
	}
}
