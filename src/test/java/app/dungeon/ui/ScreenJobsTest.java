package app.dungeon.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.widget.EditText;
import android.widget.Spinner;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.eldigain.zaldatra.R;
import com.example.zaldatra.AppDriver;

import app.dungeon.game.DungeonState;
import app.dungeon.game.EventController;
import app.dungeon.game.HeroInstance;
import app.dungeon.game.MapCell;
import zaldaTra.param.ActionParam;
import zaldaTra.param.ChoiceParam;
import zaldaTra.param.DoorParam;
import zaldaTra.param.DungeonData;
import zaldaTra.param.EventSquareParam;
import zaldaTra.param.ItemModule;
import zaldaTra.param.ItemParam;
import zaldaTra.param.MapModule;
import zaldaTra.param.MapPointParam;
import zaldaTra.param.PlayData;

/**
 * The in-game screens' jobs, each from the app's start: the movement pad, the party panels, the hero
 * sheet, the 3-D view with items, the automap, the message log, and the event square with its menu,
 * picture and dialogs. Taps are at DungeonView points worked out from each child's offset, scale and
 * rect table.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenJobsTest {

	/** The DungeonView point for a child's local point: its offset plus the point times its scale. */
	static int[] at(Scene s, int x, int y) {
		return new int[] {(int) (s.offsetX + x * s.scale + 0.5f), (int) (s.offsetY + y * s.scale + 0.5f)};
	}

	static void tap(AppDriver d, Scene s, Rect r) {
		int[] p = at(s, r.centerX(), r.centerY());
		d.tap(p[0], p[1]);
	}

	static boolean drawn(Scene s, Bitmap b) {
		for (DrawList.DrawCommand c : s.drawList.commands) {
			if (c.bitmap == b) {
				return true;
			}
		}
		return false;
	}

	static void pad(AppDriver d, int button) {
		tap(d, d.game().movementPad, MovementPad.BUTTON_BOUNDS[button]);
		d.frames(6);
	}

	/** Turn right (facing 0 -> 3, x + 1 ahead), step forward, turn left back; a wall ahead stops a step. */
	@Test
	public void padTurnsAndMovesTheParty() {
		AppDriver d = AppDriver.newGame();
		pad(d, 1);
		assertEquals(2, DungeonData.partyCoord_.yy_);
		pad(d, 2);
		assertEquals(3, DungeonData.partyFacing_);
		pad(d, 1);
		assertEquals(2, DungeonData.partyCoord_.xx_);
		pad(d, 0);
		assertEquals(0, DungeonData.partyFacing_);
		pad(d, 4);
		assertEquals(2, DungeonData.partyCoord_.yy_);
		pad(d, 5);
		assertEquals(3, DungeonData.partyCoord_.xx_);
		assertTrue(DungeonState.moveQueue.isEmpty());
	}

	/** Number-pad keys through the activity: 153 turns right, 152 steps forward. */
	@Test
	public void numberPadKeysMoveTheParty() {
		AppDriver d = AppDriver.newGame();
		for (int code : new int[] {153, 152}) {
			d.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			d.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
			d.frames(6);
		}
		assertEquals(3, DungeonData.partyFacing_);
		assertEquals(2, DungeonData.partyCoord_.xx_);
	}

	/** A render pass cut short, here before the surface has given its size and so the back buffer, still posts the canvas it locked. */
	@Test
	public void aFrameCutShortStillPostsItsCanvas() {
		AppDriver d = AppDriver.toTitle();
		GameView v = d.activity.gameView;
		int[] locked = {0};
		v.holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(), new Class<?>[] {SurfaceHolder.class}, (p, m, args) -> {
			locked[0] += m.getName().equals("lockCanvas") ? 1 : m.getName().equals("unlockCanvasAndPost") ? -1 : 0;
			return m.getName().equals("lockCanvas") ? new Canvas(d.screen) : null;
		});
		v.backBuffer = null; // surfaceChanged has not come yet
		v.drawFrame();
		assertEquals(0, locked[0]);
	}

	/** Dragging a hero icon to a free sub-square moves it, onto a taken one swaps; a name tap makes the leader. */
	@Test
	public void reorderThePartyAndChooseTheLeader() {
		AppDriver d = AppDriver.newGame();
		HeroInstance a = d.recruit(1), b = d.recruit(2);
		SubSquareScreen nav = d.game().navPanel;
		int sa = a.heroParam.subsquare_, sb = b.heroParam.subsquare_;
		int free = 3;
		drag(d, nav, sa, free);
		assertEquals(free, a.heroParam.subsquare_);
		assertEquals(-1, PlayData.heroAtSub_[sa]);
		drag(d, nav, sb, free);
		assertEquals(free, b.heroParam.subsquare_);
		assertEquals(sb, a.heroParam.subsquare_);
		assertEquals(a.heroParam.number_, PlayData.heroAtSub_[sb]);
		assertFalse(d.game().touchIcon.visible);

		tap(d, d.game().heroViews[1], SlotWidget.slotRects[0]);
		assertEquals(b.heroParam.number_, PlayData.partyLeader_);
		assertTrue(b.heroParam.isLeader_);
		assertFalse(a.heroParam.isLeader_);
	}

	static void drag(AppDriver d, SubSquareScreen nav, int from, int to) {
		int[] p = at(nav, nav.subSquareRects[from].centerX(), nav.subSquareRects[from].centerY());
		int[] q = at(nav, nav.subSquareRects[to].centerX(), nav.subSquareRects[to].centerY());
		d.scene().touchDown(p[0], p[1]);
		assertTrue(d.game().touchIcon.visible);
		d.scene().touchMove(q[0], q[1]);
		d.scene().touchUp(q[0], q[1]);
		d.frame();
	}

	/** A portrait tap opens that hero's sheet; a second tap closes it, and so does the sheet's close box. */
	@Test
	public void heroSheetOpensAndCloses() {
		AppDriver d = AppDriver.newGame();
		HeroInstance a = d.recruit(1);
		DungeonView g = d.game();
		tap(d, g.heroViews[0], SlotWidget.slotRects[3]);
		assertEquals(3, DungeonState.screenState);
		assertSame(a, DungeonState.activeHero);
		assertTrue(g.actionBar.visible);
		assertFalse(g.viewBar.visible);
		tap(d, g.heroViews[0], SlotWidget.slotRects[3]);
		assertEquals(0, DungeonState.screenState);
		d.frame();
		assertTrue(g.viewBar.visible);
		assertFalse(g.actionBar.visible);
		tap(d, g.heroViews[0], SlotWidget.slotRects[3]);
		tap(d, g.actionBar, InventoryScreen.SLOT_RECTS[16]);
		assertEquals(0, DungeonState.screenState);
	}

	/** A party panel tints a found-cursed hand or weapon item with a see-through red fill; an invisible hero's dashed frame leaves the next build solid. */
	@Test
	public void partyPanelTintsFoundCursesAndDashesOnlyTheInvisibleFrame() {
		AppDriver d = AppDriver.newGame();
		HeroInstance a = d.recruit(1);
		SlotWidget w = d.game().heroViews[0];
		ItemParam weapon = ItemModule.createItem(201), held = ItemModule.createItem(201);
		for (ItemParam it : new ItemParam[] {weapon, held}) {
			DungeonState.createItemEntry(it, true);
			it.cursed_ = 5;
			it.curseFound_ = true;
		}
		a.equipWeapon(weapon);
		a.equipHand(held);
		a.heroParam.invisibleCount_ = 1000;
		w.dirty = true;
		d.frame();
		a.heroParam.invisibleCount_ = 0;
		w.dirty = true;
		d.frame();
		int tints = 0;
		for (DrawList.DrawCommand c : w.drawList.commands) {
			if (c.paint != null && (c.paint.getColor() & 0xFFFFFF) == 0xC80000) {
				assertEquals(122, c.paint.getAlpha());
				assertEquals(Paint.Style.FILL, c.paint.getStyle());
				tints++;
			}
			assertTrue(c.paint == null || c.paint.getPathEffect() == null);
		}
		assertEquals(2, tints);
	}

	/** The 3-D view's bottom strip picks up from and drops onto the near or far half (not without a party); its centre throws. */
	@Test
	public void pickUpDropAndThrowInTheView() {
		AppDriver d = AppDriver.newGame();
		DungeonView g = d.game();
		d.stand(2, 2, 2);
		MapCell here = DungeonState.getSquare(new MapPointParam(0, 2, 2));
		int apple = here.mapParam.items_.get(0);
		tap(d, g.viewBar, new Rect(100, 290, 110, 300));
		assertEquals(0, PlayData.inhandItemId_);
		d.recruit(2);
		d.stand(2, 2, 2);
		tap(d, g.viewBar, new Rect(100, 290, 110, 300));
		assertEquals(apple, PlayData.inhandItemId_);
		assertFalse(here.mapParam.items_.contains(apple));

		d.stand(2, 2, 3);
		tap(d, g.viewBar, new Rect(100, 250, 110, 260));
		assertEquals(0, PlayData.inhandItemId_);
		MapCell ahead = DungeonState.getSquare(new MapPointParam(0, 3, 2));
		assertTrue(ahead.mapParam.items_.contains(apple));
		assertEquals(0, ItemModule.getItem(apple).subsquare_);

		tap(d, g.viewBar, new Rect(100, 250, 110, 260));
		assertEquals(apple, PlayData.inhandItemId_);
		tap(d, g.viewBar, DungeonMapView.centerArea);
		assertEquals(0, PlayData.inhandItemId_);
		assertEquals(apple, DungeonState.projectiles.get(DungeonState.projectiles.size() - 1).param.itemUid_);
		d.frames(40);
		assertTrue(DungeonState.projectiles.isEmpty());
		int landed = 0;
		for (int x = 4; x < 8; x++) {
			if (DungeonState.getSquare(new MapPointParam(0, x, 2)).mapParam.items_.contains(apple)) {
				landed = x;
			}
		}
		assertTrue(landed > 3);
	}

	/** The sheet's map box opens the automap on the party's level; a drag scrolls within the map, the arrows change level, the menu box closes it. */
	@Test
	public void automapOpensScrollsChangesLevelAndCloses() {
		AppDriver d = AppDriver.newGame();
		d.recruit(1);
		DungeonView g = d.game();
		tap(d, g.heroViews[0], SlotWidget.slotRects[3]);
		tap(d, g.actionBar, InventoryScreen.SLOT_RECTS[13]);
		assertEquals(2, DungeonState.screenState);
		d.frame();
		MapView map = g.hudView;
		assertTrue(map.visible);
		assertTrue(map.bitmapsLoaded);
		assertEquals(0, DungeonState.targetCoord.level_);

		map.visibleCols = 4; // a view narrower than the map, as on a small screen
		d.scene().touchDown(300, 300);
		d.scene().touchMove(200, 300);
		assertEquals(100, DungeonState.targetCoord.xx_);
		d.scene().touchMove(0, 300);
		d.scene().touchUp(0, 300);
		assertEquals(10 * 32 - 4 * 32, DungeonState.targetCoord.xx_);
		assertEquals(0, DungeonState.targetCoord.yy_);

		tap(d, map, map.buttonRects[1]);
		tap(d, map, map.buttonRects[1]);
		tap(d, map, map.buttonRects[1]);
		assertEquals(2, DungeonState.targetCoord.level_);
		tap(d, map, map.buttonRects[0]);
		assertEquals(1, DungeonState.targetCoord.level_);
		tap(d, map, map.buttonRects[2]);
		assertEquals(0, DungeonState.screenState);
		assertFalse(map.visible);
		assertFalse(map.bitmapsLoaded);
		assertTrue(g.viewBar.visible);
	}

	/** The log holds three lines, a wrapped message's lines too, wraps a long message at words within its 450 width, and drops the oldest line on every 21st hero update. */
	@Test
	public void messageLogKeepsWrapsAndFadesLines() {
		AppDriver d = AppDriver.newGame();
		d.recruit(1);
		MessageLog log = d.game().messageView;
		for (int i = 0; i < 4; i++) {
			log.addMessage("line " + i, 4);
		}
		assertEquals(3, log.messages.size());
		assertEquals("line 1", log.messages.get(0).text);
		String words = "The quick brown fox jumps over the lazy dog and keeps running far away";
		log.addMessage(words, 2);
		StringBuilder joined = new StringBuilder();
		assertEquals(3, log.messages.size());
		assertEquals("line 3", log.messages.get(0).text);
		for (int i = 1; i < log.messages.size(); i++) {
			assertTrue(log.textPaint.measureText(log.messages.get(i).text.trim()) < 450);
			joined.append(log.messages.get(i).text);
		}
		assertEquals(words, joined.toString().trim());

		int lines = log.messages.size();
		log.messageIndex = 19;
		d.frames(8);
		assertEquals(lines, log.messages.size());
		d.frames(8);
		assertEquals(lines - 1, log.messages.size());
		assertEquals(0, log.messageIndex);
	}

	// ---- the event square at level 0 (1,5) ----

	/** Walks south onto the event square; the auto-trigger choice has run when this returns. */
	static EventController enterEvent(AppDriver d) {
		d.stand(1, 4, 2);
		pad(d, 1);
		assertEquals(8, DungeonState.screenState);
		d.frames(2);
		return (EventController) DungeonState.getSquare(new MapPointParam(0, 1, 5));
	}

	static ChoiceParam[] choices(EventController ev) {
		return ((EventSquareParam) ev.mapParam).choices_;
	}

	static int index(EventController ev, String name) {
		ChoiceParam[] c = choices(ev);
		for (int i = 0; i < c.length; i++) {
			if (c[i].choiceName_.equals(name)) {
				return i;
			}
		}
		throw new AssertionError(name);
	}

	/** Presses and releases a shown choice box on the event screen. */
	static void choose(AppDriver d, EventController ev, String name) {
		int i = index(ev, name);
		assertTrue(name, choices(ev)[i].shouldShow_);
		tap(d, d.game().choiceMenu, d.game().choiceMenu.choiceRects[i]);
		d.frames(2);
	}

	/**
	 * The sample writes its riddle as "mirror" and its dialog actions as one-shot; the dialogs read the
	 * answer as "answer~count" and find their action still in the list after it ran. Set so here.
	 */
	/** Entering shows the event screen with its picture and the menu left by the auto-trigger choice; a choice runs; Leave ends it. */
	@Test
	public void eventSquareShowsItsMenuAndPictureAndEndsOnLeave() {
		AppDriver d = AppDriver.newGame();
		d.recruit(1);
		EventController ev = enterEvent(d);
		DungeonView g = d.game();
		assertTrue(DungeonState.eventRunning);
		assertTrue(g.choiceMenu.visible);
		assertFalse(g.viewBar.enabled);
		assertSame(ev, g.choiceMenu.square);
		assertTrue(ev.showPic);
		assertTrue(drawn(g.choiceMenu, ev.picBitmap));
		assertFalse(drawn(g.viewBar, ev.picBitmap));
		assertEquals("Welcome, travellers.", ((EventSquareParam) ev.mapParam).eventText_[0]);
		assertFalse(choices(ev)[index(ev, "Welcome")].shouldShow_);
		assertFalse(choices(ev)[index(ev, "Thank the voice")].shouldShow_);

		Bitmap first = ev.picBitmap;
		choose(d, ev, "Take the gift");
		assertEquals(64, ItemModule.getItem(PlayData.inhandItemId_).getItemId());
		assertEquals("event.gif", ((EventSquareParam) ev.mapParam).picName_);
		assertTrue(first != ev.picBitmap);
		assertFalse(choices(ev)[index(ev, "Take the gift")].shouldShow_);

		choose(d, ev, "Leave");
		assertEquals(0, DungeonState.screenState);
		assertFalse(DungeonState.eventRunning);
		d.frame();
		assertFalse(g.choiceMenu.visible);
		assertTrue(g.viewBar.enabled);
	}

	/** Door actions toggle, open and close their target; heal fills the party and runs reusable_ + 1 times; text, colour and alignments change; a gift with the hand full lands on the square. */
	@Test
	public void eventActionsWorkOnDoorsHeroesTextAndItems() {
		AppDriver d = AppDriver.newGame();
		HeroInstance a = d.recruit(1);
		EventController ev = enterEvent(d);
		DoorParam doorB = (DoorParam) DungeonState.getSquare(new MapPointParam(0, 2, 6)).mapParam;
		DoorParam doorA = (DoorParam) DungeonState.getSquare(new MapPointParam(0, 7, 3)).mapParam;
		boolean closingB = doorB.isClosing;
		choose(d, ev, "Pull the chain");
		assertEquals(!closingB, doorB.isClosing);
		choose(d, ev, "Pull the chain");
		assertEquals(closingB, doorB.isClosing);
		choose(d, ev, "Open the gate");
		assertFalse(doorA.isClosing);
		choose(d, ev, "Close the gate");
		assertTrue(doorA.isClosing);

		EventSquareParam e = (EventSquareParam) ev.mapParam;
		for (int i = 0; i < 3; i++) {
			a.heroParam.health_ = 1;
			choose(d, ev, "Drink from the basin");
			assertEquals(a.heroParam.maxHealth_, a.heroParam.health_);
		}
		a.heroParam.health_ = 1;
		choose(d, ev, "Drink from the basin");
		assertEquals(1, a.heroParam.health_);
		assertEquals(0, e.picAlign_);
		assertEquals(1, e.textAlign_);
		assertEquals(0xFFFFFF80, e.textColor_);

		DungeonState.putInHand(ItemModule.getItem(DungeonState.heroes[0].heroParam.weaponItem_));
		int before = e.items_.size();
		choose(d, ev, "Take the gift");
		assertEquals(before + 1, e.items_.size());
		ItemParam gift = ItemModule.getItem(e.items_.get(before));
		assertEquals(64, gift.getItemId());
		assertEquals(2, gift.subsquare_);
	}

	/** The riddle opens the input dialog: a wrong answer skips the action it guards, the right one (any case) runs it and shows a hidden choice. */
	@Test
	public void riddleDialogTakesTheAnswer() {
		AppDriver d = AppDriver.newGame();
		d.recruit(1);
		EventController ev = enterEvent(d);
		answer(d, ev, "stone");
		assertFalse(choices(ev)[index(ev, "Thank the voice")].shouldShow_);
		answer(d, ev, "Mirror");
		assertFalse(ev.waitingForDialog);
		assertTrue(choices(ev)[index(ev, "Thank the voice")].shouldShow_);
		assertEquals(8, DungeonState.screenState);
	}

	static void answer(AppDriver d, EventController ev, String text) {
		choose(d, ev, "Answer the riddle");
		assertTrue(ev.waitingForDialog);
		((EditText) shadowOf((AlertDialog) d.dialog()).getView()).setText(text);
		d.press("Ok");
		d.frames(2);
	}

	/** The select dialog teaches the ability to the hero picked; a second time it says the hero has it. */
	@Test
	public void abilityDialogTeachesThePickedHero() {
		AppDriver d = AppDriver.newGame();
		d.recruit(1);
		HeroInstance c = d.recruit(3);
		EventController ev = enterEvent(d);
		choices(ev)[index(ev, "Thank the voice")].visible = true;
		ev.updateChoiceVisibility();
		choose(d, ev, "Thank the voice");
		assertTrue(ev.waitingForDialog);
		((Spinner) d.dialog().findViewById(R.id.spn_select)).setSelection(1);
		d.press("Ok");
		d.frames(2);
		assertEquals("Heal", c.heroParam.abilities_[c.heroParam.getAbilityNum() - 1].name_);
		assertEquals("Corrin gains ability \"Heal\".", last(d));

		choose(d, ev, "Thank the voice");
		((Spinner) d.dialog().findViewById(R.id.spn_select)).setSelection(1);
		d.press("Ok");
		assertEquals("Corrin already has that ability.", last(d));
	}

	static String last(AppDriver d) {
		MessageLog log = d.game().messageView;
		return log.messages.get(log.messages.size() - 1).text;
	}

	/** With four heroes the stranger's offer opens the swap dialog: the picked hero leaves, the stranger takes the slot and the event offers the one who left. */
	@Test
	public void swapDialogTradesTheStrangerForThePickedHero() {
		AppDriver d = AppDriver.newGame();
		for (int x = 1; x <= 4; x++) {
			d.recruit(x);
		}
		HeroInstance brisa = DungeonState.heroes[1];
		EventController ev = enterEvent(d);
		choose(d, ev, "Call the stranger");
		((Spinner) d.dialog().findViewById(R.id.spn_select)).setSelection(1);
		d.press("Ok");
		d.frames(2);
		assertEquals("Eldo", DungeonState.heroes[1].heroParam.name_);
		assertEquals(4, PlayData.numHeroes_);
		assertEquals(-1, brisa.heroParam.subsquare_);
		assertSame(DungeonState.heroes[1], d.game().heroViews[1].hero);
		assertSame(brisa.heroParam, choices(ev)[index(ev, "Call the stranger")].actions_.get(0).action_);
	}

	// ---- rules the jobs rest on ----

	/** A release off the pressed button queues nothing; at most four moves wait in the queue. */
	@Test
	public void padCancelsASlideOffAndQueuesAtMostFour() {
		AppDriver d = AppDriver.newGame();
		MovementPad pad = d.game().movementPad;
		int[] fwd = at(pad, MovementPad.BUTTON_BOUNDS[1].centerX(), MovementPad.BUTTON_BOUNDS[1].centerY());
		int[] back = at(pad, MovementPad.BUTTON_BOUNDS[4].centerX(), MovementPad.BUTTON_BOUNDS[4].centerY());
		d.scene().touchDown(fwd[0], fwd[1]);
		d.scene().touchUp(back[0], back[1]);
		assertTrue(DungeonState.moveQueue.isEmpty());
		for (int i = 0; i < 6; i++) {
			d.scene().touchDown(fwd[0], fwd[1]);
			d.scene().touchUp(fwd[0], fwd[1]);
		}
		assertEquals(4, DungeonState.moveQueue.size());
	}

	/** In the 3-D view: an alcove ahead gives its item to an empty hand and takes the held one; a wall ahead neither takes nor lets through a throw. */
	@Test
	public void heldItemGoesOnlyWhereTheSquareAheadAllows() {
		AppDriver d = AppDriver.newGame();
		HeroInstance a = d.recruit(1);
		DungeonView g = d.game();
		d.stand(5, 2, 2);
		MapCell alcove = DungeonState.getSquare(new MapPointParam(0, 5, 3));
		int key = alcove.mapParam.items_.get(0);
		tap(d, g.viewBar, new Rect(100, 100, 110, 110));
		assertEquals(key, PlayData.inhandItemId_);
		tap(d, g.viewBar, DungeonMapView.centerArea);
		assertEquals(0, PlayData.inhandItemId_);
		assertTrue(alcove.mapParam.items_.contains(key));
		assertTrue(DungeonState.projectiles.isEmpty());

		tap(d, g.viewBar, new Rect(100, 100, 110, 110));
		d.stand(1, 2, 1);
		tap(d, g.viewBar, DungeonMapView.centerArea);
		tap(d, g.viewBar, new Rect(100, 250, 110, 260));
		assertEquals(key, PlayData.inhandItemId_);
		assertTrue(DungeonState.projectiles.isEmpty());

		tap(d, g.heroViews[0], SlotWidget.slotRects[3]);
		assertEquals(0, PlayData.inhandItemId_);
		assertEquals(key, a.heroParam.packItem_[0]);
		assertEquals(0, DungeonState.screenState);
	}

	/** A square the party has seen is drawn on the automap with its own icon: the pillar ahead of the party. */
	@Test
	public void automapShowsASeenPillarWithItsIcon() {
		AppDriver d = AppDriver.newGame();
		d.recruit(1);
		DungeonView g = d.game();
		d.stand(3, 4, 3);
		pad(d, 2);
		assertEquals('P', MapModule.getAutoMap(0, 3, 5));
		tap(d, g.heroViews[0], SlotWidget.slotRects[3]);
		tap(d, g.actionBar, InventoryScreen.SLOT_RECTS[13]);
		d.frame();
		Bitmap pillar = g.hudView.tileBitmaps[java.util.Arrays.asList(MapView.wallNames).indexOf("pillar-s.gif")];
		assertTrue(drawn(g.hudView, pillar));
	}
}
