/*
 * Renders a first-person view of the dungeon and turns touches on it into item and cell actions.
 * onBuild gathers a 4x5 grid of map cells ahead of the party into the static tiles array, rotating
 * the lookup by the party's facing. It then draws the walls from far to near over a background and
 * adds darkness and tint overlays. onDown converts a touch into view coordinates and finds the
 * cell in front, using a wall cell past the map edge. It then throws or drops the held item, or
 * picks up an item or forwards the touch to that cell. Both methods read and change the global
 * DungeonState, PlayData and DungeonData.
 */
package app.dungeon.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import app.dungeon.game.Door;
import app.dungeon.game.DungeonState;
import app.dungeon.game.FloorSquare;
import app.dungeon.game.Monster;
import app.dungeon.game.HeroInstance;
import app.dungeon.game.WallFeatureSquare;
import app.dungeon.game.SoundPlayer;
import app.dungeon.game.StairsSquare;
import app.dungeon.game.MapCell;
import app.dungeon.game.ItemSprite;
import app.dungeon.graphics.BitmapLoader;

import zaldaTra.param.DungeonData;
import zaldaTra.param.ItemParam;
import zaldaTra.param.MapModule;
import zaldaTra.param.MapPointParam;
import zaldaTra.param.PlayData;

import java.io.File;

public class DungeonMapView extends Scene
{
	public DungeonMapView()
	{
		setSize(448, 326);
		// mapDir_ is already set here, because field initializers run before the constructor body.
		background = BitmapLoader.load(mapDir_+"back.gif", 1, false);
	}

	@Override
	public void release()
	{
		super.release();
		// The bitmap is recycled, so this scene cannot be drawn again after release.
		background.recycle();
	}

