/*
 * Runs a wall switch square whose WallSwitchParam picks one of three kinds (slide switch, hole
 * switch or coin slot) and a picture number, and which acts on the square at targetPos_ when it is
 * touched, stepped on or used with an item. onActivate loads nine view bitmaps into the inherited
 * centerSprites, col1Sprites and col3Sprites arrays and fills spriteXs/spriteYs from the position
 * tables; onDeactivate releases the same files by name. onTouch, onUseItem and trigger share one
 * flow: they check facing, counters and reuse flags, then either run the action at once or set
 * delaying_ and queue the square with MapModule.addMapToChange. updateChange then counts ticks in
 * changeCount_ and calls tryTrigger after delay_ and again after reset_, retrying on each later
 * call while the action is blocked. Slide switches show their state by exchanging their pictures
 * with altBitmaps through swapSprites.
 */
package app.dungeon.game;

import android.graphics.Bitmap;
import android.graphics.Rect;

import app.dungeon.ui.GameView;
import app.dungeon.ui.MessageLog;
import zaldaTra.param.DungeonData;
import zaldaTra.param.ItemParam;
import zaldaTra.param.MapModule;
import zaldaTra.param.MapParam;
import zaldaTra.param.MapPointParam;
import zaldaTra.param.PlayData;
import zaldaTra.param.WallSwitchParam;
import zaldaTra.param.Def;

/**
 * Apart from the bitmap arrays, every value these methods read or change lives on the
 * WallSwitchParam cast from mapParam. That includes delaying_, resetting_, changeCount_,
 * switchState_, wasUsed_ and keysGotten_, so the switch state is held by the param and not by this
 * object.
 */
public class ShaftSquare extends WallFeatureSquare
{

	/**
	 * X positions for slide switches, one row per picNumber_, copied in order into spriteXs by
	 * onActivate. Entries 0-2 line up with centerSprites, 3-5 with col1Sprites and 6-8 with
	 * col3Sprites, the grouping swapSprites also uses. A zero sits where a branch uses
	 * blankBitmap: row 2 (small button) is zero at entries 2, 4, 5, 7 and 8, exactly the slots
	 * that case blanks. Rows 3-5, the three gems, hold the same numbers.
	 */
	public static final int[][] primaryXs = new int[][]
	{
		{ 127, 84, 60, 92, 133, 158, 9, 4, 3 },
		{ 151, 98, 71, 100, 139, 162, -17, -8, -3 },
		{ 244, 156, 0, 110, 0, 0, 30, 0, 0 },
		{ 145, 94, 69, 98, 136, 161, 15, 9, 6 },
		{ 145, 94, 69, 98, 136, 161, 15, 9, 6 },
		{ 145, 94, 69, 98, 136, 161, 15, 9, 6 },
		{ 134, 87, 64, 97, 136, 160, 14, 8, 6 },
		{ 212, 134, 102, 115, 146, 0, 47, 23, 12 },
		{ 71, 45, 35, 72, 119, 150, 0, 0, 0 },
		{},
		{ 74, 51, 37, 84, 129, 155, 4, 3, 2 }
	};

	/**
	 * Y positions matching primaryXs row for row. onTouch adds 22 to entry 0, and 64 to the x, to
	 * place the hit rectangle of centerSprites[0].
	 */
	public static final int[][] primaryYs = new int[][]
	{
		{ 67, 43, 31, 67, 42, 32, 67, 42, 32 },
		{ 61, 39, 28, 62, 43, 33, 62, 43, 33 },
		{ 187, 120, 0, 154, 0, 0, 172, 0, 0 },
		{ 84, 55, 39, 79, 51, 37, 79, 51, 37 },
		{ 84, 55, 39, 79, 51, 37, 79, 51, 37 },
		{ 84, 55, 39, 79, 51, 37, 79, 51, 37 },
		{ 82, 53, 38, 81, 51, 39, 81, 51, 39 },
		{ 131, 86, 62, 114, 72, 0, 129, 83, 58 },
		{ 67, 43, 31, 69, 41, 32, 69, 41, 32 },
		{},
		{ 65, 46, 33, 68, 44, 35, 68, 44, 35 }
	};

	/**
	 * X positions for hole switches, indexed by the key number that loadKeySprites receives, 23
	 * rows for numbers 0-22. Row 15, the wall crack, equals primaryXs row 7 and is zero at entry
	 * 5, where col1Sprites[2] is set to blankBitmap. Row 13 holds the same numbers that the
	 * eye-key branch of onActivate writes directly.
	 */
	public static final int[][] altXs = new int[][]
	{
		{ 137, 89, 66, 92, 134, 160, 11, 6, 5 },
		{ 137, 89, 66, 92, 134, 160, 11, 6, 5 },
		{ 141, 92, 67, 96, 136, 160, 13, 6, 5 },
		{ 131, 84, 62, 93, 135, 159, 11, 5, 4 },
		{ 123, 79, 57, 93, 135, 159, 11, 5, 5 },
		{ 113, 72, 52, 90, 133, 158, 10, 4, 4 },
		{ 126, 81, 60, 90, 133, 158, 8, 3, 2 },
		{ 129, 84, 62, 92, 134, 158, 9, 5, 4 },
		{ 129, 83, 62, 91, 133, 157, 7, 4, 3 },
		{ 121, 78, 57, 87, 130, 156, 5, 2, 1 },
		{ 105, 70, 53, 86, 130, 156, 5, 3, 2 },
		{ 138, 89, 66, 94, 135, 159, 10, 5, 4 },
		{ 130, 85, 62, 95, 135, 159, 13, 7, 6 },
		{ 115, 74, 56, 92, 132, 158, 6, 4, 2 },
		{ 135, 89, 66, 97, 136, 160, 13, 7, 5 },
		{ 212, 134, 102, 115, 146, 0, 47, 23, 12 },
		{ 135, 88, 65, 90, 133, 157, 9, 5, 3 },
		{ 135, 88, 65, 90, 133, 159, 9, 5, 2 },
		{ 129, 84, 62, 88, 132, 160, 7, 4, 3 },
		{ 135, 88, 65, 90, 133, 161, 9, 5, 4 },
		{ 135, 87, 65, 90, 133, 159, 9, 5, 2 },
		{ 139, 91, 67, 92, 134, 160, 11, 6, 5 },
		{ 135, 88, 65, 90, 133, 159, 9, 5, 3 }
	};

	/**
	 * Y positions matching altXs row for row, copied into spriteYs by loadKeySprites. Row 15
	 * equals primaryYs row 7, so the hole-switch wall crack and the slide-switch wall crack are
	 * placed at the same spots.
	 */
	public static final int[][] altYs = new int[][]
	{
		{ 76, 49, 36, 76, 48, 36, 76, 48, 36 },
		{ 76, 49, 36, 76, 48, 36, 76, 48, 36 },
		{ 78, 50, 36, 75, 48, 36, 75, 48, 36 },
		{ 67, 43, 31, 67, 43, 33, 67, 43, 33 },
		{ 64, 40, 28, 63, 40, 32, 63, 40, 32 },
		{ 54, 33, 23, 52, 32, 28, 52, 32, 28 },
		{ 67, 43, 31, 67, 43, 33, 67, 43, 33 },
		{ 69, 45, 32, 66, 43, 33, 66, 43, 33 },
		{ 80, 52, 37, 76, 48, 36, 76, 48, 36 },
		{ 62, 39, 28, 64, 41, 30, 64, 41, 30 },
		{ 43, 31, 24, 49, 34, 27, 49, 34, 27 },
		{ 70, 46, 33, 71, 46, 35, 71, 46, 35 },
		{ 76, 49, 35, 75, 48, 36, 75, 48, 36 },
		{ 73, 47, 34, 72, 46, 34, 72, 46, 34 },
		{ 199, 127, 92, 166, 111, 81, 166, 111, 81 },
		{ 131, 86, 62, 114, 72, 0, 129, 83, 58 },
		{ 57, 37, 27, 58, 37, 28, 58, 37, 28 },
		{ 76, 49, 36, 74, 47, 35, 74, 47, 35 },
		{ 76, 49, 36, 74, 47, 35, 74, 47, 35 },
		{ 76, 49, 36, 74, 47, 35, 74, 47, 35 },
		{ 76, 49, 36, 74, 47, 35, 74, 47, 35 },
		{ 76, 49, 36, 74, 47, 35, 74, 47, 35 },
		{ 76, 49, 36, 74, 47, 35, 74, 47, 35 }
	};
	
	/**
	 * onActivate never assigns this for hole switches and coin slots, so it stays null for them
	 * and swapSprites does nothing. onDeactivate sets it back to null for slide switches and the
	 * eye key.
	 */
	public Bitmap[] altBitmaps; // second set of bitmaps. Each switch has no more than nine.
	
	public ShaftSquare(MapParam mapParam)
	{
		super(mapParam);
	}
	
