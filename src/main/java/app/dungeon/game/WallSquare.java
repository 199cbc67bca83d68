package app.dungeon.game;

import android.graphics.Bitmap;

import app.dungeon.ui.DrawList;
import app.util.TextUtil;
import zaldaTra.param.MapParam;

import java.io.File;

/**
 * A plain wall square ('1') and the base of every wall-like square. The wall pictures of the
 * current level are shared by all walls: [depth][column], depth 0 the party's row and 3 the
 * farthest, column 0 to 4 from left to right. The two sets take turns as the party moves.
 */
public class WallSquare extends MapCell {

	// The current level's picture folder; DungeonState.refreshLevelView changes it.
	public static String levelDir = "Maps";
	public static Bitmap[][] wallBitmaps = new Bitmap[4][5];
	public static Bitmap[][] altWallBitmaps = new Bitmap[4][5];

	public WallSquare(MapParam param) {
		super(param);
	}

	/**
	 * Loads the wall pictures from levelDir. There is no wall02, since the party never stands in a
	 * wall, and the second set has no altwall30 or altwall34.
	 */
	public static void load() {
		String path = levelDir + File.separator;

		wallBitmaps[0][1] = TextUtil.loadBitmap(path, "wall01.gif");
		wallBitmaps[0][3] = TextUtil.loadBitmap(path, "wall03.gif");
		wallBitmaps[1][1] = TextUtil.loadBitmap(path, "wall11.gif");
		wallBitmaps[1][2] = TextUtil.loadBitmap(path, "wall12.gif");
		wallBitmaps[1][3] = TextUtil.loadBitmap(path, "wall13.gif");
		wallBitmaps[2][1] = TextUtil.loadBitmap(path, "wall21.gif");
		wallBitmaps[2][2] = TextUtil.loadBitmap(path, "wall22.gif");
		wallBitmaps[2][3] = TextUtil.loadBitmap(path, "wall23.gif");
		wallBitmaps[3][0] = TextUtil.loadBitmap(path, "wall30.gif");
		wallBitmaps[3][1] = TextUtil.loadBitmap(path, "wall31.gif");
		wallBitmaps[3][2] = TextUtil.loadBitmap(path, "wall32.gif");
		wallBitmaps[3][3] = TextUtil.loadBitmap(path, "wall33.gif");
		wallBitmaps[3][4] = TextUtil.loadBitmap(path, "wall34.gif");

		altWallBitmaps[0][1] = TextUtil.loadBitmap(path, "altwall01.gif");
		altWallBitmaps[0][3] = TextUtil.loadBitmap(path, "altwall03.gif");
		altWallBitmaps[1][1] = TextUtil.loadBitmap(path, "altwall11.gif");
		altWallBitmaps[1][2] = TextUtil.loadBitmap(path, "altwall12.gif");
		altWallBitmaps[1][3] = TextUtil.loadBitmap(path, "altwall13.gif");
		altWallBitmaps[2][1] = TextUtil.loadBitmap(path, "altwall21.gif");
		altWallBitmaps[2][2] = TextUtil.loadBitmap(path, "altwall22.gif");
		altWallBitmaps[2][3] = TextUtil.loadBitmap(path, "altwall23.gif");
		altWallBitmaps[3][1] = TextUtil.loadBitmap(path, "altwall31.gif");
		altWallBitmaps[3][2] = TextUtil.loadBitmap(path, "altwall32.gif");
		altWallBitmaps[3][3] = TextUtil.loadBitmap(path, "altwall33.gif");
	}

	/**
	 * The wall picture shown now: the first set while partyMoved is set, the second otherwise. A
	 * slot missing from the second set falls back to the first.
	 */
	public static Bitmap wallBitmap(int depth, int col) {
		Bitmap bm = DungeonState.partyMoved ? wallBitmaps[depth][col] : altWallBitmaps[depth][col];
		return bm != null ? bm : wallBitmaps[depth][col];
	}

	/**
	 * Draws the wall only; a wall holds nothing. Column 3 is right-aligned, so there x is the
	 * right edge. DungeonState.paint lets the view make the wall ahead see-through.
	 */
	@Override
	public void drawWall(int depth, int col, int x, int y, DrawList list) {
		Bitmap bm = wallBitmap(depth, col);
		if (bm == null)
			return;
		if (col == 3)
			x -= bm.getWidth();
		list.addBitmap(bm, x, y, DungeonState.paint);
	}
}