	@Override
	public boolean onDown(float x, float y)
	{
		Rect r = new Rect();
		// The touch is mapped into the 448x326 view by removing the scene offset and dividing by
		// the scale; for example x=250 with offsetX 26 and scale 1 gives xx 224.
		int xx = (int)((x-offsetX)/scale);
		int yy = (int)((y-offsetY)/scale);
		int theY = DungeonState.getFrontY();
		int theX = DungeonState.getFrontX();
		MapCell sq;
		if (MapModule.isMapOver((short)theX, (short)theY))
		{
			sq = DungeonState.getSquare(MapModule.wallMapId_);
		}
		else
		{
			final MapPointParam mapPt = new MapPointParam(PlayData.getPartyLevel(), theX, theY);
			sq = DungeonState.getSquareAt(mapPt.level_, mapPt.xx_, mapPt.yy_);
		}
		// Rect.set takes left, top, right, bottom, so this is a box from xx-5 to xx+5 around the
		// touch that cells use as their hit area.
		r.set(xx-5, yy-5, xx+5, yy+5); // select a 10x10 area
		MapCell partySquare = DungeonState.getSquare(DungeonData.partyCoord_);

		// With no heroes, only a wall-feature cell in front reacts to a touch, and nothing else is
		// done.
		if (PlayData.numHeroes_ == 0)
		{
			if (sq instanceof WallFeatureSquare)
				sq.onTouch(r);
			return true;
		}

		int theLeader = PlayData.partyLeader_;
		HeroInstance theHero = DungeonState.heroes[theLeader];

		ItemSprite itemSp = DungeonState.getInHandItemEntry();

		ItemParam item;
		int bearerIdx = 0;
		
		if (itemSp != null)
		{
			// We have an item, wanna throw it.
			if (topArea.contains(xx, yy))
			{
				boolean res = sq.onUseItem(r, itemSp.param);
				// onUseItem may set isDelayed; the flag is consumed here and the throw is
				// skipped for this touch.
				if (DungeonState.isDelayed)
				{
					DungeonState.isDelayed = false;
					return true;
				}

				// A false result from onUseItem removes the item from hand without a throw.
				if (!res)
				{
					DungeonState.removeFromHand();
				}
				else
				{
					// A throw needs the touch inside the centre band, x 94 to 383, and a front
					// cell that passes projectiles or is a door or stairs.
					if (centerArea.contains(xx, yy)
						&& (sq.mapParam.canPassProjs_
							|| (sq instanceof Door)
							|| (sq instanceof StairsSquare)
							)
						)
					{
						// Oh my, we're throwing an item.
						SoundPlayer.play("swing.wav", -1, -1);
						DungeonState.removeFromHand();
						item = itemSp.param;
						// Power is strength/10 plus 0 to 3; for example, strength 55 gives 5 to 8.
						item.shotPow_ = theHero.heroParam.status_.strength_/10+DungeonState.random.nextInt(4);          // initial power
						// The view is 448 wide, so a touch right of 224 throws with the flip flag
						// set.
						int doFlipX = (xx > 224) ? 1 : 0;
						theHero.gainSkillXp('n', 1);
						// The stamina cost is random from 0 to (int)weight+1; for example, weight
						// 3.7 gives nextInt(5), so 0 to 4.
						theHero.heroParam.addStamina(-DungeonState.random.nextInt((int)itemSp.param.getWeight()+2));
						theHero.throwItem(itemSp.param.getUId(), doFlipX, false);
						theHero.heroParam.setWeaponCount((int)itemSp.param.getWeight()+8);  // initial delay
						GameView.currentStage.markHeroDirty(theHero);
						GameView.currentStage.setState(4);
						theHero.heroParam.isWeaponReady_ = false;
						// If the thrower is the weapon-ready hero, stage state 3 replaces the
						// state 4 set above.
						if (theHero.heroParam.number_ == PlayData.weaponReadyHero_)
						{
							GameView.currentStage.setState(3);
							return true;
						}
					}					
				}
				return true;
			}
			else if (bottomArea.contains(xx, yy))
			{
				// The lower strip, y above 278, targets the party's own square with bearerIdx 0,
				// and the upper strip targets the front cell with bearerIdx 1.
				if (yy > 278)
				{
					sq = partySquare;
					bearerIdx = 0;
				}
				else
					bearerIdx = 1;
				if (!sq.mapParam.canHoldItems_)
					return true;
				// Here the left half gives bearerIdx*3 and the right half gives bearerIdx+1, so
				// the party square maps left to 0 and right to 1, and the front cell maps left to
				// 3 and right to 2.
				int bearerPos = xx < bottomArea.left+bottomArea.width()/2 ? bearerIdx*3 : bearerIdx+1; 
				// Subtracting the facing turns the view position into a map subsquare, and +4
				// keeps the value non-negative; for example, position 3 at facing 1 gives
				// (3-1+4)%4 = 2.
				itemSp.param.subsquare_ = (bearerPos-DungeonData.partyFacing_+4) % 4;
				DungeonState.removeFromHand();
				if (!sq.acceptsItem(itemSp.param))
				{
					sq.addItem(itemSp.param);
					sq.onStepAt(2); // Now manage this grand event.
				}					
			}
			else
				return true;
		}
		else
		{
			// We don't have an item, wanna pick it up.
			if (bottomArea.contains(xx, yy))
			{
				if (yy > 278)
				{
					sq = partySquare;
					bearerIdx = 0;
				}
				else
					bearerIdx = 1;
				if (!sq.mapParam.canHoldItems_ || sq.mapParam.items_.isEmpty())
					return true;
				int bearerPos = xx < bottomArea.left+bottomArea.width()/2 ? bearerIdx*3 : bearerIdx+1; 
				int subsquare = (bearerPos-DungeonData.partyFacing_+4) % 4;
				if (bearerIdx > 0)
				{
					// A grounded monster in front blocks the pick-up unless its AI state is 5 or 6
					Monster m = DungeonState.getMonsterAt(new MapPointParam(PlayData.getPartyLevel(), theX, theY), subsquare);
					// If no monster stands on that subsquare, the lookup is repeated with
					// subsquare index 5.
					if (m == null)
						m = DungeonState.getMonsterAt(new MapPointParam(PlayData.getPartyLevel(), theX, theY), 5);
					if (m != null && !m.data.isFlying_)
						if (m.param.currentAI_ != 6 && m.param.currentAI_ != 5)
							return true;
				}
				// A null result means nothing lies on that subsquare, so the touch does nothing.
				item = sq.takeItemAt(subsquare);
				if (item == null)
					return true;
				DungeonState.putInHand(item);
				sq.onStepAt(3); // Now manage this grand event.
			}
			else
			{
				// With an empty hand, a touch outside the bottom area goes to the front cell.
				sq.onTouch(r);
				return true;
			}
		}
		// Only the drop and pick-up paths reach this point.
		GameView.currentStage.setState(4);
		return true;
	}
	
	public String mapDir_ = new StringBuilder("Maps").append(File.separator).toString(); 

