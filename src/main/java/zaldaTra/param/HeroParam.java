/*
 * Keeps one party member's state and turns it into the effective values the rest of the game
 * reads. Values come in layers: permanent base values, temporary boosts that the time-passing
 * methods step toward zero, and equipment additions. calcParamater rebuilds the equipment
 * additions from the effect strings of the seven worn slots, then sumParamater adds the layers
 * together, caps them and recomputes carrying capacity. Methods that change a base or boost value
 * end by calling one of those two. load calls calcParamater because save does not write the
 * derived fields, and save and load must list fields in the same order.
 */
package zaldaTra.param;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Parameters of a single hero in the party.
 */
public class HeroParam implements Cloneable {
	public String		name_;
	
	public String		lastName_;

	/**
	 * Compared with PlayData.partyLeader_ in calcLoad to decide whether this hero also carries the
	 * in-hand item.
	 */
	public int		number_ = -1;
	public int		subsquare_ = -1;
	
	/**
	 * Start full; addFood and addWater keep them between 10 and 1000.
	 */
	public int		food_ = 1000;
	public int		water_ = 1000;
	public boolean		isLeader_ = false;
	public boolean		isDead_ = false;
	public boolean		isWeaponReady_ = true;
	public boolean		isPoisoned_ = false;
	public boolean		isSilenced_ = false;

	public SpecialAbilityParam abilities_[];
	
	public String		picName_;
	
	// equipped item ids, 0 means empty
	public int		weaponItem_ = 0;
	public int		headItem_ = 0;
	public int		torsoItem_ = 0;
	public int		legsItem_ = 0;
	public int		feetItem_ = 0;
	public int		handItem_ = 0;
	public int		neckItem_ = 0;
	public int		pouchItem1_ = 0;
	public int		pouchItem2_ = 0;
	/**
	 * Pack and quiver slots hold item unique ids like the worn slots, but only the seven worn
	 * slots feed equipEffect; these count toward load_ only.
	 */
	public int packItem_[] = new int[16];
	public int quiverItem_[] = new int[6];

	/**
	 * Current pools; sumParamater pulls each down to its maximum, and the add methods clamp them
	 * into 0..maximum.
	 */
	public int		health_;
	public int		maxHealthBase_;
	public int		mana_;
	public int		maxManaBase_;
	public int		stamina_;
	public int		maxStaminaBase_;

	/**
	 * statusBase_ is the permanent layer that levelGain raises; statusBoost_ is the temporary
	 * layer, raised by food, lowered by spells and moved one step toward zero per timePassStatus
	 * call.
	 */
	public StatusParam statusBase_ = new StatusParam();
	public StatusParam statusBoost_ = new StatusParam();

	/**
	 * sumParamater adds these after capping, so strength and health can pass their limits while
	 * berserkCnt_ runs; timePassBerserk clears them when it ends.
	 */
	public int		berserkCnt_ = 0;
	public int		berserkStr_ = 0;
	public int		berserkHealth_ = 0;

	// fighter, ninja, wizard, priest
	public int[]		jobLevelBase_ = { 0, 0, 0, 0 };
	/**
	 * Temporary level changes from food; sumParamater trims them so the total stays within
	 * Def.JOB_MAX_LEVEL, and timePassLevelBoost steps them toward zero.
	 */
	public int[]		jobBoost_ = { 0, 0, 0, 0 };
	/**
	 * Experience toward the next base level; levelGain resets it to 0.
	 */
	public int[]		jobExp_ = { 0, 0, 0, 0 };

	/**
	 * Derived maximums: the base value plus the equipment total in the matching Add field, both
	 * rebuilt by calcParamater.
	 */
	public int		maxHealth_;
	public int		maxHealthAdd_;
	public int		maxMana_;
	public int		maxManaAdd_;
	public int		maxStamina_;
	public int		maxStaminaAdd_;
	/**
	 * One flag per body part index from Def; setHurt and cureHurt report whether the flag actually
	 * changed.
	 */
	public boolean		isHurts_[] = new boolean[Def.HURT_CAPACITY];
	public int		silenceCount_ = 0;
	public int		invisibleCount_ = 0;
	public int		poison_ = 0;
	public int		spellCount_ = 0;
	public int		weaponCount_ = 0;
	public int timeCount_ = 0;
	public int		poisonCount_ = 0;
	public int		walkCount_ = 0;
	public int		kuswordCount_ = 0;
	public int		rosbowCount_ = 0;
	public String		currentSpell_ = "";
	/**
	 * Counts down calls to timePassLevelBoost; boosts decay only when it reaches 0, so they move
	 * every fourth call.
	 */
	public int		levelBoostChange_ = 3;

	/**
	 * load_ is the carried weight summed by calcLoad; maxLoad_ comes from strength and stamina
	 * through calcMaxLoad.
	 */
	public float		load_;
	public float		maxLoad_;

	/**
	 * Effective values rebuilt by calcParamater and sumParamater; statusAdd_ and jobLevelAdd_ hold
	 * the equipment contributions.
	 */
	public int[]		jobLevel_ = { 0, 0, 0, 0 };
	public StatusParam status_ = new StatusParam();
	public StatusParam statusAdd_ = new StatusParam();
	public int[]		jobLevelAdd_ = { 0, 0, 0, 0 };

