package app.dungeon.game;

import app.dungeon.ui.DrawList;
import zaldaTra.param.MapParam;

/**
 * A plain floor square ('0') and the base of every walkable square. It has no picture of its own
 * and draws only what lies on it.
 */
public class FloorSquare extends MapCell {

	public FloorSquare(MapParam param) {
		super(param);
	}

	@Override
	public void drawWall(int depth, int col, int x, int y, DrawList list) {
		// Only view columns 1 to 3 hold squares that drawSquare covers.
		if (col > 0 && col < 4)
			drawSquare(list, 3 - depth, col - 1);
	}
}