	/**
	 * super.onActivate runs first so the assignments below override it. The linked squares are
	 * activated as well. The eye-key test comes before the type branches, so slide picture 9 and
	 * hole picture 13 never reach them. This is why row 9 of primaryXs is empty and loadKeySprites
	 * has no case 13.
	 */
	@Override
	public void onActivate()
	{
		// res is compared with the RES_TYPE_* constants and res2 with the picture numbers. The
		// same two values choose the matching release branch in onDeactivate.
		WallSwitchParam parm = (WallSwitchParam) this.mapParam;
		int res = parm.type_;
		int res2 = parm.picNumber_;
		
		super.onActivate();
		
		if (parm.changeToMapId_ != 0)
		{
			MapCell toMap = DungeonState.getSquare(parm.changeToMapId_);
			toMap.activate();
		}
		if (parm.oldMapId_ != 0)
		{
			MapCell oldMap = DungeonState.getSquare(parm.oldMapId_);
			oldMap.activate();
		}
		
		// The nine positions written here equal row 13 of altXs/altYs. altBitmaps holds
		// centerSprites[0] itself, so swapSprites exchanges that bitmap with itself and the
		// picture does not change when this switch fires.
		if ((res == RES_TYPE_HOLE_SWITCH && res2 == 13) || (res == RES_TYPE_SLIDE_SWITCH && res2 == 9))
		{
			spriteXs[0] = 115;
			spriteYs[0] = 73;
			spriteXs[1] = 74;
			spriteYs[1] = 47;
			spriteXs[2] = 56;
			spriteYs[2] = 34;
			spriteXs[3] = 92;
			spriteYs[3] = 72;
			spriteXs[4] = 132;
			spriteYs[4] = 46;
			spriteXs[5] = 158;
			spriteYs[5] = 34;
			spriteXs[6] = 6;
			spriteYs[6] = 72;
			spriteXs[7] = 4;
			spriteYs[7] = 46;
			spriteXs[8] = 2;
			spriteYs[8] = 34;
			centerSprites[0] = loadMapBitmap("eyekey1.gif");
			centerSprites[1] = loadMapBitmap("eyekey2.gif");
			centerSprites[2] = loadMapBitmap("eyekey3.gif");
			col1Sprites[0] = loadMapBitmap("eyekeycol11.gif");
			col3Sprites[0] = loadMapBitmap("eyekeycol31.gif");
			col1Sprites[1] = loadMapBitmap("eyekeycol12.gif");
			col3Sprites[1] = loadMapBitmap("eyekeycol32.gif");
			col1Sprites[2] = loadMapBitmap("eyekeycol13.gif");
			col3Sprites[2] = loadMapBitmap("eyekeycol33.gif");
			this.altBitmaps = new Bitmap[1];
			altBitmaps[0] = centerSprites[0];
		}
		else if (res == RES_TYPE_SLIDE_SWITCH)
		{
			// Each case fills all nine sprite slots. The alternate pictures go into altBitmaps,
			// and its size decides how many slots a swap changes: 9 for the lever and the chaos
			// symbol, 3 for the gems (centre slots only), and 1 for the rest (centre slot 0 only).
			switch (res2)
			{
				case 1:
					// The lever has no named constant; picture number 1 is matched by this
					// literal.
					this.altBitmaps = new Bitmap[9];
					centerSprites[0] = loadMapBitmap("lever-up1.gif");
					centerSprites[1] = loadMapBitmap("lever-up2.gif");
					centerSprites[2] = loadMapBitmap("lever-up3.gif");
					col1Sprites[0] = loadMapBitmap("lever-upcol11.gif");
					col3Sprites[0] = loadMapBitmap("lever-upcol31.gif");
					col1Sprites[1] = loadMapBitmap("lever-upcol12.gif");
					col3Sprites[1] = loadMapBitmap("lever-upcol32.gif");
					col1Sprites[2] = loadMapBitmap("lever-upcol13.gif");
					col3Sprites[2] = loadMapBitmap("lever-upcol33.gif");		
					// Order matters here. swapSprites pairs altBitmaps 0-2 with centerSprites, 3-5
					// with col1Sprites and 6-8 with col3Sprites, so the col1 down pictures must
					// come before the col3 ones.
					altBitmaps[0] = loadMapBitmap("lever-down1.gif");	
					altBitmaps[1] = loadMapBitmap("lever-down2.gif");
					altBitmaps[2] = loadMapBitmap("lever-down3.gif");
					altBitmaps[3] = loadMapBitmap("lever-downcol11.gif");
					altBitmaps[4] = loadMapBitmap("lever-downcol12.gif");
					altBitmaps[5] = loadMapBitmap("lever-downcol13.gif");
					altBitmaps[6] = loadMapBitmap("lever-downcol31.gif");
					altBitmaps[7] = loadMapBitmap("lever-downcol32.gif");
					altBitmaps[8] = loadMapBitmap("lever-downcol33.gif");
					break;
				case SLIDE_TYPE_BUTTON:
					this.altBitmaps = new Bitmap[1];
					altBitmaps[0] = loadMapBitmap("stonebutton1-p.gif");
					centerSprites[0] = loadMapBitmap("stonebutton1.gif");
					centerSprites[1] = loadMapBitmap("stonebutton2.gif");
					centerSprites[2] = loadMapBitmap("stonebutton3.gif");
					col1Sprites[0] = loadMapBitmap("stonebuttoncol11.gif");
					col3Sprites[0] = loadMapBitmap("stonebuttoncol31.gif");
					col1Sprites[1] = loadMapBitmap("stonebuttoncol12.gif");
					col3Sprites[1] = loadMapBitmap("stonebuttoncol32.gif");
					col1Sprites[2] = loadMapBitmap("stonebuttoncol13.gif");
					col3Sprites[2] = loadMapBitmap("stonebuttoncol33.gif");
					break;
				case SLIDE_TYPE_SMALL_BTN:
					this.altBitmaps = new Bitmap[1];
					altBitmaps[0] = loadMapBitmap("smallbutton1-p.gif");
					centerSprites[0] = loadMapBitmap("smallbutton1.gif");
					centerSprites[1] = loadMapBitmap("smallbutton2.gif");
					// Slots with no picture get blankBitmap rather than null. They are the slots
					// whose entries in primaryXs row 2 are zero, and onDeactivate does not release
					// them.
					centerSprites[2] = blankBitmap;
					col1Sprites[0] = loadMapBitmap("smallbuttoncol11.gif");
					col3Sprites[0] = loadMapBitmap("smallbuttoncol31.gif");
					col1Sprites[1] = blankBitmap;
					col3Sprites[1] = blankBitmap;
					col1Sprites[2] = blankBitmap;
					col3Sprites[2] = blankBitmap;
					break;
				case SLIDE_TYPE_GREEN_GEM:
					// With three alternates, a swap changes all three centre slots while both side
					// columns keep the unpressed pictures.
					this.altBitmaps = new Bitmap[3];
					altBitmaps[0] = loadMapBitmap("greengem1-p.gif");
					altBitmaps[1] = loadMapBitmap("greengem2-p.gif");
					altBitmaps[2] = loadMapBitmap("greengem3-p.gif");
					centerSprites[0] = loadMapBitmap("greengem1.gif");
					centerSprites[1] = loadMapBitmap("greengem2.gif");
					centerSprites[2] = loadMapBitmap("greengem3.gif");
					col1Sprites[0] = loadMapBitmap("greengemcol11.gif");
					col3Sprites[0] = loadMapBitmap("greengemcol31.gif");
					col1Sprites[1] = loadMapBitmap("greengemcol12.gif");
					col3Sprites[1] = loadMapBitmap("greengemcol32.gif");
					col1Sprites[2] = loadMapBitmap("greengemcol13.gif");
					col3Sprites[2] = loadMapBitmap("greengemcol33.gif");
					break;
				case SLIDE_TYPE_BLUE_GEM:
					this.altBitmaps = new Bitmap[3];
					altBitmaps[0] = loadMapBitmap("bluegem1-p.gif");
					altBitmaps[1] = loadMapBitmap("bluegem2-p.gif");
					altBitmaps[2] = loadMapBitmap("bluegem3-p.gif");
					centerSprites[0] = loadMapBitmap("bluegem1.gif");
					centerSprites[1] = loadMapBitmap("bluegem2.gif");
					centerSprites[2] = loadMapBitmap("bluegem3.gif");
					col1Sprites[0] = loadMapBitmap("bluegemcol11.gif");
					col3Sprites[0] = loadMapBitmap("bluegemcol31.gif");
					col1Sprites[1] = loadMapBitmap("bluegemcol12.gif");
					col3Sprites[1] = loadMapBitmap("bluegemcol32.gif");
					col1Sprites[2] = loadMapBitmap("bluegemcol13.gif");
					col3Sprites[2] = loadMapBitmap("bluegemcol33.gif");
					break;
				case SLIDE_TYPE_RED_GEM:
					this.altBitmaps = new Bitmap[3];
					altBitmaps[0] = loadMapBitmap("redgem1-p.gif");
					altBitmaps[1] = loadMapBitmap("redgem2-p.gif");
					altBitmaps[2] = loadMapBitmap("redgem3-p.gif");
					centerSprites[0] = loadMapBitmap("redgem1.gif");
					centerSprites[1] = loadMapBitmap("redgem2.gif");
					centerSprites[2] = loadMapBitmap("redgem3.gif");
					col1Sprites[0] = loadMapBitmap("redgemcol11.gif");
					col3Sprites[0] = loadMapBitmap("redgemcol31.gif");
					col1Sprites[1] = loadMapBitmap("redgemcol12.gif");
					col3Sprites[1] = loadMapBitmap("redgemcol32.gif");
					col1Sprites[2] = loadMapBitmap("redgemcol13.gif");
					col3Sprites[2] = loadMapBitmap("redgemcol33.gif");
					break;
				case SLIDE_TYPE_CRACK_NORM:
					this.altBitmaps = new Bitmap[1];
					// Only centre slot 0 has a pressed picture. col1Sprites[2] is blank, matching
					// the zero at entry 5 of primaryXs row 7.
					altBitmaps[0] = loadMapBitmap("wallcrackb1-p.gif");
					centerSprites[0] = loadMapBitmap("wallcrackb1.gif");
					centerSprites[1] = loadMapBitmap("wallcrack2.gif");
					centerSprites[2] = loadMapBitmap("wallcrack3.gif");
					col1Sprites[0] = loadMapBitmap("wallcrackcol11.gif");
					col1Sprites[1] = loadMapBitmap("wallcrackcol12.gif");
					col1Sprites[2] = blankBitmap;
					col3Sprites[0] = loadMapBitmap("wallcrackcol31.gif");
					col3Sprites[1] = loadMapBitmap("wallcrackcol32.gif");
					col3Sprites[2] = loadMapBitmap("wallcrackcol33.gif");
					break;
				case SLIDE_TYPE_RING:
					this.altBitmaps = new Bitmap[1];
					centerSprites[0] = loadMapBitmap("wallring1.gif");
					centerSprites[1] = loadMapBitmap("wallring2.gif");
					centerSprites[2] = loadMapBitmap("wallring3.gif");
					col1Sprites[0] = loadMapBitmap("wallringcol11.gif");
					col1Sprites[1] = loadMapBitmap("wallringcol12.gif");
					col1Sprites[2] = loadMapBitmap("wallringcol13.gif");
					col3Sprites[0] = loadMapBitmap("wallringcol31.gif");
					col3Sprites[1] = loadMapBitmap("wallringcol32.gif");
					col3Sprites[2] = loadMapBitmap("wallringcol33.gif");
					// altBitmaps[0] is the very bitmap in centerSprites[0], so swapping leaves the
					// ring picture unchanged.
					altBitmaps[0] = centerSprites[0];
					break;
				case SLIDE_TYPE_DEMON_MSK:
					this.altBitmaps = new Bitmap[1];
					centerSprites[0] = loadMapBitmap("demon1.gif");
					centerSprites[1] = loadMapBitmap("demon2.gif");
					centerSprites[2] = loadMapBitmap("demon3.gif");
					col1Sprites[0] = loadMapBitmap("demoncol11.gif");
					col1Sprites[1] = loadMapBitmap("demoncol12.gif");
					col1Sprites[2] = loadMapBitmap("demoncol13.gif");
					col3Sprites[0] = loadMapBitmap("demoncol31.gif");
					col3Sprites[1] = loadMapBitmap("demoncol32.gif");
					col3Sprites[2] = loadMapBitmap("demoncol33.gif");
					// The same self-swap as the ring: the demon mask looks the same in both
					// states.
					altBitmaps[0] = centerSprites[0];
					break;
				case SLIDE_TYPE_CHAOS_SYM:
					// All nine slots have pressed versions, so a swap replaces every view of the
					// chaos symbol, just as the lever does.
					this.altBitmaps = new Bitmap[9];
					altBitmaps[0] = loadMapBitmap("chaos1-p.gif");
					altBitmaps[1] = loadMapBitmap("chaos2-p.gif");
					altBitmaps[2] = loadMapBitmap("chaos3-p.gif");
					altBitmaps[3] = loadMapBitmap("chaoscol11-p.gif");
					altBitmaps[4] = loadMapBitmap("chaoscol12-p.gif");
					altBitmaps[5] = loadMapBitmap("chaoscol13-p.gif");
					altBitmaps[6] = loadMapBitmap("chaoscol31-p.gif");
					altBitmaps[7] = loadMapBitmap("chaoscol32-p.gif");
					altBitmaps[8] = loadMapBitmap("chaoscol33-p.gif");
					centerSprites[0] = loadMapBitmap("chaos1.gif");
					centerSprites[1] = loadMapBitmap("chaos2.gif");
					centerSprites[2] = loadMapBitmap("chaos3.gif");
					col1Sprites[0] = loadMapBitmap("chaoscol11.gif");
					col1Sprites[1] = loadMapBitmap("chaoscol12.gif");
					col1Sprites[2] = loadMapBitmap("chaoscol13.gif");
					col3Sprites[0] = loadMapBitmap("chaoscol31.gif");
					col3Sprites[1] = loadMapBitmap("chaoscol32.gif");
					col3Sprites[2] = loadMapBitmap("chaoscol33.gif");
					break;
					
			}
			
			// Positions are copied for every slide picture number after its bitmaps, using res2 as
			// the row: 0 button, 1 lever, 2 small button, 3-5 gems, 6 ring, 7 crack, 8 chaos
			// symbol, 10 demon mask. The loop bound is the row length, so shorter rows leave the
			// remaining slots unchanged.
			int c = 0;
			while (c < primaryXs[res2].length)
			{
				this.spriteXs[c] = primaryXs[res2][c];
				++c;
			}
			c = 0;
			while (c < primaryYs[res2].length)
			{
				this.spriteYs[c] = primaryYs[res2][c];
				++c;
			}
		}
		else if (res == RES_TYPE_HOLE_SWITCH)
		{
			// Hole switches get their pictures and positions by picture number in loadKeySprites.
			// They get no altBitmaps, so their pictures never swap.
			loadKeySprites(res2);
		}
		else if (res == RES_TYPE_COIN_SLOT)
		{
			// A coin slot has one fixed picture set, and its nine positions are written out here
			// instead of coming from a table.
			centerSprites[0] = loadMapBitmap("coinslot1.gif");
			centerSprites[1] = loadMapBitmap("coinslot2.gif");
			centerSprites[2] = loadMapBitmap("coinslot3.gif");
			col1Sprites[0] = loadMapBitmap("coinslotcol11.gif");
			col3Sprites[0] = loadMapBitmap("coinslotcol31.gif");
			col1Sprites[1] = loadMapBitmap("coinslotcol12.gif");
			col3Sprites[1] = loadMapBitmap("coinslotcol32.gif");
			col1Sprites[2] = loadMapBitmap("coinslotcol13.gif");
			col3Sprites[2] = loadMapBitmap("coinslotcol33.gif");
			this.spriteXs[0] = 147;
			this.spriteYs[0] = 86;
			this.spriteXs[1] = 100;
			this.spriteYs[1] = 56;
			this.spriteXs[2] = 73;
			this.spriteYs[2] = 40;
			this.spriteXs[3] = 100;
			this.spriteYs[3] = 78;
			this.spriteXs[4] = 138;
			this.spriteYs[4] = 50;
			this.spriteXs[5] = 161;
			this.spriteYs[5] = 39;
			this.spriteXs[6] = 15;
			this.spriteYs[6] = 78;
			this.spriteXs[7] = 9;
			this.spriteYs[7] = 50;
			this.spriteXs[8] = 6;
			this.spriteYs[8] = 39;
		}
		
		// A slide switch whose switchState_ is true is shown with its alternate pictures as soon
		// as it is activated. This must come after the loads above, because swapSprites exchanges
		// the arrays they fill.
		if (res == RES_TYPE_SLIDE_SWITCH && parm.switchState_)
		{
			this.swapSprites();
		}
	}
	
