package data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import zaldaTra.param.*;

/**
 * Writes the game's data zip, src/main/res/raw/dm.zip (or the path given): DataArt's placeholder
 * pictures and sounds, Dungeons/sample.dat, and the pictures and sounds that the sample's data
 * names. The sample is three small levels built with the game's own param API and written by
 * DungeonData.saveDungeon; between them they hold each of the 29 map square ids.
 */
public class SampleDungeon {
	static final int W = 10, H = 9;
	/** The levels, one string per row y, one map id per square x; facing 0 is north (y - 1). */
	static final String[][] LEVELS = {
		{"1111111111", "1mmmmw/111", "1000000011", "1}1f1]1d11", "1000000011", "1E0P00s011", "11d1111111",
			"1D0F0d0>11", "1111/11111"},
		{"1111111111", "1t0g000011", "1112111011", "1a00i000\\1", "1[0S00G011", "1111111011", "1!00p000l1",
			"1111110>11", "1111111111"},
		{"1111111111", "1111111111", "11W0000011", "1111111011", "1111111011", "1111111011", "111y000011",
			"1111111111", "1111111111"}};
	/** Squares the party walks on, and squares that show items. */
	static final String WALK = "0>2EFgpsStWy", SHOW = WALK + "]a[f!GPd";

	static MapParam[][][] map = new MapParam[LEVELS.length][W][H];
	static int fist;
	static final List<String> pics = new ArrayList<String>();
	static final Set<String> sounds = new LinkedHashSet<String>();

	public static void main(String[] args) throws Exception {
		byte[] dat = build();
		DataArt art = new DataArt();
		art.addAll(DataArt.PICS);
		art.addSounds(DataArt.SOUNDS);
		art.addAll(pics.toArray(new String[0]));
		art.addSounds(sounds.toArray(new String[0]));
		art.files.put("Dungeons/sample.dat", dat);
		art.writeZip(args.length > 0 ? args[0] : "src/main/res/raw/dm.zip");
	}

	/** Builds the sample, saves it, reads it back as the game does, and returns the file's bytes. */
	public static byte[] build() throws IOException, ClassNotFoundException {
		new DungeonData();
		PlayData.saveVersion_ = 2;
		items();
		squares();
		level0();
		level1();
		level2();
		itemPics();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(out);
		DungeonData.saveDungeon(oos);
		oos.close();
		int squares = MapModule.mapParams_.size(), things = ItemModule.items_.size();
		DungeonData.loadDungeon(new ObjectInputStream(new ByteArrayInputStream(out.toByteArray())));
		if (MapModule.mapParams_.size() != squares || ItemModule.items_.size() != things)
			throw new IOException("sample.dat does not read back");
		return out.toByteArray();
	}

	// ---- items ----

