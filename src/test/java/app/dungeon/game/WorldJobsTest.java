package app.dungeon.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import com.example.zaldatra.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.dungeon.ui.DrawList;
import app.dungeon.ui.WeaponPanel;
import zaldaTra.param.DungeonData;
import zaldaTra.param.GeneratorParam;
import zaldaTra.param.ItemModule;
import zaldaTra.param.ItemParam;
import zaldaTra.param.MapModule;
import zaldaTra.param.MapPointParam;
import zaldaTra.param.MonsterModule;
import zaldaTra.param.PitParam;
import zaldaTra.param.PlayData;

/**
 * Monsters, projectiles and the timed things on the map, from the app's start, on the sample's
 * level 1 (the cellar): a rat at (5,1), a spell-shooting wisp at (5,4), a rat generator at (3,1).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WorldJobsTest {

	AppDriver d;
	HeroInstance arven;

	/** A new game; Arven recruited; the party in the cellar at (7,1) looking west (x - 1). */
	void cellar() {
		d = AppDriver.newGame();
		arven = d.recruit(1);
		DungeonState.turnDelay = 10; // the fastest game speed the settings offer
		DungeonState.moveParty(new MapPointParam(1, 7, 1));
		DungeonState.setPartyFacing(1);
		d.frame();
	}

	@After
	public void normalSpeed() {
		DungeonState.turnDelay = 45;
		PlayData.footPrint_ = 0;
	}

	static MapPointParam at(int x, int y) {
		return new MapPointParam(1, x, y);
	}

	static Monster rat() {
		return DungeonState.getMonsterAt(at(5, 1), 2);
	}

	static Monster wisp() {
		return DungeonState.getMonsterAt(at(5, 4), 5);
	}

	/** The monster waits: its move counter never passes its speed. */
	static void hold(Monster m) {
		m.param.moveSpeed_ = 100000;
	}

	/** The monster acts on every monster tick (one in eight frames). */
	static void hurry(Monster m) {
		m.param.moveSpeed_ = 0;
	}

	/** Frames until the condition holds, at most n. */
	void framesUntil(int n, java.util.function.BooleanSupplier done) {
		for (int i = 0; i < n && !done.getAsBoolean(); i++) {
			d.frame();
		}
		assertTrue(done.getAsBoolean());
	}

	/** Presses and releases a weapon panel slot (4 is the weapon's first action). */
	void weapon(int slot) {
		WeaponPanel p = d.game().heroPanelLeft;
		Rect r = WeaponPanel.heroSlotRects[slot];
		d.tap((int) (p.offsetX + r.centerX() * p.scale), (int) (p.offsetY + r.centerY() * p.scale));
	}

	/** The 3-D view, as last built, draws this picture. */
	boolean shows(android.graphics.Bitmap b) {
		for (DrawList.DrawCommand c : d.game().viewBar.drawList.commands)
			if (b != null && c.bitmap == b)
				return true;
		return false;
	}

	static void cast(String runes) throws Exception {
		// as the spell sheet fires a projectile spell
		SpellCast c = new SpellCast(runes);
		DungeonState.fireProjectileFrom(c, DungeonData.partyCoord_, c.spell.dist_, DungeonData.partyFacing_, 0);
	}

	// ---- the jobs ----

	@Test
	public void ratComesAtThePartyAndHits() {
		cellar();
		Monster rat = rat();
		hurry(rat);
		hold(wisp());
		int health = arven.heroParam.health_;
		framesUntil(600, () -> arven.heroParam.health_ < health);
		assertEquals("1,6,1", rat.param.coord_.toString());
		assertEquals(3, rat.param.facing_);
		d.frame();
		assertTrue(shows(rat.sideBitmap)); // face to face
	}

	@Test
	public void partyFightsTheRatToDeathAndItDropsItsLoad() throws Exception {
		cellar();
		Monster rat = rat();
		hold(rat);
		hold(wisp());
		rat.moveTo(at(6, 1), 2);
		int loot = ItemModule.createItem(64).getUId();
		rat.param.carryingItem_.add(loot);
		int kills = PlayData.scr_killCnt_;

		// fists, until a punch lands
		int full = rat.param.health_;
		for (int i = 0; i < 40 && rat.param.health_ == full; i++) {
			if (arven.heroParam.isWeaponReady_)
				weapon(4);
			d.frames(4);
		}
		assertTrue(rat.param.health_ < full);

		// an apple thrown from the hand (left of the view's middle: the rat's side of the square)
		int punched = rat.param.health_;
		ItemParam apple = ItemModule.createItem(62);
		DungeonState.createItemEntry(apple, true);
		DungeonState.putInHand(apple);
		d.tap(200, 84 + 100);
		framesUntil(40, () -> rat.param.health_ < punched);

		// fireballs until it dies
		for (int i = 0; i < 5 && !rat.param.isDying_; i++) {
			cast("344");
			d.frames(8);
		}
		assertTrue(rat.param.isDying_);
		assertTrue(shows(DungeonState.monsterDeathImage));
		assertEquals(kills + 1, PlayData.scr_killCnt_);
		assertTrue(MapModule.getMapParam(at(6, 1)).items_.contains(loot));
		assertTrue(MapModule.getMapParam(at(6, 1)).items_.contains(apple.getUId())
				|| rat.param.carryingItem_.isEmpty());
		d.frames(16);
		assertNull(DungeonState.getMonsterAt(at(6, 1), 2));
		assertFalse(MapModule.getMapParam(at(6, 1)).hasMons_);
	}

	@Test
	public void generatorMakesARatWhenItsSquareIsFree() {
		cellar();
		hold(rat());
		hold(wisp());
		GeneratorParam gen = (GeneratorParam) MapModule.getMapParam(at(3, 1));
		gen.genrate_ = 2;
		framesUntil(40, () -> gen.hasMons_);
		java.util.ArrayList<Monster> made = DungeonState.getMonstersAtPoint(at(3, 1));
		assertEquals(1, made.size());
		Monster m = made.get(0);
		assertTrue(gen.monsterId_ != m.param.getUId());
		assertEquals(MonsterModule.getMonster(gen.monsterId_).monsterDataId_, m.param.monsterDataId_);
		assertFalse(m.param.isGeneratorSample_);
		assertNotNull(m.sideBitmap);
		// while its square is taken it makes no more
		hold(m);
		d.frames(40);
		assertEquals(1, DungeonState.getMonstersAtPoint(at(3, 1)).size());
	}

	/** A batch gets a subsquare each, and no copy replaces one placed before it. */
	@Test
	public void generatorBatchPutsEveryMonsterOnTheMap() {
		cellar();
		hold(rat());
		hold(wisp());
		GeneratorParam gen = (GeneratorParam) MapModule.getMapParam(at(3, 1));
		gen.numToGen = 4;
		((MonsterGenerator) DungeonState.getSquare(at(3, 1))).generateMonsters();
		assertEquals(4, DungeonState.getMonstersAtPoint(at(3, 1)).size());
	}

	@Test
	public void poisonCloudHurtsTheRatInItAndFades() throws Exception {
		cellar();
		Monster rat = rat();
		hold(rat);
		hold(wisp());
		rat.moveTo(at(6, 1), 2);
		cast("131");
		framesUntil(16, () -> DungeonState.getPoisonCloud(at(6, 1)) != null);
		assertTrue(MapModule.getMapParam(at(6, 1)).hasCloud_);
		assertTrue(shows(PoisonCloud.frames[0]));
		int health = rat.param.health_;
		d.frames(16);
		assertTrue(rat.param.health_ < health);
		framesUntil(120, () -> DungeonState.getPoisonCloud(at(6, 1)) == null);
		assertFalse(MapModule.getMapParam(at(6, 1)).hasCloud_);
		assertFalse(PlayData.isCloudChanging_);
		assertFalse(shows(PoisonCloud.frames[0]));
	}

	@Test
	public void fluxCageKeepsOutTheLordOfChaosUntilItFades() {
		cellar();
		Monster rat = rat();
		hold(wisp());
		// a monster of the chaos kind, two squares from the party, a cage between
		rat.param.monsterDataId_ = 26;
		hurry(rat);
		arven.castSpell("Fluxcage", 1, 'w', null);
		FluxCage cage = DungeonState.getFluxCage(at(6, 1));
		assertNotNull(cage);
		d.frames(80);
		assertTrue(shows(FluxCage.pictures[1][1]));
		assertEquals(5, rat.param.coord_.xx_);
		assertFalse(MapModule.getMapParam(at(6, 1)).hasMons_);
		cage.param.count_ = 98;
		framesUntil(40, () -> DungeonState.getFluxCage(at(6, 1)) == null);
		assertFalse(PlayData.isFluxChanging_);
		assertFalse(shows(FluxCage.pictures[1][1]));
		framesUntil(80, () -> MapModule.getMapParam(at(6, 1)).hasMons_);
	}

	@Test
	public void footprintsShowWhereThePartyWalkedAndFade() {
		cellar();
		hold(rat());
		hold(wisp());
		PlayData.footPrint_ = 100; // what the footprints spell sets
		DungeonState.setPartyFacing(0);
		DungeonState.moveQueue.add(4); // back, twice: south to (7,3)
		DungeonState.moveQueue.add(4);
		framesUntil(40, () -> DungeonData.partyCoord_.yy_ == 3);
		FootPrint first = DungeonState.footPrints.get(at(7, 1).toString());
		FootPrint second = DungeonState.footPrints.get(at(7, 2).toString());
		assertNotNull(first);
		assertNotNull(second);
		assertNull(DungeonState.footPrints.get(at(7, 3).toString()));
		d.frame();
		assertTrue(shows(FootPrint.pictures[1][1]));
		assertTrue(shows(FootPrint.pictures[2][1]));
		first.param.counter_ = 2;
		second.param.counter_ = 2;
		d.frames(24);
		assertNull(DungeonState.footPrints.get(at(7, 1).toString()));
		assertNull(DungeonState.footPrints.get(at(7, 2).toString()));
		assertFalse(shows(FootPrint.pictures[1][1]));
	}

	// ---- the rules they rest on ----

	@Test
	public void damageIsResistedByItsType() {
		cellar();
		Monster rat = rat();
		hold(rat);
		hold(wisp());
		rat.param.health_ = rat.param.maxHealth_ = 100;
		rat.param.status_.defense_ = 50;
		rat.param.status_.magicResist_ = 20;
		assertEquals(5, rat.applyDamage(10, 0)); // melee: defense
		assertEquals(5, rat.applyDamage(10, 5)); // thrown: defense
		assertEquals(8, rat.applyDamage(10, 1)); // spell: magic resistance
		assertEquals(8, rat.applyDamage(10, 7)); // life drain: magic resistance
		assertEquals(10, rat.applyDamage(10, 2)); // poison: whole
		assertEquals(10, rat.applyDamage(10, 6)); // Fuse: whole
		assertEquals(54, rat.param.health_);
		assertTrue(rat.stunned);
		rat.param.status_.magicResist_ = 150;
		assertEquals(-5, rat.applyDamage(10, 7)); // a drain turned back on the caster
		assertEquals(54, rat.param.health_);
		rat.param.status_.magicResist_ = 0;
		assertEquals(54, rat.applyDamage(100, 7)); // a drain takes no more than is left
		assertTrue(rat.param.isDying_);
		assertEquals(0, rat.applyDamage(10, 2)); // the dying take nothing
	}

	@Test
	public void onlySpellsForTheImmaterialHitAnImmaterialMonster() throws Exception {
		cellar();
		hold(rat());
		Monster wisp = wisp();
		hold(wisp);
		wisp.moveTo(at(6, 1), 5);
		wisp.param.isImmaterial_ = true;
		int health = wisp.param.health_;
		cast("344"); // a fireball flies through
		d.frames(40);
		assertEquals(health, wisp.param.health_);
		cast("352"); // harm non-material
		framesUntil(40, () -> wisp.param.health_ < health);
	}

	@Test
	public void killingTheGameWinMonsterPlaysTheEnding() throws Exception {
		cellar();
		Monster rat = rat();
		hold(rat);
		hold(wisp());
		rat.moveTo(at(6, 1), 2);
		rat.param.isGameWin_ = true;
		rat.param.endAnim_ = "fuseend.gif";
		rat.param.endSound_ = "fuseend.wav";
		rat.param.health_ = 1;
		cast("344");
		framesUntil(16, () -> DungeonState.screenState == 6);
		d.frames(2);
		assertTrue(d.game().endingView.visible);
		assertNotNull(d.game().endingView.movie);
	}

	@Test
	public void walkersStopAtAnOpenPitButFliersCrossIt() {
		cellar();
		hold(rat());
		DungeonState.moveParty(at(7, 6));
		Monster wisp = wisp();
		wisp.param.hasMagic_ = false; // nothing to shoot: it closes in
		wisp.moveTo(at(3, 6), 5);
		hurry(wisp);
		framesUntil(80, () -> wisp.param.coord_.xx_ > 4);
		hold(wisp);
		assertTrue(((PitParam) MapModule.getMapParam(at(4, 6))).isOpen_);
		Monster rat = rat();
		rat.moveTo(at(3, 6), 2);
		hurry(rat);
		d.frames(80);
		assertEquals("1,3,6", rat.param.coord_.toString());
	}

	@Test
	public void hitAndRunRatFleesThenComesBack() {
		cellar();
		Monster rat = rat();
		hold(wisp());
		rat.moveTo(at(6, 1), 2);
		rat.param.facing_ = 3;
		rat.param.isHitAndRun_ = true;
		hurry(rat);
		int health = arven.heroParam.health_;
		framesUntil(400, () -> arven.heroParam.health_ < health);
		assertEquals(3, rat.param.currentAI_);
		assertTrue(rat.fleeCount >= 12);
		framesUntil(40, () -> rat.param.coord_.xx_ < 6);
		framesUntil(200, () -> rat.param.currentAI_ == 1);
		framesUntil(100, () -> rat.param.coord_.xx_ == 6);
	}

	@Test
	public void wispShootsSpellsAtThePartyInLine() {
		cellar();
		hold(rat());
		DungeonState.moveParty(at(7, 3));
		Monster wisp = wisp();
		wisp.moveTo(at(5, 3), 5);
		hurry(wisp);
		int health = arven.heroParam.health_;
		framesUntil(200, () -> arven.heroParam.health_ < health);
		assertEquals("1,5,3", wisp.param.coord_.toString());
		assertTrue(wisp.param.mana_ < wisp.param.maxMana_);
	}

	@Test
	public void fuseDestroysOnlyALordOfChaosBoxedInByCages() throws Exception {
		cellar();
		hold(wisp());
		// on level 0's corridor: walls north and south of the floor decoration at (3,7)
		MapPointParam glyph = new MapPointParam(0, 3, 7);
		DungeonState.moveParty(new MapPointParam(0, 2, 7));
		DungeonState.setPartyFacing(3);
		Monster lord = rat();
		hold(lord);
		lord.param.monsterDataId_ = 26;
		lord.moveTo(glyph, 5);
		int kills = PlayData.scr_killCnt_;
		cast("10"); // Fuse: a way out east, so it steps back
		framesUntil(16, () -> lord.param.coord_.xx_ == 4);
		assertFalse(lord.param.isDying_);

		lord.moveTo(glyph, 5);
		DungeonState.addFluxCage(new MapPointParam(0, 4, 7));
		arven.castSpell("Fluxcage", 1, 'w', null); // on its own square
		((zaldaTra.param.FDecorationParam) MapModule.getMapParam(glyph)).number_ = 2;
		cast("10");
		framesUntil(16, () -> lord.param.isDying_);
		assertEquals(kills + 1, PlayData.scr_killCnt_);
	}
}