	@Override
	public HeroParam clone() {
		HeroParam hParam = null;

		try {
			// Object.clone copies fields as they are, so the copy's arrays and StatusParam fields
			// start out as the same objects as this hero's, and each is given its own below.
			hParam = (HeroParam) super.clone();

			hParam.name_ = name_;
			hParam.lastName_ = lastName_;
			hParam.picName_ = picName_;

			// items get new unique ids
			hParam.weaponItem_ = ItemModule.copyItem2UID(weaponItem_);
			hParam.headItem_ = ItemModule.copyItem2UID(headItem_);
			hParam.torsoItem_ = ItemModule.copyItem2UID(torsoItem_);
			hParam.legsItem_ = ItemModule.copyItem2UID(legsItem_);
			hParam.feetItem_ = ItemModule.copyItem2UID(feetItem_);
			hParam.handItem_ = ItemModule.copyItem2UID(handItem_);
			hParam.neckItem_ = ItemModule.copyItem2UID(neckItem_);

			hParam.pouchItem1_ = ItemModule.copyItem2UID(pouchItem1_);
			hParam.pouchItem2_ = ItemModule.copyItem2UID(pouchItem2_);

			// Each pack and quiver slot is duplicated under a new id, so the copy never shares an
			// item id with the original.
			hParam.packItem_ = new int[packItem_.length];
			for(int i=0;i<packItem_.length;i++){
				hParam.packItem_[i] = ItemModule.copyItem2UID(packItem_[i]);
			}

			hParam.quiverItem_ = new int[quiverItem_.length];
			for(int i=0;i<quiverItem_.length;i++){
				hParam.quiverItem_[i] = ItemModule.copyItem2UID(quiverItem_[i]);
			}

			hParam.statusBase_ = statusBase_.clone();
			hParam.statusBoost_ = statusBoost_.clone();
			hParam.jobLevelBase_ = new int[jobLevelBase_.length];
			for (int i = 0; i < hParam.jobLevelBase_.length; i++)
				hParam.jobLevelBase_[i] = jobLevelBase_[i];
			hParam.jobExp_ = new int[jobExp_.length];
			for (int i = 0; i < hParam.jobExp_.length; i++)
				hParam.jobExp_[i] = jobExp_[i];
			hParam.jobBoost_ = new int[jobBoost_.length];
			for (int i = 0; i < hParam.jobBoost_.length; i++)
				hParam.jobBoost_[i] = jobBoost_[i];
			if (abilities_ != null)
				for (int i = 0; i < hParam.abilities_.length; i++)
					hParam.abilities_[i] = abilities_[i];
			hParam.isHurts_ = new boolean[isHurts_.length];
			for (int i = 0; i < hParam.isHurts_.length; i++)
				hParam.isHurts_[i] = isHurts_[i];

			hParam.currentSpell_ = currentSpell_;

			// The derived values get their own objects too, then are rebuilt for the copy.
			hParam.jobLevel_ = new int[jobLevel_.length];
			hParam.statusAdd_ = new StatusParam();
			// Fills status_, the maximums and jobLevel_ of the copy from its own base, boost and
			// equipment; the fresh jobLevel_ and statusAdd_ above keep this from writing into the
			// original's objects.
			hParam.calcParamater();

		} catch (CloneNotSupportedException ce) {
			// If this is reached, hParam is still null and null is returned.
			ce.printStackTrace();
		}

		return hParam;
	}
	
	public void save(ObjectOutputStream buffer) throws IOException {

		// load reads these back one by one in this exact order, so adding, removing or reordering
		// a field here needs the same change in load, and files written before the change will no
		// longer line up.
		buffer.writeInt(number_);
		buffer.writeInt(subsquare_);

		buffer.writeInt(food_);
		buffer.writeInt(water_);

		buffer.writeBoolean(isLeader_);
		buffer.writeBoolean(isDead_);
		buffer.writeBoolean(isWeaponReady_);
		buffer.writeBoolean(isPoisoned_);
		buffer.writeBoolean(isSilenced_);

		// writeUTF needs non-null strings, so name_, lastName_ and picName_ must be set before
		// saving.
		buffer.writeUTF(name_);
		buffer.writeUTF(lastName_);
		buffer.writeUTF(picName_);

		buffer.writeInt(weaponItem_);
		buffer.writeInt(headItem_);
		buffer.writeInt(torsoItem_);
		buffer.writeInt(legsItem_);
		buffer.writeInt(feetItem_);
		buffer.writeInt(handItem_);
		buffer.writeInt(neckItem_);

		buffer.writeInt(pouchItem1_);
		buffer.writeInt(pouchItem2_);

		// Arrays and StatusParam objects go through writeObject, which throws unless their classes
		// are serializable.
		buffer.writeObject(packItem_);
		buffer.writeObject(quiverItem_);

		buffer.writeInt(health_);
		buffer.writeInt(maxHealthBase_);
		buffer.writeInt(mana_);
		buffer.writeInt(maxManaBase_);
		buffer.writeInt(stamina_);
		buffer.writeInt(maxStaminaBase_);

		buffer.writeObject(statusBase_);
		buffer.writeObject(statusBoost_);
		buffer.writeObject(jobLevelBase_);
		buffer.writeObject(jobBoost_);
		buffer.writeObject(jobExp_);

		buffer.writeFloat(load_);
		buffer.writeFloat(maxLoad_);

		buffer.writeObject(abilities_);
		buffer.writeObject(isHurts_);

		// invisibleCount_ is written here every time; load reads it back only when
		// PlayData.saveVersion_ is non-zero.
		buffer.writeInt(silenceCount_);
		buffer.writeInt(invisibleCount_);
		buffer.writeInt(poison_);
		buffer.writeInt(spellCount_);
		buffer.writeInt(weaponCount_);
		buffer.writeInt(timeCount_);
		buffer.writeInt(poisonCount_);
		buffer.writeInt(walkCount_);
		buffer.writeInt(kuswordCount_);
		buffer.writeInt(rosbowCount_);

		buffer.writeUTF(currentSpell_);

		buffer.writeInt(levelBoostChange_);
	}
	
