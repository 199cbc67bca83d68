package app.dungeon.game;

/**
 * Game-wide message flags: whether the lock-pick failure and success messages were shown, and
 * whether they show only once.
 */
public class GameFlags {

	public static boolean pickFailShown = false;
	public static boolean pickSuccessShown = false;
	public static boolean showMessagesOnce = false;
}
