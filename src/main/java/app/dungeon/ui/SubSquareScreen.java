/*
 * A 64x64 panel of four 32x32 cells that lets the player move heroes between sub squares by
 * dragging. PlayData.heroAtSub_ maps each cell to a hero number, or to -1 when the cell is empty.
 * A press on an occupied cell starts a drag and shows that hero's icon on the stage's touchIcon,
 * and each move makes the icon follow the finger. A release on a cell either moves the hero there
 * or swaps it with the hero already there, updating both heroAtSub_ and each hero's subsquare_.
 * While a drag runs, onBuild leaves the source cell empty.
 */
package app.dungeon.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import app.dungeon.game.DungeonState;
import app.dungeon.graphics.BitmapLoader;
import zaldaTra.param.HeroParam;
import zaldaTra.param.PlayData;

import java.io.File;

public class SubSquareScreen extends Scene
{
	/**
	 * Indexed by the hero number stored in heroAtSub_, so the icon files are numbered 0 to 3.
	 */
	public Bitmap[] heroIcons;
	public boolean dragging;
	/**
	 * Holds -1 whenever no drag is running.
	 */
	public int dragFrom = -1;
	// areas of the four sub squares: top-left, top-right, bottom-right, bottom-left
	public final Rect[] subSquareRects = {new Rect(0, 0, 32, 32), new Rect(32, 0, 64, 32), new Rect(32, 32, 64, 64),
			new Rect(0, 32, 32, 64)};

	public Paint paint=new Paint();

	public SubSquareScreen()
	{
		setSize(64,64);// sub square icon collection
		dragging = false;

		heroIcons = new Bitmap[4];
		for (int i = 0; i < heroIcons.length; i++)
		{
			heroIcons[i] = BitmapLoader.load( "Icons"+File.separator+"heroicon" + i + ".gif",1,false);
		}
	}


	@Override public void release()
	{
		super.release();
		for (Bitmap bmp : heroIcons) { bmp.recycle(); }
	}

	@Override
	public void onBuild(DrawList gc)
	{
		// Nothing at all is drawn while the party has no heroes.
		if (PlayData.numHeroes_ == 0) return;

		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.FILL);
		gc.addRectBounds(0, 0, 64, 64,paint);

		// Column and row of each cell, in the same order as subSquareRects.
		final int[] SubPosX = {0, 1, 1, 0};
		final int[] SubPosY = {0, 0, 1, 1};

		for (int i = 0; i < 4; i++)
		{
			// The dragged hero's cell is left blank while its icon follows the finger.
			if(PlayData.heroAtSub_[i] !=-1 && dragFrom != i)
			{
				int iconHero=PlayData.heroAtSub_[i];
				gc.addBitmap(heroIcons[iconHero], SubPosX[i]*heroIcons[iconHero].getWidth(), SubPosY[i]*heroIcons[iconHero].getHeight(),null);
			}
		}
	}

	@Override
	public boolean onDown(float px, float py)
	{
		// Converts the touch from screen to panel coordinates, as in touchUp.
		int x=(int)((px-this.offsetX)/this.scale);
		int y=(int)((py-this.offsetY)/this.scale);
		
		int sub = indexAt(subSquareRects, x, y);
		if (sub == -1) return false;
		// A press on an empty cell starts no drag.
		if (PlayData.heroAtSub_[sub] == -1) return false;
		dragFrom = sub;
		dragging = true;
		int heroIconIndex=PlayData.heroAtSub_[sub];
		Rect iconRect = new Rect();
		iconRect.set(0, 0, heroIcons[heroIconIndex].getWidth(), heroIcons[heroIconIndex].getHeight());
		// The floating icon is placed at raw screen coordinates, not panel ones.
		GameView.currentStage.touchIcon.setIcon((int)px,(int)py,
				heroIcons[heroIconIndex],
				iconRect);

		GameView.currentStage.setState(6);
		
		return true;
	}

	@Override
	public boolean touchMove(float px, float py)
	{
		// Unlike touchUp, moves are ignored while the panel is hidden or disabled.
		if(!visible || !enabled) return false;
		if (!dragging) return false;
		
		GameView.currentStage.touchIcon.moveTo((int) px, (int) py);
		
		GameView.currentStage.setState(-1);
		
		return true;
	}

	@Override
	public boolean touchUp(float px, float py)
	{
		if (!dragging) return false;

		px-=this.offsetX;
		py-=this.offsetY;
		int x=(int)(px/this.scale);
		int y=(int)(py/this.scale);
		
		// A release outside the panel changes nothing but still ends the drag.
		int toIndex = indexAt(subSquareRects, x, y);
		if (toIndex != -1)
		{
			// Moving to an empty cell: hero 2 dragged from cell 0 to cell 3 gives heroAtSub_[3] =
			// 2 and heroAtSub_[0] = -1.
			if (PlayData.heroAtSub_[toIndex] == -1)
			{
				int heroNum = PlayData.heroAtSub_[dragFrom];
				HeroParam hero = DungeonState.heroes[heroNum].heroParam;
				hero.subsquare_ = (short) toIndex;
				PlayData.heroAtSub_[toIndex] = hero.number_;
				PlayData.heroAtSub_[dragFrom] = -1;
			}
			else
			{
				// Swapping with the occupant; a drop back on the source cell swaps the hero with
				// itself and leaves everything as it was.
				int fromHeroNum = PlayData.heroAtSub_[dragFrom];
				int toHeroNum = PlayData.heroAtSub_[toIndex];

				HeroParam fromHero = DungeonState.heroes[fromHeroNum].heroParam;
				HeroParam toHero = DungeonState.heroes[toHeroNum].heroParam;

				fromHero.subsquare_ = (short) toIndex;
				toHero.subsquare_ = (short) dragFrom;

				PlayData.heroAtSub_[dragFrom] = toHero.number_;
				PlayData.heroAtSub_[toIndex] = fromHero.number_;
			}

		}
		dragFrom = -1;
		dragging = false;

		// Hides the floating icon so only the cell drawing remains.
		GameView.currentStage.touchIcon.setVisible(false);
		GameView.currentStage.setState(6);
		
		return true;
	}

}
