package app.dungeon.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import app.dungeon.game.DungeonState;
import app.dungeon.game.ItemSprite;
import app.dungeon.game.HeroInstance;
import app.dungeon.game.SoundPlayer;
import app.util.TextUtil;

import zaldaTra.param.HeroParam;
import zaldaTra.param.ItemModule;
import zaldaTra.param.PlayData;
import zaldaTra.param.SpecialAbilityParam;

import java.io.File;

/**
 * Weapon panel with hero select slots and weapon ability slots, or a scrollable list of the
 * usable special abilities of the selected hero.
 */

public class WeaponPanel extends Scene {
    /**
     * Index order matters: 0-3 are the hero portraits and 4-6 the weapon ability slots. hitTest
     * returns an index into this table, and onBuild draws weapon ability i at entry i+4.
     * Coordinates are in unscaled panel units, inside 154x125.
     */
    public static final Rect []heroSlotRects = {
        new Rect(7,5,39,37),      //hero pic slots
        new Rect(42,5,74,37),
        new Rect(77,5,109,37),
        new Rect(112,5,144,37),
        new Rect(13,40,141,66),   //weapon ability slots 0-2
        new Rect(13,68,141,94),
        new Rect(13,94,141,120),
    };
    
    /**
     * Index order matters: onUp switches on these numbers (0 scroll down, 1 scroll up, 2 leave
     * ability mode, 3-5 ability slots 0-2).
     */
    public static final Rect []abilitySlotRects = {
        new Rect(5,5,27,27),        //scroll down arrow button
        new Rect(127,5,149,27),     //scroll up arrow button
        new Rect(27,5,127,27),      //title button, leaves ability mode
        new Rect(13,40,141,66),     //ability slots 0-2
        new Rect(13,68,141,94),
        new Rect(13,94,141,120),
    };
    public static final int colorSelected = Color.rgb(115, 115, 200);
    public static final int colorIdle = Color.rgb(125, 125, 145);
    public static final int colorBorderDark = Color.rgb(55, 55, 75);
    public static final int colorGray = Color.rgb(80, 80, 80);
    public static final int colorOrange = Color.rgb(240, 170, 115);
    
    public Bitmap weaponSheet;
    public Bitmap hitBitmap, hitBitmap2, hitBitmap3, missBitmap;
    public Bitmap upArrow, downArrow;
    public Bitmap hitEffect;
    public String hitText;
    /**
     * Also picks which rect table hitTest uses.
     */
    public boolean abilityMode = false; //true mean show all the usable abilities in a hero.
    /**
     * Set by onDown from hitTest and reset to -1 at the end of onUp. It indexes heroSlotRects or
     * abilitySlotRects, depending on abilityMode.
     */
    public int pressedIndex = -1; //hero number to select, or ability slot to use.
    /**
     * Raw position in the hero's ability list where loadAbilities starts searching, not a count of
     * usable abilities. 0 is the top.
     */
    public int abilityScroll = 0; //scroll position for selecting usable abilities
    /**
     * Recomputed in onBuild on each weapon-mode build; hitTest reads whatever the last build left.
     */
    public boolean []slotEnabled = new boolean[3];     //check that level is high enough to use a weapon ability.
    /**
     * Three visible slots plus a fourth entry that only decides whether the down arrow is shown.
     * Null means no further usable ability.
     */
    public SpecialAbilityParam []abilities = new SpecialAbilityParam[4];
    public Paint paint = new Paint();    