	@Override
	public void onBuild(DrawList epaint)
	{
		// Row i is depth, where row 0 is three cells ahead and row 3 is the party's row, and
		// column j is lateral with 2 at the centre; for example, facing 0 at (10,10) puts (8,7) in
		// tiles[0][0] and (10,10) in tiles[3][2].
		switch (DungeonData.partyFacing_)
		{
			case 0:
				for (int i=0;i<4;i++)
					{
					int theY = PlayData.getPartyPosY()-3+i;
					for (int j=0;j<5;j++)
						{
						int theX = PlayData.getPartyPosX()-2+j;
						if (MapModule.isMapOver(theX, theY))
							tiles[i][j] = DungeonState.getSquare(MapModule.wallMapId_);
						else
							tiles[i][j] = DungeonState.getSquareAt(DungeonData.partyCoord_.level_, theX, theY);
						}
					}
				break;
			// For facings 1 and 3, depth runs along x and the lateral offset runs along y.
			case 1:
				for (int i=0;i<4;i++)
					{
					int theX = PlayData.getPartyPosX()-3+i;
					for (int j=0;j<5;j++)
						{
						int theY = PlayData.getPartyPosY()+2-j;
						if (MapModule.isMapOver(theX, theY))
							tiles[i][j] = DungeonState.getSquare(MapModule.wallMapId_);
						else
							tiles[i][j] = DungeonState.getSquareAt(DungeonData.partyCoord_.level_, theX, theY);
						}
					}
				break;
			case 2:
				for (int i=0;i<4;i++)
					{
					int theY = PlayData.getPartyPosY()+3-i;
					for (int j=0;j<5;j++)
						{
						int theX = PlayData.getPartyPosX()+2-j;
						if (MapModule.isMapOver(theX, theY))
							tiles[i][j] = DungeonState.getSquare(MapModule.wallMapId_);
						else
							tiles[i][j] = DungeonState.getSquareAt(DungeonData.partyCoord_.level_, theX, theY);
						}
					}
				break;
			case 3:
				for (int i=0;i<4;i++)
					{
					int theX = PlayData.getPartyPosX()+3-i;
					for (int j=0;j<5;j++)
						{
						int theY = PlayData.getPartyPosY()-2+j;
						if (MapModule.isMapOver(theX, theY))
							tiles[i][j] = DungeonState.getSquare(MapModule.wallMapId_);
						else
							tiles[i][j] = DungeonState.getSquareAt(DungeonData.partyCoord_.level_, theX, theY);
						}
					}
				break;
		}
		
		int off = 0;
		
		
		if (DungeonState.partyMoved)
		{
			// Translating by the width and then pre-scaling x by -1 maps x to width-x, which
			// mirrors the background horizontally.
			flipMatrix_.reset();
		    flipMatrix_.setTranslate(background.getWidth(), 0);
		    flipMatrix_.preScale(-1, 1);
			epaint.addBitmapMatrix(background, flipMatrix_, null);
		}
		else
			epaint.addBitmap(background, 0, 0, null);
		// The first argument is the depth, 3 down to 0, matching the row, and drawing the farthest
		// row first lets nearer walls cover it.
		tiles[0][0].drawWall(3,0,off,62,epaint);
		tiles[0][1].drawWall(3,1,off,62,epaint);
		tiles[0][4].drawWall(3,4,448-(off+32),62,epaint);
		tiles[0][3].drawWall(3,3,448,62,epaint);
		tiles[0][2].drawWall(3,2,off+148,62,epaint);
		
		
		tiles[1][1].drawWall(2,1,off,50,epaint);
		tiles[1][3].drawWall(2,3,448,50,epaint);
		tiles[1][2].drawWall(2,2,120,50,epaint);
		
		tiles[2][1].drawWall(1,1,off,22,epaint);
		tiles[2][3].drawWall(1,3,448,22,epaint);
		DungeonState.paint.setAntiAlias(true);
		DungeonState.paint.setARGB(255, 25, 255, 255);
		// With magic vision, the cell straight ahead is drawn at alpha 90 unless it is floor or
		// stairs; alpha is reset to 255 afterwards so later draws are opaque.
		if (PlayData.magicVision_ > 0 && !((tiles[2][2] instanceof FloorSquare) || (tiles[2][2] instanceof StairsSquare)))
		    DungeonState.paint.setAlpha(90);
		tiles[2][2].drawWall(1,2,64,22,epaint);
		DungeonState.paint.setAlpha(255);
		
		tiles[3][1].drawWall(0,1,off,0,epaint);
		tiles[3][3].drawWall(0,3,448,0,epaint);
		tiles[3][2].drawWall(0,2,off,0,epaint);
		// The darkness overlay has alpha 255-darkFactor_; for example, darkFactor_ 200 gives alpha
		// 55, and 255 skips it.
		if (!DungeonState.isReady && PlayData.darkFactor_ < 255)
		{
			Paint p = new Paint();
			p.setStyle(Paint.Style.FILL);
			p.setColor(Color.argb(255-PlayData.darkFactor_, 0, 0, 0));
			epaint.addRectBounds(0, 0, 448, 326, p);
		}
		// A faint white wash with alpha 8 is always drawn last, over the whole view.
		Paint p = new Paint();
		p.setStyle(Paint.Style.FILL);
		p.setColor(Color.argb(8, 255, 255, 255));
		p.setAlpha(8);
		epaint.addRectBounds(0, 0, 448, 326, p);	
	}

	/**
	 * This static array is shared by all instances and is refilled on each onBuild before any wall
	 * is drawn.
	 */
	public static MapCell[][] tiles = new MapCell[4][5];
	
	/**
	 * Rect.contains excludes the right and bottom edges, so a touch at y 235 is in neither topArea
	 * nor bottomArea.
	 */
	public static Rect topArea = new Rect(0, 0, 448, 235);

	public static Rect centerArea = new Rect(94, 0, 384, 325);

	public static Rect bottomArea = new Rect(64, 236, 384, 236+90);

	public Bitmap background;

	/**
	 * Flip matrix.
	 */
	public Matrix flipMatrix_ = new Matrix();	
}
