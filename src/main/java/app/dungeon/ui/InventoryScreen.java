/*
 * Draws and handles touches for a 448 by 326 hero screen that has four modes, held in screen: the
 * equipment and inventory sheet (0), a resurrect or reincarnate panel tied to
 * DungeonState.activeMirror (1), a sleep overlay (2) and a scrollable spell list (3). onBuild
 * fills a DrawList from DungeonState.activeHero and the in-hand item in PlayData, and subState
 * picks the lower-right panel. onDown maps a touch into scene units, finds the touched rectangle
 * and swaps items between the hand and a slot through DungeonState and HeroInstance, then asks the
 * stage to redraw. onUp resets the panels that show only during a press, and onMove scrolls the
 * spell list. Bitmaps load in the constructor and are recycled by release.
 */
package app.dungeon.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;

import app.dungeon.game.ChestSprite;
import app.dungeon.game.DungeonState;
import app.dungeon.game.ItemSprite;
import app.dungeon.game.HeroInstance;
import app.dungeon.game.SoundPlayer;
import app.dungeon.game.WaterSkinSprite;

import com.example.zaldatra.MainActivity;

import zaldaTra.param.DungeonData;
import zaldaTra.param.HeroParam;
import zaldaTra.param.ItemChestParam;
import zaldaTra.param.ItemData;
import zaldaTra.param.ItemModule;
import zaldaTra.param.ItemParam;
import zaldaTra.param.ItemScrollParam;
import zaldaTra.param.ItemTorchParam;
import zaldaTra.param.ItemWaterSkinParam;
import zaldaTra.param.MapModule;
import zaldaTra.param.MapPointParam;
import zaldaTra.param.MirrorParam;
import zaldaTra.param.PlayData;

import java.io.File;

import app.util.TextUtil;

/**
 * Inherits offsetX, offsetY, scale, visible and dirty from Scene; the handlers read the first four
 * and set dirty after each change of screen or subState.
 */
public class InventoryScreen extends Scene {
    // Touch areas of the hero sheet: equipment slots, pouches, pack, quiver and the top buttons
    public static final Rect[] SLOT_RECTS = {
            new Rect(124, 104, 156, 136),
            new Rect(12, 104, 44, 136),
            new Rect(68, 52, 100, 84),
            new Rect(12, 66, 44, 98),
            new Rect(68, 92, 100, 124),
            new Rect(68, 132, 100, 164),
            new Rect(68, 172, 100, 204),
            new Rect(12, 167, 44, 199),
            new Rect(12, 201, 44, 233),
            new Rect(166, 32, 436, 98),
            new Rect(124, 167, 190, 267),
            new Rect(20, 24, 57, 58),
            new Rect(109, 24, 146, 58),
            new Rect(308, 5, 336, 24),
            new Rect(260, 5, 295, 24),
            new Rect(227, 206, 430, 271),
            new Rect(420, 5, 440, 25),
            new Rect(347, 5, 366, 24),
            new Rect(216, 5, 252, 24),
    };

    // Touch areas of the resurrect / reincarnate view
    public static final Rect[] PANEL_RECTS = {
            new Rect(420, 5, 440, 25),
            new Rect(205, 223, 439, 250),
            new Rect(22, 24, 57, 58),
            new Rect(109, 24, 146, 58),
            new Rect(205, 103, 320, 220),
            new Rect(323, 103, 439, 220)
    };

    /**
     * Indexed by a job level minus one, as drawStats does, so level 1 reads Neophyte and level 15
     * ArchMaster; the table has 15 entries, so levels here run from 1 to 15.
     */
    public static final String[] RANK_NAMES = {
            "Neophyte", "Novice", "Apprentice", "Journeyman", "Craftsman",
            "Artisan", "Adept", "Expert", "LO Master", "UM Master",
            "ON Master", "EE Master", "PAL Master", "MON Master", "ArchMaster"
    };

    /**
     * Each bitmap field below is loaded once by the constructor and recycled by release, so none
     * of them can be drawn after release.
     */
    public Bitmap hsheetBitmap;
    public Bitmap poisonedIcon;
    public Bitmap chestBitmap;
    public Bitmap scrollBitmap;
    public Bitmap resReincBitmap;
    public Bitmap hurtWeaponIcon;
    public Bitmap hurtHandIcon;
    public Bitmap hurtHeadIcon;
    public Bitmap hurtTorsoIcon;
    public Bitmap hurtLegsIcon;
    public Bitmap hurtFeetIcon;
    public Bitmap automapIcon;
    public Bitmap spellIcon;
    /**
     * Current mode: 0 hero sheet, 1 resurrect and reincarnate panel, 2 sleep overlay, 3 spell
     * list. onBuild draws nothing for any other value, and onDown returns false for it.
     */
    public int screen = 0;
    /**
     * Lower-right panel chosen for drawInventory. On screen 0: 0 food and water bars, 1 details of
     * the in-hand item, 2 stats, 3 contents of a chest in the weapon slot. On screen 1: 0 food and
     * water, 2 stats, any other value the resurrect and reincarnate picture (setScreen uses 4).
     */
    public int subState = 0;
    /**
     * Is -1 while no spell-list press is active. onDown on screen 3 sets it to 16 for a press on
     * the close button and to 0 for any other press, and onUp puts it back to -1; onMove scrolls
     * only while it is not -1.
     */
    public int dragSlot = -1;
    /**
     * Source cells of the spell rune sheet, filled by the constructor as a 6-by-4 grid of 12-unit
     * squares in row-major order.
     */
    public Rect[] tileRects = new Rect[24];
    /**
     * Vertical offset of the spell list in scene units; onMove keeps it between 0 and minus
     * (entries times 32 minus 300).
     */
    public int scrollY = 0;
    /**
     * Y of the previous touch during a spell-list drag; each onMove scrolls by the difference from
     * it and then stores the new y.
     */
    public int lastTouchY = 0;
    /**
     * Rows of the spell list, each 32 units tall, 50 entries in all, and that count sets the
     * scroll limit in onMove. An id of 0 marks a heading or a blank spacer, drawn as plain text
     * with no underline or runes. Every other id is drawn digit by digit as runes. Every id listed
     * uses only digits 1 to 6 and at most three digits, which keeps each rune inside tileRects.
     */
    public SpellEntry[] spells = {
            new SpellEntry("Wizard Spells", 0),
            new SpellEntry("Magic Torch", 4), new SpellEntry("Light", 345),
            new SpellEntry("Door Open", 6), new SpellEntry("Foot Print", 152),
            new SpellEntry("Magic Vision", 325), new SpellEntry("Invisibility", 326),
            new SpellEntry("Ven Bomb", 22), new SpellEntry("Poison Missle", 51),
            new SpellEntry("Poison Cloud", 31), new SpellEntry("Harm Non Material", 52),
            new SpellEntry("Fire Ball", 44), new SpellEntry("Lightning Bolt", 335),
            new SpellEntry("", 0),
            new SpellEntry("Priest Spells", 0),
            new SpellEntry("Health Potion", 2), new SpellEntry("Stamina Potion", 1),
            new SpellEntry("Mana Potion", 655), new SpellEntry("Strength Potion", 451),
            new SpellEntry("Dexterity Potion", 352), new SpellEntry("Wisdom Potion", 153),
            new SpellEntry("Vitality Potion", 154), new SpellEntry("Cure Poison Potion", 25),
            new SpellEntry("Shield Potion", 15), new SpellEntry("Fire Shield", 454),
            new SpellEntry("Shield", 14), new SpellEntry("Darkness", 546),
            new SpellEntry("", 0),
            new SpellEntry("Java Original Spells", 0),
            new SpellEntry("Magic Sword", 121), new SpellEntry("Magic Bow", 122),
            new SpellEntry("Slow", 362), new SpellEntry("Feeble Mind", 363),
            new SpellEntry("Bolt Bomb", 365), new SpellEntry("Weakness", 461),
            new SpellEntry("Silence", 523), new SpellEntry("Arc Bolt", 642),
            new SpellEntry("Strip Defenses", 664), new SpellEntry("Drain Life", 666),
            new SpellEntry("Intelligence Potion", 353), new SpellEntry("Detect Curse", 364),
            new SpellEntry("Cure Silence Potion", 654), new SpellEntry("Cure Curse Potion", 553),
            new SpellEntry("Defense Boost", 14), new SpellEntry("Magic Resist Boost", 64),
            new SpellEntry("Float", 344), new SpellEntry("Dispell Illusion", 322),
            new SpellEntry("Nothing But Wind Bind", 3), new SpellEntry("Ful Bomb", 46),
            new SpellEntry("Shield Party", 14)
    };
    /**
     * Set only by setScreen(1) and cleared by every other setScreen call. On screen 1 it gates the
     * reincarnate dialog and chooses between the plain resurrect path and the mirror trade path.
     */
    public boolean canEditName = false;

