package app.dungeon.game;

import android.graphics.Bitmap;

import app.dungeon.graphics.BitmapLoader;
import app.dungeon.ui.SpellSheet;
import zaldaTra.param.SpellParam;

import java.io.File;

/**
 * A spell being cast: the SpellParam it works on, with its flying and burst pictures. Holds the
 * spell table that gives each spell number its type, skill class, range and powers.
 */
public class SpellCast {

	/**
	 * Mana each rune costs, the table SpellSheet charges from: row (runes already set - 1) * 6 +
	 * rune, column power rune - 1. A mana potion is capped by what its runes cost.
	 */
	public static int[][] powerTable = SpellSheet.symbolTable;

	/**
	 * Picture stems under Spells: "<stem>.gif" in flight, "<stem>_end.gif" for the burst.
	 */
	public static final String[] PIC_NAMES = { "magic", "fireball", "lightning", "poison" };
	public static Bitmap[] icons;
	public static Bitmap[] endingIcons;

	/**
	 * One row per spell number: number, type (0 potion, 1 projectile, 2 special), skill class,
	 * range, item id of the potion poured, flags (1 hits everything on the square, 2 hits only
	 * immaterial things), power at power rune 1, power added by each further power rune, and the
	 * picture (index into PIC_NAMES). A potion that is thrown flies as a projectile of its own
	 * number without losing power.
	 */
	private static final int[][] SPELLS = {
		// projectiles
		{   0, 1, 'w',  1,  0, 0,   1,   0, 0 },	// fuse
		{   6, 1, 'w', 10,  0, 0,   1,   1, 0 },	// door open
		{   7, 1, 'w', 50,  0, 0,   1,   1, 0 },	// magic arrow; the weapon sets its power
		{  31, 1, 'w',  8,  0, 0,   2,   2, 3 },	// poison cloud
		{  44, 1, 'w', 16,  0, 1,  12,  14, 1 },	// fireball
		{  51, 1, 'w', 12,  0, 0,   6,   8, 3 },	// poison missile
		{  52, 1, 'w', 16,  0, 2,  12,  14, 0 },	// harm non-material
		{ 335, 1, 'w', 16,  0, 0,  10,  14, 2 },	// lightning bolt
		{ 362, 1, 'w', 12,  0, 1,   4,   4, 0 },	// slow
		{ 363, 1, 'w', 12,  0, 0,   4,   4, 0 },	// feeble mind
		{ 461, 1, 'w', 12,  0, 0,   4,   4, 0 },	// weakness
		{ 523, 1, 'w', 12,  0, 1,  10,  10, 0 },	// silence
		{ 642, 1, 'w', 12,  0, 0,  10,  12, 2 },	// arc bolt
		{ 664, 1, 'w', 12,  0, 0,   5,   5, 0 },	// strip defenses
		// potions and bombs
		{   1, 0, 'p',  0, 11, 0,  20,  20, 0 },	// stamina potion
		{   2, 0, 'p',  0, 10, 0,  10,  10, 0 },	// health potion
		{  15, 0, 'p',  0, 18, 0,   5,   5, 0 },	// shield potion
		{  22, 0, 'w',  0, 22, 0,   6,   6, 3 },	// ven bomb
		{  25, 0, 'p',  0, 20, 0,   4,   4, 0 },	// anti-venom
		{  46, 0, 'w',  0, 21, 1,  12,  14, 1 },	// ful bomb
		{  61, 0, 'w',  0, 22, 0,   6,   6, 3 },	// ven bomb, as thrown
		{ 153, 0, 'p',  0, 17, 0,   3,   3, 0 },	// wisdom potion
		{ 154, 0, 'p',  0, 15, 0,   3,   3, 0 },	// vitality potion
		{ 352, 0, 'p',  0, 14, 0,   3,   3, 0 },	// dexterity potion
		{ 353, 0, 'p',  0, 16, 0,   3,   3, 0 },	// intelligence potion
		{ 365, 0, 'w',  0, 23, 1,  10,  14, 2 },	// bolt bomb
		{ 451, 0, 'p',  0, 13, 0,   3,   3, 0 },	// strength potion
		{ 553, 0, 'p',  0, 25, 0, -10, -10, 0 },	// remove curse; the power is taken off the curse
		{ 653, 0, 'p',  0, 19, 0,   5,   5, 0 },	// magic resist potion
		{ 654, 0, 'p',  0, 24, 0,  20,  20, 0 },	// anti-silence potion
		{ 655, 0, 'p',  0, 12, 0,   5,   5, 0 },	// mana potion
		// specials; SpellSheet acts on each by number
		{   3, 2, 'w',  0,  0, 0,   1,   0, 0 },	// nothing but wind (firestaff binding)
		{   4, 2, 'w',  0,  0, 0,  30,  30, 0 },	// magic torch
		{  14, 2, 'p',  0,  0, 0,   5,   5, 0 },	// shield party
		{  64, 2, 'p',  0,  0, 0,   5,   5, 0 },	// magic resist boost
		{ 121, 2, 'w',  0,  0, 0, 100, 100, 0 },	// magic sword; power is the turns it lasts
		{ 122, 2, 'w',  0,  0, 0, 100, 100, 0 },	// magic bow
		{ 152, 2, 'w',  0,  0, 0, 100, 100, 0 },	// footprints
		{ 322, 2, 'p',  0,  0, 0,  50,  50, 0 },	// dispell illusion
		{ 325, 2, 'w',  0,  0, 0,  50,  50, 0 },	// magic vision
		{ 326, 2, 'w',  0,  0, 0,  50,  50, 0 },	// invisibility
		{ 344, 2, 'w',  0,  0, 0,  50,  50, 0 },	// float
		{ 345, 2, 'w',  0,  0, 0,  50,  40, 0 },	// light
		{ 364, 2, 'p',  0,  0, 0,  50,  50, 0 },	// detect curse
		{ 454, 2, 'p',  0,  0, 0,   5,   5, 0 },	// fire shield
		{ 546, 2, 'p',  0,  0, 0,  30,  30, 0 },	// darkness
		{ 635, 2, 'w',  0,  0, 0,   1,   0, 0 },	// zo kath ra
		{ 666, 2, 'w',  0,  0, 0,  10,  15, 0 },	// drain life
	};