	/** Every item type the sample or the code creates; the picture stem gives stem.gif and stem_floor.gif. */
	static void items() {
		for (int i = 0; i < 4; i++)
			data(i, 8, "Bones", "bones", 2);
		data(4, 8, "Scroll", "scroll", 0.5f);
		data(5, 8, "Chest", "chest", 5).size_ = 4;
		fn(data(6, 0, "Fist", "fist", 0), "Punch", "f", 4, 8, 0, "Kick", "f", 6, 10, 0);
		data(7, 8, "Empty Flask", "flask", 0.1f);
		data(8, 8, "Compass", "compass", 0.1f); // in hand ItemBagState shows Items/compass0..3.gif by facing
		fn(data(9, 0, "Torch", "torch", 1.1f), "Swing", "f", 3, 8, 0).picString_ = "torch1.gif";
		String[] potions = {"Health", "Stamina", "Mana", "Strength", "Dexterity", "Vitality", "Intelligence",
			"Wisdom", "Shield", "Resistance", "Anti-Venom", "Fire Bomb", "Venom Bomb", "Bolt Bomb", "Anti-Silence",
			"Remove Curse"};
		for (int i = 10; i <= 25; i++) {
			ItemData d = data(i, 8, potions[i - 10] + " Potion", i >= 21 && i <= 23 ? "bomb" : "potion", 0.3f);
			d.isPotion_ = true;
			d.isBomb_ = i >= 21 && i <= 23;
		}
		data(31, 8, "Iron Key", "key", 0.1f);
		data(62, 7, "Apple", "apple", 0.4f).foodValue_ = 300;
		data(64, 7, "Bread", "bread", 0.3f).foodValue_ = 500;
		data(70, 7, "Berries", "berry", 0.1f).foodValue_ = 100;
		data(72, 8, "Water Flask", "water", 0.4f).foodValue_ = 500;
		data(73, 8, "Water Skin", "skin", 0.9f).foodValue_ = 300;
		data(75, 8, "Bones", "bones", 2);
		data(80, 8, "Rune Stone", "rune", 0.5f);
		data(140, 3, "Leather Jerkin", "jerkin", 3.2f).defense_ = 4;
		fn(data(201, 0, "Sword", "sword", 3.2f), "Swing", "f", 12, 8, 0, "Chop", "f", 16, 12, 1, "Parry", "n", 4, 6, 2);
		fn(data(215, 0, "Soul Blade", "blade", 3.4f), "Swing", "f", 20, 8, 0);
		fn(data(219, 0, "Ghost Sword", "ghostsword", 0.1f), "Swing", "f", 10, 8, 0);
		fn(data(248, 0, "Ember Staff", "staff", 2.1f), "Swing", "f", 5, 8, 0);
		// the power gem's staff also casts a flux cage (castSpell's "Fluxcage"), with no end of charges
		fn(data(249, 0, "Ember Staff+", "staff2", 2.1f), "Swing", "f", 8, 8, 0, "Fluxcage", "w", 1, 20, 0).charges_[1] = -1;
		fn(data(257, 0, "Short Bow", "bow", 1.5f), "Shoot", "n", 10, 10, 0).projType_ = 1;
		fn(data(261, 0, "Ghost Bow", "ghostbow", 0.1f), "Shoot", "n", 10, 10, 0).projType_ = 1;
		ItemData arrow = fn(data(270, 0, "Arrow", "arrow", 0.2f), "Stab", "n", 3, 6, 0);
		arrow.projType_ = 1;
		arrow.throwPicString_ = "arrow";
		fist = item(6).getUId();
		ItemModule.fistfootItemId_ = DungeonData.fistfootItemId_ = fist;
	}

	static ItemData data(int id, int type, String name, String stem, float weight) {
		ItemData d = new ItemData();
		d.itemId_ = id;
		d.type_ = type;
		d.name_ = name;
		d.weight_ = weight;
		d.picString_ = stem + ".gif";
		d.dpicString_ = stem + "_floor.gif";
		ItemModule.addItemData(d);
		return d;
	}

	/** The pictures every item type names: 32x32 in hand and in slots, 64x48 on the floor, thrown. */
	static void itemPics() {
		for (ItemData d : ItemModule.itemDatas_.values()) {
			String colour = d.isPotion_ ? "AB47BC" : d.type_ == 0 ? "B0BEC5" : d.type_ == 7 ? "E64A19"
				: d.type_ < 7 ? "8D6E63" : "FBC02D";
			String stem = d.picString_.substring(0, d.picString_.indexOf('.')).toUpperCase();
			pics.add("Items/" + d.picString_ + " 32 32 " + colour + " R " + stem.substring(0, Math.min(stem.length(), 5)));
			pics.add("Items/" + d.dpicString_ + " 64 48 " + colour + " O -");
			if (!d.throwPicString_.equals(""))
				pics.add("Items/" + d.throwPicString_ + "-{away,toward,left,right}.gif 32 32 " + colour + " A -");
		}
	}

	/** Weapon functions: name, skill letter (f n w p), power, speed, level, for each. */
	static ItemData fn(ItemData d, Object... f) {
		int n = f.length / 5;
		d.functions_ = n;
		d.function_ = new String[n][];
		d.power_ = new int[3];
		d.speed_ = new int[3];
		d.level_ = new int[3];
		for (int i = 0; i < n; i++) {
			d.function_[i] = new String[] {(String) f[5 * i], (String) f[5 * i + 1]};
			d.power_[i] = (Integer) f[5 * i + 2];
			d.speed_[i] = (Integer) f[5 * i + 3];
			d.level_[i] = (Integer) f[5 * i + 4];
		}
		return d;
	}

	static ItemParam item(int id) {
		return id >= 10 && id <= 25 ? ItemModule.createPotion(id, 40, 3) : ItemModule.createItem(id);
	}

