/*
 * A floor square that holds a weapon, drawn from the front at three distances. Tapping the weapon
 * area while it is still in place hands a new Stormbringer item to the player, sets the shared
 * wasUsed_ flag and switches drawing to the upgraded images. Using that item on the same area
 * afterwards clears the flag and sets the current stage's state to 4. onActivate must load the
 * bitmaps before any drawing, and onDeactivate releases them under the same file names.
 */
package app.dungeon.game;

import android.graphics.Bitmap;
import android.graphics.Rect;

import app.dungeon.ui.DrawList;
import app.dungeon.ui.GameView;
import zaldaTra.param.ItemParam;
import zaldaTra.param.MapParam;
import zaldaTra.param.StormbringerParam;
import zaldaTra.param.Def;

public class BrokenSquare extends app.dungeon.game.FloorSquare {

	public Bitmap[] upgradedImages = new Bitmap[3];

	public BrokenSquare(MapParam mapParam) {
		super(mapParam);
	}

	@Override
	public void drawWall(int n, int r, int x, int y, DrawList dl) {
		var m = (StormbringerParam) mapParam;
		// Only n 1 to 3 with r 1 to 3 get an image, and the x and y passed in are ignored. For
		// example, n 1 with r 2 draws at x 183, r 1 at -50, and r 3 at 419.
		if( n == 0 || r == 0 || r == 4)
			return;
		if( n == 1) {
			dl.addBitmap(!m.wasUsed_ ? frameBitmaps[0][0] : upgradedImages[0],
					r == 2 ? 183 : r == 1 ? -50 : 419, 70, null);
		} else {
			Bitmap bm;
			int yy;
			if(n == 2) {
				yy = 89;
				bm = !m.wasUsed_ ? frameBitmaps[1][0] : upgradedImages[1];
				dl.addBitmap(bm, r == 2 ? 199 : r == 1 ? 30 : 370, yy, null);
			} else if(n == 3) {
				yy = 90;
				bm = !m.wasUsed_ ? frameBitmaps[2][0] : upgradedImages[2];
				dl.addBitmap(bm, r == 2 ? 205 : r == 1 ? 70 : 342, yy, null);
			}
		}
	}

	@Override
	public void onTouch(Rect snapRect) {
		var m = (StormbringerParam) mapParam;
		// The tap must overlap the 171 by 150 box at (137, 80). Once the weapon has been taken,
		// further taps do nothing until it is brought back.
		if( m.wasUsed_ || !snapRect.intersects(137, 80, 137 + 171, 80 + 150))
			return;
		m.wasUsed_ = true;
		var pair = DungeonState.createItemEntry(Def.ITEM_WEAPON_STORMBRINGER, true);
		DungeonState.putInHand(pair.param);
	}

	@Override
	public boolean onUseItem(Rect snapRect, ItemParam item) {
		var m = (StormbringerParam) mapParam;
		// In that case the method returns false; in every other case, including another item or a
		// miss, it returns true.
		if( m.wasUsed_ && snapRect.intersects(137, 80, 137 + 171, 80 + 150) &&
				item.getItemId() == Def.ITEM_WEAPON_STORMBRINGER) {
			m.wasUsed_ = false;
			GameView.currentStage.setState(4);
			return false;
		}
		return true;
	}

	@Override
	public void onActivate() {
		// This array is created again on each activation: three distance levels with one frame
		// each.
		frameBitmaps = new Bitmap[3][1];
		frameBitmaps[0][0] = MapCell.loadMapBitmap("stormbringer1.gif");
		frameBitmaps[1][0] = MapCell.loadMapBitmap("stormbringer2.gif");
		frameBitmaps[2][0] = MapCell.loadMapBitmap("stormbringer3.gif");
		upgradedImages[0] = MapCell.loadMapBitmap("stormbringer-u1.gif");
		upgradedImages[1] = MapCell.loadMapBitmap("stormbringer-u2.gif");
		upgradedImages[2] = MapCell.loadMapBitmap("stormbringer-u3.gif");
	}

	@Override
	public void onDeactivate() {
		frameBitmaps = null;
		MapCell.releaseMapBitmap("stormbringer1.gif");
		MapCell.releaseMapBitmap("stormbringer2.gif");
		MapCell.releaseMapBitmap("stormbringer3.gif");
		MapCell.releaseMapBitmap("stormbringer-u1.gif");
		MapCell.releaseMapBitmap("stormbringer-u2.gif");
		MapCell.releaseMapBitmap("stormbringer-u3.gif");
	}

}
