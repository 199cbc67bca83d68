/*
 * Draws a wall square that only appears while PlayData.dispell_ is positive. Otherwise the square
 * behind it is drawn, holding a monster.
 */
package app.dungeon.game;

import app.dungeon.ui.DrawList;
import zaldaTra.param.MapParam;
import zaldaTra.param.PlayData;

public class InfoSquare extends WallSquare {

	public InfoSquare(MapParam mapParam) {
		super(mapParam);
	}

	@Override
	public void drawWall(int n, int r, int x, int y, DrawList dl) {
	  if (PlayData.dispell_ > 0) {
	  	// At r 3, x is moved left by the bitmap width, so x marks the image's right edge.
	  	if(r == 3)
				x -= wallBitmaps[n][3].getWidth();
			else if (mapParam.hasMons_ && r == 2 && n == 1 && PlayData.magicVision_ > 0)
				drawSquare(dl, 3-n, r-1);
			dl.addBitmap(DungeonState.partyMoved ? wallBitmaps[n][r] : altWallBitmaps[n][r], x, y, DungeonState.paint);
		} else {
	  	if (mapParam.hasMons_ && n > 0 && r > 0 && r < 4)
				drawSquare(dl, 3-n, r-1);
		}
	}
}
