package app.dungeon.game;

import app.dungeon.ui.DrawList;
import zaldaTra.param.MapParam;

/**
 * A fake wall ('2'): it looks like a wall but can be walked through. What lies in it is drawn over
 * the wall, and MapCell's drawing hides the monsters, projectiles, clouds and pit openings there
 * unless the party stands in it, dispell is on, or magic vision shows the square straight ahead.
 */
public class NonHeroRenderer extends WallSquare {

	public NonHeroRenderer(MapParam param) {
		super(param);
	}

	@Override
	public void drawWall(int depth, int col, int x, int y, DrawList list) {
		super.drawWall(depth, col, x, y, list);
		if (col > 0 && col < 4)
			drawSquare(list, 3 - depth, col - 1);
	}
}
