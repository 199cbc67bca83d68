package app.dungeon.game;

import android.graphics.Rect;

import zaldaTra.param.DungeonData;
import zaldaTra.param.ItemHeroBoneParam;
import zaldaTra.param.ItemParam;
import zaldaTra.param.MapParam;

/**
 * An altar ('a'): an alcove in which the bones of a dead party hero bring that hero back. The
 * bones are used up and DungeonView seats the hero (screenState 5, resurrectedHero the hero's slot).
 * Anything else is put in as in any alcove.
 */
public class ActuatorSquare extends AlcoveSquare {

	public ActuatorSquare(MapParam param) {
		super(param);
	}

	@Override
	public void onActivate() {
		// Altars look the same on every level.
		loadPics(MapCell.mapDirectory, "altar", "altar");
	}

	@Override
	public boolean onUseItem(Rect r, ItemParam item) {
		// A hero's bones carry the hero's number as their item id.
		if (item instanceof ItemHeroBoneParam && hasNiche(DungeonData.partyFacing_)) {
			for (int i = 0; i < DungeonState.heroes.length; i++) {
				HeroInstance hero = DungeonState.heroes[i];
				if (hero != null && hero.heroParam.isDead_ && hero.heroParam.number_ == item.getItemId()) {
					DungeonState.eraseItem(item);
					DungeonState.resurrectedHero = i;
					DungeonState.screenState = 5;
					return false;
				}
			}
		}
		return super.onUseItem(r, item);
	}
}