	/**
	 * Fires the switch from outside, and onStep uses it too. It does nothing while a delay or
	 * reset is pending. When the action is deferred or refused, delaying_ is set and the square is
	 * queued so updateChange can retry. The pictures are swapped here because tryTrigger swaps
	 * only on success, and not while delaying_ is true. When tryTrigger succeeds at once and
	 * reset_ is positive, a reset countdown starts instead.
	 */
	@Override
	public void trigger()
	{
		WallSwitchParam parm = (WallSwitchParam) this.mapParam;
		
		if (!parm.delaying_ && !parm.resetting_)
		{			
			// Evaluation order matters. With delay_ above 0 tryTrigger is not called at all, so
			// the action waits for updateChange. With delay_ 0 it runs now, and only a refusal
			// leads to the delaying path.
			if (parm.delay_ > 0 || (!tryTrigger()))
			{
				parm.delaying_ = true;
				MapModule.addMapToChange(parm.pos_);
				this.swapSprites();
				GameView.currentStage.setState(4);
			}
			else if (parm.reset_ > 0)
			{
				parm.resetting_ = true;
				MapModule.addMapToChange(parm.pos_);
			}
		}
	}
	
	/**
	 * altBitmaps slot c trades places with centerSprites[c] for c 0-2, col1Sprites[c-3] for 3-5
	 * and col3Sprites[c-6] for 6-8, so a one-element array touches only centerSprites[0]. Swapping
	 * twice puts every array back as it was, which is how a reset or a second use brings the first
	 * pictures back.
	 */
	public final void swapSprites() // this exchanges primary and alternate sprites.
	{
		if (this.altBitmaps == null)
			return;
		
		int c = 0;
		while (c < this.altBitmaps.length)
		{
			Bitmap temp;
			if (c < 3)
			{
				temp = this.centerSprites[c];
				this.centerSprites[c] = this.altBitmaps[c];
			}
			else if (c < 6)
			{
				temp = this.col1Sprites[c - 3];
				this.col1Sprites[c - 3] = this.altBitmaps[c];
			}
			else
			{
				temp = this.col3Sprites[c - 6];
				this.col3Sprites[c - 6] = this.altBitmaps[c];
			}
			
			altBitmaps[c] = temp;
			++c;
		}
	}
	
	/**
	 * Stepping onto the square acts like an outside trigger, with the same delay and reset
	 * handling.
	 */
	@Override
	public void onStep()
	{
		trigger();
	}
	/**
	 * Returns true when the square at pos holds neither the party nor any monster that is not
	 * immaterial. The monster list is read only when hasMons_ is set. map.mapParam is read without
	 * a null test, so map must not be null; tryTrigger uses the negated result as its blocker
	 * test.
	 */
	public final boolean isClearOfOccupants(MapCell map, MapPointParam pos)
	{
		boolean isClear;
		
		if (map.mapParam.hasParty_)
		{
			isClear = false;
		}
		else
		{
			if (map.mapParam.hasMons_)
			{
				for (Monster m: DungeonState.getMonstersAtPoint(pos))
				{
					// immaterial monsters do not count as blockers
					if (!m.param.isImmaterial_)
					{
						return (false);
					}
				}
			}			
			
			isClear = true;
		}
		
		return (isClear);
	}
	/**
	 * Returns true when the party or a monster that is not immaterial occupies the square; a null
	 * map counts as unblocked. onTouch and onUseItem use this form because they set frontMap to
	 * null when a switch targets its own position.
	 */
	public final boolean hasBlocker(MapCell map, MapPointParam pos)
	{
		boolean hasBlocker;
		
		if (map == null)
		{
			hasBlocker = false;
		}
		else
		{
			if (map.mapParam.hasParty_)
			{
				hasBlocker = true;
			}
			else if (map.mapParam.hasMons_)
			{
				hasBlocker = false;
				for (Monster m: DungeonState.getMonstersAtPoint(pos))
				{
					// immaterial monsters do not count as blockers
					if (!m.param.isImmaterial_)
					{
						hasBlocker = true;
						break;
					}
				}
			}
			else
			{
				hasBlocker = false;
			}
		}
		
		return (hasBlocker);
	}