	public void load(ObjectInputStream buffer) throws IOException,
			ClassNotFoundException {
		// Reads fields in save's order; PlayData.saveVersion_ must already hold the file's
		// version, because it decides whether invisibleCount_ is present.
		number_ = buffer.readInt();
		subsquare_ = buffer.readInt();

		food_ = buffer.readInt();
		water_ = buffer.readInt();

		isLeader_ = buffer.readBoolean();
		isDead_ = buffer.readBoolean();
		isWeaponReady_ = buffer.readBoolean();
		isPoisoned_ = buffer.readBoolean();
		isSilenced_ = buffer.readBoolean();

		name_ = buffer.readUTF();
		lastName_ = buffer.readUTF();
		picName_ = buffer.readUTF();

		weaponItem_ = buffer.readInt();
		headItem_ = buffer.readInt();
		torsoItem_ = buffer.readInt();
		legsItem_ = buffer.readInt();
		feetItem_ = buffer.readInt();
		handItem_ = buffer.readInt();
		neckItem_ = buffer.readInt();

		pouchItem1_ = buffer.readInt();
		pouchItem2_ = buffer.readInt();

		// The arrays read here replace the hero's own, so their lengths come from the file.
		packItem_ = (int[]) buffer.readObject();
		quiverItem_ = (int[]) buffer.readObject();

		health_ = buffer.readInt();
		maxHealthBase_ = buffer.readInt();
		mana_ = buffer.readInt();
		maxManaBase_ = buffer.readInt();
		stamina_ = buffer.readInt();
		maxStaminaBase_ = buffer.readInt();

		statusBase_ = (StatusParam) buffer.readObject();
		statusBoost_ = (StatusParam) buffer.readObject();
		jobLevelBase_ = (int[]) buffer.readObject();
		jobBoost_ = (int[]) buffer.readObject();
		jobExp_ = (int[]) buffer.readObject();

		load_ = buffer.readFloat();
		maxLoad_ = buffer.readFloat();

		abilities_ = (SpecialAbilityParam[]) buffer.readObject();
		isHurts_ = (boolean[]) buffer.readObject();

		silenceCount_ = buffer.readInt();

                if (PlayData.saveVersion_ != 0) {
                    // saves with a non-zero version carry the invisibility count here
                    invisibleCount_ = buffer.readInt();
                }

		poison_ = buffer.readInt();
		spellCount_ = buffer.readInt();
		weaponCount_ = buffer.readInt();
		timeCount_ = buffer.readInt();
		poisonCount_ = buffer.readInt();
		walkCount_ = buffer.readInt();
		kuswordCount_ = buffer.readInt();
		rosbowCount_ = buffer.readInt();

		currentSpell_ = buffer.readUTF();
		levelBoostChange_ = buffer.readInt();

		// status_, statusAdd_, the maximums and jobLevel_ are not stored, so they are rebuilt here
		// from the loaded base, boost and equipment.
		calcParamater();
	}
	
	/**
	 * Combines the layers without re-reading equipment: statusAdd_, the max Add values and
	 * jobLevelAdd_ are used as the last calcParamater left them, so this is the lighter call when
	 * only base or boost values changed.
	 */
	public void sumParamater() {
		status_ = statusBase_.clone();
		maxHealth_ = maxHealthBase_;
		maxMana_ = maxManaBase_;
		maxStamina_ = maxStaminaBase_;

		// Seeds jobLevel_ with the base levels; the capping loop below adds equipment and boost.
		for (int i = 0; i < jobLevel_.length; i++)
			jobLevel_[i] = jobLevelBase_[i];

		status_.add(statusAdd_);
		status_.add(statusBoost_);
		// Clamping runs before berserk strength is added, so berserk strength is not subject to
		// it.
		status_.clampStatus();
		status_.strength_ += berserkStr_;

		// Each pool is cut down to its new maximum but never raised; berserkHealth_ is added after
		// the cut, so health can sit above maxHealth_ during berserk.
		maxHealth_ = maxHealthBase_ + maxHealthAdd_;
		if (health_ > maxHealth_)
			health_ = maxHealth_;
		health_ += berserkHealth_;

		maxMana_ = maxManaBase_ + maxManaAdd_;
		if (mana_ > maxMana_)
			mana_ = maxMana_;

		maxStamina_ = maxStaminaBase_ + maxStaminaAdd_;
		if (stamina_ > maxStamina_)
			stamina_ = maxStamina_;

		// job levels are limited to 15
		for (int i = 0; i < Def.JOB_MAX; i++) {
			// Example with a cap of 15: base 12, equipment 2 and boost 4 give 18, so jobBoost_
			// becomes 15 - 14 = 1 and the level 15. The trimmed boost is stored, so the excess is
			// gone for good. If base plus equipment alone passes the cap, the boost becomes 0.
			jobLevel_[i] = jobLevel_[i] + jobLevelAdd_[i] + jobBoost_[i];
			if (jobLevel_[i] > Def.JOB_MAX_LEVEL) {
				jobBoost_[i] = Def.JOB_MAX_LEVEL - (jobLevelBase_[i] + jobLevelAdd_[i]);
				if (jobBoost_[i] < 0)
					jobBoost_[i] = 0;
				jobLevel_[i] = Def.JOB_MAX_LEVEL;
			}else if(jobLevel_[i]<-15){
				jobBoost_[i] = jobLevelBase_[i]+jobLevelAdd_[i]-15;
				if(jobBoost_[i]>0)	jobBoost_[i]=0;
				jobLevel_[i] = 0;
			}
		}

		// maxLoad_ depends on the new strength and stamina, so it is recomputed last.
		calcMaxLoad();
	}

