/*
 * Runs scripted events on a map square backed by an EventSquareParam: when the party enters facing
 * the required way, it marks the event running, starts its sound and hands itself to the choice
 * menu. A frame-driven state machine in update first runs the action lists of auto-triggered
 * choices, then shows the event picture and lets chosen choices run. runActions interprets each
 * action type, stopping whenever it opens a selection or input dialog and resuming from
 * actionIndex once waitingForDialog is cleared. updateChoiceVisibility works out which choices the
 * menu may show from items held, hero skills and stats, and monster state. loadMovie decodes the
 * GIF picture, update draws it frame by frame into picBitmap, and draw places that bitmap on the
 * square.
 */
package app.dungeon.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Bundle;
import android.os.SystemClock;

import app.dungeon.ui.ChoiceMenuScreen;
import app.dungeon.ui.DrawList;
import app.dungeon.ui.EventInputDialog;
import app.dungeon.ui.EventSelectDialog;
import app.dungeon.ui.GameView;
import app.storage.FileStoreFactory;
import app.dungeon.storage.Log2;

import com.example.zaldatra.MainActivity;

import zaldaTra.param.ActionParam;
import zaldaTra.param.ChoiceParam;
import zaldaTra.param.DmColor;
import zaldaTra.param.DungeonData;
import zaldaTra.param.EventSquareParam;
import zaldaTra.param.HeroParam;
import zaldaTra.param.ItemModule;
import zaldaTra.param.ItemParam;
import zaldaTra.param.MapParam;
import zaldaTra.param.MapPointParam;
import zaldaTra.param.MonsterModule;
import zaldaTra.param.MonsterParam;
import zaldaTra.param.PlayData;
import zaldaTra.param.SpecialAbilityParam;
import zaldaTra.param.StatusParam;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Iterator;

/**
 * Implements both dialog listener interfaces because the dialogs opened in runActions receive this
 * instance as their listener and report the player's answer back to it.
 */
