/*
 * Holds one monster's live state (position, health, mana, stats, items, spell effects and AI
 * counters) and the rules that change it. Stats live in three StatusParam objects: statusOrg_ is
 * the base, statusBoost_ is a temporary offset, and status_ is the clamped sum rebuilt by
 * sumStatus after any boost change. The reactionSpell* methods push boosts down and the periodic
 * update* methods move them back toward zero. readObject and writeObject set the binary save
 * layout by hand, and clone(uid) makes a copy with its own coordinates, stats and item copies.
 */
package zaldaTra.param;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class MonsterParam implements Serializable, Cloneable {
    /**
     * Kept for serialization compatibility; because writeObject and readObject fix the stream
     * layout by hand, a change to their order breaks old saves whatever this value is.
     */
    public static final long serialVersionUID = 538922732355578896L;
    public int attackSpeedBoost_;
    public int attackSpeed_;
    public int castPower_;
    public String endAnim_;
    public String endSound_;
    public int fearResist_;
    public int hurtItemId_;
    public boolean isPoisonImmune_;
    public boolean isPoisoned_;
    public String[] knownSpells_;
    public int moveSpeedBoost_;
    public int moveSpeed_;
    public int needHandNeck_;
    public int needItemId_;
    public int numSpells_;
    public int pickup_;
    public boolean poisonImmune_;
    public int poisonPow_;
    public int steal_;
    public boolean wasStuck_;
    public MapPointParam coord_ = new MapPointParam();
    public int facing_ = 0;
    public int subsquare_ = 0;
    public int health_ = 0;
    public int maxHealth_ = 0;
    public int mana_ = 0;
    public int maxMana_ = 0;
    /**
     * Derived value; it is replaced by a new object in sumStatus, so code that keeps a reference
     * to an older status_ sees stale numbers.
     */
    public StatusParam status_ = new StatusParam();
    public StatusParam statusBoost_ = new StatusParam();
    public StatusParam statusOrg_ = new StatusParam();
    public boolean hasMagic_ = false;
    public boolean hasHeal_ = false;
    public boolean hasDrain_ = false;
    public boolean isImmaterial_ = false;
    public boolean isHitAndRun_ = false;
    public boolean isGameWin_ = false;
    public boolean isGeneratorSample_ = false;
    public ArrayList<Integer> carryingItem_ = new ArrayList<>();
    public ArrayList<Integer> equippedItem_ = new ArrayList<>();
    public int timeCounter_ = 0;
    public int moveCounter_ = 0;
    public int randomCounter_ = 0;
    public int runCounter_ = 0;
    public int poisonCounter_ = 0;
    public int silenceCount_ = 0;
    public boolean isDying_ = false;
    public int currentAI_ = 0;
    public int defaultAI_ = 1;
    public boolean wasFrightened_ = false;
    public boolean hurt_ = false;
    public int poison_ = 0;
    public int minProj_ = 0;
    public boolean isUseAmmo_ = false;
    public int ammo_ = 0;
    public boolean isSilenced_ = false;
    public int uniquId_;
    public int monsterDataId_;

    public MonsterParam(int uid, int id) {
        this.uniquId_ = uid;
        this.monsterDataId_ = id;
    }

    /**
     * Reads the fields in exactly the order writeObject wrote them; any change to one method must
     * be made in the other. defaultReadObject is not called and field initializers do not run on
     * deserialization, so a field that is not read here keeps its Java default.
     */
    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        this.uniquId_ = stream.readInt();
        this.monsterDataId_ = stream.readInt();
        this.coord_ = (MapPointParam) stream.readObject();
        this.facing_ = stream.readInt();
        this.subsquare_ = stream.readInt();
        this.health_ = stream.readInt();
        this.maxHealth_ = stream.readInt();
        this.mana_ = stream.readInt();
        this.maxMana_ = stream.readInt();
        this.status_ = (StatusParam) stream.readObject();
        this.statusBoost_ = (StatusParam) stream.readObject();
        this.statusOrg_ = (StatusParam) stream.readObject();
        this.moveSpeed_ = stream.readInt();
        this.moveSpeedBoost_ = stream.readInt();
        this.attackSpeed_ = stream.readInt();
        this.attackSpeedBoost_ = stream.readInt();
        this.hurtItemId_ = stream.readInt();
        this.needItemId_ = stream.readInt();
        this.needHandNeck_ = stream.readInt();
        this.hasMagic_ = stream.readBoolean();
        this.knownSpells_ = (String[]) stream.readObject();
        this.hasHeal_ = stream.readBoolean();
        this.hasDrain_ = stream.readBoolean();
        this.fearResist_ = stream.readInt();
        this.castPower_ = stream.readInt();
        this.numSpells_ = stream.readInt();
        this.carryingItem_ = (ArrayList) stream.readObject();
        this.equippedItem_ = (ArrayList) stream.readObject();
        this.isImmaterial_ = stream.readBoolean();
        this.poisonImmune_ = stream.readBoolean();
        this.isHitAndRun_ = stream.readBoolean();
        this.isGameWin_ = stream.readBoolean();
        // endAnim_ and endSound_ are in the stream only when isGameWin_ is true; otherwise they
        // stay null after loading.
        if (this.isGameWin_) {
            this.endAnim_ = stream.readUTF();
            this.endSound_ = stream.readUTF();
        }
        this.isGeneratorSample_ = stream.readBoolean();
        this.timeCounter_ = stream.readInt();
        this.moveCounter_ = stream.readInt();
        this.randomCounter_ = stream.readInt();
        this.runCounter_ = stream.readInt();
        this.poisonCounter_ = stream.readInt();
        this.silenceCount_ = stream.readInt();
        this.isDying_ = stream.readBoolean();
        this.currentAI_ = stream.readInt();
        this.defaultAI_ = stream.readInt();
        this.wasFrightened_ = stream.readBoolean();
        this.wasStuck_ = stream.readBoolean();
        this.hurt_ = stream.readBoolean();
        this.poison_ = stream.readInt();
        this.poisonPow_ = stream.readInt();
        this.isPoisoned_ = stream.readBoolean();
        this.isPoisonImmune_ = stream.readBoolean();
        this.minProj_ = stream.readInt();
        this.pickup_ = stream.readInt();
        this.steal_ = stream.readInt();
        this.isUseAmmo_ = stream.readBoolean();
        this.ammo_ = stream.readInt();
        this.isSilenced_ = stream.readBoolean();
    }

    /**
     * Writes the fields as raw ints, booleans and objects in a fixed order; readObject must mirror
     * it step for step.
     */
    private void writeObject(ObjectOutputStream stream) throws IOException {
        stream.writeInt(this.uniquId_);
        stream.writeInt(this.monsterDataId_);
        stream.writeObject(this.coord_);
        stream.writeInt(this.facing_);
        stream.writeInt(this.subsquare_);
        stream.writeInt(this.health_);
        stream.writeInt(this.maxHealth_);
        stream.writeInt(this.mana_);
        stream.writeInt(this.maxMana_);
        stream.writeObject(this.status_);
        stream.writeObject(this.statusBoost_);
        stream.writeObject(this.statusOrg_);
        stream.writeInt(this.moveSpeed_);
        stream.writeInt(this.moveSpeedBoost_);
        stream.writeInt(this.attackSpeed_);
        stream.writeInt(this.attackSpeedBoost_);
        stream.writeInt(this.hurtItemId_);
        stream.writeInt(this.needItemId_);
        stream.writeInt(this.needHandNeck_);
        stream.writeBoolean(this.hasMagic_);
        stream.writeObject(this.knownSpells_);
        stream.writeBoolean(this.hasHeal_);
        stream.writeBoolean(this.hasDrain_);
        stream.writeInt(this.fearResist_);
        stream.writeInt(this.castPower_);
        stream.writeInt(this.numSpells_);
        stream.writeObject(this.carryingItem_);
        stream.writeObject(this.equippedItem_);
        stream.writeBoolean(this.isImmaterial_);
        stream.writeBoolean(this.poisonImmune_);
        stream.writeBoolean(this.isHitAndRun_);
        stream.writeBoolean(this.isGameWin_);
        if (this.isGameWin_) {
            stream.writeUTF(this.endAnim_);
            stream.writeUTF(this.endSound_);
        }
        stream.writeBoolean(this.isGeneratorSample_);
        stream.writeInt(this.timeCounter_);
        stream.writeInt(this.moveCounter_);
        stream.writeInt(this.randomCounter_);
        stream.writeInt(this.runCounter_);
        stream.writeInt(this.poisonCounter_);
        stream.writeInt(this.silenceCount_);
        stream.writeBoolean(this.isDying_);
        stream.writeInt(this.currentAI_);
        stream.writeInt(this.defaultAI_);
        stream.writeBoolean(this.wasFrightened_);
        stream.writeBoolean(this.wasStuck_);
        stream.writeBoolean(this.hurt_);
        stream.writeInt(this.poison_);
        stream.writeInt(this.poisonPow_);
        stream.writeBoolean(this.isPoisoned_);
        stream.writeBoolean(this.isPoisonImmune_);
        stream.writeInt(this.minProj_);
        stream.writeInt(this.pickup_);
        stream.writeInt(this.steal_);
        stream.writeBoolean(this.isUseAmmo_);
        stream.writeInt(this.ammo_);
        stream.writeBoolean(this.isSilenced_);
    }

    /**
     * Returns false and stores nothing if the monster is immaterial, dying, or has an effective
     * defense of 80 or more. Otherwise it sets the item's shotPow_ to 0 and appends the item uid.
     */
    public boolean addCarryItem(int itemUid) {
        if (this.isImmaterial_ || this.isDying_ || this.status_.defense_ >= 80) {
            return false;
        }
        ItemModule.getItem(itemUid).shotPow_ = 0;
        this.carryingItem_.add(Integer.valueOf(itemUid));
        return true;
    }

    /**
     * Unlike addCarryItem, this has no refusal checks; a null param is ignored.
     */
    public void addCarryingItem(ItemParam param) {
        if (param != null) {
            this.carryingItem_.add(Integer.valueOf(param.getUId()));
        }
    }

    /**
     * Only the upper bound is enforced, so a negative heal can take health_ below zero.
     */
    public void addHealth(int heal) {
        this.health_ += heal;
        if (this.health_ > this.maxHealth_) {
            this.health_ = this.maxHealth_;
        }
    }

    /**
     * Clamps to the range 0 to maxMana_; for example mana 5, max 10, add -8 gives -3, which
     * becomes 0.
     */
    public void addMana(int mana) {
        this.mana_ += mana;
        if (this.mana_ > this.maxMana_) {
            this.mana_ = this.maxMana_;
        } else if (this.mana_ < 0) {
            this.mana_ = 0;
        }
    }

    /**
     * super.clone copies every field shallowly, so knownSpells_ stays shared with the original.
     * Coordinates and the three stat objects are cloned, and each item uid is replaced by the int
     * that ItemModule.copyItem2UID returns. The result is null only if CloneNotSupportedException
     * is thrown.
     */
    public MonsterParam clone(int uid) {
        MonsterParam param = null;
        try {
            param = (MonsterParam) super.clone();
            param.uniquId_ = uid;
            param.coord_ = this.coord_.clone();
            param.status_ = this.status_.clone();
            param.statusBoost_ = this.statusBoost_.clone();
            param.statusOrg_ = this.statusOrg_.clone();
            param.equippedItem_ = new ArrayList<>();
            for (int i = 0; i < this.equippedItem_.size(); i++) {
                param.equippedItem_.add(Integer.valueOf(ItemModule.copyItem2UID(this.equippedItem_.get(i).intValue())));
            }
            param.carryingItem_ = new ArrayList<>();
            for (int i = 0; i < this.carryingItem_.size(); i++) {
                param.carryingItem_.add(Integer.valueOf(ItemModule.copyItem2UID(this.carryingItem_.get(i).intValue())));
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return param;
    }

    public int drainMana(int power) {
        if (this.mana_ <= 0) {
            return 0;
        }
        // Magic resist is a percentage cut: power 20 with resist 25 gives 20 - 500/100 = 15.
        // Resist of 100 or more gives 0 or less, which is raised to 1.
        int drain = power - ((power * this.status_.magicResist_) / 100);
        if (drain <= 0) {
            drain = 1;
        }
        // Returns the amount to drain, capped at the current mana; mana_ itself is not reduced
        // here.
        return drain > this.mana_ ? this.mana_ : drain;
    }

    public String getCoordKey() {
        // Produces a key such as "2,5,7,1" for level 2, x 5, y 7, subsquare 1, so monsters that
        // share a subsquare share a key.
        return String.valueOf(this.coord_.level_) + "," + this.coord_.xx_ + "," + this.coord_.yy_ + "," + this.subsquare_;
    }

    public MonsterData getData() {
        return MonsterModule.getMonsterData(this.monsterDataId_);
    }

    public int getUId() {
        return this.uniquId_;
    }

    public boolean isGeneratorSample() {
        return this.isGeneratorSample_;
    }

    /**
     * Works only while the boost is above -power, so a weaker cast cannot undo a stronger one. The
     * boost falls by power and is floored at -power. It is then raised if needed so that base plus
     * boost stays at least 1; for example base 3, boost 0, power 5 gives -5, then -2, an effective
     * 1.
     */
    public void reactionSpellFeebleMind(int power) {
        if (this.statusBoost_.intelligence_ > (-power)) {
            this.statusBoost_.intelligence_ -= power;
            if (this.statusBoost_.intelligence_ < (-power)) {
                this.statusBoost_.intelligence_ = -power;
            }
            if (this.statusOrg_.intelligence_ + this.statusBoost_.intelligence_ <= 0) {
                this.statusBoost_.intelligence_ = 1 - this.statusOrg_.intelligence_;
            }
            sumStatus();
        }
    }

    public void reactionSpellPoison(int power) {
        // Ignores isImmaterial_, unlike setPoison; power 3 adds 7 to poisonPow_.
        this.poisonPow_ += (power * 2) + 1;
        this.isPoisoned_ = true;
    }

    public void reactionSpellSilence(int count) {
        this.isSilenced_ = true;
        // The sum is capped at count, so a repeated cast resets the timer to count rather than
        // stacking; for example 4 left plus a cast of 6 gives 6.
        this.silenceCount_ += count;
        if (this.silenceCount_ > count) {
            this.silenceCount_ = count;
        }
    }

    /**
     * The dexterity part follows the same floor rules as reactionSpellFeebleMind.
     */
    public void reactionSpellSlow(SpellParam s) {
        if (this.statusBoost_.dexterity_ > (-s.power_)) {
            this.statusBoost_.dexterity_ -= s.power_;
            if (this.statusBoost_.dexterity_ < (-s.power_)) {
                this.statusBoost_.dexterity_ = -s.power_;
            }
            if (this.statusOrg_.dexterity_ + this.statusBoost_.dexterity_ <= 0) {
                this.statusBoost_.dexterity_ = 1 - this.statusOrg_.dexterity_;
            }
            sumStatus();
        }
        // The old boost is removed before the new one is computed, so moveSpeed_ holds the base
        // plus at most one boost. For example, gain 2 with a boost of 4 gives 10, which is capped
        // to 6.
        this.moveSpeed_ -= this.moveSpeedBoost_;
        this.moveSpeedBoost_ += s.gain_ * 3;
        if (this.moveSpeedBoost_ > s.gain_ * 3) {
            this.moveSpeedBoost_ = (short) (s.gain_ * 3);
        }
        this.moveSpeed_ += this.moveSpeedBoost_;
    }

    /**
     * Defense and magic resist each get their own guard, floor at -power and floor at 1 for the
     * effective value. sumStatus runs even when neither stat changes.
     */
    public void reactionSpellStripDefenses(int power) {
        if (this.statusBoost_.defense_ > (-power)) {
            this.statusBoost_.defense_ -= power;
            if (this.statusBoost_.defense_ < (-power)) {
                this.statusBoost_.defense_ = -power;
            }
            if (this.statusOrg_.defense_ + this.statusBoost_.defense_ <= 0) {
                this.statusBoost_.defense_ = 1 - this.statusOrg_.defense_;
            }
        }
        if (this.statusBoost_.magicResist_ > (-power)) {
            this.statusBoost_.magicResist_ -= power;
            if (this.statusBoost_.magicResist_ < (-power)) {
                this.statusBoost_.magicResist_ = -power;
            }
            if (this.statusOrg_.magicResist_ + this.statusBoost_.magicResist_ <= 0) {
                this.statusBoost_.magicResist_ = 1 - this.statusOrg_.magicResist_;
            }
        }
        sumStatus();
    }

    public void reactionSpellWeakness(int power) {
        if (this.statusBoost_.strength_ > (-power)) {
            this.statusBoost_.strength_ -= power;
            if (this.statusBoost_.strength_ < (-power)) {
                this.statusBoost_.strength_ = -power;
            }
            if (this.statusOrg_.strength_ + this.statusBoost_.strength_ <= 0) {
                this.statusBoost_.strength_ = 1 - this.statusOrg_.strength_;
            }
            sumStatus();
        }
    }

    public void setFacing(int facing) {
        this.facing_ = facing;
    }

    public void setLevel(int level) {
        this.coord_.level_ = level;
    }

    public void setPoison(int poison) {
        // Immaterial monsters cannot be poisoned this way; poisonPow_ adds up across calls.
        if (this.isImmaterial_) {
            return;
        }
        this.poisonPow_ += poison;
        this.isPoisoned_ = true;
    }

    public void setPos(int x, int y) {
        this.coord_.xx_ = x;
        this.coord_.yy_ = y;
    }

    public void setSubsquare(int subsquare) {
        this.subsquare_ = subsquare;
    }

    /**
     * Must run after any statusBoost_ or statusOrg_ change, or status_ keeps old values.
     * statusOrg_ is cloned first so that adding the boost never changes the base.
     */
    public void sumStatus() {
        this.status_ = this.statusOrg_.clone();
        this.status_.add(this.statusBoost_);
        this.status_.clampStatus();
    }

    /**
     * Each call with poison left lowers poisonPow_ by one about half the time, when the random
     * value from 0 to 99 is odd. The flag clears only on a call made after poisonPow_ has reached
     * 0.
     */
    public void updatePoisone() {
        if (this.isPoisoned_) {
            if (this.poisonPow_ > 0) {
                int r = (int) (Math.random() * 100.0d);
                if ((r & 1) == 1) {
                    this.poisonPow_--;
                    return;
                }
                return;
            }
            this.isPoisoned_ = false;
        }
    }

    /**
     * The flag clears only on the step from 1 to 0; a count already at 0 leaves isSilenced_ as it
     * is.
     */
    public void updateSilence() {
        int count = this.silenceCount_;
        if (count > 0) {
            int remaining = count - 1;
            this.silenceCount_ = remaining;
            if (remaining == 0) {
                this.isSilenced_ = false;
            }
        }
    }

    /**
     * Moves each of the seven boosts one step toward zero, so a -5 penalty wears off over five
     * calls, then rebuilds status_.
     */
    public void updateStatus() {
        int value = this.statusBoost_.strength_;
        if (value < 0) {
            this.statusBoost_.strength_ = value + 1;
        } else if (value > 0) {
            this.statusBoost_.strength_ = value - 1;
        }
        int value2 = this.statusBoost_.vitality_;
        if (value2 < 0) {
            this.statusBoost_.vitality_ = value2 + 1;
        } else if (value2 > 0) {
            this.statusBoost_.vitality_ = value2 - 1;
        }
        int value3 = this.statusBoost_.dexterity_;
        if (value3 < 0) {
            this.statusBoost_.dexterity_ = value3 + 1;
        } else if (value3 > 0) {
            this.statusBoost_.dexterity_ = value3 - 1;
        }
        int value4 = this.statusBoost_.intelligence_;
        if (value4 < 0) {
            this.statusBoost_.intelligence_ = value4 + 1;
        } else if (value4 > 0) {
            this.statusBoost_.intelligence_ = value4 - 1;
        }
        int value5 = this.statusBoost_.wisdom_;
        if (value5 < 0) {
            this.statusBoost_.wisdom_ = value5 + 1;
        } else if (value5 > 0) {
            this.statusBoost_.wisdom_ = value5 - 1;
        }
        int value6 = this.statusBoost_.defense_;
        if (value6 < 0) {
            this.statusBoost_.defense_ = value6 + 1;
        } else if (value6 > 0) {
            this.statusBoost_.defense_ = value6 - 1;
        }
        int value7 = this.statusBoost_.magicResist_;
        if (value7 < 0) {
            this.statusBoost_.magicResist_ = value7 + 1;
        } else if (value7 > 0) {
            this.statusBoost_.magicResist_ = value7 - 1;
        }
        sumStatus();
    }
}
