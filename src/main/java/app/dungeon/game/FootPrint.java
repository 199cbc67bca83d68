package app.dungeon.game;

import android.graphics.Bitmap;

import zaldaTra.param.FootPrintParam;

/**
 * A footprint the party left on one map square while the footprint spell lasts. The countdown is
 * kept in the param and run by the dungeon view; MapCell draws it from the shared pictures at
 * the screen positions below.
 */
public class FootPrint {

	public FootPrintParam param;
	/**
	 * Draw the picture mirrored.
	 */
	public boolean flipped;
	/**
	 * Indexed [3 - row][column] like FluxCage.pictures; row 0 (the party's own square) is never
	 * drawn and stays empty.
	 */
	public static Bitmap[][] pictures;
	/**
	 * Left edge on the 448 x 326 view per [3 - row][column]. Each picture is centred on its
	 * square's floor: centre x 224 for the middle column, and for the side columns the centre
	 * of the subsquare positions MapCell uses for items and monsters, less half the picture
	 * width (80, 50 and 36 for rows 1, 2 and 3). The left column of row 1 lies mostly off
	 * screen.
	 */
	public static final int[][] xOffsets =
	{
		{0, 0, 0},
		{-65, 184, 433},
		{30, 199, 368},
		{72, 206, 340}
	};

	/**
	 * Top edge per [3 - row]: the floor centre of the row (259, 207 and 178, between the far and
	 * near subsquare lines) less half the picture height (36, 22 and 16).
	 */
	public static final int[] yOffsets =
	{ 0, 241, 196, 170 };
	public static boolean loaded = false;

	//**************************************************************************
	// Constructor
	//**************************************************************************

	public FootPrint(FootPrintParam param) {
		this.param = param;
	}
}
