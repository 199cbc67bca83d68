package app.dungeon.game;

import android.graphics.Rect;

import zaldaTra.param.DungeonData;
import zaldaTra.param.ItemParam;
import zaldaTra.param.MapModule;
import zaldaTra.param.MapParam;
import zaldaTra.param.MultWallSwitchParam;
import zaldaTra.param.WallSwitchParam;

/**
 * A multi wall switch ('\'): the wall switches listed in switchMapIdList_ (ShaftSquare squares)
 * worked together from one face. It shows the pictures of the child whose type_ and picNumber_
 * match picType_ and picNumber_ (else the first child's), and it is also the hidden switch
 * behind alcoves, sconces and fountains, which call it with a Rect of -1s. Children that start a
 * delay or reset are flagged in changing_ and run from this square's updateChange.
 */
public class AlcoveBase extends WallFeatureSquare {

	public AlcoveBase(MapParam param) {
		super(param);
	}

	/**
	 * Hands a take (item null) or a put of item to the multi switch mapId as its linked switch.
	 */
	static void useLinked(int mapId, ItemParam item) {
		MapCell linked = DungeonState.getSquare(mapId);
		Rect none = new Rect(-1, -1, -1, -1);
		if (item == null)
			linked.onTouch(none);
		else
			linked.onUseItem(none, item);
	}

	@Override
	public void onActivate() {
		MultWallSwitchParam p = (MultWallSwitchParam) mapParam;
		ShaftSquare shown = null;
		for (int id : p.switchMapIdList_) {
			ShaftSquare child = (ShaftSquare) DungeonState.getSquare(id);
			child.activate();
			WallSwitchParam c = (WallSwitchParam) child.mapParam;
			if (shown == null || (c.type_ == p.picType_ && c.picNumber_ == p.picNumber_))
				shown = child;
		}
		// The arrays are shared, so a child's picture swaps show here too.
		if (shown != null) {
			centerSprites = shown.centerSprites;
			col1Sprites = shown.col1Sprites;
			col3Sprites = shown.col3Sprites;
			spriteXs = shown.spriteXs;
			spriteYs = shown.spriteYs;
			loaded = true;
		}
	}

	@Override
	public void onDeactivate() {
		for (int id : ((MultWallSwitchParam) mapParam).switchMapIdList_)
			DungeonState.getSquare(id).deactivate();
		loaded = false;
	}

	/**
	 * A linked call always works the children; a touch must hit the picture ahead at depth 1,
	 * and then sounds the switch. The children still check their own state and facing.
	 */
	private boolean isWorked(Rect r) {
		MultWallSwitchParam p = (MultWallSwitchParam) mapParam;
		if (r.left == -1 && r.top == -1)
			return true;
		if (DungeonData.partyFacing_ != p.side_ || !ChuteSquare.isHit(this, r))
			return false;
		SoundPlayer.play("switch.wav", p.pos_.xx_, p.pos_.yy_);
		return true;
	}

	@Override
	public void onTouch(Rect r) {
		if (!isWorked(r))
			return;
		for (int id : ((MultWallSwitchParam) mapParam).switchMapIdList_)
			DungeonState.getSquare(id).onTouch(new Rect(-1, -1, -1, -1));
		markChanging();
	}

	/**
	 * The item stays in hand unless a child takes it.
	 */
	@Override
	public boolean onUseItem(Rect r, ItemParam item) {
		if (!isWorked(r))
			return true;
		boolean keep = true;
		for (int id : ((MultWallSwitchParam) mapParam).switchMapIdList_)
			keep &= DungeonState.getSquare(id).onUseItem(new Rect(-1, -1, -1, -1), item);
		markChanging();
		return keep;
	}

	@Override
	public void trigger() {
		for (int id : ((MultWallSwitchParam) mapParam).switchMapIdList_)
			DungeonState.getSquare(id).trigger();
		markChanging();
	}

	@Override
	public void onStep() {
		for (int id : ((MultWallSwitchParam) mapParam).switchMapIdList_)
			DungeonState.getSquare(id).onStep();
		markChanging();
	}

	@Override
	public void onRelease() {
		for (int id : ((MultWallSwitchParam) mapParam).switchMapIdList_)
			DungeonState.getSquare(id).onRelease();
		markChanging();
	}

	// Flags the children that now count a delay or reset, and queues this square for them.
	private void markChanging() {
		MultWallSwitchParam p = (MultWallSwitchParam) mapParam;
		int i = 0;
		for (int id : p.switchMapIdList_) {
			WallSwitchParam c = (WallSwitchParam) MapModule.getMapParam(id);
			if (c.delaying_ || c.resetting_) {
				p.changing_[i] = true;
				MapModule.addMapToChange(p.pos_);
			}
			i++;
		}
	}

	/**
	 * Runs the flagged children's timers; a flag drops once its child is done.
	 */
	@Override
	public boolean updateChange() {
		MultWallSwitchParam p = (MultWallSwitchParam) mapParam;
		boolean changing = false;
		int i = 0;
		for (int id : p.switchMapIdList_) {
			if (p.changing_[i]) {
				p.changing_[i] = DungeonState.getSquare(id).updateChange();
				changing |= p.changing_[i];
			}
			i++;
		}
		return changing;
	}
}
