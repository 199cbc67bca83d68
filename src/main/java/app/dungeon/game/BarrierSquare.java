package app.dungeon.game;

import android.graphics.Bitmap;

import app.util.TextUtil;
import zaldaTra.param.ItemParam;
import zaldaTra.param.MapParam;

import java.io.File;

/**
 * A wall with an alcove in every face ('['). Its pictures, alcove<depth><column>.gif for depth
 * and column 1 to 3, are shared by all such walls of the level. The alcove of face f holds the
 * items on subsquare (f + 2) % 4.
 */
public class BarrierSquare extends AlcoveSquare {

	static Bitmap[][] pics = new Bitmap[4][4];
	// The folder pics came from.
	static String picsDir;

	public BarrierSquare(MapParam param) {
		super(param);
	}

	/**
	 * Loads the pictures of the current level folder.
	 */
	public static void loadLevelPics() {
		picsDir = WallSquare.levelDir;
		String dir = picsDir + File.separator;
		for (int d = 1; d < 4; d++)
			for (int c = 1; c < 4; c++)
				pics[d][c] = TextUtil.loadBitmap(dir, "alcove" + d + c + ".gif");
	}

	@Override
	public void onActivate() {
		if (!WallSquare.levelDir.equals(picsDir))
			loadLevelPics();
	}

	@Override
	boolean hasNiche(int face) {
		return true;
	}

	@Override
	Bitmap picture(int depth, int col) {
		return depth > 0 && col > 0 && col < 4 ? pics[depth][col] : null;
	}

	/**
	 * Puts item into the alcove of face.
	 */
	public void addItemAt(ItemParam item, int face) {
		item.subsquare_ = (face + 2) % 4;
		addItem(item);
	}

	@Override
	void putItem(ItemParam item, int face) {
		addItemAt(item, face);
	}

	@Override
	void useLinked(ItemParam item) {
		// no linked switch
	}

	@Override
	public boolean updateChange() {
		return false;
	}
}
