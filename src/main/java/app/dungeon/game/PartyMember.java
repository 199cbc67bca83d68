package app.dungeon.game;

import zaldaTra.param.GameWinParam;
import zaldaTra.param.MapParam;

/**
 * The game-win square ('W'): the party stepping on it ends the game with the ending animation
 * endAnim_ and the sound endSound_.
 */
public class PartyMember extends FloorSquare {

	public PartyMember(MapParam param) {
		super(param);
	}

	@Override
	public void onPartyEnter() {
		GameWinParam p = (GameWinParam) mapParam;
		DungeonState.loadFuseEffect(p.endAnim_, p.endSound_);
	}
}