	/**
	 * Mirrors onActivate: it deactivates the same linked squares and drops the bitmap references.
	 */
	@Override
	public void onDeactivate()
	{
		WallSwitchParam parm = (WallSwitchParam) this.mapParam;
		int res = parm.type_;
		int res2 = parm.picNumber_;
		
		super.onDeactivate();
		
		if (parm.changeToMapId_ != 0)
		{
			MapCell newMap = DungeonState.getSquare(parm.changeToMapId_);
			
			newMap.deactivate();
		}
		if (parm.oldMapId_ != 0)
		{
			MapCell oldMap = DungeonState.getSquare(parm.oldMapId_);
			oldMap.deactivate();
		}
		
		// Releases go by file name, so they free the right bitmaps whether or not swapSprites has
		// moved them between the arrays.
		if ((res == RES_TYPE_HOLE_SWITCH && res2 == 13) || (res == RES_TYPE_SLIDE_SWITCH && res2 == 9))
		{
			releaseMapBitmap("eyekey1.gif");
			releaseMapBitmap("eyekey2.gif");
			releaseMapBitmap("eyekey3.gif");
			releaseMapBitmap("eyekeycol11.gif");
			releaseMapBitmap("eyekeycol31.gif");
			releaseMapBitmap("eyekeycol12.gif");
			releaseMapBitmap("eyekeycol32.gif");
			releaseMapBitmap("eyekeycol13.gif");
			releaseMapBitmap("eyekeycol33.gif");
			
			int c = 0;
			while (c < 3)
			{
				centerSprites[c] = null;
				col1Sprites[c] = null;
				col3Sprites[c] = null;
				++c;
			}
			
			this.altBitmaps = null;
		}
		else if (res == RES_TYPE_SLIDE_SWITCH)
		{
			// Each case releases exactly the file names its load case in onActivate used,
			// including the pressed pictures. Slots that were set to blankBitmap were never loaded
			// and are not released.
			switch (res2)
			{
				case 1:
					this.altBitmaps = null;
					releaseMapBitmap("lever-up1.gif");
					releaseMapBitmap("lever-up2.gif");
					releaseMapBitmap("lever-up3.gif");
					releaseMapBitmap("lever-upcol11.gif");
					releaseMapBitmap("lever-upcol31.gif");
					releaseMapBitmap("lever-upcol12.gif");
					releaseMapBitmap("lever-upcol32.gif");
					releaseMapBitmap("lever-upcol13.gif");
					releaseMapBitmap("lever-upcol33.gif");
					releaseMapBitmap("lever-down1.gif");
					releaseMapBitmap("lever-down2.gif");
					releaseMapBitmap("lever-down3.gif");
					releaseMapBitmap("lever-downcol11.gif");
					releaseMapBitmap("lever-downcol12.gif");
					releaseMapBitmap("lever-downcol13.gif");
					releaseMapBitmap("lever-downcol31.gif");
					releaseMapBitmap("lever-downcol32.gif");
					releaseMapBitmap("lever-downcol33.gif");
					break;
				case SLIDE_TYPE_BUTTON:
					this.altBitmaps = null;
					releaseMapBitmap("stonebutton1-p.gif");
					releaseMapBitmap("stonebutton1.gif");
					releaseMapBitmap("stonebutton2.gif");
					releaseMapBitmap("stonebutton3.gif");
					releaseMapBitmap("stonebuttoncol11.gif");
					releaseMapBitmap("stonebuttoncol31.gif");
					releaseMapBitmap("stonebuttoncol12.gif");
					releaseMapBitmap("stonebuttoncol32.gif");
					releaseMapBitmap("stonebuttoncol13.gif");
					releaseMapBitmap("stonebuttoncol33.gif");
					break;
				case SLIDE_TYPE_SMALL_BTN:
					this.altBitmaps = null;
					releaseMapBitmap("smallbutton1-p.gif");
					releaseMapBitmap("smallbutton1.gif");
					releaseMapBitmap("smallbutton2.gif");
					releaseMapBitmap("smallbuttoncol11.gif");
					releaseMapBitmap("smallbuttoncol31.gif");
					break;
				case SLIDE_TYPE_GREEN_GEM:
					this.altBitmaps = null;
					releaseMapBitmap("greengem1-p.gif");
					releaseMapBitmap("greengem2-p.gif");
					releaseMapBitmap("greengem3-p.gif");
					releaseMapBitmap("greengem1.gif");
					releaseMapBitmap("greengem2.gif");
					releaseMapBitmap("greengem3.gif");
					releaseMapBitmap("greengemcol11.gif");
					releaseMapBitmap("greengemcol31.gif");
					releaseMapBitmap("greengemcol12.gif");
					releaseMapBitmap("greengemcol32.gif");
					releaseMapBitmap("greengemcol13.gif");
					releaseMapBitmap("greengemcol33.gif");
					break;
				case SLIDE_TYPE_BLUE_GEM:
					this.altBitmaps = null;
					releaseMapBitmap("bluegem1-p.gif");
					releaseMapBitmap("bluegem2-p.gif");
					releaseMapBitmap("bluegem3-p.gif");
					releaseMapBitmap("bluegem1.gif");
					releaseMapBitmap("bluegem2.gif");
					releaseMapBitmap("bluegem3.gif");
					releaseMapBitmap("bluegemcol11.gif");
					releaseMapBitmap("bluegemcol31.gif");
					releaseMapBitmap("bluegemcol12.gif");
					releaseMapBitmap("bluegemcol32.gif");
					releaseMapBitmap("bluegemcol13.gif");
					releaseMapBitmap("bluegemcol33.gif");
					break;
				case SLIDE_TYPE_RED_GEM:
					this.altBitmaps = null;
					releaseMapBitmap("redgem1-p.gif");
					releaseMapBitmap("redgem2-p.gif");
					releaseMapBitmap("redgem3-p.gif");
					releaseMapBitmap("redgem1.gif");
					releaseMapBitmap("redgem2.gif");
					releaseMapBitmap("redgem3.gif");
					releaseMapBitmap("redgemcol11.gif");
					releaseMapBitmap("redgemcol31.gif");
					releaseMapBitmap("redgemcol12.gif");
					releaseMapBitmap("redgemcol32.gif");
					releaseMapBitmap("redgemcol13.gif");
					releaseMapBitmap("redgemcol33.gif");
					break;
				case SLIDE_TYPE_CRACK_NORM:
					this.altBitmaps = null;
					releaseMapBitmap("wallcrackb1-p.gif");
					releaseMapBitmap("wallcrackb1.gif");
					releaseMapBitmap("wallcrack2.gif");
					releaseMapBitmap("wallcrack3.gif");
					releaseMapBitmap("wallcrackcol11.gif");
					releaseMapBitmap("wallcrackcol12.gif");
					releaseMapBitmap("wallcrackcol31.gif");
					releaseMapBitmap("wallcrackcol32.gif");
					releaseMapBitmap("wallcrackcol33.gif");
					break;
				case SLIDE_TYPE_RING:
					this.altBitmaps = null;
					releaseMapBitmap("wallring1.gif");
					releaseMapBitmap("wallring2.gif");
					releaseMapBitmap("wallring3.gif");
					releaseMapBitmap("wallringcol11.gif");
					releaseMapBitmap("wallringcol12.gif");
					releaseMapBitmap("wallringcol13.gif");
					releaseMapBitmap("wallringcol31.gif");
					releaseMapBitmap("wallringcol32.gif");
					releaseMapBitmap("wallringcol33.gif");
					break;
				case SLIDE_TYPE_DEMON_MSK:
					this.altBitmaps = null;
					releaseMapBitmap("demon1.gif");
					releaseMapBitmap("demon2.gif");
					releaseMapBitmap("demon3.gif");
					releaseMapBitmap("demoncol11.gif");
					releaseMapBitmap("demoncol12.gif");
					releaseMapBitmap("demoncol13.gif");
					releaseMapBitmap("demoncol31.gif");
					releaseMapBitmap("demoncol32.gif");
					releaseMapBitmap("demoncol33.gif");
					break;
				case SLIDE_TYPE_CHAOS_SYM:
					this.altBitmaps = null;
					releaseMapBitmap("chaos1-p.gif");
					releaseMapBitmap("chaos2-p.gif");
					releaseMapBitmap("chaos3-p.gif");
					releaseMapBitmap("chaoscol11-p.gif");
					releaseMapBitmap("chaoscol12-p.gif");
					releaseMapBitmap("chaoscol13-p.gif");
					releaseMapBitmap("chaoscol31-p.gif");
					releaseMapBitmap("chaoscol32-p.gif");
					releaseMapBitmap("chaoscol33-p.gif");
					releaseMapBitmap("chaos1.gif");
					releaseMapBitmap("chaos2.gif");
					releaseMapBitmap("chaos3.gif");
					releaseMapBitmap("chaoscol11.gif");
					releaseMapBitmap("chaoscol12.gif");
					releaseMapBitmap("chaoscol13.gif");
					releaseMapBitmap("chaoscol31.gif");
					releaseMapBitmap("chaoscol32.gif");
					releaseMapBitmap("chaoscol33.gif");
					break;
			}
		}
		else if (res == RES_TYPE_HOLE_SWITCH)
		{
			// Each case names the same files as the matching case of loadKeySprites. Picture 13
			// needs no case here because the eye-key branch above already released it.
			switch (res2)
			{
				case 0: // key
					releaseMapBitmap("ironkey1.gif");
					releaseMapBitmap("ironkey2.gif");
					releaseMapBitmap("ironkey3.gif");
					releaseMapBitmap("ironkeycol11.gif");
					releaseMapBitmap("ironkeycol31.gif");
					releaseMapBitmap("ironkeycol12.gif");
					releaseMapBitmap("ironkeycol32.gif");
					releaseMapBitmap("ironkeycol13.gif");
					releaseMapBitmap("ironkeycol33.gif");
					break;
				case 1: // key
					releaseMapBitmap("brasskey1.gif");
					releaseMapBitmap("brasskey2.gif");
					releaseMapBitmap("brasskey3.gif");
					releaseMapBitmap("brasskeycol11.gif");
					releaseMapBitmap("brasskeycol31.gif");
					releaseMapBitmap("brasskeycol12.gif");
					releaseMapBitmap("brasskeycol32.gif");
					releaseMapBitmap("brasskeycol13.gif");
					releaseMapBitmap("brasskeycol33.gif");
					break;
				case 2: // key
					releaseMapBitmap("goldkey1.gif");
					releaseMapBitmap("goldkey2.gif");
					releaseMapBitmap("goldkey3.gif");
					releaseMapBitmap("goldkeycol11.gif");
					releaseMapBitmap("goldkeycol31.gif");
					releaseMapBitmap("goldkeycol12.gif");
					releaseMapBitmap("goldkeycol32.gif");
					releaseMapBitmap("goldkeycol13.gif");
					releaseMapBitmap("goldkeycol33.gif");
					break;
				case 3: // key
					releaseMapBitmap("emeraldkey1.gif");
					releaseMapBitmap("emeraldkey2.gif");
					releaseMapBitmap("emeraldkey3.gif");
					releaseMapBitmap("emeraldkeycol11.gif");
					releaseMapBitmap("emeraldkeycol31.gif");
					releaseMapBitmap("emeraldkeycol12.gif");
					releaseMapBitmap("emeraldkeycol32.gif");
					releaseMapBitmap("emeraldkeycol13.gif");
					releaseMapBitmap("emeraldkeycol33.gif");
					break;
				case 4: // key
					releaseMapBitmap("rubykey1.gif");
					releaseMapBitmap("rubykey2.gif");
					releaseMapBitmap("rubykey3.gif");
					releaseMapBitmap("rubykeycol11.gif");
					releaseMapBitmap("rubykeycol31.gif");
					releaseMapBitmap("rubykeycol12.gif");
					releaseMapBitmap("rubykeycol32.gif");
					releaseMapBitmap("rubykeycol13.gif");
					releaseMapBitmap("rubykeycol33.gif");
					break;
				case 5: // key
					releaseMapBitmap("ruby2key1.gif");
					releaseMapBitmap("ruby2key2.gif");
					releaseMapBitmap("ruby2key3.gif");
					releaseMapBitmap("ruby2keycol11.gif");
					releaseMapBitmap("ruby2keycol31.gif");
					releaseMapBitmap("ruby2keycol12.gif");
					releaseMapBitmap("ruby2keycol32.gif");
					releaseMapBitmap("ruby2keycol13.gif");
					releaseMapBitmap("ruby2keycol33.gif");
					break;
				case 6: // key
					releaseMapBitmap("onyxkey1.gif");
					releaseMapBitmap("onyxkey2.gif");
					releaseMapBitmap("onyxkey3.gif");
					releaseMapBitmap("onyxkeycol11.gif");
					releaseMapBitmap("onyxkeycol31.gif");
					releaseMapBitmap("onyxkeycol12.gif");
					releaseMapBitmap("onyxkeycol32.gif");
					releaseMapBitmap("onyxkeycol13.gif");
					releaseMapBitmap("onyxkeycol33.gif");
					break;
				case 7: // key
					releaseMapBitmap("tourqkey1.gif");
					releaseMapBitmap("tourqkey2.gif");
					releaseMapBitmap("tourqkey3.gif");
					releaseMapBitmap("tourqkeycol11.gif");
					releaseMapBitmap("tourqkeycol31.gif");
					releaseMapBitmap("tourqkeycol12.gif");
					releaseMapBitmap("tourqkeycol32.gif");
					releaseMapBitmap("tourqkeycol13.gif");
					releaseMapBitmap("tourqkeycol33.gif");
					break;			
				case 8: // key
					releaseMapBitmap("wingedkey1.gif");
					releaseMapBitmap("wingedkey2.gif");
					releaseMapBitmap("wingedkey3.gif");
					releaseMapBitmap("wingedkeycol11.gif");
					releaseMapBitmap("wingedkeycol31.gif");
					releaseMapBitmap("wingedkeycol12.gif");
					releaseMapBitmap("wingedkeycol32.gif");
					releaseMapBitmap("wingedkeycol13.gif");
					releaseMapBitmap("wingedkeycol33.gif");
					break;			
				case 9: // key
					releaseMapBitmap("masterkey1.gif");
					releaseMapBitmap("masterkey2.gif");
					releaseMapBitmap("masterkey3.gif");
					releaseMapBitmap("masterkeycol11.gif");
					releaseMapBitmap("masterkeycol31.gif");
					releaseMapBitmap("masterkeycol12.gif");
					releaseMapBitmap("masterkeycol32.gif");
					releaseMapBitmap("masterkeycol13.gif");
					releaseMapBitmap("masterkeycol33.gif");
					break;
				case 10: // key
					releaseMapBitmap("rakey1.gif");
					releaseMapBitmap("rakey2.gif");
					releaseMapBitmap("rakey3.gif");
					releaseMapBitmap("rakeycol11.gif");
					releaseMapBitmap("rakeycol31.gif");
					releaseMapBitmap("rakeycol12.gif");
					releaseMapBitmap("rakeycol32.gif");
					releaseMapBitmap("rakeycol13.gif");
					releaseMapBitmap("rakeycol33.gif");
					break;
				case 11: // key
					releaseMapBitmap("skeletonkey1.gif");
					releaseMapBitmap("skeletonkey2.gif");
					releaseMapBitmap("skeletonkey3.gif");
					releaseMapBitmap("skeletonkeycol11.gif");
					releaseMapBitmap("skeletonkeycol31.gif");
					releaseMapBitmap("skeletonkeycol12.gif");
					releaseMapBitmap("skeletonkeycol32.gif");
					releaseMapBitmap("skeletonkeycol13.gif");
					releaseMapBitmap("skeletonkeycol33.gif");
					break;
				case 12:
					releaseMapBitmap("gemhole1.gif");
					releaseMapBitmap("gemhole2.gif");
					releaseMapBitmap("gemhole3.gif");
					releaseMapBitmap("gemholecol11.gif");
					releaseMapBitmap("gemholecol31.gif");
					releaseMapBitmap("gemholecol12.gif");
					releaseMapBitmap("gemholecol32.gif");
					releaseMapBitmap("gemholecol13.gif");
					releaseMapBitmap("gemholecol33.gif");
					break;
				case 14:
					releaseMapBitmap("walldrain1.gif");
					releaseMapBitmap("walldrain2.gif");
					releaseMapBitmap("walldrain3.gif");
					releaseMapBitmap("walldraincol11.gif");
					releaseMapBitmap("walldraincol12.gif");
					releaseMapBitmap("walldraincol13.gif");
					releaseMapBitmap("walldraincol31.gif");
					releaseMapBitmap("walldraincol32.gif");
					releaseMapBitmap("walldraincol33.gif");
					break;
				// Eight files, not nine: col1Sprites[2] was blankBitmap, not a loaded file.
				case 15:
					releaseMapBitmap("wallcrack1.gif");
					releaseMapBitmap("wallcrack2.gif");
					releaseMapBitmap("wallcrack3.gif");
					releaseMapBitmap("wallcrackcol11.gif");
					releaseMapBitmap("wallcrackcol12.gif");
					releaseMapBitmap("wallcrackcol31.gif");
					releaseMapBitmap("wallcrackcol32.gif");
					releaseMapBitmap("wallcrackcol33.gif");
					break;			
				case 16: // key
					releaseMapBitmap("blockkey1.gif");
					releaseMapBitmap("blockkey2.gif");
					releaseMapBitmap("blockkey3.gif");
					releaseMapBitmap("blockkeycol11.gif");
					releaseMapBitmap("blockkeycol12.gif");
					releaseMapBitmap("blockkeycol13.gif");
					releaseMapBitmap("blockkeycol31.gif");
					releaseMapBitmap("blockkeycol32.gif");
					releaseMapBitmap("blockkeycol33.gif");
					break;			
				case 17: // key
					releaseMapBitmap("crosskey1.gif");
					releaseMapBitmap("crosskey2.gif");
					releaseMapBitmap("crosskey3.gif");
					releaseMapBitmap("crosskeycol11.gif");
					releaseMapBitmap("crosskeycol12.gif");
					releaseMapBitmap("crosskeycol13.gif");
					releaseMapBitmap("crosskeycol31.gif");
					releaseMapBitmap("crosskeycol32.gif");
					releaseMapBitmap("crosskeycol33.gif");
					break;		
				case 18: // key
					releaseMapBitmap("doublekey1.gif");
					releaseMapBitmap("doublekey2.gif");
					releaseMapBitmap("doublekey3.gif");
					releaseMapBitmap("doublekeycol11.gif");
					releaseMapBitmap("doublekeycol12.gif");
					releaseMapBitmap("doublekeycol13.gif");
					releaseMapBitmap("doublekeycol31.gif");
					releaseMapBitmap("doublekeycol32.gif");
					releaseMapBitmap("doublekeycol33.gif");
					break;			
				case 19: // key
					releaseMapBitmap("iron2key1.gif");
					releaseMapBitmap("iron2key2.gif");
					releaseMapBitmap("iron2key3.gif");
					releaseMapBitmap("iron2keycol11.gif");
					releaseMapBitmap("iron2keycol12.gif");
					releaseMapBitmap("iron2keycol13.gif");
					releaseMapBitmap("iron2keycol31.gif");
					releaseMapBitmap("iron2keycol32.gif");
					releaseMapBitmap("iron2keycol33.gif");
					break;		
				case 20: // key
					releaseMapBitmap("solidkey1.gif");
					releaseMapBitmap("solidkey2.gif");
					releaseMapBitmap("solidkey3.gif");
					releaseMapBitmap("solidkeycol11.gif");
					releaseMapBitmap("solidkeycol12.gif");
					releaseMapBitmap("solidkeycol13.gif");
					releaseMapBitmap("solidkeycol31.gif");
					releaseMapBitmap("solidkeycol32.gif");
					releaseMapBitmap("solidkeycol33.gif");
					break;			
				case 21: // key
					releaseMapBitmap("squarekey1.gif");
					releaseMapBitmap("squarekey2.gif");
					releaseMapBitmap("squarekey3.gif");
					releaseMapBitmap("squarekeycol11.gif");
					releaseMapBitmap("squarekeycol12.gif");
					releaseMapBitmap("squarekeycol13.gif");
					releaseMapBitmap("squarekeycol31.gif");
					releaseMapBitmap("squarekeycol32.gif");
					releaseMapBitmap("squarekeycol33.gif");
					break;		
				case 22: // key
					releaseMapBitmap("topazkey1.gif");
					releaseMapBitmap("topazkey2.gif");
					releaseMapBitmap("topazkey3.gif");
					releaseMapBitmap("topazkeycol11.gif");
					releaseMapBitmap("topazkeycol12.gif");
					releaseMapBitmap("topazkeycol13.gif");
					releaseMapBitmap("topazkeycol31.gif");
					releaseMapBitmap("topazkeycol32.gif");
					releaseMapBitmap("topazkeycol33.gif");
					break;	
			}
			// Once released, all nine slots are cleared, so this square keeps no reference to a
			// freed bitmap.
			int c = 0;
			while (c < 3)
			{
				centerSprites[c] = null;
				col1Sprites[c] = null;
				col3Sprites[c] = null;
				++c;
			}
		}
		else if (res == RES_TYPE_COIN_SLOT)
		{
			releaseMapBitmap("coinslot1.gif");
			releaseMapBitmap("coinslot2.gif");
			releaseMapBitmap("coinslot3.gif");
			releaseMapBitmap("coinslotcol11.gif");
			releaseMapBitmap("coinslotcol31.gif");
			releaseMapBitmap("coinslotcol12.gif");
			releaseMapBitmap("coinslotcol32.gif");
			releaseMapBitmap("coinslotcol13.gif");
			releaseMapBitmap("coinslotcol33.gif");
			int c = 0;
			while (c < 3)
			{
				centerSprites[c] = null;
				col1Sprites[c] = null;
				col3Sprites[c] = null;
				++c;
			}
		}
	}
	/**
	 * Handles a tap or swipe on a slide switch. It acts only when the party faces the switch's
	 * side_, no countdown is running (changeCount_ zero, neither delaying_ nor resetting_), and
	 * the switch is reusable or not yet used. The action mirrors tryTrigger, but it tests blockers
	 * with hasBlocker against a frontMap that may be null. A blocked map change sets delaying_
	 * instead of failing, and the code after the switch hands the retry to updateChange.
	 */
	@Override
	public void onTouch(Rect swipe)
	{
		WallSwitchParam parm = (WallSwitchParam) this.mapParam;
		MapCell frontMap = DungeonState.getSquare(parm.targetPos_);
		
		// A switch whose target is its own position drives no other square. frontMap becomes null,
		// the null tests in each action skip the target call, and switchState_ still flips.
		if (parm.pos_.equals(parm.targetPos_))
			frontMap = null;
		
		if (parm.type_ == RES_TYPE_SLIDE_SWITCH && DungeonData.partyFacing_ == parm.side_ && parm.changeCount_ == 0 && (!parm.delaying_) && (!parm.resetting_) && (parm.isReusable_ || (!parm.wasUsed_)))
		{
			MapParam newMap = MapModule.getMapParam(parm.changeToMapId_);
			MapParam oldMap = MapModule.getMapParam(parm.oldMapId_);
			// A swipe with left and top both -1 skips the hit test; any other swipe must overlap
			// the centre picture. For example, the stone button (row 0) has spriteXs[0] 127 and
			// spriteYs[0] 67, so the area starts at (191, 89) and spans the width and height of
			// centerSprites[0].
			if (swipe.left != -1 || swipe.top != -1)
			{
				Rect matchArea = new Rect(spriteXs[0] + 64, spriteYs[0] + 22, spriteXs[0] + 64 + centerSprites[0].getWidth(), spriteYs[0] + 22 + centerSprites[0].getHeight());
	
				if (!swipe.intersects(matchArea.left, matchArea.top, matchArea.right, matchArea.bottom))
				{
					return;
				}
			}
			
			// The click sound plays only on the party's level and only for a swipe that has a
			// position.
			if (parm.pos_.level_ == PlayData.getPartyLevel() && (swipe.left != -1 || swipe.top != -1))
				SoundPlayer.play("switch.wav", parm.pos_.xx_, parm.pos_.yy_);
			
			// With a delay the action is not done now. updateChange fires it through tryTrigger
			// once delay_ ticks have passed.
			if (parm.delay_ > 0)
			{
				parm.delaying_ = true;
			}
			else
			{
				// actionType_ picks what happens to the target: 0 trigger, 1 onStep, 2 onRelease,
				// 3 step when switchState_ is false and release when it is true, 4 the reverse of
				// 3, 5 swap the target square back and forth, 6 always switch to changeToMapId_, 7
				// start a sound, 8 stop it. Cases 0-4 flip switchState_ here. Cases 5 and 6 flip
				// it inside switchToNewMap or switchBackMap, so it changes only when the swap
				// really happens.
				switch (parm.actionType_)
				{
					case 0:
						if (frontMap != null)
							frontMap.trigger();
						parm.switchState_ = !parm.switchState_;
						break;
					case 1:
						if (frontMap != null)
							frontMap.onStep();
						parm.switchState_ = !parm.switchState_;
						break;
					case 2:
						if (frontMap != null)
							frontMap.onRelease();
						parm.switchState_ = !parm.switchState_;
						break;
					case 3:
						if (frontMap != null)
						{
							if (!parm.switchState_)
								frontMap.onStep();
							else
								frontMap.onRelease();
						}
						parm.switchState_ = !parm.switchState_;
						break;
					case 4:
						if (frontMap != null)
						{
							if (!parm.switchState_)
								frontMap.onRelease();
							else
								frontMap.onStep();
						}
						parm.switchState_ = !parm.switchState_;
						break;
					case 5:
						if (!parm.switchState_)
						{
							// The occupancy test runs only when the incoming square is impassable
							// or has map id '>'; an occupied target then sets delaying_. delaying_
							// was false on entry, so the assignment can only set it. A target
							// holding projectiles also defers the swap when the incoming square
							// cannot pass them.
							if (!newMap.isPassable_ || newMap.getMapId() == '>')
								parm.delaying_ = hasBlocker(frontMap, parm.targetPos_);
							if (!parm.delaying_ && !newMap.canPassProjs_ && frontMap != null && frontMap.mapParam.numProj_ > 0)
								parm.delaying_ = true;
							if (!parm.delaying_)
								this.switchToNewMap();
						}
						else
						{
							// The same two tests, made against oldMap because this branch switches
							// the target back.
							if (!oldMap.isPassable_ || oldMap.getMapId() == '>')
								parm.delaying_ = hasBlocker(frontMap, parm.targetPos_);
							if (!parm.delaying_ && !oldMap.canPassProjs_ && frontMap != null && frontMap.mapParam.numProj_ > 0)
								parm.delaying_ = true;
							if (!parm.delaying_)
								this.switchBackMap();
						}
						break;
					// Same blocking rules as case 5 in the forward direction. This case never
					// calls switchBackMap, and switchState_ still flips on each switch.
					case 6:
						if (!newMap.isPassable_ || newMap.getMapId() == '>')
							parm.delaying_ = hasBlocker(frontMap, parm.targetPos_);
						if (!parm.delaying_ && !newMap.canPassProjs_ && frontMap != null && frontMap.mapParam.numProj_ > 0)
							parm.delaying_ = true;
						if (!parm.delaying_)
							this.switchToNewMap();
						break;
					case 7:
						// The sound is placed at the target's coordinates, not the switch's, and
						// loopSound_ is passed through.
						SoundPlayer.startSound(parm.soundString_, parm.targetPos_.xx_, parm.targetPos_.yy_, parm.loopSound_);
						break;
					case 8:
						SoundPlayer.stopSound(parm.abrupt_);
				}
			}
			// wasUsed_ is set even when the action was only deferred, so a switch that is not
			// reusable is spent from this moment.
			parm.wasUsed_ = true;
			
			// Always true here, because the outer test admits only slide switches. The pictures
			// change now whether the action ran or was deferred.
			if (parm.type_ == RES_TYPE_SLIDE_SWITCH)
			{
				this.swapSprites();
				GameView.currentStage.setState(4);
			}
			
			// A reset is marked alongside a pending delay. updateChange handles delaying_ first
			// and starts the reset only after the delayed firing succeeds.
			if (parm.delaying_ || parm.reset_ > 0)
			{
				if (parm.reset_ > 0)
				{
					parm.resetting_ = true;
				}
				
				// The square is queued only when there is a countdown to run. An immediate action
				// with no reset ends here with changeCount_ still 0.
				MapModule.addMapToChange(parm.pos_);
			}
		}
	}
	/**
	 * Moves the pending countdown on by one tick per call. In the delay phase changeCount_ climbs
	 * until it passes delay_, then tryTrigger runs; if it is refused, the count steps back one, so
	 * every later call retries. For example, with delay_ 2, calls 1 and 2 bring the count to 1 and
	 * 2, and call 3 reaches 3 and fires. Returns true while a phase is still running and false
	 * once nothing is pending.
	 */
	@Override
	public boolean updateChange()
	{
		WallSwitchParam parm = (WallSwitchParam) this.mapParam;
		
		if (parm.delaying_)
		{
			++parm.changeCount_;
			if (parm.changeCount_ > parm.delay_)
			{
				if (this.tryTrigger())
				{
					parm.delaying_ = false;
					parm.changeCount_ = 0;
					// With no reset the work ends here. Otherwise resetting_ is set and control
					// falls through to return true, so the next call starts the reset count.
					if (parm.reset_ == 0)
						return (false);
					else
						parm.resetting_ = true;
				}
				else
					--parm.changeCount_;
			}
		}
		else if (parm.resetting_)
		{
			// The reset count starts from 0, because the successful firing cleared changeCount_.
			// It fires once the count passes reset_, for example on the fourth call when reset_ is
			// 3.
			++parm.changeCount_;
			if (parm.changeCount_ > parm.reset_)
			{
				// With resetNoTrigger_ set, the reset ends without running the action again, so
				// the pictures must be swapped back here. When tryTrigger runs instead, it swaps
				// them itself, because delaying_ is false by then.
				if (parm.resetNoTrigger_ || tryTrigger())
				{
					parm.resetting_ = false;
					parm.changeCount_ = 0;
					if (parm.resetNoTrigger_ && (parm.type_ == RES_TYPE_SLIDE_SWITCH))
					{
						this.swapSprites();
						GameView.currentStage.setState(4);
					}
					return (false);
				}
				else
					--parm.changeCount_;
			}
		}
		else
			return (false);
		
		return (true);
	}

