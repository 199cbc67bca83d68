/*
 * Represents one square of a dungeon level and draws what it holds in the party's first-person
 * view. A MapCell wraps a MapParam whose items_ list stores item UIDs; takeItemAt, addItem and
 * removeItemAt edit that list, and activate and deactivate load or unload the matching sprites
 * once per state change before calling their hooks. The empty or constant-returning methods are
 * hooks whose defaults do nothing, for overriding square types. Rendering starts at drawWall,
 * which hands wall cells to drawSquare; drawSquare turns the view cell (row a, column b) into map
 * coordinates and, in two passes, layers items, monsters via drawMonster, projectiles via
 * drawProjectiles and door panels, then adds footprints, poison clouds and flux cages. The static
 * paint, lightTable and currentBitmap are shared by every square, so each step sets the filter and
 * light level it needs before it draws.
 */
package app.dungeon.game;

import android.graphics.Bitmap;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import app.dungeon.graphics.BitmapLoader;
import app.dungeon.graphics.ColorTable;
import app.dungeon.ui.DrawList;
import app.util.TextUtil;
import zaldaTra.param.DoorParam;
import zaldaTra.param.DungeonData;
import zaldaTra.param.ItemModule;
import zaldaTra.param.ItemParam;
import zaldaTra.param.MapParam;
import zaldaTra.param.MapPointParam;
import zaldaTra.param.MonsterParam;
import zaldaTra.param.PitParam;
import zaldaTra.param.PlayData;
import zaldaTra.param.PoisonCloudParam;
import zaldaTra.param.ProjectileParam;
import zaldaTra.param.SpellParam;

import java.io.File;

public class MapCell
{
    public static final Bitmap blankBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
    /**
     * Folder prefix for map pictures: "Maps" followed by the platform's path separator.
     * loadMapBitmap and releaseMapBitmap both start their paths with it.
     */
    public static final String mapDirectory = TextUtil.newBuilder("Maps").append(File.separator).toString();

    /**
     * Shared by every square: drawSquare sets its level from the row being drawn, and colorFor on
     * it gives the multiply colour fed to each LightingColorFilter.
     */
    public static ColorTable lightTable = new ColorTable();
    /**
     * Shared paint whose colour filter is switched on per sprite and cleared with
     * setColorFilter(null) only at fixed points in drawSquare and drawProjectiles, so a filter set
     * for one sprite stays on for the sprites after it until the next reset.
     */
    public static Paint paint = new Paint();
    /**
     * Scratch slot for the bitmap being placed; drawSquare, drawMonster and drawProjectiles assign
     * it before reading its size, and drawProjectiles sets it to null first so that an unset value
     * means nothing to draw.
     */
    public static Bitmap currentBitmap;

    /**
     * Wall pictures indexed [a][b] for drawWall; entries with b equal to 3 are placed so that
     * their right edge sits at the given x.
     */
    public Bitmap[][] frameBitmaps;

    /**
     * Lets activate and deactivate run their sprite loops only on a real change of state; a second
     * call in the same state returns at once.
     */
    public boolean active = false;

    public MapParam mapParam;

    public MapCell(MapParam map)
    {
        mapParam = map;
    }

    /**
     * A name equal to the empty string yields null without touching the loader; any other name is
     * loaded from the map folder through TextUtil.
     */
    public static Bitmap loadMapBitmap(String name)
    {
        if(!name.equals(""))
            return TextUtil.loadBitmap(new StringBuilder(), mapDirectory, name);
        return null;
    }

    /**
     * Releases by the joined path mapDirectory + name, so callers pass the same bare name they
     * gave to loadMapBitmap.
     */
    public static void releaseMapBitmap(String name)
    {
        BitmapLoader.release(mapDirectory + name);
    }

    /**
     * Removes and returns the item on map subsquare subsq with the highest list position, scanning
     * items_ from the end. The scan stops once a match is found and at least two entries have been
     * looked at; otherwise it covers the whole list. Example: items_ = [u1 on 0, u2 on 2, u3 on 0]
     * and subsq 0: i=2 matches u3 (examined 1), i=1 is checked (examined 2), then the loop ends
     * and u3 is removed. An empty list or no match returns null; entries without a sprite are
     * counted but never match.
     */
    public ItemParam takeItemAt(int subsq)
    {
        int index = -1;
        int i = mapParam.items_.size() - 1;
        int examined = 0;
        boolean found = false;
        ItemSprite sprite;
        while(i > -1)
        {
            if(examined >= 2 && found)
                i = -1;
            else
            {
                sprite = DungeonState.getItemEntry(mapParam.items_.get(i));
                // !found keeps the first match found from the end, so index is the highest
                // matching position.
                if(sprite != null && !found && sprite.param.subsquare_ == subsq)
                {
                    found = true;
                    index = i;
                }
                examined++; i--;
            }
        }

        if(index != -1)
            return ItemModule.getItem(mapParam.items_.remove(index));
        return null;
    }

    /**
     * Appends the UID at the end, so takeItemAt, which scans from the end, picks this item first
     * among items on the same subsquare.
     */
    public void addItem(ItemParam item)
    {
        mapParam.items_.add(Integer.valueOf(item.getUId()));
    }

    /**
     * Compares against the MapParam's one-character map id, the same id drawSquare tests for 'p'
     * (pit) and 'd' (door) squares.
     */
    public boolean matchesMapId(char id)
    {
        return id == mapParam.getMapId();
    }

    /**
     * Default hook: does nothing and returns true whatever the rectangle and item.
     */
    public boolean onUseItem(Rect rect, ItemParam item)
    {
        return true;
    }

    /**
     * Removes by list position rather than by subsquare, then turns the removed UID back into its
     * ItemParam through ItemModule.
     */
    public ItemParam removeItemAt(int index)
    {
        return ItemModule.getItem(mapParam.items_.remove(index).intValue());
    }

    /**
     * Default: a plain square reports no obstacle; overriding square types may answer otherwise.
     */
    public boolean isObstacle()
    {
        return false;
    }

    /**
     * Default: the square accepts no item.
     */
    public boolean acceptsItem(ItemParam item)
    {
        return false;
    }

    public void onLoad()
    {

    }

    public void onTouch(Rect mapRect)
    {

    }

    /**
     * Loads the sprite of each item in items_ that has an entry in DungeonState, then calls
     * onActivate, so an override of onActivate runs with those sprites already loaded.
     */
    public void activate()
    {
        if(active)
            return;
        active = true;

        int i;
        ItemSprite sprite;
        i = 0;
        while(i < mapParam.items_.size())
        {
            sprite = DungeonState.getItemEntry(mapParam.items_.get(i));
            if(sprite != null)
                sprite.load();
            i++;
        }
        onActivate();
    }

