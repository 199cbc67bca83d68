/*
 * Panel of 112x84 pixels for one party hero, showing the name, hand and weapon slots, health,
 * stamina and mana bars and a status frame, and turning taps into actions. onDown records which
 * region was pressed, and onUp acts only when the release lands in the same region. The actions
 * are choosing the leader, swapping the hand or weapon item with the held item, and storing the
 * held item or toggling this hero's portrait view. It reads and changes shared DungeonState fields
 * such as screenState, activeHero and the in-hand item.
 */
package app.dungeon.ui;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import app.dungeon.game.DungeonState;
import app.dungeon.game.ItemSprite;
import app.dungeon.game.HeroInstance;
import zaldaTra.param.ItemModule;
import zaldaTra.param.ItemParam;
import zaldaTra.param.PlayData;

public class SlotWidget extends Scene
{
	// members
	public HeroInstance		hero			= null;
	
	/**
	 * -1 means no region is pressed; it returns to -1 after each release that reaches the end of
	 * onUp.
	 */
	public int				selectedSlot	= -1;
	
	// hit rects
	public static final Rect	slotRects[]	=
		{
				new Rect ( 0,  0, 112, 18),	// name
				new Rect ( 6, 36,  38, 68),	// hand
				new Rect (46, 36,  78, 68),	// weapon
				new Rect (82, 17, 112, 83)	// portrait
		};

	
	public Paint	paint	= new Paint ();
	
	
	public
	SlotWidget ()
	{
		setSize (112, 84);
		
		enabled = false;
	}
		
	public
	void setHero (HeroInstance hero_)
	{
		// The old draw list is cleared before the hero changes, the panel is marked dirty for a
		// rebuild, and touch is enabled only while a hero is set.
		drawList.clear ();
		dirty	= false;
		
		hero	= hero_;
		
		dirty	= true;
		
		enabled	= (hero != null);
	}
	
	@Override
	public
	void release ()
	{
		super.release ();
		
		hero	= null;
	}

	// returns slot number based on location.  -1 if none
	public final
	int slotAt (float touchX_, float touchY_)
	{
		// Screen coordinates become panel coordinates by removing the offset and dividing by
		// scale; for example, a touch at 130 with offset 100 and scale 2 gives 15.
		touchX_ -= offsetX;
		touchY_ -= offsetY;
		
		float xs = touchX_ / scale;
		float ys = touchY_ / scale;

		int   xi = (int) xs;
		int   yi = (int) ys;
		
		// A dead hero's panel accepts no taps.
		if (hero.heroParam.isDead_)
			return -1;
		
		// A 10x10 square around the point is tested, so a touch up to 5 units outside a region can
		// still hit it.
		Rect hitRect = new Rect (xi-5, yi-5, xi+5, yi+5);

		// while the active hero sleeps (state 3), hand and weapon slots act as the portrait
		int slot = indexIntersecting	(slotRects, hitRect);
		if (((slot == 1) ||(slot == 2))&&(DungeonState.screenState == 3)
				&& DungeonState.activeHero.equals (hero))
			slot = 3;
		return(slot);
		
	}

	@Override
	public 
	boolean onDown	(float x_, float y_)
	{
		// The press is claimed only when it lands in a region, and this also arms onUp.
		if (hero == null)
			return(false);	// not consumed
		
		selectedSlot = slotAt (x_, y_);
		
		if (selectedSlot != -1)
		{
			return(true);	// consumed
		}
			
		return(false);
	}

	