	/**
	 * Full rebuild: zeroes the equipment additions, gathers them again from the seven worn slots
	 * through equipEffect, then hands over to sumParamater. Call this after any change to worn
	 * items; pouch, pack and quiver items add no effects.
	 */
	public void calcParamater() {
		status_ = statusBase_.clone();
		maxHealth_ = maxHealthBase_;
		maxMana_ = maxManaBase_;
		maxStamina_ = maxStaminaBase_;

		for (int i = 0; i < jobLevel_.length; i++) {
			jobLevel_[i] = jobLevelBase_[i] + jobBoost_[i];
		}

		statusAdd_.init();

		maxManaAdd_ = 0;
		maxHealthAdd_ = 0;
		maxStaminaAdd_ = 0;
		// A fresh zeroed array each time, so equipEffect accumulates from nothing.
		jobLevelAdd_ = new int[Def.JOB_MAX];

		equipEffect(weaponItem_);
		equipEffect(headItem_);
		equipEffect(torsoItem_);
		equipEffect(legsItem_);
		equipEffect(feetItem_);
		equipEffect(handItem_);
		equipEffect(neckItem_);

		sumParamater();
	}

	/**
	 * Adds one worn item's defense, magic resistance and effect strings to the equipment layer; id
	 * 0 marks an empty slot and adds nothing.
	 */
	private void equipEffect(int item) {
		if (item == 0)
			return;

		ItemParam iParam = ItemModule.getItem(item);
		ItemData iData = iParam.getData();

		int commaIndex;
		String effectName;
		int effectValue;

		statusAdd_.defense_ += iData.defense_;
		statusAdd_.magicResist_ += iData.magicResist_;

		// effects are "name,value" pairs
		if (iData.hasEffect_) {
			for (int i = 0; i < iData.effect_.length; i++) {
				// Each entry must hold a comma followed by an integer: with no comma indexOf gives
				// -1 and substring throws, and a non-number makes parseInt throw. Names are
				// compared in lower case and unknown names are skipped, so "Strength,3" adds 3 to
				// statusAdd_.strength_.
				commaIndex = iData.effect_[i].indexOf(',');
				effectName = iData.effect_[i].substring(0, commaIndex);
				effectValue = Integer.parseInt(iData.effect_[i].substring(commaIndex + 1));

				switch (effectName.toLowerCase()) {
				case "mana":
					maxManaAdd_ += effectValue;
					break;
				case "health":
					maxHealthAdd_ += effectValue;
					break;
				case "stamina":
					maxStaminaAdd_ += effectValue;
					break;
				case "strength":
					statusAdd_.strength_ += effectValue;
					break;
				case "vitality":
					statusAdd_.vitality_ += effectValue;
					break;
				case "dexterity":
					statusAdd_.dexterity_ += effectValue;
					break;
				case "intelligence":
					statusAdd_.intelligence_ += effectValue;
					break;
				case "wisdom":
					statusAdd_.wisdom_ += effectValue;
					break;
				case "flevel":
					jobLevelAdd_[Def.JOB_FIGHTER] += effectValue;
					break;
				case "nlevel":
					jobLevelAdd_[Def.JOB_NINJA] += effectValue;
					break;
				case "wlevel":
					jobLevelAdd_[Def.JOB_WIZERD] += effectValue;
					break;
				case "plevel":
					jobLevelAdd_[Def.JOB_PLEAST] += effectValue;
					break;
				}
			}
		}
	}

	public int getAbilityNum() {
		if (abilities_ == null)
			return 0;
		return abilities_.length;
	}

	public SpecialAbilityParam getAbility(int ability_no) {
		// No bounds check; ability_no must be below getAbilityNum().
		return abilities_[ability_no];
	}

	/**
	 * Appends a learned ability. Returns false, leaving the list as it is, when the hero already
	 * has one of that name; abilities taught by events are fresh objects, so names are compared.
	 */
	public boolean addAbility(SpecialAbilityParam ability) {
		int count = getAbilityNum();
		for (int i = 0; i < count; i++) {
			if (abilities_[i].name_.equals(ability.name_))
				return false;
		}

		// Grows the array by one per addition and keeps the earlier order, so indices already
		// passed to getAbility stay valid.
		SpecialAbilityParam[] list = new SpecialAbilityParam[count + 1];
		for (int i = 0; i < count; i++)
			list[i] = abilities_[i];
		list[count] = ability;
		abilities_ = list;
		return true;
	}

	public boolean isUseAbility(int ability_no) {
		// Usable only if every job meets the ability's requirement, and one short level refuses
		// it; the check uses the effective jobLevel_, so equipment and boosts count.
		for (int i = 0; i < Def.JOB_MAX; i++) {
			if (abilities_[ability_no].jobLevelneed_[i] > jobLevel_[i])
				return false;
		}
		return true;
	}

	public boolean isUseAbilitys() {
		// True as soon as one ability is usable; unlike getAbilityNum, this needs abilities_ to be
		// non-null.
		for (int i = 0; i < abilities_.length; i++) {
			if (isUseAbility(i))
				return true;
		}
		return false;
	}

	public void resurrection() {
		isDead_ = false;
		// Permanent cost of coming back: base stamina drops by a random 0..maxStaminaBase_/50, at
		// most 10 and never below 10 in total, and base vitality by 0..2, never below 1. With
		// maxStaminaBase_ at 300 the loss is 0 to 6.
		int staminaLoss = (int) (Math.random() * (maxStaminaBase_ / 50 + 1));
		if (staminaLoss > 10)
			staminaLoss = 10;
		maxStaminaBase_ -= staminaLoss;
		if (maxStaminaBase_ < 10)
			maxStaminaBase_ = 10;
		statusBase_.vitality_ -= (int) (Math.random() * 3);
		if (statusBase_.vitality_ < 1)
			statusBase_.vitality_ = 1;
		// Runs before stamina_ is set so maxStamina_ already reflects the reduced base; the hero
		// returns with half of it plus one and 1 health.
		calcParamater();
		stamina_ = maxStamina_ / 2 + 1;
		health_ = 1;
	}

