package app.dungeon.game;

import android.graphics.Rect;

import app.dungeon.ui.GameView;
import zaldaTra.param.Def;
import zaldaTra.param.DungeonData;
import zaldaTra.param.ItemModule;
import zaldaTra.param.ItemParam;
import zaldaTra.param.MapParam;
import zaldaTra.param.PlayData;
import zaldaTra.param.SconceParam;

/**
 * A sconce ('}') on the side_ face of a wall. It holds one torch, the item torchItemId_ while
 * hasTorch_: a touch with an empty hand takes it, and a torch used on the empty sconce goes in.
 * Either is handed to the linked multi switch sconceSwitchMapId_ when isSwitch_.
 */
public class OrbSquare extends WallFeatureSquare {

	public OrbSquare(MapParam param) {
		super(param);
	}

	// The empty sconce, or the sconce with its torch.
	private void loadPics() {
		ChuteSquare.useSet(this, ChuteSquare.loadSet(MapCell.mapDirectory,
				((SconceParam) mapParam).hasTorch_ ? "sconce-torch" : "sconce"));
	}

	@Override
	public void onActivate() {
		loadPics();
	}

	private boolean isFaced(Rect r) {
		return ((SconceParam) mapParam).side_ == DungeonData.partyFacing_ && ChuteSquare.isHit(this, r);
	}

	@Override
	public void onTouch(Rect r) {
		SconceParam p = (SconceParam) mapParam;
		// With no heroes there is no hand to take it.
		if (PlayData.numHeroes_ == 0 || !p.hasTorch_ || !isFaced(r))
			return;
		p.hasTorch_ = false;
		DungeonState.getItemEntry(p.torchItemId_).load();
		DungeonState.putInHand(ItemModule.getItem(p.torchItemId_));
		changed(null);
	}

	@Override
	public boolean onUseItem(Rect r, ItemParam item) {
		SconceParam p = (SconceParam) mapParam;
		if (p.hasTorch_ || item.getItemId() != Def.ITEM_TORCH || !isFaced(r))
			return true;
		p.hasTorch_ = true;
		p.torchItemId_ = item.getUId();
		changed(item);
		return false;
	}

	// After a take (item null) or a put.
	private void changed(ItemParam item) {
		SconceParam p = (SconceParam) mapParam;
		loadPics();
		if (p.isSwitch_)
			AlcoveBase.useLinked(p.sconceSwitchMapId_, item);
		GameView.currentStage.setState(4);
	}

	@Override
	public boolean updateChange() {
		SconceParam p = (SconceParam) mapParam;
		return p.isSwitch_ && DungeonState.getSquare(p.sconceSwitchMapId_).updateChange();
	}
}
