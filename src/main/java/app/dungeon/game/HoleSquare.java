package app.dungeon.game;

import android.graphics.Rect;

import app.dungeon.ui.DrawList;
import app.dungeon.ui.GameView;
import zaldaTra.param.Def;
import zaldaTra.param.ItemParam;
import zaldaTra.param.MapParam;
import zaldaTra.param.PowerGemParam;

/**
 * The power gem ('G'), lying on the floor until wasUsed_. The Firestaff used on it takes the gem:
 * the staff in hand becomes the Firestaff with the gem.
 */
public class HoleSquare extends FloorSquare {

	public HoleSquare(MapParam param) {
		super(param);
	}

	@Override
	public void onActivate() {
		frameBitmaps = GlyphSquare.loadSlots(MapCell.mapDirectory, "powergem");
	}

	@Override
	public void drawWall(int depth, int col, int x, int y, DrawList list) {
		if (!((PowerGemParam) mapParam).wasUsed_ && depth > 0 && col > 0 && col < 4)
			GlyphSquare.drawSlot(list, frameBitmaps[depth][col], col, x, y, false);
		super.drawWall(depth, col, x, y, list);
	}

	@Override
	public boolean onUseItem(Rect r, ItemParam item) {
		PowerGemParam p = (PowerGemParam) mapParam;
		if (p.wasUsed_ || item.getItemId() != Def.ITEM_WEAPON_THE_FIRESTAFF)
			return true;
		p.wasUsed_ = true;
		DungeonState.eraseItem(DungeonState.removeFromHand());
		DungeonState.putInHand(DungeonState.createItemEntry(Def.ITEM_WEAPON_THE_FIRESTAFF_PLUSE, true).param);
		// The new staff stays in hand; the rest of the touch must not throw it.
		DungeonState.isDelayed = true;
		GameView.currentStage.setState(4);
		return true;
	}
}
