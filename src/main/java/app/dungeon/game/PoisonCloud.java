package app.dungeon.game;

import android.graphics.Bitmap;

import zaldaTra.param.PoisonCloudParam;

/**
 * A poison cloud lying on one map square. The stage and its decay are kept in the param, the
 * tick is run by the dungeon view and the drawing by MapCell; this holds the param and the
 * shared cloud pictures.
 */
public class PoisonCloud {

	public PoisonCloudParam param;
	/**
	 * Cloud pictures for the view rows, indexed 2 - row: 0 is the square next to the party's,
	 * 2 the farthest.
	 */
	public static Bitmap[] frames;
	/**
	 * Full-screen picture shown while the cloud lies on the party's own square.
	 */
	public static Bitmap cloudImage;

	//**************************************************************************
	// Constructor
	//**************************************************************************

	public PoisonCloud(PoisonCloudParam param) {
		// Stores the given param object itself, so the saved list in MapModule and this cloud
		// share it.
		this.param = param;
	}
}