	/** Puts a new item of this id on the floor of a square, on a subsquare (0-3). */
	static ItemParam put(int id, int lv, int x, int y, int sub) {
		ItemParam it = item(id);
		it.subsquare_ = sub;
		map[lv][x][y].items_.add(it.getUId());
		return it;
	}

	// ---- squares ----

	/** One param per square from LEVELS, with the flags that nothing else sets; an extra wall for off-map. */
	static void squares() {
		MapModule.createMap(LEVELS.length, W, H);
		MapModule.levelDarkFactor_ = new int[] {255, 200, 170};
		MapModule.isAutoMap_ = true;
		for (int lv = 0; lv < LEVELS.length; lv++)
			for (int y = 0; y < H; y++)
				for (int x = 0; x < W; x++) {
					int uid = MapModule.createMapParam(LEVELS[lv][y].charAt(x));
					MapModule.setMap(lv, x, y, uid);
					map[lv][x][y] = flags(MapModule.getMapParam(uid));
				}
		MapModule.wallMapId_ = DungeonData.wallParamId_ = flags(MapModule.getMapParam(MapModule.createMapParam('1'))).getUId();
	}

	static MapParam flags(MapParam p) {
		boolean walk = WALK.indexOf(p.getMapId()) >= 0;
		p.isPassable_ = p.canPassProjs_ = p.canHoldItems_ = p.canPassMons_ = p.canPassImmaterial_ = walk;
		p.isDrawItems_ = p.isDrawFurtherItems_ = SHOW.indexOf(p.getMapId()) >= 0;
		return p;
	}

	@SuppressWarnings("unchecked")
	static <T extends MapParam> T at(int lv, int x, int y) {
		return (T) map[lv][x][y];
	}

	/** A side-mounted square: side is the facing of a party that sees its face. */
	static <T extends SidedWallParam> T side(int lv, int x, int y, int side) {
		T p = at(lv, x, y);
		p.side_ = side;
		return p;
	}

	static MapPointParam pt(int lv, int x, int y) {
		return new MapPointParam(lv, x, y);
	}

	/** A closed door; side 0 for a north-south passage, 1 for east-west. */
	static DoorParam door(int lv, int x, int y, int side, int picType) {
		DoorParam d = at(lv, x, y);
		d.pos_ = pt(lv, x, y);
		d.side_ = side;
		d.picType_ = picType;
		d.isBreakable_ = true;
		d.breakPoints_ = 60;
		return d;
	}

	/** A wall switch (type 0 button or lever, 1 keyhole) acting on target: action 0 toggle, 1 open, 2 close. */
	static WallSwitchParam wallSwitch(WallSwitchParam w, int lv, int x, int y, int side, int type, int pic,
			int action, MapPointParam target) {
		w.setMapCoord(lv, x, y);
		w.side_ = side;
		w.type_ = type;
		w.picNumber_ = pic;
		w.actionType_ = action;
		w.targetPos_ = target;
		w.isReusable_ = true;
		return w;
	}

	/** A floor switch (type 10: the party steps on it; 3: an item is put or taken) acting on target. */
	static FloorSwitchParam floorSwitch(FloorSwitchParam s, int lv, int x, int y, int type, int action,
			MapPointParam target) {
		s.setMapCoord(lv, x, y);
		s.type_ = type;
		s.actionType_ = action;
		s.targetPos_ = target;
		s.isReusable_ = s.hasPic_ = s.playSound_ = true;
		return s;
	}

	/** A param that lives only in the map list, as the children of multiple switches do. */
	@SuppressWarnings("unchecked")
	static <T extends MapParam> T loose(char id) {
		return (T) flags(MapModule.getMapParam(MapModule.createMapParam(id)));
	}

	static HeroParam hero(String name, String last, int str, int dex, int vit, int intel, int wis, int hp,
			int mana, int... jobs) {
		HeroParam h = new HeroParam();
		h.name_ = name;
		h.lastName_ = last;
		h.picName_ = name.toLowerCase() + ".gif";
		h.weaponItem_ = fist;
		h.health_ = h.maxHealthBase_ = hp;
		h.stamina_ = h.maxStaminaBase_ = hp * 2;
		h.mana_ = h.maxManaBase_ = mana;
		h.statusBase_.strength_ = str;
		h.statusBase_.dexterity_ = dex;
		h.statusBase_.vitality_ = vit;
		h.statusBase_.intelligence_ = intel;
		h.statusBase_.wisdom_ = wis;
		h.statusBase_.magicResist_ = wis / 2;
		h.jobLevelBase_ = jobs;
		pics.add("Heroes/" + h.picName_ + " 102 60 5D4037 R " + name.toUpperCase());
		return h;
	}

