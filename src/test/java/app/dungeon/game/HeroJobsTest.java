/*
 * Drives a fresh game through AppDriver taps and checks the party's state afterwards, one hero job
 * per test. Every test calls start first, which sets the shared fields d and g; the tap helpers
 * need them because they turn a scene's own coordinates into screen taps through that scene's
 * offset and scale. Most results are read straight from static game state (DungeonState, PlayData,
 * ItemModule) after a tap or a few frames. Items come from item, which creates and registers the
 * item's entry; inHand does the same and then puts the item in the hand.
 */
package app.dungeon.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Rect;
import android.widget.TextView;

import com.eldigain.zaldatra.R;
import com.example.zaldatra.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import data.SampleDungeon;

import app.dungeon.ui.DungeonView;
import app.dungeon.ui.InventoryScreen;
import app.dungeon.ui.MessageLog;
import app.dungeon.ui.Scene;
import app.dungeon.ui.SlotWidget;
import app.dungeon.ui.SpellSheet;
import app.dungeon.ui.WeaponPanel;
import zaldaTra.param.DungeonData;
import zaldaTra.param.HeroParam;
import zaldaTra.param.ItemData;
import zaldaTra.param.ItemHeroBoneParam;
import zaldaTra.param.ItemModule;
import zaldaTra.param.ItemParam;
import zaldaTra.param.ItemWaterSkinParam;
import zaldaTra.param.MapModule;
import zaldaTra.param.MapPointParam;
import zaldaTra.param.MirrorParam;
import zaldaTra.param.PlayData;
import zaldaTra.param.SpecialAbilityParam;