	/**
	 * RES_TYPE_* values are compared with type_, and SLIDE_TYPE_* values with picNumber_ of slide
	 * switches. The two zeros belong to different fields and do not clash.
	 */
	private static final int RES_TYPE_SLIDE_SWITCH = 0;
	private static final int SLIDE_TYPE_BUTTON = 0;
	private static final int SLIDE_TYPE_CRACK_NORM = 7;
	private static final int SLIDE_TYPE_DEMON_MSK = 10;
	private static final int SLIDE_TYPE_SMALL_BTN = 2;
	private static final int SLIDE_TYPE_RING = 6;
	private static final int SLIDE_TYPE_GREEN_GEM = 3;
	private static final int SLIDE_TYPE_BLUE_GEM = 4;
	private static final int SLIDE_TYPE_RED_GEM = 5;
	private static final int SLIDE_TYPE_CHAOS_SYM = 8;
	private static final int RES_TYPE_HOLE_SWITCH = 1;
	private static final int RES_TYPE_COIN_SLOT = 2;
	
	/**
	 * Reports whether item key would be accepted now, without changing any state. It refuses on
	 * the same gates as onUseItem and also requires the switch to be on the party's level. Slide
	 * switches accept any item. Other kinds need the item id to equal keyNumber_, or, when
	 * pickLock_ is nonzero, the lock-pick item whose unique id equals PlayData.inhandItemId_.
	 */
	public boolean canOpenWith(ItemParam key)
	{
		WallSwitchParam parm = (WallSwitchParam) this.mapParam;
		boolean localView = true;
		
		if (DungeonData.partyFacing_ != parm.side_ 
			|| parm.changeCount_ != 0
			|| parm.pos_.level_ != PlayData.getPartyLevel()
			|| parm.delaying_ || parm.resetting_
			|| ((!parm.isReusable_ ) && (parm.wasUsed_)))
		{
			localView = false;
		}
		else if (parm.type_ != RES_TYPE_SLIDE_SWITCH)
		{
			// Only hole switches and coin slots check which item is offered.
			if (key.getItemId() != parm.keyNumber_)
			{
				if (parm.pickLock_ != 0 && key.getItemId() == Def.ITEM_LOCK_PINCKS)
				{
					int equipId = PlayData.inhandItemId_;
					if (equipId == 0 || equipId != key.getUId())
						localView = false;
				}
				else
					localView = false;
			}
		}
		
		return (localView);
	}
	/**
	 * Applies item key to the switch. Each refusal returns true, the same value the last line
	 * returns when consumesKey_ is false. Slide switches fire with any item. Hole switches need
	 * the matching key or a successful lock pick. Coin slots count matching coins in keysGotten_
	 * and fire once keysNeeded_ is reached.
	 */
	@Override
	public boolean onUseItem(Rect swipe, ItemParam key)
	{
		WallSwitchParam parm = (WallSwitchParam) this.mapParam;

		if (DungeonData.partyFacing_ != parm.side_ 
			|| parm.changeCount_ != 0
			|| parm.delaying_ 
			|| parm.resetting_
			|| ((!parm.isReusable_ ) && (parm.wasUsed_)))
		{
			return (true);
		}
		// Uses the same hit rectangle as onTouch, so an item only applies when the swipe overlaps
		// the centre picture; a swipe at -1,-1 skips the test.
		if (swipe.left != -1 || swipe.top != -1)
		{
			Rect matchArea = new Rect(spriteXs[0] + 64, spriteYs[0] + 22, spriteXs[0] + 64 + centerSprites[0].getWidth(), spriteYs[0] + 22 + centerSprites[0].getHeight());

			if (!swipe.intersects(matchArea.left, matchArea.top, matchArea.right, matchArea.bottom))
			{
				return (true);
			}
		}
		
		MapParam newMap = MapModule.getMapParam(parm.changeToMapId_);
		MapCell frontMap = DungeonState.getSquare(parm.targetPos_);
		MapParam oldMap = MapModule.getMapParam(parm.oldMapId_);
		
		// A switch that targets its own position gets a null frontMap, as in onTouch.
		if (parm.pos_.equals(parm.targetPos_))
			frontMap = null;
		
		// a coin slot counts each fitting coin until enough have been put in
		int equipId;
		// The switch does not fire when all three hold: it is not a slide switch; the item is not
		// the key, or it is a coin that leaves keysGotten_ below keysNeeded_; and the lock-pick
		// route does not apply. The ++ runs only for a matching item on a switch that is not a
		// hole switch, because || stops at a mismatched item. For example, with keysNeeded_ 3 and
		// keysGotten_ 0, the first two coins raise the count to 1 and 2, and the third makes it 3
		// and fires.
		if (parm.type_ != RES_TYPE_SLIDE_SWITCH
			&& (key.getItemId() != parm.keyNumber_ || (parm.type_ != RES_TYPE_HOLE_SWITCH && ++parm.keysGotten_ < parm.keysNeeded_))
			&& (parm.pickLock_ <= 0 || key.getItemId() != Def.ITEM_LOCK_PINCKS || (equipId = PlayData.inhandItemId_) == 0 || equipId != key.getUId()))
		{
			// the switch does not fire; only a coin that is still short of the count is taken
			if (key.getItemId() != parm.keyNumber_ || parm.type_ != RES_TYPE_COIN_SLOT || parm.pos_.level_ != PlayData.getPartyLevel())
			{
				return (true);
			}
			// Reached only by a matching coin on the party's level. Control skips the else branch
			// and reaches the final return without firing.
			SoundPlayer.play("switch.wav", parm.pos_.xx_, parm.pos_.yy_);
		}
		else
		{
			// attempt to open the lock
			if (parm.pos_.level_ == PlayData.getPartyLevel() && (swipe.left != -1 || swipe.top != -1))
				SoundPlayer.play("switch.wav", parm.pos_.xx_, parm.pos_.yy_);
			// Picking is rolled whenever the item is the lock picks on a pickable lock, even when
			// the picks are also the switch's key. odds is jobLevel_[1] times dexterity_ divided
			// by ten in integer arithmetic, and the pick fails when odds is below a roll of 0-39
			// plus pickLock_. For example, jobLevel_[1] 5, dexterity_ 40 and pickLock_ 10 give
			// odds 20, so rolls 0-10 succeed: 11 chances in 40.
			if (parm.pickLock_ > 0 && key.getItemId() == Def.ITEM_LOCK_PINCKS)
			{
				HeroInstance leader = DungeonState.getLeaderHero();
				int odds = (leader.heroParam.jobLevel_[1] * leader.heroParam.status_.dexterity_ / 10);
				int difficulty = parm.pickLock_;
				if (odds < DungeonState.random.nextInt(40) + difficulty)
				{	
					// Undoes the increment made in the test above, so a failed pick on a coin slot
					// whose key is the picks does not count as a coin.
					if (parm.type_ == RES_TYPE_COIN_SLOT && key.getItemId() == parm.keyNumber_)
						--parm.keysGotten_;
					// With showMessagesOnce set, the failure message appears only the first time;
					// otherwise it appears on every failure.
					if (!GameFlags.pickFailShown)
					{
						MessageLog mlog = GameView.currentStage.messageView;
						mlog.addMessage(new StringBuilder().append(leader.heroParam.name_).append(" fails to pick the lock.").toString(), 4);
						if (GameFlags.showMessagesOnce)
						{
							GameFlags.pickFailShown = true;
						}
					}
					return(true);
				}
				else
				{
					// The unlock sound sits inside this check, so once pickSuccessShown is set it
					// is skipped along with the message.
					if (!GameFlags.pickSuccessShown)
					{
						if (parm.pos_.level_ == PlayData.getPartyLevel() && (swipe.left != -1 || swipe.top != -1))
							SoundPlayer.play("unlock.wav", parm.pos_.xx_, parm.pos_.yy_);
						MessageLog mlog = GameView.currentStage.messageView;
						mlog.addMessage(new StringBuilder().append(leader.heroParam.name_).append(" picks the lock.").toString(), 4);
						if (GameFlags.showMessagesOnce)
						{
							GameFlags.pickSuccessShown = true;
						}
					}
					
					// Each successful pick passes the 'n' code and 1 to the leader's gainSkillXp,
					// whether or not the message was shown.
					leader.gainSkillXp('n', 1);
					// On a coin slot the picks stand in for one coin. If that still leaves the
					// count short, the method returns without firing, and the result again depends
					// on consumesKey_.
					if (parm.type_ == RES_TYPE_COIN_SLOT && key.getItemId() != parm.keyNumber_)
					{
						++parm.keysGotten_;
						if (parm.keysGotten_ < parm.keysNeeded_)
						{
							return (!parm.consumesKey_);
						}
					}
					
				}
			}
			// Set back to 0 when a coin slot fires, so the next round of coins starts from
			// nothing.
			if (parm.type_ == RES_TYPE_COIN_SLOT)
				parm.keysGotten_ = 0;
			
			// From here the flow matches onTouch: run or defer the action, mark the switch used,
			// swap slide pictures, and queue a countdown when one is needed.
			if (parm.delay_ > 0)
			{
				parm.delaying_ = true;
			}
			else
			{
				switch (parm.actionType_)
				{
					case 0:
						if (frontMap != null)
							frontMap.trigger();
						parm.switchState_ = !parm.switchState_;
						break;
					case 1:
						if (frontMap != null)
							frontMap.onStep();
						parm.switchState_ = !parm.switchState_;
						break;
					case 2:
						if (frontMap != null)
							frontMap.onRelease();
						parm.switchState_ = !parm.switchState_;
						break;
					case 3:
						if (frontMap != null)
						{
							if (!parm.switchState_)
								frontMap.onStep();
							else
								frontMap.onRelease();
						}
						parm.switchState_ = !parm.switchState_;
						break;
					case 4:
						if (frontMap != null)
						{
							if (!parm.switchState_)
								frontMap.onRelease();
							else
								frontMap.onStep();
						}
						parm.switchState_ = !parm.switchState_;
						break;
					case 5:
						if (!parm.switchState_)
						{
							if (!newMap.isPassable_ || newMap.getMapId() == '>')
								parm.delaying_ = hasBlocker(frontMap, parm.targetPos_);
							if (!parm.delaying_ && !newMap.canPassProjs_ && frontMap != null && frontMap.mapParam.numProj_ > 0)
								parm.delaying_ = true;
							if (!parm.delaying_)
								this.switchToNewMap();
						}
						else
						{
							if (!oldMap.isPassable_ || oldMap.getMapId() == '>')
								parm.delaying_ = hasBlocker(frontMap, parm.targetPos_);
							if (!parm.delaying_ && !oldMap.canPassProjs_ && frontMap != null && frontMap.mapParam.numProj_ > 0)
								parm.delaying_ = true;
							if (!parm.delaying_)
								this.switchBackMap();
						}
						break;
					case 6:
						if (!newMap.isPassable_ || newMap.getMapId() == '>')
							parm.delaying_ = hasBlocker(frontMap, parm.targetPos_);
						if (!parm.delaying_ && !newMap.canPassProjs_ && frontMap != null && frontMap.mapParam.numProj_ > 0)
							parm.delaying_ = true;
						if (!parm.delaying_)
							this.switchToNewMap();
						break;
					case 7:
						SoundPlayer.startSound(parm.soundString_, parm.targetPos_.xx_, parm.targetPos_.yy_, parm.loopSound_);
						break;
					case 8:
						SoundPlayer.stopSound(parm.abrupt_);
				}
			}
			parm.wasUsed_ = true;
			if (parm.type_ == RES_TYPE_SLIDE_SWITCH)
			{
				this.swapSprites();
				GameView.currentStage.setState(4);
			}
			
			if (parm.delaying_ || parm.reset_ > 0)
			{
				if (parm.reset_ > 0)
				{
					parm.resetting_ = true;
				}
				
				MapModule.addMapToChange(parm.pos_);
			}
			
			// Called for every kind that fires, not only slide switches, after the state and
			// pictures have changed.
			GameView.currentStage.setState(4);
		}
		// Returns true only when consumesKey_ is false, the same value every refusal above
		// returns.
		return (!parm.consumesKey_);
	}