public class EventController extends FloorSquare implements
        EventSelectDialog.SelectListener,
        EventInputDialog.InputListener
{
    /**
     * Gates update: while false, update does nothing. It is set on party entry and cleared only
     * when an action list reaches an end-of-event action.
     */
    public boolean eventActive = false;  // イベント中
    /**
     * 0 means idle, 1 means scanning for auto-trigger choices, 2 means resuming an auto-trigger
     * choice after a dialog, and 3 means running the actions of a choice picked from the menu.
     */
    public int state = 0; // イベントの実行状態
    /**
     * Position in the current choice's action list. Because used-up actions are removed in place,
     * it does not always grow by one per executed action.
     */
    public int actionIndex;
    /**
     * Set by action type 0; once true, runActions leaves its loop and tears the event down.
     */
    public boolean finished;
    
    public long startTime = 0; // ムービー開始時刻
    public boolean showPic = false;  // 画像を表示
    public boolean waitingForDialog = false; // ダイアログ表示終了を待つ

    /**
     * Index into choices_ whose actions are running. In state 1 it also serves as the cursor of
     * the auto-trigger scan, so it must not be reset between a dialog and its resume.
     */
    public int choiceIndex; // 現在選択中の選択肢
    /**
     * Saved before a dialog opens, because runActions has already advanced or removed the current
     * action by the time it returns false.
     */
    public int resumeActionIndex = 0; // 選択ダイアログ表示後に行動リストを再開する位置

    /**
     * Counts down by one per executed action while positive. The run loop stops after the action
     * that brings it to 0; at -1 it never reaches 0, so the whole list runs.
     */
    public int pauseCounter; // 疑似スリープ

    /**
     * Target bitmap of canvas: loadMovie sizes it to the movie, update renders the current frame
     * into it, and draw blits it.
     */
    public Bitmap picBitmap;
    public Canvas canvas;
    public Movie movie;

    public EventController(MapParam m) {
        super(m);
    }

    //----------------------------------------------------
    // refresh: Party ready
    //----------------------------------------------------
    @Override
    public void refresh() {
        // The square's map data is always treated as an EventSquareParam, so this class is only
        // valid on event squares.
        EventSquareParam eventSquare = (EventSquareParam)mapParam;
        // Restarts the event when the party is already standing on the square at refresh time.
        if (eventSquare.hasParty_) {
            onPartyEnter();
        }
    }
    //----------------------------------------------------
    // onActivate: Load picture
    //----------------------------------------------------
    @Override
    public void onActivate() {
        // The canvas must exist before loadMovie runs, since loadMovie binds the new bitmap to it.
        // This applies to later picture changes from action type 8 as well.
        EventSquareParam eventSquare = (EventSquareParam)mapParam;
        //ベースとなるキャンバス生成
        canvas = new Canvas();
        //GIFアニメ読み込み
        loadMovie(eventSquare.picName_);
    }

    //----------------------------------------------------
    // draw: Draw event screen
    //----------------------------------------------------
    public void draw(int x, int y, int width, int height, DrawList g) {
        // The wall is drawn first so the picture, when shown, sits on top of it.
        super.drawWall(x, y, width, height, g);
        if (! showPic)
            return;
        if (picBitmap == null)
            return;
        int dx, dy;
        EventSquareParam eventSquare = (EventSquareParam)mapParam;
        // The picture is always centred horizontally. Only the vertical position depends on
        // picAlign_.
        dx = width/2 - (picBitmap.getWidth()/2);
        // 0 means bottom, 1 means middle, and anything else means top. For a height of 200 and a
        // picture 80 high, dy is 120 for bottom, 60 for middle, and 0 otherwise.
        switch (eventSquare.picAlign_) {
        case 0:
            dy = height - picBitmap.getHeight();
            break;
        case 1:
            dy = height/2 - picBitmap.getHeight()/2;
            break;
        default:
            dy = 0;
        }
        g.addBitmap(picBitmap, dx, dy, null);
    }

    //----------------------------------------------------
    // onPartyEnter: Start event
    //----------------------------------------------------
    @Override
    public void onPartyEnter() {
        EventSquareParam eventSquare = (EventSquareParam)mapParam;

        // An eventFace_ of 0 triggers from any direction. Otherwise it holds the facing plus one,
        // so a value of 3 requires partyFacing_ to be 2.
        if (eventSquare.eventFace_ != 0) {
            if (DungeonData.partyFacing_ != eventSquare.eventFace_-1)
                return;
        }
        eventActive = true;
        DungeonState.eventRunning = true;
        if (eventSquare.soundString_ != null) {
            // A loop count of -1 repeats the sound when isLoopSound_ is set, and 0 plays it once.
            // The sound is released again when the event finishes.
            SoundPlayer.startSound(eventSquare.soundString_, -1, -1, (eventSquare.isLoopSound_)?-1:0);
        }
        // Starts the auto-trigger scan from the first choice.
        choiceIndex = 0;
        state = 1;
        // Screen state 8 is the same value update and runActions pass to setState while the event
        // is on screen.
        DungeonState.screenState = 8;
        ChoiceMenuScreen menu = GameView.currentStage.choiceMenu;
        // The menu keeps a reference to this square so it can read its choices when laying them
        // out.
        menu.square = this;
        menu.layoutChoices();
    }

    //----------------------------------------------------
    // update: Execute after onPartyEnter() called
    //----------------------------------------------------
    public void update() {
        if (! eventActive)
            return;
        switch (state) {
        case 1: // set auto trigger action
            EventSquareParam eventSquare = (EventSquareParam)mapParam;
            // Continues from the current choiceIndex rather than from zero, so a scan resumed
            // after a dialog does not re-run earlier choices.
            for (; choiceIndex<eventSquare.choices_.length; choiceIndex++) {
                // Only visible choices that the menu is not currently offering (shouldShow_ false)
                // are run automatically.
                if (eventSquare.choices_[choiceIndex].autoTrigger_ &&
                        eventSquare.choices_[choiceIndex].visible &&
                        (! eventSquare.choices_[choiceIndex].shouldShow_)) {
                    if (eventSquare.choices_[choiceIndex].needItemId_ != 0 &&
                            eventSquare.choices_[choiceIndex].takeItem_) {
                        // A required item marked as taken is removed from the party before the
                        // choice's actions run.
                        equipRequiredItem(choiceIndex);
                    }
                    // Setting the counter to -1 lets the auto-triggered list run to completion or
                    // to a dialog, instead of stopping after one action.
                    pauseCounter = -1;
                    finished = false;
                    actionIndex = 0;
                    // A false result means a dialog is open. State 2 waits for it to close and
                    // then continues this same choice from actionIndex.
                    if (! runActions(0)) {
                        state = 2;
                        return;
                    }
                }
            }
            state = 0;
            // If an auto-triggered action ended the event, eventRunning is already false, so the
            // picture and menu are skipped.
            if (DungeonState.eventRunning) {
                showPic = true;
                updateChoiceVisibility();
            }
            break;
        case 2: // resume auto trigger actions
            // Each frame is a no-op until the dialog listener clears waitingForDialog.
            if (! waitingForDialog) {
                if (! runActions(actionIndex)) {
                    return;
                }
                // Goes back to the scan one past the choice that just completed, so that choice is
                // not triggered again in this pass.
                state = 1;
                choiceIndex++;
            }
            break;
        case 3: // run actions
            // State 3 is entered from outside this class once a choice is picked. It stops showing
            // the picture as soon as runActions reports no pending dialog.
            if (! waitingForDialog) {
                if (runActions(actionIndex)) {
                    state = 0;
                    showPic = false;
                }
            }
            break;
        }
        if (showPic && (movie != null)) {
            long curTime = SystemClock.uptimeMillis();
            // A zero startTime marks a freshly loaded movie, so the first drawn frame fixes the
            // playback origin.
            if (startTime == 0) {
                // 開始
                startTime = curTime;
            }
            int dur = movie.duration();
            int relTime = (int)(curTime - startTime);
            // Playback is clamped rather than looped: with a duration of 1000 ms and 1500 ms
            // elapsed, relTime becomes 1000 and the last frame stays on screen.
            if (relTime > dur) {
                // 再生終了
                // 最後のフレームを表示
                relTime = dur;
            }
            movie.setTime(relTime);
            // Renders into picBitmap through the canvas bound in loadMovie, then requests a redraw
            // via state 8.
            movie.draw(canvas, 0, 0);
            GameView.currentStage.setState(8);
        }
    }

    //----------------------------------------------------
    // runActions: Execute actions start from actionIndex
    // return: false = waiting for dialog
    //----------------------------------------------------
    public final boolean runActions(int aindex) {
        // Runs the actions of choices_[choiceIndex]. It returns false only when a dialog was
        // opened, and true when the run stopped for any other reason.
        actionIndex = aindex;
        EventSquareParam eventSquare = (EventSquareParam)mapParam;
        while ((! finished) &&
                (actionIndex < eventSquare.choices_[choiceIndex].actions_.size())) {
            ActionParam action = eventSquare.choices_[choiceIndex].actions_.get(actionIndex);
            // The countdown happens before the action runs, so a counter of 2 lets exactly two
            // actions execute before the loop stops.
            if (pauseCounter > 0) pauseCounter--;
            switch (action.actionType_) {
            case 0: // イベント終了
                finished = true;
                break;
            case 1:
            {
                MapPointParam pointPam = (MapPointParam)action.action_;
                // Action types 1 to 3 look up the map cell at the given point and fire its
                // trigger, step or release handler.
                MapCell mapPoint = DungeonState.getSquare(pointPam);
                mapPoint.trigger();
            }
                break;
            case 2:
            {
                MapPointParam pointPam = (MapPointParam)action.action_;
                MapCell mapPoint = DungeonState.getSquare(pointPam);
                mapPoint.onStep();
            }
                break;
            case 3:
            {
                MapPointParam pointPam = (MapPointParam)action.action_;
                MapCell mapPoint = DungeonState.getSquare(pointPam);
                mapPoint.onRelease();
                break;
            }
            case 4:
            {
                HeroInstance newHero = new HeroInstance((HeroParam)action.action_);
                // The party holds at most four heroes. When it is full, the player picks which of
                // the four to swap out, and this action index is the place to come back to.
                if (PlayData.numHeroes_ > 3) {
                    //選択ダイアログ表示
                    String[] names = new String[4];
                    for (int i=0; i<names.length; i++) {
                        names[i] = DungeonState.heroes[i].heroParam.name_;
                    }
                    // ダイアログクローズ後に再開する場所を保存
                    resumeActionIndex = actionIndex;

                    Bundle bundle = new Bundle();
                    // The action type is passed as "event" so the listener can tell which action
                    // the dialog answers.
                    bundle.putInt("event", action.actionType_);
                    bundle.putStringArray("list", names);
                    bundle.putString("title", "Swap With Whom?");
                    bundle.putString("message", "Trade Champions");
                    EventSelectDialog dialog = new EventSelectDialog();
                    dialog.setArguments(bundle);
                    dialog.listener = this;
                    dialog.show(MainActivity.instance.getFragmentManager(), "EventSelect");
                    waitingForDialog = true;
                } else {
                    DungeonState.addHero(newHero);
                    DungeonState.placeHeroInSubsquare(newHero);
                    // A zero reusable_ makes the removal step below delete this action, so the
                    // hero joins only once.
                    action.reusable_ = 0;
                    // 表示データ更新
                    GameView.currentStage.setState(6);
                    GameView.currentStage.setState(2);
                    GameView.currentStage.setState(3);
                    GameView.currentStage.refreshStatus();
                    DungeonState.refreshLevelView();
                    GameView.currentStage.messageView.addMessage(
                            newHero.heroParam.name_ + " joins the party.",
                            newHero.heroParam.number_);
                }
            }
                break;
            case 5:
            {
                // The new item goes into the empty hand if there is a hero to hold it. Otherwise
                // it is dropped on the square.
                if (PlayData.inhandItemId_ == 0 && PlayData.numHeroes_ > 0) {
                    ItemSprite iTarget = DungeonState.createItemEntry(ItemModule.getItem((Integer)action.action_).getItemId(), true);
                    DungeonState.putInHand(iTarget.param);
                } else {
                    ItemSprite iTarget = DungeonState.createItemEntry(ItemModule.getItem((Integer)action.action_).getItemId(), true);
                    ItemParam i = iTarget.param;
                    // The subsquare is derived from the party's facing, for example facing 1 gives
                    // (-1+4)%4 = 3, and facing 0 gives 0.
                    i.subsquare_ = (-DungeonData.partyFacing_+4)%4;
                    addItem(iTarget.param);
                    GameView.currentStage.setState(4);
                }
            }
                break;
            case 6:
            {
                MapPointParam pointPam = (MapPointParam)action.action_;
                int hp, sp, mp;
                // The point's level_, xx_ and yy_ fields are reused as multipliers of maximum
                // health, stamina and mana.
                hp = pointPam.level_;
                sp = pointPam.xx_;
                mp = pointPam.yy_;
                HeroInstance h;
                for (int i=0; i<PlayData.numHeroes_; i++) {
                    h = DungeonState.heroes[i];
                    if (h.heroParam.isDead_) {
                        continue;
                    }
                    h.heroParam.addHealth(h.heroParam.maxHealth_*hp);
                    h.heroParam.addStamina(h.heroParam.maxStamina_*sp);
                    int wark = h.heroParam.maxMana_*mp;
                    // Only mana is clamped here. With maxMana_ 50, mana_ 40 and a multiplier of 1,
                    // the gain of 50 is cut to 10.
                    if (h.heroParam.mana_ + wark > h.heroParam.maxMana_) {
                        wark = h.heroParam.maxMana_ - h.heroParam.mana_;
                    }
                    h.heroParam.addMana(wark);
                    GameView.currentStage.markHeroDirty(h);
                }
            }
                break;
            case 7:
                eventSquare.eventText_ = (String[])action.action_;
                break;
            case 8:
                eventSquare.picName_ = (String)action.action_;
                // Loading movie
                loadMovie(eventSquare.picName_);
                break;
            case 9:
                String sound = (String)action.action_;
                // Only sound files whose names end in "wav", in any letter case, are played. Other
                // names are skipped.
                if (sound.toLowerCase().endsWith("wav"))
                    SoundPlayer.play(sound, -1, -1);
                break;
            case 10:
                // action_ holds an int array of choice indices for types 10 and 11.
                setChoicesVisible(action, true);
                break;
            case 11:
                setChoicesVisible(action, false);
                break;
            case 12:
            {
                int listSize = PlayData.numHeroes_;
                // With no heroes there is no dialog, and the action falls through to the usual
                // reuse handling.
                if (listSize == 0)
                    break;
                SpecialAbilityParam ability = (SpecialAbilityParam)action.action_;
                // 選択ダイアログ表示
                String[] names = new String[listSize];
                for (int i=0; i<names.length; i++) {
                    names[i] = DungeonState.heroes[i].heroParam.name_;
                }
                // ダイアログクローズ後に再開する場所を保存
                resumeActionIndex = actionIndex;

                Bundle bundle = new Bundle();
                bundle.putInt("event", action.actionType_);
                bundle.putStringArray("list", names);
                bundle.putString("title", "Who Will Learn?");
                bundle.putString("message", "Gain Special Ability");
                EventSelectDialog dialog = new EventSelectDialog();
                dialog.setArguments(bundle);
                dialog.listener = this;
                dialog.show(MainActivity.instance.getFragmentManager(), "EventSelect");
                waitingForDialog = true;
            }
                break;
            case 13:
                // show input dialog
                EventSquareParam square = (EventSquareParam)mapParam;
                // ダイアログクローズ後に再開する行動インデックスを保存
                resumeActionIndex = actionIndex;
                // ダイアログの表示
                Bundle bundle2 = new Bundle();
                bundle2.putString("title", "Answer?");
                // The dialog's answer comes back through the InputListener, with the action type
                // as the "event" value.
                bundle2.putInt("event", action.actionType_);
                EventInputDialog eventInputDialog = new EventInputDialog();
                eventInputDialog.setArguments(bundle2);
                eventInputDialog.listener = this;
                eventInputDialog.show(MainActivity.instance.getFragmentManager(), "EventAnswer");
                waitingForDialog = true;
                break;
            case 14:
                eventSquare.textColor_ = ((DmColor)action.action_).getColor();
                break;
            case 15:
                // The unboxed Integer is narrowed to short. The same holds for picAlign_ below,
                // which draw reads.
                eventSquare.textAlign_ = (short)(int)(Integer)action.action_;
                break;
            case 16:
                eventSquare.picAlign_ = (short)(int)(Integer)action.action_;
                break;
            case 17:
            {
                HeroInstance h;
                for (int i=0; i<PlayData.numHeroes_; i++) {
                    h = DungeonState.heroes[i];
                    if (! h.heroParam.isDead_) {
                        // action_ holds four experience amounts, applied in order to the skills
                        // coded 'f', 'n', 'w' and 'p' of every living hero.
                        h.gainSkillXp('f', ((int[])action.action_)[0]);
                        h.gainSkillXp('n', ((int[])action.action_)[1]);
                        h.gainSkillXp('w', ((int[])action.action_)[2]);
                        h.gainSkillXp('p', ((int[])action.action_)[3]);
                    }
                }
            }
                break;
            case 18:
                // Returns at once without advancing actionIndex or touching reusable_, so this
                // action is the first one run on the next call.
                return(true);
            } // end switch

            // With reusable_ 0 the action is removed and the next one slides into actionIndex, so
            // the index stays put.
            if (action.reusable_ == 0) {
                // remove action from list
                eventSquare.choices_[choiceIndex].actions_.remove(actionIndex);
            } else {
                // move to next
                actionIndex++;
            }
            // 残り使用回数を1減らす
            if (action.reusable_ > 0) {
                // This happens after the removal check, so a count of 1 lets the action run twice:
                // once leaving it at 0, and once more when it is removed. Negative counts are
                // never removed and never decremented.
                action.reusable_--;
            }
            // wait conditions
            if (waitingForDialog) { // 行動が完了していなくてもダイアログ表示の場合は
                // The current action's bookkeeping is already done, so resuming from actionIndex
                // continues with the following action.
                return(false);      // 終了して、クローズしたら選択後の行動に戻す
            }
            if (pauseCounter == 0)
                break;
        } // while
        // A choice whose actions have all been used up is hidden for good, since setChoicesVisible
        // will not show a choice with an empty list.
        if (eventSquare.choices_[choiceIndex].actions_.size() == 0) {
            // Hide this choice
            eventSquare.choices_[choiceIndex].visible = false;
        }
        updateChoiceVisibility();

        if (! finished) {  // イベントが終了するまで
            // The event is still running, so a redraw is requested and the event screen stays up.
            GameView.currentStage.setState(8);
            return(true);
        }
        // =============================================
        // event finished
        // =============================================
        eventActive = false;
        showPic = false;
        this.state = 0;

        int n;
	    // Only the first sound whose clip file matches the event's sound, ignoring case, is
	    // released and dropped from both sound lists.
	    for (n=0; n<SoundPlayer.sounds.size(); n++) {
	        SoundHandle t = SoundPlayer.sounds.get(n);
	        if (t.soundParam.clipFile_.equalsIgnoreCase(eventSquare.soundString_)) {
	            // 不要なリソースはrelease
	            t.release();
                Log2.log("release sound");
	            PlayData.sound_.remove(t.soundParam);
	            SoundPlayer.sounds.remove(t);
	            break;
	        }
	    }
	    DungeonState.eventRunning = false;
	    // Returns the screen from event mode (8) to state 0 set here.
	    DungeonState.screenState = 0;
        return(true);
    }

    //----------------------------------------------------
    // updateChoiceVisibility: Check select item use / armed
    //----------------------------------------------------
    public final void updateChoiceVisibility() {
        // Rebuilds shouldShow_ for every choice, starting from visible and then applying the item,
        // skill and monster tests in turn. Each test only runs while the choice is still shown.
        EventSquareParam eventSquare = (EventSquareParam)mapParam;
        ItemSprite item;
        for (int n=0; n<eventSquare.choices_.length; n++) {
            if (! eventSquare.choices_[n].visible) {
                eventSquare.choices_[n].shouldShow_ = false;
                continue;
            }
            eventSquare.choices_[n].shouldShow_ = true;

            if (eventSquare.choices_[n].needItemId_ != 0) {
                // The required item passes if it is in hand, or if any hero has it as a weapon or
                // hand item. Matching compares getItemId values, not instances.
                item = DungeonState.getItemEntry(eventSquare.choices_[n].needItemId_);
                eventSquare.choices_[n].shouldShow_ = false;
                if (PlayData.inhandItemId_ != 0) {
                    if (DungeonState.getItemEntry(PlayData.inhandItemId_).param.getItemId() == item.param.getItemId()) {
                        eventSquare.choices_[n].shouldShow_ = true;
                    }
                }
                int i=0;
                while ((! eventSquare.choices_[n].shouldShow_) && (i<PlayData.numHeroes_)) {
                    HeroInstance h = DungeonState.heroes[i++];
                    if (DungeonState.getItemEntry(h.heroParam.weaponItem_).param.getItemId() ==
                            item.param.getItemId()) {
                        eventSquare.choices_[n].shouldShow_ = true;
                    } else if((h.heroParam.handItem_ != 0) &&
                            (ItemModule.getItem(h.heroParam.handItem_)
                                    .getItemId() == item.param.getItemId())) {
                        eventSquare.choices_[n].shouldShow_ = true;
                    }
                } // while
            } // need item used
            if (eventSquare.choices_[n].shouldShow_ && eventSquare.choices_[n].needSkill_ != null) {
                eventSquare.choices_[n].shouldShow_ = false;
                // needSkill_ holds a test type and a minimum level. Types 0 to 3 check a job
                // level, types 4 to 8 check a single stat, type 9 the average of the four job
                // levels, and type 10 the average of the five stats.
                int type = eventSquare.choices_[n].needSkill_[0];
                int level = eventSquare.choices_[n].needSkill_[1];
                int i=0;
                while (! eventSquare.choices_[n].shouldShow_ && (i < PlayData.numHeroes_)) {
                    HeroInstance h = DungeonState.heroes[i++];
                    // Dead heroes never satisfy a skill requirement.
                    if (h.heroParam.isDead_)
                        continue;
                    if (type == 0 &&
                            h.heroParam.jobLevel_[0] >= level) {
                        eventSquare.choices_[n].shouldShow_ = true;
                    } else if (type == 1 &&
                            h.heroParam.jobLevel_[1] >= level) {
                        eventSquare.choices_[n].shouldShow_ = true;
                    } else if (type == 2 &&
                            h.heroParam.jobLevel_[2] >= level) {
                        eventSquare.choices_[n].shouldShow_ = true;
                    } else if (type == 3 &&
                            h.heroParam.jobLevel_[3] >= level) {
                        eventSquare.choices_[n].shouldShow_ = true;
                    } else if (type == 4 &&
                            h.heroParam.status_.strength_ >= level) {
                        eventSquare.choices_[n].shouldShow_ = true;
                    } else if (type == 5 &&
                            h.heroParam.status_.dexterity_ >= level) {
                        eventSquare.choices_[n].shouldShow_ = true;
                    } else if (type == 6 &&
                            h.heroParam.status_.vitality_ >= level) {
                        eventSquare.choices_[n].shouldShow_ = true;
                    } else if (type == 7 &&
                            h.heroParam.status_.intelligence_ >= level) {
                        eventSquare.choices_[n].shouldShow_ = true;
                    } else if (type == 8&&
                            h.heroParam.status_.wisdom_ >= level) {
                        eventSquare.choices_[n].shouldShow_ = true;
                    } else if (type == 9 &&
                            ((h.heroParam.jobLevel_[0]+h.heroParam.jobLevel_[1]+h.heroParam.jobLevel_[2]+h.heroParam.jobLevel_[3]) / 4) >= level) {
                        eventSquare.choices_[n].shouldShow_ = true;
                    } else if (type == 10) {
                        StatusParam s = h.heroParam.status_;
                        if ((s.strength_+s.dexterity_+s.vitality_+s.intelligence_+s.wisdom_)/5 >= level) {
                            eventSquare.choices_[n].shouldShow_ = true;
                        }
                    }
                } //while
            } // need skill
            // A negative needMons_ means the choice has no monster condition.
            if (eventSquare.choices_[n].shouldShow_ && eventSquare.choices_[n].needMons_ >= 0) {
                MonsterParam monsterData;
                boolean alive;
                boolean found = false;
                Iterator<Integer> i = MonsterModule.getMonsterBegin();
                // Only monsters with the given data id on level needMonsLv_ count. Dying ones are
                // treated as dead.
                while (eventSquare.choices_[n].shouldShow_ && i.hasNext() && ! found) {
                    monsterData = MonsterModule.getMonster(i.next().intValue());
                    if (monsterData.monsterDataId_ != eventSquare.choices_[n].needMons_) {
                        continue;
                    }
                    if (monsterData.coord_.level_ != eventSquare.choices_[n].needMonsLv_) {
                        continue;
                    }
                    alive = (! monsterData.isDying_);
                    if (alive) {
                        // With needdead_ set, any living match hides the choice and ends the scan.
                        // Without it, one living match is enough to keep it shown.
                        if (eventSquare.choices_[n].needdead_) {
                            eventSquare.choices_[n].shouldShow_ = false;
                        } else {
                            found = true;
                        }
                    }
                } // while
                // Without needdead_, the choice stays shown only if a living matching monster was
                // found. With needdead_, finding no living match keeps it shown.
                if (! (eventSquare.choices_[n].needdead_) && !found) {
                    eventSquare.choices_[n].shouldShow_ = false;
                }
            } // need mons
        } // for
        // The menu is re-laid out at once so it reflects the new shouldShow_ values.
        GameView.currentStage.choiceMenu.layoutChoices();
    }

    //----------------------------------------------------
    // equipRequiredItem: Take the required item away, when choice done
    //----------------------------------------------------
    public final void equipRequiredItem(int index) {
        EventSquareParam eventSquare = (EventSquareParam)mapParam;
        // Compares by getItemId, so any item with the same id as the required one counts.
        ItemParam itemPam = ItemModule.getItem(eventSquare.choices_[index].needItemId_);

        // The check on the item in hand and the scan of the heroes are independent, so an item in
        // hand and an equipped item are each erased if they match.
        if (PlayData.inhandItemId_ != 0) {
            if (ItemModule.getItem(PlayData.inhandItemId_)
                    .getItemId() == itemPam.getItemId()) {
                DungeonState.eraseItem(DungeonState.removeFromHand());
            }
        }
        // At most one hero gives up an item: the scan stops at the first weapon or hand item that
        // matches, and the weapon is checked first.
        for (int i=0; i<PlayData.numHeroes_; i++) {
            HeroInstance h = DungeonState.heroes[i];

            if (ItemModule.getItem(h.heroParam.weaponItem_)
                    .getItemId() == itemPam.getItemId()) {
                DungeonState.eraseItem(h.unequipWeapon());
                break;
            } else if (h.heroParam.handItem_ != 0 &&
                    ItemModule.getItem(h.heroParam.handItem_)
                    .getItemId() == itemPam.getItemId()) {
                DungeonState.eraseItem(h.unequipHand());
                break;
            }
        } // for
    }

    //----------------------------------------------------
    // setChoicesVisible: Hide or show choices
    //----------------------------------------------------
    public final void setChoicesVisible(ActionParam action, boolean visible) {
        EventSquareParam eventSquare = (EventSquareParam)mapParam;
        int[] arrays = (int[])action.action_;
        for (int n : arrays) {
            // Choices with no actions left are not changed, so choices emptied by runActions stay
            // hidden.
            if (eventSquare.choices_[n].actions_.size() > 0)
                eventSquare.choices_[n].visible = visible;
        }
    }

    //----------------------------------------------------
    // loadMovie: Load the GIF animate
    //----------------------------------------------------
    public final void loadMovie(String picFileName) {
        if (picFileName == null) {
            return;
        }
        // Pictures are read from the Events directory resolved through FileStoreFactory.
        File imageFile = new File(FileStoreFactory.resolve(
                "Events"
                        + File.separator
                        + picFileName));
        try {
            BufferedInputStream stream = new BufferedInputStream(
                    new FileInputStream(imageFile));
            // Marking with the whole file length lets the decoder reset to the start of the stream
            // while reading.
            stream.mark((int)imageFile.length());
            movie = Movie.decodeStream(stream);
            stream.close();
            // The ARGB bitmap is sized to the movie's frame and bound to the shared canvas, so
            // update's movie.draw paints into the bitmap that draw shows.
            picBitmap = Bitmap.createBitmap(
                    movie.width(), movie.height(), Bitmap.Config.ARGB_8888);
            canvas.setBitmap(picBitmap);
            // Resetting startTime makes update restart playback from the first frame of the newly
            // loaded movie.
            startTime = 0;
        } catch (IOException e) {
            // On a read error the exception is only printed, and the previous movie and bitmap
            // stay in place.
            e.printStackTrace();
        }
    }
}