	/**
	 * A hero reincarnated at a mirror starts the skill progression again: job levels, their
	 * experience and boosts return to 0, and the values that derive from them are recomputed.
	 * The stats gained with the old levels stay.
	 */
	public void reincarnate() {
		for (int i = 0; i < Def.JOB_MAX; i++) {
			jobLevelBase_[i] = 0;
			jobExp_[i] = 0;
			jobBoost_[i] = 0;
		}
		calcParamater();
	}

	public int calcWalkDelay() {
		// Hurt feet or legs, or an overload, gives the slowest delay.
		if (isHurts_[Def.HURT_FEET] || isHurts_[Def.HURT_LEGS] || (load_ > maxLoad_))
			return 8;
		// The checks run in order, so a hurt foot or an overload wins over a hurt torso. Both use
		// load_ and maxLoad_ as last computed, so calcLoad should follow any inventory change.
		if (isHurts_[Def.HURT_TORSO] || (load_ > (maxLoad_ * 3 / 4)))
			return 4;
		return 2;
	}

	public void calcMaxLoad() {
		// Example: strength 50 gives 40; stamina below a fifth of its maximum cuts that to two
		// thirds, about 26.7, and below a third to four fifths, 32. The fifth is tested first, so
		// the harsher cut wins.
		maxLoad_ = ((status_.strength_ * 4) / 5);
		if (stamina_ < (maxStamina_ / 5))
			maxLoad_ = (maxLoad_ * 2) / 3;
		else if (stamina_ < (maxStamina_ / 3))
			maxLoad_ = (maxLoad_ * 4) / 5;
	}

	public void calcLoad() {
		// Sums the weight of everything carried, then refreshes maxLoad_ so walk delay and weapon
		// count compare against current values.
		load_ = 0;

		if (headItem_ != 0)
			load_ += ItemModule.getItem(headItem_).getWeight();
		if (neckItem_ != 0)
			load_ += ItemModule.getItem(neckItem_).getWeight();
		if (torsoItem_ != 0)
			load_ += ItemModule.getItem(torsoItem_).getWeight();
		if (legsItem_ != 0)
			load_ += ItemModule.getItem(legsItem_).getWeight();
		if (feetItem_ != 0)
			load_ += ItemModule.getItem(feetItem_).getWeight();
		if (handItem_ != 0)
			load_ += ItemModule.getItem(handItem_).getWeight();
		if (weaponItem_ != 0)
			load_ += ItemModule.getItem(weaponItem_).getWeight();
		if (pouchItem1_ != 0)
			load_ += ItemModule.getItem(pouchItem1_).getWeight();
		if (pouchItem2_ != 0)
			load_ += ItemModule.getItem(pouchItem2_).getWeight();

		for (int i : quiverItem_) {
			if (i != 0)
				load_ += ItemModule.getItem(i).getWeight();
		}

		ItemParam tmp;
		// Pack slots are looked up even when they hold 0, and a slot counts only when the lookup
		// returns an item.
		for (int i : packItem_) {
			tmp = ItemModule.getItem(i);
			if (tmp != null)
				load_ += tmp.getWeight();
		}

		// the leader also carries the item in hand
		if (PlayData.partyLeader_ == number_ && PlayData.inhandItemId_ != 0)
			load_ += ItemModule.getItem(PlayData.inhandItemId_).getWeight();

		calcMaxLoad();
	}

	public void addHealth(int health) {
		health_ += health;
		// Clamped into 0..maxHealth_, so a negative argument is damage and maxHealth_ must already
		// be current.
		health_ = Math.max(0, Math.min(health_, maxHealth_));
	}

	public void addStamina(int amount) {
		stamina_ += amount;
		stamina_ = Math.max(0, Math.min(stamina_, maxStamina_));
	}

	public void addMana(int mana) {
		mana_ += mana;
		mana_ = Math.max(0, Math.min(mana_, maxMana_));
	}

	public void addSilence(int value) {
		// Negative values wear silence off; once the count drops below 1 it is reset to 0 and the
		// flag cleared, otherwise the flag is set.
		silenceCount_ += value;
		if (silenceCount_ < 1) {
			silenceCount_ = 0;
			isSilenced_ = false;
		} else
			isSilenced_ = true;
	}

	public void addPoison(int value) {
		poison_ += value;
		// poison_ never goes below 0, and isPoisoned_ follows it.
		poison_ = Math.max(poison_, 0);
		isPoisoned_ = poison_ > 0;
	}

	public void addFood(int food) {
		food_ += food;
		// The lower bound is 10, so food never reaches 0 through this method.
		food_ = Math.max(10, Math.min(food_, 1000));
	}

	public void addWater(int water) {
		water_ += water;
		water_ = Math.max(10, Math.min(water_, 1000));
	}

	public void setPoison(int power) {
		poison_ = power;
		isPoisoned_ = poison_ > 0;
	}

	public void setDead() {
		// Clears every temporary effect (spell, poison, silence, invisibility, berserk, hurts,
		// status and job boosts), then rebuilds so a dead hero keeps only base and equipment
		// values.
		isDead_ = true;
		load_ = 0;
		health_ = 0;

		currentSpell_ = "";
		isPoisoned_ = false;
		poison_ = 0;
		silenceCount_ = 0;
		isSilenced_ = false;
		invisibleCount_ = 0;

		berserkCnt_ = 0;
		berserkHealth_ = 0;
		berserkStr_ = 0;

		for (int i = 0; i < isHurts_.length; i++)
			isHurts_[i] = false;

		statusBoost_.init();
		for (int i = 0; i < jobBoost_.length; i++)
			jobBoost_[i] = 0;

		calcParamater();
	}