	/**
	 * Loads the nine pictures for hole-switch picture keyNumber, then copies row keyNumber of
	 * altXs/altYs into the position slots. keyNumber must lie in 0-22 for that lookup. Picture 15,
	 * the wall crack, uses blankBitmap for col1Sprites[2].
	 */
	public final void loadKeySprites(int keyNumber)
	{
		switch (keyNumber)
		{				
			case 0:
				centerSprites[0] = loadMapBitmap("ironkey1.gif");
				centerSprites[1] = loadMapBitmap("ironkey2.gif");
				centerSprites[2] = loadMapBitmap("ironkey3.gif");
				col1Sprites[0] = loadMapBitmap("ironkeycol11.gif");
				col3Sprites[0] = loadMapBitmap("ironkeycol31.gif");
				col1Sprites[1] = loadMapBitmap("ironkeycol12.gif");
				col3Sprites[1] = loadMapBitmap("ironkeycol32.gif");
				col1Sprites[2] = loadMapBitmap("ironkeycol13.gif");
				col3Sprites[2] = loadMapBitmap("ironkeycol33.gif");
				break;
			case 1:
				centerSprites[0] = loadMapBitmap("brasskey1.gif");
				centerSprites[1] = loadMapBitmap("brasskey2.gif");
				centerSprites[2] = loadMapBitmap("brasskey3.gif");
				col1Sprites[0] = loadMapBitmap("brasskeycol11.gif");
				col3Sprites[0] = loadMapBitmap("brasskeycol31.gif");
				col1Sprites[1] = loadMapBitmap("brasskeycol12.gif");
				col3Sprites[1] = loadMapBitmap("brasskeycol32.gif");
				col1Sprites[2] = loadMapBitmap("brasskeycol13.gif");
				col3Sprites[2] = loadMapBitmap("brasskeycol33.gif");
				break;
			case 2:
				centerSprites[0] = loadMapBitmap("goldkey1.gif");
				centerSprites[1] = loadMapBitmap("goldkey2.gif");
				centerSprites[2] = loadMapBitmap("goldkey3.gif");
				col1Sprites[0] = loadMapBitmap("goldkeycol11.gif");
				col3Sprites[0] = loadMapBitmap("goldkeycol31.gif");
				col1Sprites[1] = loadMapBitmap("goldkeycol12.gif");
				col3Sprites[1] = loadMapBitmap("goldkeycol32.gif");
				col1Sprites[2] = loadMapBitmap("goldkeycol13.gif");
				col3Sprites[2] = loadMapBitmap("goldkeycol33.gif");
				break;
			case 3:
				centerSprites[0] = loadMapBitmap("emeraldkey1.gif");
				centerSprites[1] = loadMapBitmap("emeraldkey2.gif");
				centerSprites[2] = loadMapBitmap("emeraldkey3.gif");
				col1Sprites[0] = loadMapBitmap("emeraldkeycol11.gif");
				col3Sprites[0] = loadMapBitmap("emeraldkeycol31.gif");
				col1Sprites[1] = loadMapBitmap("emeraldkeycol12.gif");
				col3Sprites[1] = loadMapBitmap("emeraldkeycol32.gif");
				col1Sprites[2] = loadMapBitmap("emeraldkeycol13.gif");
				col3Sprites[2] = loadMapBitmap("emeraldkeycol33.gif");
				break;
			case 4:
				centerSprites[0] = loadMapBitmap("rubykey1.gif");
				centerSprites[1] = loadMapBitmap("rubykey2.gif");
				centerSprites[2] = loadMapBitmap("rubykey3.gif");
				col1Sprites[0] = loadMapBitmap("rubykeycol11.gif");
				col3Sprites[0] = loadMapBitmap("rubykeycol31.gif");
				col1Sprites[1] = loadMapBitmap("rubykeycol12.gif");
				col3Sprites[1] = loadMapBitmap("rubykeycol32.gif");
				col1Sprites[2] = loadMapBitmap("rubykeycol13.gif");
				col3Sprites[2] = loadMapBitmap("rubykeycol33.gif");
				break;
			case 5:
				centerSprites[0] = loadMapBitmap("ruby2key1.gif");
				centerSprites[1] = loadMapBitmap("ruby2key2.gif");
				centerSprites[2] = loadMapBitmap("ruby2key3.gif");
				col1Sprites[0] = loadMapBitmap("ruby2keycol11.gif");
				col3Sprites[0] = loadMapBitmap("ruby2keycol31.gif");
				col1Sprites[1] = loadMapBitmap("ruby2keycol12.gif");
				col3Sprites[1] = loadMapBitmap("ruby2keycol32.gif");
				col1Sprites[2] = loadMapBitmap("ruby2keycol13.gif");
				col3Sprites[2] = loadMapBitmap("ruby2keycol33.gif");
				break;
			case 6:
				centerSprites[0] = loadMapBitmap("onyxkey1.gif");
				centerSprites[1] = loadMapBitmap("onyxkey2.gif");
				centerSprites[2] = loadMapBitmap("onyxkey3.gif");
				col1Sprites[0] = loadMapBitmap("onyxkeycol11.gif");
				col3Sprites[0] = loadMapBitmap("onyxkeycol31.gif");
				col1Sprites[1] = loadMapBitmap("onyxkeycol12.gif");
				col3Sprites[1] = loadMapBitmap("onyxkeycol32.gif");
				col1Sprites[2] = loadMapBitmap("onyxkeycol13.gif");
				col3Sprites[2] = loadMapBitmap("onyxkeycol33.gif");
				break;
			case 7:
				centerSprites[0] = loadMapBitmap("tourqkey1.gif");
				centerSprites[1] = loadMapBitmap("tourqkey2.gif");
				centerSprites[2] = loadMapBitmap("tourqkey3.gif");
				col1Sprites[0] = loadMapBitmap("tourqkeycol11.gif");
				col3Sprites[0] = loadMapBitmap("tourqkeycol31.gif");
				col1Sprites[1] = loadMapBitmap("tourqkeycol12.gif");
				col3Sprites[1] = loadMapBitmap("tourqkeycol32.gif");
				col1Sprites[2] = loadMapBitmap("tourqkeycol13.gif");
				col3Sprites[2] = loadMapBitmap("tourqkeycol33.gif");
				break;			
			case 8:
				centerSprites[0] = loadMapBitmap("wingedkey1.gif");
				centerSprites[1] = loadMapBitmap("wingedkey2.gif");
				centerSprites[2] = loadMapBitmap("wingedkey3.gif");
				col1Sprites[0] = loadMapBitmap("wingedkeycol11.gif");
				col3Sprites[0] = loadMapBitmap("wingedkeycol31.gif");
				col1Sprites[1] = loadMapBitmap("wingedkeycol12.gif");
				col3Sprites[1] = loadMapBitmap("wingedkeycol32.gif");
				col1Sprites[2] = loadMapBitmap("wingedkeycol13.gif");
				col3Sprites[2] = loadMapBitmap("wingedkeycol33.gif");
				break;			
			case 9:
				centerSprites[0] = loadMapBitmap("masterkey1.gif");
				centerSprites[1] = loadMapBitmap("masterkey2.gif");
				centerSprites[2] = loadMapBitmap("masterkey3.gif");
				col1Sprites[0] = loadMapBitmap("masterkeycol11.gif");
				col3Sprites[0] = loadMapBitmap("masterkeycol31.gif");
				col1Sprites[1] = loadMapBitmap("masterkeycol12.gif");
				col3Sprites[1] = loadMapBitmap("masterkeycol32.gif");
				col1Sprites[2] = loadMapBitmap("masterkeycol13.gif");
				col3Sprites[2] = loadMapBitmap("masterkeycol33.gif");
				break;
			case 10:
				centerSprites[0] = loadMapBitmap("rakey1.gif");
				centerSprites[1] = loadMapBitmap("rakey2.gif");
				centerSprites[2] = loadMapBitmap("rakey3.gif");
				col1Sprites[0] = loadMapBitmap("rakeycol11.gif");
				col3Sprites[0] = loadMapBitmap("rakeycol31.gif");
				col1Sprites[1] = loadMapBitmap("rakeycol12.gif");
				col3Sprites[1] = loadMapBitmap("rakeycol32.gif");
				col1Sprites[2] = loadMapBitmap("rakeycol13.gif");
				col3Sprites[2] = loadMapBitmap("rakeycol33.gif");
				break;
			case 11:
				centerSprites[0] = loadMapBitmap("skeletonkey1.gif");
				centerSprites[1] = loadMapBitmap("skeletonkey2.gif");
				centerSprites[2] = loadMapBitmap("skeletonkey3.gif");
				col1Sprites[0] = loadMapBitmap("skeletonkeycol11.gif");
				col3Sprites[0] = loadMapBitmap("skeletonkeycol31.gif");
				col1Sprites[1] = loadMapBitmap("skeletonkeycol12.gif");
				col3Sprites[1] = loadMapBitmap("skeletonkeycol32.gif");
				col1Sprites[2] = loadMapBitmap("skeletonkeycol13.gif");
				col3Sprites[2] = loadMapBitmap("skeletonkeycol33.gif");
				break;
			case 12:
				centerSprites[0] = loadMapBitmap("gemhole1.gif");
				centerSprites[1] = loadMapBitmap("gemhole2.gif");
				centerSprites[2] = loadMapBitmap("gemhole3.gif");
				col1Sprites[0] = loadMapBitmap("gemholecol11.gif");
				col3Sprites[0] = loadMapBitmap("gemholecol31.gif");
				col1Sprites[1] = loadMapBitmap("gemholecol12.gif");
				col3Sprites[1] = loadMapBitmap("gemholecol32.gif");
				col1Sprites[2] = loadMapBitmap("gemholecol13.gif");
				col3Sprites[2] = loadMapBitmap("gemholecol33.gif");
				break;
			case 14:
				centerSprites[0] = loadMapBitmap("walldrain1.gif");
				centerSprites[1] = loadMapBitmap("walldrain2.gif");
				centerSprites[2] = loadMapBitmap("walldrain3.gif");
				col1Sprites[0] = loadMapBitmap("walldraincol11.gif");
				col1Sprites[1] = loadMapBitmap("walldraincol12.gif");
				col1Sprites[2] = loadMapBitmap("walldraincol13.gif");
				col3Sprites[0] = loadMapBitmap("walldraincol31.gif");
				col3Sprites[1] = loadMapBitmap("walldraincol32.gif");
				col3Sprites[2] = loadMapBitmap("walldraincol33.gif");
				break;
			case 15:
				centerSprites[0] = loadMapBitmap("wallcrack1.gif");
				centerSprites[1] = loadMapBitmap("wallcrack2.gif");
				centerSprites[2] = loadMapBitmap("wallcrack3.gif");
				col1Sprites[0] = loadMapBitmap("wallcrackcol11.gif");
				col1Sprites[1] = loadMapBitmap("wallcrackcol12.gif");
				// Left blank, matching the zero at entry 5 of altXs row 15; onDeactivate does not
				// release this slot.
				col1Sprites[2] = blankBitmap;
				col3Sprites[0] = loadMapBitmap("wallcrackcol31.gif");
				col3Sprites[1] = loadMapBitmap("wallcrackcol32.gif");
				col3Sprites[2] = loadMapBitmap("wallcrackcol33.gif");
				break;			
			case 16:
				centerSprites[0] = loadMapBitmap("blockkey1.gif");
				centerSprites[1] = loadMapBitmap("blockkey2.gif");
				centerSprites[2] = loadMapBitmap("blockkey3.gif");
				col1Sprites[0] = loadMapBitmap("blockkeycol11.gif");
				col1Sprites[1] = loadMapBitmap("blockkeycol12.gif");
				col1Sprites[2] = loadMapBitmap("blockkeycol13.gif");		
				col3Sprites[0] = loadMapBitmap("blockkeycol31.gif");
				col3Sprites[1] = loadMapBitmap("blockkeycol32.gif");
				col3Sprites[2] = loadMapBitmap("blockkeycol33.gif");
				break;			
			case 17:
				centerSprites[0] = loadMapBitmap("crosskey1.gif");
				centerSprites[1] = loadMapBitmap("crosskey2.gif");
				centerSprites[2] = loadMapBitmap("crosskey3.gif");
				col1Sprites[0] = loadMapBitmap("crosskeycol11.gif");
				col1Sprites[1] = loadMapBitmap("crosskeycol12.gif");
				col1Sprites[2] = loadMapBitmap("crosskeycol13.gif");		
				col3Sprites[0] = loadMapBitmap("crosskeycol31.gif");
				col3Sprites[1] = loadMapBitmap("crosskeycol32.gif");
				col3Sprites[2] = loadMapBitmap("crosskeycol33.gif");
				break;		
			case 18:
				centerSprites[0] = loadMapBitmap("doublekey1.gif");
				centerSprites[1] = loadMapBitmap("doublekey2.gif");
				centerSprites[2] = loadMapBitmap("doublekey3.gif");
				col1Sprites[0] = loadMapBitmap("doublekeycol11.gif");
				col1Sprites[1] = loadMapBitmap("doublekeycol12.gif");
				col1Sprites[2] = loadMapBitmap("doublekeycol13.gif");		
				col3Sprites[0] = loadMapBitmap("doublekeycol31.gif");
				col3Sprites[1] = loadMapBitmap("doublekeycol32.gif");
				col3Sprites[2] = loadMapBitmap("doublekeycol33.gif");
				break;			
			case 19:
				centerSprites[0] = loadMapBitmap("iron2key1.gif");
				centerSprites[1] = loadMapBitmap("iron2key2.gif");
				centerSprites[2] = loadMapBitmap("iron2key3.gif");
				col1Sprites[0] = loadMapBitmap("iron2keycol11.gif");
				col1Sprites[1] = loadMapBitmap("iron2keycol12.gif");
				col1Sprites[2] = loadMapBitmap("iron2keycol13.gif");		
				col3Sprites[0] = loadMapBitmap("iron2keycol31.gif");
				col3Sprites[1] = loadMapBitmap("iron2keycol32.gif");
				col3Sprites[2] = loadMapBitmap("iron2keycol33.gif");
				break;		
			case 20:
				centerSprites[0] = loadMapBitmap("solidkey1.gif");
				centerSprites[1] = loadMapBitmap("solidkey2.gif");
				centerSprites[2] = loadMapBitmap("solidkey3.gif");
				col1Sprites[0] = loadMapBitmap("solidkeycol11.gif");
				col1Sprites[1] = loadMapBitmap("solidkeycol12.gif");
				col1Sprites[2] = loadMapBitmap("solidkeycol13.gif");		
				col3Sprites[0] = loadMapBitmap("solidkeycol31.gif");
				col3Sprites[1] = loadMapBitmap("solidkeycol32.gif");
				col3Sprites[2] = loadMapBitmap("solidkeycol33.gif");
				break;			
			case 21:
				centerSprites[0] = loadMapBitmap("squarekey1.gif");
				centerSprites[1] = loadMapBitmap("squarekey2.gif");
				centerSprites[2] = loadMapBitmap("squarekey3.gif");
				col1Sprites[0] = loadMapBitmap("squarekeycol11.gif");
				col1Sprites[1] = loadMapBitmap("squarekeycol12.gif");
				col1Sprites[2] = loadMapBitmap("squarekeycol13.gif");		
				col3Sprites[0] = loadMapBitmap("squarekeycol31.gif");
				col3Sprites[1] = loadMapBitmap("squarekeycol32.gif");
				col3Sprites[2] = loadMapBitmap("squarekeycol33.gif");
				break;		
			case 22:
				centerSprites[0] = loadMapBitmap("topazkey1.gif");
				centerSprites[1] = loadMapBitmap("topazkey2.gif");
				centerSprites[2] = loadMapBitmap("topazkey3.gif");
				col1Sprites[0] = loadMapBitmap("topazkeycol11.gif");
				col1Sprites[1] = loadMapBitmap("topazkeycol12.gif");
				col1Sprites[2] = loadMapBitmap("topazkeycol13.gif");		
				col3Sprites[0] = loadMapBitmap("topazkeycol31.gif");
				col3Sprites[1] = loadMapBitmap("topazkeycol32.gif");
				col3Sprites[2] = loadMapBitmap("topazkeycol33.gif");
				break;			
		}
		
		// Positions are copied for every key number after its pictures, so the drawing slots and
		// the table row always refer to the same number.
		int c = 0;
		while (c < altXs[keyNumber].length)
		{
			this.spriteXs[c] = altXs[keyNumber][c];
			++c;
		}
		c = 0;
		while (c < altYs[keyNumber].length)
		{
			this.spriteYs[c] = altYs[keyNumber][c];
			++c;
		}

	}
	