	static MonsterData monsterData(int id, String name, String pic, boolean flying) {
		MonsterData d = new MonsterData();
		d.id_ = id;
		d.name_ = name;
		d.picString_ = pic;
		d.isFlying_ = flying;
		MonsterModule.addMonsterData(d);
		// Monster.PIC_SUFFIXES: front, back, right, left, hurt, hidden
		pics.add("Monsters/" + pic + "-{front,back,right,left,hurt,hidden}.gif 160 180 "
			+ (flying ? "{FF7043,BF360C,F4511E,F4511E,D50000,FFCCBC}" : "{6D4C41,3E2723,5D4037,5D4037,B71C1C,BCAAA4}") + " O -");
		return d;
	}

	/** A monster (defaultAI 1 melee, 2 ranged) on a subsquare (0-3, 5 the whole square). */
	static MonsterParam monster(int dataId, int lv, int x, int y, int sub, int facing, int hp, int ai) {
		MonsterParam m = MonsterModule.getMonster(MonsterModule.createMonster(dataId));
		m.coord_ = pt(lv, x, y);
		m.subsquare_ = sub;
		m.facing_ = facing;
		m.health_ = m.maxHealth_ = hp;
		m.statusOrg_.strength_ = 10;
		m.statusOrg_.dexterity_ = 30;
		m.statusOrg_.vitality_ = 20;
		m.statusOrg_.intelligence_ = m.statusOrg_.wisdom_ = 15;
		m.statusOrg_.defense_ = m.statusOrg_.magicResist_ = 10;
		m.sumStatus();
		m.moveSpeed_ = m.attackSpeed_ = 15;
		m.currentAI_ = m.defaultAI_ = ai;
		map[lv][x][y].hasMons_ = true;
		return m;
	}

	static ActionParam act(int type, Object what, int reusable) {
		return new ActionParam(type, what, reusable);
	}

	static ChoiceParam choice(String name, ActionParam... actions) {
		ChoiceParam c = new ChoiceParam(name);
		c.actions_ = new ArrayList<ActionParam>(Arrays.asList(actions));
		return c;
	}

	// ---- level 0: the hall of mirrors ----

	static void level0() {
		DungeonData.partyCoord_ = pt(0, 1, 2);
		DungeonData.partyFacing_ = 0;
		map[0][1][2].hasParty_ = true;
		// four mirrors along the north wall of the hall, one hero each
		HeroParam[] heroes = {hero("Arven", "the Shield", 50, 40, 50, 20, 25, 80, 0, 3, 1, 0, 0),
			hero("Brisa", "Quickhand", 40, 55, 40, 25, 25, 65, 5, 1, 3, 0, 0),
			hero("Corrin", "of the Ash", 30, 40, 35, 55, 40, 50, 40, 0, 1, 3, 1),
			hero("Dalla", "Lightbringer", 35, 40, 40, 40, 55, 55, 35, 1, 0, 1, 3)};
		for (int i = 0; i < 4; i++) {
			MirrorParam mirror = side(0, 1 + i, 1, 0);
			mirror.heroParam_ = heroes[i];
		}
		WritingParam writing = side(0, 5, 1, 0);
		writing.message_ = new String[] {"PRESS THE", "STONE TO", "OPEN THE WAY"};
		wallSwitch(at(0, 6, 1), 0, 6, 1, 0, 0, 0, 0, pt(0, 7, 3));
		SconceParam sconce = side(0, 1, 3, 2);
		sconce.hasTorch_ = true;
		sconce.torchItemId_ = item(9).getUId();
		side(0, 3, 3, 2);
		OneAlcoveParam alcove = side(0, 5, 3, 2);
		alcove.addItem(item(31).getUId());
		door(0, 7, 3, 0, 0).openType_ = 1; // the door-open spell (6) works it too
		// items in the hall: food, water, an empty flask, a potion, a scroll, a chest, a compass, a water skin
		put(62, 0, 2, 2, 2);
		put(72, 0, 2, 2, 3);
		put(7, 0, 3, 2, 2);
		put(10, 0, 3, 2, 3);
		((ItemScrollParam) put(4, 0, 4, 2, 2)).message_ = new String[] {"THE KEY LIES", "IN THE ALCOVE"};
		((ItemChestParam) put(5, 0, 4, 2, 3)).addItem(0, item(64).getUId());
		put(8, 0, 5, 2, 2);
		put(73, 0, 5, 2, 3);
		// the room: weapon, armour, a bow with arrows; the event, a pillar, the floor switch
		put(201, 0, 3, 4, 2);
		put(140, 0, 3, 4, 3);
		put(257, 0, 5, 4, 2);
		put(270, 0, 5, 4, 3);
		put(270, 0, 5, 4, 3);
		event(at(0, 1, 5));
		((PillarParam) at(0, 3, 5)).type_ = 0;
		floorSwitch(at(0, 6, 5), 0, 6, 5, 10, 1, pt(0, 2, 6));
		door(0, 2, 6, 0, 1);
		// the corridor: decoration, floor decoration, the key door and its keyhole, stairs down
		side(0, 1, 7, 1);
		((FDecorationParam) at(0, 3, 7)).number_ = 1;
		DoorParam keyDoor = door(0, 5, 7, 1, 2);
		keyDoor.keyNumber_ = 31;
		keyDoor.consumesKey_ = true;
		keyDoor.isBreakable_ = false;
		WallSwitchParam keyhole = wallSwitch(at(0, 4, 8), 0, 4, 8, 2, 1, 0, 1, pt(0, 5, 7));
		keyhole.keyNumber_ = 31;
		keyhole.keysNeeded_ = 1;
		keyhole.consumesKey_ = true;
		side(0, 7, 7, 3);
		// a second key by the stairs, for the FulYa pit below
		put(31, 0, 6, 7, 2);
	}