    public WeaponPanel() {
        this.setSize(154, 125);
        // Every bitmap loaded here is recycled in release().
        weaponSheet = TextUtil.loadBitmap(new StringBuilder().append("Interface"), File.separator, "weaponsheet.gif", 1, false);
        hitBitmap = TextUtil.loadBitmap(TextUtil.newBuilder("Interface"), File.separator, "wephit.gif", 1, false);
        hitBitmap2 = TextUtil.loadBitmap(TextUtil.newBuilder("Interface"), File.separator, "wephit2.gif", 1, false);
        hitBitmap3 = TextUtil.loadBitmap(TextUtil.newBuilder("Interface"), File.separator, "wephit3.gif", 1, false);
        missBitmap = TextUtil.loadBitmap(TextUtil.newBuilder("Interface"), File.separator, "wepmiss.gif", 1, false);
        upArrow = TextUtil.loadBitmap(TextUtil.newBuilder("Icons"), File.separator, "uparrow.gif", 1, false);
        downArrow = TextUtil.loadBitmap(TextUtil.newBuilder("Icons"), File.separator, "downarrow.gif", 1, false);

        // Slots start non-null; loadAbilities may later set entries to null.
        for (int i=0; i<4; i++)
            abilities[i] = new SpecialAbilityParam();

        // Forces the first onBuild to draw.
        this.dirty = true;
    }

    /**
     * A hero portrait was selected, so switch to it.
     *
     * @param index Hero number 0-3
     */

    public void selectHero(int index) {
        // The index is stored in both branches, so the weapon hero changes even when the mode does
        // not.
        PlayData.weaponReadyHero_ = index;
        //In ability mode, go back to weapon mode
        if (abilityMode) {
            abilityMode = false;
            dirty = true;
        }
        //go into ability mode
        else {
            HeroInstance ph = DungeonState.getWeaponHero();
            // Reset so the list starts at the top each time ability mode is entered.
            abilityScroll = 0;
            // Ability mode is entered only for an existing hero with at least one ability;
            // otherwise the panel stays in weapon mode.
            if (ph != null && ph.heroParam.getAbilityNum() != 0) {
                loadAbilities();
                abilityMode = true;
                dirty = true;
            }        
        }
    }

    @Override
    public boolean onMove(float x, float y) {
        // Any move redraws the panel; the event is always consumed.
        dirty = true;
        return true;
    }    

    /**
     * Find the selectable slot at the given screen position.
     *
     * @param x Screen X
     * @param y Screen Y
     * @return Which selectable slot; -1 = none.
     */

    public final int hitTest(float x, float y) {
        int res = -1, sx, sy;

        // Undo the panel offset and scale to get panel units. Example: offsetX 100, scale 2, x 180
        // gives sx 40.
        sx = (int)((x - offsetX) / scale);
        sy = (int)((y - offsetY) / scale);

        if (!abilityMode) {
            //Person slots
            res = indexAt(heroSlotRects, sx, sy);
            //only allow selection of live heroes.
            if (0 <= res && res <= 3) {
                HeroInstance ph = DungeonState.heroes[res];
                if (ph == null || ph.heroParam.isDead_)
                    res = -1;
            }
            //Weapon ability slots
            if (4 <= res && res <= 6) {
                HeroParam hp = DungeonState.getWeaponHero().heroParam;
                //no ability if weapon is not ready.
                if (!hp.isWeaponReady_)
                    res = -1;
                else {
                    ItemSprite is = DungeonState.getItemEntry(hp.weaponItem_);
                    // Slots 4-6 map to weapon ability 0-2.
                    int inum = res - 4;
                    //the weapon must have the slot and the job level must allow it.
                    if (is.data.functions_ <= inum || !slotEnabled[inum])
                        res = -1;
                }
            }

        }
        //Ability mode
        else {
            res = indexAt(abilitySlotRects, sx, sy);
            HeroParam hp = DungeonState.getWeaponHero().heroParam;
            SpecialAbilityParam []ability = hp.abilities_;

            // With no ability array, any touch reports 2, which onUp treats as leaving ability
            // mode.
            if (ability == null)
                res = 2;  //leave ability mode
            else if (res == 1) {
                //scroll up is disabled at scroll front, so disable button.
                if (abilityScroll <= 0)
                    res = -1;
            }
            else if (res == 0) {
                //scroll down is disabled at scroll end, so disable button.
                if (abilityScroll >= ability.length-1)
                    res = -1;
            }
            //ability slots, 3-5
            else if (3 <= res && res <= 5) {
                // Slot 3-5 maps to buffer entry 0-2.
                int i = res - 3;
                //active when speed [countdown] is 0 (ready) and enough mana is available.
                if (abilities[i] == null || abilities[i].count_ > 0 || abilities[i].mana_ > hp.mana_)
                    res = -1;
            }
        }
        return res;
    }

