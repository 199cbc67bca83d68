package app.dungeon.game;

import android.graphics.Bitmap;

import app.dungeon.ui.DrawList;
import app.util.TextUtil;
import zaldaTra.param.DungeonData;
import zaldaTra.param.MapModule;
import zaldaTra.param.MapParam;
import zaldaTra.param.PlayData;
import zaldaTra.param.StairsParam;

import java.io.File;
import java.util.Arrays;

/**
 * Stairs ('>'), entered while facing side_, up a level when goesUp_ and down otherwise, to the
 * same place. frameBitmaps [depth][column] show them from the front (depth 0: standing on them),
 * leftSides and rightSides [depth] from the side in a left or right column; from anywhere else
 * they look like a wall. What lies on them shows where they are open to view.
 */
public class StairsSquare extends WallSquare {

	public Bitmap[] leftSides = new Bitmap[3];
	public Bitmap[] rightSides = new Bitmap[3];

	public StairsSquare(MapParam param) {
		super(param);
		// DungeonState fills these in place when the level folder changes.
		frameBitmaps = new Bitmap[4][5];
	}

	@Override
	public void onActivate() {
		String dir = WallSquare.levelDir + File.separator;
		String stem = ((StairsParam) mapParam).goesUp_ ? "stairsup" : "stairsdown";
		frameBitmaps[0][2] = TextUtil.loadBitmap(dir, stem + "02.gif");
		for (int d = 1; d < 4; d++)
			for (int c = 1; c < 4; c++)
				frameBitmaps[d][c] = TextUtil.loadBitmap(dir, stem + d + c + ".gif");
		leftSides[0] = TextUtil.loadBitmap(dir, "stairs01.gif");
		leftSides[1] = TextUtil.loadBitmap(dir, stem + "col11.gif");
		leftSides[2] = TextUtil.loadBitmap(dir, "stairs21.gif");
		rightSides[0] = TextUtil.loadBitmap(dir, "stairs03.gif");
		rightSides[1] = TextUtil.loadBitmap(dir, stem + "col31.gif");
		rightSides[2] = TextUtil.loadBitmap(dir, "stairs23.gif");
	}

	/**
	 * Drops the pictures held, before DungeonState loads the new level's set.
	 */
	public void clearPics() {
		for (Bitmap[] row : frameBitmaps)
			Arrays.fill(row, null);
		Arrays.fill(leftSides, null);
		Arrays.fill(rightSides, null);
	}

	@Override
	public void drawWall(int depth, int col, int x, int y, DrawList list) {
		int side = ((StairsParam) mapParam).side_;
		int facing = DungeonData.partyFacing_;
		Bitmap bm = null;
		if (depth == 0 && col == 2 || side == facing)
			bm = frameBitmaps[depth][col];
		else if (depth < 3 && col == 1 && side == (facing + 1) % 4)
			bm = leftSides[depth];
		else if (depth < 3 && col == 3 && side == (facing + 3) % 4)
			bm = rightSides[depth];
		if (bm == null) {
			super.drawWall(depth, col, x, y, list);
			return;
		}
		list.addBitmap(bm, col == 3 ? x - bm.getWidth() : x, y, null);
		if (col > 0 && col < 4)
			drawSquare(list, 3 - depth, col - 1);
	}

	/**
	 * Takes the stairs: the party arrives at the same place one level up or down, facing out of
	 * the stairs there.
	 */
	@Override
	public void onPartyEnter() {
		DungeonState.setPartyLevel(PlayData.getPartyLevel() + (((StairsParam) mapParam).goesUp_ ? -1 : 1));
		MapCell arrival = DungeonState.getSquare(DungeonData.partyCoord_);
		if (arrival instanceof StairsSquare) {
			DungeonState.setPartyFacing(((StairsParam) arrival.mapParam).side_ + 2);
			for (Projectile shot : DungeonState.projectiles)
				shot.updateIcon();
		}
		DungeonState.refreshLevelView();
		MapModule.setAutoMap(DungeonData.partyCoord_, DungeonData.partyFacing_);
	}
}
