package app.dungeon.game;

/**
 * Input readiness for steps that wait on the player. Nothing in the game tracks such input, so it
 * is always ready.
 */
public class Keys {

	public static boolean isReady() {
		return true;
	}
}