    @Override
    public void release() {
        super.release();
        // Frees each bitmap's pixel memory and drops the reference; the panel must not be built
        // after this.
        weaponSheet.recycle();
        weaponSheet = null;
        hitBitmap.recycle();
        hitBitmap = null;
        hitBitmap2.recycle();
        hitBitmap2 = null;
        hitBitmap3.recycle();
        hitBitmap3 = null;
        missBitmap.recycle();
        missBitmap = null;
        upArrow.recycle();
        upArrow = null;
        downArrow.recycle();
        downArrow = null;
    }

    /**
     * Show an effect over the weapon ability panel.
     *
     * @param type Effect picture: 0-2 = hit pictures, 3 = miss picture
     * @param text Text shown over the effect.
     */

    public void setHitEffect(int type, String text) {
        // type must be 0-3; other values throw ArrayIndexOutOfBoundsException. The effect stays
        // set until replaced, but is shown only while attackState > 0.
        hitEffect = new Bitmap[]{hitBitmap, hitBitmap2, hitBitmap3, missBitmap}[type];
        hitText = text;
    }

    @Override
    public void onBuild(DrawList canvas) {
        // dirty is cleared before the hero check, so a build with no weapon hero draws nothing
        // until something sets dirty again.
        if (!dirty)
            return;
        dirty = false;
        Rect r = new Rect();

        HeroInstance ph = DungeonState.getWeaponHero();
        if (ph == null)
            return;
        //draw background
        canvas.addBitmap(weaponSheet, 0, 0, null);

        //draw hero select buttons
        if (!abilityMode) {
            // heroSlotRects[i] is used, so numHeroes_ must not exceed 4.
            for (int i=0; i<PlayData.numHeroes_; i++) {
                HeroParam hp = PlayData.getHeroParam(i);
                ItemSprite is = DungeonState.getItemEntry(hp.weaponItem_);
                r.set(heroSlotRects[i]);

                //Color the button of the active person
                //dead and unassigned persons are not colored
                if (i == PlayData.weaponReadyHero_) {
                    // Light rect shifted up-left, dark outline shifted down-right, then the fill
                    // on top gives a raised look.
                    paint.setColor(Color.rgb(200, 200, 200));
                    canvas.addRectBounds(r.left-1, r.top-1, r.right-1, r.bottom-1, paint);
                    
                    paint.setColor(colorBorderDark);
                    paint.setStyle(Paint.Style.STROKE);
                    canvas.addRectBounds(r.left+1, r.top+1, r.right+1, r.bottom+1, paint);
                    
                    paint.setColor(colorSelected);                    
                    paint.setStyle(Paint.Style.FILL);                                        
                    canvas.addRectBounds(r.left, r.top, r.right, r.bottom, paint);
                }
                //Color the other live persons
                else if (!hp.isDead_) {
                    paint.setColor(colorIdle);
                    canvas.addRectBounds(r.left-1, r.top-1, r.right-1, r.bottom-1, paint);
                    paint.setColor(colorBorderDark);
                    canvas.addRectBounds(r.left+1, r.top+1, r.right+1, r.bottom+1, paint);
                    paint.setColor(colorGray);
                    paint.setStyle(Paint.Style.FILL);
                    canvas.addRectBounds(r.left, r.top, r.right, r.bottom, paint);                    
                }

                //the item picture is shown plain if it is a weapon and the person is alive
                if (is.data.type_ == 0 && !hp.isDead_)
                    canvas.addBitmap(is.pic, r.left, r.top, null);
                //otherwise, the picture is shaded
                else {
                    canvas.addBitmap(is.pic, r.left, r.top, null);
                    paint.setColor(Color.rgb(80, 80, 80));
                    // Must follow setColor, which replaces the alpha with the colour's own opaque
                    // value. The result is a half-transparent grey over the picture.
                    paint.setAlpha(128);
                    paint.setStyle(Paint.Style.FILL);                    
                    canvas.addRectBounds(r.left, r.top, r.right, r.bottom, paint);
                }
            }

            //Draw weapon ability buttons
            ItemSprite is = DungeonState.getItemEntry(ph.heroParam.weaponItem_);
            //only shown when not attacking and the item is a weapon
            if (ph.attackState <= 0 && is.data.type_ == 0) {
                // All three are reset each build; slots past functions_ keep true.
                slotEnabled[0] = slotEnabled[1] = slotEnabled[2] = true;
                for (int i=0; i<is.data.functions_; i++) {
                    // The first letter of each function's second string picks which jobLevel_
                    // entry (0-3) must reach level_[i]. Any other letter leaves the slot enabled.
                    char code = is.data.function_[i][1].charAt(0);
                    switch(code) {
                        case 'f': 
                            if (ph.heroParam.jobLevel_[0] < is.data.level_[i])
                                slotEnabled[i] = false;
                            break;
                        case 'n':
                            if (ph.heroParam.jobLevel_[1] < is.data.level_[i])
                                slotEnabled[i] = false;
                            break;
                        case 'w':
                            if (ph.heroParam.jobLevel_[2] < is.data.level_[i])
                                slotEnabled[i] = false;
                            break;
                        case 'p':
                            if (ph.heroParam.jobLevel_[3] < is.data.level_[i])
                                slotEnabled[i] = false;
                            break;
                    }                    
                    
                    r.set(heroSlotRects[i+4]);
                    //show enabled buttons
                    if (slotEnabled[i]) {
                        //weapon is ready, so draw a pressable button
                        if (ph.heroParam.isWeaponReady_) {
                            // The slot currently held down is drawn pressed.
                            drawSlot(canvas, r, pressedIndex-4 == i);
                            paint.setColor(Color.BLACK);
                        }
                        //weapon is not ready, so only outline the slot
                        else {
                            paint.setStyle(Paint.Style.STROKE);
                            paint.setColor(colorIdle);
                            canvas.addRectBounds(r.left, r.top, r.right, r.bottom, paint);
                        }
                        // Centred on x 77, half the 154 panel width. Example: 40 units of text
                        // starts at 57. Baseline is 8 above the slot bottom.
                        canvas.addText(is.data.function_[i][0], 
                            (int)(77-paint.measureText(is.data.function_[i][0])/2), r.bottom-8, paint);
                    }
                }
            }

            //If hero is using an attack, draw the hit effect inside the weapon panel.
            if (ph.attackState > 0 && hitEffect != null && hitText != null) {
                // Drawn over the weapon ability area, with the text centred at height 85.
                canvas.addBitmap(hitEffect, 4, 40, null);
                paint.setColor(colorOrange);
                canvas.addText(hitText, (int)(77-paint.measureText(hitText)/2), 85, paint);
            }
        }
        //Draw the usable special abilities of the selected hero
        else {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.BLACK);
            canvas.addText("Abilities", (int)(77-paint.measureText("Abilities")/2), 25, paint);

            HeroParam hp = ph.heroParam;
            SpecialAbilityParam []ability = hp.abilities_;
            // With no ability array, only the title is drawn.
            if (ability == null)
                return;

            paint.setColor(colorSelected);

            //Draw up and down scroll buttons.
            if (abilityScroll != 0) {
                r.set(abilitySlotRects[1]);
                drawSlot(canvas, r, pressedIndex==1);
                // Source covers the whole arrow bitmap, scaled into the slot.
                Rect dest = new Rect(0,0,upArrow.getWidth(),upArrow.getHeight());
                canvas.addBitmapScaled(upArrow, dest, r, null);
            }
            // A fourth buffered ability means at least one more lies below the three shown.
            if (abilities[3] != null) {
                r.set(abilitySlotRects[0]);
                drawSlot(canvas, r, pressedIndex==0);
                Rect dest = new Rect(0,0,downArrow.getWidth(),downArrow.getHeight());
                canvas.addBitmapScaled(downArrow, dest, r, null);
            }

            //Draw ability slots buttons
            for (int i=0; i<3; i++) {
                r.set(abilitySlotRects[i+3]);

                if (abilities[i] != null) {
                    // Same test as hitTest: while counting down or short of mana, the slot is only
                    // outlined.
                    if (abilities[i].count_ > 0 || abilities[i].mana_ > hp.mana_) {
                        paint.setColor(colorIdle);
                        paint.setStyle(Paint.Style.STROKE);
                        canvas.addRectBounds(r.left, r.top, r.right, r.bottom, paint);
                    }
                    else {
                        drawSlot(canvas, r, pressedIndex-3 == i);
                        paint.setColor(Color.BLACK);
                    }
                    canvas.addText(abilities[i].name_, (int)(77-paint.measureText(abilities[i].name_)/2), r.bottom-8, paint);
                }
            }
        }
    }

    /**
     * Draw a weapon panel button.
     *
     * @param r Location on screen.
     * @param isDown true = draw the button as a button being pressed down.
     */

    public final void drawSlot(DrawList canvas, Rect r, boolean isDown) {
        // A local Paint keeps the shared paint unchanged; callers set their text colour after
        // calling.
        Paint paint = new Paint();

        paint.setColor(colorSelected);
        paint.setStyle(Paint.Style.STROKE);                    

        // Pressed: outline, dark bottom and right edges, and a half-transparent fill inset by 1.
        // Unpressed: light outline with dark bottom and right edges.
        if (isDown) {
            canvas.addRectBounds(r.left, r.top, r.right, r.bottom, paint);
            paint.setColor(colorGray);
            canvas.addFillRect(r.left, r.bottom, r.right, r.bottom, paint);
            canvas.addFillRect(r.right, r.top, r.right, r.bottom, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.argb(128, 64, 64, 64));
            canvas.addRectBounds(r.left+1, r.top+1, r.right-1, r.bottom-1, paint);
        }
        else {
            paint.setColor(Color.rgb(200, 200, 200));
            canvas.addRectBounds(r.left, r.top, r.right, r.bottom, paint);
            paint.setColor(colorGray);
            canvas.addFillRect(r.left, r.bottom, r.right, r.bottom, paint);
            canvas.addFillRect(r.right, r.top, r.right, r.bottom, paint);
        }
    }

    @Override
    public boolean onDown(float x, float y) {
        // Only remembers the slot; the action happens in onUp.
        pressedIndex = hitTest(x, y);

        if (pressedIndex != -1) {
            // The press is consumed only when it lands on an enabled slot.
            GameView.currentStage.setState(3);
            return true;
        }
        return false;
    }

    /**
     * Get at most 4 usable abilities given the current ability scroll position.
     */

    public final void loadAbilities() {
        // pos carries over between entries, so each ability fills at most one entry and unusable
        // ones are skipped. Example: scroll 2 with usable abilities at 2, 4 and 5 gives entries 2,
        // 4, 5 and null.
        HeroInstance ph = DungeonState.getWeaponHero();
        int pos = abilityScroll;

        for (int i=0; i<abilities.length; i++) {
            boolean found = false;
            for (; !found && pos<ph.heroParam.getAbilityNum(); pos++) {
                if (ph.heroParam.isUseAbility(pos)) {
                    abilities[i] = ph.heroParam.getAbility(pos);
                    found = true;
                }
            }
            if (!found)
                abilities[i] = null;
        }

        //scroll back one step when fewer than 3 abilities are shown
        //and the scroll is not at its topmost location.
        if (abilities[2]==null && abilityScroll>0) {
            abilityScroll--;
            loadAbilities();
        }
    }

    @Override
    public boolean onUp(float x, float y) {
        // A release without an accepted press does nothing.
        if (pressedIndex == -1)
            return false;

        HeroInstance ph = DungeonState.getWeaponHero();
        // In weapon mode, the action runs only if the release lands on the pressed slot. In
        // ability mode, only pressedIndex decides.
        int index = hitTest(x, y);

        //Ability selection mode
        if (abilityMode) {
            switch(pressedIndex) {
                case 0: //scroll down
                    // Same bound as the hitTest check for the down arrow.
                    if (abilityScroll < ph.heroParam.abilities_.length-1) {
                        abilityScroll++;
                        loadAbilities();
                    }
                    break;
                case 1: //scroll up
                    if (abilityScroll > 0) {
                        abilityScroll--;
                        loadAbilities();
                    }
                    break;
                case 2: //exit ability selection mode
                    // Called while in ability mode, so this switches back to weapon mode.
                    selectHero(PlayData.weaponReadyHero_);
                    break;
                default:
                    //ability on enabled slot was pressed down, so use the ability.
                    String action = abilities[pressedIndex-3].getActionName();
                    // Mana and countdown are applied only when castSpell returns true.
                    if (ph.castSpell(action, abilities[pressedIndex-3].power_, abilities[pressedIndex-3].classGain_, abilities[pressedIndex-3].data_)) {
                        //play the sound
                        if (abilities[pressedIndex-3].sound_ != null && !abilities[pressedIndex-3].sound_.equals(""))
                            SoundPlayer.play(abilities[pressedIndex-3].sound_, -1, -1);

                        //deplete magic
                        if (abilities[pressedIndex-3].mana_ > 0)
                            ph.heroParam.mana_ -= abilities[pressedIndex-3].mana_;
                        //speed represents ability countdown - it must recharge before power activated again.
                        if (abilities[pressedIndex-3].speed_ > 0)
                            abilities[pressedIndex-3].count_ = abilities[pressedIndex-3].speed_;
                        GameView.currentStage.setState(1);
                    }
            }
        }
        //Normal weapon selection mode
        else {
            //select the hero
            if (index == pressedIndex && pressedIndex >= 0 && pressedIndex <= 3) {
                // Tapping another hero makes it the weapon hero; tapping the current one again
                // toggles ability mode.
                if (index != PlayData.weaponReadyHero_) {
                    if (DungeonState.heroes[index] != null)
                        PlayData.weaponReadyHero_ = index;
                }
                else {
                    selectHero(PlayData.weaponReadyHero_);
                }                
            }    
            //Queue the use of the weapon ability
            else if (index == pressedIndex && 4 <= pressedIndex && pressedIndex <= 6) {
                // Hero index, slot and item id are appended with no separator. Example: hero 1,
                // slot 2, item id 37 gives "1237".
                DungeonState.pendingTexts.add(TextUtil.newBuilder("").append(PlayData.weaponReadyHero_).append(pressedIndex-4)
                    .append(ItemModule.getItem(ph.heroParam.weaponItem_).getItemId()).toString());

                // Not ready disables slots 4-6 in hitTest until isWeaponReady_ is set again.
                ph.heroParam.isWeaponReady_ = false;
                ph.heroParam.weaponCount_ = 5;
            }
        }

        // Cleared so a later onUp without onDown is ignored.
        pressedIndex = -1;
        GameView.currentStage.setState(3);
        return false;
    }    
}