	/*
	 * Applies the effects of an eaten or drunk item.
	 */
	public void foodEffect(int itemUid) {
		ItemParam item = ItemModule.getItem(itemUid);
		ItemData data = item.getData();

		if (data.defense_ > 0) {
			// A positive value raises the boost only up to the item's value, so eating several
			// such items does not stack.
			if (data.defense_ > statusBoost_.defense_)
				statusBoost_.defense_ = data.defense_;
		} else if (data.defense_ < 0)
			statusBoost_.defense_ -= data.defense_;

		if (data.magicResist_ > 0) {
			if (data.magicResist_ > statusBoost_.magicResist_)
				statusBoost_.magicResist_ = data.magicResist_;
		} else if (data.magicResist_ < 0)
			statusBoost_.magicResist_ -= data.magicResist_;

		// A negative poisonous_ cures; poison_ stops at 0.
		poison_ += item.poisonous_;
		if (poison_ <= 0) {
			poison_ = 0;
			isPoisoned_ = false;
		} else
			isPoisoned_ = true;

		if (data.hasEffect_) {
			String effectName;
			int effectValue;
			for (int i = 0; i < data.effect_.length; i++) {
				int commaIndex = data.effect_[i].indexOf(',');
				effectName = data.effect_[i].substring(0, commaIndex);
				effectValue = Integer.parseInt(data.effect_[i].substring(commaIndex + 1));

				switch (effectName.toLowerCase()) {
				case "health":
					// Pool effects are percentages of the current maximum: maxHealth_ 80 and
					// "health,25" restore 20. Stat effects add to the boost only while the
					// effective stat is below 151, and level effects add to jobBoost_ with no such
					// check.
					addHealth((maxHealth_ * effectValue) / 100);
					break;
				case "stamina":
					addStamina((maxStamina_ * effectValue) / 100);
					break;
				case "mana":
					addMana((maxMana_ * effectValue) / 100);
					break;
				case "strength":
					if (status_.strength_ < 151)
						statusBoost_.strength_ += effectValue;
					break;
				case "vitality":
					if (status_.vitality_ < 151)
						statusBoost_.vitality_ += effectValue;
					break;
				case "dexterity":
					if (status_.dexterity_ < 151)
						statusBoost_.dexterity_ += effectValue;
					break;
				case "intelligence":
					if (status_.intelligence_ < 151)
						statusBoost_.intelligence_ += effectValue;
					break;
				case "wisdom":
					if (status_.wisdom_ < 151)
						statusBoost_.wisdom_ += effectValue;
					break;
				case "flevel":
					jobBoost_[Def.JOB_FIGHTER] += effectValue;
					break;
				case "nlevel":
					jobBoost_[Def.JOB_NINJA] += effectValue;
					break;
				case "wlevel":
					jobBoost_[Def.JOB_WIZERD] += effectValue;
					break;
				case "plevel":
					jobBoost_[Def.JOB_PLEAST] += effectValue;
					break;
				}
			}
		}

		// Keeps the equipment layer as it is and applies the job level cap to the new boosts.
		sumParamater();
	}

	public void reactionSpellFeebleMind(int power) {
		// Lowers each boost by power but not below -power, and leaves a boost alone if it is
		// already at or below -power, so repeated casts do not stack. Example with power 5: boost
		// 2 becomes -3, and a second cast floors it at -5.
		if (statusBoost_.intelligence_ > -power) {
			statusBoost_.intelligence_ -= power;
			if (statusBoost_.intelligence_ < -power)
				statusBoost_.intelligence_ = -power;
		}
		if (statusBoost_.wisdom_ > -power) {
			statusBoost_.wisdom_ -= power;
			if (statusBoost_.wisdom_ < -power)
				statusBoost_.wisdom_ = -power;
		}

		sumParamater();
	}

	public void reactionSpellSilence(int strength) {
		// The count rises by strength but is capped at strength, so recasting refreshes silence
		// rather than extending it.
		isSilenced_ = true;
		silenceCount_ += strength;
		if (silenceCount_ > strength)
			silenceCount_ = strength;
	}

	public void reactionSpellWeakness(int power) {
		// Works on status_ in place instead of calling sumParamater: the old boost is taken out,
		// the new one computed and put back. Effective strength 20 with boost 0 and power 5 ends
		// at 15; effective strength 4 would reach -1, so the boost becomes 1 - 4 = -3 and strength
		// stays at 1.
		if (statusBoost_.strength_ > -power) {
			status_.strength_ -= statusBoost_.strength_;
			statusBoost_.strength_ -= power;
			if (statusBoost_.strength_ < -power)
				statusBoost_.strength_ = -power;
			if ((status_.strength_ + statusBoost_.strength_) <= 0)
				statusBoost_.strength_ = 1 - status_.strength_;
			status_.strength_ += statusBoost_.strength_;

			// Only strength feeds maxLoad_, so capacity is refreshed after the strength change
			// alone.
			calcMaxLoad();
		}
		if (statusBoost_.vitality_ > -power) {
			status_.vitality_ -= statusBoost_.vitality_;
			statusBoost_.vitality_ -= power;
			if (statusBoost_.vitality_ < -power)
				statusBoost_.vitality_ = -power;
			if ((status_.vitality_ + statusBoost_.vitality_) <= 0)
				statusBoost_.vitality_ = 1 - status_.vitality_;
			status_.vitality_ += statusBoost_.vitality_;
		}
	}

	public void reactionSpellSlow(int power) {
		// Same in-place pattern as reactionSpellWeakness, keeping effective dexterity at least 1.
		if (statusBoost_.dexterity_ > -power) {
			status_.dexterity_ -= statusBoost_.dexterity_;
			statusBoost_.dexterity_ -= power;
			if (statusBoost_.dexterity_ < -power)
				statusBoost_.dexterity_ = -power;
			if ((status_.dexterity_ + statusBoost_.dexterity_) <= 0)
				statusBoost_.dexterity_ = 1 - status_.dexterity_;
			status_.dexterity_ += statusBoost_.dexterity_;
		}
	}

