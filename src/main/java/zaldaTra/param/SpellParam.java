package zaldaTra.param;

import app.dungeon.game.SpellCast;

import java.io.Serializable;

/**
 * One spell: the power rune (gain_ 1..6) and the spell number that the other runes spell, with the
 * values the spell table gives that number. Saved inside a flying projectile.
 */
public class SpellParam implements Serializable {
	public static final long serialVersionUID = 4127713262958503217L;

	/** Spell number: the rune digits after the power rune, for example 44 for "344". */
	public int number_;
	/** Power rune 1..6. */
	public int gain_ = 1;
	/** Def.SPELL_TYPE_POTION, SPELL_TYPE_PROJECTILE or SPELL_TYPE_SPECIAL. */
	public int type_;
	/** Skill class of the caster: 'w' wizard or 'p' priest. */
	public char clsGain_ = 'w';
	public int dist_;
	/** Item id of the potion that a potion spell pours. */
	public int potionNum;
	public boolean isMultiple_;
	public boolean hitsImmaterial_;
	public int power_;
	/** Base power for each power rune, indexed by gain_ - 1. */
	public int[] powers_;

	/** Fuse. */
	public SpellParam() {
		number_ = Def.SPELL_FUSE;
		SpellCast.define(this);
	}

	/** Magic shot of the given power. */
	public SpellParam(int power) {
		number_ = Def.SPELL_MAGIC_ARROW;
		SpellCast.define(this);
		power_ = power;
	}

	/** Parses a rune code such as "344": the power rune, then the spell number. */
	public SpellParam(String runes) throws Exception {
		gain_ = runes.charAt(0) - '0';
		number_ = Integer.parseInt(runes.substring(1));
		if (gain_ < 1 || gain_ > 6 || !SpellCast.define(this)) {
			throw new Exception("unknown spell " + runes);
		}
	}
}