/**
 * The party's jobs from the app's start: recruiting at the mirrors, the hero sheet's slots, eating
 * and drinking, weapon actions, abilities, spells from runes, skill levels, death and sleep.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HeroJobsTest {

	/**
	 * Set only by start; tapIn, sheet, spell, weapon and messages all read d or g, so they fail
	 * until start has run.
	 */
	AppDriver d;
	DungeonView g;

	/** A new game with the heroes of these mirrors (x of the sample's mirrors, 1-4) recruited. */
	HeroInstance start(int... mirrors) {
		// A new driver and game on every call, so the heroes recruited below are the only ones
		// this start adds.
		d = AppDriver.newGame();
		g = d.game();
		for (int x : mirrors) {
			d.recruit(x);
		}
		// The first recruited hero; with no mirrors given nobody is recruited, and the tests that
		// call start() that way do not use the return value.
		return DungeonState.heroes[0];
	}

	void tapIn(Scene s, Rect r) {
		// Maps the rect's centre from scene units to screen pixels: offset + centre * scale,
		// truncated by the cast. Example: offsetX 10, scale 2, centerX 30 gives x 70.
		d.tap((int) (s.offsetX + r.centerX() * s.scale), (int) (s.offsetY + r.centerY() * s.scale));
	}

	/** Taps a slot of the hero sheet (InventoryScreen.SLOT_RECTS). */
	void sheet(int slot) {
		tapIn(g.actionBar, InventoryScreen.SLOT_RECTS[slot]);
	}

	/** Taps slots of the spell sheet: 0-5 runes, 6 cast, 9 next caster. */
	void spell(int... slots) {
		for (int s : slots) {
			tapIn(g.heroPanelRight, SpellSheet.slotRects[s]);
		}
	}

	/** Taps the weapon panel: 0-3 heroes, 4-6 weapon actions (ability slots 3-5 in ability mode). */
	void weapon(int slot) {
		// The rect table depends on the panel's mode at tap time, so weapon(3) after weapon(0) in
		// the ability test hits ability slot 3, not hero 3.
		tapIn(g.heroPanelLeft, (g.heroPanelLeft.abilityMode ? WeaponPanel.abilitySlotRects : WeaponPanel.heroSlotRects)[slot]);
	}

	static ItemParam item(int id) {
		// Ids 10 to 25 inclusive are built with createPotion and the rest with createItem; the
		// spell tests expect potions 10 and 25 in the hand.
		ItemParam it = id >= 10 && id <= 25 ? ItemModule.createPotion(id, 40, 3) : ItemModule.createItem(id);
		DungeonState.createItemEntry(it, true);
		return it;
	}

	static ItemParam inHand(int id) {
		ItemParam it = item(id);
		DungeonState.putInHand(it);
		return it;
	}

	/** A kind of item the sample lacks, drawn with the jerkin's pictures. */
	static ItemData kind(int id, int type, String name) {
		// The new kind gets weight 1 and the jerkin's pictures; the caller's type decides which
		// sheet slot will take it.
		ItemData d = new ItemData();
		d.itemId_ = id;
		d.type_ = type;
		d.name_ = name;
		d.weight_ = 1;
		d.picString_ = "jerkin.gif";
		d.dpicString_ = "jerkin_floor.gif";
		ItemModule.addItemData(d);
		return d;
	}

	String messages() {
		StringBuilder b = new StringBuilder();
		// Texts are joined with no separator, so a contains check could also match a phrase that
		// runs across two messages.
		for (MessageLog.Message m : g.messageView.messages) {
			b.append(m.text);
		}
		return b.toString();
	}

	/** The item of this id lying on the party's square, or null. */
	static ItemParam onPartySquare(int itemId) {
		// Scans the items listed on the party's square and returns the first whose kind id
		// matches.
		for (int uid : DungeonState.getSquare(DungeonData.partyCoord_).mapParam.items_) {
			if (ItemModule.getItem(uid).getItemId() == itemId) {
				return ItemModule.getItem(uid);
			}
		}
		return null;
	}

	static MirrorParam mirror(int x) {
		// Mirror x stands on level 0, row 1, column x.
		return (MirrorParam) MapModule.getMapParam(new MapPointParam(0, x, 1));
	}

	@Test
	public void mirrorResurrectsItsHeroAsIs() {
		HeroInstance h = start(1);
		assertEquals(1, PlayData.numHeroes_);
		assertEquals("Arven", h.heroParam.name_);
		assertTrue(h.heroParam.isLeader_);
		assertEquals(3, h.heroParam.jobLevel_[0]);
		assertEquals(h.heroParam.number_, PlayData.heroAtSub_[h.heroParam.subsquare_]);
		// messages() doubles as the failure text, so a failed assertion prints the whole log.
		assertTrue(messages(), messages().contains("Arven resurrected."));
		assertTrue(mirror(1).wasUsed_);
		assertEquals(0, DungeonState.screenState);
		// a used mirror shows no hero and gives no second one
		d.tap(221, 204);
		assertEquals(0, DungeonState.screenState);
	}

	@Test
	public void mirrorReincarnatesItsHeroUnderANewName() {
		start();
		d.stand(2, 2, 0);
		d.tap(221, 204);
		// The mirror tap opens the mirror sheet (state 4); PANEL_RECTS[5] is its reincarnate
		// button, and the dialog asks for the new names.
		assertEquals(4, DungeonState.screenState);
		tapIn(g.actionBar, InventoryScreen.PANEL_RECTS[5]);
		Dialog dialog = d.dialog();
		TextView first = dialog.findViewById(R.id.EdtTxt_firstName);
		assertEquals("Brisa", first.getText().toString());
		first.setText("Nova");
		((TextView) dialog.findViewById(R.id.EdtTxt_lastName)).setText("Reborn");
		d.press("Ok");
		// Two frames after Ok let the dialog's result reach the hero before it is read.
		d.frames(2);
		HeroParam h = DungeonState.heroes[0].heroParam;
		assertEquals("Nova", h.name_);
		assertEquals("Reborn", h.lastName_);
		// Reincarnation clears all four job levels, whereas resurrection keeps Arven's level 3
		// fighter.
		assertArrayEquals(new int[4], h.jobLevel_);
		assertEquals(55, h.status_.dexterity_);
		assertTrue(messages(), messages().contains("Nova reincarnated."));
		assertTrue(mirror(2).wasUsed_);
		assertEquals(0, DungeonState.screenState);
	}

	@Test
	public void heroSheetEquipsUnequipsAndSwapsEverySlot() {
		HeroInstance h = start(1);
		int fist = ItemModule.fistfootItemId_;
		kind(900, 2, "Helm");
		kind(901, 4, "Amulet");
		kind(902, 5, "Greaves");
		kind(903, 6, "Boots");
		Rect[] r = InventoryScreen.SLOT_RECTS;
		// sheet slots 0-8, then the first places of the pack and the quiver
		Rect[] at = {r[0], r[1], r[2], r[3], r[4], r[5], r[6], r[7], r[8], new Rect(166, 32, 200, 66), new Rect(124, 167, 158, 201)};
		// One kind per entry of at: sword, key, helm, amulet, jerkin, greaves, boots, key, key,
		// apple, arrow.
		int[] ids = {201, 31, 900, 901, 140, 902, 903, 31, 31, 62, 270};
		// Opens the hero sheet (screen state 3) so that taps on the action bar land on its slots.
		tapIn(g.heroViews[0], SlotWidget.slotRects[3]);
		assertEquals(3, DungeonState.screenState);
		// Three taps per slot: a goes in from the hand, then b swaps with a (a comes back to the
		// hand), then an empty hand takes b out; each hand item is erased in between so the next
		// tap starts empty-handed.
		for (int i = 0; i < at.length; i++) {
			ItemParam a = inHand(ids[i]), b = item(ids[i]);
			tapIn(g.actionBar, at[i]);
			assertEquals("slot " + i, a.getUId(), held(h.heroParam, i));
			assertEquals(0, PlayData.inhandItemId_);
			DungeonState.putInHand(b);
			tapIn(g.actionBar, at[i]);
			assertEquals("slot " + i, b.getUId(), held(h.heroParam, i));
			assertEquals(a.getUId(), PlayData.inhandItemId_);
			DungeonState.eraseItem(DungeonState.removeFromHand());
			tapIn(g.actionBar, at[i]);
			// An emptied weapon slot holds the fist item, every other slot holds 0.
			assertEquals("slot " + i, i == 0 ? fist : 0, held(h.heroParam, i));
			assertEquals(b.getUId(), PlayData.inhandItemId_);
			DungeonState.eraseItem(DungeonState.removeFromHand());
		}
	}

	/** What the hero holds in the sheet's slot i: 0-8 as SLOT_RECTS, 9 the first pack place, 10 the first quiver place. */
	static int held(HeroParam p, int i) {
		// Index order matches the at array of the equip test.
		return new int[] {p.weaponItem_, p.handItem_, p.headItem_, p.neckItem_, p.torsoItem_, p.legsItem_, p.feetItem_,
			p.pouchItem1_, p.pouchItem2_, p.packItem_[0], p.quiverItem_[0]}[i];
	}

	@Test
	public void heroEatsAndDrinksAtTheMouth() {
		HeroInstance h = start(1);
		HeroParam p = h.heroParam;
		tapIn(g.heroViews[0], SlotWidget.slotRects[3]);
		// Low starting values leave room for each gain to show: apple +300 food, filled flask +500
		// water, skin +300 water.
		p.food_ = 100;
		p.water_ = 100;
		p.health_ = 10;
		// The poison check reads the 5 set here; setPoison(0) then clears it before the drinks.
		inHand(62).poisonous_ = 5; // this apple's own poison, which Purify would clear
		sheet(12);
		assertEquals(400, p.food_);
		assertEquals(5, p.poison_);
		p.setPoison(0);
		assertEquals(0, PlayData.inhandItemId_);
		// Drinking item 72 leaves item 7 in the hand, the flask the fountain test fills into 72.
		inHand(72);
		sheet(12);
		assertEquals(600, p.water_);
		assertEquals(7, ItemModule.getItem(PlayData.inhandItemId_).getItemId());
		DungeonState.eraseItem(DungeonState.removeFromHand());
		ItemWaterSkinParam skin = (ItemWaterSkinParam) inHand(73);
		int drinks = skin.drinks_;
		sheet(12);
		assertEquals(900, p.water_);
		// A skin loses one drink and stays in the hand, unlike a flask.
		assertEquals(drinks - 1, skin.drinks_);
		assertEquals(skin.getUId(), PlayData.inhandItemId_);
		DungeonState.eraseItem(DungeonState.removeFromHand());
		// Item 10 lies in item()'s potion range; drinking it takes health from 10 to 50 and leaves
		// flask 7.
		inHand(10);
		sheet(12);
		assertEquals(50, p.health_);
		assertEquals(7, ItemModule.getItem(PlayData.inhandItemId_).getItemId());
	}

	@Test
	public void weaponPanelSwingHitsTheRatInFront() {
		HeroInstance h = start(1);
		inHand(201);
		tapIn(g.heroViews[0], SlotWidget.slotRects[2]);
		assertEquals(201, ItemModule.getItem(h.heroParam.weaponItem_).getItemId());
		// With facing 3 (east) on row 1 the rat at column 5 is the square ahead of column 4.
		DungeonState.moveParty(new MapPointParam(1, 4, 1));
		DungeonState.setPartyFacing(3);
		g.setState(-1);
		Monster rat = DungeonState.getMonstersAtPoint(new MapPointParam(1, 5, 1)).get(0);
		// Up to ten swings, stopping once the rat's health drops below its starting 40.
		for (int i = 0; i < 10 && rat.param.health_ == 40; i++) {
			// Waits for a drawn frame and a ready weapon, so each swing taps a panel that accepts
			// it.
			d.waitFor(() -> d.frame() != null && h.heroParam.isWeaponReady_);
			weapon(4);
			assertFalse(h.heroParam.isWeaponReady_);
			assertTrue(DungeonState.pendingTexts.isEmpty());
			assertEquals(2, h.attackState);
		}
		assertTrue(rat.param.health_ < 40);
		assertTrue(h.heroParam.jobExp_[0] > 0);
	}

	@Test
	public void weaponPanelUsesAHeroesAbility() {
		HeroInstance h = start(4);
		SpecialAbilityParam heal = SampleDungeon.heal();
		assertTrue(h.heroParam.addAbility(heal));
		h.heroParam.health_ = 10;
		d.frame();
		weapon(0);
		assertTrue(g.heroPanelLeft.abilityMode);
		weapon(3);
		// Expected health is 10 + 5 + 20% of maxHealth in integer maths; with maxHealth 100 that
		// is 35.
		assertEquals(10 + 5 + 20 * h.heroParam.maxHealth_ / 100, h.heroParam.health_);
		assertEquals(25, h.heroParam.mana_);
		// After the use the count stands at 30 turns, and later frames count it down.
		assertEquals(30, heal.count_);
		d.frames(20);
		assertTrue(heal.count_ < 30);
	}

	/** With both hands full, Good Berries fall before the party, the first berry made among them. */
	@Test
	public void goodBerriesWithFullHandsFallBeforeTheParty() {
		HeroInstance h = start(1);
		kind(70, 7, "Berries");
		// Both hands are filled first so the berries cannot go into a hand and must drop on
		// subsquare 3 of the party's square.
		h.equipWeapon(item(201));
		h.equipHand(item(7));
		DungeonState.setPartyFacing(1);
		assertTrue(h.castSpell("Good Berries", 0, 'p', null));
		int made = 0;
		// Counts every item of kind 70 to prove the cast made exactly one berry.
		for (ItemParam it : ItemModule.items_.values()) {
			made += it.getItemId() == 70 ? 1 : 0;
		}
		assertEquals(1, made);
		assertEquals(3, onPartySquare(70).subsquare_);
	}

	@Test
	public void spellSheetCastsAProjectileAPartyEffectAndAPotion() {
		HeroInstance wizard = start(3, 4), priest = DungeonState.heroes[1];
		assertEquals(0, PlayData.spellReadyHero_);
		// Rune slot i adds digit i + 1, so slots 0, 3, 3 spell "144": power rune 1, spell 44; the
		// three runes cost 12 of Corrin's 40 mana.
		spell(0, 3, 3);
		assertEquals("144", wizard.heroParam.currentSpell_);
		assertEquals(40 - 12, wizard.heroParam.mana_);
		spell(6);
		assertEquals(1, DungeonState.projectiles.size());
		assertEquals(44, DungeonState.projectiles.get(0).param.spell_.number_);
		assertEquals("", wizard.heroParam.currentSpell_);
		assertTrue(messages(), messages().contains("Corrin casts a spell."));
		// Slot 9 passes the sheet to Dalla; runes "114" then cast a party effect that adds 5
		// defense to both heroes.
		spell(9, 0, 0, 3, 6);
		assertEquals(5, wizard.heroParam.statusBoost_.defense_);
		assertEquals(5, priest.heroParam.statusBoost_.defense_);
		priest.equipHand(item(7));
		// Runes "12" with an empty flask (item 7) in Dalla's hand turn it into potion 10.
		spell(0, 1, 6);
		assertEquals(10, ItemModule.getItem(priest.heroParam.handItem_).getItemId());
		// "15" names no spell: the hero mumbles and the runes are cleared.
		spell(0, 4, 6);
		assertTrue(messages(), messages().contains("Dalla mumbles nonsense."));
		assertEquals("", priest.heroParam.currentSpell_);
	}

	@Test
	public void skillExperienceRaisesALevel() {
		HeroInstance h = start(1);
		HeroParam p = h.heroParam;
		// Experience 141 plus the experience of one swing gives a fourth fighter level and resets
		// that job's experience to 0.
		p.jobExp_[0] = 141;
		int strength = p.statusBase_.strength_;
		d.frame();
		weapon(4);
		assertEquals(4, p.jobLevel_[0]);
		assertEquals(0, p.jobExp_[0]);
		assertTrue(p.statusBase_.strength_ >= strength + 2);
		assertTrue(messages(), messages().contains("Arven gains a fighter level!"));
	}

	@Test
	public void deathLeavesBonesAndTheLastDeathEndsTheGame() {
		HeroInstance a = start(1, 2), b = DungeonState.heroes[1];
		d.stand(7, 2, 0);
		ItemParam sword = inHand(201);
		tapIn(g.heroViews[0], SlotWidget.slotRects[2]);
		// Damage 500 kills Arven; his sword drops to the party's square, the fist takes the weapon
		// slot, bones of his number appear and the lead passes to hero 1.
		a.applyDamage(500, 0);
		assertTrue(a.heroParam.isDead_);
		assertEquals(ItemModule.fistfootItemId_, a.heroParam.weaponItem_);
		assertSame(sword, onPartySquare(201));
		ItemParam bones = onPartySquare(a.heroParam.number_);
		assertEquals("Arven", ((ItemHeroBoneParam) bones).name_);
		assertEquals(1, PlayData.partyLeader_);
		d.frames(2);
		assertEquals(0, DungeonState.screenState);
		b.applyDamage(500, 0);
		// The last hero's death sets state 7, and two frames later the ending view shows a still
		// picture.
		assertEquals(7, DungeonState.screenState);
		d.frames(2);
		assertTrue(g.endingView.visible);
		assertNotNull(g.endingView.staticImage);
	}

	@Test
	public void heroSheetPutsThePartyToSleepAndATouchWakesIt() {
		HeroInstance h = start(1);
		tapIn(g.heroViews[0], SlotWidget.slotRects[3]);
		// Sheet slot 14 puts the party to sleep: state 1, and health rises over the following 50
		// frames.
		sheet(14);
		assertTrue(PlayData.isSleeping_);
		assertEquals(1, DungeonState.screenState);
		h.heroParam.health_ = 20;
		d.frames(50);
		assertTrue(h.heroParam.health_ > 20);
		assertEquals(2, g.actionBar.screen);
		d.tap(224, 245);
		assertFalse(PlayData.isSleeping_);
		assertEquals(0, DungeonState.screenState);
	}

	/** An item's job-level effect counts once, however often the hero's values are recomputed. */
	@Test
	public void equipmentLevelEffectsDoNotStack() {
		HeroInstance h = start(1);
		ItemData ring = kind(904, 4, "Ring");
		ring.hasEffect_ = true;
		// "flevel,2" adds 2 to fighter level: 3 becomes 5 while the ring is worn.
		ring.effect_ = new String[] {"flevel,2"};
		tapIn(g.heroViews[0], SlotWidget.slotRects[3]);
		inHand(904);
		sheet(3);
		assertEquals(5, h.heroParam.jobLevel_[0]);
		// Equipping the jerkin recalculates the hero; the level stays 5, not 7, and taking the
		// ring off with sheet(3) brings it back to 3.
		inHand(140);
		sheet(4);
		assertEquals(5, h.heroParam.jobLevel_[0]);
		sheet(3);
		assertEquals(3, h.heroParam.jobLevel_[0]);
	}

	/** A hero's copy has its own items, levels, hurts and sums: leveling, hurting or equipping it leaves the hero as he was. */
	@Test
	public void aCopiedHeroKeepsNothingOfTheOriginal() {
		HeroParam p = start(1).heroParam;
		int bread = item(64).getUId(), arrow = item(270).getUId();
		p.packItem_[0] = bread;
		p.quiverItem_[0] = arrow;
		// The clone's pack holds a new item of the same kind (64), so the bread and arrow uids
		// stay with p alone.
		HeroParam c = p.clone();
		assertEquals(bread, p.packItem_[0]);
		assertEquals(arrow, p.quiverItem_[0]);
		assertNotEquals(bread, c.packItem_[0]);
		assertEquals(64, ItemModule.getItem(c.packItem_[0]).getItemId());
		c.levelGain(0);
		c.setHurt(2);
		ItemData ring = kind(907, 4, "Ring");
		ring.hasEffect_ = true;
		ring.effect_ = new String[] {"strength,5"};
		c.neckItem_ = item(907).getUId();
		c.calcParamater();
		assertEquals(3, p.jobLevelBase_[0]);
		assertEquals(3, p.jobLevel_[0]);
		assertEquals(4, c.jobLevel_[0]);
		assertFalse(p.isHurts_[2]);
		assertEquals(0, p.statusAdd_.strength_);
	}

	/** A cursed item stays in its slot on every try, on the sheet and the party panel alike. */
	@Test
	public void cursedItemsAreHeldFast() {
		HeroInstance h = start(1);
		kind(905, 1, "Shield");
		tapIn(g.heroViews[0], SlotWidget.slotRects[3]);
		ItemParam jerkin = inHand(140), sword = item(201), shield = item(905);
		sheet(4);
		h.equipWeapon(sword);
		h.equipHand(shield);
		// The curses are set after equipping, so equipping succeeds and only removal is refused.
		jerkin.cursed_ = sword.cursed_ = shield.cursed_ = 5;
		// Two rounds prove a refused removal leaves nothing changed for the next try.
		for (int i = 0; i < 2; i++) {
			sheet(4);
			assertTrue(messages(), messages().contains("Leather Jerkin is cursed and cannot be removed!"));
			sheet(0);
			sheet(1);
			tapIn(g.heroViews[0], SlotWidget.slotRects[3]);
			tapIn(g.heroViews[0], SlotWidget.slotRects[1]);
			tapIn(g.heroViews[0], SlotWidget.slotRects[2]);
			tapIn(g.heroViews[0], SlotWidget.slotRects[3]);
			assertEquals(jerkin.getUId(), h.heroParam.torsoItem_);
			assertEquals(sword.getUId(), h.heroParam.weaponItem_);
			assertEquals(shield.getUId(), h.heroParam.handItem_);
			assertEquals(0, PlayData.inhandItemId_);
		}
		assertTrue(jerkin.curseFound_ && sword.curseFound_ && shield.curseFound_);
		// only a cursed item of the slot's own kind is held: a cursed key in the hand comes off
		h.unequipHand();
		ItemParam key = item(31);
		key.cursed_ = 5;
		h.equipHand(key);
		sheet(1);
		assertEquals(0, h.heroParam.handItem_);
		assertEquals(key.getUId(), PlayData.inhandItemId_);
	}

	/** Pouches take only small items; the quiver's first place takes any weapon, the others only ammunition. */
	@Test
	public void pouchesAndQuiverTakeOnlyWhatFits() {
		HeroInstance h = start(1);
		tapIn(g.heroViews[0], SlotWidget.slotRects[3]);
		ItemParam chest = inHand(5);
		// Item 5 (a chest) is refused by pouch 1 and by the quiver's first place, so it stays in
		// the hand.
		sheet(7);
		assertEquals(0, h.heroParam.pouchItem1_);
		tapIn(g.actionBar, new Rect(124, 167, 158, 201));
		assertEquals(0, h.heroParam.quiverItem_[0]);
		DungeonState.eraseItem(DungeonState.removeFromHand());
		ItemParam sword = inHand(201);
		// The quiver's second place refuses the sword while the first accepts it; an arrow then
		// fits the second.
		tapIn(g.actionBar, new Rect(158, 167, 190, 201));
		assertEquals(0, h.heroParam.quiverItem_[1]);
		assertEquals(sword.getUId(), PlayData.inhandItemId_);
		tapIn(g.actionBar, new Rect(124, 167, 158, 201));
		assertEquals(sword.getUId(), h.heroParam.quiverItem_[0]);
		ItemParam arrow = inHand(270);
		tapIn(g.actionBar, new Rect(158, 167, 190, 201));
		assertEquals(arrow.getUId(), h.heroParam.quiverItem_[1]);
	}

	/** The ways a spell fails: a rune beyond the mana left, too little skill, no flask, silence. */
	@Test
	public void spellsFailForWantOfManaSkillFlaskOrVoice() {
		HeroInstance h = start(3);
		HeroParam p = h.heroParam;
		// With 4 mana, rune slot 5 alone adds nothing; after power rune "1" slot 5 is refused too,
		// and slot 7 clears the runes.
		p.mana_ = 4;
		spell(5);
		assertEquals("", p.currentSpell_);
		spell(0, 5);
		assertEquals("1", p.currentSpell_);
		spell(7);
		assertEquals("", p.currentSpell_);
		p.mana_ = 40;
		// "544" is cast without enough wizard skill: no projectile, and skill 2 still gains 5
		// experience.
		spell(4, 3, 3, 6);
		assertTrue(messages(), messages().contains("Corrin needs more practice to cast that wizard spell."));
		assertEquals(5, p.jobExp_[2]);
		assertTrue(DungeonState.projectiles.isEmpty());
		p.mana_ = 40;
		// Without a flask the runes "12" are kept for a later cast.
		spell(0, 1, 6);
		assertTrue(messages(), messages().contains("Corrin needs an empty flask in hand."));
		assertEquals("12", p.currentSpell_);
		// A silenced cast fizzles, clears the runes and uses up weapon readiness.
		p.isSilenced_ = true;
		p.silenceCount_ = 500;
		spell(6);
		assertTrue(messages(), messages().contains("Corrin's spell fizzles."));
		assertEquals("", p.currentSpell_);
		assertFalse(p.isWeaponReady_);
	}

	/** A potion poured by the Remove Curse spell lifts the curse of a worn item when drunk. */
	@Test
	public void aRemoveCursePotionLiftsACurse() {
		HeroInstance h = start(4);
		tapIn(g.heroViews[0], SlotWidget.slotRects[3]);
		ItemParam jerkin = inHand(140);
		sheet(4);
		jerkin.cursed_ = 5;
		h.equipHand(item(7));
		// Slots 0, 4, 4, 2 spell "1553", which pours potion 25 into the flask in hand.
		spell(0, 4, 4, 2, 6);
		assertEquals(25, ItemModule.getItem(h.heroParam.handItem_).getItemId());
		DungeonState.putInHand(h.unequipHand());
		sheet(12);
		assertEquals(0, jerkin.cursed_);
		assertTrue(messages(), messages().contains("The curse on Leather Jerkin is broken."));
		DungeonState.eraseItem(DungeonState.removeFromHand());
		// With the curse gone an empty-handed tap takes the jerkin off.
		sheet(4);
		assertEquals(0, h.heroParam.torsoItem_);
	}

	/** The mirror sheet: leaving takes no one; a full party takes no fifth hero either way. */
	@Test
	public void mirrorSheetLeavesOrRefusesAFifthHero() {
		start();
		d.stand(1, 2, 0);
		d.tap(221, 204);
		// PANEL_RECTS[0] leaves the mirror sheet without recruiting and without using the mirror.
		tapIn(g.actionBar, InventoryScreen.PANEL_RECTS[0]);
		assertEquals(0, DungeonState.screenState);
		assertEquals(0, PlayData.numHeroes_);
		assertFalse(mirror(1).wasUsed_);
		for (int x = 1; x <= 4; x++) {
			d.recruit(x);
		}
		assertEquals(4, PlayData.numHeroes_);
		// Reset so the mirror offers its hero again to a full party.
		mirror(1).wasUsed_ = false;
		d.stand(1, 2, 0);
		d.tap(221, 204);
		assertEquals(4, DungeonState.screenState);
		tapIn(g.actionBar, InventoryScreen.PANEL_RECTS[4]);
		tapIn(g.actionBar, InventoryScreen.PANEL_RECTS[5]);
		assertTrue(messages(), messages().contains("Can't Resurrect -- No room in party"));
		assertTrue(messages(), messages().contains("Can't Reincarnate -- No room in party"));
		assertEquals(4, PlayData.numHeroes_);
	}

	/**
	 * Weapon actions that come to nothing: one the weapon lacks or the hero's skill does not yet
	 * allow, a bow with no arrow, a queued action whose weapon was swapped before it ran.
	 */
	@Test
	public void weaponActionsThatComeToNothing() {
		HeroInstance h = start(1);
		d.frame();
		// Fists have no action in panel slot 6, so the tap leaves the weapon ready.
		weapon(6);
		assertTrue(h.heroParam.isWeaponReady_);
		inHand(201);
		tapIn(g.heroViews[0], SlotWidget.slotRects[2]);
		d.frame();
		weapon(6);
		assertTrue(h.heroParam.isWeaponReady_);
		// Raising skill 1's base level and recalculating makes slot 6's action allowed; using it
		// costs readiness and gives 1 experience.
		h.heroParam.jobLevelBase_[1] = 2;
		h.heroParam.calcParamater();
		g.setState(3);
		d.frame();
		weapon(6);
		assertFalse(h.heroParam.isWeaponReady_);
		assertEquals(1, h.heroParam.jobExp_[1]);
		d.waitFor(() -> d.frame() != null && h.heroParam.isWeaponReady_);
		DungeonState.eraseItem(h.unequipWeapon());
		// Item 257 is a bow; with no arrow the swing shows "Need Ammo" and launches nothing.
		inHand(257);
		tapIn(g.heroViews[0], SlotWidget.slotRects[2]);
		d.frame();
		weapon(4);
		assertEquals("Need Ammo", g.heroPanelLeft.hitText);
		assertTrue(DungeonState.projectiles.isEmpty());
		d.waitFor(() -> d.frame() != null && h.heroParam.isWeaponReady_);
		Rect r = WeaponPanel.heroSlotRects[4];
		int x = (int) (g.heroPanelLeft.offsetX + r.centerX() * g.heroPanelLeft.scale);
		int y = (int) (g.heroPanelLeft.offsetY + r.centerY() * g.heroPanelLeft.scale);
		// A press split into down and up queues one pending action; unequipping before the next
		// frame drops it without experience.
		d.scene().touchDown(x, y);
		d.scene().touchUp(x, y);
		assertEquals(1, DungeonState.pendingTexts.size());
		h.unequipWeapon();
		d.frame();
		assertTrue(DungeonState.pendingTexts.isEmpty());
		assertEquals(1, h.heroParam.jobExp_[1]);
	}

	/**
	 * A wand's used-up slot gives way to the slots after it, on that wand alone: its copy, its kind
	 * and the next wand keep all three. Bones and potions come only from their own makers.
	 */
	@Test
	public void aWandsChargesAndSlotsAreItsOwn() {
		start();
		ItemData kind = kind(906, 0, "Wand");
		// Three function rows; slot 0 has a single charge, so one use removes its row and shifts
		// the others up.
		kind.functions_ = 3;
		kind.function_ = new String[][] {{"Light", "w"}, {"Heal", "p"}, {"Shield", "p"}};
		kind.power_ = new int[] {1, 2, 3};
		kind.charges_ = new int[] {1, 5, 7};
		// The copy is taken before the use, so it keeps all three rows.
		ItemParam wand = item(906), copy = ItemModule.copyItem(wand.getUId());
		assertTrue(wand.useGrantMagic(0));
		assertEquals(2, wand.functions_);
		assertEquals("Heal", wand.function_[0][0]);
		assertEquals("Shield", wand.function_[1][0]);
		assertEquals(7, wand.charges_[1]);
		assertEquals(3, wand.power_[1]);
		assertEquals(3, copy.functions_);
		assertEquals("Light", copy.function_[0][0]);
		assertEquals(1, copy.charges_[0]);
		assertEquals("Light", kind.function_[0][0]);
		assertEquals("Light", item(906).function_[0][0]);
		// a sword read from the dungeon file has rows of its own, not its kind's
		ItemParam sword = ItemModule.getItem(DungeonState.getSquareAt(0, 3, 4).mapParam.items_.get(0));
		assertEquals(201, sword.getItemId());
		assertNotSame(sword.getData().function_[0], sword.function_[0]);
		int count = ItemModule.itemCount_;
		// createItem returns null for ids 12 and 2 and makes no item, leaving itemCount_
		// unchanged.
		assertNull(ItemModule.createItem(12));
		assertNull(ItemModule.createItem(2));
		assertEquals(count, ItemModule.itemCount_);
	}

	/** A death passes on the lead and the spell and weapon hands; Soul Blade leaves plain bones. */
	@Test
	public void deathPassesTheLeadAndSoulBladeLeavesPlainBones() {
		HeroInstance a = start(1, 2);
		d.stand(7, 2, 0);
		ItemParam blade = inHand(215);
		tapIn(g.heroViews[0], SlotWidget.slotRects[2]);
		// Both ready markers are put on hero 0 so that the death has to pass them to hero 1.
		PlayData.spellReadyHero_ = 0;
		PlayData.weaponReadyHero_ = 0;
		a.applyDamage(500, 0);
		assertEquals(1, PlayData.partyLeader_);
		assertTrue(DungeonState.heroes[1].heroParam.isLeader_);
		assertEquals(1, PlayData.spellReadyHero_);
		assertEquals(1, PlayData.weaponReadyHero_);
		// The Soul Blade death leaves bones of kind 75 named after the hero instead of an item of
		// the hero's number.
		assertEquals("Arven Bones", onPartySquare(75).boneName_);
		assertSame(blade, onPartySquare(215));
	}
}