	/**
	 * Adds experience to a job and returns the level-up message, or "" if none.
	 */
	public String gainXp(char jobType, int xp) {
		int jobNumber = 0;

		// The letters 'f', 'n', 'w' and 'p' pick fighter, ninja, wizard and priest; '-' means no
		// job and returns at once.
		if (jobType == '-')
			return "";
		else if (jobType == 'f')
			jobNumber = 0;
		else if (jobType == 'n')
			jobNumber = 1;
		else if (jobType == 'w')
			jobNumber = 2;
		else if (jobType == 'p')
			jobNumber = 3;

		// Uses the effective level, so a boost that lifts a job to the cap also stops its
		// experience.
		if (jobLevel_[jobNumber] >= Def.JOB_MAX_LEVEL)
			return "";

		jobExp_[jobNumber] += xp;

		// Experience must exceed the threshold, not just reach it; at most one level comes per
		// call, and levelGain resets the surplus to 0.
		if (jobExp_[jobNumber] > getNextGainXp(jobNumber))
			return levelGain(jobNumber);

		return "";
	}

	private int getNextGainXp(int jobNumber) {
		// The threshold depends on the base level only: level 0 needs more than 36 (1 + 0 + 35),
		// level 10 more than 387 (about 2.59 + 350 + 35, truncated).
		return (int) (Math.pow(1.1, jobLevelBase_[jobNumber]) + (35 * jobLevelBase_[jobNumber])
				+ 35);
	}

	public String levelGain(int jobNum) {
		// The level rises before the gains below, so the wizard and priest mana divisors use the
		// new level. Compound assignment truncates the random doubles: 2 + random * 3 adds 2 to 4.
		jobLevelBase_[jobNum]++;
		jobExp_[jobNum] = 0;

		String message = "";
		int temp = 0;

		switch (jobNum) {
		case 0: // fighter
			statusBase_.strength_ += 2 + (Math.random() * 3);
			statusBase_.dexterity_ += 1 + (Math.random() * 2);
			statusBase_.vitality_ += 1 + (Math.random() * 3);

			// Health and stamina gains read the vitality just raised: a random 0..4 plus vitality
			// / 4 for fighters, and at least 1.
			temp += (int) (Math.random() * 5) + statusBase_.vitality_ / 4;
			if (temp < 1)
				temp = 1;
			maxHealthBase_ += temp;

			temp = (int) (Math.random() * 5) + statusBase_.vitality_ / 4;
			if (temp < 1)
				temp = 1;
			maxStaminaBase_ += temp;

			message = name_ + " gains a fighter level!";
			break;

		case 1: // ninja
			statusBase_.strength_ += 1 + (Math.random() * 3);
			statusBase_.dexterity_ += 2 + (Math.random() * 3);
			statusBase_.vitality_ += 1 + (Math.random() * 3);

			temp += (int) (Math.random() * 5) + statusBase_.vitality_ / 5;
			if (temp < 1)
				temp = 1;
			maxHealthBase_ += temp;

			temp = (int) (Math.random() * 5) + statusBase_.vitality_ / 5;
			if (temp < 1)
				temp = 1;
			maxStaminaBase_ += temp;

			message = name_ + " gains a ninja level!";
			break;

		case 2: // wizard
			statusBase_.intelligence_ += 2 + (Math.random() * 3);

			temp += (int) (Math.random() * 5) + statusBase_.vitality_ / 7;
			if (temp < 1)
				temp = 1;
			maxHealthBase_ += temp;

			temp = (int) (Math.random() * 5) + statusBase_.vitality_ / 7;
			if (temp < 1)
				temp = 1;
			maxStaminaBase_ += temp;

			// The divisor is 9 minus the new wizard level, at least 4: at level 3 it is 6, so
			// intelligence 30 adds 5 plus 0..4 to maxManaBase_.
			temp = 9 - jobLevelBase_[2];
			if (temp < 4)
				temp = 4;
			temp = (int) (Math.random() * 5) + statusBase_.intelligence_ / temp;
			if (temp < 1)
				temp = 1;
			maxManaBase_ += temp;

			message = name_ + " gains a wizard level!";
			break;

		case 3: // priest
			statusBase_.wisdom_ += 2 + (Math.random() * 3);

			temp += (int) (Math.random() * 5) + statusBase_.vitality_ / 7;
			if (temp < 1)
				temp = 1;
			maxHealthBase_ += temp;

			temp = (int) (Math.random() * 5) + statusBase_.vitality_ / 7;
			if (temp < 1)
				temp = 1;
			maxStaminaBase_ += temp;
			stamina_ += temp;

			temp = 9 - jobLevelBase_[3];
			if (temp < 4)
				temp = 4;
			temp = (int) (Math.random() * 5) + statusBase_.wisdom_ / temp;
			if (temp < 1)
				temp = 1;
			maxManaBase_ += temp;

			message = name_ + " gains a priest level!";
			break;
		}

		// Folds the new base values in without re-reading equipment.
		sumParamater();

		return message;
	}

	public void timePassBerserk(boolean battle) {
		// Counts berserk down one step per call, and passing battle as true ends it at once. When
		// it ends, the berserk values are removed, everything is rebuilt and a quarter of maximum
		// stamina is restored.
		if (berserkCnt_ == 0)
			return;
		berserkCnt_--;
		if (battle)
			berserkCnt_ = 0;
		if (berserkCnt_ == 0) {
			berserkStr_ = 0;
			berserkHealth_ = 0;
			calcParamater();
			addStamina(maxStamina_ / 4);
		}
	}

	/**
	 * Every few calls the job boosts move one step towards zero.
	 */
	public boolean timePassLevelBoost() {
		boolean changed = false;

		// With levelBoostChange_ at 3, three calls count it down and the fourth steps every boost
		// and resets the counter, returning true so the caller can refresh.
		if (levelBoostChange_ > 0)
			levelBoostChange_--;
		else {
			for (int i = 0; i < Def.JOB_MAX; i++) {
				if (jobBoost_[i] > 0) {
					jobBoost_[i]--;
				} else if (jobBoost_[i] < 0) {
					jobBoost_[i]++;
				}
			}
			levelBoostChange_ = 3;
			calcParamater();
			changed = true;
		}

		return changed;
	}