	/** A priest's healing ability: priest level 1, 10 mana, power 20. */
	public static SpecialAbilityParam heal() {
		SpecialAbilityParam heal = new SpecialAbilityParam();
		heal.name_ = "Heal";
		heal.jobLevelneed_ = new int[] {0, 0, 0, 1};
		heal.speed_ = 30;
		heal.mana_ = 10;
		heal.power_ = 20;
		heal.classGain_ = 'p';
		heal.sound_ = "zap.wav";
		return heal;
	}

	/** The event square: its choices use every event action, 0 to 18. */
	static void event(EventSquareParam e) {
		e.eventText_ = new String[] {"A voice speaks from the stones."};
		e.picName_ = "event.gif";
		e.picAlign_ = 2; // top, above the choices
		e.soundString_ = "hum.wav";
		e.isLoopSound_ = true;
		e.textColor_ = 0xFFFFFFFF;
		HeroParam stranger = hero("Eldo", "Farwalker", 45, 45, 45, 30, 30, 70, 10, 2, 2, 0, 0);
		SpecialAbilityParam heal = heal();
		ChoiceParam welcome = choice("Welcome", act(7, new String[] {"Welcome, travellers."}, 0),
			act(11, new int[] {5}, 0), act(8, "event2.gif", 0));
		welcome.autoTrigger_ = true;
		e.choices_ = new ChoiceParam[] {welcome,
			choice("Pull the chain", act(1, pt(0, 2, 6), -1), act(9, "switch.wav", -1)),
			choice("Drink from the basin", act(6, pt(1, 1, 1), 2), act(16, 0, -1), act(15, 1, -1),
				act(14, new DmColor(0xFFFFFF80), -1)),
			choice("Take the gift", act(5, item(64).getUId(), 0), act(8, "event.gif", 0)),
			choice("Answer the riddle", act(13, "mirror~1", -1), act(10, new int[] {5}, 0)),
			choice("Thank the voice", act(17, new int[] {100, 100, 100, 100}, 0), act(12, heal, -1)),
			choice("Call the stranger", act(4, stranger, -1)),
			choice("Open the gate", act(2, pt(0, 7, 3), -1)),
			choice("Close the gate", act(3, pt(0, 7, 3), -1)),
			choice("Wait", act(18, null, -1)),
			ChoiceParam.makeLeave()};
		pics.add("Events/{event,event2}.gif 200 150 {4527A0,00695C} M {EVENT,GIFT}");
		sounds.add("hum.wav");
	}

	// ---- level 1: the cellar ----