	/**
	 * Runs the switch action for a deferred or outside firing and reports whether it happened.
	 * frontMap is used without a null test, so targetPos_ must resolve to a square. A false result
	 * leaves switchState_ and the pictures unchanged, so the caller can retry on a later tick.
	 */
	public final boolean tryTrigger()
	{
		WallSwitchParam parm = (WallSwitchParam) this.mapParam;
		
		MapCell frontMap = DungeonState.getSquare(parm.targetPos_);
		
		MapParam newMap = MapModule.getMapParam(parm.changeToMapId_);
		MapParam oldMap = MapModule.getMapParam(parm.oldMapId_);
		
		// Same action codes as in onTouch. Here cases 0-4 call the target directly, and only cases
		// 5 and 6 can refuse.
		switch (parm.actionType_)
		{
			case 0:
				frontMap.trigger();
				parm.switchState_ = !parm.switchState_;
				break;
			case 1:
				frontMap.onStep();
				parm.switchState_ = !parm.switchState_;
				break;
			case 2:
				frontMap.onRelease();
				parm.switchState_ = !parm.switchState_;
				break;
			case 3:
				if (!parm.switchState_)
				{
					frontMap.onStep();
				}
				else
				{
					frontMap.onRelease();
				}
				parm.switchState_ = !parm.switchState_;
				break;
			case 4:
				if (!parm.switchState_)
				{
					frontMap.onRelease();
				}
				else
				{
					frontMap.onStep();
				}
				parm.switchState_ = !parm.switchState_;
				break;
			case 5:
				if (!parm.switchState_)
				{
					// isClearOfOccupants is the complement of hasBlocker for a square that is not
					// null, so the blocking rule matches onTouch. The difference is that a refusal
					// here returns false and leaves the retry to updateChange.
					if ((!newMap.isPassable_  || (newMap.getMapId() == '>')) && (!isClearOfOccupants(frontMap, parm.targetPos_)))
					{
						return (false);
					}
					if ((!newMap.canPassProjs_) && (frontMap.mapParam.numProj_ > 0))
						return (false);
					this.switchToNewMap();
				}
				else
				{
					if ((!oldMap.isPassable_ || (oldMap.getMapId() == '>')) && (!isClearOfOccupants(frontMap, parm.targetPos_)))
					{
						return (false);
					}
					if ((!oldMap.canPassProjs_) && (frontMap.mapParam.numProj_ > 0))
						return (false);
					this.switchBackMap();
				}
				break;
			case 6:
				if ((!newMap.isPassable_  || (newMap.getMapId() == '>')) && (!isClearOfOccupants(frontMap, parm.targetPos_)))
				{
					return (false);
				}
				if ((!newMap.canPassProjs_) && (frontMap.mapParam.numProj_ > 0))
					return (false);
				this.switchToNewMap();
				break;
			case 7:
				SoundPlayer.startSound(parm.soundString_, parm.targetPos_.xx_, parm.targetPos_.yy_, parm.loopSound_);
				break;
			case 8:
				SoundPlayer.stopSound(parm.abrupt_);
		}

		// When updateChange calls this at the end of a delay, delaying_ is still true. The
		// pictures were already swapped when the switch was used, so they are not swapped again
		// here. Immediate firings and reset firings do swap.
		if ((!parm.delaying_) && (parm.type_ == RES_TYPE_SLIDE_SWITCH))
		{
			this.swapSprites();
		}
		
		// Reached after every completed action, including the sound-only cases 7 and 8.
		GameView.currentStage.setState(4);
		
		return (true);
	}

