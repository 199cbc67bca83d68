/*
 * Holds one cage's FluxCageParam and active flag, while the pictures, load flag and the constant
 * coordinate and offset tables are static and shared by every cage.
 */
package app.dungeon.game;

import android.graphics.Bitmap;

import zaldaTra.param.FluxCageParam;

public class FluxCage {

	public FluxCageParam param;
	public boolean active;
	public static Bitmap[][] pictures;
	public static final int[][] coordTable =
	{
		{0, 0, 384},
		{0, 64, 328},
		{0, 120, 298},
		{0, 148, 278}
	};

	public static final int[] offsets =
	{ 0, 22, 50, 62 };
	public static boolean loaded = false;

	//**************************************************************************
	// Constructor
	//**************************************************************************

	public FluxCage(FluxCageParam param) {
		this.param = param;
	}
}