    /**
     * Sets the scene to 448 by 326 units. Every Rect in this class and every touch mapped by the
     * handlers uses that space. The constructor then loads the sheet and icon bitmaps from the
     * Interface and Icons folders.
     */
    public InventoryScreen() {
        setSize(448, 326);
        hsheetBitmap = TextUtil.loadBitmap(new StringBuilder().append("Interface"), File.separator, "hsheet.gif", 1, false);
        poisonedIcon = TextUtil.loadBitmap(TextUtil.newBuilder("Interface"), File.separator, "poisoned.gif", 1, false);
        chestBitmap = TextUtil.loadBitmap(TextUtil.newBuilder("Interface"), File.separator, "openchest.gif", 1, false);
        scrollBitmap = TextUtil.loadBitmap(TextUtil.newBuilder("Interface"), File.separator, "scroll.gif", 1, false);
        resReincBitmap = TextUtil.loadBitmap(TextUtil.newBuilder("Interface"), File.separator, "resreinc.gif", 1, false);
        hurtWeaponIcon = TextUtil.loadBitmap(TextUtil.newBuilder("Icons"), File.separator, "hurt_weapon.gif", 1, false);
        hurtHandIcon = TextUtil.loadBitmap(TextUtil.newBuilder("Icons"), File.separator, "hurt_hand.gif", 1, false);
        hurtHeadIcon = TextUtil.loadBitmap(TextUtil.newBuilder("Icons"), File.separator, "hurt_head.gif", 1, false);
        hurtTorsoIcon = TextUtil.loadBitmap(TextUtil.newBuilder("Icons"), File.separator, "hurt_torso.gif", 1, false);
        hurtLegsIcon = TextUtil.loadBitmap(TextUtil.newBuilder("Icons"), File.separator, "hurt_legs.gif", 1, false);
        hurtFeetIcon = TextUtil.loadBitmap(TextUtil.newBuilder("Icons"), File.separator, "hurt_feet.gif", 1, false);
        automapIcon = TextUtil.loadBitmap(TextUtil.newBuilder("Icons"), File.separator, "automappic.png", 1, false);
        spellIcon = TextUtil.loadBitmap(TextUtil.newBuilder("Icons"), File.separator, "spell.gif", 1, false);
        // The index is row times 6 plus col, so index 15 is row 2, column 3, which is Rect(36, 24,
        // 48, 36); the rune lookup in onBuild depends on this order.
        int tileId = 0;
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 6; col++) {
                tileRects[tileId] = new Rect(col * 12, row * 12, col * 12 + 12, row * 12 + 12);
                tileId++;
            }
        }
    }

    /**
     * Releases the base scene, then recycles all thirteen bitmaps loaded by the constructor; a
     * recycled Android bitmap cannot be drawn, so the screen must not be built again after this.
     */
    @Override
    public void release() {
        super.release();
        hsheetBitmap.recycle();
        poisonedIcon.recycle();
        chestBitmap.recycle();
        scrollBitmap.recycle();
        resReincBitmap.recycle();
        hurtWeaponIcon.recycle();
        hurtHandIcon.recycle();
        hurtHeadIcon.recycle();
        hurtTorsoIcon.recycle();
        hurtLegsIcon.recycle();
        hurtFeetIcon.recycle();
        automapIcon.recycle();
        spellIcon.recycle();
    }

    /**
     * Outlines a 34-unit square in red. When it is called with the slot corner minus 1, that
     * square is one unit larger on each side than a 32-unit item slot. It leaves paint in stroke
     * style at width 2 and resets the colour to the slot gray, which drawHeroStatus then passes on
     * to the next drawItemSlot call.
     */
    public final void drawHurtMarker(DrawList canvas, int left, int top, Paint paint) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.RED);
        paint.setStrokeWidth(2);
        canvas.addRectBounds(left, top, left + 34, top + 34, paint);
        paint.setColor(Color.rgb(63, 63, 63));
    }

    /**
     * Draws nothing for uid 0. Otherwise it draws the 32-unit slot rectangle with slotPaint and
     * the sprite's bitmap at the corner. Only for a cursed item whose curse has been found does it
     * lay curseHighlightPaint over the same square; drawHeroStatus passes a half-transparent red
     * for that.
     */
    public final void drawItemSlot(DrawList canvas, int itemUid, int left, int top, Paint slotPaint, Paint curseHighlightPaint) {
        if (itemUid != 0) {
            ItemSprite sprite = DungeonState.getItemEntry(itemUid);
            int right = left + 32;
            int bottom = top + 32;
            canvas.addRectBounds(left, top, right, bottom, slotPaint);
            canvas.addBitmap(sprite.pic, left, top, null);
            if (sprite.param.cursed_ > 0 && sprite.param.curseFound_) {
                canvas.addRectBounds(left, top, right, bottom, curseHighlightPaint);
            }
        }
    }

    /**
     * Scales food_ and water_ onto bars up to 170 units long, taking 1000 as full: food 500 gives
     * (500 / 1000) times 170 = 85 units. Each bar is drawn twice, first as a dark copy shifted 5
     * units right and down as a shadow, then as the coloured bar on top. A value above 1000 draws
     * past 170.
     */
    public final void drawFoodWater(DrawList canvas) {
        HeroInstance hero = DungeonState.activeHero;
        Paint paint = new Paint();
        int barLength = (int) ((hero.heroParam.food_ / 1000.0F) * 170.0F);
        paint.setColor(Color.rgb(30, 30, 30));
        paint.setStyle(Paint.Style.FILL);
        canvas.addRectBounds(245, 150, 245 + barLength, 160, paint);
        // Below 75 is red, 75 to 99 yellow, and from 100 the bar takes the normal food colour; the
        // water bar below uses the same limits with blue.
        if (hero.heroParam.food_ < 75) {
            paint.setColor(Color.RED);
        } else if (hero.heroParam.food_ < 100) {
            paint.setColor(Color.YELLOW);
        } else {
            paint.setColor(Color.rgb(200, 130, 10));
        }
        canvas.addRectBounds(240, 145, 240 + barLength, 155, paint);
        int waterBarLength = (int) ((hero.heroParam.water_ / 1000.0F) * 170.0F);
        paint.setColor(Color.rgb(30, 30, 30));
        canvas.addRectBounds(245, 197, 245 + waterBarLength, 207, paint);
        if (hero.heroParam.water_ < 75) {
            paint.setColor(Color.RED);
        } else if (hero.heroParam.water_ < 100) {
            paint.setColor(Color.YELLOW);
        } else {
            paint.setColor(Color.BLUE);
        }
        canvas.addRectBounds(240, 192, 240 + waterBarLength, 202, paint);
    }

    /**
     * Posts the cursed message whenever the item is cursed and its type matches itemType, and
     * returns true then, so callers cancel the swap; the first such call sets curseFound_. An
     * empty slot (uid 0), an uncursed item or an item of another type returns false.
     */
    public final boolean tryRemoveCursed(int itemUid, int itemType) {
        if (itemUid != 0) {
            ItemSprite cursedItem = DungeonState.getItemEntry(itemUid);
            if (cursedItem.param.cursed_ > 0 && cursedItem.data.type_ == itemType) {
                // The message is posted on every call. setState(1) and markHeroDirty run only on
                // the call that first reveals the curse, and from then on drawItemSlot highlights
                // the item.
                MessageLog log = GameView.currentStage.messageView;
                TextUtil.addMessage(new StringBuilder(), cursedItem.data.name_, " is cursed and cannot be removed!", log, 4);
                if (!cursedItem.param.curseFound_) {
                    cursedItem.param.curseFound_ = true;
                    GameView.currentStage.setState(1);
                    GameView.currentStage.markHeroDirty(DungeonState.activeHero);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Switches the mode and resets the panel. Screen 0 opens on the chest view when the weapon
     * slot holds item id 5, and on the food and water bars otherwise. Screen 1 opens on the
     * resurrect and reincarnate picture and is the only mode that turns on name editing. Any other
     * value keeps the current subState, and dirty is set in every case.
     */
    public void setScreen(int screenIndex) {
        screen = screenIndex;
        canEditName = false;
        if (screenIndex == 0) {
            ItemSprite weapon = DungeonState.getItemEntry(DungeonState.activeHero.heroParam.weaponItem_);
            if (!weapon.hasItemId(5)) {
                subState = 0;
            } else {
                subState = 3;
            }
        } else if (screenIndex == 1) {
            canEditName = true;
            subState = 4;
        }
        dirty = true;
    }

    /**
     * Fills the lower-right panel with one rank line for each job the hero has a level in, then
     * seven attributes in fixed rows. Text is green when the matching boost is positive, red when
     * it is negative and white at zero, so the colour shows the direction of the modifier while
     * the number shows the status_ value.
     */
    public void drawStats(DrawList canvas) {
        HeroInstance hero = DungeonState.activeHero;
        Paint paint = new Paint();
        paint.setColor(Color.rgb(60, 60, 60));
        paint.setStyle(Paint.Style.FILL);
        canvas.addRectBounds(206, 104, 438, 294, paint);
        paint.setColor(Color.rgb(95, 95, 95));
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.STROKE);
        canvas.addRectBounds(207, 105, 437, 295, paint);
        Paint textPaint = new Paint();
        textPaint.setTextSize(14);
        String[] jobAbbr = new String[4];
        jobAbbr[0] = " Figher";
        jobAbbr[1] = " Ninja";
        jobAbbr[2] = " Wizard";
        jobAbbr[3] = " Priest";
        // Rank lines start at y 120 and step 15 for each job listed; with all four jobs they end
        // at 165, above the first attribute row at 197.
        int textY = 120;
        for (int job = 0; job < 4; job++) {
            if (hero.heroParam.jobLevel_[job] > 0) {
                // A level of 3 reads RANK_NAMES[2], Apprentice. The job index picks the suffix:
                // index 2 is the wizard and 3 the priest, the same indices that drawInventory
                // checks for spell charges, bombs, potions, curses and food.
                int rank = hero.heroParam.jobLevel_[job];
                int outlineColor = Color.rgb(30, 30, 30);
                if (hero.heroParam.jobBoost_[job] > 0) {
                    textPaint.setColor(Color.GREEN);
                } else if (hero.heroParam.jobBoost_[job] < 0) {
                    textPaint.setColor(Color.RED);
                } else {
                    textPaint.setColor(Color.WHITE);
                }
                canvas.addShadowedText(RANK_NAMES[rank - 1] + jobAbbr[job], 215, textY, textPaint, outlineColor, 3);
                textY += 15;
            }
        }
        int outline = Color.rgb(30, 30, 30);
        textPaint.setColor(Color.WHITE);
        canvas.addShadowedText("Strength", 215, 197, textPaint, outline, 3);
        canvas.addShadowedText("Dexterity", 215, 211, textPaint, outline, 3);
        canvas.addShadowedText("Vitality", 215, 225, textPaint, outline, 3);
        canvas.addShadowedText("Intelligence", 215, 239, textPaint, outline, 3);
        canvas.addShadowedText("Wisdom", 215, 253, textPaint, outline, 3);
        canvas.addShadowedText("Defense", 215, 272, textPaint, outline, 3);
        canvas.addShadowedText("Resist Magic", 215, 287, textPaint, outline, 3);
        // Values start 10 units past the end of the widest label, Resist Magic, measured at
        // 14-point text; 218 is three units past the 215 where labels begin. So every number lines
        // up in one column whatever the font width.
        int statRight = (int) textPaint.measureText("Resist Magic") + 218 + 10;
        if (hero.heroParam.statusBoost_.strength_ > 0) {
            textPaint.setColor(Color.GREEN);
        } else if (hero.heroParam.statusBoost_.strength_ < 0) {
            textPaint.setColor(Color.RED);
        } else {
            textPaint.setColor(Color.WHITE);
        }
        canvas.addShadowedText(TextUtil.newBuilder("").append(hero.heroParam.status_.strength_).toString(), statRight, 197, textPaint, outline, 3);
        if (hero.heroParam.statusBoost_.dexterity_ > 0) {
            textPaint.setColor(Color.GREEN);
        } else if (hero.heroParam.statusBoost_.dexterity_ < 0) {
            textPaint.setColor(Color.RED);
        } else {
            textPaint.setColor(Color.WHITE);
        }
        canvas.addShadowedText(TextUtil.newBuilder("").append(hero.heroParam.status_.dexterity_).toString(), statRight, 211, textPaint, outline, 3);
        if (hero.heroParam.statusBoost_.vitality_ > 0) {
            textPaint.setColor(Color.GREEN);
        } else if (hero.heroParam.statusBoost_.vitality_ < 0) {
            textPaint.setColor(Color.RED);
        } else {
            textPaint.setColor(Color.WHITE);
        }
        canvas.addShadowedText(TextUtil.newBuilder("").append(hero.heroParam.status_.vitality_).toString(), statRight, 225, textPaint, outline, 3);
        if (hero.heroParam.statusBoost_.intelligence_ > 0) {
            textPaint.setColor(Color.GREEN);
        } else if (hero.heroParam.statusBoost_.intelligence_ < 0) {
            textPaint.setColor(Color.RED);
        } else {
            textPaint.setColor(Color.WHITE);
        }
        canvas.addShadowedText(TextUtil.newBuilder("").append(hero.heroParam.status_.intelligence_).toString(), statRight, 239, textPaint, outline, 3);
        if (hero.heroParam.statusBoost_.wisdom_ > 0) {
            textPaint.setColor(Color.GREEN);
        } else if (hero.heroParam.statusBoost_.wisdom_ < 0) {
            textPaint.setColor(Color.RED);
        } else {
            textPaint.setColor(Color.WHITE);
        }
        canvas.addShadowedText(TextUtil.newBuilder("").append(hero.heroParam.status_.wisdom_).toString(), statRight, 253, textPaint, outline, 3);
        if (hero.heroParam.statusBoost_.defense_ > 0) {
            textPaint.setColor(Color.GREEN);
        } else if (hero.heroParam.statusBoost_.defense_ < 0) {
            textPaint.setColor(Color.RED);
        } else {
            textPaint.setColor(Color.WHITE);
        }
        canvas.addShadowedText(TextUtil.newBuilder("").append(hero.heroParam.status_.defense_).toString(), statRight, 272, textPaint, outline, 3);
        if (hero.heroParam.statusBoost_.magicResist_ > 0) {
            textPaint.setColor(Color.GREEN);
        } else if (hero.heroParam.statusBoost_.magicResist_ < 0) {
            textPaint.setColor(Color.RED);
        } else {
            textPaint.setColor(Color.WHITE);
        }
        canvas.addShadowedText(TextUtil.newBuilder("").append(hero.heroParam.status_.magicResist_).toString(), statRight, 287, textPaint, outline, 3);
    }

    /**
     * Draws the lower-right panel chosen by screen and subState. Only subState 1 reads the in-hand
     * item. onDown sets 1 only when PlayData.inhandItemId_ is non-zero, and onUp resets it on
     * release.
     */
    public final void drawInventory(DrawList canvas) {
        if (screen == 0) {
            if (subState != 0) {
                if (subState == 1) {
                    HeroInstance hero = DungeonState.activeHero;
                    ItemSprite selectedItem = DungeonState.getItemEntry(PlayData.inhandItemId_);
                    Paint paint = new Paint();
                    int outline = Color.rgb(30, 30, 30);
                    // Item id 4 is read as a scroll and shows its text, and id 5 as a chest and
                    // shows its twelve slots. Any other item gets the generic detail card.
                    if (selectedItem.data.itemId_ == 4) {
                        ItemScrollParam scroll = (ItemScrollParam) selectedItem.param;
                        canvas.addBitmap(scrollBitmap, 156, 104, null);
                        // Skip trailing empty lines of the scroll text
                        int lines;
                        for (lines = scroll.message_.length; scroll.message_[lines - 1].equals(""); lines--) {
                        }

                        // Centres the block of lines on y 188. Three lines give 188 minus 60 / 2 =
                        // 158, so the lines sit at 158, 178 and 198. Each line is centred on x 320
                        // by subtracting half of its measured width.
                        int startY = 188 - (20 * lines) / 2;
                        paint.setColor(Color.rgb(30, 30, 30));
                        for (int line = 0; line < lines; line++) {
                            float lineWidth = paint.measureText(scroll.message_[line]);
                            canvas.addText(scroll.message_[line], (int) (320.0F - lineWidth / 2.0F), startY + line * 20, paint);
                        }
                    } else if (selectedItem.data.itemId_ == 5) {
                        canvas.addBitmap(chestBitmap, 156, 104, null);
                        // Slots 0 to 5 fill the upper row at y 207 and slots 6 to 11 the lower row
                        // at y 239, 34 units apart from x 227. onDown case 15 reverses the same
                        // layout to find the touched slot.
                        for (int slot = 0; slot < 12; slot++) {
                            int itemUid = ((ItemChestParam) selectedItem.param).getItem(slot);
                            if (itemUid != 0) {
                                Bitmap itemBitmap = DungeonState.getItemEntry(itemUid).pic;
                                if (slot < 6) {
                                    canvas.addBitmap(itemBitmap, 227 + slot * 34, 207, null);
                                } else {
                                    canvas.addBitmap(itemBitmap, 227 + (slot - 6) * 34, 239, null);
                                }
                            }
                        }
                    } else {
                        paint.setColor(Color.rgb(60, 60, 60));
                        paint.setStyle(Paint.Style.FILL);
                        canvas.addRectBounds(208, 106, 436, 248, paint);
                        paint.setColor(Color.rgb(95, 95, 95));
                        paint.setAntiAlias(true);
                        paint.setStyle(Paint.Style.STROKE);
                        float savedStroke = paint.getStrokeWidth();
                        paint.setStrokeWidth(2.5F);
                        // The command is built by hand and given its own copy of paint. Right
                        // after this, paint loses anti-aliasing, gets its old stroke width back
                        // and is set up for text, and the queued command must keep the stroke
                        // state set here.
                        DrawList.DrawCommand circleLayer = canvas.new DrawCommand();
                        circleLayer.kind = 7;
                        circleLayer.left = 256;
                        circleLayer.top = 136;
                        circleLayer.spare = 25;
                        circleLayer.paint = new Paint(paint);
                        canvas.commands.add(circleLayer);
                        paint.setAntiAlias(false);
                        canvas.addBitmap(selectedItem.pic, 240, 120, null);
                        paint.setStrokeWidth(savedStroke);
                        paint.setTextSize(14);
                        // Name and weight are each drawn twice, first as a dark copy 2 units right
                        // and down, then in white on top, which gives a drop shadow without
                        // addShadowedText.
                        paint.setColor(Color.rgb(30, 30, 30));
                        canvas.addText(selectedItem.data.name_, 302, 142, paint);
                        // Rounds the weight to one decimal: 1.26 times 10 plus 0.5 = 13.1,
                        // truncated to 13, then divided by 10 gives 1.3.
                        float weightTenths = (int) (selectedItem.param.getWeight() * 10.0F + 0.5F) / 10.0F;
                        canvas.addText(weightTenths + " kg", 302, 158, paint);
                        paint.setStyle(Paint.Style.FILL);
                        paint.setColor(Color.WHITE);
                        canvas.addText(selectedItem.data.name_, 300, 140, paint);
                        weightTenths = (int) (selectedItem.param.getWeight() * 10.0F + 0.5F) / 10.0F;
                        canvas.addText(weightTenths + " kg", 300, 156, paint);
                        String itemInfo = "";
                        // Item id 9 is read as a torch. With lightBoost_ above 36 the method
                        // returns early and the card shows only picture, name and weight. A value
                        // of 0 shows Burnt Out, and 1 to 36 shows Almost Out.
                        if (selectedItem.param.getItemId() == 9) {
                            int burnLeft = ((ItemTorchParam) selectedItem.param).lightBoost_;
                            if (burnLeft > 36) {
                                return;
                            }
                            if (burnLeft == 0) {
                                itemInfo = "(Burnt Out)";
                            } else {
                                itemInfo = "(Almost Out)";
                            }
                            paint.setColor(Color.rgb(30, 30, 30));
                            canvas.addText(itemInfo, 282, 202, paint);
                            paint.setColor(Color.WHITE);
                            canvas.addText(itemInfo, 280, 200, paint);
                        } else if (selectedItem.param.getItemId() == 215) {
                            paint.setColor(Color.rgb(120, 120, 120));
                            canvas.addShadowedText("Stealer of Souls", 280, 205, paint, outline, 1);
                            canvas.addShadowedText("Slayer of Friends", 280, 223, paint, outline, 1);
                            itemInfo = "Destroyer of Balance";
                            canvas.addShadowedText(itemInfo, 280, 246, paint, outline, 1);
                        } else {
                            // Defense and magic resist lines appear only for positive values, each
                            // on its own fixed row at y 172 and 185.
                            if (selectedItem.data.defense_ > 0) {
                                paint.setColor(Color.rgb(250, 100, 100));
                                canvas.addShadowedText("Defense: " + selectedItem.data.defense_, 300, 172, paint, outline, 1);
                            }
                            if (selectedItem.data.magicResist_ > 0) {
                                paint.setColor(Color.rgb(250, 100, 100));
                                canvas.addShadowedText("Resist Magic: " + selectedItem.data.magicResist_, 300, 185, paint, outline, 1);
                            }
                            // Lists the charged functions the hero can read. A function marked w
                            // needs wizard level (jobLevel_[2]) above 4, and one marked p needs
                            // priest level (jobLevel_[3]) above 4. teachCount counts only the
                            // lines drawn, so shown lines stack 14 units apart from y 205 with no
                            // gaps for skipped functions.
                            for (int teachCount = 0, fn = 0; fn < selectedItem.data.functions_; fn++) {
                                if (selectedItem.data.charges_[fn] > 0 && (hero.heroParam.jobLevel_[2] > 4 && selectedItem.data.function_[fn][1].equals("w") || hero.heroParam.jobLevel_[3] > 4 && selectedItem.data.function_[fn][1].equals("p"))) {
                                    String spellName = selectedItem.data.function_[fn][0];
                                    // A name ending in " Party" is shortened, so Shield Party is
                                    // listed as Shield.
                                    if (spellName.endsWith(" Party")) {
                                        spellName = spellName.substring(0, spellName.indexOf(" Party"));
                                    }
                                    paint.setColor(Color.rgb(120, 120, 255));
                                    canvas.addShadowedText(spellName + " charges: " + selectedItem.data.charges_[fn], 250, 205 + teachCount * 14, paint, outline, 1);
                                    teachCount++;
                                }
                            }
                            // Bombs need wizard level above 3, and other potions need priest level
                            // above 3. When that holds, symbol cell potionCastPow_ minus 1 from
                            // the right hero panel's icon sheet is drawn 12 units square between
                            // parentheses, so power 1 uses cell 0. The branches below form one
                            // chain, so an item that qualifies here never shows a drink count,
                            // curse or food label.
                            if (hero.heroParam.jobLevel_[2] > 3 && selectedItem.data.isBomb_ || hero.heroParam.jobLevel_[3] > 3 && selectedItem.data.isPotion_ && !selectedItem.data.isBomb_) {
                                ItemParam potionParam = selectedItem.param;
                                paint.setColor(Color.WHITE);
                                canvas.addText("(", 242, 178, paint);
                                canvas.addText(")", 267, 178, paint);
                                Rect spellIconRect = new Rect(251, 168, 251 + 12, 168 + 12);
                                SpellSheet sheet = GameView.currentStage.heroPanelRight;
                                canvas.addBitmapScaled(sheet.iconsImage, sheet.symbolRects[potionParam.potionCastPow_ - 1], spellIconRect, null);
                            } else if (selectedItem.param.getItemId() == 73) {
                                ItemWaterSkinParam waterSkinParam = (ItemWaterSkinParam) selectedItem.param;
                                paint.setColor(Color.rgb(100, 100, 255));
                                itemInfo = "Drinks left: " + waterSkinParam.drinks_;
                                canvas.addShadowedText(itemInfo, 270, 246, paint, outline, 1);
                            } else if (selectedItem.param.cursed_ > 0 && (selectedItem.param.curseFound_ || hero.chargeCount > 0 || hero.heroParam.jobLevel_[3] * 8 > selectedItem.param.cursed_)) {
                                paint.setColor(Color.WHITE);
                                itemInfo = "(Cursed)";
                                canvas.addText(itemInfo, 227, 178, paint);
                                selectedItem.param.curseFound_ = true;
                            } else if (selectedItem.data.type_ == 7) {
                                if (hero.heroParam.jobLevel_[3] > 7) {
                                    if (selectedItem.data.poisonous_ > 0) {
                                        itemInfo = "(Edible - Poisoned!)";
                                    } else if (selectedItem.data.foodValue_ < 0) {
                                        itemInfo = "(Edible - Bad!)";
                                    } else {
                                        itemInfo = "(Edible)";
                                    }
                                } else {
                                    itemInfo = "(Edible)";
                                }
                                paint.setColor(Color.rgb(100, 100, 255));
                                canvas.addShadowedText(itemInfo, 270, 244, paint, outline, 1);
                            }
                        }
                    }
                } else if (subState == 2) {
                    drawStats(canvas);
                } else if (subState == 3) {
                    // Chest view while a chest is in the weapon slot. The chest is read through
                    // ItemModule by the weapon uid, so this view ignores whatever the hand holds.
                    HeroInstance hero = DungeonState.activeHero;
                    canvas.addBitmap(chestBitmap, 156, 104, null);
                    ItemChestParam chest = (ItemChestParam) ItemModule.getItem(hero.heroParam.weaponItem_);
                    for (int slot = 0; slot < 12; slot++) {
                        if (chest.getItem(slot) != 0) {
                            Bitmap itemBitmap = DungeonState.getItemEntry(chest.getItem(slot)).pic;
                            if (slot < 6) {
                                canvas.addBitmap(itemBitmap, 227 + slot * 34, 207, null);
                            } else {
                                canvas.addBitmap(itemBitmap, 227 + (slot - 6) * 34, 239, null);
                            }
                        }
                    }
                }
            } else {
                drawFoodWater(canvas);
            }
        } else if (screen == 1) {
            if (subState != 0) {
                if (subState != 2) {
                    // Any screen-1 panel other than food and water or stats shows the resurrect
                    // and reincarnate picture, whose halves are PANEL_RECTS[4] and [5].
                    canvas.addBitmap(resReincBitmap, 206, 104, null);
                } else {
                    drawStats(canvas);
                }
            } else {
                drawFoodWater(canvas);
            }
        }
    }

    /**
     * Draws the sheet background and everything on it: the name, the three pools, the load, the
     * status frames, and every equipment, pouch, pack and quiver slot. One Paint is reused
     * throughout, so each block sets its own colour, and where it matters its style and width,
     * before it draws.
     */
    public final void drawHeroStatus(DrawList canvas) {
        Paint paint = new Paint();
        paint.setTextSize(14);
        HeroInstance hero = DungeonState.activeHero;
        Paint alphaPaint = new Paint();
        alphaPaint.setColor(Color.rgb(200, 0, 0));
        alphaPaint.setAlpha(122);
        alphaPaint.setAntiAlias(true);
        canvas.addBitmap(hsheetBitmap, 0, 0, null);
        int outline = Color.rgb(30, 30, 30);
        boolean isPartyLeader = hero.heroParam.isLeader_;
        // The party leader's name is drawn in yellow and every other hero's in white.
        if (isPartyLeader) {
            paint.setColor(Color.YELLOW);
        } else {
            paint.setColor(Color.WHITE);
        }
        String fullName = hero.heroParam.name_ + "   " + hero.heroParam.lastName_;
        canvas.addShadowedText(fullName, 5, 15, paint, outline, 3);
        paint.setColor(Color.WHITE);
        canvas.addShadowedText("Health", 15, 285, paint, outline, 3);
        // The health shown includes berserkHealth_. It turns red when that sum is under a third of
        // maxHealth_, using integer division: a maximum of 100 gives 33, so 32 is red and 33 is
        // not. Otherwise any berserk health shows green.
        if (hero.heroParam.health_ + hero.heroParam.berserkHealth_ < hero.heroParam.maxHealth_ / 3) {
            paint.setColor(Color.RED);
        } else if (hero.heroParam.berserkHealth_ > 0) {
            paint.setColor(Color.GREEN);
        } else {
            paint.setColor(Color.WHITE);
        }
        canvas.addShadowedText(new StringBuilder().append(hero.heroParam.health_ + hero.heroParam.berserkHealth_).append(" / ").append(hero.heroParam.maxHealth_).toString(), 125, 285, paint, outline, 3);
        paint.setColor(Color.WHITE);
        canvas.addShadowedText("Stamina", 15, 303, paint, outline, 3);
        // Stamina and mana below use the same one-third rule, with no berserk term.
        if (hero.heroParam.stamina_ < hero.heroParam.maxStamina_ / 3) {
            paint.setColor(Color.RED);
        } else {
            paint.setColor(Color.WHITE);
        }
        canvas.addShadowedText(new StringBuilder().append(hero.heroParam.stamina_).append(" / ").append(hero.heroParam.maxStamina_).toString(), 125, 303, paint, outline, 3);
        paint.setColor(Color.WHITE);
        canvas.addShadowedText("Mana", 15, 321, paint, outline, 3);
        if (hero.heroParam.mana_ < hero.heroParam.maxMana_ / 3) {
            paint.setColor(Color.RED);
        } else {
            paint.setColor(Color.WHITE);
        }
        canvas.addShadowedText(new StringBuilder().append(hero.heroParam.mana_).append(" / ").append(hero.heroParam.maxMana_).toString(), 125, 321, paint, outline, 3);
        // Red when load is over maxLoad_, yellow when it is above three quarters of it: with a
        // maximum of 40.0, a load of 30.5 is yellow and 40.1 is red. Both figures are rounded to
        // one decimal in the same way as item weight.
        if (hero.heroParam.load_ > hero.heroParam.maxLoad_) {
            paint.setColor(Color.RED);
        } else if (hero.heroParam.load_ > hero.heroParam.maxLoad_ * 3.0F / 4.0F) {
            paint.setColor(Color.YELLOW);
        } else {
            paint.setColor(Color.WHITE);
        }
        String loadText = TextUtil.newBuilder("Load       ").append((int) (hero.heroParam.load_ * 10.0F + 0.5F) / 10.0F).append(" / ").append((int) (hero.heroParam.maxLoad_ * 10.0F + 0.5F) / 10.0F).toString();
        canvas.addShadowedText(loadText, 260, 321, paint, outline, 3);
        canvas.addShadowedText("Kg", 420, 321, paint, outline, 3);
        // Poison frames the area of SLOT_RECTS[12] in green and draws the poison icon in the lower
        // panel area.
        if (hero.heroParam.isPoisoned_) {
            paint.setColor(Color.rgb(0, 150, 0));
            paint.setStrokeWidth(2);
            paint.setStyle(Paint.Style.STROKE);
            canvas.addRectBounds(106, 22, 146, 59, paint);
            canvas.addBitmap(poisonedIcon, 224, 209, null);
        }
        if (hero.heroParam.isSilenced_) {
            paint.setTextSize(24);
            paint.setColor(Color.RED);
            canvas.addShadowedText("SILENCED", 260, 280, paint, outline, 4);
            paint.setTextSize(14);
        }
        // Any negative boost among the seven attributes frames the small box at (18, 22) in red.
        // If chargeCount is also positive, that frame is redrawn purple; with chargeCount alone it
        // is blue.
        boolean hasJobPenalty = false;
        if (hero.heroParam.statusBoost_.strength_ < 0 || hero.heroParam.statusBoost_.dexterity_ < 0 || hero.heroParam.statusBoost_.vitality_ < 0 || hero.heroParam.statusBoost_.intelligence_ < 0 || hero.heroParam.statusBoost_.wisdom_ < 0 || hero.heroParam.statusBoost_.defense_ < 0 || hero.heroParam.statusBoost_.magicResist_ < 0) {
            paint.setColor(Color.RED);
            paint.setStrokeWidth(2);
            canvas.addRectBounds(18, 22, 40, 37, paint);
            hasJobPenalty = true;
        }
        if (hero.chargeCount > 0) {
            if (hasJobPenalty) {
                paint.setColor(Color.rgb(150, 0, 150));
            } else {
                paint.setColor(Color.BLUE);
            }
            paint.setStrokeWidth(2);
            canvas.addRectBounds(18, 22, 40, 37, paint);
        }
        // The automap icon is drawn over the SLOT_RECTS[13] button only while the automap is
        // enabled; onDown case 13 checks the same flag.
        if (MapModule.isAutoMap_) {
            canvas.addBitmap(automapIcon, 309, 5, null);
        }
        // This gray is the slot colour for every drawItemSlot call below, and drawHurtMarker
        // switches it to red and back to this gray.
        paint.setColor(Color.rgb(63, 63, 63));
        drawItemSlot(canvas, hero.heroParam.weaponItem_, 124, 106, paint, alphaPaint);
        // isHurts_ indices map to slots as 0 head, 1 torso, 2 legs, 3 feet, 4 hand and 5 weapon.
        // Each marker sits one unit outside its slot. Weapon, head, torso and hand draw the hurt
        // icon only when the slot holds the item with uid ItemModule.fistfootItemId_, while legs
        // and feet draw it whenever hurt.
        if (hero.heroParam.isHurts_[5]) {
            if (hero.heroParam.weaponItem_ == ItemModule.fistfootItemId_) {
                canvas.addBitmap(hurtWeaponIcon, 124, 106, null);
            }
            drawHurtMarker(canvas, 123, 105, paint);
        }
        drawItemSlot(canvas, hero.heroParam.headItem_, 68, 52, paint, alphaPaint);
        if (hero.heroParam.isHurts_[0]) {
            if (hero.heroParam.headItem_ == ItemModule.fistfootItemId_) {
                canvas.addBitmap(hurtHeadIcon, 68, 52, null);
            }
            drawHurtMarker(canvas, 67, 51, paint);
        }
        drawItemSlot(canvas, hero.heroParam.neckItem_, 12, 66, paint, alphaPaint);
        drawItemSlot(canvas, hero.heroParam.torsoItem_, 68, 92, paint, alphaPaint);
        if (hero.heroParam.isHurts_[1]) {
            if (hero.heroParam.torsoItem_ == ItemModule.fistfootItemId_) {
                canvas.addBitmap(hurtTorsoIcon, 68, 92, null);
            }
            drawHurtMarker(canvas, 67, 91, paint);
        }
        drawItemSlot(canvas, hero.heroParam.handItem_, 12, 106, paint, alphaPaint);
        if (hero.heroParam.isHurts_[4]) {
            if (hero.heroParam.handItem_ == ItemModule.fistfootItemId_) {
                canvas.addBitmap(hurtHandIcon, 12, 106, null);
            }
            drawHurtMarker(canvas, 11, 105, paint);
        }
        drawItemSlot(canvas, hero.heroParam.legsItem_, 68, 132, paint, alphaPaint);
        if (hero.heroParam.isHurts_[2]) {
            if (hero.heroParam.isHurts_[2]) {
                canvas.addBitmap(hurtLegsIcon, 68, 132, null);
            }
            drawHurtMarker(canvas, 67, 131, paint);
        }
        drawItemSlot(canvas, hero.heroParam.feetItem_, 68, 172, paint, alphaPaint);
        if (hero.heroParam.isHurts_[3]) {
            if (hero.heroParam.isHurts_[3]) {
                canvas.addBitmap(hurtFeetIcon, 68, 172, null);
            }
            drawHurtMarker(canvas, 67, 171, paint);
        }
        drawItemSlot(canvas, hero.heroParam.pouchItem1_, 12, 167, paint, alphaPaint);
        drawItemSlot(canvas, hero.heroParam.pouchItem2_, 12, 201, paint, alphaPaint);
        // Pack entries 0 to 7 fill the upper row at y 32 and entries 8 to 15 the lower row at y
        // 66, 34 units apart from x 166. onDown case 9 reverses this layout.
        for (int col = 0; col < 8; col++) {
            drawItemSlot(canvas, hero.heroParam.packItem_[col], 166 + col * 34, 32, paint, alphaPaint);
            drawItemSlot(canvas, hero.heroParam.packItem_[col + 8], 166 + col * 34, 66, paint, alphaPaint);
        }
        // Quiver entries form three rows of two: 0 and 1 at y 167, 2 and 3 at y 201, 4 and 5 at y
        // 235, in columns at x 124 and 158.
        for (int col = 0; col < 2; col++) {
            drawItemSlot(canvas, hero.heroParam.quiverItem_[col], 124 + col * 34, 167, paint, alphaPaint);
            drawItemSlot(canvas, hero.heroParam.quiverItem_[col + 2], 124 + col * 34, 201, paint, alphaPaint);
            drawItemSlot(canvas, hero.heroParam.quiverItem_[col + 4], 124 + col * 34, 235, paint, alphaPaint);
        }
    }

    /**
     * Screens 0 and 1 share the hero sheet and differ only in the lower-right panel. Screen 2
     * shows a centred sleep message on black, and screen 3 shows the spell list.
     */
    @Override
    public void onBuild(DrawList canvas) {
        if (screen == 0 || screen == 1) {
            drawHeroStatus(canvas);
            drawInventory(canvas);
        } else if (screen != 2) {
            if (screen == 3) {
                Rect spellListRect = new Rect(0x25, 0x02, 0x11d, 0x96);
                Rect spellIconSrcRect = new Rect(0, 0, 448, 326);
                canvas.setBackgroundColor(Color.rgb(0, 0, 0));
                // Entry i sits at scrollY + 30 + 32 times i, so with scrollY at -320 entry 10
                // lands at y 30. Only rows with lineY from -30 up to 357 are drawn, which covers
                // the 326-unit view plus a margin.
                int lineY = scrollY + 30;
                Paint paint = new Paint();
                paint.setTextSize(24);
                paint.setColor(Color.WHITE);
                canvas.addText(spells[0].name, 30, lineY, paint);

                for (int i = 0; i < spells.length; i++) {
                    if (-30 <= lineY && lineY < 358) {
                        canvas.addText(spells[i].name, 30, lineY, paint);
                        // Only real spells get the underline and the runes, which start at x 300
                        // and step 24 units per digit.
                        if (spells[i].spellId != 0) {
                            int underlineY = lineY + 2;
                            canvas.addFillRect(30, underlineY, 448, underlineY, paint);
                            String spellIdStr = "" + spells[i].spellId;

                            // Each digit is drawn as a rune icon; the digit's position picks the row of the sheet
                            for (int digitPos = 0; digitPos < spellIdStr.length(); digitPos++) {
                                int iconX = 300 + digitPos * 24;
                                spellIconSrcRect.set(iconX, lineY - 24, iconX + 24, lineY);
                                int digitVal = Integer.parseInt(spellIdStr.substring(digitPos, digitPos + 1));
                                // The tile is row digitPos + 1, column digitVal - 1 of tileRects.
                                // For id 345, digit 3 at position 0 gives 8, digit 4 at position 1
                                // gives 15, and digit 5 at position 2 gives 22. Each is scaled
                                // from its 12-unit cell into a 24-unit square whose bottom edge is
                                // lineY.
                                int tileIndex = digitPos * 6 + (digitVal + 6) - 1;
                                canvas.addBitmapScaled(spellIcon, tileRects[tileIndex], spellIconSrcRect, null);
                            }
                        }
                    }

                    lineY += 32;
                }

                // Copies the close-button region of the hero sheet onto the same place, so the
                // spell list keeps the button at SLOT_RECTS[16] that onDown and onUp test.
                canvas.addBitmapScaled(hsheetBitmap, SLOT_RECTS[16], SLOT_RECTS[16], null);
            }
        } else {
            Paint paint = new Paint();
            canvas.setBackgroundColor(Color.rgb(0, 0, 0));
            paint.setTextSize(24);
            paint.setColor(Color.WHITE);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.addShadowedText("Sleeping. Touch Screen to wake up.", 224, 163, paint, Color.rgb(70, 70, 70), 3);
        }
    }

    /**
     * Maps the touch back into scene units by undoing the scene's offset and scale, then tests a
     * 10-unit square around that point, so a tap up to 5 units outside a rectangle still counts.
     * Returns true when the touch was used, and false when nothing was hit, when a chest tap finds
     * no chest, or when screen has no touch handling.
     */
    @Override
    public boolean onDown(float touchX, float touchY) {
        float mapX = (touchX - offsetX) / scale;
        float mapY = (touchY - offsetY) / scale;
        Rect touchArea = new Rect((int) mapX - 5, (int) mapY - 5, (int) mapX + 5, (int) mapY + 5);
        if (screen == 0) {
            // indexIntersecting gives the index of a SLOT_RECTS entry touched by the square, or -1
            // when none is.
            int hitSlot = indexIntersecting(SLOT_RECTS, touchArea);
            if (hitSlot == -1) {
                return false;
            }
            // centerX and centerY are the mapped touch point. Clamping it into the hit rectangle
            // keeps the slot arithmetic in the pack, quiver and chest cases in range when the hit
            // came from the 5-unit margin: a tap at x 163 beside the pack clamps to 166, pack
            // column 0.
            int centerX = touchArea.width() / 2 + touchArea.left;
            int centerY = touchArea.height() / 2 + touchArea.top;
            int clampedX = Math.min(Math.max(centerX, SLOT_RECTS[hitSlot].left), SLOT_RECTS[hitSlot].right);
            int clampedY = Math.min(Math.max(centerY, SLOT_RECTS[hitSlot].top), SLOT_RECTS[hitSlot].bottom);
            // Cases follow SLOT_RECTS order: 0 weapon, 1 hand, 2 head, 3 neck, 4 torso, 5 legs, 6
            // feet, 7 and 8 pouches, 9 pack, 10 quiver, 11 item detail or stats, 12 eat or drink,
            // 13 automap, 14 sleep, 15 chest contents, 16 sets screenState to 0, 17 options, 18
            // spell list.
            switch (hitSlot) {
                case 0: {
                    ItemSprite weapon = DungeonState.getItemEntry(DungeonState.activeHero.heroParam.weaponItem_);
                    // A weapon with item id 215 cannot be unequipped; the tap only posts a
                    // message.
                    if (weapon.param.getItemId() == 215) {
                        GameView.currentStage.messageView.addMessage("Stormbringer resists...", 4);
                        break;
                    }
                    // With item id 219 or 261 in the weapon slot nothing changes, though the
                    // redraw calls after the switch still run.
                    if (weapon.param.getItemId() != 219 && weapon.param.getItemId() != 261) {
                        // As in tryRemoveCursed, a cursed weapon of type 0 or 1 blocks removal on
                        // every tap, not only the first.
                        if (weapon.param.cursed_ > 0 && (weapon.data.type_ == 0 || weapon.data.type_ == 1)) {
                            MessageLog log = GameView.currentStage.messageView;
                            TextUtil.addMessage(new StringBuilder(), weapon.data.name_, " is cursed and cannot be removed!", log, 4);
                            if (!weapon.param.curseFound_) {
                                weapon.param.curseFound_ = true;
                                GameView.currentStage.markHeroDirty(DungeonState.activeHero);
                                GameView.currentStage.setState(1);
                            }
                            break;
                        }
                        // The order matters. The hand is emptied first, the old weapon comes off,
                        // the hand item goes on, and only then does the old weapon go into the now
                        // empty hand. The old weapon is not put in the hand when its uid is
                        // ItemModule.fistfootItemId_.
                        ItemParam inHandItem = DungeonState.removeFromHand();
                        ItemParam oldWeapon = DungeonState.activeHero.unequipWeapon();
                        DungeonState.activeHero.equipWeapon(inHandItem);
                        subState = 0;
                        // Equipping a chest (item id 5) switches the panel to the chest view;
                        // anything else falls back to the food and water bars.
                        if (inHandItem != null && inHandItem.getItemId() == 5) {
                            subState = 3;
                        }
                        if (oldWeapon.getUId() != ItemModule.fistfootItemId_) {
                            DungeonState.putInHand(oldWeapon);
                        }
                        GameView.currentStage.setState(3);
                    }
                    break;
                }
                case 1: {
                    // The hand slot swaps without any type check; only a cursed item of type 1
                    // stops it.
                    if (tryRemoveCursed(DungeonState.activeHero.heroParam.handItem_, 1)) {
                        break;
                    }
                    ItemParam inHandItem = DungeonState.removeFromHand();
                    ItemParam oldItem = DungeonState.activeHero.unequipHand();
                    DungeonState.activeHero.equipHand(inHandItem);
                    // The old hand item goes to the hand whatever unequipHand returned, and no
                    // size or type test limits what is equipped.
                    DungeonState.putInHand(oldItem);
                    break;
                }
                case 2: {
                    // tryRemoveCursed runs before the hand is looked at, so a cursed helmet blocks
                    // both removing and replacing it. A hand item whose type is not 2 makes the
                    // tap do nothing, and an empty hand simply takes the helmet off.
                    if (tryRemoveCursed(DungeonState.activeHero.heroParam.headItem_, 2)) {
                        break;
                    }
                    if (PlayData.inhandItemId_ != 0) {
                        if (DungeonState.getItemEntry(PlayData.inhandItemId_).data.type_ == 2) {
                            ItemParam inHandItem = DungeonState.removeFromHand();
                            ItemParam oldItem = DungeonState.activeHero.unequipHead();
                            HeroInstance hero = DungeonState.activeHero;
                            // If removeFromHand returns null, the removed helmet is put in the
                            // hand rather than lost.
                            if (inHandItem == null) {
                                DungeonState.putInHand(oldItem);
                                break;
                            }
                            // The uid is written into the slot field directly. calcParamater then
                            // recomputes the hero's values from the new equipment, and
                            // showEquipPic is called on the new item's sprite.
                            hero.heroParam.headItem_ = inHandItem.getUId();
                            hero.heroParam.calcParamater();
                            DungeonState.getItemEntry(inHandItem.getUId()).showEquipPic();
                            DungeonState.putInHand(oldItem);
                        }
                        break;
                    }
                    DungeonState.putInHand(DungeonState.activeHero.unequipHead());
                    break;
                }
                case 3: {
                    // The neck slot takes type 4 items, so the curse check passes 4 here while the
                    // torso case passes 3.
                    if (tryRemoveCursed(DungeonState.activeHero.heroParam.neckItem_, 4)) {
                        break;
                    }
                    if (PlayData.inhandItemId_ != 0) {
                        if (DungeonState.getItemEntry(PlayData.inhandItemId_).data.type_ == 4) {
                            ItemParam inHandItem = DungeonState.removeFromHand();
                            ItemParam oldItem = DungeonState.activeHero.unequipNeck();
                            HeroInstance hero = DungeonState.activeHero;
                            if (inHandItem == null) {
                                DungeonState.putInHand(oldItem);
                                break;
                            }
                            hero.heroParam.neckItem_ = inHandItem.getUId();
                            hero.heroParam.calcParamater();
                            ItemSprite neckItem = DungeonState.getItemEntry(inHandItem.getUId());
                            neckItem.showEquipPic();
                            // Equipping item id 89 also raises
                            // DungeonState.amuletCount and reapplies amulet effects.
                            if (neckItem.param.getItemId() == 89) {
                                DungeonState.amuletCount++;
                                DungeonState.refreshLevelView();
                            }
                            DungeonState.putInHand(oldItem);
                        }
                        break;
                    }
                    DungeonState.putInHand(DungeonState.activeHero.unequipNeck());
                    break;
                }
                case 4: {
                    // Same pattern as the head slot, for type 3 items.
                    if (tryRemoveCursed(DungeonState.activeHero.heroParam.torsoItem_, 3)) {
                        break;
                    }
                    if (PlayData.inhandItemId_ != 0) {
                        if (DungeonState.getItemEntry(PlayData.inhandItemId_).data.type_ == 3) {
                            ItemParam inHandItem = DungeonState.removeFromHand();
                            ItemParam oldItem = DungeonState.activeHero.unequipTorso();
                            HeroInstance hero = DungeonState.activeHero;
                            if (inHandItem == null) {
                                DungeonState.putInHand(oldItem);
                                break;
                            }
                            hero.heroParam.torsoItem_ = inHandItem.getUId();
                            hero.heroParam.calcParamater();
                            DungeonState.getItemEntry(inHandItem.getUId()).showEquipPic();
                            DungeonState.putInHand(oldItem);
                        }
                        break;
                    }
                    DungeonState.putInHand(DungeonState.activeHero.unequipTorso());
                    break;
                }
                case 5: {
                    // Same pattern as the head slot, for type 5 items.
                    if (tryRemoveCursed(DungeonState.activeHero.heroParam.legsItem_, 5)) {
                        break;
                    }
                    if (PlayData.inhandItemId_ != 0) {
                        if (DungeonState.getItemEntry(PlayData.inhandItemId_).data.type_ == 5) {
                            ItemParam inHandItem = DungeonState.removeFromHand();
                            ItemParam oldItem = DungeonState.activeHero.unequipLegs();
                            HeroInstance hero = DungeonState.activeHero;
                            if (inHandItem == null) {
                                DungeonState.putInHand(oldItem);
                                break;
                            }
                            hero.heroParam.legsItem_ = inHandItem.getUId();
                            hero.heroParam.calcParamater();
                            DungeonState.getItemEntry(inHandItem.getUId()).showEquipPic();
                            DungeonState.putInHand(oldItem);
                        }
                        break;
                    }
                    DungeonState.putInHand(DungeonState.activeHero.unequipLegs());
                    break;
                }
                case 6: {
                    // Same pattern as the head slot, for type 6 items.
                    if (tryRemoveCursed(DungeonState.activeHero.heroParam.feetItem_, 6)) {
                        break;
                    }
                    if (PlayData.inhandItemId_ != 0) {
                        if (DungeonState.getItemEntry(PlayData.inhandItemId_).data.type_ == 6) {
                            ItemParam inHandItem = DungeonState.removeFromHand();
                            ItemParam oldItem = DungeonState.activeHero.unequipFeet();
                            HeroInstance hero = DungeonState.activeHero;
                            if (inHandItem == null) {
                                DungeonState.putInHand(oldItem);
                                break;
                            }
                            hero.heroParam.feetItem_ = inHandItem.getUId();
                            hero.heroParam.calcParamater();
                            DungeonState.getItemEntry(inHandItem.getUId()).showEquipPic();
                            DungeonState.putInHand(oldItem);
                        }
                        break;
                    }
                    DungeonState.putInHand(DungeonState.activeHero.unequipFeet());
                    break;
                }
                case 7: {
                    if (PlayData.inhandItemId_ != 0) {
                        // A pouch takes any item whose size_ is below 2, with no type test, and
                        // only calcLoad runs, not calcParamater. A larger hand item makes the tap
                        // do nothing.
                        if (DungeonState.getItemEntry(PlayData.inhandItemId_).data.size_ < 2) {
                            ItemParam oldItem = DungeonState.activeHero.removePouchOne();
                            HeroInstance hero = DungeonState.activeHero;
                            ItemParam inHandItem = DungeonState.removeFromHand();
                            if (inHandItem == null) {
                                DungeonState.putInHand(oldItem);
                                break;
                            }
                            hero.heroParam.pouchItem1_ = inHandItem.getUId();
                            hero.heroParam.calcLoad();
                            DungeonState.putInHand(oldItem);
                        }
                        break;
                    }
                    // With an empty hand, the pouch item moves to the hand.
                    DungeonState.putInHand(DungeonState.activeHero.removePouchOne());
                    break;
                }
                case 8: {
                    if (PlayData.inhandItemId_ != 0) {
                        if (DungeonState.getItemEntry(PlayData.inhandItemId_).data.size_ < 2) {
                            ItemParam oldItem = DungeonState.activeHero.removePouchTwo();
                            HeroInstance hero = DungeonState.activeHero;
                            ItemParam inHandItem = DungeonState.removeFromHand();
                            if (inHandItem == null) {
                                DungeonState.putInHand(oldItem);
                                break;
                            }
                            hero.heroParam.pouchItem2_ = inHandItem.getUId();
                            hero.heroParam.calcLoad();
                            DungeonState.putInHand(oldItem);
                        }
                        break;
                    }
                    DungeonState.putInHand(DungeonState.activeHero.removePouchTwo());
                    break;
                }
                case 9: {
                    // Pack: two rows of eight slots
                    clampedX -= 166;
                    // A tap clamped to x 240, y 80 gives (240 - 166) / 34 = 2, and y above 65
                    // moves it to the lower row, index 10. The right edge at 436 gives 270 / 34 =
                    // 7, so indices stay within 0 to 15.
                    int packIndex = clampedX / 34;
                    if (clampedY > 65) {
                        packIndex += 8;
                    }
                    // Any item fits the pack. With an empty hand the old pack item moves to the
                    // hand, and a null old item leaves the hand empty.
                    ItemParam inHandItem = DungeonState.removeFromHand();
                    ItemParam oldItem = DungeonState.activeHero.removePackItem(packIndex);
                    HeroInstance hero = DungeonState.activeHero;
                    if (inHandItem == null) {
                        DungeonState.putInHand(oldItem);
                        break;
                    }
                    hero.heroParam.packItem_[packIndex] = inHandItem.getUId();
                    hero.heroParam.calcLoad();
                    DungeonState.putInHand(oldItem);
                    break;
                }
                case 10: {
                    // Quiver: three rows of two slots
                    clampedX -= 124;
                    // A tap at x 170, y 220 gives (170 - 124) / 34 = 1, plus 2 for the middle row,
                    // which is index 3. The 124 to 190 width keeps the column at 0 or 1.
                    int quiverIndex = clampedX / 34;
                    if (clampedY > 234) {
                        quiverIndex += 4;
                    } else if (clampedY > 200) {
                        quiverIndex += 2;
                    }
                    ItemParam oldItem = DungeonState.activeHero.removeQuiverItem(quiverIndex);
                    ItemParam inHandItem = DungeonState.removeFromHand();
                    // With an empty hand the quiver item moves to the hand.
                    if (inHandItem == null && oldItem != null) {
                        DungeonState.putInHand(oldItem);
                        break;
                    }
                    // Accepted items are type 0 items that either have projType_ above 0 and size_
                    // below 2, or have size_ below 4 and go into index 0, so the first slot also
                    // takes larger weapons. An accepted item swaps with the old one. A refused
                    // item goes back to the hand and the old item back into its slot, which is
                    // also what happens when both are empty.
                    if (inHandItem != null && inHandItem.getData().type_ == 0 && (inHandItem.getData().projType_ > 0
                            && inHandItem.getData().size_ < 2 || inHandItem.getData().size_ < 4 && quiverIndex == 0)) {
                        DungeonState.putInHand(oldItem);
                        DungeonState.activeHero.setQuiverItem(quiverIndex, inHandItem);
                        break;
                    }
                    DungeonState.putInHand(inHandItem);
                    DungeonState.activeHero.setQuiverItem(quiverIndex, oldItem);
                    break;
                }
                case 11:
                    // Item details show while the hand holds an item, and stats show otherwise;
                    // onUp resets the panel when the finger lifts.
                    if (PlayData.inhandItemId_ == 0) {
                        subState = 2;
                        break;
                    }
                    subState = 1;
                    break;
                case 12: {
                    int inHandUid = PlayData.inhandItemId_;
                    if (inHandUid != 0) {
                        ItemSprite consumable = DungeonState.getItemEntry(inHandUid);
                        ItemData consumableData = consumable.data;
                        // Only food (type 7), potions and item ids 72 and 73 can be consumed; any
                        // other hand item, or an empty hand, leaves this case with no effect.
                        if (consumableData.type_ == 7 || consumableData.isPotion_ || consumable.param.getItemId() == 73 || consumable.param.getItemId() == 72) {
                            HeroInstance hero = DungeonState.activeHero;
                            ItemParam item = ItemModule.getItem(PlayData.inhandItemId_);
                            ItemData data = item.getData();
                            // Food adds its foodValue_ to food, applies foodEffect for its uid,
                            // counts a meal and destroys the item.
                            if (data.type_ == 7) {
                                hero.heroParam.addFood(item.foodValue_);
                                hero.heroParam.foodEffect(PlayData.inhandItemId_);
                                PlayData.scr_mealCnt_++;
                                DungeonState.eraseItem(DungeonState.removeFromHand());
                            } else {
                                // Item id 72 adds water, counts a meal and is destroyed. A new
                                // entry from createItemEntry(7, true) takes its place, and that
                                // entry's uid becomes the in-hand id.
                                if (data.itemId_ == 72) {
                                    hero.heroParam.addWater(item.foodValue_);
                                    PlayData.scr_mealCnt_++;
                                    DungeonState.eraseItem(DungeonState.removeFromHand());
                                    PlayData.inhandItemId_ = DungeonState.createItemEntry(7, true).param.getUId();
                                } else {
                                    ItemWaterSkinParam waterSkin;
                                    // Item id 73 stays in hand and loses one drink, and toggleEmptyPic
                                    // runs when the count reaches 0. With no drinks left and no
                                    // potion flag, the tap ends without a sound.
                                    if (item.getItemId() == 73 && (waterSkin = (ItemWaterSkinParam) item).drinks_ > 0) {
                                        hero.heroParam.addWater(item.foodValue_);
                                        PlayData.scr_mealCnt_++;
                                        waterSkin.drink();
                                        if (waterSkin.drinks_ == 0) {
                                            ((WaterSkinSprite) DungeonState.getItemEntry(item.getUId())).toggleEmptyPic();
                                        }
                                    } else {
                                        // A potion that usePotion rejects, or a skin with no
                                        // drinks and no potion flag, breaks out of the switch with
                                        // no gulp; the redraw calls after the switch still run.
                                        if (!data.isPotion_ || !hero.usePotion(PlayData.inhandItemId_)) {
                                            break;
                                        }
                                        // Any message left by usePotion in
                                        // DungeonState.pendingMessage is posted once and cleared,
                                        // so it does not appear again on a later tap.
                                        if (DungeonState.pendingMessage != null) {
                                            GameView.currentStage.messageView.addMessage(DungeonState.pendingMessage, 4);
                                            DungeonState.pendingMessage = null;
                                            GameView.currentStage.setState(1);
                                        }
                                        DungeonState.eraseItem(DungeonState.removeFromHand());
                                        PlayData.inhandItemId_ = DungeonState.createItemEntry(7, true).param.getUId();
                                    }
                                    // The water-skin and potion paths then recompute the load of
                                    // the leader hero from getLeaderHero. The id 72 path
                                    // recomputes the active hero's load, and the food path does
                                    // not call calcLoad.
                                    hero = DungeonState.getLeaderHero();
                                }
                                hero.heroParam.calcLoad();
                            }
                            SoundPlayer.play("gulp.wav", -1, -1);
                        }
                    }
                    break;
                }
                case 13:
                    if (MapModule.isAutoMap_) {
                        MapPointParam partyCoord = DungeonData.partyCoord_;
                        int level = partyCoord.level_;
                        int partyX = partyCoord.xx_;
                        int partyY = partyCoord.yy_;
                        MapPointParam viewOrigin = new MapPointParam();
                        viewOrigin.level_ = level;
                        // Sizes are in pixels at 16 times 2 = 32 per cell. With the party at x 10
                        // and 9 visible columns, the origin is 10 times 32 minus 4 times 32 = 192.
                        // The clamp then keeps it between 0 and mapWidth_ times 32 minus 9 times
                        // 32, so a party at x 1 gives -96, which is clamped to 0. The result goes
                        // to DungeonState.targetCoord.
                        int mapPixelWidth = MapModule.mapWidth_ * 16 * 2;
                        int visibleColumns = GameView.currentStage.hudView.visibleCols;
                        int mapPixelHeight = MapModule.mapHeight_ * 16 * 2;
                        int visibleRows = GameView.currentStage.hudView.visibleRows;
                        // Center the view on the party, then keep it inside the map
                        int originX = viewOrigin.xx_ = partyX * 16 * 2 - visibleColumns / 2 * 16 * 2;
                        viewOrigin.yy_ = partyY * 16 * 2 - visibleRows / 2 * 16 * 2;
                        viewOrigin.xx_ = Math.max(Math.min(originX, mapPixelWidth - visibleColumns * 16 * 2), 0);
                        viewOrigin.yy_ = Math.max(Math.min(viewOrigin.yy_, mapPixelHeight - visibleRows * 16 * 2), 0);
                        DungeonState.targetCoord = viewOrigin;
                        DungeonState.screenState = 2;
                    }
                    break;
                case 14:
                    // Sleep switches to screen 2, where the next tap anywhere calls
                    // DungeonState.wakeUp.
                    screen = 2;
                    dirty = true;
                    DungeonState.startSleep();
                    break;
                case 15: {
                    int weaponUid = DungeonState.activeHero.heroParam.weaponItem_;
                    if (weaponUid != 0 && ItemModule.getItem(weaponUid).getItemId() == 5) {
                        // Open chest: two rows of six slots
                        clampedX -= 227;
                        int chestIndex = clampedX / 34;
                        if (clampedY > 238) {
                            chestIndex += 6;
                        }
                        // The hand item is taken first, the slot's uid is removed and the load
                        // recomputed. A non-null hand item then fills that slot and the load is
                        // recomputed again. Last, the item from ItemModule.getItem(removedUid)
                        // goes to the hand.
                        ItemParam inHandItem = DungeonState.removeFromHand();
                        ItemSprite chest = (ChestSprite) DungeonState.getItemEntry(DungeonState.activeHero.heroParam.weaponItem_);
                        HeroInstance hero = DungeonState.activeHero;
                        int removedUid = ((ItemChestParam) chest.param).removeItem(chestIndex);
                        hero.heroParam.calcLoad();
                        ItemParam removedItem = ItemModule.getItem(removedUid);
                        HeroInstance currentHero = DungeonState.activeHero;
                        if (inHandItem != null) {
                            ((ItemChestParam) chest.param).addItem(chestIndex, inHandItem.getUId());
                            currentHero.heroParam.calcLoad();
                        }
                        DungeonState.putInHand(removedItem);
                        break;
                    }
                    // Without a chest in the weapon slot the tap is not used, and the redraw calls
                    // after the switch are skipped.
                    return false;
                }
                case 16:
                    DungeonState.screenState = 0;
                    break;
                case 17:
                    new MainMenuDialog().show(MainActivity.instance.getFragmentManager(), "Option");
                    break;
                case 18:
                    screen = 3;
                    dirty = true;
                    break;
                default:
                    break;
            }
            // Every case that breaks out of the switch ends here. The hero is marked dirty and the
            // stage gets setState(1), then setState(7). Only the missing-chest return in case 15
            // bypasses this.
            GameView.currentStage.markHeroDirty(DungeonState.activeHero);
            GameView.currentStage.setState(1);
            GameView.currentStage.setState(7);
        } else if (screen == 1) {
            HeroInstance hero = DungeonState.activeHero;
            // Panel indices: 0 and 1 close the panel, 2 shows stats, 3 shows food and water, 4
            // resurrects and 5 reincarnates. PANEL_RECTS[4] and [5] are the left and right halves
            // of the picture drawn at (206, 104).
            int slot = indexIntersecting(PANEL_RECTS, touchArea);
            if (slot == -1) {
                return false;
            } else if (slot == 0 || slot == 1) {
                DungeonView game = GameView.currentStage;
                // Closing detaches the hero from whichever party view shows it and re-enables the
                // views that still hold a hero. The right panel is re-enabled, and both side
                // panels are shown when the party is not empty. Then the mirror is cleared and
                // screenState goes back to 0.
                for (int p = 0; p < 4; p++) {
                    if (game.heroViews[p].hero == hero) {
                        game.heroViews[p].setHero((HeroInstance) null);
                        break;
                    }
                }
                for (int p = 0; p < 4; p++) {
                    if (game.heroViews[p].hero != null) {
                        game.heroViews[p].enabled = true;
                    }
                }

                game.heroPanelRight.enabled = true;
                if (PlayData.numHeroes_ != 0) {
                    game.heroPanelRight.setVisible(true);
                    game.heroPanelLeft.setVisible(true);
                }

                game.updateView();
                DungeonState.activeMirror = null;
                DungeonState.screenState = 0;
            } else if (slot != 2) {
                if (slot == 3) {
                    subState = 0;
                    dirty = true;
                } else if (slot != 4) {
                    if (slot == 5) {
                        // Reincarnation needs room in the party, which is full at four heroes. It
                        // opens a name dialog preloaded with the hero's first and last names, with
                        // the activity as its listener, and returns true right after showing it.
                        // Without canEditName the tap changes nothing.
                        if (PlayData.numHeroes_ != 4) {
                            if (canEditName) {
                                MainActivity activity = MainActivity.instance;
                                HeroParam hp = DungeonState.activeHero.heroParam;
                                String firstName = hp.name_;
                                String lastName = hp.lastName_;
                                Bundle args = new Bundle();
                                args.putString("first", firstName);
                                args.putString("last", lastName);
                                ReincarnateDialog dialog = new ReincarnateDialog();
                                dialog.setArguments(args);
                                dialog.nameListener = activity;
                                dialog.show(activity.getFragmentManager(), "NameEdit");
                                return true;
                            }
                        } else {
                            GameView.currentStage.messageView.addMessage("Can't Reincarnate -- No room in party", 4);
                        }
                    }
                } else if (PlayData.numHeroes_ != 4) {
                    // A plain resurrect adds the active hero to the party and places it in a
                    // subsquare, posts the message and then calls useMirror.
                    if (canEditName) {
                        DungeonState.addHero(DungeonState.activeHero);
                        DungeonState.placeHeroInSubsquare(DungeonState.activeHero);
                        GameView.currentStage.messageView.addMessage(TextUtil.concat(new StringBuilder(), DungeonState.activeHero.heroParam.name_, " resurrected."), PlayData.numHeroes_);
                        DungeonState.useMirror();
                        return true;
                    }
                    // Without canEditName, the trade path runs only when the mirror allows it and
                    // the party has a leader to trade.
                    if (!((MirrorParam) DungeonState.activeMirror.mapParam).allowSwap_ || DungeonState.getLeaderHero() == null) {
                        return true;
                    }
                    // The leader is removed from the heroes array and from its subsquare, and
                    // numHeroes_ is recounted from the entries that are not null: a party of three
                    // drops to two. The leader's HeroParam is stored in the mirror, and the
                    // mirror's hero joins as the new leader. activeMirror and activeHero are both
                    // cleared before screenState returns to 0.
                    HeroInstance hero2 = DungeonState.getLeaderHero();
                    if (hero2 != null) {
                        for (int i = 0; i < DungeonState.heroes.length; i++) {
                            if (DungeonState.heroes[i] == hero2) {
                                DungeonState.clearHeroSubsquare(hero2);
                                DungeonState.heroes[i] = null;
                            }
                        }
                        PlayData.numHeroes_ = 0;
                        for (HeroInstance hh : DungeonState.heroes) {
                            if (hh != null) {
                                PlayData.numHeroes_++;
                            }
                        }
                    }
                    DungeonState.clearHeroSubsquare(hero2);
                    ((MirrorParam) DungeonState.activeMirror.mapParam).heroParam_ = hero2.heroParam;
                    DungeonState.addHero(DungeonState.activeHero);
                    DungeonState.placeHeroInSubsquare(DungeonState.activeHero);
                    DungeonState.activeHero.heroParam.isLeader_ = true;
                    GameView.currentStage.messageView.addMessage(TextUtil.concat(new StringBuilder().append(hero2.heroParam.name_).append(" trades places with "), DungeonState.activeHero.heroParam.name_, "."), hero2.heroParam.number_);
                    DungeonState.activeMirror = null;
                    DungeonState.activeHero = null;
                    DungeonState.screenState = 0;
                } else {
                    GameView.currentStage.messageView.addMessage("Can't Resurrect -- No room in party", 4);
                }
            } else {
                // Index 2 shows the stats panel; onUp returns the panel to the picture when the
                // finger lifts.
                subState = 2;
                dirty = true;
            }
        } else if (screen == 2) {
            // Any tap wakes the party. If the hero on display has died meanwhile, the display
            // switches to the hero at PlayData.partyLeader_ before wakeUp runs.
            screen = 0;
            if (DungeonState.activeHero.heroParam.isDead_) {
                DungeonState.activeHero = DungeonState.heroes[PlayData.partyLeader_];
            }
            dirty = true;
            DungeonState.wakeUp();
        } else if (screen == 3) {
            // A press on the close button only arms it, and onUp closes the list only if the
            // release is also on the button. Any other press starts a scroll from its y.
            if (Rect.intersects(SLOT_RECTS[16], touchArea)) {
                dragSlot = 16;
            } else {
                dragSlot = 0;
                lastTouchY = touchArea.centerY();
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     * Any screen from 0 to 3 scrolls while dragSlot is not -1, and in this class only a spell-list
     * press sets it. With 50 entries the lower limit is -(50 times 32 - 300) = -1300, so scrollY
     * stays between -1300 and 0.
     */
    @Override
    public boolean onMove(float touchX, float touchY) {
        float mapX = (touchX - offsetX) / scale;
        float mapY = (touchY - offsetY) / scale;
        Rect touchArea = new Rect((int) mapX - 5, (int) mapY - 5, (int) mapX + 5, (int) mapY + 5);
        if (screen == 0 || screen == 1 || screen == 2 || screen == 3) {
            if (dragSlot == -1) {
                return false;
            } else {
                // Dragging scrolls the spell list
                scrollY += touchArea.centerY() - lastTouchY;
                scrollY = Math.max(Math.min(scrollY, 0), -(spells.length * 32 - 300));
                lastTouchY = touchArea.centerY();
                dirty = true;
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Returns false in every case, leaving the release unused. On screen 0, panels shown during a
     * press fall back when the finger lifts: to the chest view while the weapon slot holds item id
     * 5, otherwise to food and water. Screen 1 always goes back to the resurrect and reincarnate
     * picture, and screen 3 always ends its drag.
     */
    @Override
    public boolean onUp(float touchX, float touchY) {
        float mapX = (touchX - offsetX) / scale;
        float mapY = (touchY - offsetY) / scale;
        Rect touchArea = new Rect((int) mapX - 5, (int) mapY - 5, (int) mapX + 5, (int) mapY + 5);
        if (!visible) {
            return false;
        } else {
            if (screen == 0) {
                if (subState != 0) {
                    if (DungeonState.getItemEntry(DungeonState.activeHero.heroParam.weaponItem_).param.getItemId() == 5) {
                        subState = 3;
                    } else {
                        subState = 0;
                    }

                    dirty = true;
                }
            } else if (screen == 1) {
                subState = 4;
                dirty = true;
            } else if (screen == 3) {
                if (dragSlot == 16 && Rect.intersects(SLOT_RECTS[16], touchArea)) {
                    screen = 0;
                    dirty = true;
                }

                dragSlot = -1;
            }

            return false;
        }
    }

    /**
     * An inner class, so each entry keeps a reference to its InventoryScreen. name is the row text
     * and spellId the number drawn as runes, or 0 for headings and spacers.
     */
    public class SpellEntry {
        public String name;
        public int spellId;

        public SpellEntry(String name, int spellUid) {
            this.name = name;
            spellId = spellUid;
        }
    }
}