	static void level1() {
		TeleportParam tele = at(1, 1, 1);
		tele.coord_ = pt(1, 1, 1);
		tele.trgCoord_ = pt(0, 4, 2);
		tele.type_ = 15;
		tele.newFace_ = -1;
		tele.isReusable_ = tele.isVisible_ = tele.isOn_ = tele.isActive_ = tele.playSound_ = true;
		// a generator of rats, running from the start; the sample rat stays off the map
		monsterData(100, "Cave Rat", "rat", false);
		monsterData(101, "Ember Wisp", "wisp", true);
		GeneratorParam gen = at(1, 3, 1);
		gen.coord_ = pt(1, 3, 1);
		gen.numToGen = 1;
		gen.maxGen_ = 2;
		gen.genrate_ = 500;
		gen.isContinuous_ = true;
		MonsterParam sample = monster(100, 1, 3, 1, 0, 2, 30, 1);
		sample.isGeneratorSample_ = true;
		map[1][3][1].hasMons_ = false;
		gen.monsterId_ = sample.getUId();
		MapModule.addMapToChange(gen.coord_.clone());
		monster(100, 1, 5, 1, 2, 2, 40, 1).carryingItem_.add(item(10).getUId()); // dropped when it dies
		MonsterParam wisp = monster(101, 1, 5, 4, 5, 1, 50, 2);
		wisp.hasMagic_ = true;
		wisp.knownSpells_ = new String[] {"144", "37"}; // rune codes: power rune, then spell number
		wisp.numSpells_ = 2;
		wisp.castPower_ = 3;
		wisp.mana_ = wisp.maxMana_ = 30; // three shots, then it closes in
		wisp.minProj_ = 10;
		side(1, 1, 3, 1);
		// the multi-alcove holds a staff on its east face (subsquare (face + 2) % 4)
		ItemParam staff = item(248);
		staff.subsquare_ = 3;
		map[1][1][4].items_.add(staff.getUId());
		// the multiple wall switch: a button opens and shuts the pit, a lever starts the launcher
		MultWallSwitchParam walls = side(1, 8, 3, 3);
		walls.switchMapIdList_ = new ArrayList<Integer>();
		walls.switchMapIdList_.add(wallSwitch(loose('/'), 1, 8, 3, 3, 0, 0, 0, pt(1, 4, 6)).getUId());
		walls.switchMapIdList_.add(wallSwitch(loose('/'), 1, 8, 3, 3, 0, 1, 0, pt(1, 8, 6)).getUId());
		walls.changing_ = new boolean[2];
		walls.pos_ = pt(1, 8, 3);
		// the multiple floor switch: stepping on it toggles the launcher, an item put or taken toggles the teleporter
		MultFloorSwitchParam floors = at(1, 3, 4);
		floors.fSwitchMapIdList_ = new ArrayList<Integer>();
		floors.fSwitchMapIdList_.add(floorSwitch(loose('s'), 1, 3, 4, 10, 0, pt(1, 8, 6)).getUId());
		floors.fSwitchMapIdList_.add(floorSwitch(loose('s'), 1, 3, 4, 3, 0, pt(1, 1, 1)).getUId());
		floors.changing_ = new boolean[2];
		floors.pos_ = pt(1, 3, 4);
		PitParam pit = at(1, 4, 6);
		pit.coord_ = pt(1, 4, 6);
		pit.isOpen_ = pit.monsWork_ = true;
		LauncherParam launcher = side(1, 8, 6, 3);
		launcher.coord_ = pt(1, 8, 6);
		launcher.type_ = 0;
		launcher.spNumber_ = 44;
		launcher.power_ = 3; // power rune; castPower_ is the caster level
		launcher.castPower_ = 3;
		launcher.shootRate_ = 30;
		StairsParam up = side(1, 7, 7, 2);
		up.goesUp_ = true;
	}

	// ---- level 2: below the pit ----

	static void level2() {
		FulYaPitParam fulya = at(2, 3, 6);
		fulya.coord_ = pt(2, 3, 6);
		fulya.keyNumber_ = 31;
		fulya.keyTarget_ = pt(1, 2, 1);
		fulya.nonKeyTarget_ = pt(0, 2, 2);
		GameWinParam win = at(2, 2, 2);
		win.endAnim_ = "fuseend.gif";
		win.endSound_ = "fuseend.wav";
	}
}
