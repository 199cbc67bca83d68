package app.dungeon.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.example.zaldatra.AppDriver;

import app.dungeon.ui.DrawList;
import app.dungeon.ui.MovementPad;
import app.dungeon.ui.WeaponPanel;
import zaldaTra.param.DoorParam;
import zaldaTra.param.DungeonData;
import zaldaTra.param.EventSquareParam;
import zaldaTra.param.ItemModule;
import zaldaTra.param.ItemParam;
import zaldaTra.param.ItemWaterSkinParam;
import zaldaTra.param.MapModule;
import zaldaTra.param.MapParam;
import zaldaTra.param.MapPointParam;
import zaldaTra.param.PitParam;
import zaldaTra.param.PlayData;
import zaldaTra.param.SconceParam;
import zaldaTra.param.TeleportParam;
import zaldaTra.param.WallSwitchParam;

/**
 * The map squares' jobs in the sample dungeon, each from a new game: walking, doors, stairs, pits,
 * alcoves, fountain, sconce, writing, altar and the game-win square; then the rules they rest on.
 * Facing in the code: 0 north (y - 1), 1 west, 2 south, 3 east; pad 0 turns left, 2 right.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SquareJobsTest {

	static MapCell sq(int lv, int x, int y) {
		return DungeonState.getSquareAt(lv, x, y);
	}

	static DoorParam door(int x, int y) {
		return (DoorParam) sq(0, x, y).mapParam;
	}

	static String at() {
		MapPointParam c = DungeonData.partyCoord_;
		return c.level_ + "," + c.xx_ + "," + c.yy_;
	}

	static int inHand() {
		return PlayData.inhandItemId_ == 0 ? -1 : ItemModule.getItem(PlayData.inhandItemId_).getItemId();
	}

	/** The bitmaps of the 3-D view, rebuilt now. */
	static List<Bitmap> view(AppDriver d) {
		d.game().viewBar.dirty = true;
		d.frame();
		List<Bitmap> l = new ArrayList<Bitmap>();
		for (DrawList.DrawCommand c : d.game().viewBar.drawList.commands)
			l.add(c.bitmap);
		return l;
	}

	/** A press on movement pad button i, then the frames that carry the move out. */
	static void pad(AppDriver d, int... buttons) {
		for (int i : buttons) {
			MovementPad p = d.game().movementPad;
			Rect r = MovementPad.BUTTON_BOUNDS[i];
			d.tap((int) (p.offsetX + r.centerX() * p.scale), (int) (p.offsetY + r.centerY() * p.scale));
			d.frames(12);
		}
	}

	/** A tap on the middle of a wall feature straight ahead at depth 1 (the view sits at y 84). */
	static void tapFeature(AppDriver d, WallFeatureSquare s) {
		Bitmap bm = s.centerSprites[0];
		d.tap(s.spriteXs[0] + 64 + bm.getWidth() / 2, 84 + s.spriteYs[0] + 22 + bm.getHeight() / 2);
	}

	/** A tap on the square ahead in the upper part of the view: uses the item in hand there. */
	static void tapAhead(AppDriver d) {
		d.tap(224, 84 + 100);
	}

	/** Puts the party at (x, y) on level lv facing f, with the level's pictures. */
	static void goTo(AppDriver d, int lv, int x, int y, int f) {
		DungeonState.moveParty(new MapPointParam(lv, x, y));
		DungeonState.setPartyFacing(f);
		DungeonState.refreshLevelView();
		d.frame();
	}

	static void until(AppDriver d, BooleanSupplier done) {
		for (int i = 0; i < 40 && !done.getAsBoolean(); i++)
			d.frame();
		assertTrue(done.getAsBoolean());
	}

	// ---- the jobs ----

	@Test
	public void walkingDrawsWallsFloorsAndFakeWalls() {
		AppDriver d = AppDriver.newGame();
		List<Bitmap> v = view(d);
		assertTrue(v.contains(WallSquare.wallBitmap(0, 1)));
		pad(d, 2);
		assertEquals(3, DungeonData.partyFacing_);
		ItemSprite apple = DungeonState.getItemEntry(sq(0, 2, 2).mapParam.items_.get(0));
		assertTrue(view(d).contains(apple.dpic));
		pad(d, 1, 1);
		assertEquals("0,3,2", at());
		// the fake wall at (3, 2) on level 1 looks like a wall and lets the party through
		goTo(d, 1, 3, 3, 0);
		assertTrue(view(d).contains(WallSquare.wallBitmap(1, 2)));
		pad(d, 1, 1);
		assertEquals("1,3,1", at());
	}

	/** A uid that names no item is passed over in the view, as activate and takeItemAt pass it over. */
	@Test
	public void anItemUidWithoutAnItemIsNotDrawn() {
		AppDriver d = AppDriver.newGame();
		d.stand(1, 2, 3);
		MapCell floor = sq(0, 2, 2);
		ItemSprite apple = DungeonState.getItemEntry(floor.mapParam.items_.get(0));
		floor.mapParam.items_.add(0, 99999);
		assertTrue(view(d).contains(apple.dpic));
	}

	/** Every map id of the sample draws, seen from every square the party can stand on, every way. */
	@Test
	public void everySquareDrawsFromEverywhere() {
		AppDriver d = AppDriver.newGame();
		for (int lv = 0; lv < 3; lv++)
			for (int x = 0; x < 10; x++)
				for (int y = 0; y < 9; y++)
					if (sq(lv, x, y) instanceof FloorSquare || sq(lv, x, y) instanceof NonHeroRenderer) {
						goTo(d, lv, x, y, 0);
						for (int f = 0; f < 4; f++) {
							DungeonState.setPartyFacing(f);
							assertTrue(view(d).size() > 2);
						}
					}
	}

	@Test
	public void wallSwitchOpensDoor() {
		AppDriver d = AppDriver.newGame();
		d.stand(7, 2, 2);
		assertTrue(view(d).contains(Door.doorFrames[0][0]));
		d.stand(6, 2, 0);
		tapFeature(d, (ShaftSquare) sq(0, 6, 1));
		until(d, () -> door(7, 3).isOpen_);
		d.stand(7, 2, 2);
		assertFalse(view(d).contains(Door.doorFrames[0][0]));
		pad(d, 1, 1);
		assertEquals("0,7,4", at());
	}

	@Test
	public void floorSwitchOpensDoor() {
		AppDriver d = AppDriver.newGame();
		d.recruit(1);
		d.stand(6, 4, 2);
		pad(d, 1);
		assertEquals("0,6,5", at());
		until(d, () -> door(2, 6).isOpen_);
	}

	@Test
	public void keyOpensItsDoor() {
		AppDriver d = AppDriver.newGame();
		d.recruit(1);
		d.stand(6, 7, 1);
		DungeonState.putInHand(ItemModule.getItem(sq(0, 5, 3).mapParam.items_.get(0)));
		tapAhead(d);
		until(d, () -> door(5, 7).isOpen_);
		assertEquals(-1, inHand());
		pad(d, 1, 1);
		assertEquals("0,4,7", at());
	}

	@Test
	public void bashingBreaksDoor() {
		AppDriver d = AppDriver.newGame();
		HeroInstance hero = d.recruit(1);
		hero.equipWeapon(sq(0, 3, 4).removeItemAt(0));
		d.stand(7, 2, 2);
		WeaponPanel wp = d.game().heroPanelLeft;
		Rect swing = WeaponPanel.heroSlotRects[4];
		for (int i = 0; i < 6 && !door(7, 3).isBroken_; i++) {
			d.tap((int) (wp.offsetX + swing.centerX() * wp.scale), (int) (wp.offsetY + swing.centerY() * wp.scale));
			d.frames(40);
		}
		assertTrue(door(7, 3).isBroken_);
		assertTrue(door(7, 3).isPassable_);
		assertTrue(view(d).contains(Door.brokenBitmaps[0][0]));
	}

	@Test
	public void stairsGoDownAndUp() {
		AppDriver d = AppDriver.newGame();
		d.recruit(1);
		d.stand(6, 7, 3);
		assertTrue(view(d).contains(sq(0, 7, 7).frameBitmaps[1][2]));
		pad(d, 1);
		assertEquals("1,7,7", at());
		assertEquals(0, DungeonData.partyFacing_);
		pad(d, 1, 2, 2, 1);
		assertEquals("0,7,7", at());
		assertEquals(1, DungeonData.partyFacing_);
	}

	@Test
	public void openPitDropsTheParty() {
		AppDriver d = AppDriver.newGame();
		HeroInstance hero = d.recruit(1);
		goTo(d, 1, 5, 6, 1);
		assertTrue(view(d).contains(sq(1, 4, 6).frameBitmaps[1][2]));
		int hp = hero.heroParam.health_;
		pad(d, 1);
		assertEquals("2,4,6", at());
		assertTrue(hero.heroParam.health_ < hp);
	}

	@Test
	public void alcoveGivesAndTakesItems() {
		AppDriver d = AppDriver.newGame();
		d.recruit(1);
		d.stand(5, 2, 2);
		MapCell alcove = sq(0, 5, 3);
		Bitmap key = DungeonState.getItemEntry(alcove.mapParam.items_.get(0)).dpic;
		assertTrue(view(d).contains(key));
		tapAhead(d);
		assertEquals(31, inHand());
		assertTrue(alcove.mapParam.items_.isEmpty());
		assertFalse(view(d).contains(key));
		tapAhead(d);
		assertEquals(-1, inHand());
		assertEquals(1, alcove.mapParam.items_.size());
	}

	/** A square's removeItem takes the item of that uid, wherever it lies in the list. */
	@Test
	public void removeItemTakesTheItemOfThatUid() {
		MapParam p = new MapParam('0');
		p.items_.add(1);
		p.items_.add(5);
		p.removeItem((short) 1);
		assertEquals(Arrays.asList(5), p.items_);
	}

	/** An event square with no choices, new or read back, saves and reads back. */
	@Test
	public void anEventSquareWithNoChoicesSavesAndReadsBack() throws Exception {
		EventSquareParam e = new EventSquareParam();
		for (int i = 0; i < 2; i++) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(out);
			e.save(oos);
			oos.close();
			e = new EventSquareParam();
			e.load(new ObjectInputStream(new ByteArrayInputStream(out.toByteArray())));
			assertEquals(0, e.choices_.length);
		}
	}

	@Test
	public void fountainFillsAnEmptyFlask() {
		AppDriver d = AppDriver.newGame();
		d.recruit(1);
		d.stand(3, 2, 2);
		d.tap(150, 84 + 300);
		assertEquals(7, inHand());
		FlameSquare fountain = (FlameSquare) sq(0, 3, 3);
		assertTrue(view(d).contains(fountain.centerSprites[0]));
		tapFeature(d, fountain);
		assertEquals(72, inHand());
	}

	@Test
	public void sconceGivesItsTorch() {
		AppDriver d = AppDriver.newGame();
		d.recruit(1);
		d.stand(1, 2, 2);
		OrbSquare sconce = (OrbSquare) sq(0, 1, 3);
		Bitmap lit = sconce.centerSprites[0];
		assertTrue(view(d).contains(lit));
		tapFeature(d, sconce);
		assertEquals(9, inHand());
		assertFalse(((SconceParam) sconce.mapParam).hasTorch_);
		assertFalse(view(d).contains(lit));
	}

	@Test
	public void writingIsReadOnItsWall() {
		AppDriver d = AppDriver.newGame();
		d.stand(5, 2, 0);
		view(d);
		List<String> text = new ArrayList<String>();
		for (DrawList.DrawCommand c : d.game().viewBar.drawList.commands)
			text.add(c.text);
		assertTrue(text.contains("PRESS THE"));
		assertTrue(text.contains("OPEN THE WAY"));
	}

	@Test
	public void altarBringsBackADeadHero() {
		AppDriver d = AppDriver.newGame();
		d.recruit(1);
		HeroInstance dead = d.recruit(2);
		goTo(d, 1, 2, 3, 1);
		dead.applyDamage(10000, 0);
		assertTrue(dead.heroParam.isDead_);
		// the bones lie on the party's square: pick them up
		d.tap(150, 84 + 300);
		if (PlayData.inhandItemId_ == 0)
			d.tap(300, 84 + 300);
		assertEquals(dead.heroParam.number_, inHand());
		tapAhead(d);
		d.frames(4);
		assertFalse(dead.heroParam.isDead_);
		assertTrue(dead.heroParam.health_ > 0);
		assertEquals(0, DungeonState.screenState);
	}

	@Test
	public void gameWinSquareEndsTheGame() {
		AppDriver d = AppDriver.newGame();
		d.recruit(1);
		goTo(d, 2, 3, 2, 1);
		pad(d, 1);
		assertEquals(6, DungeonState.screenState);
		assertTrue(d.game().endingView.visible);
		assertNotNull(d.game().endingView.movie);
	}

	// ---- the rules ----

	/** A door moves a notch per map tick; projectiles pass it first; it does not shut on the party. */
	@Test
	public void doorNotchesPassFlagsAndDoorway() {
		AppDriver d = AppDriver.newGame();
		DoorParam p = door(7, 3);
		sq(0, 7, 3).trigger();
		until(d, () -> p.changeCount_ == 1);
		assertTrue(p.canPassProjs_);
		assertFalse(p.isPassable_ || p.canPassMons_ || p.isOpen_);
		until(d, () -> p.changeCount_ == 0);
		assertTrue(p.isPassable_ && p.canPassMons_ && p.isOpen_);
		d.stand(7, 3, 2);
		sq(0, 7, 3).trigger();
		d.frames(20);
		assertEquals(0, p.changeCount_);
		pad(d, 1);
		until(d, () -> p.changeCount_ == 4);
		assertFalse(p.isPassable_ || p.canPassProjs_);
		pad(d, 4);
		assertEquals("0,7,4", at());
	}

	/** A broken door stays open whatever its switch does; a door that is not breakable takes no harm. */
	@Test
	public void brokenDoorStaysOpenAndKeyDoorResists() {
		AppDriver d = AppDriver.newGame();
		Door a = (Door) sq(0, 7, 3);
		a.bash(100, false, false);
		assertTrue(door(7, 3).isBroken_);
		a.trigger();
		d.frames(20);
		assertTrue(door(7, 3).isOpen_);
		((Door) sq(0, 5, 7)).bash(1000, false, false);
		assertFalse(door(5, 7).isBroken_ || door(5, 7).isOpen_);
	}

	/** The key door refuses another item (it is thrown); the keyhole takes the key and opens it. */
	@Test
	public void keyDoorNeedsItsKeyAndTheKeyholeOpensIt() {
		AppDriver d = AppDriver.newGame();
		d.recruit(1);
		d.stand(6, 7, 1);
		DungeonState.putInHand(sq(0, 2, 2).removeItemAt(0));
		tapAhead(d);
		d.frames(20);
		assertEquals(-1, inHand());
		assertEquals(4, door(5, 7).changeCount_);
		d.stand(4, 7, 2);
		DungeonState.putInHand(sq(0, 5, 3).removeItemAt(0));
		tapFeature(d, (ShaftSquare) sq(0, 4, 8));
		assertEquals(-1, inHand());
		until(d, () -> door(5, 7).isOpen_);
	}

	/** A keyhole's wall crack (key picture 15) stands where the wall-crack switch (picture 7) stands. */
	@Test
	public void keyholePicturesTakeTheirOwnPlaces() {
		AppDriver d = AppDriver.newGame();
		ShaftSquare hole = (ShaftSquare) sq(0, 4, 8), crack = (ShaftSquare) sq(0, 6, 1);
		hole.deactivate();
		crack.deactivate();
		((WallSwitchParam) hole.mapParam).picNumber_ = 15;
		((WallSwitchParam) crack.mapParam).picNumber_ = 7;
		hole.activate();
		crack.activate();
		assertArrayEquals(crack.spriteXs, hole.spriteXs);
		assertArrayEquals(crack.spriteYs, hole.spriteYs);
	}

	/** A keyhole that turns its own square into a wall does so when its key goes in. */
	@Test
	public void keyholeReplacesItsOwnSquare() {
		AppDriver d = AppDriver.newGame();
		d.recruit(1);
		WallSwitchParam hole = (WallSwitchParam) sq(0, 4, 8).mapParam;
		MapParam wall = MapModule.getMapParam(MapModule.createMapParam('1'));
		hole.actionType_ = 5;
		hole.targetPos_ = hole.pos_;
		hole.changeToMapId_ = wall.getUId();
		d.stand(4, 7, 2);
		DungeonState.putInHand(sq(0, 5, 3).removeItemAt(0));
		tapFeature(d, (ShaftSquare) sq(0, 4, 8));
		assertSame(wall, sq(0, 4, 8).mapParam);
	}

	/**
	 * The multi wall switch shuts the pit and the party walks over it; open again, it drops items
	 * to the level below, and the party falls unhurt under slow fall.
	 */
	@Test
	public void pitDropsOnlyWhileOpenAndSlowFallSparesTheParty() {
		AppDriver d = AppDriver.newGame();
		HeroInstance hero = d.recruit(1);
		PitParam pit = (PitParam) sq(1, 4, 6).mapParam;
		goTo(d, 1, 7, 3, 3);
		tapFeature(d, (AlcoveBase) sq(1, 8, 3));
		assertFalse(pit.isOpen_);
		goTo(d, 1, 5, 6, 1);
		pad(d, 1, 1);
		assertEquals("1,3,6", at());
		goTo(d, 1, 7, 3, 3);
		tapFeature(d, (AlcoveBase) sq(1, 8, 3));
		assertTrue(pit.isOpen_);
		goTo(d, 1, 5, 6, 1);
		ItemParam apple = sq(0, 2, 2).removeItemAt(0);
		DungeonState.putInHand(apple);
		d.tap(150, 84 + 260);
		assertTrue(sq(2, 4, 6).mapParam.items_.contains(apple.getUId()));
		DungeonState.addSlowFall(10);
		int hp = hero.heroParam.health_;
		pad(d, 1);
		assertEquals("2,4,6", at());
		assertEquals(hp, hero.heroParam.health_);
	}

	/** A climb down is slow for the one fall only. */
	@Test
	public void climbDownSlowsOneFall() {
		AppDriver d = AppDriver.newGame();
		HeroInstance hero = d.recruit(1);
		goTo(d, 1, 5, 6, 1);
		int hp = hero.heroParam.health_;
		DungeonState.isSlowFalling = true;
		pad(d, 1);
		assertEquals("2,4,6", at());
		assertEquals(hp, hero.heroParam.health_);
		assertFalse(DungeonState.isSlowFalling);
	}

	/** The FulYa pit sends a party with the iron key to level 1, one without it back to level 0. */
	@Test
	public void fulYaPitChoosesByKey() {
		AppDriver d = AppDriver.newGame();
		d.recruit(1);
		goTo(d, 2, 4, 6, 1);
		pad(d, 1);
		assertEquals("0,2,2", at());
		DungeonState.putInHand(sq(0, 5, 3).removeItemAt(0));
		goTo(d, 2, 4, 6, 1);
		pad(d, 1);
		assertEquals("1,2,1", at());
	}

	/** An item of this id thrown on to the square, travelling that way (0 north, 1 west) on that subsquare. */
	static Projectile thrown(MapPointParam onto, int id, int direction, int subsquare) {
		ItemParam it = ItemModule.createItem(id);
		DungeonState.createItemEntry(it, true);
		DungeonState.addProjectile(MapModule.createProjectile(it.getUId(), onto, 3, direction, subsquare));
		return DungeonState.projectiles.get(DungeonState.projectiles.size() - 1);
	}

	/** A one-use teleport sends the first of two items and keeps the other, lost before. */
	@Test
	public void oneUseTeleportSendsOneItemAndKeepsTheRest() {
		AppDriver d = AppDriver.newGame();
		ScreenSquare tele = (ScreenSquare) sq(1, 1, 1);
		TeleportParam p = (TeleportParam) tele.mapParam;
		p.isReusable_ = p.isOn_ = false;
		ItemParam apple = sq(0, 2, 2).removeItemAt(0), flask = sq(0, 3, 2).removeItemAt(0);
		p.items_.add(apple.getUId());
		p.items_.add(flask.getUId());
		tele.trigger();
		assertTrue(sq(0, 4, 2).mapParam.items_.contains(apple.getUId()));
		assertTrue(p.items_.contains(flask.getUId()));
	}

	/** A teleport that does not turn lets a shot keep its way; a random one stays random. */
	@Test
	public void teleportTurnsShotsOnlyAsItIsSet() {
		AppDriver d = AppDriver.newGame();
		ScreenSquare tele = (ScreenSquare) sq(1, 1, 1);
		TeleportParam p = (TeleportParam) tele.mapParam;
		Projectile north = thrown(p.coord_, 62, 0, 0);
		tele.onProjectile(north);
		assertEquals(0, north.param.direction_);
		assertEquals("0,4,2", north.param.coord_.toString());
		p.newFace_ = 7;
		for (int i = 0; i < 12; i++) {
			tele.onProjectile(thrown(p.coord_, 62, 1, 1));
			assertEquals(7, p.newFace_);
		}
	}

	/** The fountain refills a water skin; the empty sconce takes a torch back but nothing else. */
	@Test
	public void fountainRefillsASkinAndSconceTakesOnlyATorch() {
		AppDriver d = AppDriver.newGame();
		d.recruit(1);
		ItemWaterSkinParam skin = (ItemWaterSkinParam) sq(0, 5, 2).removeItemAt(1);
		skin.drinks_ = 0;
		DungeonState.putInHand(skin);
		d.stand(3, 2, 2);
		tapFeature(d, (FlameSquare) sq(0, 3, 3));
		assertEquals(3, skin.drinks_);
		assertEquals(73, inHand());
		DungeonState.removeFromHand();
		d.stand(1, 2, 2);
		OrbSquare sconce = (OrbSquare) sq(0, 1, 3);
		tapFeature(d, sconce);
		int torch = PlayData.inhandItemId_;
		DungeonState.removeFromHand();
		DungeonState.putInHand(sq(0, 2, 2).removeItemAt(0));
		tapFeature(d, sconce);
		assertFalse(((SconceParam) sconce.mapParam).hasTorch_);
		assertEquals(62, inHand());
		DungeonState.removeFromHand();
		DungeonState.putInHand(ItemModule.getItem(torch));
		tapFeature(d, sconce);
		assertTrue(((SconceParam) sconce.mapParam).hasTorch_);
		assertNotEquals(9, inHand());
	}
}