    public void onActivate()
    {

    }

    public void onDeactivate()
    {

    }

    /**
     * Mirror of activate: unloads each item sprite, then calls onDeactivate after the sprites are
     * gone.
     */
    public void deactivate()
    {
        if(!active)
            return;
        active = false;

        int i;
        ItemSprite sprite;
        i = 0;
        while (i < mapParam.items_.size())
        {
            sprite = DungeonState.getItemEntry(mapParam.items_.get(i));
            if(sprite != null)
                sprite.unload();
            i++;
        }
        onDeactivate();
    }

    public void onDispose()
    {

    }

    public void onTurn()
    {

    }

    public void onStep()
    {

    }

    public void onStepAt(int subsquare)
    {

    }

    /**
     * Switch action 0: toggle, or fire once.
     */
    public void trigger()
    {

    }

    /**
     * Switch action 2: clear. onStep is action 1, set.
     */
    public void onRelease()
    {

    }

    /**
     * The party is on this square and it should act: called after onStepAt(0) on entering, and
     * on a turn on stairs or on an event face.
     */
    public void onPartyEnter()
    {

    }

    /**
     * Checks the current occupants again as if they had just arrived, after a square swap.
     */
    public void refresh()
    {

    }

    /**
     * One tick of the square's timer while it is queued in MapModule.mapsToChange_. False means
     * finished, and the square is taken off the queue.
     */
    public boolean updateChange()
    {
        return false;
    }

    public void onReset()
    {

    }

    public void onMonster(Monster monster)
    {

    }

    public void onProjectile(Projectile proj)
    {

    }

    /**
     * Queues the wall picture frameBitmaps[a][b] at (x, y); for b equal to 3 it is shifted left by
     * its own width so it ends at x. For b from 1 to 3 it then draws the square in view row 3 - a,
     * column b - 1; example a=1, b=2 gives drawSquare(gfxList, 2, 1).
     */
    public void drawWall(int a, int b, int x, int y, DrawList gfxList)
    {
        int w = x;

        if(b == 3) w -= frameBitmaps[a][3].getWidth();
        gfxList.addBitmap(frameBitmaps[a][b], w, y, null);

		if(b > 0 && b < 4)
			drawSquare(gfxList, 3 - a, b - 1);
    }

