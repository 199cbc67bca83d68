/*
 * Holds the running game as static state on top of DungeonData: party heroes and formation,
 * lighting and spell counters, turn control, queued sounds and score tallies. clear resets most of
 * it for a new game. saveGame writes the dungeon first and then these fields, and loadGame must
 * read them back in exactly that order. Because every field is static, only one game exists at a
 * time and any code can change it.
 */
package zaldaTra.param;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class PlayData extends DungeonData {

	/**
	 * loadGame fills slots from index 0 and numHeroes_ says how many are in use, but
	 * isInvisibleParty scans every slot.
	 */
	public static HeroParam[] heroParam_ = new HeroParam[Def.MAX_HEROES_CAPACITY];

	public static int heroAtSub_[] = { -1, -1, -1, -1 }; // 各フォーメーションに配置されているヒーローのID -1は未配置

	public static int numHeroes_ = 0;

	public static boolean isBackground_ = true; // 背景描画を行う

	public static int compassFace_; // コンパスの向き・座標

	public static int darkFactor_ = 255; // 暗くする強さ

	public static int darkCounter_ = 0;

	public static int magicTorch_ = 0; // MSが作動して光源を大きく見せるカウンタ(ブーストカウンタみたいな)

	public static int magicVision_ = 0; // MVが作動して、ダークによる影響を受けなくするカウンタ(ブーストカウンタみたいな)

	public static int footPrint_ = 0; // マップ内の足跡表示カウンタ

	public static int floatCounter_ = 0;

	public static int dispell_ = 0;

	public static int slowCount_ = 0;

	public static int freezeLife_ = 0;

	public static int spellReadyHero_ = 0;

	public static int weaponReadyHero_ = 0;

	public static int turnCtrl_; // ターン制御

	public static int difficulty_;

	public static boolean isCloudChanging_; // 戦闘中に雲の状態が変化した

	public static boolean isFluxChanging_; // 戦闘中にエネルギーフラックスの状態が変化した

	public static boolean isThrowItemPickup_; // トスされたアイテムを回収可能な状態である

	public static int sleeperCnt_ = 0; // 寝てるヒーローの数

	public static boolean isSleeping_ = false;  // 寝てるヒーローがいる

	public static int inhandItemId_ = 0; // 手持ちのアイテムのID

	public static long startTime_ = 0L; // ゲームスタートした時間

	public static int partyLeader_; // パーティの先頭がどのヒーローか

	public static ArrayList<SoundParam> sound_ = new ArrayList<SoundParam>(30);

	public static int scr_Handicap_ = 0; // ハンデの数

	public static long scr_playTime_ = 0L; // プレイ時間の累計

	public static int scr_deadCnt_ = 0; // 死んだ回数

	public static int scr_walkCnt_ = 0; // 歩数

	public static int scr_attackDmg_ = 0; // 与えたダメージ

	public static int scr_receiveDmg_ = 0; // 受けたダメージ

	public static int scr_killCnt_ = 0; // モンスターを倒した回数

	public static int scr_mealCnt_ = 0; // お食事した回数

	public static int scr_sleepCnt_ = 0; // 寝た回数

	public static int scr_saveCnt_ = 0; // セーブした回数

	/**
	 * Leaves heroParam_ entries, footPrint_, difficulty_, startTime_, isBackground_,
	 * isThrowItemPickup_ and saveVersion_ untouched; of the hero data only numHeroes_ and the
	 * formation are reset.
	 */
	public static void clear() {
		turnCtrl_ = 0;

		inhandItemId_ = 0;
		sleeperCnt_ = 0;

		partyLeader_ = 0;

		// Writes into the current array, which loadGame may have replaced with a deserialized one.
		heroAtSub_[0] = -1;
		heroAtSub_[1] = -1;
		heroAtSub_[2] = -1;
		heroAtSub_[3] = -1;

		numHeroes_ = 0;

		darkFactor_ = 255;
		darkCounter_ = 0;

		magicTorch_ = 0;
		magicVision_ = 0;

		floatCounter_ = 0;

		dispell_ = 0;

		slowCount_ = 0;
		freezeLife_ = 0;
		spellReadyHero_ = 0;
		weaponReadyHero_ = 0;
		PlayData.compassFace_ = 0;
		isCloudChanging_ = false;
		isFluxChanging_ = false;

		sleeperCnt_ = 0;
		isSleeping_ = false;

		sound_.clear();

		scr_playTime_ = 0;
		scr_Handicap_ = 0;
		scr_deadCnt_ = 0;
		scr_walkCnt_ = 0;
		scr_attackDmg_ = 0;
		scr_receiveDmg_ = 0;
		scr_killCnt_ = 0;
		scr_mealCnt_ = 0;
		scr_sleepCnt_ = 0;
		scr_saveCnt_ = 0;
	}

	public static final int MAX_HEROES_MEBER = 4;

	public static int saveVersion_ = Def.SAVE_VERSION; // セーブ時の互換性維持用にバージョン番号を持つ

	/**
	 * No range check: an index at or beyond Def.MAX_HEROES_CAPACITY throws, and a slot never
	 * loaded returns null.
	 */
	public static HeroParam getHeroParam(int ii) {
		return heroParam_[ii];
	}

	/**
	 * Position comes from the inherited partyCoord_, which must be set before these getters run.
	 */
	public static int getPartyLevel() {
		return partyCoord_.level_;
	}

	public static int getPartyPosX() {
		return partyCoord_.xx_;
	}

	public static int getPartyPosY() {
		return partyCoord_.yy_;
	}

	/**
	 * True when no living hero is visible, meaning each non-null hero is dead or has a nonzero
	 * invisibleCount_. With hero A alive at count 0 and hero B dead, A makes it false; with every
	 * slot null it is true.
	 */
	public static boolean isInvisibleParty() {
		for (int ii=0; ii<PlayData.heroParam_.length; ii++) {
			if (PlayData.heroParam_[ii] != null) {
				if ((!PlayData.heroParam_[ii].isDead_) && (PlayData.heroParam_[ii].invisibleCount_ == 0)) {
					return false;
				}
			}
		}
		return true;
	}

	public static void loadGame(ObjectInputStream ois) throws IOException, ClassNotFoundException {
		loadDungeon(ois);

		turnCtrl_ = ois.readInt();

		darkFactor_ = ois.readInt();
		darkCounter_ = ois.readInt();

		magicTorch_ = ois.readInt();
		magicVision_ = ois.readInt();

		// footPrint_ is read only when saveVersion_ is 2 or more, while saveGame always writes it;
		// the check uses whatever saveVersion_ holds when this line runs.
		if (saveVersion_ >= 2) {
			footPrint_ = ois.readInt();
		}

		floatCounter_ = ois.readInt();

		dispell_ = ois.readInt();

		slowCount_ = ois.readInt();
		freezeLife_ = ois.readInt();
		spellReadyHero_ = ois.readInt();
		weaponReadyHero_ = ois.readInt();
		compassFace_ = ois.readInt();

		partyLeader_ = ois.readInt();
		// Replaces the formation array with the one from the stream instead of copying into it.
		heroAtSub_ = (int [])ois.readObject();
		numHeroes_ = ois.readInt();
		// Fills slots 0 to numHeroes_-1 with fresh HeroParam objects; slots past that keep what
		// they held.
		for (int ii=0; ii<numHeroes_; ii++) {
			heroParam_[ii] = new HeroParam();
			heroParam_[ii].load(ois);
		}

		inhandItemId_ = ois.readInt();

		// Cleared first so sounds from the current session do not mix with the loaded ones.
		sound_.clear();
		int cnt = ois.readInt();
		for (int ii=0; ii<cnt; ii++) {
			sound_.add((SoundParam)ois.readObject());
		}

		scr_playTime_ = ois.readLong();
		scr_Handicap_ = ois.readInt();
		scr_deadCnt_ = ois.readInt();
		scr_walkCnt_ = ois.readInt();
		scr_attackDmg_ = ois.readInt();
		scr_receiveDmg_ = ois.readInt();
		scr_killCnt_ = ois.readInt();
		scr_mealCnt_ = ois.readInt();
		scr_sleepCnt_ = ois.readInt();
		scr_saveCnt_ = ois.readInt();
	}

	public static void saveGame(ObjectOutputStream oos) throws IOException {
		try {
			// Counted before writing so the stored tally includes this save.
			scr_saveCnt_++;

			// Adds milliseconds since startTime_: started at 1000 and saved at 61000 adds 60000.
			// startTime_ then moves to now, so the next save adds only the time since this one.
			long endTime = System.currentTimeMillis();
			scr_playTime_ += endTime - startTime_;
			startTime_ = endTime;

			// Dungeon data goes first because loadGame calls loadDungeon before reading anything
			// else.
			saveDungeon(oos);

			oos.writeInt(turnCtrl_);

			oos.writeInt(darkFactor_);
			oos.writeInt(darkCounter_);

			oos.writeInt(magicTorch_);
			oos.writeInt(magicVision_);

			oos.writeInt(footPrint_);

			oos.writeInt(floatCounter_);

			oos.writeInt(dispell_);

			oos.writeInt(slowCount_);
			oos.writeInt(freezeLife_);
			oos.writeInt(spellReadyHero_);
			oos.writeInt(weaponReadyHero_);
			oos.writeInt(compassFace_);

			oos.writeInt(partyLeader_);
			oos.writeObject(heroAtSub_);
			oos.writeInt(numHeroes_);
			for (int ii=0; ii<numHeroes_; ii++) {
				heroParam_[ii].save(oos);
			}

			oos.writeInt(inhandItemId_);

			// The size is written before the entries so loadGame knows how many objects to read.
			oos.writeInt(sound_.size());
			for (SoundParam param : sound_) {
				oos.writeObject(param);
			}

			oos.writeLong(scr_playTime_);
			oos.writeInt(scr_Handicap_);
			oos.writeInt(scr_deadCnt_);
			oos.writeInt(scr_walkCnt_);
			oos.writeInt(scr_attackDmg_);
			oos.writeInt(scr_receiveDmg_);
			oos.writeInt(scr_killCnt_);
			oos.writeInt(scr_mealCnt_);
			oos.writeInt(scr_sleepCnt_);
			oos.writeInt(scr_saveCnt_);
		} catch (IOException e) {
			e.printStackTrace();
			// A failed save is not counted, and the caller learns of it.
			scr_saveCnt_--;
			throw e;
		}
	}
}
