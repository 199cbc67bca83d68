package app.dungeon.game;

import android.graphics.Rect;

import app.dungeon.ui.DrawList;
import app.dungeon.ui.GameView;
import zaldaTra.param.Def;
import zaldaTra.param.DungeonData;
import zaldaTra.param.FountainParam;
import zaldaTra.param.ItemParam;
import zaldaTra.param.ItemWaterSkinParam;
import zaldaTra.param.MapParam;
import zaldaTra.param.PlayData;

import java.io.File;

/**
 * A fountain ('f') on the side_ face of a wall. An empty flask used on it comes back full and a
 * water skin gets its three drinks back. Items lie in its basin on subsquare (side_ + 2) % 4:
 * a touch takes the last one when canTakeItems_ is set, and only an item whose id is
 * canPutItems_ (-1: none) may be put in. Takes and puts are handed to the linked multi switch
 * fountainSwitchMapId_ (0: none).
 */
public class FlameSquare extends WallFeatureSquare {

	public FlameSquare(MapParam param) {
		super(param);
	}

	/**
	 * Loads the fountain pictures of the current level folder.
	 */
	public void updatePics() {
		ChuteSquare.useSet(this, ChuteSquare.loadSet(WallSquare.levelDir + File.separator, "fountain"));
	}

	@Override
	public void onActivate() {
		updatePics();
	}

	@Override
	public void drawWall(int depth, int col, int x, int y, DrawList list) {
		super.drawWall(depth, col, x, y, list);
		FountainParam p = (FountainParam) mapParam;
		int d = depth - 1;
		// The items stand in the middle of the fountain straight ahead.
		if (col == 2 && d >= 0 && p.side_ == DungeonData.partyFacing_ && centerSprites[d] != null)
			AlcoveSquare.drawItems(list, p, (p.side_ + 2) % 4, depth,
					x + spriteXs[d] + centerSprites[d].getWidth() / 2, y + spriteYs[d] + centerSprites[d].getHeight() / 2);
	}

	private boolean isFaced(Rect r) {
		return ((FountainParam) mapParam).side_ == DungeonData.partyFacing_ && ChuteSquare.isHit(this, r);
	}

	@Override
	public void onTouch(Rect r) {
		FountainParam p = (FountainParam) mapParam;
		// With no heroes there is no hand to take it.
		if (PlayData.numHeroes_ == 0 || !p.canTakeItems_ || p.items_.isEmpty() || !isFaced(r))
			return;
		DungeonState.putInHand(removeItemAt(p.items_.size() - 1));
		if (p.fountainSwitchMapId_ != 0)
			AlcoveBase.useLinked(p.fountainSwitchMapId_, null);
		GameView.currentStage.setState(4);
	}

	@Override
	public boolean onUseItem(Rect r, ItemParam item) {
		FountainParam p = (FountainParam) mapParam;
		if (!isFaced(r))
			return true;
		if (item.getItemId() == Def.ITEM_FLASK) {
			DungeonState.eraseItem(DungeonState.removeFromHand());
			DungeonState.putInHand(DungeonState.createItemEntry(Def.ITEM_WATER_FLASK, true).param);
		} else if (item.getItemId() == Def.ITEM_WATER_SKIN) {
			ItemWaterSkinParam skin = (ItemWaterSkinParam) item;
			if (skin.drinks_ == 0)
				((WaterSkinSprite) DungeonState.getItemEntry(item.getUId())).toggleEmptyPic();
			skin.drinks_ = 3;
			DungeonState.getLeaderHero().heroParam.calcLoad();
			GameView.currentStage.setState(7);
		} else if (item.getItemId() == p.canPutItems_) {
			p.addItem(item.getUId());
			if (p.fountainSwitchMapId_ != 0)
				AlcoveBase.useLinked(p.fountainSwitchMapId_, item);
			GameView.currentStage.setState(4);
			return false;
		} else
			return true;
		// The filled container stays in hand; the rest of the touch must not throw it.
		DungeonState.isDelayed = true;
		return true;
	}

	@Override
	public boolean updateChange() {
		int id = ((FountainParam) mapParam).fountainSwitchMapId_;
		return id != 0 && DungeonState.getSquare(id).updateChange();
	}
}