    /**
     * Draws the contents of view cell (a, b): a is the row, 0 being three squares ahead and 3 the
     * party's own row, b is the column 0..2 with 1 the centre, so (3, 1) is the party's square.
     * Sprites are placed around the screen anchor (224, 200) and scaled down by a divisor that
     * shrinks as a grows, so nearer rows appear larger.
     */
    public void drawSquare(DrawList gfxList, int a, int b)
    {
        // Converts the view cell into map x and y for each facing 0..3. Example: party at (10, 10)
        // facing 0, a=2, b=0 gives x = 10 - 1 + 0 = 9 and y = 10 - 3 + 2 = 9; facing 2 mirrors
        // this to (11, 11).
        int row = DungeonData.partyFacing_;
        int x = 0, y = 0;
        if(row == 0)
        {
            x = DungeonData.partyCoord_.xx_ - 1 + b;
            y = DungeonData.partyCoord_.yy_ - 3 + a;
        }
        else if(row == 2)
        {
            x = DungeonData.partyCoord_.xx_ + 1 - b;
            y = DungeonData.partyCoord_.yy_ + 3 - a;
        }
        else if(row == 1)
        {
            x = DungeonData.partyCoord_.xx_ - 3 + a;
            y = DungeonData.partyCoord_.yy_ + 1 - b;
        }
        else if(row == 3)
        {
            x = DungeonData.partyCoord_.xx_ + 3 - a;
            y = DungeonData.partyCoord_.yy_ - 1 + b;
        }

        if(PlayData.getPartyLevel() > 0)
        {
            boolean showStairs = true;
            MapCell temp;
            int xx = 0, yy = 0;
            // Looks at the square with the same x and y on the level above the party, which is why
            // this block runs only when the party level is above 0.
            temp = DungeonState.getSquareAt(PlayData.getPartyLevel() - 1, x, y);

            // An open pit on the level above shows its opening on this square.
            if(temp.mapParam.getMapId() == 'p' && ((PitParam)temp.mapParam).isOpen_)
            {
                // On a square drawn by a NonHeroRenderer, the opening is hidden unless the party
                // stands here or dispell_ is positive; the centre cell of row 2 also shows it
                // while magicVision_ is positive.
                if (!(this.mapParam.hasParty_ || PlayData.dispell_ > 0)) {
                    if(a == 2 && b == 1)
                    {
                        if(!(PlayData.magicVision_ > 0))
                            if(this instanceof NonHeroRenderer)
                                showStairs = false;
                    }
                    else
                    if (this instanceof NonHeroRenderer) {
                        showStairs = false;
                    }
                }

                if (showStairs) {
                    // Fixed screen positions of the opening picture per row and column; the
                    // picture itself comes from StairTile.pictures[3 - a][b].
                    if (a == 0) {
                        yy = 64;
                        if (b == 0)
                            xx = 9;
                        else if (b == 1)
                            xx = 161;
                        else
                            xx = 286;
                    }
                    else
                    if (a == 1) {
                        yy = 49;
                        if (b == 0)
                            xx = 0;
                        else if (b == 1)
                            xx = 138;
                        else
                            xx = 308;
                    }
                    else
                    if (a == 2) {
                        yy = 21;
                        if (b == 0)
                            xx = 0;
                        else if (b == 1)
                            xx = 87;
                        else
                            xx = 346;
                    }
                    else {
                        yy = 0;
                        if (b == 0)
                            xx = 0;
                        else if (b == 1)
                            xx = 51;
                        else
                            xx = 419;
                    }

                    // While the party has moved, the centre-column picture is drawn mirrored: the
                    // matrix translates by x plus the bitmap width and then scales x by -1, so the
                    // flipped image still covers xx to xx + width.
                    if (b == 1 && DungeonState.partyMoved) {
                        int i = 3 - a;
                        Matrix matrix = new Matrix();
                        matrix.setTranslate(xx + StairTile.pictures[i][b].getWidth(), yy);
                        matrix.preScale(-1f, 1f);

                        gfxList.addBitmapMatrix(StairTile.pictures[i][b], matrix, null);
                    }
                    else
                        gfxList.addBitmap(StairTile.pictures[3 - a][b], xx, yy, null);
                }
            }
        }

        // Light level by row before drawing items: row 0 uses 3, row 1 uses 2, row 2 uses 1; row 3
        // keeps whatever level was set last.
        paint.setColorFilter(null);
        if(a == 0)
            lightTable.setLevel(3);
        else
        if(a == 1)
            lightTable.setLevel(2);
        else
        if(a == 2)
            lightTable.setLevel(1);

        // d is the exclusive end and offset2 the start of the screen subsquares handled in each
        // pass; they begin as 0..2 and are set to 2..4 at the end of the first pass.
        int c, d, offset2;
        // First pass draws the subsquares 0 and 1, second pass 2 and 3.
        for(c = 0, d = 2, offset2 = 0; c < 2; c++)
        {
			if(mapParam.items_.size() != 0)
			{
				for(int i = offset2; i < d; i++)
				{
					int xx = 0, yy = 0;
					for(int j = 0; j < mapParam.items_.size(); j++)
					{
						ItemSprite isetemp = DungeonState.getItemEntry(mapParam.items_.get(j));

						// Turns the item's map subsquare into a screen subsquare by adding the
						// party's facing; example: subsquare 3 with facing 2 gives (3 + 2) % 4 =
						// 1.
						if(isetemp != null && (isetemp.param.subsquare_ + DungeonData.partyFacing_) % 4 == i)
						{
							float w = isetemp.dpic.getWidth();
							float h = isetemp.dpic.getHeight();

							// Items in row 3 are never filtered; in row 0 only the screen
							// subsquares 2 and 3 get the filter. Once set, the filter stays on
							// paint for later items until the reset before the monsters.
							if(!(a >= 3) && (a > 0 || (isetemp.param.subsquare_ + DungeonData.partyFacing_) % 4 > 1))
								paint.setColorFilter(new LightingColorFilter(lightTable.colorFor(0xFFFFFFFF), 0));

							currentBitmap = isetemp.dpic;
							float cscale;
							int dir = (isetemp.param.subsquare_ + DungeonData.partyFacing_) % 4;

                            Rect dst1, dst2;
							if(dir == 0)
							{
								// Screen subsquare 0 is skipped in row 0, in column 0 except at
								// row 1, and whenever the square does not set isDrawFurtherItems_,
								// unless row 2 is drawn with magic vision active.
								if((b == 0 && a != 1) || a <= 0 ||
								   ((!(PlayData.magicVision_ > 0 && a == 2)) && !mapParam.isDrawFurtherItems_))
									continue;

								if(a == 3)
								{
									xx = (b == 1 ? -90 : 260);
									yy = 120;
								}
								else if(a == 2)
								{
									xx = (b == 1 ? -56 : 165);
									yy = 42;
								}
								else
								{
									xx = (b == 0 ? -200 : (b == 1 ? -36 : 120));
									yy = -2;
								}

								// Divisor for screen subsquares 0 and 1; example a=2 gives 2.8 -
								// 1.2 = 1.6, so a 64 x 48 sprite becomes 40 x 30.
								cscale = 2.8f - a * 0.6f;
								int w2 = (int)(w / cscale);
								int h2 = (int)(h / cscale);
								// The sprite is centred on xx + 224 and its bottom sits on yy +
								// 200, moved by the item's own xx_ and yy_ offsets scaled by the
								// same divisor.
								int left = xx + 224 - w2 / 2 + (int)(isetemp.param.xx_ / cscale);
								int top = yy + 200 - h2 + (int)(isetemp.param.yy_ / cscale);

                                dst1 = new Rect(left, top, w2 + left, h2 + top);
                                dst2 = new Rect(0, 0, currentBitmap.getWidth(), currentBitmap.getHeight());
                                gfxList.addBitmapScaled(currentBitmap, dst2, dst1, paint);
							}
							else if(dir == 2)
							{
								// Screen subsquare 2 is never drawn in row 3, nor in column 2 of
								// row 2.
								if((b == 2 && a >= 2) || a == 3)
									continue;

								if(a == 2)
								{
									yy = 76;
									xx = (b == 1 ? 70 : -206);
								}
								else if(a == 1)
								{
									yy = 16;
									xx = (b == 0 ? -135 : (b == 1 ? 46 : 222));
								}
								else if(a == 0)
								{
									yy = -16;
									xx = (b == 0 ? -106 : (b == 1 ? 28 : 176));
								}

								// Screen subsquares 2 and 3 use a smaller divisor, 2.5 - 0.6a,
								// than subsquares 0 and 1 at the same row; example a=1 gives 1.9.
								cscale = 2.5f - a * 0.6f;
								int w2 = (int)(w / cscale);
								int h2 = (int)(h / cscale);
								int left = xx + 224 - w2 / 2 + (int)(isetemp.param.xx_ / cscale);
								int top = yy + 200 - h2 + (int)(isetemp.param.yy_ / cscale);

                                dst1 = new Rect(left, top, w2 + left, h2 + top);
                                dst2 = new Rect(0, 0, currentBitmap.getWidth(), currentBitmap.getHeight());
                                gfxList.addBitmapScaled(currentBitmap, dst2, dst1, paint);
							}
							else
							{
								if(dir == 1)
								{
									// Screen subsquare 1 mirrors subsquare 0: the same skip rules
									// with columns 0 and 2 swapped, and horizontal offsets of the
									// opposite sign.
									if((b == 2 && a != 1) || a <= 0 ||
									   ((!(PlayData.magicVision_ > 0 && a == 2)) && !mapParam.isDrawFurtherItems_))
										continue;

									if(a == 3)
									{
										xx = (b == 1 ? 90 : -260);
										yy = 120;
									}
									else if(a == 2)
									{
										xx = (b == 1 ? 56 : -165);
										yy = 42;
									}
									else
									{
										xx = (b == 0 ? -120 : (b == 1 ? 36 : 200));
										yy = -2;
									}

									cscale = 2.8f - a * 0.6f;
									int w2 = (int)(w / cscale);
									int h2 = (int)(h / cscale);
									int left = xx + 224 - w2 / 2 + (int)(isetemp.param.xx_ / cscale);
									int top = yy + 200 - h2 + (int)(isetemp.param.yy_ / cscale);

                                    dst1 = new Rect(left, top, w2 + left, h2 + top);
                                    dst2 = new Rect(0, 0, currentBitmap.getWidth(), currentBitmap.getHeight());
                                    gfxList.addBitmapScaled(currentBitmap, dst2, dst1, paint);
								}
								else
								if(dir == 3)
								{
									// Screen subsquare 3 mirrors subsquare 2, with column 0 of
									// rows 2 and 3 skipped instead of column 2.
									if((b == 0 && a >= 2) || a == 3)
										continue;

									if(a == 2)
									{
										yy = 76;
										xx = (b == 1 ? -70 : 206);
									}
									else if(a == 1)
									{
										yy = 16;
										xx = (b == 0 ? -222 : (b == 1 ? -46 : 135));
									}
									else if(a == 0)
									{
										yy = -16;
										xx = (b == 0 ? -176 : (b == 1 ? -28 : 106));
									}

									cscale = 2.5f - a * 0.6f;
									int w2 = (int)(w / cscale);
									int h2 = (int)(h / cscale);
									int left = xx + 224 - w2 / 2 + (int)(isetemp.param.xx_ / cscale);
									int top = yy + 200 - h2 + (int)(isetemp.param.yy_ / cscale);

                                    dst1 = new Rect(left, top, w2 + left, h2 + top);
                                    dst2 = new Rect(0, 0, currentBitmap.getWidth(), currentBitmap.getHeight());
                                    gfxList.addBitmapScaled(currentBitmap, dst2, dst1, paint);
								}
							}
						}
					}
				}
			}

            // The second pass also draws the monster in the square's centre (subsquare 5).
            if(d == 4)
                d = 6;

			// Clears any filter left by the items so that monsters start unfiltered; drawMonster
			// adds its own filter only in rows 0 and 1.
			paint.setColorFilter(null);
			if(a != 3)
			{
				// Monsters are lit one level lower than items in rows 0 and 1 (2 and 1 instead of
				// 3 and 2); the item levels are restored after the loop so the later layers use
				// them.
				if(a == 0)
					lightTable.setLevel(2);
				else
				if(a == 1)
					lightTable.setLevel(1);
				int i = offset2;
				// Walks the screen subsquares offset2..d; in the second pass d is 6 and 3 jumps to
				// 5, so the order is 2, 3, 5 and index 4 is never drawn.
				while(i < d)
				{
					drawMonster(gfxList, a, b, x, y, i);
					if(i == 3)
						i = 5;
					else
						i++;
				}
				if(a == 0)
					lightTable.setLevel(3);
				else
				if(a == 1)
					lightTable.setLevel(2);
			}

			// Projectiles use the same subsquare range as the items; the 6 used for the monster
			// loop is mapped back to 4.
			drawProjectiles(gfxList, offset2, d == 6 ? 4 : d, a, b, x, y);

			// Door panels are drawn only in the first pass, after the front subsquares, and never
			// in the party's row.
			if(c == 0 && a != 3 && mapParam.getMapId() == 'd')
			{
				// The panel shows only when the party faces the door's side_ or the opposite side;
				// example: side_ 1 shows for facing 1 and 3.
				boolean partyFace = DungeonData.partyFacing_ == ((DoorParam) mapParam).side_ ||
							   (DungeonData.partyFacing_ + 2) % 4 == ((DoorParam) mapParam).side_;
				if (partyFace)
				{
					// depth counts back from the party (a=2 gives 1, a=0 gives 3) and col is 1..3
					// with 2 in the centre, indexing the frame tables as depth - 1.
					int depth = 3 - a;
					int col = b + 1;
					Door door = (Door) this;
					DoorParam doorParam = (DoorParam) door.mapParam;

					// Only the nearest centre door, with magic vision active and picType_ other
					// than 8, uses DungeonState.paint for its panel; every other panel gets a null
					// paint.
					Paint lightingPaint = depth == 1 && col == 2 && PlayData.magicVision_ > 0 && doorParam.picType_ != 8
							? DungeonState.paint : null;

					if(col == 2)
						gfxList.addBitmap(Door.doorBitmaps[doorParam.openType_][depth - 1], door.screenX, door.screenY, null);
					else if(depth == 1)
					{
						if(col == 1)
							gfxList.addBitmap(Door.doorBitmaps[doorParam.openType_][0], door.screenX - 197, door.screenY, null);
						else
							gfxList.addBitmap(Door.doorBitmaps[doorParam.openType_][0], door.screenX - 124, door.screenY, null);
					}
					else if(depth == 2)
					{
						if(col == 1)
							gfxList.addBitmap(Door.doorBitmaps[doorParam.openType_][1], door.screenX - 40, door.screenY, null);
						else
							gfxList.addBitmap(Door.doorBitmaps[doorParam.openType_][1], door.screenX - 168, door.screenY, null);
					}
					else if(depth == 3)
					{
						if(col == 1)
							gfxList.addBitmap(Door.doorBitmaps[doorParam.openType_][2], door.screenX + 18, door.screenY, null);
						else
						{
							// The shift is written back into door.screenX, so the panel position
							// below and any later read of screenX use the moved value.
							door.screenX = door.screenX - Door.doorBitmaps[doorParam.openType_][2].getWidth() - 18;
							gfxList.addBitmap(Door.doorBitmaps[doorParam.openType_][2], door.screenX, door.screenY, null);
						}
					}

					// A panel is drawn while it is changing (changeCount_ 1..4) or when the door
					// is broken; otherwise only the frame drawn above appears.
					if(doorParam.changeCount_ != 0 || doorParam.isBroken_)
					{
						// Custom door pictures are looked up by name:
						if(doorParam.picType_ == 12)
						{
							// Picture type 12 refills row 12 of doorFrames from customBitmaps
							// before each draw, using customPic_ with the suffixes "1", "2" and
							// "3" for the three depths.
							Door.doorFrames[12][0] = Door.customBitmaps.get(doorParam.customPic_ + "1");
							Door.doorFrames[12][1] = Door.customBitmaps.get(doorParam.customPic_ + "2");
							Door.doorFrames[12][2] = Door.customBitmaps.get(doorParam.customPic_ + "3");
						}
						int frame = depth - 1;
						int h = Door.doorFrames[doorParam.picType_][frame].getHeight();
						int w = Door.doorFrames[doorParam.picType_][frame].getWidth();

						int left = 0, vertOff = 0;

						// Per-depth and per-column shifts of the panel inside the frame, with a
						// vertical offset that shrinks with distance: 18, 9 and 6.
						if(depth == 1)
						{
							if(col == 2)
								left = 59;
							else if(col == 1)
								left = -138;
							else
								left = -64;

							vertOff = 18;
						}
						else if(depth == 2)
						{
							if(col == 2)
								left = 37;
							else if(col == 1)
								left = -2;
							else
								left = 3;
							vertOff = 9;
						}
						else if(depth == 3)
						{
							if(col == 2)
								left = 26;
							else if(col == 1)
								left = 45;
							else
								left = 25;
							vertOff = 6;
						}

					    // At depth 2 in the right column the panel is shifted left by its width
					    // plus one, again stored in door.screenX.
					    if(!(depth == 3 || depth == 1) && col == 3)
							door.screenX = door.screenX - Door.doorFrames[doorParam.picType_][frame].getWidth() - 1;

						int px = door.screenX + left, py = door.screenY + vertOff;
						// changeCount_ picks how much of the panel shows: the bitmap is raised and
						// clipped to the rect starting at py. Example h=100: count 1 draws it at
						// py - 75 clipped to py..py + 25, count 2 at py - 50 clipped to py..py +
						// 50, count 4 the whole panel at py; count 3 takes its clip bottom from
						// TextUtil.roll.
						if(doorParam.changeCount_ != 0)
						{
							if(doorParam.changeCount_ == 1)
								gfxList.addBitmapRegion(Door.doorFrames[doorParam.picType_][frame], px, py - h * 3 / 4, new Rect(px, py, w + px, h / 4 + py), lightingPaint);
							else if(doorParam.changeCount_ == 2)
								gfxList.addBitmapRegion(Door.doorFrames[doorParam.picType_][frame], px, py - h / 2, new Rect(px, py, w + px, py + h / 2), lightingPaint);
							else if(doorParam.changeCount_ == 3)
								gfxList.addBitmapRegion(Door.doorFrames[doorParam.picType_][frame], px, py - h / 4, new Rect(px, py, w + px, TextUtil.roll(h, 3, 4, py)), lightingPaint);
							else if(doorParam.changeCount_ == 4)
								gfxList.addBitmap(Door.doorFrames[doorParam.picType_][frame], px, py, lightingPaint);
						}
						else
						{
							// A broken door with no change in progress shows the broken picture of
							// the same type and depth.
							gfxList.addBitmap(Door.brokenBitmaps[doorParam.picType_][frame], px, py, lightingPaint);
						}
					}
				}
			}
			// Switches to the back half, screen subsquares 2 and 3, for the second pass.
			d = 4;
			offset2 = 2;
        }

        // Draw footprints.
        if(a >= 0 && 3 > a && b >= 0 && 3 > b && (mapParam.getMapId() != 'p' || !((PitParam)mapParam).isOpen_))
        {
			// Footprints are drawn only for rows 0..2 and columns 0..2, and not on an open pit.
			// footPrints is keyed by the MapPointParam string of level, x and y.
			FootPrint temp = DungeonState.footPrints.get(new MapPointParam(PlayData.getPartyLevel(), x, y).toString());
			// The flip flag is used only here; a flipped footprint is mirrored in place with the
			// same translate-by-width then scale -1 matrix used for the stairs.
			if(temp != null)
			{
				if(!temp.flipped)
					gfxList.addBitmap(FootPrint.pictures[3 - a][b],
									  FootPrint.xOffsets[3 - a][b],
									  FootPrint.yOffsets[3 - a], null);
				else
				{
					Matrix matrix = new Matrix();
					matrix.setTranslate(FootPrint.xOffsets[3 - a][b] + (float)FootPrint.pictures[3 - a][b].getWidth(),
							FootPrint.yOffsets[3 - a]);
					matrix.preScale(-1, 1);

					gfxList.addBitmapMatrix(FootPrint.pictures[3 - a][b], matrix, null);
				}
			}
        }

        // Draw poison cloud.
		if(mapParam.hasCloud_ && PlayData.isCloudChanging_
            && !(a == 3 && b != 1)
            && (mapParam.hasParty_ || PlayData.dispell_ > 0 ||
               (a == 2 && b == 1 && PlayData.magicVision_ > 0) ||
               !(this instanceof NonHeroRenderer)))
        {
            // Clouds are looked up by the same level-x-y key as footprints; the outer test hides
            // them from the side cells of the party's row and, for a NonHeroRenderer square,
            // follows the same visibility rules as the pit opening.
            PoisonCloud ftemp = DungeonState.poisonClouds.get(new MapPointParam(PlayData.getPartyLevel(), x, y).toString());
			if(ftemp != null)
			{
				int xx = 0;
				// Side columns move the cloud outward by 132 plus 20 times a squared; example a=1,
				// b=0 gives -152.
				if(b == 0)
					xx = -132 - a * a * 20;
				else if(b == 2)
					xx = 132 + a * a * 20;

				// frames covers rows 0..2 only, through index 2 - a, so the party's row uses
				// the full-screen cloudImage.
				if(a == 3)
				{
					// Full-screen image.
					Matrix matrix2f = new Matrix();
					matrix2f.setTranslate(0, 0);
					// The full-screen cloud is mirrored when stageCounter_ is below 1 or equal to
					// 4 or 5; the smaller frames use the reverse rule below, mirroring for the
					// other values.
					if(ftemp.param.stageCounter_ < 1 || ftemp.param.stageCounter_ == 4 || ftemp.param.stageCounter_ == 5)
					{
						matrix2f.setTranslate(PoisonCloud.cloudImage.getWidth(), 0);
						matrix2f.preScale(-1, 1);
					}
					gfxList.addBitmapMatrix(PoisonCloud.cloudImage, matrix2f, null);
				}
				else
				{
					PoisonCloudParam cloudParam = ftemp.param;
					// Divisor grows as stage_ falls and as the row gets farther. Example: stage_
					// 2, a=1 gives 4 * 0.5 + 2 = 4, so the 272 x 164 frame becomes 68 x 41.
					float cscale = (6.0f - cloudParam.stage_) * 0.5f + (3.5f - (a + 0.5f));
					// Bitmap size is 272 x 164.
					int w = (int)(272 / cscale), h = (int)(164 / cscale);

                    Rect dst1, dst2;
					if(cloudParam.stageCounter_ < 1 || cloudParam.stageCounter_ == 4 || cloudParam.stageCounter_ == 5)
					{
						xx += 223;
						int left = xx - w / 2;
						// Continuing that example with b=0: xx becomes -152 + 223 = 71, left 71 -
						// 34 = 37 and top 1 + 120 - 20 - 4 + 1 = 98.
						int top = a * a + 120 - h / 2 - 4 + a;
						dst1 = new Rect(left, top, w + left, h + top);
						dst2 = new Rect(0, 0, 272, 164);
						gfxList.addBitmapScaled(PoisonCloud.frames[2 - a], dst2, dst1, null);
					}
					else
					{
						// mirrored version
						xx += 223;
						Matrix matrix2f = new Matrix();
						// For the mirrored frame the origin moves to the right edge (centre plus
						// half the width), and the negative x scale both mirrors and shrinks by
						// the divisor.
						xx = xx - w/2 + w;
						matrix2f.setTranslate(xx, a * a + 120 - h / 2 - 4 + a);
						matrix2f.preScale(-1/cscale, 1/cscale);

						gfxList.addBitmapMatrix(PoisonCloud.frames[2 - a], matrix2f, null);
					}
				}
			}
		}

        // Draw flux cages.
        if(PlayData.isFluxChanging_)
		{
			// Cages are read only while isFluxChanging_ is set, keyed by the same level-x-y string
			// as footprints and clouds.
			FluxCage temp = DungeonState.fluxCages.get(new MapPointParam(PlayData.getPartyLevel(), x, y).toString());
			if(temp != null)
			{
				// An inactive cage is drawn as stored; an active one is drawn mirrored at the same
				// screen position, using the picture of the opposite column.
				if(!temp.active)
					gfxList.addBitmap(FluxCage.pictures[3 - a][b],
							FluxCage.coordTable[3 - a][b],
							FluxCage.offsets[3 - a], null);
				else
				{
                    // The mirrored picture comes from the opposite column.
                    int flip = b == 0 ? 2 : b == 2 ? 0 : b;

					Matrix matrix2f = new Matrix();
					matrix2f.setTranslate(FluxCage.pictures[3 - a][flip].getWidth() + FluxCage.coordTable[3 - a][b],
							FluxCage.offsets[3 - a]);
					matrix2f.preScale(-1, 1);

					gfxList.addBitmapMatrix(FluxCage.pictures[3 - a][flip], matrix2f, null);
				}
			}
		}
    }

