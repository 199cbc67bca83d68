package app.dungeon.graphics;

/**
 * Light levels for pictures drawn away from the party: level 1 is the nearest row and each higher
 * level is darker. colorFor gives the multiply colour for a LightingColorFilter.
 */
public class ColorTable {

	// Each level keeps 20% less of the colour: level 1 80%, level 2 60%, level 3 40%.
	public static final int STEP_PERCENT = 20;

	public int level = 0;

	public ColorTable() {
	}

	public void setLevel(int level) {
		this.level = level;
	}

	// Example: level 2 turns 0xFFFFFFFF into 0xFF999999. Alpha is kept; level 0 or less keeps the
	// colour.
	public int colorFor(int argb) {
		int percent = 100 - STEP_PERCENT * level;
		if (percent > 100) {
			percent = 100;
		}
		if (percent < 0) {
			percent = 0;
		}
		int a = (argb >>> 24) & 0xFF;
		int r = ((argb >> 16) & 0xFF) * percent / 100;
		int g = ((argb >> 8) & 0xFF) * percent / 100;
		int b = (argb & 0xFF) * percent / 100;
		return (a << 24) | (r << 16) | (g << 8) | b;
	}
}