	public SpellParam spell;
	public Bitmap icon;
	public Bitmap endingIcon;

	/**
	 * Parses a rune code such as "344" (power rune 3, spell 44); throws for an unknown code.
	 */
	public SpellCast(String runes) throws Exception {
		this(new SpellParam(runes));
	}

	/**
	 * Works on p itself, not a copy: a flying projectile keeps the same SpellParam.
	 */
	public SpellCast(SpellParam p) {
		spell = p;

		int[] row = find(p.number_);
		int pic = row == null ? 0 : row[8];
		if (icons != null) {
			icon = icons[pic];
			endingIcon = endingIcons[pic];
		}
	}

	/**
	 * Reads the spell pictures once.
	 */
	public static void load() {
		if (icons != null) {
			return;
		}

		icons = new Bitmap[PIC_NAMES.length];
		endingIcons = new Bitmap[PIC_NAMES.length];
		for (int i = 0; i < PIC_NAMES.length; i++) {
			icons[i] = BitmapLoader.load("Spells" + File.separator + PIC_NAMES[i] + ".gif", 1, false);
			endingIcons[i] = BitmapLoader.load("Spells" + File.separator + PIC_NAMES[i] + "_end.gif", 1, false);
		}
	}

	private static int[] find(int number) {
		for (int[] row : SPELLS) {
			if (row[0] == number) {
				return row;
			}
		}
		return null;
	}

	/**
	 * Fills p from the spell table for p.number_ and p.gain_. Returns false for an unknown number.
	 */
	public static boolean define(SpellParam p) {
		int[] row = find(p.number_);
		if (row == null) {
			return false;
		}

		p.type_ = row[1];
		p.clsGain_ = (char) row[2];
		p.dist_ = row[3];
		p.potionNum = row[4];
		p.isMultiple_ = (row[5] & 1) != 0;
		p.hitsImmaterial_ = (row[5] & 2) != 0;

		// a fresh row each time: casting changes the powers of this spell only
		p.powers_ = new int[6];
		for (int i = 0; i < p.powers_.length; i++) {
			p.powers_[i] = row[6] + row[7] * i;
		}
		p.power_ = p.powers_[p.gain_ - 1];
		return true;
	}

	/**
	 * For a spell cast from an item or ability: like a rune cast, each power up to the spell's
	 * gets -9 to 9, and the wizard level once more for each power rune above the first.
	 */
	public void setCasterLevel(int level) {
		for (int i = spell.gain_ - 1; i >= 0; i--) {
			spell.powers_[i] += DungeonState.random.nextInt() % 10 + i * level;
			if (spell.powers_[i] < 1) {
				spell.powers_[i] = DungeonState.random.nextInt(4) + 1;
			}
		}

		spell.power_ = spell.powers_[spell.gain_ - 1];
	}

	/**
	 * For a spell with no caster.
	 */
	public void prepare() {
		setCasterLevel(0);
	}
}