	/**
	 * Records the uid of the square now at targetPos_ in oldMapId_ so that switchBackMap can
	 * restore it. It then places changeToMapId_ there, flips switchState_, queues the target
	 * position, and passes both ids and retAinItems_ to moveSquareContents. oldMapId_ is rewritten
	 * on every call, so it always names what stood at the target just before the latest switch.
	 */
	public final void switchToNewMap()
	{
		WallSwitchParam parm = (WallSwitchParam) this.mapParam;
		
		parm.oldMapId_ = DungeonState.getSquare(parm.targetPos_).mapParam.getUId();
		DungeonState.setMapSquare(parm.targetPos_, parm.changeToMapId_);
		parm.switchState_ = !parm.switchState_;
		MapModule.addMapToChange(parm.targetPos_);
		DungeonState.moveSquareContents(parm.changeToMapId_, parm.oldMapId_, parm.retAinItems_);
	}

	/**
	 * Puts back the square recorded in oldMapId_ and calls moveSquareContents with the two ids in
	 * the reverse order from switchToNewMap. changeToMapId_ is not changed, so a later forward
	 * switch places the same square again.
	 */
	public final void switchBackMap()
	{
		WallSwitchParam parm = (WallSwitchParam) this.mapParam;
		
		DungeonState.setMapSquare(parm.targetPos_, parm.oldMapId_);
		parm.switchState_ = !parm.switchState_;
		MapModule.addMapToChange(parm.targetPos_);
		DungeonState.moveSquareContents(parm.oldMapId_, parm.changeToMapId_, parm.retAinItems_);
	}

}
