package app.dungeon.game;

import app.dungeon.ui.DrawList;
import zaldaTra.param.FulYaPitParam;
import zaldaTra.param.HeroParam;
import zaldaTra.param.ItemModule;
import zaldaTra.param.MapParam;
import zaldaTra.param.MapPointParam;
import zaldaTra.param.PlayData;

/**
 * A FulYa pit ('y'), drawn as a grate in the floor. The party stepping on it drops to keyTarget_
 * when it carries an item of id keyNumber_ (in hand or on any living hero), to nonKeyTarget_
 * otherwise.
 */
public class GrateSquare extends FloorSquare {

	public GrateSquare(MapParam param) {
		super(param);
	}

	@Override
	public void onActivate() {
		frameBitmaps = GlyphSquare.loadSlots(MapCell.mapDirectory, "grate");
	}

	@Override
	public void drawWall(int depth, int col, int x, int y, DrawList list) {
		if (depth > 0 && col > 0 && col < 4)
			GlyphSquare.drawSlot(list, frameBitmaps[depth][col], col, x, y, false);
		super.drawWall(depth, col, x, y, list);
	}

	@Override
	public void onPartyEnter() {
		FulYaPitParam p = (FulYaPitParam) mapParam;
		MapPointParam target = isCarried(p.keyNumber_) ? p.keyTarget_ : p.nonKeyTarget_;
		if (target.equals(p.coord_))
			return;
		DungeonState.moveParty(target);
		StairTile.landOn(target);
	}

	private static boolean isCarried(int itemId) {
		if (hasId(PlayData.inhandItemId_, itemId))
			return true;
		for (HeroInstance hero : DungeonState.heroes) {
			if (hero == null || hero.isDead())
				continue;
			HeroParam h = hero.heroParam;
			int[] worn = { h.weaponItem_, h.handItem_, h.headItem_, h.neckItem_, h.torsoItem_, h.legsItem_,
					h.feetItem_, h.pouchItem1_, h.pouchItem2_ };
			for (int[] slots : new int[][] { worn, h.packItem_, h.quiverItem_ })
				for (int uid : slots)
					if (hasId(uid, itemId))
						return true;
		}
		return false;
	}

	private static boolean hasId(int uid, int itemId) {
		return uid != 0 && ItemModule.getItem(uid).getItemId() == itemId;
	}
}