	@Override
	public
	boolean onUp	(float touch_x_, float touch_y_)
	{
		// if no slot selected
		if (selectedSlot == -1)
			return (false);
		
		// if no hero on this slot
		if (hero == null)
			return(false);
		
		int slotNum	 = slotAt (touch_x_, touch_y_);
		
		// A release in a different region from the press cancels the tap.
		if (slotNum != selectedSlot)
			return(false);
		
		// if sleep active, use touch event to wake up
		if (PlayData.isSleeping_)
		{
			DungeonState.wakeUp ();
			
			return(true);
		}
		
		switch (selectedSlot)
		{
			case 0:		// name panel - use for party leader selection
				DungeonState.setLeader (hero.heroParam.number_);
				break;
				
			case 1:		// hand slot - swap in-hand item with the hand item
				// a cursed item in the hand cannot be removed
				int handItemId = hero.heroParam.handItem_;
				// A hand id of 0 means an empty hand, so the sprite is looked up only for a real
				// item.
				ItemSprite handItemSprite = null;
				if(handItemId!=0)
					handItemSprite = DungeonState.getItemEntry (handItemId);
				if(handItemId != 0)
				{
					int curseVal = handItemSprite.param.cursed_;
					// In the hand slot only items of type 1 are held by a curse; the first blocked
					// attempt reveals the curse, which turns on the red tint.
					if(curseVal > 0 && handItemSprite.data.type_ == 1)
					{	
						GameView.currentStage.messageView.addMessage(handItemSprite.data.name_+" is cursed and cannot be removed!",  4);

						if(!handItemSprite.param.curseFound_)
						{
							handItemSprite.param.curseFound_ = true;
							GameView.currentStage.markHeroDirty(hero);

							if (DungeonState.screenState == 3)
								GameView.currentStage.setState(1);
						}
						return (true);
					}
				}

				// okay, go ahead with swap
				{
					// The held item is taken first and the equipped one second, so each ends up
					// where the other was.
					ItemParam inHandItem = DungeonState.removeFromHand ();
					ItemParam handItem_        = hero.unequipHand ();
					DungeonState.putInHand	(handItem_);
					hero.equipHand (inHandItem);
					
					if (DungeonState.screenState == 3)
						GameView.currentStage.setState(1);
						
					GameView.currentStage.markHeroDirty(hero);
				}
				break;
				
			case 2:		// weapon slot - swap in-hand item with the weapon
				{
					ItemSprite weaponSprite = DungeonState.getItemEntry(hero.heroParam.weaponItem_);
					ItemParam weapon = weaponSprite.param;
					// Items 215, 219 and 261 can never leave the weapon slot, and only 215 shows a
					// message.
					if(weapon.getItemId() == 215)
					{
						GameView.currentStage.messageView.addMessage("Stormbringer resists...", 4);
						return (true);
					}
					if(weapon.getItemId() == 219 || weapon.getItemId() == 261)
					{
						return (true);
					}

					int curseVal = weapon.cursed_;
					if(curseVal > 0)
					{
						int type = weaponSprite.data.type_;
						// A curse blocks removal of a weapon only for types 0 and 1.
						if(type == 0 || type == 1)
						{
							GameView.currentStage.messageView.addMessage(weaponSprite.data.name_+" is cursed and cannot be removed!",  4);
							if(!weapon.curseFound_)
							{
								weapon.curseFound_ = true;
								GameView.currentStage.markHeroDirty(hero);
								if (DungeonState.screenState == 3)
									GameView.currentStage.setState(1);
							}
							return (true);
						}
					}
				}

				{
					ItemParam inHandItem = DungeonState.removeFromHand ();
					ItemParam weaponItem        = hero.unequipWeapon ();
					// When the removed weapon is the fist-and-foot item, it is not put in the
					// player's hand.
					if(weaponItem.getUId() != ItemModule.fistfootItemId_)
						DungeonState.putInHand	(weaponItem);
					hero.equipWeapon (inHandItem);
					
					if (DungeonState.screenState == 3)
						GameView.currentStage.setState(1);
						
					GameView.currentStage.markHeroDirty(hero);
				}

				// Every completed weapon swap ends with stage state 3, overriding the setState(1)
				// just above.
				GameView.currentStage.setState(3);
				break;
				
			case 3:		// portrait - store the in-hand item or toggle the active hero view
				{
					ItemSprite inHandItem = DungeonState.getInHandItemEntry();

					// put the in-hand item into the first free pack slot
					if (DungeonState.screenState == 0 &&
							inHandItem != null)
					{
						boolean stored = false;
						ItemParam item = inHandItem.param;
						if (item != null)
						{
							int[] packItems = hero.heroParam.packItem_;
							for (int i = 0; i < packItems.length; i ++)
							{
								if (packItems [i] == 0)
								{
									packItems [i] = item.getUId ();
									hero.heroParam.calcLoad ();
									stored = true;
									break;
								}
							}
						}
						if (stored)
						{
							DungeonState.removeFromHand ();
							selectedSlot = -1;
							// Once the item is stored, the method returns without toggling the
							// view.
							return(false);
						}
					}

					// Tapping another hero's portrait, or any portrait outside state 3, opens that
					// hero's view; tapping the open one returns to state 0.
					if (DungeonState.screenState != 3 ||
						!DungeonState.activeHero.equals (hero))
					{
						DungeonState.screenState = 3;
						DungeonState.activeHero = hero;
						GameView.currentStage.actionBar.setScreen(0);
						GameView.currentStage.refresh();
					}
					else
					{
						DungeonState.screenState = 0;
					}
				}
				break;
				
			default:
				break;
		}
		
		selectedSlot = -1;
		
		return(false);
	}
	
	
	@Override
	public
	void onBuild	(DrawList drawList_)
	{
		if (hero == null)
			return;

		int color = Color.rgb(30, 30, 30);

		// A dead hero shows only the shared hero icon, and nothing else is drawn.
		if (hero.heroParam.isDead_)
		{
			drawList_.addBitmap (HeroInstance.heroIcon, 15, 20, null);
			return;
		}
		
		boolean isPortraitShowing = false;
	
		if ((DungeonState.screenState == 3) &&
				DungeonState.activeHero.equals (hero))
		{
			isPortraitShowing = true;
		}		

		// render shape
		paint.setColor (Color.BLACK);
		paint.setStyle (Paint.Style.FILL);
		paint.setAntiAlias (true);

		paint.setColor (Color.BLACK);
		paint.setStyle (Paint.Style.FILL);
		
		paint.setColor (Color.rgb(100, 100, 100));
		drawList_.addRectBounds (1, 0, 112, 84, paint);

		paint.setColor (Color.rgb(150, 150, 150));
		drawList_.addRectBounds (1, 0, 112, 18, paint);
		
		// While animState is above 0, a red box showing the last damage takes the portrait's
		// place.
		if (hero.animState > 0)
		{
			paint.setColor	(Color.RED);
			drawList_.addRectBounds 	(5, 20, 107, 80, paint);

			paint.setColor	(Color.YELLOW);
			String dmgText = "<" + " "+hero.lastDamage + " "+ ">";
			drawList_.addShadowedText (dmgText, 26, 30, paint, color, 2);
		}
		else if (isPortraitShowing)
		{
			drawList_.addBitmap  (hero.portrait, 5, 20, null);
		}

		// health
		int ht =(int)(((float)hero.heroParam.health_ /(float)hero.heroParam.maxHealth_) * 60);
		if (ht > 60)	ht = 60;
		paint.setColor (Color.rgb(20, 20, 20));
		drawList_.addRectBounds (84, 82-ht, 89, 82, paint);

		paint.setColor (Color.rgb(0, 150, 0));
		drawList_.addRectBounds (82, 80-ht, 87, 80, paint);
		// stamina
		ht =(int)(((float)hero.heroParam.stamina_ /(float)hero.heroParam.maxStamina_) * 60);
		
		if (ht > 60)	ht = 60;
		paint.setColor (Color.rgb(20, 20, 20));
		drawList_.addRectBounds (94, 82-ht, 99, 82, paint);

		paint.setColor (Color.rgb(250, 200, 0));
		drawList_.addRectBounds (92, 80-ht, 97, 80, paint);
		// mana
		ht =(int)(((float)hero.heroParam.mana_ /(float)hero.heroParam.maxMana_) * 60);
		
		if (ht > 60)	ht = 60;
		paint.setColor (Color.rgb(20, 20, 20));
		drawList_.addRectBounds (104, 82-ht, 109, 82, paint);

		paint.setColor (Color.rgb(100, 0, 240));
		drawList_.addRectBounds (102, 80-ht, 107, 80, paint);
		
		paint.setAlpha (0xff);
		paint.setTextSize	(20);
		
		paint.setColor	(hero.heroParam.isLeader_ ? Color.rgb(240, 220, 0) : Color.WHITE);
		drawList_.addShadowedText (hero.heroParam.name_, 5, 15, paint, color, 2);
		
		// The ribbon color follows hero numbers 0 to 2, and any other number gets blue.
		switch (hero.heroParam.number_)
		{
			case 0:
				paint.setColor (Color.rgb(0, 216, 0));
				break;
			case 1:
				paint.setColor (Color.rgb(236, 217, 0));
				break;
			case 2:
				paint.setColor (Color.RED);
				break;
			default:
				paint.setColor (Color.BLUE);
		}
		
		// rect in upper right with ribbon
		drawList_.addRectBounds (102, 0, 112, 10, paint);

		// The hand and weapon slots are drawn only while this hero's portrait is closed, matching
		// the remap in slotAt.
		if (!isPortraitShowing)
		{
			// slot rects
			paint.setColor (Color.rgb(60, 60, 60));
			paint.setStyle (Paint.Style.FILL);
			drawList_.addRect	(slotRects [1], paint);
			drawList_.addRect	(slotRects [2], paint);

			paint.setColor (Color.rgb(150, 150, 150));
			paint.setStyle (Paint.Style.STROKE);
			paint.setStrokeWidth (2);
			drawList_.addRect	(slotRects [1], paint);
			drawList_.addRect	(slotRects [2], paint);

			// hand slot
			{
				Rect slotRect = slotRects [1];

				ItemSprite itemSprite;

				// an empty hand shows a mirrored fist
				if(hero.heroParam.handItem_ == 0)
				{
					itemSprite = DungeonState.getItemEntry(ItemModule.fistfootItemId_);

					final Matrix matrix = new Matrix();
					matrix.setTranslate(itemSprite.pic.getWidth() + slotRect.left, slotRect.top);
					matrix.preScale((float) -1.0, (float) 1.0);
					drawList_.addBitmapMatrix (itemSprite.pic, matrix, null);
				}
				else
				{
					itemSprite = DungeonState.getItemEntry(hero.heroParam.handItem_);
					drawList_.addBitmap (itemSprite.pic, slotRect.left, slotRect.top, null);
					if((itemSprite.param.cursed_ > 0) && (itemSprite.param.curseFound_))
					{
						paint.setColor(Color.rgb(200, 0, 0));
						paint.setAlpha(122);
						paint.setStyle(Paint.Style.FILL);
						drawList_.addRectBounds(slotRect.left, slotRect.top, slotRect.right, slotRect.bottom, paint);
					}
				}

				// isHurts_ index 4 marks the hand and index 5 the weapon; an injury gets a red
				// outline, plus the hurt icon when the slot holds no real item.
				if (hero.heroParam.isHurts_ [4])
				{
					if (hero.heroParam.handItem_ == 0)
					{
						drawList_.addBitmap (GameView.currentStage.actionBar.hurtHandIcon, slotRect.left, slotRect.top, null);
					}
					paint.setColor (Color.RED);
					paint.setStrokeWidth (2);
					paint.setStyle (Paint.Style.STROKE);
					drawList_.addRectBounds (slotRect.left, slotRect.top, slotRect.right, slotRect.bottom, paint);
				}
			}
			
			// weapon slot
			{
				Rect slotRect = slotRects [2];
				ItemSprite itemSprite = DungeonState.getItemEntry (hero.heroParam.weaponItem_);

				drawList_.addBitmap (itemSprite.pic, slotRect.left, slotRect.top, null);
				if((itemSprite.param.cursed_ > 0) && (itemSprite.param.curseFound_))
				{
					paint.setColor(Color.rgb(200, 0, 0));
					paint.setAlpha(122);
					paint.setStyle(Paint.Style.FILL);
					drawList_.addRectBounds(slotRect.left, slotRect.top, slotRect.right, slotRect.bottom, paint);
				}

				if (hero.heroParam.isHurts_ [5])
				{
					if (hero.heroParam.weaponItem_ == ItemModule.fistfootItemId_)
					{
						drawList_.addBitmap (GameView.currentStage.actionBar.hurtWeaponIcon, slotRect.left, slotRect.top, null);
					}
					paint.setColor (Color.RED);
					paint.setStrokeWidth (2);
					paint.setStyle (Paint.Style.STROKE);
					drawList_.addRectBounds (slotRect.left, slotRect.top, slotRect.right, slotRect.bottom, paint);
				}
			}
		}
		
		paint.setStyle (Paint.Style.STROKE);

		// status frame
		if ((DungeonState.screenState == 3) &&
				DungeonState.activeHero.equals (hero))
		{
			paint.setColor (Color.YELLOW);
		}
		else if (hero.heroParam.isPoisoned_)
		{
			paint.setColor (Color.rgb(0, 150, 0));
		}
		else if ((hero.heroParam.statusBoost_.magicResist_ > 0) && (hero.heroParam.statusBoost_.defense_ > 0))
		{
			paint.setColor (Color.rgb(150, 0, 150));
		}
		else if (hero.heroParam.statusBoost_.magicResist_ > 0)
		{
			paint.setColor (Color.RED);
		}
		else if (hero.heroParam.statusBoost_.defense_ > 0)
		{
			paint.setColor (Color.BLUE);
		}

		else if (hero.heroParam.isInvisible())
		{
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.GREEN);
			paint.setPathEffect(new DashPathEffect(new float[] { 3, 3 }, 0));
		}
		else
		{
			return;
		}


		drawList_.addRectBounds			(2, 2, 109, 81, paint);
		// The dash effect is removed because the same paint field is reused on the next build.
		paint.setPathEffect(null);
	}
}
