package app.dungeon.game;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import app.dungeon.ui.DrawList;
import app.util.TextUtil;
import zaldaTra.param.FDecorationParam;
import zaldaTra.param.MapParam;

/**
 * A floor decoration ('F'): picture set number_ on the floor (number 2 marks where a flux cage
 * crushes a monster). It also holds the helpers of the floor squares that draw one picture per
 * view slot, each covering its slot as the wall picture there would.
 */
public class GlyphSquare extends FloorSquare {

	public GlyphSquare(MapParam param) {
		super(param);
	}

	/**
	 * Loads name<depth><column>.gif from dir for depth and column 1 to 3, as [depth][column].
	 */
	static Bitmap[][] loadSlots(String dir, String name) {
		Bitmap[][] pics = new Bitmap[4][5];
		for (int d = 1; d < 4; d++)
			for (int c = 1; c < 4; c++)
				pics[d][c] = TextUtil.loadBitmap(dir, name + d + c + ".gif");
		return pics;
	}

	/**
	 * Draws the slot picture bm at (x, y), right-aligned in column 3 where x is the right edge;
	 * mirrored in place when mirror is set.
	 */
	static void drawSlot(DrawList list, Bitmap bm, int col, int x, int y, boolean mirror) {
		if (bm == null)
			return;
		if (col == 3)
			x -= bm.getWidth();
		if (mirror) {
			Matrix matrix = new Matrix();
			matrix.setTranslate(x + bm.getWidth(), y);
			matrix.preScale(-1, 1);
			list.addBitmapMatrix(bm, matrix, null);
		} else
			list.addBitmap(bm, x, y, null);
	}

	@Override
	public void onActivate() {
		frameBitmaps = loadSlots(MapCell.mapDirectory, "fdecor" + ((FDecorationParam) mapParam).number_ + "-");
	}

	@Override
	public void drawWall(int depth, int col, int x, int y, DrawList list) {
		if (depth > 0 && col > 0 && col < 4)
			drawSlot(list, frameBitmaps[depth][col], col, x, y, false);
		super.drawWall(depth, col, x, y, list);
	}
}
