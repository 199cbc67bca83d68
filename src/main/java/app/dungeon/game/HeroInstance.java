/*
 * Holds one hero's persistent HeroParam together with short-lived combat and display state, and
 * carries out the game actions that change it. These actions are equipping and unequipping gear,
 * taking damage and dying, melee attacks, throwing, casting named abilities, drinking potions and
 * per-tick survival upkeep. Most methods read and write static state in DungeonState, PlayData and
 * DungeonData, resolve item uids through DungeonState.getItemEntry or ItemModule.getItem, and then
 * ask GameView.currentStage to redraw through markHeroDirty and setState. castSpell arms the
 * enhancement fields, meleeAttack reads them, counts them down and clears them, and applyDamage
 * resets them when the hero dies. Uid 0 marks an empty slot, and unequipWeapon puts
 * ItemModule.fistfootItemId_ in the weapon slot instead of 0.
 */
package app.dungeon.game;

import android.graphics.Bitmap;

import app.dungeon.graphics.BitmapLoader;
import app.dungeon.ui.GameView;
import app.dungeon.ui.WeaponPanel;
import zaldaTra.param.DungeonData;
import zaldaTra.param.HeroParam;
import zaldaTra.param.ItemModule;
import zaldaTra.param.ItemParam;
import zaldaTra.param.MapModule;
import zaldaTra.param.MapParam;
import zaldaTra.param.MapPointParam;
import zaldaTra.param.PitParam;
import zaldaTra.param.PlayData;
import zaldaTra.param.SpellParam;
import zaldaTra.param.Def;
import app.util.TextUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HeroInstance {
	/**
	 * Persistent stats, equipment uids, wounds and flags; every method here reads or mutates it.
	 */
	public HeroParam heroParam;
	/**
	 * Damage left after resistance, difficulty scaling and the minimum floor, from the latest
	 * applyDamage call that passed the dead check. Any part absorbed by berserk health is
	 * included.
	 */
	public int lastDamage;

	/**
	 * Static, so one bitmap is shared by every hero instance; nothing in this class assigns it.
	 */
	public static Bitmap heroIcon;
	/**
	 * Loaded once in the constructor from the Heroes folder, using the hero's picName_.
	 */
	public Bitmap portrait = null;

	/**
	 * Set to 3 by applyDamage when a hit lands and the hero survives.
	 */
	public int animState = 0;
	/**
	 * Set to 2 after a melee attempt, a failed climb or a life drain, whether or not anything was
	 * hit.
	 */
	public int attackState = 0;

	/**
	 * Only cleared here, when the hero dies.
	 */
	public int chargeCount = 0;

	/**
	 * When set, meleeAttack treats the weapon as able to hit immaterial monsters, but only while
	 * it picks a target.
	 */
	public boolean immaterialStrike;
	/**
	 * Poison power given to a struck monster, with a 4 in 5 chance, when it is higher than the
	 * monster's current poisonPow_.
	 */
	public int weaponPoison;

	/**
	 * Uid of the weapon the last enhancement was cast on. Once the hero wields a different uid,
	 * the next melee attack clears the enhancement flags.
	 */
	public int enhancedWeapon = 0;
	// -1 while no enhancement is active, otherwise counts down with each
	// attack
	public int enhanceLevel = -1;

	/**
	 * When set, every connecting melee hit makes a stun attempt, as a weapon function of "Stun"
	 * does.
	 */
	public boolean stunStrike;

	/**
	 * When set, a hit halves the target's defense under the same conditions as the Diamond Edge
	 * weapon.
	 */
	public boolean armorPiercing;

	/**
	 * Raised by the False Image ability but never lowered by it; cleared on death.
	 */
	public int falseImageCount;

	/**
	 * When set, target selection prefers monsters facing the same way as the party, and such hits
	 * get a damage multiplier. Here it is cleared only on death.
	 */
	public boolean backstabReady;

	// //////////////////////////
	// Constructors
	// //////////////////////////
	public HeroInstance(HeroParam hero) {
		// The constructor must run the activateItem calls before any getItemEntry lookup, because
		// the lookups below read the sprites for every equipped, pouched, packed and quivered
		// item.
		heroParam = hero;

		// File.separator joins the folder and the file name, so the path matches the platform's
		// separator.
		portrait = BitmapLoader.load("Heroes" + File.separator
				+ heroParam.picName_);

		// Every slot is passed to activateItem, including slots that hold uid 0.
		DungeonState.activateItem(heroParam.weaponItem_);
		DungeonState.activateItem(heroParam.headItem_);
		DungeonState.activateItem(heroParam.torsoItem_);
		DungeonState.activateItem(heroParam.legsItem_);
		DungeonState.activateItem(heroParam.feetItem_);
		DungeonState.activateItem(heroParam.handItem_);
		DungeonState.activateItem(heroParam.neckItem_);
		DungeonState.activateItem(heroParam.pouchItem1_);
		DungeonState.activateItem(heroParam.pouchItem2_);

		// A torch stored in the pack or quiver gets resetFrame. A torch in the weapon slot gets
		// updateFrame further down.
		for (int i = 0; i < heroParam.packItem_.length; i++) {
			DungeonState.activateItem(heroParam.packItem_[i]);

			ItemSprite sprite = DungeonState
					.getItemEntry(heroParam.packItem_[i]);
			if (sprite != null) {
				if (sprite.param.getItemId() == Def.ITEM_TORCH) {
					((TorchSprite) sprite).resetFrame();
				}
			}
		}

		for (int i = 0; i < heroParam.quiverItem_.length; i++) {
			DungeonState.activateItem(heroParam.quiverItem_[i]);

			ItemSprite sprite = DungeonState
					.getItemEntry(heroParam.quiverItem_[i]);
			if (sprite != null) {
				if (sprite.param.getItemId() == Def.ITEM_TORCH) {
					((TorchSprite) sprite).resetFrame();
				}
			}
		}

		// The weapon slot is looked up without a null check. A torch gets updateFrame; items of
		// type 0 or 1, and scrolls, switch to their equipped picture.
		ItemSprite sprite = DungeonState.getItemEntry(heroParam.weaponItem_);
		if (sprite != null && sprite.param.getItemId() == Def.ITEM_TORCH) {
			((TorchSprite) sprite).updateFrame();
		} else if (sprite.param.getData().type_ == 0
				|| sprite.param.getData().type_ == 1
				|| sprite.param.getItemId() == Def.ITEM_SCROLL) {
			sprite.showEquipPic();
		}

		// The off-hand item switches to its equipped picture only when it is of type 1.
		sprite = DungeonState.getItemEntry(heroParam.handItem_);
		if (sprite != null
				&& sprite.param.getData().type_ == 1) {
			sprite.showEquipPic();
		}

		// The head, torso, legs, feet and neck slots switch to the equipped picture for any
		// non-null item, whatever its type.
		int[] equipTable = new int[5];
		equipTable[0] = heroParam.headItem_;
		equipTable[1] = heroParam.torsoItem_;
		equipTable[2] = heroParam.legsItem_;
		equipTable[3] = heroParam.feetItem_;

		equipTable[4] = heroParam.neckItem_;

		for (int i = 0; i < 5; i++) {
			sprite = DungeonState.getItemEntry(equipTable[i]);
			if (sprite != null) {
				sprite.showEquipPic();
			}
		}
	}

	/**
	 * Returns the damage actually taken. type selects the reduction: 0 and 5 use defense, 1 and 7
	 * use magic resistance, 3 uses only the hand item's defense, and any other value uses none.
	 * Type 2 does not wake the party, and type 4 produces plain bones on death. Example: damage 50
	 * and defense 20 on an unhurt hero give 50 - 50*20/100 = 40.
	 */
	public int applyDamage(int damage, int type) {
		// A dead hero takes nothing and returns 0, so the death handling below can never run
		// twice.
		if (heroParam.isDead_)
			return 0;

		// Any type except 2 wakes a sleeping party. If the party is awake, it leaves screen state
		// 2 instead.
		if (PlayData.isSleeping_ && type != 2) {
			DungeonState.wakeUp();
		} else if (DungeonState.screenState == 2 && type != 2) {
			DungeonState.screenState = 0;
		}

		int resist = 0;

		// Wound status is read before this hit, so a wound caused by this hit cannot lower the
		// resistance used for it.
		boolean hurt = heroParam.isHashurt();

		switch (type) {
		case 0:
		case 5:
			resist = heroParam.status_.defense_;

			// When wounded, the defense of a type-1 item in a hurt slot (isHurts_[4] for the hand,
			// isHurts_[5] for the weapon) is taken back out, and the rest is cut to two thirds.
			// Example: defense 30 with a 12-defense item in a hurt hand gives 18, then 12. A
			// negative total becomes 0.
			if (hurt) {
				ItemSprite sprite = DungeonState
						.getItemEntry(heroParam.handItem_);

				// equipment of type 1 held in a wounded hand no longer protects
				if (heroParam.isHurts_[4] && sprite != null
						&& sprite.data.type_ == 1 && sprite.data.defense_ > 0)
					resist -= sprite.data.defense_;

				// No null check on the weapon sprite. When nothing else is wielded, the slot holds
				// the fist item set by unequipWeapon.
				sprite = DungeonState.getItemEntry(heroParam.weaponItem_);

				if (heroParam.isHurts_[5] && sprite.data.type_ == 1
						&& sprite.data.defense_ > 0)
					resist -= sprite.data.defense_;

				if (resist >= 0) {
					resist *= 2;
					resist /= 3;
				} else {
					resist = 0;
				}
			}

			// Integer percent reduction. A resistance of 100 or more leaves zero or negative
			// damage, which the floor below turns into 1 to 4.
			damage -= damage * resist / 100;
			break;
		case 1:
		case 7:
			resist = heroParam.status_.magicResist_;

			// Same two-thirds and clamp rule as the physical case, but using each item's
			// magicResist_.
			if (hurt) {
				ItemSprite sprite = DungeonState
						.getItemEntry(heroParam.handItem_);

				if (heroParam.isHurts_[4] && sprite != null
						&& sprite.data.type_ == 1 && sprite.data.magicResist_ > 0)
					resist -= sprite.data.magicResist_;

				sprite = DungeonState.getItemEntry(heroParam.weaponItem_);

				if (heroParam.isHurts_[5] && sprite.data.type_ == 1
						&& sprite.data.magicResist_ > 0)
					resist -= sprite.data.magicResist_;

				if (resist >= 0) {
					resist *= 2;
					resist /= 3;
				} else {
					resist = 0;
				}
			}

			damage -= damage * resist / 100;
			break;
		case 3:

			// Only the hand item's defense counts here. With an empty hand the full damage goes
			// through. Example: defense 25 and damage 40 give 40 - 25*40/100 = 30.
			if ((heroParam.handItem_ != 0)) {
				damage -= (DungeonState.getItemEntry(heroParam.handItem_).data.defense_
						* damage / 100);
			}
			break;

		default:
			break;
		}

		// Damage reduced below 1 becomes a random 1 to 4, so a hit never does nothing. Poison
		// scaling applies only when that floor was not used. Example: difficulty -2 gives 0.5
		// times, so 20 becomes 10.
		if (damage < 1) {
			damage = 1 + DungeonState.random.nextInt(4);
		} else if (DungeonState.difficulty < 0) {
			damage = (int) ((0.25f * DungeonState.difficulty + 1f) * damage);
		}

		// Berserk health absorbs damage first, and any overflow goes to real health. Example:
		// berserk 10 and damage 25 leave berserk at -15, so addHealth(-15) runs and berserk is set
		// to 0.
		if (heroParam.berserkHealth_ > 0) {
			heroParam.berserkHealth_ -= damage;

			if (heroParam.berserkHealth_ < 0) {
				heroParam.addHealth(heroParam.berserkHealth_);
				heroParam.berserkHealth_ = 0;
			}
		} else {
			heroParam.addHealth(-damage);
		}

		lastDamage = damage;

		// The running total of damage received counts the full amount, including any part absorbed
		// by berserk health.
		PlayData.scr_receiveDmg_ += damage;

		// Death branch. Everything is dropped onto the party's square in a fixed order: pack,
		// pouches, quiver, armour, hand, then weapon. A leader also drops the in-hand item. Bones
		// are then placed, the hero is marked dead, combat modifiers are reset, and leadership and
		// readiness move to another hero.
		if (heroParam.health_ < 1) {
			GameView.currentStage.markHeroDirty(this);

			ItemSprite weaponSprite = DungeonState
					.getItemEntry(heroParam.weaponItem_);
			// A hero wielding Stormbringer dies as type 4, so the plain-bones branch is used
			// below.
			if (weaponSprite.hasItemId(Def.ITEM_WEAPON_STORMBRINGER)) {
				type = 4;
			}

			// The party's own square receives every drop. dropItem puts each item on the hero's
			// subsquare, turned by the party facing.
			MapCell sq = DungeonState
					.getSquare(DungeonData.partyCoord_);

			for (int i = 0; i < heroParam.packItem_.length; i++) {
				ItemParam item = removePackItem(i);
				dropItem(item, sq);
			}
			ItemParam item = removePouchOne();
			dropItem(item, sq);

			item = removePouchTwo();
			dropItem(item, sq);

			for (int i = 0; i < heroParam.quiverItem_.length; i++) {
				item = removeQuiverItem(i);
				dropItem(item, sq);
			}

			item = unequipFeet();
			dropItem(item, sq);

			item = unequipLegs();
			dropItem(item, sq);

			item = unequipTorso();
			dropItem(item, sq);

			item = unequipNeck();
			dropItem(item, sq);

			item = unequipHead();
			dropItem(item, sq);

			item = unequipHand();
			dropItem(item, sq);

			weaponSprite = DungeonState
					.getItemEntry(heroParam.weaponItem_);
			// The fist item is never dropped. The Ku sword and the Ros bow are erased instead of
			// being left on the floor.
			if (!weaponSprite.hasItemId(Def.ITEM_FIST_FOOT)) {

				if (weaponSprite.hasItemId(Def.ITEM_WEAPON_KU_SWORD)
						|| weaponSprite.hasItemId(Def.ITEM_WEAPON_ROS_BOW)) {
					DungeonState.eraseItem(unequipWeapon());
				} else {

					item = unequipWeapon();
					dropItem(item, sq);
				}
			}

			// Only the leader holds the party's in-hand item, so only the leader's death drops it.
			if (heroParam.isLeader_) {
				item = DungeonState.removeFromHand();
				dropItem(item, sq);
			}

			// Unless type is 4, the bones come from createHeroBone and get a sprite through
			// createItemEntry. Type 4 builds plain bones named after the hero.
			ItemParam boneItem = null;
			if (type != 4) {
				boneItem = ItemModule.createHeroBone(heroParam.name_,
						heroParam.number_);

				DungeonState.createItemEntry(boneItem, true);
			} else {
				boneItem = ItemModule.createItem(Def.ITEM_BONES);
				boneItem.boneName_ = heroParam.name_ + " Bones";
			}
			// Converts the hero's subsquare into a map-relative one. Example: subsquare 2 with
			// party facing 3 gives (2 - 3 + 4) % 4 = 3.
			boneItem.subsquare_ = (heroParam.subsquare_ - DungeonData.partyFacing_ + 4) % 4;

			// Same placement rule as dropItem: the square takes the bones and runs onStepAt(2)
			// only when acceptsItem returns false.
			if (!sq.acceptsItem(boneItem)) {
				sq.addItem(boneItem);

				sq.onStepAt(2);
			}

			GameView.currentStage.setState(4);

			heroParam.setDead();

			PlayData.scr_deadCnt_++;

			// Combat modifiers are cleared so none of them stay set on a dead hero.
			immaterialStrike = false;
			chargeCount = 0;

			falseImageCount = 0;
			enhanceLevel = -1;
			stunStrike = false;
			armorPiercing = false;
			backstabReady = false;
			weaponPoison = 0;

			// Only while the party is awake: screenState 3 is cancelled only if this hero was the
			// active one. State 4 restores item 4's saved picture if it is in hand.
			if (!PlayData.isSleeping_) {
				if (DungeonState.screenState == 3
						&& DungeonState.activeHero.equals(this)) {
					DungeonState.screenState = 0;
				} else if (DungeonState.screenState == 4) {

					ItemSprite itemEntry = DungeonState
							.getItemEntry(PlayData.inhandItemId_);

					if (itemEntry != null && itemEntry.hasItemId(Def.ITEM_SCROLL)) {
						itemEntry.pic = itemEntry.savedPic;
					}

					DungeonState.screenState = 0;
				}
			}

			DungeonState.refreshLevelView();

			DungeonState.clearHeroSubsquare(this);

			// Leadership passes to the first living hero other than this one. If none is alive,
			// isLeader_ is just cleared and setLeader is not called.
			if (heroParam.isLeader_) {
				heroParam.isLeader_ = false;

				for (int i = 0; i < PlayData.numHeroes_; i++) {
					HeroInstance hero = DungeonState.heroes[i];

					if (i != heroParam.number_) {
						if (!hero.heroParam.isDead_) {
							DungeonState.setLeader(i);
							break;
						}
					}

				}
			}

			// While PlayData still names this hero as party leader, the in-hand item is destroyed
			// and the party is blocked with screenState 7. Otherwise spell and weapon readiness
			// move to the current leader.
			if (PlayData.partyLeader_ == heroParam.number_) {

				DungeonState.eraseItem(DungeonState.removeFromHand());

				DungeonState.partyBlocked = true;

				DungeonState.isFuseRunning = true;

				DungeonState.screenState = 7;
			} else {

				if (PlayData.spellReadyHero_ == heroParam.number_) {
					PlayData.spellReadyHero_ = PlayData.partyLeader_;
				}
				if (PlayData.weaponReadyHero_ == heroParam.number_) {
					PlayData.weaponReadyHero_ = PlayData.partyLeader_;

					// If the left panel is in ability mode, it switches to the new weapon-ready
					// hero.
					WeaponPanel panel = GameView.currentStage.heroPanelLeft;
					if (panel.abilityMode) {
						panel.selectHero(PlayData.partyLeader_);
					}
				}

				// Moves the stage to state 3 and then to state 2.
				GameView.currentStage.setState(3);
				GameView.currentStage.setState(2);
			}

			// Marked dirty again because the leadership and readiness changes above came after the
			// first mark.
			GameView.currentStage.markHeroDirty(this);

		} else {
			// Survival branch: the hurt animation starts, and a heavy hit may wound a body part.
			animState = 3;
			GameView.currentStage.markHeroDirty(this);

			if (DungeonState.screenState == 3 && !PlayData.isSleeping_) {
				GameView.currentStage.setState(1);
			}

			// Only plain physical damage (type 0) gives skill experience, and it is given in
			// category 'f'.
			if (type == 0) {
				gainSkillXp('f', 1);
			}

			// A wound is rolled only for types 0, 1 and 5, only when the hero has no wound yet,
			// and then with a 9 in 10 chance. The hit must exceed 100, or exceed both a quarter of
			// max health and 40. Example: max health 120 and damage 45 qualify, since 45 > 30 and
			// 45 > 40.
			if ((type == 0 || type == 1 || type == 5)
					&& (damage > 100 || damage > heroParam.maxHealth_ / 4
							&& damage > 40)
					&& !heroParam.isHashurt() && DungeonState.random.nextInt(10) > 0) {

				// Parts 0 to 5 are drawn without repeats. The loop stops at the first part that
				// setHurt accepts, or after six draws.
				List<Integer> nums = new ArrayList<Integer>(6);
				nums.add(0);
				nums.add(1);
				nums.add(2);
				nums.add(3);
				nums.add(4);
				nums.add(5);

				boolean hit = false;
				int count = 6;

				// try random body parts until one gets hurt
				while (!hit && count > 0) {

					hit = heroParam.setHurt(nums.remove(DungeonState.random
							.nextInt(count)));

					count--;

				}
			}
		}

		return damage;
	}

	/**
	 * Returns true when the attack is spent: a hit, a miss, a critical miss, a hit with no effect,
	 * or a back-row hero that cannot reach a monster. Returns false when there was nothing to
	 * target. chargeStage indexes the weapon's function_ and power_ tables.
	 */
	public final boolean meleeAttack(int chargeStage) {

		int x = DungeonState.getFrontX();
		int y = DungeonState.getFrontY();

		MapPointParam coord = new MapPointParam(PlayData.getPartyLevel(),
				DungeonState.getFrontX(), DungeonState.getFrontY());

		// A hero on subsquare 2 or 3 whose front position (1 or 0) is taken cannot reach. This is
		// only reported when the front square holds monsters; otherwise the method returns false.
		if ((heroParam.subsquare_ == 2 && PlayData.heroAtSub_[1] != -1)
				|| (heroParam.subsquare_ == 3 && PlayData.heroAtSub_[0] != -1)) {

			if (!DungeonState.getSquareAt(coord.level_, coord.xx_, coord.yy_).mapParam.hasMons_) {
				return false;
			}

			GameView.currentStage.messageView
					.addMessage(heroParam.name_ + " can't reach.", 4);

			GameView.currentStage.heroPanelLeft.setHitEffect(3, "Can't Reach");

			attackState = 2;

			return true;
		}

		// The enhancement ends when its counter reaches 0 or the wielded uid changes. Only the
		// flags and the poison are cleared; enhanceLevel keeps its value.
		if (enhanceLevel == 0
				|| heroParam.weaponItem_ != enhancedWeapon) {

			immaterialStrike = false;
			armorPiercing = false;
			stunStrike = false;

			weaponPoison = 0;
		}

		ItemSprite sprite = DungeonState.getItemEntry(heroParam.weaponItem_);

		// The weapon's own hitsImmaterial_ is saved here and restored after target selection, so
		// immaterialStrike changes the shared item only for the duration of the search.
		boolean hitsImmaterial = sprite.param.hitsImmaterial_;
		if (immaterialStrike) {
			sprite.param.hitsImmaterial_ = true;
		}

		// Position 5 is checked first. If a monster is there it is the only candidate, and it is
		// dropped if the weapon cannot affect it.
		Monster monster = DungeonState.getMonsterAt(coord, 5);

		if (monster == null) {

			// A monster is blocked when it is immaterial and the weapon cannot hit immaterial, or
			// when it is material and the weapon's function is "Disrupt". The flags are indexed by
			// map-relative position.
			boolean[] immateriality = new boolean[4];

			// The two front positions (2 and 3) are tried in random order, each turned by the
			// party facing.
			int index = DungeonState.random.nextInt(2) + 2;

			int offset = (index - DungeonData.partyFacing_ + 4) % 4;
			Monster first = DungeonState.getMonsterAt(coord, offset);

			immateriality[offset] = first != null
					&& ((first.param.isImmaterial_ && !sprite.param.hitsImmaterial_)
					|| (!first.param.isImmaterial_ && sprite.param.function_[chargeStage][0]
					.equals("Disrupt")));

			// If backstab is armed and the first monster is not facing away, the other front
			// monster is taken when it faces the party's direction. Otherwise the first monster is
			// kept.
			if (first != null && !immateriality[offset]) {
				if (backstabReady
						&& first.param.facing_ != DungeonData.partyFacing_) {

					// prefer the other front monster if it turns its back
					int other = (((index == 2) ? 3 : 2) - DungeonData.partyFacing_ + 4) % 4;
					monster = DungeonState.getMonsterAt(coord, other);

					immateriality[other] = monster != null
							&& ((monster.param.isImmaterial_ && !sprite.param.hitsImmaterial_)
							|| (!monster.param.isImmaterial_ && sprite.param.function_[chargeStage][0]
							.equals("Disrupt")));

					if (monster == null || immateriality[other]
							|| monster.param.facing_ != DungeonData.partyFacing_) {
						monster = first;
					}
				} else {
					monster = first;
				}
			} else {

				// The first front position is empty or blocked, so the other front position is
				// tried next, and then the back pair.
				int other = (((index == 2) ? 3 : 2) - DungeonData.partyFacing_ + 4) % 4;
				Monster second = DungeonState.getMonsterAt(coord, other);

				immateriality[other] = second != null
						&& ((second.param.isImmaterial_ && !sprite.param.hitsImmaterial_)
						|| (!second.param.isImmaterial_ && sprite.param.function_[chargeStage][0]
						.equals("Disrupt")));

				if (second == null || immateriality[other]) {

					// side is 0 or 1. left is position side, and right is 3 - side, both turned by
					// the facing. Example: facing 1 and side 0 give left 3 and right 2.
					int side = DungeonState.random.nextInt(2);

					int left = (side - DungeonData.partyFacing_ + 4) % 4;
					int right = (3 - side - DungeonData.partyFacing_ + 4) % 4;
					second = DungeonState.getMonsterAt(coord, left);

					immateriality[left] = second != null
							&& ((second.param.isImmaterial_ && !sprite.param.hitsImmaterial_)
							|| (!second.param.isImmaterial_ && sprite.param.function_[chargeStage][0]
							.equals("Disrupt")));

					// right always maps to one of the two front positions flagged above, so its
					// flag is reused instead of computed again.
					if (second == null || immateriality[right]
							|| immateriality[left]) {

						int otherSide = (side == 0) ? 1 : 0;
						left = (otherSide - DungeonData.partyFacing_ + 4) % 4;
						right = (3 - otherSide - DungeonData.partyFacing_ + 4) % 4;
						monster = DungeonState.getMonsterAt(coord, left);

						if (immateriality[right]
								|| (monster != null
								&& ((monster.param.isImmaterial_ && !sprite.param.hitsImmaterial_)
								|| (!monster.param.isImmaterial_ && sprite.param.function_[chargeStage][0]
								.equals("Disrupt"))))) {
							monster = null;
						}

					} else if (backstabReady
							&& second.param.facing_ != DungeonData.partyFacing_) {

						// Backstab variant: the other back position is tried, and only a monster
						// there facing the party's direction replaces second.
						int otherSide = (side == 0) ? 1 : 0;
						int left2 = (otherSide - DungeonData.partyFacing_ + 4) % 4;
						int right2 = (3 - otherSide - DungeonData.partyFacing_ + 4) % 4;
						monster = DungeonState.getMonsterAt(coord, left2);

						if (immateriality[right2]
								|| (monster != null && ((monster.param.isImmaterial_ && !sprite.param.hitsImmaterial_)
								|| (!monster.param.isImmaterial_ && sprite.param.function_[chargeStage][0]
										.equals("Disrupt")))))
							monster = null;

						if (monster == null
								|| monster.param.facing_ != DungeonData.partyFacing_) {
							monster = second;
						}
					} else {
						monster = second;
					}
				} else {
					monster = second;
				}
			}
		} else if ((monster.param.isImmaterial_ && !sprite.param.hitsImmaterial_)
				|| (!monster.param.isImmaterial_ && sprite.param.function_[chargeStage][0]
				.equals("Disrupt"))) {

			monster = null;
		}

		// Restores the weapon's own flag before damage is worked out.
		sprite.param.hitsImmaterial_ = hitsImmaterial;

		if (monster != null) {

			attackState = 2;

			// Critical-miss chance is 1 in (20 + jobLevel_[1]) while that level is below 15.
			// Example: level 5 gives 1 in 25. It adds 4 to weaponCount_ and counts as a spent
			// attack.
			if (DungeonState.random.nextInt(20 + heroParam.jobLevel_[1]) == 0
					&& heroParam.jobLevel_[1] < 15) {

				GameView.currentStage.heroPanelLeft.setHitEffect(3, "Critical Miss");

				heroParam.weaponCount_ += 4;

				GameView.currentStage.messageView.addMessage(heroParam.name_
						+ ": Critical Miss", heroParam.number_);

				return true;
			}

			// The hit score is the dexterity difference, minus 5 when stamina is under a quarter,
			// minus 5 when overloaded, minus 10 with a hurt weapon slot, and minus 10 against a
			// back-row target.
			int hit = heroParam.status_.dexterity_ - monster.param.status_.dexterity_;

			if (heroParam.stamina_ < heroParam.maxStamina_ / 4) {
				hit -= 5;
			}

			if (heroParam.load_ > heroParam.maxLoad_) {
				hit -= 5;
			}

			if (heroParam.isHurts_[5]) {
				hit -= 10;
			}

			boolean backRow = false;

			// The target counts as back row when its position, turned by the facing, is 0 or 1.
			// Position 5 never counts as back row. Back-row hits also do two thirds damage.
			if (monster.param.subsquare_ != 5
					&& (monster.param.subsquare_ + DungeonData.partyFacing_) % 4 < 2) {
				hit -= 10;
				backRow = true;
			}

			boolean isConnect;

			// Connect chance by hit score: above 40 it is 7/8, above 30 6/7, above 20 5/6, above
			// 10 4/5, above 0 3/4, above -10 2/3, above -20 1/2, above -30 1/3, and otherwise 1/4.
			// Example: a score of 15 gives 4/5.
			if (hit > 40) {
				isConnect = DungeonState.random.nextInt(8) != 0;
			} else if (hit > 30) {
				isConnect = DungeonState.random.nextInt(7) != 0;
			} else if (hit > 20) {
				isConnect = DungeonState.random.nextInt(6) != 0;
			} else if (hit > 10) {
				isConnect = DungeonState.random.nextInt(5) != 0;
			} else if (hit > 0) {
				isConnect = DungeonState.random.nextInt(4) != 0;
			} else if (hit > -10) {
				isConnect = DungeonState.random.nextInt(3) != 0;
			} else if (hit > -20) {
				isConnect = DungeonState.random.nextInt(2) != 0;
			} else if (hit > -30) {
				isConnect = DungeonState.random.nextInt(3) == 0;
			} else {
				isConnect = DungeonState.random.nextInt(4) == 0;
			}

			if (isConnect) {

				// nextInt() % 10 is between -9 and 9. It is passed to TextUtil.roll with the
				// weapon power, strength and 12 as a random term.
				int dmg = DungeonState.random.nextInt() % 10;

				dmg = TextUtil.roll(sprite.param.power_[chargeStage],
						heroParam.status_.strength_, 12, dmg);

				if (backRow) {
					dmg *= 2;
					dmg /= 3;
				}

				// When the second function tag is "n", a fighter level above 1 adds 3 times a
				// random 1 to level. Example: level 4 adds 3 to 12.
				if (heroParam.jobLevel_[1] > 1) {
					if (sprite.param.function_[chargeStage][1].equals("n")) {
						dmg += (DungeonState.random.nextInt(heroParam.jobLevel_[1]) + 1) * 3;
					}
				}

				if (heroParam.isHurts_[5]) {
					dmg /= 2;
				}

				// Unlike the floor in applyDamage, this one can yield 0.
				if (dmg < 1) {
					dmg = DungeonState.random.nextInt(4);
				}

				// A Parry records the hero on the monster and skips the critical-hit roll.
				if (sprite.param.function_[chargeStage][0].equals("Parry")) {
					monster.lastDodgedHero = heroParam.number_;

				} else {
					// Critical hits need dexterity above 50, with a chance of 1 in (20 -
					// level*2/3). Example: level 9 gives 1 in 14, and the hit becomes 1.5 times.
					if (heroParam.status_.dexterity_ > 50
							&& DungeonState.random.nextInt(20
									- heroParam.jobLevel_[1] * 2 / 3) == 0) {

						dmg = dmg * 3 / 2;

						GameView.currentStage.messageView.addMessage(
								heroParam.name_ + ": Critical Hit",
								heroParam.number_);
					}
				}

				// Experience goes to the category named by the first character of the weapon
				// function's second tag.
				gainSkillXp(sprite.param.function_[chargeStage][1].charAt(0), 1);

				// A monster with a hurtItemId_ can only be harmed by that item or by Stormbringer,
				// and id 248 also accepts the Firestaff Pluse. Any other weapon ends the attack
				// here, without damage and without counting down the enhancement.
				int condition = monster.param.hurtItemId_;

				if (condition != 0) {
					if (!(sprite.hasItemId(condition))
							&& !(sprite.hasItemId(Def.ITEM_WEAPON_STORMBRINGER))) {

						if (!(monster.param.hurtItemId_ == 248 && sprite
								.hasItemId(Def.ITEM_WEAPON_THE_FIRESTAFF_PLUSE))) {
							GameView.currentStage.messageView.addMessage(
									heroParam.name_
											+ "'s Weapon Has No Effect.", 4);

							return true;
						}
					}
				}

				int def = 0;

				// Defense is halved only for the applyDamage call below. def stays 0 when this
				// branch is skipped, so the restore after applyDamage runs only when something was
				// halved.
				if ((sprite.hasItemId(Def.ITEM_WEAPON_DIAMOND_EDGE) || armorPiercing)
						&& (monster.hasEffect(3)
						|| monster.hasEffect(21)
						|| monster.hasEffect(23) || monster.param.status_.defense_ > 79)) {

					def = monster.param.status_.defense_;

					monster.param.status_.defense_ = def / 2;
				}

				// A backstab needs the target to face the same way as the party. It does 1.5 times
				// damage below fighter level 9 and double from level 9 on.
				if (backstabReady
						&& monster.param.facing_ == DungeonData.partyFacing_) {

					if (heroParam.jobLevel_[1] < 9) {
						dmg = dmg * 3 / 2;
					} else {
						dmg = dmg * 2;
					}
					GameView.currentStage.messageView.addMessage(heroParam.name_
							+ " performs a backstab attack!", heroParam.number_);

				}

				sprite.hasItemId(Def.ITEM_WEAPON_STORMBRINGER);

				// Display and Stormbringer healing use the value returned by the monster, not the
				// rolled one.
				dmg = monster.applyDamage(dmg, 0);

				int target;

				// Hit-effect slot 2 is used below 50 damage, slot 1 below 100 and slot 0 above
				// that, as in Drain Life.
				if (dmg < 50) {
					target = 2;
				} else if (dmg < 100) {
					target = 1;
				} else {
					target = 0;
				}

				GameView.currentStage.heroPanelLeft.setHitEffect(target,
						dmg + "");

				if (def > 0)
					monster.param.status_.defense_ = def;

				// A weapon's own poison takes hold with a 1 in 2 chance, and the enhancement
				// poison below with a 4 in 5 chance. Either one only applies when it is stronger
				// than the monster's current poison.
				if (sprite.param.poisonous_ > monster.param.poisonPow_) {
					if (DungeonState.random.nextBoolean()) {
						monster.param.isPoisoned_ = true;

						monster.param.poisonPow_ = sprite.param.poisonous_;
					}
				}

				if (weaponPoison > monster.param.poisonPow_) {
					if (DungeonState.random.nextInt(5) > 0) {
						monster.param.isPoisoned_ = true;

						monster.param.poisonPow_ = weaponPoison;
					}
				}

				// A stun needs the monster to lack effect 26, to be below 40 percent health, and
				// to pass a 1 in 2 roll. timeCounter_ becomes minus the weapon power, held at -10
				// or lower. Example: power 6 gives -10, and power 25 gives -25.
				if (stunStrike
						|| (sprite.param.function_[chargeStage][0].equals("Stun"))) {
					if (!monster.hasEffect(26)) {
						if (monster.param.health_ < (monster.param.maxHealth_ * 2) / 5
								&& DungeonState.random.nextBoolean()) {

							monster.param.timeCounter_ = -sprite.param.power_[chargeStage];

							if (monster.param.timeCounter_ > -10) {
								monster.param.timeCounter_ = -10;
							}

							if (heroParam.jobLevel_[1] > 8
									&& !monster.param.isDying_) {
								GameView.currentStage.messageView
										.addMessage(heroParam.name_
												+ "'s blow has stunned the "
												+ monster.data.name_ + ".",
												heroParam.number_);
							}
						}
					}
				}

				// Stormbringer adds the damage dealt to health, stamina and mana. When the blow is
				// fatal, and there is more than one hero, it has a 1 in 50 chance to kill another
				// hero and take a tenth of that hero's base stats.
				if (sprite.hasItemId(Def.ITEM_WEAPON_STORMBRINGER) && dmg > 0) {
					heroParam.addHealth(dmg);
					heroParam.addStamina(dmg);
					heroParam.addMana(dmg);

					if (monster.param.isDying_) {
						if (PlayData.numHeroes_ > 1
								&& DungeonState.random.nextInt(50) == 0) {
							int index2 = DungeonState.random
									.nextInt(PlayData.numHeroes_);

							// Steps forward to the next index until it reaches a hero other than
							// this one. The party-size check above ensures one exists.
							while (DungeonState.heroes[index2].equals(this)) {
								index2++;
								index2 = index2 % PlayData.numHeroes_;
							}
							HeroInstance hero2 = DungeonState.heroes[index2];

							hero2.applyDamage(hero2.heroParam.maxHealth_, 4);

							GameView.currentStage.messageView.addMessage(
									"Stormbringer feeds...", 5);

							// The base values grow first, calcParamater derives the maxima from
							// them, and then the pools are filled to those new maxima.
							heroParam.maxHealthBase_ += hero2.heroParam.maxHealthBase_ / 10;
							heroParam.maxStaminaBase_ += hero2.heroParam.maxStaminaBase_ / 10;
							heroParam.maxManaBase_ += hero2.heroParam.maxManaBase_ / 10;

							heroParam.statusBase_.strength_ += hero2.heroParam.statusBase_.strength_ / 10;
							heroParam.statusBase_.vitality_ += hero2.heroParam.statusBase_.vitality_ / 10;
							heroParam.statusBase_.intelligence_ += hero2.heroParam.statusBase_.intelligence_ / 10;

							heroParam.calcParamater();

							heroParam.health_ = heroParam.maxHealth_;
							heroParam.stamina_ = heroParam.maxStamina_;
							heroParam.mana_ = heroParam.maxMana_;

							GameView.currentStage.markHeroDirty(this);
						}
					}
				}
			} else {

				GameView.currentStage.heroPanelLeft.setHitEffect(3, "Miss");
			}

			// Counts down only for attacks that reached a target, whether they hit or missed; a
			// critical miss and a no-effect hit return earlier.
			if (enhanceLevel >= 0)
				enhanceLevel--;

			return true;
		}

		return false;
	}

	public void gainSkillXp(char category, int amount) {
		// The amount is multiplied by 1 plus the party level divided by 3, rounded half up.
		// Example: level 4 gives 1 + (int)(1.83) = 2, and level 5 gives 3.
		int difficulty = 1 + (int) (0.5f + (float) PlayData
				.getPartyLevel() / 3f);

		amount *= difficulty;

		String mess = heroParam.gainXp(category, amount);

		// A non-empty message from gainXp is shown and moves the stage to state 1.
		if (!mess.equals("")) {
			GameView.currentStage.messageView.addMessage(mess, heroParam.number_);

			GameView.currentStage.setState(1);
		}
	}

	public void throwItem(int slot, int dist, boolean addContext) {

		ItemSprite sprite = DungeonState.getItemEntry(slot);

		if (addContext) {
			sprite.param.throwHero_ = heroParam.number_;
		}
		// slot is the item uid. Base force is (strength + 5) / 10 minus half the weight,
		// truncated; a random -1, 0 or 1, a third of shotPow_ and half the fighter level are then
		// added. Example: strength 45, weight 1.0, shotPow_ 0 and level 4 give 5 + 2, plus or
		// minus 1.
		int power = (heroParam.status_.strength_ + 5) / 10
				- (int) (sprite.param.getWeight() / 2f);

		int str = power;
		str += DungeonState.random.nextInt() % 2;

		str += sprite.param.shotPow_ / 3;

		str += heroParam.jobLevel_[1] / 2;

		// The force is raised to at least 2, and then to at least the fighter level.
		if (str < 2) {
			str = 2;
		}

		if (str < heroParam.jobLevel_[1]) {
			str = heroParam.jobLevel_[1];
		}

		// A trained thrower permanently adds level to 2*level - 1 to the item's shotPow_, for
		// projectile items or type-0 items that have a throw picture.
		if (heroParam.jobLevel_[1] > 0) {
			if (sprite.data.projType_ > 0
					|| (sprite.data.type_ == 0 && !sprite.data.throwPicString_
					.equals(""))) {
				sprite.param.shotPow_ += DungeonState.random
						.nextInt(heroParam.jobLevel_[1]) + heroParam.jobLevel_[1];
			}
		}

		// A bomb fires its spell bombNum_ at potionPow_ plus or minus up to 9 instead of the item
		// itself. If building or firing it throws, the trace is printed and nothing flies.
		if (sprite.data.isBomb_) {
			try {
				SpellParam spellP = new SpellParam(sprite.param.bombNum_);
				SpellCast cast = new SpellCast(spellP);
				cast.spell.power_ = sprite.param.potionPow_
						+ DungeonState.random.nextInt() % 10;
				DungeonState.fireProjectileFrom(cast, DungeonData.partyCoord_,
						str, DungeonData.partyFacing_, dist);

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			DungeonState.fireProjectile(slot, DungeonData.partyCoord_, str,
					DungeonData.partyFacing_, dist);
		}
	}

	public void setQuiverItem(int index, ItemParam item) {

		if (item == null)
			return;

		// Only the slot and the load change; unlike the equip methods, no sprite or view is
		// updated.
		heroParam.quiverItem_[index] = item.getUId();

		heroParam.calcLoad();
	}

	public void equipHand(ItemParam param) {
		if (param == null)
			return;

		// calcParamater runs before the sprite lookup so the stats reflect the new item. The view
		// is then refreshed twice, once inside the torch branch and once unconditionally.
		heroParam.handItem_ = param.getUId();
		heroParam.calcParamater();

		ItemSprite sprite = DungeonState.getItemEntry(param.getUId());

		if (param.getItemId() == Def.ITEM_TORCH) {
			((TorchSprite) sprite).updateFrame();

			DungeonState.refreshLevelView();
		} else if (param.getData().type_ == 1) {
			sprite.showEquipPic();
		}

		heroParam.calcLoad();

		GameView.currentStage.markHeroDirty(this);

		DungeonState.refreshLevelView();

		GameView.currentStage.setState(1);
	}

	public boolean isDead() {
		return heroParam.isDead_;
	}

	public boolean bindFirestaffPart(int rot) {
		// rot indexes both tables. bindTable picks the bound_ flag to set, and combTable lists the
		// three flags that must all be true for completion. Example: rot 1 sets bound_[2] and
		// completes when bound_[0], [1] and [3] are all true.
		int[] bindTable = new int[] { 0, 2, 1, 3, 0 };
		int[][] combTable = new int[][] { { 0, 0, 0 }, { 0, 1, 3 },
				{ 0, 2, 3 }, { 0, 1, 2 }, { 1, 2, 3 } };

		// Both the hand and the weapon slot must be filled. Otherwise, or when they are not a
		// stick without bound_[2] paired with an earth rune, the method returns false.
		if (heroParam.handItem_ != 0 && heroParam.weaponItem_ != 0) {

			ItemSprite handSprite;
			ItemSprite item;

			handSprite = DungeonState.getItemEntry(heroParam.handItem_);
			item = DungeonState.getItemEntry(heroParam.weaponItem_);

			// The stick and the rune may sit in either slot.
			if ((handSprite.hasItemId(Def.ITEM_STICK) && !handSprite.param.bound_[2] && item
					.hasItemId(Def.ITEM_EARTH_RUNE))
					|| (item.hasItemId(Def.ITEM_STICK)
					&& !item.param.bound_[2] && handSprite
					.hasItemId(Def.ITEM_EARTH_RUNE))) {

				GameView.currentStage.messageView.addMessage("Earth has been bound.", 4);

				int part1 = combTable[rot][0];
				int part2 = combTable[rot][1];
				int part3 = combTable[rot][2];

				// The rune is erased from its slot and the flag is set on the stick in the other
				// slot. When the stick is complete it is erased too, and a new Firestaff is
				// equipped in the stick's slot.
				if (handSprite.hasItemId(Def.ITEM_EARTH_RUNE)) {
					DungeonState.eraseItem(unequipHand());

					item.param.bound_[bindTable[rot]] = true;

					if ((item.param.bound_[part1] && item.param.bound_[part2] && item.param.bound_[part3])) {
						DungeonState.eraseItem(unequipWeapon());

						ItemSprite newItem = DungeonState.createItemEntry(
								Def.ITEM_WEAPON_THE_FIRESTAFF, true);

						equipWeapon(newItem.param);

						GameView.currentStage.messageView.addMessage("The Firestaff is Complete.", 4);
					}
				} else {

					DungeonState.eraseItem(unequipWeapon());

					handSprite.param.bound_[bindTable[rot]] = true;

					if ((handSprite.param.bound_[part1] && handSprite.param.bound_[part2] && handSprite.param.bound_[part3])) {
						DungeonState.eraseItem(unequipHand());

						ItemSprite newItem = DungeonState.createItemEntry(
								Def.ITEM_WEAPON_THE_FIRESTAFF, true);

						equipHand(newItem.param);

						GameView.currentStage.messageView.addMessage("The Firestaff is Complete.", 4);
					}
				}

				GameView.currentStage.setState(1);

				// Clears the hero's current spell string after a successful bind.
				heroParam.currentSpell_ = "";

				return true;
			}
		} else {
			return false;
		}

		return false;
	}

	public final boolean dropItem(ItemParam item, MapCell sq) {

		if (item == null)
			return false;

		// Clears the thrower so the dropped item no longer counts as thrown by this hero.
		item.throwHero_ = -1;

		item.subsquare_ = (heroParam.subsquare_ - DungeonData.partyFacing_ + 4) % 4;

		// The item is placed only when acceptsItem returns false; otherwise it is erased. The
		// method returns true for any non-null item either way.
		if (!sq.acceptsItem(item)) {
			sq.addItem(item);

			sq.onStepAt(2);
		} else {
			DungeonState.eraseItem(item);
		}
		return true;
	}

	public boolean castSpell(String name, int str, char category, Object hook) {
		// Targeted effects use the square in front of the party.
		MapPointParam coord = new MapPointParam(PlayData.getPartyLevel(),
				DungeonState.getFrontX(), DungeonState.getFrontY());

		// Subsquare 2 becomes 1 and 3 becomes 0, while 0 and 1 stay as they are. The result is the
		// last argument to fireProjectileFrom.
		int facing = heroParam.subsquare_;

		if (facing == 2) {
			facing = 1;
		} else if (facing == 3) {
			facing = 0;
		}

		int slot;

		switch (name) {
		case "Enhance Weapon":
		case "Enhance Fist":
			// Enhance Fist needs bare hands and Enhance Weapon needs a real weapon. enhanceLevel
			// is set to at least 1. hook must be a short[] holding the immaterial,
			// armour-piercing, stun and poison values, in that order.
			if (name.endsWith("Fist")) {
				if (heroParam.weaponItem_ == ItemModule.fistfootItemId_) {
					enhancedWeapon = heroParam.weaponItem_;

					enhanceLevel = str;
					if (str < 1)
						enhanceLevel = 1;

					short[] perm = (short[]) hook;
					immaterialStrike = perm[0] > 0;
					armorPiercing = perm[1] > 0;
					stunStrike = perm[2] > 0;

					weaponPoison = perm[3];
				} else {
					GameView.currentStage.messageView.addMessage(heroParam.name_
							+ " must be barehanded to use that ability.", 4);

					return false;
				}
			} else {
				if (!(heroParam.weaponItem_ == ItemModule.fistfootItemId_)) {
					enhancedWeapon = heroParam.weaponItem_;

					enhanceLevel = str;

					if (str < 1)
						enhanceLevel = 1;

					short[] perm = (short[]) hook;
					immaterialStrike = perm[0] > 0;
					armorPiercing = perm[1] > 0;
					stunStrike = perm[2] > 0;

					weaponPoison = perm[3];
				} else {
					GameView.currentStage.messageView.addMessage(heroParam.name_
							+ " must hold a weapon to use that ability.", 4);
					return false;
				}
			}

			GameView.currentStage.heroPanelLeft.selectHero(heroParam.number_);
			break;
		case "Heal":
			// Heals 5 plus str percent of max health. Example: str 10 and max health 150 heal 20.
			heroParam.addHealth(5 + str * heroParam.maxHealth_ / 100);

			GameView.currentStage.markHeroDirty(this);
			break;
		case "True Sight":

			// State 4 is set only when dispell_ was 0 before this cast, since only then does the
			// sum equal str.
			PlayData.dispell_ += str;

			if (PlayData.dispell_ == str) {
				GameView.currentStage.setState(4);
			}
			break;
		case "Armor":

			applyShield(str);
			applySpellShield(str);

			GameView.currentStage.markHeroDirty(this);
			break;
		case "Shield":

			applyShield(str);
			break;
		case "SpellShield":

			applySpellShield(str);
			break;
		case "Fireball":
		case "Venom":
		case "Arc Bolt":
		case "Bolt":
			// Each projectile name picks a code suffix that is appended to the power digits.
			// Example: Fireball with str 3 builds "344".
			int spellNum = 0;
			switch (name) {
			case "Arc Bolt":
				spellNum = 1;
				break;
			case "Fireball":
				spellNum = 2;
				break;
			case "Venom":
				spellNum = 3;
				break;
			case "Bolt":
				spellNum = 4;
				break;
			}

			String code = null;

			switch (spellNum) {
			case 1:
				code = str + "642";
				break;
			case 2:
				code = str + "44";
				break;
			case 3:
				code = str + "51";
				break;
			case 4:
				code = str + "335";
				break;
			}

			try {
				SpellCast cast = new SpellCast(code);

				// The caster's jobLevel_[2] is passed into the cast before it is fired.
				cast.setCasterLevel(heroParam.jobLevel_[2]);

				DungeonState.fireProjectileFrom(cast, DungeonData.partyCoord_,
						cast.spell.dist_, DungeonData.partyFacing_, facing);

			} catch (Exception e1) {
				// a spell that cannot be built or fired is dropped silently
			}
			break;
		case "Armor Party":

			// Covers every hero slot up to numHeroes_, with no check for dead heroes.
			for (int i = 0; i < PlayData.numHeroes_; i++) {
				HeroInstance hero = DungeonState.getHeroAt(i);

				hero.applyShield(str);
				hero.applySpellShield(str);

				GameView.currentStage.markHeroDirty(hero);
			}
			break;
		case "Fuse":

			// Fires a default SpellParam with distance 1.
			SpellParam param = new SpellParam();
			DungeonState.fireProjectileFrom(new SpellCast(param),
					DungeonData.partyCoord_, 1,
					DungeonData.partyFacing_, facing);
			break;
		case "False Image":

			// Only a larger count replaces the current one; otherwise the cast fails and returns
			// false.
			if (falseImageCount < str) {
				falseImageCount = str;

				GameView.currentStage.messageView.addMessage(heroParam.name_
						+ " projects false images.", heroParam.number_);
			} else {
				GameView.currentStage.messageView
						.addMessage(heroParam.name_
								+ " is already projecting false images.", 4);

				return false;
			}
			break;
		case "War Cry":
		case "Blow Horn":
		case "Frighten":
		case "Calm":
			int toughness;

			// War Cry toughness comes from the job-level sum divided by 4: up to 4 gives 6, 5-7
			// gives 5, 8-10 gives 4, 11-12 gives 3, 13-14 gives 2 and str+1, and 15 or more gives
			// 0 and str+2. The other names use 0. Example: levels 6, 4, 2, 0 give 3, so 6.
			if (name.equals("War Cry")) {

				int sum = 0;
				for (int i = 0; i < heroParam.jobLevel_.length; i++) {
					sum += heroParam.jobLevel_[i];
				}

				sum /= 4;

				if (sum > 4 && sum < 8) {
					toughness = 5;
				} else if (sum > 7 && sum < 11) {
					toughness = 4;
				} else if (sum > 10 && sum < 13) {
					toughness = 3;
				} else if (sum > 12 && sum < 15) {
					toughness = 2;
					str += 1;
				} else if (sum > 14) {
					str += 2;
					toughness = 0;
				} else {
					toughness = 6;
				}
			} else {
				toughness = 0;
			}

			// Positions 0 to 3 and 5 are checked, since position 4 is skipped after 3. Monsters
			// with AI 5 or 6 are ignored.
			for (int i = 0; i < 6; i++) {
				Monster monster = DungeonState.getMonsterAt(coord, i);

				if (monster != null
						&& (monster.param.currentAI_ != 5 && monster.param.currentAI_ != 6)) {
					// A monster flees when nextInt(toughness + 11) falls below its fearResist_, so
					// a lower toughness means better odds. Example: toughness 6 and fearResist_ 8
					// give 8 in 17.
					if ((DungeonState.random.nextInt(toughness + 11) < monster.param.fearResist_)) {
						monster.fleeCount += str;

						monster.param.wasFrightened_ = true;
					}
				}

				if (i == 3)
					i++;
			}
			break;
		case "Backstab":

			backstabReady = true;

			GameView.currentStage.heroPanelLeft.selectHero(heroParam.number_);
			break;

		case "Invoke":

			int[] spellList = new int[] { 44, 52, 335, 31, 51, 44 };

			// Power is random 0 to L/2 - 1 plus L/2 + 1, capped at 6, where L is jobLevel_[2].
			// Example: L 6 gives 4 to 6. One of six suffixes is then picked at random.
			int roll = DungeonState.random.nextInt(heroParam.jobLevel_[2] / 2);

			roll += heroParam.jobLevel_[2] / 2 + 1;

			if (roll > 6) {
				roll = 6;
			}

			try {
				SpellCast cast = new SpellCast(roll + ""
						+ spellList[DungeonState.random.nextInt(6)]);

				cast.prepare();

				DungeonState.fireProjectileFrom(cast,
						DungeonData.partyCoord_, cast.spell.dist_,
						DungeonData.partyFacing_, facing);

				// The mana cost of 15 to 24 is charged only after the projectile was fired without
				// an exception.
				heroParam.addMana(-DungeonState.random.nextInt(10) - 15);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case "Purify":

			ItemSprite weapSprite = DungeonState
					.getItemEntry(heroParam.weaponItem_);
			ItemSprite handSprite = DungeonState
					.getItemEntry(heroParam.handItem_);

			ItemSprite pureItem = null;

			// The weapon is checked before the hand, and only a type-7 item that is poisonous or
			// has negative food value qualifies. Purifying removes the poison and raises negative
			// food value to 50.
			if (weapSprite.data.type_ == 7
					&& (weapSprite.param.poisonous_ > 0 || weapSprite.param.foodValue_ < 0)) {
				pureItem = weapSprite;
			} else if (handSprite != null
					&& handSprite.data.type_ == 7
					&& (handSprite.param.poisonous_ > 0 || handSprite.param.foodValue_ < 0)) {
				pureItem = handSprite;
			}

			if (pureItem == null) {
				GameView.currentStage.messageView.addMessage(heroParam.name_
						+ " has nothing in hand to purify.", 4);
				return false;
			} else {
				pureItem.param.poisonous_ = 0;
				if (pureItem.param.foodValue_ < 0) {
					pureItem.param.foodValue_ = 50;
				}

				GameView.currentStage.messageView.addMessage(heroParam.name_
						+ " purifies the " + pureItem.data.name_ + ".",
						heroParam.number_);
			}
			break;

		case "Detect Illusion":

			// Success chance is 5 in (16 - jobLevel_[1]). Example: level 6 gives 5 in 10. This
			// case returns directly, so experience is only given on a successful roll.
			if (DungeonState.random.nextInt(16 - heroParam.jobLevel_[1]) < 5) {
				MapCell square = DungeonState.getSquare(coord);
				// Squares with id '2' or 'i', or a 'p' square flagged illusionary, count as
				// illusions. A 'p' square just loses the flag; the others are replaced by a new
				// map param.
				if (square.matchesMapId('2') || square.matchesMapId('i')
						|| (square.matchesMapId('p') && ((PitParam) (square.mapParam)).isIllusionary_)) {
					GameView.currentStage.messageView.addMessage(
							heroParam.name_ + " senses an illusion.",
							heroParam.number_);

					if (square.matchesMapId('p')) {
						((PitParam) (square.mapParam)).isIllusionary_ = false;
					} else {
						int newSquare;

						// A '2' square becomes a new '0' square that carries over the projectile
						// count, monster and cloud flags, and a copy of the item list.
						if (square.matchesMapId('2')) {
							newSquare = MapModule.createMapParam('0');

							MapParam trueParam = ((FloorSquare) DungeonState
									.getSquare(newSquare)).mapParam;

							MapParam fakeParam = square.mapParam;

							trueParam.numProj_ = fakeParam.numProj_;
							trueParam.hasMons_ = fakeParam.hasMons_;
							trueParam.hasCloud_ = fakeParam.hasCloud_;
							// Cloned so the new square does not share its item list with the old
							// param.
							trueParam.items_ = (ArrayList<Integer>) fakeParam.items_
									.clone();

						} else {
							// Any other illusion becomes a new '1' square, and only the monster
							// flag carries over.
							newSquare = MapModule.createMapParam('1');

							MapParam trueParam = ((WallSquare) DungeonState
									.getSquare(newSquare)).mapParam;

							MapParam fakeParam = square.mapParam;

							trueParam.hasMons_ = fakeParam.hasMons_;
						}

						DungeonState.setMapSquare(coord, newSquare);
					}

					GameView.currentStage.setState(4);
				} else {
					GameView.currentStage.messageView.addMessage(
							heroParam.name_
									+ " senses there is no illusion.",
							heroParam.number_);
				}

				gainSkillXp(category, 1);
			} else {
				GameView.currentStage.messageView.addMessage(heroParam.name_
						+ " fails to sense anything.", 4);
			}
			return true;

		case "Dispell":

			try {
				SpellCast cast = new SpellCast(str + "52");
				cast.setCasterLevel(heroParam.jobLevel_[2]);

				DungeonState.fireProjectileFrom(cast, DungeonData.partyCoord_,
						cast.spell.dist_, DungeonData.partyFacing_, facing);

			} catch (Exception e) {
				// a spell that cannot be built or fired is dropped silently
			}
			break;
		case "Climb Down":
			boolean move = false;
			// Checks the square in front (coord), despite the variable name. It must be a pressed
			// 'p' StairTile with no monster. The square below must either not be 'p' or be an
			// unpressed StairTile.
			MapCell own = DungeonState.getSquare(coord);

			MapCell down = DungeonState.getSquareAt(
					PlayData.getPartyLevel() + 1, coord.xx_, coord.yy_);

			if (own.mapParam.getMapId() == 'p') {

				if (((StairTile) own).isPressed() && !own.mapParam.hasMons_) {

					if (down.mapParam.getMapId() == 'p') {
						if (!((StairTile) down).isPressed()) {
							move = true;
						}
					} else {
						move = true;
					}
				}
			}

			if (move) {
				// Slow falling is switched on before the move, so the descent happens while it is
				// set.
				DungeonState.isSlowFalling = true;

				DungeonState.moveParty(1);

				gainSkillXp(category, 1);
			} else {
				GameView.currentStage.messageView.addMessage("Can't Climb Down.", 4);

				GameView.currentStage.heroPanelLeft.setHitEffect(3, "Can't Climb");

				attackState = 2;
			}
			return true;
		case "Climb Up":
			// Only above level 0 is anything checked. A failed check there returns true with no
			// message; only level 0 shows "Can't Climb Up.".
			if (PlayData.getPartyLevel() > 0) {

				move = false;

				// The square one level up at the party's own position must be a pressed, passable
				// 'p' StairTile with no monster.
				down = DungeonState.getSquareAt(PlayData.getPartyLevel() - 1, PlayData.getPartyPosX(), PlayData.getPartyPosY());

				if (down.matchesMapId('p')) {
					if (((StairTile) down).isPressed()) {
						if (down.mapParam.isPassable_ && !down.mapParam.hasMons_) {
							move = true;
						}
					}
				}
				if (move) {

					DungeonState.setPartyLevel(PlayData.getPartyLevel() - 1);

					DungeonState.moveParty(1);

					// After climbing, each living hero loses mana equal to their carried load.
					for (int i = 0; i < PlayData.numHeroes_; i++) {

						HeroInstance hero = DungeonState.getHeroAt(i);

						if (!hero.isDead()) {
							hero.heroParam.addMana((int) (-hero.heroParam.load_));
						}
					}

					gainSkillXp(category, 1);

				}
			} else {
				GameView.currentStage.messageView.addMessage("Can't Climb Up.", 4);

				GameView.currentStage.heroPanelLeft.setHitEffect(3, "Can't Climb");

				attackState = 2;
			}
			return true;

		case "Drain Life":

			// Position 5 is tried first, then the facing-turned positions 3, 2, 1 and 0, until a
			// monster is found.
			Monster monster = DungeonState.getMonsterAt(coord, 5);

			for (int index = 3; monster == null && index >= 0; index--) {
				monster = DungeonState.getMonsterAt(coord,
						(index - DungeonData.partyFacing_ + 4) % 4);
			}

			if (monster == null) {
				return true;
			}

			// A drain of 0 or more heals the hero. A negative result is passed back into
			// applyDamage as magic damage, where the floor turns it into 1 to 4 points.
			int drain = monster.applyDamage(str, 7);

			if (drain >= 0) {
				heroParam.addHealth(drain);

				slot = 0;
				if (drain < 50) {
					slot = 2;
				} else if (drain < 100) {
					slot = 1;
				}

				GameView.currentStage.heroPanelLeft.setHitEffect(slot,
						drain + "");

				attackState = 2;

				GameView.currentStage.messageView.addMessage(heroParam.name_
						+ " drains " + drain + " life from "
						+ monster.data.name_, heroParam.number_);

			} else {
				applyDamage(drain, 1);
			}
			break;
		case "Drain Mana":

			monster = DungeonState.getMonsterAt(coord, 5);

			for (int index = 3; monster == null && index >= 0; index--) {
				monster = DungeonState.getMonsterAt(coord,
						(index - DungeonData.partyFacing_ + 4) % 4);
			}

			if (monster != null) {

				// A return of 0 means no mana was taken, and then no message is shown.
				int manaDrain = monster.drainMana(str);

				if (manaDrain != 0) {
					heroParam.addMana(manaDrain);

					GameView.currentStage.messageView.addMessage(heroParam.name_
							+ " drains " + manaDrain + " mana from "
							+ monster.data.name_, heroParam.number_);

				}
			}
			break;

		case "Feeble Mind":
			try {
				SpellCast cast = new SpellCast(str + "363");

				DungeonState.fireProjectileFrom(cast, DungeonData.partyCoord_,
						cast.spell.dist_, DungeonData.partyFacing_, facing);
			} catch (Exception e1) {
				// a spell that cannot be built or fired is dropped silently
			}
			break;
		case "Berserker":
			if (!applyBerserk(str))
				return false;

			break;
		case "Conjure":
			// hook is the Integer uid of the item to copy. The copy goes to the weapon slot when
			// the hero has bare hands, otherwise to an empty hand, otherwise to the floor when the
			// square can hold items.
			int item = (Integer) hook;

			if (heroParam.weaponItem_ == ItemModule.fistfootItemId_
					|| heroParam.handItem_ == 0) {
				ItemParam tempItem = ItemModule.copyItem(item);
				DungeonState.registerItem(tempItem.getUId(), true);

				if (heroParam.weaponItem_ == ItemModule.fistfootItemId_) {
					equipWeapon(tempItem);
				} else {
					equipHand(tempItem);
				}
			} else {
				if (DungeonState.getSquare(DungeonData.partyCoord_).mapParam.canHoldItems_) {

					ItemParam tempItem = ItemModule.copyItem(item);
					ItemSprite conjuredSprite = DungeonState
							.registerItem(tempItem.getUId(), true);

					// Floor placement uses (4 - facing) % 4. Example: facing 1 puts the item on
					// subsquare 3.
					conjuredSprite.param.subsquare_ = (-DungeonData.partyFacing_ + 4) % 4;

					DungeonState.getSquare(DungeonData.partyCoord_)
							.addItem(tempItem);
				} else {
					GameView.currentStage.messageView.addMessage(heroParam.name_
							+ " has nowhere to put the item.", 4);
					return false;
				}
			}
			break;
		case "Weakness":
			try {
				SpellCast cast = new SpellCast(str + "461");

				DungeonState.fireProjectileFrom(cast, DungeonData.partyCoord_,
						cast.spell.dist_, DungeonData.partyFacing_, facing);
			} catch (Exception e1) {
				// a spell that cannot be built or fired is dropped silently
			}
			break;

		case "Strip Defenses":
			try {
				SpellCast cast = new SpellCast(str + "664");

				DungeonState.fireProjectileFrom(cast, DungeonData.partyCoord_,
						cast.spell.dist_, DungeonData.partyFacing_, facing);
			} catch (Exception e1) {
				// a spell that cannot be built or fired is dropped silently
			}
			break;

		case "Fluxcage":

			// A wall square in front takes no cage. An existing cage is toggled and its count
			// reset; otherwise a new cage is added.
			if (!(DungeonState.getSquare(coord) instanceof WallSquare)) {

				FluxCage cage = DungeonState.getFluxCage(coord);

				if (cage != null) {// On map fluxcage

					cage.param.count_ = 0;
					cage.active ^= true;

					GameView.currentStage.setState(4);

				} else {
					DungeonState.addFluxCage(coord);

					GameView.currentStage.setState(4);
				}
			}
			break;
		case "Freeze":
			// Positions 0 to 3 and 5 are frozen for str ticks, as in War Cry. Monsters with effect
			// 26 are skipped.
			for (int i = 0; i < 6; i++) {
				monster = DungeonState.getMonsterAt(coord, i);

				if (!(monster == null)) {
					if (!monster.hasEffect(26)) {
						monster.param.timeCounter_ = -str;
					}
				}

				if (i == 3)
					i++;
			}
			break;
		case "Freeze Life":
			PlayData.freezeLife_ += str;
			break;
		case "ZO":
			try {
				SpellCast cast = new SpellCast(str + "6");

				cast.setCasterLevel(heroParam.jobLevel_[2]);

				DungeonState.fireProjectileFrom(cast, DungeonData.partyCoord_,
						cast.spell.dist_, DungeonData.partyFacing_, facing);
			} catch (Exception e1) {
				// a spell that cannot be built or fired is dropped silently
			}
			break;
		case "Anti-Ven":
			curePoison(str);

			GameView.currentStage.markHeroDirty(this);
			break;
		case "Ven Cloud":
			try {
				SpellCast cast = new SpellCast(str + "31");

				DungeonState.fireProjectileFrom(cast, DungeonData.partyCoord_,
						cast.spell.dist_, DungeonData.partyFacing_, facing);
			} catch (Exception e1) {
				// a spell that cannot be built or fired is dropped silently
			}
			break;
		case "Silence":
			try {
				SpellCast cast = new SpellCast(str + "523");

				DungeonState.fireProjectileFrom(cast, DungeonData.partyCoord_,
						cast.spell.dist_, DungeonData.partyFacing_, facing);
			} catch (Exception e1) {
				// a spell that cannot be built or fired is dropped silently
			}
			break;
		case "Light":

			// Resets the darkness counter before adding the magic torch.
			PlayData.darkCounter_ = 0;
			DungeonState.addMagicTorch(str);
			break;

		case "Sight":
			PlayData.magicVision_ += str;

			GameView.currentStage.setState(4);
			break;
		case "Steal":

			// Stealing needs bare hands or an empty hand. From the back row it also needs fighter
			// level 12.
			if (heroParam.weaponItem_ == ItemModule.fistfootItemId_
					|| heroParam.handItem_ == 0) {

				if (heroParam.jobLevel_[1] < 12
						&& ((heroParam.subsquare_ == 2 && PlayData.heroAtSub_[1] != -1)
						|| (heroParam.subsquare_ == 3 && PlayData.heroAtSub_[0] != -1))) {
					GameView.currentStage.messageView
							.addMessage(heroParam.name_
									+ " needs more skill to steal from the back row.",
									4);

					return false;
				}

				// Targets are picked like meleeAttack, but only immateriality blocks a monster;
				// effect 26 blocks only the monster at position 5.
				Monster victim = DungeonState.getMonsterAt(coord, 5);

				if (victim == null) {
					boolean[] immateriality = new boolean[4];

					int index = DungeonState.random.nextInt(2) + 2;

					int offset = (index - DungeonData.partyFacing_ + 4) % 4;
					victim = DungeonState.getMonsterAt(coord, offset);

					immateriality[offset] = victim != null && victim.param.isImmaterial_;

					if (victim == null || immateriality[offset]) {

						offset = (((index == 2) ? 3 : 2) - DungeonData.partyFacing_ + 4) % 4;
						victim = DungeonState.getMonsterAt(coord, offset);

						immateriality[offset] = victim != null && victim.param.isImmaterial_;

						if (victim == null || immateriality[offset]) {

							int side = DungeonState.random.nextInt(2);

							int left = (side - DungeonData.partyFacing_ + 4) % 4;
							int right = (3 - side - DungeonData.partyFacing_ + 4) % 4;
							victim = DungeonState.getMonsterAt(coord, left);

							immateriality[left] = victim != null && victim.param.isImmaterial_;

							// As in meleeAttack, right always maps to a front position flagged
							// earlier.
							if (victim == null || immateriality[right]
									|| immateriality[left]) {

								int otherSide = (side == 0) ? 1 : 0;
								left = (otherSide - DungeonData.partyFacing_ + 4) % 4;
								right = (3 - otherSide - DungeonData.partyFacing_ + 4) % 4;
								victim = DungeonState.getMonsterAt(coord, left);

								if (immateriality[right]
										|| (victim != null && victim.param.isImmaterial_)) {
									victim = null;
								}
							}
						}
					}
				} else if ((victim.param.isImmaterial_) || victim.hasEffect(26)) {
					victim = null;
				}

				if (victim != null) {
					// Success chance in percent is level*3 + str - dexterity/4. Example: level 5,
					// str 10 and dexterity 40 give 15. A failed roll still counts as a cast and
					// gives experience.
					if (DungeonState.random.nextInt(100) < (heroParam.jobLevel_[1] * 3 + str - victim.param.status_.dexterity_ / 4)) {
						if (victim.param.carryingItem_.size() != 0) {

							int itemSlot = victim.param.carryingItem_.remove(DungeonState.random
									.nextInt(victim.param.carryingItem_.size()));

							ItemParam stolenItem = ItemModule
									.getItem(itemSlot);

							// The stolen item goes to the weapon slot with bare hands, and
							// otherwise to the empty hand.
							if (heroParam.weaponItem_ == ItemModule.fistfootItemId_) {
								equipWeapon(stolenItem);
							} else {
								equipHand(stolenItem);
							}
						} else {
							GameView.currentStage.messageView.addMessage(
									victim.data.name_
											+ " has nothing to steal.", 4);
						}
					}
				}

			} else {

				GameView.currentStage.messageView.addMessage(heroParam.name_
						+ " needs a free hand to steal.", 4);

				return false;
			}

			break;
		case "Slow":
			try {
				SpellCast cast = new SpellCast(str + "362");

				DungeonState.fireProjectileFrom(cast, DungeonData.partyCoord_,
						cast.spell.dist_, DungeonData.partyFacing_, facing);
			} catch (Exception e1) {
				// a spell that cannot be built or fired is dropped silently
			}
			break;
		case "Slowfall":

			// Adds the power to the float counter, and shows the message only when slow falling
			// was off.
			PlayData.floatCounter_ += str;
			if (!DungeonState.isSlowFalling) {
				GameView.currentStage.messageView.addMessage("Slowfall active.", 4);
			}
			DungeonState.isSlowFalling = true;
			break;
		case "Good Berries":
			int num = 0;

			// When str is above 0, the berry effect strings become 2*jobLevel_[3] + str for health
			// and for stamina.
			ItemParam tempItem = ItemModule.createItem(Def.ITEM_GOOD_BERRIES);

			ItemSprite berrySprite = DungeonState.registerItem(tempItem.getUId(), true);

			if (str > 0) {
				berrySprite.data.effect_[0] = "health,"
						+ (2 * heroParam.jobLevel_[3] + str);
				berrySprite.data.effect_[1] = "stamina,"
						+ (2 * heroParam.jobLevel_[3] + str);
			}

			// Between 1 and jobLevel_[3]/6 + 1 berries are made. Example: level 12 gives 1 to 3.
			int berries = DungeonState.random.nextInt(heroParam.jobLevel_[3] / 6 + 1) + 1;

			if (heroParam.weaponItem_ == ItemModule.fistfootItemId_) {
				equipWeapon(tempItem);
				num++;
			}

			if (num < berries && heroParam.handItem_ == 0) {
				if (num > 0) {
					equipHand(DungeonState.createItemEntry(Def.ITEM_GOOD_BERRIES, true).param);
				} else {
					equipHand(tempItem);
				}

				num++;
			}
			if (num < berries
					&& DungeonState.getSquare(DungeonData.partyCoord_).mapParam.canHoldItems_) {

				berrySprite.param.subsquare_ = (-DungeonData.partyFacing_ + 4) % 4;

				while (num < berries) {
					// The first berry placed reuses tempItem's sprite; each later berry gets a new
					// entry.
					ItemSprite extraBerry = num > 0 ? DungeonState.createItemEntry(Def.ITEM_GOOD_BERRIES, true) : berrySprite;

					extraBerry.param.subsquare_ = berrySprite.param.subsquare_;
					DungeonState.getSquare(DungeonData.partyCoord_)
							.addItem(extraBerry.param);
					num++;
				}
			}

			// No berry could be placed anywhere, so the cast fails.
			if (num == 0) {
				GameView.currentStage.messageView.addMessage(heroParam.name_
						+ " has nowhere to put the berries.", 4);
				return false;
			}
			break;
		case "Ruiner":
			try {
				// The five suffixes are fired in order. An exception stops the ones left.
				int[] spells = new int[] { 461, 363, 362, 664, 523 };

				for (int i = 0; i < spells.length; i++) {
					SpellCast cast = new SpellCast(str + "" + spells[i]);

					DungeonState.fireProjectileFrom(cast,
							DungeonData.partyCoord_, cast.spell.dist_,
							DungeonData.partyFacing_, facing);
				}

			} catch (Exception e1) {
				// a spell that cannot be built or fired is dropped silently
			}
			break;
		case "Shield Party":

			for (int i = 0; i < PlayData.numHeroes_; i++) {
				HeroInstance hero = DungeonState.getHeroAt(i);

				hero.applyShield(str);
			}
			break;
		case "SpellShield Party":

			for (int i = 0; i < PlayData.numHeroes_; i++) {
				HeroInstance hero = DungeonState.getHeroAt(i);

				hero.applySpellShield(str);
			}
			break;
		case "Stat Boost":
			// hook is an int[] of at least 9 entries: five stat boosts, then four job-level
			// boosts.
			int[] catArr = (int[]) hook;

			heroParam.statusBoost_.strength_ += catArr[0];
			heroParam.statusBoost_.dexterity_ += catArr[1];
			heroParam.statusBoost_.vitality_ += catArr[2];
			heroParam.statusBoost_.intelligence_ += catArr[3];
			heroParam.statusBoost_.wisdom_ += catArr[4];

			if (catArr[5] != 0) {
				heroParam.jobBoost_[0] += catArr[5];
			}
			if (catArr[6] != 0) {
				heroParam.jobBoost_[1] += catArr[6];
			}
			if (catArr[7] != 0) {
				heroParam.jobBoost_[2] += catArr[7];
			}
			if (catArr[8] != 0) {
				heroParam.jobBoost_[3] += catArr[8];
			}

			heroParam.sumParamater();
			break;

		default:
			// unknown names before 'G' still count as a cast
			if (name.charAt(0) < 'G') {
				break;
			}
			return false;
		}

		// The shared exit for successful casts, so each of them gives one experience unit in the
		// cast's category.
		gainSkillXp(category, 1);

		return true;
	}

	public ItemParam unequipFeet() {
		// With an empty slot nothing changes, and the return value is getItem(0).
		int index = heroParam.feetItem_;

		if (index != 0) {

			heroParam.feetItem_ = 0;
			heroParam.calcParamater();

			ItemSprite sprite = DungeonState
					.getItemEntry(index);

			sprite.restorePic();
		}

		return ItemModule.getItem(index);
	}

	/**
	 * Same update order as equipHand, plus state 3 because the weapon changed.
	 */
	public void equipWeapon(ItemParam param) {
		if (param == null)
			return;

		heroParam.weaponItem_ = param.getUId();
		heroParam.calcParamater();

		ItemSprite item = DungeonState
				.getItemEntry(param.getUId());
		// Uses the same picture rules as the constructor's weapon handling: updateFrame for a
		// torch, and the equipped picture for type 0, type 1 or a scroll.
		if (item.param.getItemId() == Def.ITEM_TORCH) {
			((TorchSprite) item).updateFrame();
		} else if (item.param.getData().type_ == 0
				|| item.param.getData().type_ == 1
				|| item.param.getItemId() == Def.ITEM_SCROLL) {
			item.showEquipPic();
		}

		heroParam.calcLoad();

		GameView.currentStage.markHeroDirty(this);

		DungeonState.refreshLevelView();

		GameView.currentStage.setState(1);

		GameView.currentStage.setState(3);
	}

	public ItemParam unequipHand() {
		int slot = heroParam.handItem_;

		if (slot != 0) {
			heroParam.handItem_ = 0;

			heroParam.calcParamater();

			ItemSprite sprite = DungeonState
					.getItemEntry(slot);

			// A torch goes back to its stored frame and the view is refreshed. A type-1 item gets
			// its normal picture back.
			if (sprite.param.getItemId() == Def.ITEM_TORCH) {
				((TorchSprite) sprite).resetFrame();

				DungeonState.refreshLevelView();
			} else if (sprite.param.getData().type_ == 1) {
				sprite.restorePic();
			}

			GameView.currentStage.markHeroDirty(this);

			DungeonState.refreshLevelView();

			GameView.currentStage.setState(1);
		}

		return ItemModule.getItem(slot);
	}

	public final void curePoison(int power) {
		// Curing is negative poison, so addPoison decides how far it falls.
		heroParam.addPoison(-power);
	}

	public ItemParam unequipHead() {

		int index = heroParam.headItem_;

		if (index != 0) {

			heroParam.headItem_ = 0;

			heroParam.calcParamater();

			ItemSprite sprite = DungeonState
					.getItemEntry(index);

			sprite.restorePic();
		}

		return ItemModule.getItem(index);
	}

	/**
	 * Clears the slot whether or not it held an item, and leaves the sprite as it is.
	 */
	public ItemParam removePackItem(int index) {

		int id = heroParam.packItem_[index];

		heroParam.packItem_[index] = 0;

		heroParam.calcLoad();

		return ItemModule.getItem(id);
	}

	public ItemParam unequipLegs() {
		int index = heroParam.legsItem_;

		if (index != 0) {
			heroParam.legsItem_ = 0;
			heroParam.calcParamater();

			ItemSprite sprite = DungeonState
					.getItemEntry(index);

			sprite.restorePic();
		}

		return ItemModule.getItem(index);
	}

	public ItemParam removeQuiverItem(int index) {

		int id = heroParam.quiverItem_[index];

		heroParam.quiverItem_[index] = 0;

		heroParam.calcLoad();

		return ItemModule.getItem(id);
	}

	public ItemParam unequipNeck() {
		int id = heroParam.neckItem_;

		if (id != 0) {
			heroParam.neckItem_ = 0;
			heroParam.calcParamater();

			ItemSprite sprite = DungeonState
					.getItemEntry(id);

			sprite.restorePic();

			// Taking off an Illumlet lowers the shared amulet count and redraws the level.
			if (sprite.param.getItemId() == Def.ITEM_NECK_ILLUMLET) {
				DungeonState.amuletCount--;

				DungeonState.refreshLevelView();
			}
		}

		return ItemModule.getItem(id);
	}

	public final boolean applyBerserk(int str) {
		// Fails when the current berserk duration is already at least str. A later cast only
		// extends the duration; it does not refresh the pools.
		if ((heroParam.berserkCnt_ >= str)) {
			return false;
		}

		// The first activation sets berserk strength to strength/4 + 1 and berserk health to
		// vitality/3 + 1. Example: strength 40 and vitality 30 give 11 each.
		if ((heroParam.berserkCnt_ == 0)) {
			heroParam.berserkStr_ = heroParam.statusBase_.strength_ / 4 + 1;
			heroParam.berserkHealth_ = heroParam.status_.vitality_ / 3 + 1;

			heroParam.berserkStr_ = heroParam.status_.strength_ / 4 + 1;
			heroParam.berserkHealth_ = heroParam.status_.vitality_ / 3 + 1;

			heroParam.sumParamater();
		}

		heroParam.berserkCnt_ = str;

		return true;
	}

	public ItemParam removePouchOne() {
		int id = heroParam.pouchItem1_;

		heroParam.pouchItem1_ = 0;

		heroParam.calcLoad();

		return ItemModule.getItem(id);
	}

	public void applyShield(int str) {
		// The defense boost is replaced, not added, and only by a stronger value. Example: a boost
		// of 10 ignores str 8.
		if (heroParam.statusBoost_.defense_ >= str)
			return;

		heroParam.statusBoost_.defense_ = str;

		heroParam.sumParamater();

		GameView.currentStage.markHeroDirty(this);
	}

	public ItemParam removePouchTwo() {
		int id = heroParam.pouchItem2_;

		heroParam.pouchItem2_ = 0;

		heroParam.calcLoad();

		return ItemModule.getItem(id);
	}

	public void applySpellShield(int str) {
		if (heroParam.statusBoost_.magicResist_ >= str) // Shield is already
			// better
			return;

		heroParam.statusBoost_.magicResist_ = str;

		heroParam.sumParamater();

		GameView.currentStage.markHeroDirty(this);
	}

	public ItemParam unequipTorso() {
		int index = heroParam.torsoItem_;

		if (index != 0) {
			heroParam.torsoItem_ = 0;
			heroParam.calcParamater();

			ItemSprite sprite = DungeonState
					.getItemEntry(index);

			sprite.restorePic();
		}

		return ItemModule.getItem(index);
	}

	public final boolean usePotion(int slot) {
		// slot is the item uid, and the item id selects the effect. Unknown ids, or a stat already
		// above 150, return false. The defense and magic-resistance potions return true without
		// effect when an equal or stronger boost is active.
		ItemParam potion = ItemModule.getItem(slot);

		int itemId = potion.getItemId();

		switch (itemId) {

		case 20:
			curePoison(potion.potionPow_);
			break;
		case 24:
			heroParam.addSilence(-potion.potionPow_);
			break;
		case 10:
			heroParam.addHealth(potion.potionPow_);

			// Wound cures: a random 0 to castPow-1 plus castPow/3. Example: castPow 6 allows 2 to
			// 7 cures.
			int chance = DungeonState.random.nextInt(potion.potionCastPow_);

			int sum = chance + potion.potionCastPow_ / 3;

			if ((sum == 0 && potion.potionCastPow_ > 4)) {
				sum += (potion.potionCastPow_ - 4);
			}

			if (sum > 0) {
				if (heroParam.isHashurt()) {
					List<Integer> hurtParts = new ArrayList<Integer>(6);
					hurtParts.add(0);
					hurtParts.add(1);
					hurtParts.add(2);
					hurtParts.add(3);
					hurtParts.add(4);
					hurtParts.add(5);

					int count = 0;
					// The walk starts at a random part, removing each part it tries. It stops
					// after six tries or when the cure count runs out.
					int index = DungeonState.random.nextInt(6);

					while (sum > 0 && count < 6) {
						if (heroParam.cureHurt(hurtParts.remove(index))) {
							sum--;
						}

						count++;

						if (count < 6) {
							// The index moves on by one, wrapping within the parts still left.
							// Example: start 4, removing part 4 leaves five parts, and 5 % 5 = 0
							// makes part 0 next.
							index++;
							index %= (6 - count);
						}
					}
				}
			}

			break;
		case 11:
			heroParam.addStamina(potion.potionPow_);
			break;
		case 12:
			heroParam.addMana(potion.potionPow_);
			break;
		case 13:
			// The cap checks the current total before the boost is added, so a result can end
			// above 150.
			if (heroParam.status_.strength_ > 150)
				return false;

			heroParam.statusBoost_.strength_ += potion.potionPow_;
			heroParam.sumParamater();
			break;
		case 14:
			if (heroParam.status_.dexterity_ > 150)
				return false;

			heroParam.statusBoost_.dexterity_ += potion.potionPow_;
			heroParam.sumParamater();
			break;
		case 15:
			if (heroParam.status_.vitality_ > 150)
				return false;

			heroParam.statusBoost_.vitality_ += potion.potionPow_;
			heroParam.sumParamater();
			break;
		case 16:
			if (heroParam.status_.intelligence_ > 150)
				return false;

			heroParam.statusBoost_.intelligence_ += potion.potionPow_;
			heroParam.sumParamater();
			break;
		case 17:
			if (heroParam.status_.wisdom_ > 150)
				return false;

			heroParam.statusBoost_.wisdom_ += potion.potionPow_;

			heroParam.sumParamater();
			break;
		case 19:
			// an equal or stronger boost is already active
			if (heroParam.statusBoost_.magicResist_ >= potion.potionPow_)
				return true;

			// Unlike applySpellShield, this adds to the existing boost. Example: boost 10 and
			// power 15 give 25.
			heroParam.statusBoost_.magicResist_ += potion.potionPow_;
			heroParam.sumParamater();
			break;
		case 18:
			// an equal or stronger boost is already active
			if (heroParam.statusBoost_.defense_ >= potion.potionPow_) {
				return true;
			}

			heroParam.statusBoost_.defense_ += potion.potionPow_;
			heroParam.sumParamater();
			break;
		case 25:
			int cursedId = 0;

			// Checks weapon, hand, head, neck, torso, legs and feet in that order, and weakens
			// only the first cursed item found. The weapon slot is checked without a 0 test.
			if (ItemModule.getItem(heroParam.weaponItem_).cursed_ > 0) {
				cursedId = heroParam.weaponItem_;
			} else if (heroParam.handItem_ != 0
					&& ItemModule.getItem(heroParam.handItem_).cursed_ > 0) {
				cursedId = heroParam.handItem_;
			} else if (heroParam.headItem_ != 0
					&& ItemModule.getItem(heroParam.headItem_).cursed_ > 0) {
				cursedId = heroParam.headItem_;
			} else if (heroParam.neckItem_ != 0
					&& ItemModule.getItem(heroParam.neckItem_).cursed_ > 0) {
				cursedId = heroParam.neckItem_;
			} else if (heroParam.torsoItem_ != 0
					&& ItemModule.getItem(heroParam.torsoItem_).cursed_ > 0) {
				cursedId = heroParam.torsoItem_;
			} else if (heroParam.legsItem_ != 0
					&& ItemModule.getItem(heroParam.legsItem_).cursed_ > 0) {
				cursedId = heroParam.legsItem_;
			} else if (heroParam.feetItem_ != 0
					&& ItemModule.getItem(heroParam.feetItem_).cursed_ > 0) {
				cursedId = heroParam.feetItem_;
			}
			if (cursedId == 0) {
				break;
			}
			ItemParam uncursedItem = ItemModule.getItem(cursedId);

			uncursedItem.addCurse(potion.potionPow_);

			// Only a curse brought down to 0 shows a message. A cursed weapon or hand item also
			// moves the stage to state 4.
			if (uncursedItem.cursed_ == 0) {
				GameView.currentStage.messageView.addMessage("The curse on "
						+ uncursedItem.getData().name_ + " is broken.", 4);

				GameView.currentStage.setState(1);

				if (cursedId == heroParam.weaponItem_
						|| cursedId == heroParam.handItem_) {
					GameView.currentStage.setState(4);
				}
			}

			break;
		default:
			return false;
		}

		return true;
	}

	public ItemParam unequipWeapon() {

		int index = heroParam.weaponItem_;

		int fistId = ItemModule.fistfootItemId_;
		// Fists cannot be removed. In that case nothing changes and the fist item is returned.
		if (index != fistId) {
			heroParam.weaponItem_ = fistId;

			heroParam.calcParamater();

			ItemSprite sprite = DungeonState
					.getItemEntry(index);

			if (sprite.param.getItemId() == Def.ITEM_TORCH) {
				((TorchSprite) sprite).resetFrame();
			} else if (sprite.param.getData().type_ == 0
					|| sprite.param.getData().type_ == 1
					|| sprite.param.getItemId() == Def.ITEM_SCROLL) {
				sprite.restorePic();
			}

			heroParam.calcLoad();

			GameView.currentStage.markHeroDirty(this);

			DungeonState.refreshLevelView();

			GameView.currentStage.setState(1);

			GameView.currentStage.setState(3);
		}

		return ItemModule.getItem(index);
	}

	public final void updateSurvival() {
		// Stamina drain: food below 50 costs max/25 + 1 and food below 100 costs max/50 + 1, with
		// the same amounts for water below 75 or 100. Example: max 100, food 40 and water 90 cost
		// 5 + 3 = 8.
		if (heroParam.food_ < 50) {
			heroParam.addStamina(-heroParam.maxStamina_ / 25 - 1);
		} else if (heroParam.food_ < 100) {
			heroParam.addStamina(-heroParam.maxStamina_ / 50 - 1);
		}

		if (heroParam.water_ < 75) {
			heroParam.addStamina(-heroParam.maxStamina_ / 25 - 1);
		} else if (heroParam.water_ < 100) {
			heroParam.addStamina(-heroParam.maxStamina_ / 50 - 1);
		}

		// A load above twice the maximum costs another max/50 + 1.
		if (heroParam.load_ > heroParam.maxLoad_ * 2f) {
			heroParam.addStamina(-heroParam.maxStamina_ / 50 - 1);
		}

		int percent = (int) (100f * ((float) heroParam.stamina_ / (float) heroParam.maxStamina_));

		// The threshold is 10 percent, lowered by 5 for each step of difficulty below 0. Example:
		// difficulty -2 gives 0, so no damage is ever taken.
		int min = 10;
		if (DungeonState.difficulty < 0) {
			min += 5 * DungeonState.difficulty;
		}

		if (percent < min) {

			// The damage is max health/25 plus 0 to 3, as type 2, so it never wakes a sleeping
			// party.
			applyDamage((int) (heroParam.maxHealth_ / 25f)
					+ DungeonState.random.nextInt(4), 2);

			GameView.currentStage.setState(1);
		}

		GameView.currentStage.markHeroDirty(this);
	}
}
