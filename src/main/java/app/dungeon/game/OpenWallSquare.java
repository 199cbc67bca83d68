package app.dungeon.game;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;

import app.dungeon.ui.DrawList;
import zaldaTra.param.DungeonData;
import zaldaTra.param.MapParam;
import zaldaTra.param.WritingParam;

import java.io.File;

/**
 * A writing ('w') on the side_ face of a wall: the level's writing picture, with the lines of
 * message_ written over it when it is straight ahead of the party.
 */
public class OpenWallSquare extends WallFeatureSquare {

	// Cleared by DungeonState when the level folder changes; the next updatePics reloads.
	public static boolean picsLoaded;
	static Bitmap[] pics;
	static final Paint textPaint = new Paint();

	static {
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(14);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setAntiAlias(true);
	}

	public OpenWallSquare(MapParam param) {
		super(param);
	}

	/**
	 * Takes the writing pictures of the current level folder, shared by all writings.
	 */
	public void updatePics() {
		if (!picsLoaded) {
			pics = ChuteSquare.loadSet(WallSquare.levelDir + File.separator, "writing");
			picsLoaded = true;
		}
		ChuteSquare.useSet(this, pics);
	}

	@Override
	public void onActivate() {
		updatePics();
	}

	@Override
	public void drawWall(int depth, int col, int x, int y, DrawList list) {
		super.drawWall(depth, col, x, y, list);
		WritingParam p = (WritingParam) mapParam;
		if (depth != 1 || col != 2 || p.side_ != DungeonData.partyFacing_ || p.message_ == null)
			return;
		// One line every 16 pixels from the top of the picture, centred on the view.
		int top = y + spriteYs[0] + 20;
		for (int i = 0; i < p.message_.length; i++)
			list.addShadowedText(p.message_[i], 224, top + i * 16, textPaint, Color.BLACK, 1);
	}
}
