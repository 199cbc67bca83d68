package app.dungeon.game;

import android.graphics.Bitmap;

import app.dungeon.ui.DrawList;
import zaldaTra.param.DungeonData;
import zaldaTra.param.MapParam;
import zaldaTra.param.SidedWallParam;

/**
 * Base of the wall squares that carry a feature (switch, mirror, fountain, ...) on one face, the
 * face seen head-on while the party faces side_. Subclasses fill the sprites in onActivate: index
 * 0 to 2 is depth 1 to 3. spriteXs and spriteYs hold nine offsets: 0 to 2 for the face straight
 * ahead, 3 to 5 for the side face of a left-column wall, 6 to 8 for that of a right-column wall.
 */
public class WallFeatureSquare extends WallSquare {

	public Bitmap[] centerSprites = new Bitmap[3];
	public Bitmap[] col1Sprites = new Bitmap[3];
	public Bitmap[] col3Sprites = new Bitmap[3];
	public int[] spriteXs = new int[9];
	public int[] spriteYs = new int[9];
	public boolean loaded;

	public WallFeatureSquare(MapParam param) {
		super(param);
	}

	/**
	 * Draws the wall, then the feature when its face is in view. Facing values turn left as they
	 * rise, so a left-column wall shows the face seen while facing (facing + 1) % 4, and a
	 * right-column wall the face seen while facing (facing + 3) % 4. The side faces of the party's
	 * own row get no sprite.
	 */
	@Override
	public void drawWall(int depth, int col, int x, int y, DrawList list) {
		super.drawWall(depth, col, x, y, list);
		if (depth < 1)
			return;

		int side = ((SidedWallParam) mapParam).side_;
		int facing = DungeonData.partyFacing_;
		int d = depth - 1;

		if (col == 2 && side == facing)
			list.addBitmap(centerSprites[d], x + spriteXs[d], y + spriteYs[d], DungeonState.paint);
		else if (col == 1 && side == (facing + 1) % 4)
			list.addBitmap(col1Sprites[d], x + spriteXs[3 + d], y + spriteYs[3 + d], DungeonState.paint);
		else if (col == 3 && side == (facing + 3) % 4) {
			// x is the right edge of column 3; the offsets count from the wall picture's left edge.
			Bitmap wall = wallBitmap(depth, col);
			if (wall != null)
				x -= wall.getWidth();
			list.addBitmap(col3Sprites[d], x + spriteXs[6 + d], y + spriteYs[6 + d], DungeonState.paint);
		}
	}
}