	/**
	 * Moves every status boost one step towards zero.
	 */
	public void timePassStatus() {
		// isValid is read before the decay, so whether a rebuild follows depends on the boosts as
		// they were when the call began.
		boolean statImprove = statusBoost_.isValid();

		if (statusBoost_.strength_ > 0)
			statusBoost_.strength_--;
		else if (statusBoost_.strength_ < 0)
			statusBoost_.strength_++;

		if (statusBoost_.dexterity_ > 0)
			statusBoost_.dexterity_--;
		else if (statusBoost_.dexterity_ < 0)
			statusBoost_.dexterity_++;

		if (statusBoost_.vitality_ > 0)
			statusBoost_.vitality_--;
		else if (statusBoost_.vitality_ < 0)
			statusBoost_.vitality_++;

		if (statusBoost_.intelligence_ > 0)
			statusBoost_.intelligence_--;
		else if (statusBoost_.intelligence_ < 0)
			statusBoost_.intelligence_++;

		if (statusBoost_.wisdom_ > 0)
			statusBoost_.wisdom_--;
		else if (statusBoost_.wisdom_ < 0)
			statusBoost_.wisdom_++;

		if (statusBoost_.defense_ > 0)
			statusBoost_.defense_--;
		else if (statusBoost_.defense_ < 0)
			statusBoost_.defense_++;

		if (statusBoost_.magicResist_ > 0)
			statusBoost_.magicResist_--;
		else if (statusBoost_.magicResist_ < 0)
			statusBoost_.magicResist_++;

		if (statImprove)
			calcParamater();
	}

	/**
	 * Returns the poison damage once the poison counter runs over, else 0.
	 */
	public int timePassPoison(int extraCount, int modifier) {
		if (!isPoisoned_)
			return 0;

		// The counter advances by 1 plus extraCount, and a negative modifier lengthens the wait by
		// 5 per point: modifier -2 gives 40. When the wait is passed the counter resets and
		// poison_ is capped at 15 for good before being returned as damage for the caller to
		// apply.
		poisonCount_++;
		poisonCount_ += extraCount;
		int healthTime = 30;
		if (modifier < 0)
			healthTime -= modifier * 5;
		if (poisonCount_ > healthTime) {
			poisonCount_ = 0;
			if (poison_ > 15)
				poison_ = 15;
			return poison_;
		}
		return 0;
	}

	public boolean castSymbol(int symbol, int spellMana) {
		// Fails without spending mana when mana_ is short.
		if (mana_ < spellMana)
			return false;

		mana_ -= spellMana;
		// Appends the symbol's decimal form, so symbol 3 adds "3"; undoSymbol removes one
		// character, which matches one symbol only while symbols are single digits.
		currentSpell_ += symbol;

		return true;
	}

	public void undoSymbol() {
		// currentSpell_ must be non-empty, or substring throws.
		currentSpell_ = currentSpell_.substring(0, currentSpell_.length() - 1);
	}

	public boolean updateWalkDelay() {
		// Each step adds 1, plus 1 over three quarters of capacity and 1 more over capacity. When
		// the count passes vitality / 3, stamina drops by load / 15 + 1, truncated: load 20 gives
		// -2.33, so 2 stamina. Returns true on each drain.
		walkCount_++;
		if (load_ > (maxLoad_ * 3 / 4))
			walkCount_++;
		if (load_ > maxLoad_)
			walkCount_++;
		if (walkCount_ > (status_.vitality_ / 3)) {
			addStamina((int) (-load_ / 15 - 1));
			walkCount_ = 0;
			return true;
		}
		return false;
	}

	public boolean setHurt(int i) {
		if (!isHurts_[i]) {
			isHurts_[i] = true;
			return true;
		}
		return false;
	}

	public boolean cureHurt(int i) {
		if (isHurts_[i]) {
			isHurts_[i] = false;
			return true;
		}
		return false;
	}

	public boolean isHashurt() {
		int len = isHurts_.length;
		for (int i = 0; i < len; i++)
			if (isHurts_[i]) {
				return true;
			}
		return false;
	}

	public void setWeaponCount(int weaponCount) {
		// Starts from the given delay and adjusts by dexterity: below 40 adds 1, 3, 5 or 9 as it
		// falls past 30, 20 and 10, so dexterity 25 adds 3; above 50, 70 and 90 it subtracts 1, 2
		// or 3.
		weaponCount_ = weaponCount;

		if (status_.dexterity_ < 40) {
			weaponCount_++;
			if (status_.dexterity_ < 30) {
				weaponCount_ += 2;
				if (status_.dexterity_ < 20) {
					weaponCount_ += 2;
					if (status_.dexterity_ < 10)
						weaponCount_ += 4;
				}
			}
		} else {
			if (status_.dexterity_ > 50) {
				weaponCount_--;
				if (status_.dexterity_ > 70) {
					weaponCount_--;
					if (status_.dexterity_ > 90)
						weaponCount_--;
				}
			}
		}

		if (isHurts_[Def.HURT_HAND] || isHurts_[Def.HURT_WEAPON])
			weaponCount_ += 4;
		// The floor of 1 comes before the stamina and overload penalty, so that penalty always
		// adds its full 4.
		if (weaponCount_ < 1)
			weaponCount_ = 1;
		if ((stamina_ < (maxStamina_ / 5)) || (load_ > maxLoad_))
			weaponCount_ += 4;
	}

	public boolean isInvisible() {
		return invisibleCount_ > 0;
	}
}