    /**
     * Draws the monster on screen subsquare sub (0..3, or 5 for the centre) of the cell whose map
     * x and y arrive as floor and sq. The monster is chosen by state and by its facing against the
     * party's, then scaled and placed with its bottom on the anchor point.
     */
    public final void drawMonster(DrawList vec, int a, int b, int floor, int sq, int sub)
    {
        Monster chara;
        MonsterParam param;

        // Undoes the screen mapping used for items: screen subsquare 0 with party facing 1 gives
        // (0 - 1 + 4) % 4 = 3 on the map; the centre 5 passes through unchanged.
        int m_ = sub != 5 ? (sub - DungeonData.partyFacing_ + 4) % 4 : sub;
        chara = DungeonState.getMonsterAt(new MapPointParam(DungeonData.partyCoord_.level_, floor, sq), m_);

        //  If there are no monsters here, we're done.
        if(chara == null)
            return;

        // Only squares whose map id is '2' can stop here: on them the monster shows only if it is
        // immaterial, dispell_ is positive, or it is in the centre cell of row 2 with magic vision
        // active.
        if(!(chara.param.isImmaterial_ || PlayData.dispell_ > 0 ||
            (a == 2 && b == 1 && PlayData.magicVision_ > 0) || mapParam.getMapId() != '2'))
            return;

        param = chara.param;
        if(!chara.stunned && !param.isDying_ && !chara.hidden)
        {
            // Picture choice by facing: the same facing as the party gives the front picture; an
            // opposite facing gives a difference of ±2, whose Java remainder by 2 is 0, and the
            // side picture; a party facing one step past the monster gives the back picture, and
            // the last case the other side.
            if(DungeonData.partyFacing_ == param.facing_)
            {
                if(a < 2)
                    paint.setColorFilter(new LightingColorFilter(lightTable.colorFor(0xFFFFFFFF), 0));
                currentBitmap = chara.frontBitmap;
            }
            else
            if(((DungeonData.partyFacing_ - param.facing_) % 2) == 0)
            {
                if(a < 2)
                    paint.setColorFilter(new LightingColorFilter(lightTable.colorFor(0xFFFFFFFF), 0));
                currentBitmap = chara.sideBitmap;
            }
            else
            if(DungeonData.partyFacing_ == (param.facing_ + 1) % 4)
            {
                if(a < 2)
                    paint.setColorFilter(new LightingColorFilter(lightTable.colorFor(0xFFFFFFFF), 0));
                currentBitmap = chara.backBitmap;

                // Flipping is cleared whenever the chosen picture is not the same bitmap as the
                // side picture, so only a side picture keeps a flip.
                if(!currentBitmap.equals(chara.sideBitmap))
                    chara.flipped = false;
            }
            else
            {
                if(a < 2)
                    paint.setColorFilter(new LightingColorFilter(lightTable.colorFor(0xFFFFFFFF), 0));
                currentBitmap = chara.otherSideBitmap;

                if(!currentBitmap.equals(chara.sideBitmap))
                    chara.flipped = false;
            }
        }
        else
        {
            // Dying monsters use DungeonState.monsterDeathImage and get no light filter.
            if(chara.param.isDying_)
                currentBitmap = DungeonState.monsterDeathImage;
            else
            {
                if(chara.stunned)
                {
                    if (a < 2)
                        paint.setColorFilter(new LightingColorFilter(lightTable.colorFor(0xFFFFFFFF), 0));
                    currentBitmap = chara.stunnedBitmap;
                }
                else
                {
                    if (a < 2)
                        paint.setColorFilter(new LightingColorFilter(lightTable.colorFor(0xFFFFFFFF), 0));
                    currentBitmap = chara.hiddenBitmap;
                }
            }
        }

        // Size of the chosen picture before scaling; the placement per subsquare below mirrors the
        // item rules, with only the divisors differing.
        float w = currentBitmap.getWidth(), h = currentBitmap.getHeight();
        float cscale;
        int x = 0, y = -2;

        if(sub == 0)
        {
            if((b == 0 && a != 1) || a <= 0 ||
               ((!(PlayData.magicVision_ > 0 && a == 2)) && !mapParam.isDrawFurtherItems_))
                return;

            if(a == 2)
            {
                x = (b == 1 ? -56 : 165);
                y = 42;
            }
            else
                x = (b == 0 ? -200 : (b == 1 ? -36 : 120));
            // Front subsquares use 2.5 - 0.6a here, below the 2.8 used for items, so monsters on
            // them are drawn larger than items at the same spot.
            cscale = 2.5f - a * 0.6f;
        }
        else
        if(sub == 1)
        {
            if((b == 2 && a != 1) || a <= 0 ||
               ((!(PlayData.magicVision_ > 0 && a == 2)) && !mapParam.isDrawFurtherItems_))
                return;

            if(a == 2)
            {
                x = (b == 1 ? 56 : -165);
                y = 42;
            }
            else
                x = (b == 0 ? -120 : (b == 1 ? 36 : 200));
            cscale = 2.5f - a * 0.6f;
        }
        else
        if(sub == 2)
        {
            if(b == 2 && a >= 2)
                return;

            if(a == 2)
            {
                x = (b == 1 ? 70 : -206);
                y = 80;
            }
            else if(a == 1)
            {
                x = (b == 0 ? -135 : (b == 1 ? 46 : 222));
                y = 16;
            }
            else if(a == 0)
            {
                x = (b == 0 ? -106 : (b == 1 ? 28 : 176));
                y = -16;
            }
            else
            {
                x = 0;
                y = 0;
            }
            cscale = 2.2f - a * 0.6f;
        }
        else
        if(sub == 3)
        {
            if(b == 0 && a >= 2)
                return;

            if(a == 2)
            {
                x = (b == 1 ? -70 : 206);
                y = 80;
            }
            else if(a == 1)
            {
                x = (b == 0 ? -222 : (b == 1 ? -46 : 135));
                y = 16;
            }
            else if(a == 0)
            {
                x = (b == 0 ? -176 : (b == 1 ? -28 : 106));
                y = -16;
            }
            else
            {
                x = 0;
                y = 0;
            }
            cscale = 2.2f - a * 0.6f;
        }
        else
        if(sub == 5)
        {
            // centre of the square
            if(a == 2)
            {
                x = (b == 0 ? -256 : (b == 2 ? 256 : 0));
                y = 80;
            }
            else if(a == 1)
            {
                x = (b == 0 ? -182 : (b == 2 ? 182 : 0));
                y = 16;
            }
            else if(a == 0)
            {
                x = (b == 0 ? -136 : (b == 2 ? 136 : 0));
                y = -16;
            }
            else
            {
                x = 0;
                y = 0;
            }
            cscale = 2.2f - a * 0.6f;
        }
        else
            return;

        // Example for sub 5, a=1, b=1: x=0, y=16, divisor 1.6; a 160 x 120 picture becomes 100 x
        // 75, centred on x 224 with its bottom at y 216, so left 174 and top 141.
        int w__ = (int)(w / cscale), h__ = (int)(h / cscale);
        x += 224;
        y += 200;

        // Immaterial monsters are drawn with the magic vision paint.
        boolean bbb = (DungeonState.isBusy || !chara.param.isImmaterial_ || chara.hasEffect(10));
        // DungeonState.paint is chosen only when the state is not busy, the monster is immaterial
        // and it lacks effect 10; every other case uses the shared paint with whatever filter was
        // set above.
        Paint p = bbb ? paint : DungeonState.paint;

        if(chara.flipped)
        {
            Matrix matrix2f = new Matrix();
            // Origin at the right edge of the scaled picture, with a negative x scale that mirrors
            // and shrinks in one matrix, so the flipped picture covers the same rectangle as the
            // unflipped one.
            matrix2f.setTranslate(x - w__ / 2 + w__, y - h__);
            matrix2f.preScale(-1 / cscale, 1 / cscale);
            vec.addBitmapMatrix(currentBitmap, matrix2f, p);
        }
        else
        {
            int left = x - w__ / 2;
            int top = y - h__;
            Rect dst1 = new Rect(left, top, w__ + left, h__ + top);
            Rect dst2 = new Rect(0, 0, currentBitmap.getWidth(), currentBitmap.getHeight());
            vec.addBitmapScaled(currentBitmap, dst2, dst1, p);
        }
    }

