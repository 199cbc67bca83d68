/*
 * Scene of 160x36 pixels that draws what the player holds: the held item's picture, a red tint
 * once its curse is known, and its name in shadowed yellow text beside it.
 */
package app.dungeon.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;

import app.dungeon.game.DungeonState;
import app.dungeon.game.ItemSprite;
import zaldaTra.param.PlayData;

public class HeldItemWidget extends Scene {

	// members
	public int mode = 0;
	public Bitmap icon = null;
	
	public 
	HeldItemWidget ()
	{
		setSize (160, 36);
		dirty = true;
	}

	@Override
	public
	void onBuild(DrawList drawList_)
	{
		// item mode.  render what i am holding!
		if (mode != 0 || PlayData.inhandItemId_ == 0)
		{
			if (icon != null)
			{
				drawList_.addBitmap (icon, 0, 0, null);
				Paint	paint	= new Paint ();
				paint.setTextSize	(18);
				paint.setAlpha (0xff);
				paint.setAntiAlias(DungeonState.isPaused);
				paint.setColor (Color.YELLOW);
				// The x of 41-4 = 37 places the text just right of a 32-pixel picture.
				drawList_.addShadowedText (null, 0+41-4, 2+23, paint, Color.BLACK, 2);
			}
		}
		else 
		{
			// Reached only with mode 0 and a nonzero held id, so the lookup always has an id to
			// resolve.
			ItemSprite itemSprite = DungeonState.getItemEntry (PlayData.inhandItemId_);
			drawList_.addBitmap (itemSprite.pic, 0, 0, null);
			Paint	paint	= new Paint ();
			// The 32x32 red overlay appears only after the curse has been found, so an unknown
			// curse looks like any other item.
			if(itemSprite.param.cursed_ > 0 && itemSprite.param.curseFound_)
			{
				paint.setAlpha(122);
				paint.setColor(Color.rgb(200, 0, 0));
				paint.setStyle(Paint.Style.FILL);
				drawList_.addRectBounds(0, 0, 32, 32, paint);
			}
			paint.setTextSize	(18);
			paint.setAlpha (0xff);
			paint.setAntiAlias(DungeonState.isPaused);
			paint.setColor (Color.YELLOW);
			drawList_.addShadowedText (itemSprite.data.name_, 0+41-4, 2+23, paint, Color.BLACK, 2);
		}
	}
}