    /**
     * Draws each projectile of DungeonState.projectiles that lies in this cell and on screen
     * subsquares offset to d - 1. Unlike monsters, projectiles are centred vertically on the
     * anchor, and spell projectiles may shrink with the spell's gain.
     */
    public final void drawProjectiles(DrawList vec, int offset, int d, int a, int b, int floor, int sq)
    {
        // No point in looping through the projectiles if there are none.
        if(!(mapParam.numProj_ > 0 && !(a == 3 && b != 1) && (mapParam.hasParty_ || PlayData.dispell_ > 0 ||
            (a == 2 && b == 1 && PlayData.magicVision_ > 0) || !(this instanceof NonHeroRenderer))))
            return;

        // Key used to ask for monsters in this cell when deciding whether a projectile flying
        // towards the party is hidden; it is passed the screen subsquare c as is.
        MapPointParam param = new MapPointParam(PlayData.getPartyLevel(), floor, sq);
        paint.setColorFilter(null);

        for(int c = offset; c < d; c++)
        {
            // Loop through each projectile.
            for(int index = 0; index < DungeonState.projectiles.size(); index++)
            {
                Projectile pe = DungeonState.projectiles.get(index);
                if(!pe.isAt(PlayData.getPartyLevel(), floor, sq))
                    continue;
                ProjectileParam temp = pe.param;
                if(!((temp.subsquare_ + DungeonData.partyFacing_) % 4 == c))
                    continue;

                // Left null when nothing is to be drawn, so the placement code below is skipped
                // for hidden projectiles and for ending spells in the party's row.
                currentBitmap = null;
                if(temp.isEnding_ && temp.spell_ != null)
                {
                    // An ending spell in the party's row is drawn at twice its size from the
                    // screen origin with an antialiased paint, not by the placement code below.
                    if(a == 3)
                    {
                        Matrix shiftFlag2 = new Matrix();
                        shiftFlag2.setScale(2, 2);
                        Paint lightingPaint2 = new Paint();
                        lightingPaint2.setAntiAlias(true);
                        vec.addBitmapMatrix(pe.spell.endingIcon, shiftFlag2, lightingPaint2);
                    }
                    else
                        currentBitmap = pe.spell.icon;
                }
                else
                {
                    // In the party's row a projectile shows only when just thrown in the party's
                    // facing, when not just thrown and flying opposite the party's facing, or when
                    // not just thrown on front subsquare c where heroAtSub_[c] is -1.
                    boolean show = true;
                    if(a == 3 && (!pe.param.isJustThrown_ || pe.param.direction_ != DungeonData.partyFacing_)
                        && (pe.param.isJustThrown_ || c >= 2 || PlayData.heroAtSub_[c] != -1))
                    {
                        if(pe.param.isJustThrown_ || pe.param.direction_ == DungeonData.partyFacing_
                            || (pe.param.direction_ - DungeonData.partyFacing_) % 2 != 0)
                            show = false;
                    }
                    // Hidden behind a monster when flying towards the party.
                    if(show && !pe.param.isJustThrown_ && pe.param.direction_ != DungeonData.partyFacing_
                        && (pe.param.direction_ - DungeonData.partyFacing_) % 2 == 0
                        && (DungeonState.getMonsterAt(param, 5) != null || DungeonState.getMonsterAt(param, c) != null))
                        show = false;
                    if(show)
                    {
                        // Thrown items in rows 0..2 get the light filter; it stays on paint for
                        // the projectiles after this one, since the only reset is before the loop.
                        if(a < 3 && pe.param.itemUid_ != 0)
                            paint.setColorFilter(new LightingColorFilter(lightTable.colorFor(0xFFFFFFFF), 0));
                        currentBitmap = pe.icon;
                    }
                }

                if(currentBitmap != null)
                {
                    int w = currentBitmap.getWidth(), h = currentBitmap.getHeight();
                    float cscale;
                    int xx, yy;
                    boolean canFlip;
                    // Same screen mapping and skip rules as the items; a projectile on an
                    // unhandled direction is skipped.
                    int dir = (pe.param.subsquare_ + DungeonData.partyFacing_) % 4;

                    if(dir == 0)
                    {
                        if((b == 0 && a != 1) || a <= 0 ||
                          ((!(PlayData.magicVision_ > 0 && a == 2)) && !mapParam.isDrawFurtherItems_))
                            continue;

                        if(a == 3)
                        {
                            xx = (b == 1 ? -90 : 260);
                            // Vertical offsets near -80 to -95 lift projectiles into the air,
                            // since they are centred on yy + 200 instead of resting on it.
                            yy = -80;
                        }
                        else if(a == 2)
                        {
                            xx = (b == 1 ? -56 : 165);
                            yy = -88;
                        }
                        else
                        {
                            xx = (b == 0 ? -200 : (b == 1 ? -36 : 120));
                            yy = -92;
                        }
                        cscale = 2.8f - a * 0.6f;
                        // canFlip marks the screen subsquares (0 and 3) on which thrown items may
                        // be mirrored.
                        canFlip = true;
                    }
                    else
                    if(dir == 1)
                    {
                        if((b == 2 && a != 1) || a <= 0 ||
                            ((!(PlayData.magicVision_ > 0 && a == 2)) && !mapParam.isDrawFurtherItems_))
                            continue;

                        if(a == 3)
                        {
                            xx = (b == 1 ? 90 : -260);
                            yy = -80;
                        }
                        else if(a == 2)
                        {
                            xx = (b == 1 ? 56 : -165);
                            yy = -88;
                        }
                        else
                        {
                            xx = (b == 0 ? -120 : (b == 1 ? 36 : 200));
                            yy = -92;
                        }
                        cscale = 2.8f - a * 0.6f;
                        canFlip = false;
                    }
                    else
                    if(dir == 2)
                    {
                        if((b == 2 && a >= 2) || a == 3)
                            continue;

                        if(a == 2)
                        {
                            xx = (b == 1 ? 70 : -206);
                            yy = -84;
                        }
                        else if(a == 1)
                        {
                            xx = (b == 0 ? -135 : (b == 1 ? 46 : 222));
                            yy = -90;
                        }
                        else if(a == 0)
                        {
                            xx = (b == 0 ? -106 : (b == 1 ? 28 : 176));
                            yy = -95;
                        }
                        else
                        {
                            xx = 0;
                            yy = 0;
                        }
                        cscale = 2.5f - a * 0.6f;
                        canFlip = false;
                    }
                    else
                    if(dir == 3)
                    {
                        if((b == 0 && a >= 2) || a == 3)
                            continue;

                        if(a == 2)
                        {
                            xx = (b == 1 ? -70 : 206);
                            yy = -84;
                        }
                        else if(a == 1)
                        {
                            xx = (b == 0 ? -222 : (b == 1 ? -46 : 135));
                            yy = -90;
                        }
                        else if(a == 0)
                        {
                            xx = (b == 0 ? -176 : (b == 1 ? -28 : 106));
                            yy = -95;
                        }
                        else
                        {
                            xx = 0;
                            yy = 0;
                        }
                        cscale = 2.5f - a * 0.6f;
                        canFlip = true;
                    }
                    else
                        continue;

                    SpellCast spe = pe.spell;
                    if(spe != null)
                    {
                        SpellParam sparam = spe.spell;
                        // Spells with a non-zero type add (6 - gain_) / 5 to the divisor; example:
                        // gain_ 1 at a=1 on subsquare 0 gives 2.2 + 1.0 = 3.2, so a 32-pixel icon
                        // becomes 10 pixels wide.
                        if(sparam.type_ != 0)
                            cscale = (6.0f - sparam.gain_) / 5.0f + cscale;
                    }

                    int w2 = (int)(w / cscale), h2 = (int)(h / cscale);
                    xx += 224;
                    yy += 200;

                    // Thrown items are mirrored depending on the flight direction.
                    boolean ok = canFlip && pe.param.itemUid_ != 0 && DungeonState.getItemEntry(pe.param.itemUid_).isThrowable()
                         && (b == 0 || (b == 1 && (DungeonData.partyFacing_ - pe.param.direction_) % 2 == 0));
                    // Mirroring needs a flippable subsquare and a throwable item, and holds in
                    // column 0, or in the centre column when the flight direction is parallel to
                    // the party's facing.
                    if(ok)
                    {
                        Matrix matrix2f = new Matrix();
                        matrix2f.setTranslate(xx - w2 / 2 + w2, yy - h2 / 2);
                        matrix2f.preScale(-1 / cscale, 1 / cscale);
                        vec.addBitmapMatrix(currentBitmap, matrix2f, paint);
                    }
                    else
                    {
                        // Unmirrored projectiles are centred both ways on (xx, yy), matching the
                        // mirrored case above.
                        int left = xx - w2 / 2;
                        int top = yy - h2 / 2;
                        Rect dst1 = new Rect(left, top, w2 + left, h2 + top);
                        Rect dst2 = new Rect(0, 0, currentBitmap.getWidth(), currentBitmap.getHeight());
                        vec.addBitmapScaled(currentBitmap, dst2, dst1, paint);
                    }
                }
            }
        }
    }
}
