/*
 * Holds the whole live dungeon session as static state layered on the PlayData fields it extends,
 * and advances that state once per game tick. loadSaveFile reads a save into PlayData and then
 * calls rebuildDungeon, which wraps the loaded params in runtime objects (heroes, monsters,
 * projectiles, flux cages, poison clouds, map cells) and loads the graphics for the party's level.
 * releaseDungeon unloads those objects and clears the shared collections and modules. The tick
 * methods updateHeroes, updateMonsters, processMoveQueue, updateProjectiles and updateMapChanges
 * all change these shared statics and tell the view to redraw through
 * GameView.currentStage.setState codes and dirty flags. Map cells, item sprites and monsters are
 * found through caches keyed by uid or by coordinate strings, and cells and sprites are created on
 * first lookup.
 */
package app.dungeon.game;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Paint;

import app.dungeon.graphics.BitmapLoader;
import app.storage.FileStore;
import app.storage.FileStoreFactory;
import app.dungeon.storage.Log2;
import app.dungeon.ui.DungeonView;
import app.dungeon.ui.GameView;
import app.dungeon.ui.MessageLog;
import app.dungeon.ui.SpellSheet;
import app.dungeon.ui.WeaponPanel;
import app.util.TextUtil;

import com.example.zaldatra.MainActivity;

import zaldaTra.param.DoorParam;
import zaldaTra.param.DungeonData;
import zaldaTra.param.EventSquareParam;
import zaldaTra.param.FloorSwitchParam;
import zaldaTra.param.FluxCageParam;
import zaldaTra.param.FootPrintParam;
import zaldaTra.param.HeroParam;
import zaldaTra.param.ItemChestParam;
import zaldaTra.param.ItemModule;
import zaldaTra.param.ItemParam;
import zaldaTra.param.ItemTorchParam;
import zaldaTra.param.MapModule;
import zaldaTra.param.MapParam;
import zaldaTra.param.MapPointParam;
import zaldaTra.param.MirrorParam;
import zaldaTra.param.MonsterModule;
import zaldaTra.param.MonsterParam;
import zaldaTra.param.MultFloorSwitchParam;
import zaldaTra.param.PlayData;
import zaldaTra.param.PoisonCloudParam;
import zaldaTra.param.ProjectileParam;
import zaldaTra.param.SpellParam;
import zaldaTra.param.StairsParam;
import zaldaTra.param.Def;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 *  ダンジョンの情報を保持するクラス
 *
 */
public class DungeonState extends PlayData {
	/**
	 * Four party slots. Loops run over indices 0 to numHeroes_-1, so they expect the filled slots
	 * to come first; addHero fills the first null slot and releaseDungeon nulls every slot.
	 */
	public static HeroInstance heroes[] = new HeroInstance[4];
	/**
	 * Live projectiles. addProjectile raises numProj_ on the projectile's square and
	 * removeProjectile lowers it, so entries should only enter and leave through those two methods
	 * to keep the square counts in step.
	 */
	public static ArrayList<Projectile> projectiles = new ArrayList<Projectile>(4);
	public static int saveSlot = 1;
	/**
	 * Countdown in calls before the next queued move runs. processMoveQueue decrements it, moves
	 * when it reaches 0, and then reloads it from nextMoveDelay.
	 */
	public static int moveDelay = 2;
	/**
	 * Delay loaded into moveDelay after each move. processMoveQueue recomputes it from the heroes'
	 * walk delay whenever moveDelay equals it.
	 */
	public static int nextMoveDelay = 2;
	/**
	 * Flux cages keyed by coord.toString(), so each square holds at most one; addFluxCage replaces
	 * any cage already on the square.
	 */
	public static ConcurrentHashMap<String, FluxCage> fluxCages = new ConcurrentHashMap<>(25);
	/**
	 * Poison clouds use the same one-per-square coordinate key as the flux cages.
	 */
	public static ConcurrentHashMap<String, PoisonCloud> poisonClouds = new ConcurrentHashMap<>(25);
	/**
	 * Footprints keyed by coordinate; setPowerAt updates the existing entry rather than adding a
	 * second one.
	 */
	public static ConcurrentHashMap<String, FootPrint> footPrints = new ConcurrentHashMap<String, FootPrint>(25);
	/**
	 * Values set in this class: 0 after a rebuild, a mirror use or waking, 1 in startSleep and 6
	 * in loadFuseEffect.
	 */
	public static int screenState = 0;
	public static GameView gameView;
	/**
	 * Base light of the party level: the level's dark-factor table entry plus 70 per amulet,
	 * clamped to 0..255 by refreshLevelView.
	 */
	public static int lightLevel;
	public static boolean isLoading;
	public static String saveFileName = "dmorig_and.dat";
	public static boolean isWaiting = false;

	// fuse
	public static boolean isLocked = false;
	/**
	 * Set by loadFuseEffect together with the image and sound names below, which stay at these
	 * defaults until that call.
	 */
	public static boolean isFuseActive;
	public static String fuseEndGif = "fuseend.gif";
	public static String fuseEndWav = "fuseend.wav";
	
	// misc
	public static boolean isReady;
	public static boolean isDelayed = false;
	/**
	 * Index of a hero, or -1 for none; rebuildDungeon resets it to -1.
	 */
	public static int resurrectedHero = -1;
	public static boolean isFuseRunning = false;
	/**
	 * When true, updateProjectiles does not let heroes on the party square stop a projectile that
	 * is passing through it.
	 */
	public static boolean partyBlocked = false;
	public static int turnDelay = 45;
	public static int soundVolume = 100;
	/**
	 * Read from the save header. Food and water costs and the poison rolls in updateHeroes and
	 * updateMonsters depend on it, and the poison recovery roll needs it to stay above -5.
	 */
	public static int difficulty;
	/**
	 * Set by addSlowFall and cleared when floatCounter_ counts down to 0 in updateHeroes.
	 */
	public static boolean isSlowFalling = false;
	/**
	 * Flipped to mark a party step or turn. Readers are expected to compare it with an earlier
	 * value rather than read true or false, which is why the movement code undoes a flip in some
	 * cases instead of setting it.
	 */
	public static boolean partyMoved;
	public static boolean isSuspended;
	/**
	 * Queued movement commands. processMoveQueue treats 0 and 2 as turns (facing +1 and -1) and
	 * passes every other value to moveParty.
	 */
	public static ArrayList<Integer> moveQueue = new ArrayList<>(4);
	public static ArrayList<String> pendingTexts = new ArrayList<>(2);
	// message left by a potion for the caller to post once, then cleared
	public static String pendingMessage = null;
	// true while an event square's script runs
	public static boolean eventRunning = false;
	
	// dungeon
	public static String loadedFileName = null;
	/**
	 * ItemSprite for each item uid. getItemEntry creates entries on first lookup, and
	 * releaseDungeon unloads and clears them.
	 */
	public static ConcurrentHashMap<Integer, ItemSprite> items = new ConcurrentHashMap<Integer, ItemSprite>();
	/**
	 * Monsters keyed by coord.toString() plus "," plus subsquare, as built by addMonster.
	 * getMonstersAtCell rebuilds keys as level,x,y,sub, so it finds monsters only when
	 * MapPointParam.toString yields that form.
	 */
	public static ConcurrentHashMap<String, Monster> monsters = new ConcurrentHashMap<String, Monster>();
	/**
	 * MapCell for each map uid, filled by createSquare through getSquare; releaseDungeon
	 * deactivates every cached cell before clearing it.
	 */
	public static ConcurrentHashMap<Integer, MapCell> squareCache = new ConcurrentHashMap<Integer, MapCell>();
	/**
	 * Cells of the party's current level, indexed [x][y]. addSquareRefresh rebuilds the grid, and
	 * setMapSquare patches it when a cell on that level is replaced.
	 */
	public static MapCell[][] mapSquares;
	public static Bitmap monsterDeathImage;
	public static Bitmap doorTrackImage;
	public static boolean isBusy = false;
	public static MapPointParam targetCoord;
	public static String dungeonName;
	
	// utilities
	public static Paint paint = new Paint();
	/**
	 * One shared generator drives every roll in the tick methods, so all combat, stealing and
	 * movement randomness comes from this single sequence.
	 */
	public static Random random = new Random();
	/**
	 * Alternates between 1 and 2 at each updateMonsters call: 1 % 2 + 1 = 2, then 2 % 2 + 1 = 1.
	 */
	public static int turnPhase = 1;
	public static boolean isEnabled = true;
	/**
	 * Reset to 0 at the end of every updateMonsters call.
	 */
	public static short updateTick = 0;
	/**
	 * Cleared together with activeMirror by useMirror.
	 */
	public static HeroInstance activeHero = null;
	public static MirrorObject activeMirror = null;
	/**
	 * Raised by addHero for each hero who joins wearing the illumlet. Each count adds 70 to
	 * lightLevel in refreshLevelView.
	 */
	public static int amuletCount = 0;
	public static boolean isPaused = false;
	public static int sleepCounter;
	public static long lastTick = 0;
	/**
	 * Set by square handlers during a move. While it is set, the partyMoved adjustments after the
	 * handlers are skipped, and each movement path clears it when it finishes.
	 */
	public static boolean skipMove;
	// UI type: 0 default, 1 reverse, 2 landscape; indexes the panel position tables
	public static int uiType = 0;
	// set once the activity's one-time start-up has run
	public static boolean initialized = false;
	
	
	/**
	 * Reads the save header, then PlayData, then rebuilds the runtime objects. An IO or class
	 * error anywhere, including inside the rebuild, closes the stream and shows an alert. Whatever
	 * PlayData had loaded before the error is left in place.
	 */
	public static void loadSaveFile(String fileName) {
		Log2.log("load game");
		ObjectInputStream obj_in = null;
		FileStore fs = FileStoreFactory.createStore();
		try {
			obj_in = new ObjectInputStream(fs.openInput(fileName));

			// 後方互換 save ver 0 table値未導入 
			String  saveVerStr = obj_in.readUTF();
			// The first value is a UTF string; when it equals "SaveVer", a short version number
			// follows it.
			if( saveVerStr.equals( "SaveVer" ) ) {
				saveVersion_ = obj_in.readShort();
			} else {
				// A file without the marker has no header, so the stream is reopened to read again
				// from its first byte, and the version is treated as 0.
				obj_in.close();
				obj_in = new ObjectInputStream(fs.openInput(fileName));
				saveVersion_ = 0;
			}

            // Header order must match the writer: three ints (difficulty, turn delay, volume), two
            // booleans and, for any version other than 0, a third boolean.
            difficulty = obj_in.readInt();
            turnDelay = obj_in.readInt();
            soundVolume = obj_in.readInt();
			isBackground_ = obj_in.readBoolean();
			MapModule.isAutoMap_ = obj_in.readBoolean();
			if( saveVersion_ != 0 ) { // save ver 0未対応
				isThrowItemPickup_ = obj_in.readBoolean();
			}
            // PlayData.loadGame reads the rest of the stream. The stream is closed before
            // rebuilding, because the rebuild reads only from the loaded params.
            PlayData.loadGame(obj_in);
            obj_in.close();
            
            rebuildDungeon();
        } catch (IOException|ClassNotFoundException e) {
            e.printStackTrace();
            try { if (obj_in != null) obj_in.close(); } catch (IOException e2) { }
            new AlertDialog.Builder(MainActivity.instance)
            .setTitle("Load Game")
            .setMessage("Save Data Open Error "+fileName).show();
        }
	}

	/**
	 * Sets the footprint power at the given coord, creating the footprint if there is none yet.
	 * @param coord
	 * @param power
	 */
	public static void setPowerAt(MapPointParam coord, int power) {
		// Existing footprints get their power overwritten, not added to. A new one is created
		// through MapModule so it also exists on the param side before its runtime wrapper is
		// stored.
		FootPrint fp = footPrints.get(coord.toString());
		if (fp != null) {
			fp.param.setPower(power);
		} else {
			FootPrintParam f = MapModule.createFootPrint(coord, power);
			FootPrint newFt = new FootPrint(f);
			footPrints.put(coord.toString(), newFt);
		}
	}

	/**
	 *
	 * @return the party leader
	 */
	public static HeroInstance getLeaderHero() {
		// partyLeader_ indexes the slot array directly, so this returns null if that slot is
		// empty.
		return heroes[partyLeader_];
	}

	/**
	 * Rebuild the dungeon and all the variables that are associated with it like monsters, items and also heroes
	 */
	public static void rebuildDungeon() {
		Log2.log("make dungeon map");
		// initialize misc
		isLocked = false;
		partyBlocked = false;
		resurrectedHero = -1;
		// Sleep state is cleared so that updateHeroes and updateMonsters do not run with the sleep
		// multiplier left over from before the load.
		sleeperCnt_ = 0;
		isSleeping_ = false;
		moveDelay = 2;
		nextMoveDelay = 2;
		DungeonState.moveQueue.clear();
		pendingTexts.clear();
		turnPhase = 1;

		// load the image of the item in hand
		int handItemId = inhandItemId_ != 0 ? inhandItemId_ : ItemModule.fistfootItemId_;
		getItemEntry(handItemId).load();
		
		// copy monsters to new lists
		Iterator<Integer> i = MonsterModule.getMonsterBegin();
		while (i.hasNext()) {
			int idx = i.next();
			MonsterParam monsterParam = MonsterModule.getMonster(idx);
			if (!monsterParam.isGeneratorSample())
				addMonster(monsterParam);
		}
		
		// copy heroes
		for (int j = 0; j < numHeroes_; j++) {
			// Only the first numHeroes_ params are wrapped; slots past that keep whatever they
			// held before.
			heroes[j] = new HeroInstance(heroParam_[j]);
		}
		
		// variables
		for (ProjectileParam projParam : MapModule.projectileParams_) {
			// The list is appended to here and is emptied by releaseDungeon, which is the call
			// that clears it between dungeons.
			Projectile projState = new Projectile(projParam);
			projectiles.add(projState);
		}
		for (FluxCageParam fluxParam : MapModule.fluxCageParams_) {
			FluxCage fluxState = new FluxCage(fluxParam);
			fluxCages.put(fluxState.param.coord_.toString(), fluxState);
		}
		for (PoisonCloudParam cloudParam : MapModule.poisonCloudParams_) {
			PoisonCloud clouds = new PoisonCloud(cloudParam);
			poisonClouds.put(clouds.param.coord_.toString(), clouds);
		}
		
		// drop sounds that are no longer playing
		int itt = 0;
		// Handles that are no longer playing are dropped. The index advances only when an entry is
		// kept, because remove shifts the next entry down into the same index.
		while (itt < PlayData.sound_.size()) {
			if (!SoundPlayer.isPlaying(PlayData.sound_.get(itt))) {
				PlayData.sound_.remove(itt);
			} else {
				itt++;
			}
		}
		
		// addSquareRefresh with old level -1 skips releasing an old grid, activates every cell of
		// the party level and loads images for the monsters on it. refreshLevelView then loads
		// that level's wall and feature graphics.
		mapSquares = new MapCell[MapModule.mapWidth_][MapModule.mapHeight_];
		addSquareRefresh(-1, DungeonData.partyCoord_.level_);
		refreshLevelView();

		screenState = 0;
	}

	public static void releaseDungeon() {
		// heroes
		for (int c = 0; c < heroes.length; c++) {
			if (heroes[c] != null) {
				HeroInstance hero = heroes[c];
				// portrait
				hero.portrait = null;
				BitmapLoader.release(TextUtil.newBuilder("Heroes")
						.append(File.separator).append(hero.heroParam.picName_).toString());
				// gear
				releaseItem(hero.heroParam.weaponItem_);
				releaseItem(hero.heroParam.headItem_);
				releaseItem(hero.heroParam.torsoItem_);
				releaseItem(hero.heroParam.legsItem_);
				releaseItem(hero.heroParam.feetItem_);
				releaseItem(hero.heroParam.handItem_);
				releaseItem(hero.heroParam.neckItem_);
				releaseItem(hero.heroParam.pouchItem1_);
				releaseItem(hero.heroParam.pouchItem2_);
				for (int w=0; w<hero.heroParam.packItem_.length; w++) {
					releaseItem(hero.heroParam.packItem_[w]);
				}
				for (int w=0; w<hero.heroParam.quiverItem_.length; w++) {
					releaseItem(hero.heroParam.quiverItem_[w]);
				}
			}
			heroes[c]=null;
		}
		
		// squares
		Iterator<Integer> it = squareCache.keySet().iterator();
		while (it.hasNext()) {
			MapCell mapSq = squareCache.get(it.next());
			mapSq.deactivate();
		}
		squareCache.clear();
		
		// variables
		projectiles.clear();
		fluxCages.clear();
		poisonClouds.clear();
		MapModule.clear();
		
		// monsters
		for (String key : monsters.keySet()) {
			Monster monster = monsters.get(key);
			monster.releaseImages();
		}
		monsters.clear();
		MonsterModule.clear();
		
		// sound
		for (int j=0; j<SoundPlayer.sounds.size(); j++) {
			SoundHandle sh = SoundPlayer.sounds.get(j);
			sh.release();
			Log2.log("release sound");
			PlayData.sound_.remove(sh.soundParam);
		}
		SoundPlayer.sounds.clear();
		
		
		// items
		Iterator<Integer> itemIt = items.keySet().iterator();
		while (itemIt.hasNext()) {
			ItemSprite itemSt = items.get(itemIt.next());
			itemSt.unload();
		}
		inhandItemId_ = ItemModule.fistfootItemId_;
		items.clear();
		ItemModule.clear();
		
		// PlayData.clear runs last because the steps above still read hero, map and item params
		// from it.
		PlayData.clear();
	}
	
	public static void useMirror() {
    	// Requires activeMirror to hold a mirror square. activeMirror and activeHero are cleared
    	// after use.
    	MirrorParam mirParam = (MirrorParam)activeMirror.mapParam;
    	// Marking the mirror used and redrawing the level changes the mirror's cell appearance
    	// before the selection is dropped.
    	mirParam.wasUsed_ = true;
    	refreshLevelView();
    	activeMirror = null;
    	activeHero=null;
    	screenState=0;
	}
	
	public static void updateCompass() {
		// Each bag sprite in ItemBagState.bagItems shows the bag picture for the current facing,
		// so bagPics needs one entry for each facing 0..3.
		int facing = DungeonData.partyFacing_;
		// change bag pics
		for (int i=0; i<ItemBagState.bagItems.size(); i++) {
    		ItemSprite ibItem = ItemBagState.bagItems.get(i);
    		ibItem.pic = ItemBagState.bagPics[facing];
    	}
		// compassFace_ records the facing the compass last showed. processMoveQueue compares it
		// with the party facing to decide whether this update is needed before an event square
		// fires.
		compassFace_ = (short)DungeonData.partyFacing_;
		GameView.currentStage.markHeroesDirty();
		GameView.currentStage.setState(7);
		GameView.currentStage.setState(3);
		GameView.currentStage.setState(1);
	}
	
	public static void startSleep() {
        // A sleeperCnt_ of 50 makes each call count as 51 ticks for timeCount_, the monster timers
        // and poison counters, which all add 1 + sleeperCnt_. Short timers instead run twice per
        // call while isSleeping_ is set.
        isSleeping_ = true;
        sleeperCnt_ = 50;
        scr_sleepCnt_++;
        DungeonState.screenState = 1;
	}
	
	public static void wakeUp() {
		// Resetting sleeperCnt_ to 0 returns every time counter to one tick per call.
		isSleeping_ = false;
	    sleeperCnt_ = 0;
	    DungeonState.screenState = 0;
	}
	
	/**
	 * update torches, spells, and timers. time is in frame intervals
	 * used for timers
	 */
	public static void updateHeroes() {
		// Per-hero pass. Dead heroes are skipped entirely, so their timers, food, water and poison
		// stay frozen.
		for (int k = 0; k < numHeroes_; k++) {
			HeroInstance hero = heroes[k];
			
			// check if hero is dead
			if (hero.heroParam.isDead_) 
				continue;
			
			// cycle turns
			int turnLoop = isSleeping_ ? 2 : 1;
			for(int j=0; j<turnLoop; j++) {
				// animation counter
				if (hero.animState > 0) {
					hero.animState--;
					GameView.currentStage.setState(0);
				}
				
				// weapon cooldown
				if (!hero.heroParam.isWeaponReady_ && hero.heroParam.weaponCount_ >= -1) {
					hero.heroParam.weaponCount_--;
					
					if (hero.attackState > 0) {
						hero.attackState--;
						if (hero.attackState == 0) {
							GameView.currentStage.setState(3);
						}
					}
					if (hero.heroParam.weaponCount_ <= 0) {
						hero.heroParam.isWeaponReady_ = true;
						
						if (hero.attackState > 0) {
							hero.attackState = 0;
						}
						GameView.currentStage.setState(3);
					}
				}
				
				// silence timer
				if (hero.heroParam.silenceCount_ > 0) {
					hero.heroParam.silenceCount_--;	
					if (ItemModule.getItem(hero.heroParam.weaponItem_).getItemId() == Def.ITEM_WEAPON_STORMBRINGER) {
						hero.heroParam.silenceCount_--;
					}
					if (hero.heroParam.silenceCount_ <= 0) {
						hero.heroParam.silenceCount_ = 0;
						hero.heroParam.isSilenced_ = false;
					}
				}
				
				// invisibility timer
				if (hero.heroParam.invisibleCount_ > 0) {
					hero.heroParam.invisibleCount_--;
					if (hero.heroParam.invisibleCount_ == 0) {
						GameView.currentStage.markHeroDirty(hero);
					}
				}
				
				// weapon timers
				if (hero.heroParam.kuswordCount_ > 0) {
					hero.heroParam.kuswordCount_--;
					
					if (hero.heroParam.kuswordCount_ == 0) {
						hero.heroParam.weaponItem_ = ItemModule.fistfootItemId_;
						GameView.currentStage.setState(3);
					}
				} else if (hero.heroParam.rosbowCount_ > 0) {
					hero.heroParam.rosbowCount_--;
					
					if (hero.heroParam.rosbowCount_ == 0) {
						hero.heroParam.weaponItem_ = ItemModule.fistfootItemId_;
						GameView.currentStage.setState(3);
						GameView.currentStage.setState(0);
					}
				}
				
				// charge counter
				if (hero.chargeCount > 0) {
					hero.chargeCount--;
				}
			}

			// Poison damage is worked out once per call, outside the double sleep pass. Sleep and
			// difficulty are passed in so the hero param can scale it, and damage type 2 is
			// applied only when the result is non-zero.
			int poisonDamage = hero.heroParam.timePassPoison(sleeperCnt_, difficulty);
			if (poisonDamage != 0) {
				hero.applyDamage(poisonDamage, 2);
				GameView.currentStage.setState(0);
			}
			
			// effects that change every 250 ticks
			hero.heroParam.timeCount_ += (1 + sleeperCnt_);
            if (hero.heroParam.timeCount_ > 250) {
            	hero.heroParam.timeCount_ = 0;
            	// While awake and wielding Stormbringer, the hero loses a twentieth of maximum
            	// stamina each period. With more than one hero there is also a 1 in 60 chance of
            	// feeding on a companion.
            	if (!isSleeping_ && ItemModule.getItem(hero.heroParam.weaponItem_).getItemId() == Def.ITEM_WEAPON_STORMBRINGER) {
            		hero.heroParam.addStamina(-hero.heroParam.maxStamina_ / 20);
            		if (DungeonState.numHeroes_ > 1 && DungeonState.random.nextInt(60) == 0) {
                        // The victim starts at a random slot and steps forward modulo numHeroes_
                        // until it is not the wielder. The numHeroes_ > 1 check guarantees that
                        // some other slot exists, so the loop ends.
                        int target = DungeonState.random.nextInt(DungeonState.numHeroes_);
                        while (DungeonState.heroes[target].equals(hero)) {target = ++target % DungeonState.numHeroes_;}
                        HeroInstance heroTarget = DungeonState.heroes[target];
                        // Damage equal to the victim's full maximum health is applied as damage
                        // type 4, and the wielder then receives a tenth of the victim's maxima and
                        // three stats.
                        heroTarget.applyDamage(heroTarget.heroParam.maxHealth_, 4);
                        GameView.currentStage.messageView.addMessage("Stormbringer feeds...", 5);
                        HeroParam p_hero = hero.heroParam;
                        HeroParam p_target = heroTarget.heroParam;
                        
                        // bonus from stealing life force
                        p_hero.maxHealthBase_ += p_target.maxHealth_ / 10;
                        p_hero.maxStaminaBase_ += p_target.maxStamina_ / 10;
                        p_hero.maxManaBase_ += p_target.maxMana_ / 10;
                        p_hero.statusBase_.strength_ += p_target.status_.strength_ / 10;
                        p_hero.statusBase_.vitality_ += p_target.status_.vitality_ / 10;
                        p_hero.statusBase_.intelligence_ += p_target.status_.intelligence_ / 10;
                        
                        // restore heroe's health, mana, and stamina to full
                        p_hero.health_ = p_hero.maxHealth_;
                        p_hero.stamina_ = p_hero.maxStamina_;
                        p_hero.mana_ = p_hero.maxMana_;
                        
                        // recalculate stats, and update heroe's view
                        p_hero.calcParamater();
                        GameView.currentStage.markHeroDirty(hero);
                    }
            	}
            	
        	// Negative difficulty lowers both costs. At -1, food costs 6 and water 4; at -3, food
        	// costs 2 and water 0. Below -4, food cost turns negative and addFood receives a
        	// positive amount.
        	int foodCost = 8, waterCost = 6;
        	if (difficulty < 0) {
            	foodCost += 2 * difficulty;
            	waterCost += 2 * difficulty;
            }
        	// Food and water are charged once per period whether the hero is awake or asleep;
        	// negative costs from low difficulty raise the values instead.
        	hero.heroParam.addFood(-foodCost);
        	hero.heroParam.addWater(-waterCost);
            
            // health and stamina regen
        	if (!hero.heroParam.isHashurt()) {
                hero.heroParam.addHealth(1 + hero.heroParam.status_.vitality_ / 8);
                hero.heroParam.addStamina(1 + hero.heroParam.status_.vitality_ / 8);
            }
            else {
                hero.heroParam.addHealth(1 + hero.heroParam.status_.vitality_ / 12);
                hero.heroParam.addStamina(1 + hero.heroParam.status_.vitality_ / 16);
            }
            
            // mana regen
            if (hero.heroParam.mana_ < hero.heroParam.maxMana_) {
                if (!hero.heroParam.isHurts_[0]) {
                	hero.heroParam.addMana(1 + (hero.heroParam.status_.intelligence_ + hero.heroParam.status_.wisdom_) / 16);
                }
                else {
                	hero.heroParam.addMana(1 + (hero.heroParam.status_.intelligence_ + hero.heroParam.status_.wisdom_) / 24);
                }
            }
            // mana above maximum drains
            else if (hero.heroParam.mana_ > hero.heroParam.maxMana_) {
            int drainWeight;
        	drainWeight = random.nextInt(2);
            
            // extra drain unless job levels 2 and 3 are both 15
            if (hero.heroParam.jobLevel_[2] != 15 || hero.heroParam.jobLevel_[3] != 15) {
            	drainWeight++;
            }
            if (hero.heroParam.jobLevel_[2] != 15 && hero.heroParam.jobLevel_[3] != 15) {
                drainWeight += (hero.heroParam.mana_ - hero.heroParam.maxMana_) / 10;
            }
            
            // Drain starts at 0 or 1, gains 1 unless both job levels 2 and 3 are 15, and gains a
            // tenth of the excess only when neither is 15. It is capped at the excess so mana
            // never drops below the maximum. Example: excess 35 with neither at 15 gives 4 or 5.
            drainWeight = Math.min(drainWeight, hero.heroParam.mana_ - hero.heroParam.maxMana_);
            hero.heroParam.addMana(-drainWeight);
            }
            
            // poison
            if (hero.heroParam.isPoisoned_) {
                // nextInt needs 20 * difficulty + 100 > 0, so difficulty must stay above -5
                // here. A poisoned hero sheds one point when a roll of 20 or more falls below
                // vitality, or on a flat 1 in 10 chance.
                if (random.nextInt(20 * difficulty + 100) + 20 < hero.heroParam.status_.vitality_ || DungeonState.random.nextInt(10) == 0) {
                	hero.heroParam.addPoison(-1);
                }
            }
            
            // After the period's effects, survival state, status timers, berserk and level boost
            // are advanced. The weapon panel is redrawn when a boost ends for the hero whose
            // weapon is selected.
            GameView.currentStage.markHeroDirty(hero);
            hero.updateSurvival();
            hero.heroParam.timePassStatus();
	        hero.heroParam.timePassBerserk(DungeonState.isSleeping_); // berserk
	        if (hero.heroParam.timePassLevelBoost()
	                && DungeonState.weaponReadyHero_ == hero.heroParam.number_) { // level boost timer
                GameView.currentStage.setState(3);
            }
	        // Maximum load is recomputed because the stat changes above can alter it.
	        hero.heroParam.calcMaxLoad();
	        GameView.currentStage.markHeroDirty(hero);
	        GameView.currentStage.setState(1);
			}
            
    		// Outside the period, survival is also refreshed on every call while sleeping, and on
    		// calls where timeCount_ is a multiple of 25, which includes the call right after its
    		// reset to 0.
    		if (DungeonState.sleeperCnt_ > 0 || hero.heroParam.timeCount_ % 25 == 0) {
            	hero.updateSurvival();
            }
		}
		
		// Party-wide timers follow the same rule as the hero timers and run twice per call while
		// sleeping.
		int turnLoop = DungeonState.isSleeping_ ? 2 : 1;
		for (int d = 0; d < turnLoop; d++) {
			
			// monster detector disposes
			if (magicVision_ > 0) {
				magicVision_--;
				if (magicVision_ == 0) {
					GameView.currentStage.setState(4);
				}
			}
			
			// footprint disposes
			if (PlayData.footPrint_ > 0) {
				footPrint_--;
				if (footPrint_ == 0) {
					GameView.currentStage.messageView.addMessage("footprint off.", 4);	
				}
			}
			
			// dispell dissipates
			if (DungeonState.dispell_ > 0) {
				DungeonState.dispell_--;
				if (DungeonState.dispell_ == 0) {
					GameView.currentStage.setState(4);
				}
			}
			
			// float timer
			if (DungeonState.floatCounter_ > 0) {
				DungeonState.floatCounter_--;
				if (DungeonState.floatCounter_ == 0) {
					isSlowFalling = false;
					GameView.currentStage.messageView.addMessage("Slowfall wears off.", 4);
				}
			}
			
			// slow timer
			if (DungeonState.slowCount_ > 0) {
				DungeonState.slowCount_--;
				if (DungeonState.slowCount_ == 0) {
					GameView.currentStage.messageView.addMessage("Slow wears off.", 4);
				}
			}
			
			// freeze life
			if (DungeonState.freezeLife_ > 0) {
				DungeonState.freezeLife_--;
			}
			
			// special ability counters
			if (DungeonState.numHeroes_ > 0) {
				// Every ability count of every hero drops by one per pass. The left panel reloads
				// its ability icons when it is in ability mode and the hero being processed is the
				// weapon-ready hero, once for each of that hero's abilities.
				WeaponPanel lPanel = GameView.currentStage.heroPanelLeft;
				for (int e = 0; e < DungeonState.numHeroes_; e++) {
					HeroInstance hero = heroes[e];
	                for (int f = 0; f < hero.heroParam.getAbilityNum(); f++) {
	                	if (hero.heroParam.abilities_[f].count_ > 0) {
	                		hero.heroParam.abilities_[f].count_--;
	                	}

	                	// check if hero has ability used
	                	if (lPanel.abilityMode && DungeonState.weaponReadyHero_ == e) {
	            			// load the icons
	            			lPanel.loadAbilities();

	            			// update the ability usage count
	            			lPanel.dirty = true;
	            		}
	                }
				}
			}
		}
		
		// message dispell
		MessageLog msgs = GameView.currentStage.messageView;
		// While messages are shown, messageIndex rises by one per call. When it passes 20 the
		// oldest message is removed and the index restarts, so with a full log one message scrolls
		// off every 21 calls.
		if (msgs.messages.size() != 0 && ++msgs.messageIndex > 20) {
			msgs.messageIndex = 0;
			msgs.messages.remove(0);
			msgs.dirty = true;
		}
		
		// symbol timer
		SpellSheet sheet = GameView.currentStage.heroPanelRight;
		
        // maxSymbols counts down only while castCount is positive, and the sheet is flagged for
        // redraw once it reaches 0.
        if (sheet.castCount > 0 && sheet.maxSymbols > 0) {
        	sheet.maxSymbols--;
        
            if (sheet.maxSymbols <= 0) {
                sheet.dirty = true;
            }
        }
    }
	
	 public static void refreshLevelView() {
		 // Party level lighting
		 int darkLevel = Math.min(Math.max(PlayData.getPartyLevel(), 0), MapModule.levelDarkFactor_.length - 1);
		 lightLevel = MapModule.levelDarkFactor_[darkLevel];
		 // Each amulet adds 70 before clamping. Example: a table value of 100 gives 240 with two
		 // amulets and 310, clamped to 255, with three.
		 lightLevel = Math.max(0, Math.min(lightLevel + 70 * amuletCount, 255));
		 
		 // The dark factor adds the magic torch and every torch held in a weapon or hand slot to
		 // the base light, then clamps to 0..255. The hand slot is checked for 0 first because
		 // getItemEntry returns null for uid 0.
		 int mLight = lightLevel + magicTorch_;
		 
		 
		 for (int i = 0; i < PlayData.numHeroes_; i++) {
			 	HeroInstance hero = DungeonState.heroes[i];
			 	ItemSprite item = getItemEntry(hero.heroParam.weaponItem_);
			 	if (item.param.getItemId() == Def.ITEM_TORCH) {
			 		mLight += ((ItemTorchParam)item.param).lightBoost_;
			 	}
			 	
			 	if (hero.heroParam.handItem_ != 0) {
			 		item = getItemEntry(hero.heroParam.handItem_);
			 		if (item.param.getItemId() == Def.ITEM_TORCH) {
				 		mLight += ((ItemTorchParam)item.param).lightBoost_;
				 	}
			 	}
		    }
		 PlayData.darkFactor_ = Math.max(0, Math.min(mLight, 255));
		
		// Are Maps_ directories changing?
		String partyMapDir = MapModule.getLevelDir(PlayData.getPartyLevel());
        // The level graphics are reloaded unless the party level's directory equals the cached one
        // and that directory is "Maps". Any other directory name, even an unchanged one, reloads
        // on every call.
        if (!partyMapDir.equals(WallSquare.levelDir)
                || !WallSquare.levelDir.equals("Maps")) {
		
		WallSquare.levelDir = partyMapDir;
		
        // The 4 by 5 frame arrays are cleared so that WallSquare.load fills them from the new
        // directory.
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 5; j++) {
                WallSquare.wallBitmaps[i][j] = null;
                WallSquare.altWallBitmaps[i][j] = null;
            }
        }
        
		// One string joining every prefixed wall and altwall file name is passed to
		// BitmapLoader.release, and altwall33 is released on its own, so the old level's wall
		// images are freed before the new ones load.
		String dirPrefix = WallSquare.levelDir + File.separator;
		BitmapLoader.release(TextUtil.append(TextUtil.append(TextUtil.append(TextUtil.append(TextUtil.append(
				TextUtil.append(TextUtil.append(TextUtil.append(TextUtil.append(TextUtil.append(TextUtil.append(
				dirPrefix, "wall01.gif", dirPrefix, "wall03.gif", dirPrefix),
				"wall11.gif", dirPrefix, "wall13.gif", dirPrefix),
				"wall21.gif", dirPrefix, "wall23.gif", dirPrefix),
				"wall12.gif", dirPrefix, "wall22.gif", dirPrefix),
				"wall30.gif", dirPrefix, "wall31.gif", dirPrefix),
				"wall32.gif", dirPrefix, "wall33.gif", dirPrefix),
				"wall34.gif", dirPrefix, "altwall01.gif", dirPrefix),
				"altwall03.gif", dirPrefix, "altwall11.gif", dirPrefix),
				"altwall13.gif", dirPrefix, "altwall21.gif", dirPrefix),
				"altwall23.gif", dirPrefix, "altwall12.gif", dirPrefix),
				"altwall22.gif", dirPrefix, "altwall31.gif", dirPrefix)
				.append("altwall32.gif").toString());
		BitmapLoader.release(dirPrefix + "altwall33.gif");
        
        // Wall, barrier, floor switch, door, screen and stair-tile graphics are then reloaded from
        // the updated level directory.
        WallSquare.load();
        BarrierSquare.loadLevelPics();
        FloorSwitch.loadPicsFromFile();
        Door.loadLevelPics();
        ScreenSquare.loadLevelPics();
        StairTile.loadLevelPics();

        // background image check (result unused)
        new File(TextUtil.concat(new StringBuilder().append(WallSquare.levelDir), File.separator, "back.gif")).exists();
        
        // load doortrack image 
        if (new File(TextUtil.concat(new StringBuilder().append(WallSquare.levelDir), File.separator, "doortrack.gif")).exists()) 
        	doorTrackImage = TextUtil.loadBitmap(new StringBuilder().append(WallSquare.levelDir), File.separator, "doortrack.gif");
        // Clearing this flag makes open-wall squares reload their pictures in the cell scan below.
        OpenWallSquare.picsLoaded = false;
        
        int partyLevel = PlayData.getPartyLevel();
		// Every cell of the party level is visited, and cells with level-specific graphics are
		// re-skinned by map id. getSquare creates cells that are not cached yet.
		for (int xx=0; xx<MapModule.mapWidth_; xx++) {
			for (int yy=0; yy<MapModule.mapHeight_; yy++) {
				MapCell mapSq = getSquare(MapModule.getMapUId(partyLevel, xx, yy));
				
				switch(mapSq.mapParam.getMapId()) {
                	case '>': {
                		StairsSquare stairs = (StairsSquare)mapSq;
                		StairsParam stairsParam = (StairsParam)stairs.mapParam;
                		String dirPrefix2 = WallSquare.levelDir + File.separator;
                		// Down stairs load the stairsdown set only when stairsdown12.gif exists in
                		// the level directory, and still fall through to the side images below
                		// when it does not.
                		if (!stairsParam.goesUp_) {
                			if (TextUtil.fileExists(dirPrefix2, "stairsdown12.gif")) {
			                    for (int n1 = 0; n1 < 4; n1++) {
			                        for (int n2 = 0; n2 < 5; n2++) {
			                            stairs.frameBitmaps[n1][n2] = null;
			                        }
			                    }
			                    stairs.leftSides[1] = stairs.rightSides[1] = null;

			                    BitmapLoader.release(TextUtil.append(TextUtil.append(TextUtil.append(TextUtil.append(TextUtil.append(
			                    		dirPrefix2, "stairsdown02.gif", dirPrefix2, "stairsdown11.gif", dirPrefix2),
			                    		"stairsdown12.gif", dirPrefix2, "stairsdown13.gif", dirPrefix2),
			                    		"stairsdown21.gif", dirPrefix2, "stairsdown22.gif", dirPrefix2),
			                    		"stairsdown23.gif", dirPrefix2, "stairsdown31.gif", dirPrefix2),
			                    		"stairsdown32.gif", dirPrefix2, "stairsdown33.gif", dirPrefix2)
			                    		.append("stairsdowncol11.gif").toString());
			                    BitmapLoader.release(dirPrefix2 + "stairsdowncol31.gif");

			                    stairs.clearPics();

			                    // Only these frame positions and the middle side entries have
			                    // stair-specific images; the rest of the cleared arrays stay null.
			                    stairs.frameBitmaps[0][2] = TextUtil.loadBitmap(dirPrefix2, "stairsdown02.gif");
			                    stairs.frameBitmaps[1][1] = TextUtil.loadBitmap(dirPrefix2, "stairsdown11.gif");
			                    stairs.frameBitmaps[1][2] = TextUtil.loadBitmap(dirPrefix2, "stairsdown12.gif");
			                    stairs.frameBitmaps[1][3] = TextUtil.loadBitmap(dirPrefix2, "stairsdown13.gif");
			                    stairs.frameBitmaps[2][1] = TextUtil.loadBitmap(dirPrefix2, "stairsdown21.gif");
			                    stairs.frameBitmaps[2][2] = TextUtil.loadBitmap(dirPrefix2, "stairsdown22.gif");
			                    stairs.frameBitmaps[2][3] = TextUtil.loadBitmap(dirPrefix2, "stairsdown23.gif");
			                    stairs.frameBitmaps[3][1] = TextUtil.loadBitmap(dirPrefix2, "stairsdown31.gif");
			                    stairs.frameBitmaps[3][2] = TextUtil.loadBitmap(dirPrefix2, "stairsdown32.gif");
			                    stairs.frameBitmaps[3][3] = TextUtil.loadBitmap(dirPrefix2, "stairsdown33.gif");
			                    stairs.leftSides[1] = TextUtil.loadBitmap(dirPrefix2, "stairsdowncol11.gif");
			                    stairs.rightSides[1] = TextUtil.loadBitmap(dirPrefix2, "stairsdowncol31.gif");
                			}
                		} else {
                			// Up stairs without stairsup12.gif continue straight to the next cell,
                			// so unlike down stairs they also skip the stairs01/21/03/23 side
                			// images below.
                			if (!TextUtil.fileExists(dirPrefix2, "stairsup12.gif")) {
                				continue;
                			}
		                    for (int n1 = 0; n1 < 4; n1++) {
		                        for (int n2 = 0; n2 < 5; n2++) {
		                            stairs.frameBitmaps[n1][n2] = null;
		                        }
		                    }
		                    stairs.leftSides[1] = stairs.rightSides[1] = null;

		                    BitmapLoader.release(TextUtil.append(TextUtil.append(TextUtil.append(TextUtil.append(TextUtil.append(
		                    		dirPrefix2, "stairsup02.gif", dirPrefix2, "stairsup11.gif", dirPrefix2),
		                    		"stairsup12.gif", dirPrefix2, "stairsup13.gif", dirPrefix2),
		                    		"stairsup21.gif", dirPrefix2, "stairsup22.gif", dirPrefix2),
		                    		"stairsup23.gif", dirPrefix2, "stairsup31.gif", dirPrefix2),
		                    		"stairsup32.gif", dirPrefix2, "stairsup33.gif", dirPrefix2)
		                    		.append("stairsupcol11.gif").toString());
		                    BitmapLoader.release(dirPrefix2 + "stairsupcol31.gif");

		                    stairs.clearPics();

		                    stairs.frameBitmaps[0][2] = TextUtil.loadBitmap(dirPrefix2, "stairsup02.gif");
		                    stairs.frameBitmaps[1][1] = TextUtil.loadBitmap(dirPrefix2, "stairsup11.gif");
		                    stairs.frameBitmaps[1][2] = TextUtil.loadBitmap(dirPrefix2, "stairsup12.gif");
		                    stairs.frameBitmaps[1][3] = TextUtil.loadBitmap(dirPrefix2, "stairsup13.gif");
		                    stairs.frameBitmaps[2][1] = TextUtil.loadBitmap(dirPrefix2, "stairsup21.gif");
		                    stairs.frameBitmaps[2][2] = TextUtil.loadBitmap(dirPrefix2, "stairsup22.gif");
		                    stairs.frameBitmaps[2][3] = TextUtil.loadBitmap(dirPrefix2, "stairsup23.gif");
		                    stairs.frameBitmaps[3][1] = TextUtil.loadBitmap(dirPrefix2, "stairsup31.gif");
		                    stairs.frameBitmaps[3][2] = TextUtil.loadBitmap(dirPrefix2, "stairsup32.gif");
		                    stairs.frameBitmaps[3][3] = TextUtil.loadBitmap(dirPrefix2, "stairsup33.gif");
		                    stairs.leftSides[1] = TextUtil.loadBitmap(dirPrefix2, "stairsupcol11.gif");
		                    stairs.rightSides[1] = TextUtil.loadBitmap(dirPrefix2, "stairsupcol31.gif");
                		}
                		
                		// Both stair directions share these outer side images. They are cleared,
                		// released by name and reloaded from the same level directory.
                		stairs.leftSides[2] = stairs.leftSides[0] = null;
                		stairs.rightSides[2] = stairs.rightSides[0] = null;
                		BitmapLoader.release(TextUtil.append(dirPrefix2, "stairs01.gif", dirPrefix2, "stairs21.gif", dirPrefix2)
                				.append("stairs03.gif").toString());
                		BitmapLoader.release(dirPrefix2 + "stairs23.gif");
                		stairs.leftSides[0] = TextUtil.loadBitmap(dirPrefix2, "stairs01.gif");
                		stairs.leftSides[2] = TextUtil.loadBitmap(dirPrefix2, "stairs21.gif");
                		stairs.rightSides[0] = TextUtil.loadBitmap(dirPrefix2, "stairs03.gif");
                		stairs.rightSides[2] = TextUtil.loadBitmap(dirPrefix2, "stairs23.gif");
                		break;
                	}
                	case ']': {
                		AlcoveSquare alcove = (AlcoveSquare)mapSq;
                		String dirPrefix2 = WallSquare.levelDir + File.separator;
                		// An alcove is re-skinned only when alcove12.gif exists. Its pictures are
                		// cleared and its frames nulled before loading, and the onealcove names
                		// fill the side and inner positions.
                		if (!TextUtil.fileExists(dirPrefix2, "alcove12.gif"))
                			break;
                		alcove.clearPics();
                		for (int n1 = 0; n1 < 4; n1++) {
                            for (int n2 = 0; n2 < 5; n2++) {
                                alcove.frameBitmaps[n1][n2] = null;
                            }
                        }
                		BitmapLoader.release(TextUtil.append(TextUtil.append(TextUtil.append(TextUtil.append(TextUtil.append(
                				TextUtil.append(dirPrefix2, "alcove12.gif", dirPrefix2, "onealcove21.gif", dirPrefix2),
                				"alcove22.gif", dirPrefix2, "onealcove23.gif", dirPrefix2),
                				"onealcove31.gif", dirPrefix2, "alcove32.gif", dirPrefix2),
                				"onealcove33.gif", dirPrefix2, "alcove11.gif", dirPrefix2),
                				"onealcovecol12.gif", dirPrefix2, "onealcovecol13.gif", dirPrefix2),
                				"alcove13.gif", dirPrefix2, "onealcovecol32.gif", dirPrefix2)
                				.append("onealcovecol33.gif").toString());
                        alcove.frameBitmaps[1][2] = TextUtil.loadBitmap(dirPrefix2, "alcove12.gif");
                        alcove.frameBitmaps[2][1] = TextUtil.loadBitmap(dirPrefix2, "onealcove21.gif");
                        alcove.frameBitmaps[2][2] = TextUtil.loadBitmap(dirPrefix2, "alcove22.gif");
                        alcove.frameBitmaps[2][3] = TextUtil.loadBitmap(dirPrefix2, "onealcove23.gif");
                        alcove.frameBitmaps[3][1] = TextUtil.loadBitmap(dirPrefix2, "onealcove31.gif");
                        alcove.frameBitmaps[3][2] = TextUtil.loadBitmap(dirPrefix2, "alcove32.gif");
                        alcove.frameBitmaps[3][3] = TextUtil.loadBitmap(dirPrefix2, "onealcove33.gif");
                        alcove.leftSides[1] = TextUtil.loadBitmap(dirPrefix2, "alcove11.gif");
                        alcove.leftSides[2] = TextUtil.loadBitmap(dirPrefix2, "onealcovecol12.gif");
                        alcove.leftSides[3] = TextUtil.loadBitmap(dirPrefix2, "onealcovecol13.gif");
                        alcove.rightSides[1] = TextUtil.loadBitmap(dirPrefix2, "alcove13.gif");
                        alcove.rightSides[2] = TextUtil.loadBitmap(dirPrefix2, "onealcovecol32.gif");
                        alcove.rightSides[3] = TextUtil.loadBitmap(dirPrefix2, "onealcovecol33.gif");
                        break;
                	}
                	// Pit, flame and open-wall cells reload their own pictures through updatePics.
                	case 'p':
                		StairTile plate = (StairTile)mapSq;
                		plate.updatePics();
                		break;
                	case 'f':
                		FlameSquare flame = (FlameSquare)mapSq;
                		flame.updatePics();
                		break;
                    case 'w':
                    	OpenWallSquare owall = (OpenWallSquare)mapSq;
                    	owall.updatePics();
                    	break;
                }
			}
		}
        }
		
		DungeonView view = GameView.currentStage;
		// The view can still be null when this runs, so the redraw request is sent only when a
		// stage exists.
		if (view != null)
			view.setState(4);
	}
	 
	 /**
	  * Advances every monster by one tick: attacks, item stealing, movement, regeneration and poison
	  */
	 public static void updateMonsters() {
		 // flip turn phase
		 turnPhase = turnPhase % 2 + 1;
		 
		 // The map is a ConcurrentHashMap, so removeMonster and detachMonster can delete entries
		 // during this key loop without a ConcurrentModificationException.
		 for (String key : monsters.keySet()) {
			Monster monster = monsters.get(key);
			int partyLevel = DungeonData.partyCoord_.level_;

			// A monster whose skipTurn equals the current phase loses this turn; any other
			// non-zero value is cleared without skipping. Example: skipTurn set to 2 while the
			// phase is 1 makes it skip the next call, when the phase becomes 2.
			if (monster.skipTurn == turnPhase) {
	            monster.skipTurn = 0;
	            continue;
	        } else if (monster.skipTurn != 0) {
	            monster.skipTurn = 0;
	        }
			MonsterParam param = monster.param;
			// While a boost remains, moveSpeed_ drops by one per call. A lower moveSpeed_ lets
			// moveCounter_ pass it sooner, so the monster moves more often.
			if (param.moveSpeedBoost_ > 0) {
				param.moveSpeedBoost_--;
				param.moveSpeed_--;
            }
			if (param.isDying_) {
	            // A dying monster stays for one call and is removed on the next: dyingTicks goes 0
	            // to 1 and then 1 to 2, which passes the > 1 test.
	            if (++monster.dyingTicks > 1) {
	            	removeMonster(monster);
	            }
	            continue;
	        }
		 	// attack
	        if (monster.isAttacking) {
	            if (!monster.isRetreating) {
	            	int front1, front2, back1, back2;
	            	int facing = param.facing_;
	            	// The monster's facing picks two front and two back subsquares in its own
	            	// frame. Adding the party facing modulo 4 converts them to heroAtSub_ indices
	            	// in the party's frame.
	            	if (facing == 0) {
	            		front1 = 3;
	            		front2 = 2;
	            		back1 = 1;
	            		back2 = 0;
	            	} else if (facing == 2) {
	            		front1 = 1;
	            		front2 = 0;
	            		back1 = 3;
	            		back2 = 2;
	            	} else if (facing == 3) {
	            		front1 = 3;
	            		front2 = 0;
	            		back1 = 2;
	            		back2 = 1;
	            	} else {
	            		front1 = 2;
	            		front2 = 1;
	            		back1 = 3;
	            		back2 = 0;
	            	}

	            	// flip coin which front subsquare to attack first
	            	int mainFrontAttack, backupFrontAttack;
	                if (random.nextBoolean()) {
	                	mainFrontAttack = (front2 + DungeonData.partyFacing_) % 4;
	                	backupFrontAttack = (front1 + DungeonData.partyFacing_) % 4;
	                } else {
	                	mainFrontAttack = (front1 + DungeonData.partyFacing_) % 4;
	                	backupFrontAttack = (front2 + DungeonData.partyFacing_) % 4;
	                }

	                int targetSub = backupFrontAttack;
	                // The target is the main front slot when occupied, else the backup front slot.
	                // When both are empty, one back slot is picked by coin, and the other back
	                // slot is used if that one is empty too.
	                if (PlayData.heroAtSub_[mainFrontAttack] == -1) {
	                    if (PlayData.heroAtSub_[backupFrontAttack] == -1) {
	                        // flip coin which back subsquare to attack
	                    	int otherBack;
	                        if (random.nextBoolean()) {
	                        	targetSub = (back2 + DungeonData.partyFacing_) % 4;
	                        	otherBack = (back1 + DungeonData.partyFacing_) % 4;
	                        } else {
	                        	targetSub = (back1 + DungeonData.partyFacing_) % 4;
	                        	otherBack = (back2 + DungeonData.partyFacing_) % 4;
	                        }

	                        if (PlayData.heroAtSub_[targetSub] == -1)
	                        	targetSub = otherBack;
	                    }
	                } else {
	                	targetSub = mainFrontAttack;
	                }

	                // heroAtSub_ holds a hero slot index or -1. With -1 every candidate slot was
	                // empty, so the attack does nothing and only the attack flag is cleared below.
	                int a_b = PlayData.heroAtSub_[targetSub];

	                if (a_b != -1) {
	                    HeroInstance hero = heroes[a_b];
	                    ItemParam stolenItem;

	                    // Steal levels give these chances: 4 always, 3 in 3/4 of attacks, 2 in 1/2
	                    // and 1 in 1/4; 0 never steals.
	                    if (monster.param.steal_ != 0 && (
	                            monster.param.steal_ == 4 ||
	                            (monster.param.steal_ == 2 && random.nextBoolean()) ||
	                            (monster.param.steal_ == 1 && random.nextInt(4) == 0) ||
	                            (monster.param.steal_ == 3 && random.nextInt(4) != 0))) {
	                    	ItemParam handItemParam = ItemModule.getItem(hero.heroParam.weaponItem_);
	                        boolean isStolen = false; // wasn't able to steal item
	                        // The weapon is taken unless it is fist/foot or a timed ku sword or
	                        // ros bow. Otherwise an empty hand slot sends the monster to the gear
	                        // search, and an occupied one loses its item.
	                        if (handItemParam.getItemId() != Def.ITEM_FIST_FOOT && handItemParam.getItemId() != Def.ITEM_WEAPON_KU_SWORD && handItemParam.getItemId() != Def.ITEM_WEAPON_ROS_BOW) {
	                        	stolenItem = hero.unequipWeapon();
	                        	monster.param.addCarryingItem(stolenItem);
	                        	isStolen = true;
	                        } else if (hero.heroParam.handItem_ == 0) {
                                // Slots are tried in the fixed order head, neck, torso, legs,
                                // feet, pouch 1, pouch 2, quiver, pack, and the first non-empty
                                // one is taken. Nothing is stolen when all are empty.
                                ArrayList<Integer> stealOrder = new ArrayList<Integer>(5);
                                for (int g = 0; g < 9; g++) { // add all gear slots to list
                                    stealOrder.add(g);
                                }
                                
                                while (!isStolen && !stealOrder.isEmpty()) {
                                	int tmp = stealOrder.remove(0);
                                	switch (tmp) {
                                        case 0: //head
                                             if (hero.heroParam.headItem_ != 0) {
                                            	 stolenItem = hero.unequipHead();
                                                 monster.param.addCarryingItem(stolenItem);
                                                 isStolen = true;
                                             }
                                             break;
                                        case 1: //neck
                                        	 if (hero.heroParam.neckItem_ != 0) {
                                			 stolenItem = hero.unequipNeck();
                                			 monster.param.addCarryingItem(stolenItem);
                                			 isStolen = true;
                                			 refreshLevelView();
                                		 }
                                		 break;
                                        case 2: //torso
                                        	 if (hero.heroParam.torsoItem_ != 0) {
                                                 stolenItem = hero.unequipTorso();
                                                 monster.param.addCarryingItem(stolenItem);
                                                 isStolen = true;
                                             }
                                             break;
                                        case 3: //legs
                                        	 if (hero.heroParam.legsItem_ != 0) {
                                                 stolenItem = hero.unequipLegs();
                                                 monster.param.addCarryingItem(stolenItem);
                                                 isStolen = true;
                                             }
                                             break;
                                        case 4: //feet
                                        	 if (hero.heroParam.feetItem_ != 0) {
                                                 stolenItem = hero.unequipFeet();
                                                 monster.param.addCarryingItem(stolenItem);
                                                 isStolen = true;
                                             }
                                             break;
                                        case 5: //pouch1
                                        	 if (hero.heroParam.pouchItem1_ != 0) {
                                                 stolenItem = hero.removePouchOne();
                                                 monster.param.addCarryingItem(stolenItem);
                                                 isStolen = true;
                                             }
                                             break;
                                        case 6: //pouch2 
                                        	 if (hero.heroParam.pouchItem2_ != 0) {
                                                 stolenItem = hero.removePouchTwo();
                                                 monster.param.addCarryingItem(stolenItem);
                                                 isStolen = true;
                                             }
                                             break;
                                        case 7: //quiver
                                        	 // The quiver search starts at a random slot and wraps
                                        	 // modulo 6, so every slot is checked once and any
                                        	 // filled one can be taken. The pack case below does
                                        	 // the same over 16 slots.
                                        	 int startingArrow = random.nextInt(6);
                                             for (int g = 0; !isStolen && g < 6; g++) {
                                                 if (hero.heroParam.quiverItem_[startingArrow] != 0) {
                                                	 stolenItem = hero.removeQuiverItem(startingArrow);
                                                     monster.param.addCarryingItem(stolenItem);
                                                     isStolen = true;
                                                 } else {
                                                     startingArrow = (startingArrow + 1) % 6;
                                                 }
                                             }
                                             break;
                                        case 8: //pack slots
                                        	startingArrow = random.nextInt(16);
                                             for (int g = 0; !isStolen && g < 16; g++) {
                                                 if (hero.heroParam.packItem_[startingArrow] != 0) {
                                                	 stolenItem = hero.removePackItem(startingArrow);
                                                     monster.param.addCarryingItem(stolenItem);
                                                     isStolen = true;
                                                 } else {
                                                     startingArrow = (startingArrow + 1) % 16;
                                                 }
                                             }
                                             break;
                                        default:
                                            break;
                                    }
                                }
                            }
                            else {
                            	stolenItem = hero.unequipHand();
                            	monster.param.addCarryingItem(stolenItem);
                                isStolen = true;
                            }
	                        GameView.currentStage.setState(1);
	                        // A hit-and-run monster flees for 40 to 49 ticks after a failed steal,
	                        // and after a successful one in 31 of 32 cases.
	                        if (monster.param.isHitAndRun_ && (!isStolen || random.nextInt(32) != 0)) {
	                            // monster stole something and runs
	                        	monster.fleeCount = 40 + random.nextInt(10);
	                            monster.param.currentAI_ = 3;
	                        }
	                    } else if (!DungeonState.isSleeping_ && random.nextInt(20) == 0) {
	                    	// critical miss
	                    	monster.param.moveCounter_ -= 4;
	                    	MessageLog mlog = GameView.currentStage.messageView;
	                    	TextUtil.addMessage(new StringBuilder(), monster.data.name_, ": Critical Miss", mlog, 5);
	                    } else {
	                        // Hit chance starts at the dexterity gap and rises for a tired,
	                        // overloaded or hurt hero. Example: monster 50 against hero 35 gives
	                        // 15; tired +5 gives 20; a hurt limb +10 gives 30, which falls in the
	                        // over-20 band and lands unless a 1 in 6 roll hits 0.
	                        int hitChance = monster.param.status_.dexterity_ - hero.heroParam.status_.dexterity_;
	                        if (hero.heroParam.stamina_ < hero.heroParam.maxStamina_ / 4)
	                            hitChance += 5; // correct depending on how tired heroe is
	                        if (hero.heroParam.load_ > hero.heroParam.maxLoad_)
	                            hitChance += 5; // correct depending on how burdened heroe is
	                        if (hero.heroParam.isHurts_[1] || hero.heroParam.isHurts_[2]
	                                || hero.heroParam.isHurts_[3])
	                            hitChance += 10;
	                        // The previous target, if it is this hero, lowers the chance by 15;
	                        // the field is reset to -1 on every attack.
	                        if (monster.lastDodgedHero == a_b) {
	                        	hitChance -= 15;
	                        }
	                        monster.lastDodgedHero = -1;

	                        // calculate if hero dodged monster
	                        boolean attackLands;
	                        // Sleeping heroes are always hit. Each lower band makes landing less
	                        // likely, down to a 1 in 4 chance below -30.
	                        if (DungeonState.isSleeping_) {
	                            attackLands = true;
	                        } else if (hitChance > 40) {
	                            attackLands = random.nextInt(8) != 0;
	                        } else if (hitChance > 30) {
	                            attackLands = random.nextInt(7) != 0;
	                        } else if (hitChance > 20) {
	                            attackLands = random.nextInt(6) != 0;
	                        } else if (hitChance > 10) {
	                            attackLands = random.nextInt(5) != 0;
	                        } else if (hitChance > 0) {
	                            attackLands = random.nextInt(4) != 0;
	                        } else if (hitChance > -10) {
	                            attackLands = random.nextInt(3) != 0;
	                        } else if (hitChance > -20) {
	                            attackLands = random.nextInt(2) != 0;
	                        } else if (hitChance > -30) {
	                            attackLands = random.nextInt(3) == 0;
	                        } else {
	                            attackLands = random.nextInt(4) == 0;
	                        }

	                        // A false image is used up by a landing hit, or on a coin flip even
	                        // after a miss, and in both cases it turns the attack into a miss.
	                        if (hero.falseImageCount > 0 && (attackLands || random.nextBoolean())){
	                        	hero.falseImageCount--;
	                            if (hero.falseImageCount > 0) {
	                            	GameView.currentStage.messageView.addMessage(new StringBuilder().append("A false image around ").append(hero.heroParam.name_).append(" is destroyed.").toString(), hero.heroParam.number_);
	                            } else {
	                            	GameView.currentStage.messageView.addMessage(new StringBuilder().append("The last false image around ").append(hero.heroParam.name_).append(" is destroyed.").toString(), hero.heroParam.number_);
	                            }
	                            attackLands = false;
	                        }

	                        if (attackLands) {
	                            SoundPlayer.play("oof.wav", -1, -1);

	                            // generate attack
	                            int damageAmount = monster.param.status_.strength_ + random.nextInt(10 + monster.param.status_.strength_ / 4);

	                            // critical attack
	                            if (monster.param.status_.dexterity_ > 50
	                                    && (random.nextInt(20) == 0
	                                    || DungeonState.isSleeping_ && random.nextInt(5) == 0)) {
	                                damageAmount = 3 * damageAmount / 2;
	                                MessageLog mlog = GameView.currentStage.messageView;
	                                TextUtil.addMessage(new StringBuilder(), monster.data.name_, ": Critical Hit", mlog, 5);
	                            }

	                            // apply monster's poison
	                            if (monster.param.poison_ > 0) {
	                            	// Resisting needs a 5 in 10 roll. When difficulty is above 0
	                            	// it also needs a second roll of 4 or less out of 5 *
	                            	// difficulty + 10. With difficulty 2 the chance is 1/2 *
	                            	// 5/20 = 1/8.
	                            	boolean resisted = random.nextInt(10) <= 4
	                            			&& (DungeonState.difficulty <= 0 || random.nextInt(5 * DungeonState.difficulty + 10) <= 4);
	                                if (!resisted) {
	                                	hero.heroParam.addPoison(monster.param.poison_);
	                                    // poison nuance differences
	                                    if (DungeonState.difficulty == -1 && hero.heroParam.poison_ > 2 * monster.param.poison_) {
	                                    	hero.heroParam.setPoison(2 * monster.param.poison_);
	                                    } else if (DungeonState.difficulty == -2) {
	                                    	hero.heroParam.setPoison(monster.param.poison_);
	                                    }
	                                }
	                            }

	                            // Damage type 0 is used for melee, and all hero views are marked
	                            // dirty afterwards.
	                            hero.applyDamage(damageAmount, 0);
	                            GameView.currentStage.markHeroesDirty();

	                            if (monster.param.isHitAndRun_) {
	                                // monster runs away
	                            	monster.fleeCount = 12 + Math.abs(random.nextInt()) % 8;
	                                monster.param.currentAI_ = 3;
	                            }
	                        }
	                    }
	                }
	            }

	            // An attack, landed or not, uses up the monster's whole turn: no movement,
	            // regeneration or poison this call.
	            monster.isAttacking = false;
	            continue;
	        } else if (monster.stunned) {
	            // A stun costs exactly one call and is cleared here.
	            monster.stunned = false;
	            continue;
	        }

	        monster.isRetreating = false;
	        // frozen monsters wait unless they have status 26 or 27
	        if (PlayData.freezeLife_ > 0 && !monster.hasEffect(26) && !monster.hasEffect(27)) {
	            continue;
	        }

	        // monster checks speed to move
	        if (param.timeCounter_ < 0) {
	            param.timeCounter_ += (1 + sleeperCnt_);
	            continue;
	        }
	        // Move progress builds by 1 + sleeperCnt_ per call, and the monster moves once it
	        // passes moveSpeed_. Asleep with sleeperCnt_ 50, that is 51 per call.
	        param.moveCounter_ += (1 + sleeperCnt_);
	        if (param.moveCounter_ > param.moveSpeed_) {
	            // A frightened monster is switched to AI 3 before it moves, as are the flee paths
	            // above.
	            if (param.wasFrightened_) {
	            	param.currentAI_ = 3;
	            }

	            // monster stuck in flux cage check
	            if (monster.hasEffect(26)
	                    && PlayData.isFluxChanging_
	                    && getFluxCage(monster.param.coord_) != null) {
	                monster.fleeCount = 1;
	                monster.param.currentAI_ = 3;
	            }

	            monster.moveMonster();

	            // monster resumes battle
	            MonsterParam moved = monster.param;
	            // A monster whose default AI is 2 goes back from AI 1 to AI 2 after moving, when
	            // it was not stuck and has ammo or usable magic with enough mana for a projectile.
	            // wasStuck_ is cleared either way.
	            if (moved.defaultAI_ == 2 && moved.currentAI_ == 1) {
	                if (!moved.wasStuck_
	                        && (moved.ammo_ > 0 || (moved.hasMagic_
	                        && !moved.isSilenced_
	                        && moved.mana_ >= moved.minProj_))) {
	                    monster.param.currentAI_ = 2;
	                }
	                monster.param.wasStuck_ = false;
	            }
	        }
	        // random monster moonwalk if monster not moving and near the party
	        else if (param.coord_.level_ == partyLevel
	                && monster.distX < 5
	                && monster.distY < 5
	                && random.nextInt(5) == 0) {
	        	monster.flipped = !monster.flipped;
	        }

	        // slightly back to health every so often
	        MonsterParam current = monster.param;
	        current.timeCounter_ += (1 + sleeperCnt_);
	        // Every period over 210 ticks the monster regains 2 + max/20 health and mana and
	        // advances its poison, silence and status. Example: maxHealth_ 200 gains 12.
	        if (current.timeCounter_ > 210) {
	        	current.timeCounter_ = 0;
	        	current.addHealth(2 + current.maxHealth_ / 20);
	        	monster.param.addMana(2 + monster.param.maxMana_ / 20);
	        	monster.param.updatePoisone();
	        	monster.param.updateSilence();
	        	monster.param.updateStatus();
	        }

	        // apply poison damage
	        current = monster.param;
	        if (current.isPoisoned_) {
	            if (!current.isImmaterial_ && !current.isPoisonImmune_) {
	            	current.poisonCounter_ += (1 + sleeperCnt_);
	                // Poison deals its power as type-2 damage every period over 30 ticks, with the
	                // power capped at 15 first.
	                if (current.poisonCounter_ > 30) {
	                	current.poisonCounter_ = 0;

	                    // cap poison damage at 15
	                    if (current.poisonPow_ > 15) {
	                    	current.poisonPow_ = 15;
	                    }
	                    monster.applyDamage(monster.param.poisonPow_, 2);
	                }
	                continue;
	            }
	            // Immaterial or poison-immune monsters have their poison cleared instead of taking
	            // damage.
	            monster.param.isPoisoned_ = false;
	            monster.param.poisonPow_ = 0;
	        }
	    }
		 	
	        DungeonState.updateTick = 0;
	}
	 
	/**
	 * If there are commands in the party move queue process each command, checks to make sure theres delay between each process
	 * Also update's the party when the party moves or turn
	 */
	public static void processMoveQueue() {
		// The movement pad is updated on every call, even when no move is queued.
		GameView.currentStage.movementPad.update();
		if (moveQueue.isEmpty()) {
			return;
		}
		
		// check push to next step
		if (DungeonState.moveDelay == DungeonState.nextMoveDelay) {
			DungeonState.nextMoveDelay = 2;
			if (slowCount_ > 0) {
				// slowed unless every living hero wears item 187 on the feet
				boolean allBoots = true;
				for (short f=0; f<4; f++) {
					HeroInstance hero = DungeonState.heroes[f];
					if (hero == null || hero.heroParam.isDead_) {
						continue;
					}
					if (hero.heroParam.feetItem_ == 0 || ItemModule.getItem(hero.heroParam.feetItem_).getItemId() != Def.ITEM_FEET_BOOTS_OF_SPEED) {
						allBoots = false;
						break;
					}
				}
				// While slowed, moveDelay itself is set to 8 and nextMoveDelay to 2. After the
				// move it reloads 2, which equals nextMoveDelay, so the next recompute sets 8
				// again: each slowed move takes eight calls.
				if (!allBoots) {
					DungeonState.moveDelay = 8;
				}
			} else {
				for (short f=0; f<4; f++) {
					HeroInstance hero = DungeonState.heroes[f];
					if (hero == null || hero.heroParam.isDead_)
						continue;
					// The first living hero whose walk delay is not 8 sets the delay. If every
					// living hero has 8, the last one checked leaves 8.
					int computedDelay = hero.heroParam.calcWalkDelay();
					DungeonState.nextMoveDelay = computedDelay;
					if (DungeonState.nextMoveDelay != 8)
						break;
				}
			}
		}
		
		if (--DungeonState.moveDelay != 0) {
            return;
        }
		
		int dir = DungeonState.moveQueue.remove(0);
		
        if (dir != 0 && dir != 2) {
        	moveParty(dir);	
        } else {
        	skipMove = false;
        	MapCell m = getSquare(DungeonData.partyCoord_);
        	// Turning on stairs triggers the stairs instead of a turn, and the rest of the queue
        	// is dropped because the party may have changed level.
        	if (m instanceof StairsSquare) {
        		m.onPartyEnter();
        		DungeonState.partyMoved = !DungeonState.partyMoved;
        		DungeonState.moveQueue.clear();
        	} else {
        		DungeonState.partyMoved = !DungeonState.partyMoved;
        		// Position, level and facing are recorded before turning so that a change made by
        		// an event or switch handler can be detected afterwards.
        		boolean movedState = DungeonState.partyMoved;
        		int oldDir = DungeonData.partyFacing_;
        		int oldLevel = PlayData.getPartyLevel();
        		int oldLocX = PlayData.getPartyPosX();
        		int oldLocY = PlayData.getPartyPosY();
                if (dir == 0) {
                	setPartyFacing(DungeonData.partyFacing_ + 1);
                } else if (dir == 2) {
                	setPartyFacing(DungeonData.partyFacing_ - 1);
                }
                
                int newFacing = DungeonData.partyFacing_;

                // update projectiles
                for (int i = 0; i < DungeonState.projectiles.size(); i++) {
                    Projectile projectile = DungeonState.projectiles.get(i);
                    projectile.updateIcon();
                }
        		SpellSquare.flip = !SpellSquare.flip;
        		GameView.currentStage.setState(4);
        	        		
        		// automap update
                MapModule.setAutoMap(DungeonData.partyCoord_, DungeonData.partyFacing_);
                
                boolean eventFired = false;
                if (m instanceof EventController) {
            		EventSquareParam eventParam = (EventSquareParam)m.mapParam;
            		int facing = DungeonData.partyFacing_;
            		// An event square fires only when the party turns to face its eventFace_ - 1.
            		// The compass is brought up to date first so the event sees the new facing
            		// shown.
            		if (eventParam.eventFace_-1 == facing) {
            			if ((facing != compassFace_) && (DungeonState.numHeroes_ > 0)) {
            				updateCompass();
            			}
            			m.onPartyEnter();
            			eventFired = true;
            		}
            	}
                if (!eventFired) {
	        		// if there is a floorswitch and it is facing you
	                if (m instanceof FloorSwitch && ((FloorSwitchParam)m.mapParam).switchFace_ > 0) {
	                	FloorSwitch vSq = (FloorSwitch)m;
	                	FloorSwitchParam switchParam = (FloorSwitchParam)m.mapParam;
	                	int facing = DungeonData.partyFacing_;
	            		// A switch fires step 0 when the party turns to face it, and step 1 when
	            		// the party turns away from it. For step 1 the old facing is restored
	            		// during the call, then the new facing is set back.
	            		if (switchParam.switchFace_-1 == facing) {
	            			vSq.onStepAt(0);
	            		} else if (switchParam.switchFace_-1 == oldDir) {
	            			setPartyFacing(oldDir);
	            			vSq.onStepAt(1);
	            		 	setPartyFacing(facing);
	            		}
	                } else if (m instanceof MultiFloorSwitch) {
	                	MultiFloorSwitch msSq = (MultiFloorSwitch)m;
	                	MultFloorSwitchParam msSqParam = (MultFloorSwitchParam)msSq.mapParam;
	                	int v = 0;
	                	// Each linked floor switch gets the multi-switch's occupancy and its own
	                	// clone of the item list, fires with the same facing rule, then has its
	                	// occupancy cleared. changing_ is set by list position for switches that
	                	// are delaying or resetting.
	                	for (Integer mapId : msSqParam.fSwitchMapIdList_) {
	                		FloorSwitch f = (FloorSwitch)getSquare(mapId.intValue());
	                		f.mapParam.hasParty_ = msSqParam.hasParty_;
	                		f.mapParam.hasMons_ = msSqParam.hasMons_;
	                		f.mapParam.items_.clear();
	                		f.mapParam.items_ = (ArrayList<Integer>)msSqParam.items_.clone();
	                		int switchDir = ((FloorSwitchParam)f.mapParam).switchFace_-1;
	                		int facing = DungeonData.partyFacing_;
	                		if (switchDir == facing) {
	                			f.onStepAt(0);
	                		} else if (switchDir == oldDir) {
	                			setPartyFacing(oldDir);
	                			f.onStepAt(1);
	                		 	setPartyFacing(facing);
	                		}
	        				f.mapParam.hasParty_ = false;
	                		f.mapParam.hasMons_ = false;
	                		if (((FloorSwitchParam)f.mapParam).delaying_ || ((FloorSwitchParam)f.mapParam).resetting_) {
	                			msSqParam.changing_[v] = true;
	                		}
	                		v++;
	                	}
	                }
                }
                
                // If a handler flipped partyMoved again and the party's position, level or facing
                // differs from the snapshot, it is flipped once more. Example: false becomes true
                // on the turn, a handler move makes it false, and this restores true, so the call
                // shows a single flip.
                if (DungeonState.partyMoved != movedState && !skipMove
                		&& (oldLocX != PlayData.getPartyPosX() || oldLocY != PlayData.getPartyPosY()
                		|| oldLevel != PlayData.getPartyLevel() || newFacing != DungeonData.partyFacing_)) {
                	DungeonState.partyMoved = !DungeonState.partyMoved;
                }
                skipMove = false;
        	} 
        }
        
        // moveDelay reloads after a turn too, so turns are paced like steps.
        DungeonState.moveDelay = DungeonState.nextMoveDelay;
	}
	
	/**
	 * Update the state of the projectile when ready
	 */
	public static void updateProjectiles() {
		int i = 0;
		// The index advances only for kept projectiles, because removeProjectile shifts the next
		// one into the same index.
		while (i < DungeonState.projectiles.size()) {
            Projectile sProjectile = DungeonState.projectiles.get(i);
            ProjectileParam p = sProjectile.param;
            
	        // erase projectile
	        if (p.isEnding_) {
	        	DungeonState.removeProjectile(sProjectile);
	            continue;
	        }
	        // regular move
	        if (!sProjectile.waitTurn) {
	        	if (p.dist_ == 99) {
	        		p.dist_ = 100;
	        	} else if (sProjectile.spell != null && sProjectile.spell.spell.type_ != 0) {
	                p.powCount_++;
	            }

	        	int mvX;
	        	int mvY;
	        	short module;
	            // Spell 642 wanders. failSafe holds the directions not yet tried. A side direction
	            // chosen on one pass is used only when the loop condition finds the step in the
	            // current direction blocked by the map edge or by a wall other than '2'. Otherwise
	            // the loop ends with the current direction.
	            if (sProjectile.spell != null && sProjectile.spell.spell.number_ == 642) {
	                // projectile turns aside each move
	                int dir = sProjectile.param.direction_;
	                ArrayList<String> failSafe = new ArrayList<>(4);

	                // remaining directions to try
	                for (int q = 0; q < 4; q++) {
	                    if (q != sProjectile.param.direction_)
	                        failSafe.add("" + q);
	                }

	                do {
	                    mvX = p.coord_.xx_;
	                    mvY = p.coord_.yy_;
	                    p.direction_ = dir;

	                    if (dir != 0 && dir != 2) {
	                        // The subsquare after a sideways step comes from SWAP_SUBSQUARE_PAIRS.
	                        // The cell x changes only when stepping east from subsquare 0 or 3 or
	                        // west from 1 or 2; otherwise only the subsquare changes within the
	                        // cell.
	                        module = Projectile.SWAP_SUBSQUARE_PAIRS[p.subsquare_];
	                        if (dir == 3 && (module == 0 || module == 3)) {
	                            ++mvX;
	                        } else if (p.direction_ == 1 && (module == 1 || module == 2)) {
	                            --mvX;
	                        }
	                        if (random.nextBoolean()) {
	                            MapCell msq = getSquareAt(p.coord_.level_, p.coord_.xx_, p.coord_.yy_ - 1);
	                            if (failSafe.contains("0") && p.coord_.yy_ > 0 && !(msq instanceof WallSquare)
	                                    && msq.mapParam.getMapId() != '2') {
	                                failSafe.remove("0");
	                                dir = 0;
	                                continue;
	                            }
	                            if (failSafe.contains("2")) {
	                                failSafe.remove("2");
	                                dir = 2;
	                                continue;
	                            }
	                        } else {
	                            MapCell msq = getSquareAt(p.coord_.level_, p.coord_.xx_, p.coord_.yy_ + 1);
	                            if (failSafe.contains("2") && p.coord_.yy_ < MapModule.mapHeight_ - 1
	                                    && !(msq instanceof WallSquare) && msq.mapParam.getMapId() != '2') {
	                                failSafe.remove("2");
	                                dir = 2;
	                                continue;
	                            }
	                            if (failSafe.contains("0")) {
	                                failSafe.remove("0");
	                                dir = 0;
	                                continue;
	                            }
	                        }
	                        // When neither side direction is open, the next pass tries the reverse
	                        // direction, and the first remaining failSafe entry is dropped so the
	                        // loop cannot run forever.
	                        dir = (p.direction_ + 2) % 4;
	                    } else {
	                        module = Projectile.REVERSE_SUBSQUARE[p.subsquare_];
	                        if (p.direction_ == 0 && (module == 3 || module == 2)) {
	                            --mvY;
	                        } else if (p.direction_ == 2 && (module == 0 || module == 1)) {
	                            ++mvY;
	                        }
	                        if (random.nextBoolean()) {
	                            MapCell msq = getSquareAt(p.coord_.level_, p.coord_.xx_ - 1, p.coord_.yy_);
	                            if (failSafe.contains("1") && p.coord_.xx_ > 0 && !(msq instanceof WallSquare)
	                                    && msq.mapParam.getMapId() != '2') {
	                                failSafe.remove("1");
	                                dir = 1;
	                                continue;
	                            }
	                            if (failSafe.contains("3")) {
	                                failSafe.remove("3");
	                                dir = 3;
	                                continue;
	                            }
	                        } else {
	                            MapCell msq = getSquareAt(p.coord_.level_, p.coord_.xx_ + 1, p.coord_.yy_);
	                            if (failSafe.contains("3") && p.coord_.xx_ < MapModule.mapWidth_ - 1
	                                    && !(msq instanceof WallSquare) && msq.mapParam.getMapId() != '2') {
	                                failSafe.remove("3");
	                                dir = 3;
	                                continue;
	                            }
	                            if (failSafe.contains("1")) {
	                                failSafe.remove("1");
	                                dir = 1;
	                                continue;
	                            }
	                        }
	                        // For directions 0 and 2, 2 - direction is the reverse: 0 gives 2 and
	                        // 2 gives 0.
	                        dir = 2 - p.direction_;
	                    }
	                    failSafe.remove(0);
	                } while ((mvX < 0 && p.direction_ == 1)
	                        || (mvY < 0 && p.direction_ == 0)
	                        || (mvX == MapModule.mapWidth_ && p.direction_ == 3)
	                        || (mvY == MapModule.mapHeight_ && p.direction_ == 2)
	                        || (getSquareAt(p.coord_.level_, mvX, mvY) instanceof WallSquare
	                        && getSquareAt(p.coord_.level_, mvX, mvY).mapParam.getMapId() != '2'
	                        && !failSafe.isEmpty()));
	            } else {
		        	mvX = p.coord_.xx_;
		            mvY = p.coord_.yy_;
		            // calculate new move spot from the subsquare
		            if (p.direction_ != 0 && p.direction_ != 2) {
		                module = Projectile.SWAP_SUBSQUARE_PAIRS[p.subsquare_];
		                if (p.direction_ == 3 && (module == 0 || module == 3)) {
		                    ++mvX;
		                } else if (p.direction_ == 1 && (module == 1 || module == 2)) {
		                    --mvX;
		                }
		            } else {
		                // Vertical steps use REVERSE_SUBSQUARE in the same way: y changes only
		                // when moving north from subsquare 2 or 3 or south from 0 or 1.
		                module = Projectile.REVERSE_SUBSQUARE[p.subsquare_];
		                if (p.direction_ == 0 && (module == 3 || module == 2)) {
		                    --mvY;
		                } else if (p.direction_ == 2 && (module == 0 || module == 1)) {
		                    ++mvY;
		                }
		            }
	            }

	            // square of the projectile
	            MapCell pSquare = getSquare( p.coord_ );
	            // square where the projectile will be
	            MapCell mSquare = getSquareAt(p.coord_.level_, mvX, mvY);
	          
	            // The projectile continues only with range left, a target inside the map, and a
	            // target cell that passes projectiles, is a door, or is stairs whose side_ matches
	            // the travel direction.
	            boolean movesOn = ( p.dist_ != 0
	                    && !MapModule.isMapOver(mvX, mvY)
	                    && (mSquare.mapParam.canPassProjs_
	                    	|| mSquare.mapParam.getMapId() == 'd'
	                    	|| (mSquare.mapParam.getMapId() == '>'
	                    			&& ((StairsParam)mSquare.mapParam).side_ == p.direction_)));
	            	
	            // leaving stairs only when just thrown
	            movesOn = movesOn && (p.isJustThrown_ || pSquare.mapParam.getMapId() != '>');
	            
				// party at location
	        	if (movesOn && !p.isJustThrown_ && p.coord_.equals(DungeonData.partyCoord_) 
	        			&& !partyBlocked && PlayData.heroAtSub_[(p.subsquare_ + DungeonData.partyFacing_ ) % 4] != -1) {
	        		movesOn = false;
	        	}
	        	
	        	// On a door cell, spell 6 always stops. Other projectiles stop when the door's
	        	// changeCount_ is over 1, unless they cause the special effect and the door's
	        	// picType_ is 1.
	        	if (movesOn && !p.isJustThrown_ && pSquare.mapParam.getMapId() == 'd') {
	        		if ((sProjectile.spell != null && sProjectile.spell.spell.number_ == 6) || 
	        				(((DoorParam)pSquare.mapParam).changeCount_ > 1
	        						&& (!sProjectile.causesSpecialEffect || ((DoorParam)pSquare.mapParam).picType_ != 1))) 
	        			movesOn = false;
	        	}
	        	if (movesOn && !p.isJustThrown_ && pSquare.mapParam.hasMons_) {
	                // The monster is looked up at the projectile's subsquare first, then at
	                // subsquare key 5. Dying monsters, and immaterial ones hit by a projectile
	                // that cannot hit immaterial targets, do not stop it.
	                Monster monster = getMonsterAt(p.coord_, p.subsquare_);

	                if (monster == null) {
	                    monster = getMonsterAt(p.coord_, 5);
	                }
	                
	                if (monster != null && !monster.param.isDying_
	                		&& (sProjectile.hitsImmaterial || !monster.param.isImmaterial_)) {
	                	movesOn = false;
	                }
	            }
	            
	            if (movesOn ) { // projectile continues to move
	            	--p.dist_;
	                // Each time powCount_ passes powDrain_, the spell loses one gain step and its
	                // power is re-read from the table. Example: gain 3 drops to 2 and power_
	                // becomes powers_[1].
	                if (p.powCount_ > p.powDrain_) {
	                	p.powCount_ = 0;
	                	sProjectile.spell.spell.gain_ -= 1;
	                	SpellParam spell_ = p.spell_;
	                	spell_.power_ = spell_.powers_[spell_.gain_-1];
	                }
	                // The new subsquare is set before moveTo, so the target square's onProjectile
	                // sees the projectile at its final position.
	                p.subsquare_ = module;
	                
	                sProjectile.moveTo( p.coord_.level_, mvX, mvY );
	                ProjectileParam moved = sProjectile.param;
	                // isNotelNext_ suppresses onProjectile for one move and is then cleared.
	                if (!moved.isNotelNext_) {
	                	getSquare( moved.coord_ ).onProjectile(sProjectile);
	                }else {
	                	moved.isNotelNext_ = false;
	                }
	            }
	            // projectile impacts
	            else {
	                // A blocked projectile impacts where it is; the impact does not move it.
	                sProjectile.impact();
	            }
	            // isJustThrown_ is cleared after the first move call, so all the just-thrown
	            // exemptions above apply to one move only.
	            sProjectile.param.isJustThrown_ = false;
	        }
	        // update turn state
	        else {
	            sProjectile.waitTurn = false;
	            isNearParty(p.coord_);
	        }
	        i++;
		}
	}
	
	/**
	 * Moves the party one square
	 * @param dir - direction to move party
	 * <p>1 = forward
	 * <p>3 = left
	 * <p>4 = back
	 * <p>5 = right
	 */
	public static void moveParty(final int dir) {
		// Offsets by party facing. Forward at facing 0 goes to (x, y-1), at 1 to (x-1, y), at 2 to
		// (x, y+1), at 3 to (x+1, y), which matches getFrontX and getFrontY. The other directions
		// reuse the same tables with swapped signs.
		int[] leftDirect = { 0, 1, 0, -1 };
        int[] rightDirect = { 1, 0, -1, 0 };

        int mvX, mvY;
        switch (dir) {
        	case 1:
            mvX = DungeonData.partyCoord_.xx_ - leftDirect[DungeonData.partyFacing_];
            mvY = DungeonData.partyCoord_.yy_ - rightDirect[DungeonData.partyFacing_];
            break;
            case 3:
            mvX = DungeonData.partyCoord_.xx_ - rightDirect[DungeonData.partyFacing_];
            mvY = DungeonData.partyCoord_.yy_ + leftDirect[DungeonData.partyFacing_];
            break;
            case 4:
            mvX = DungeonData.partyCoord_.xx_ + leftDirect[DungeonData.partyFacing_];
            mvY = DungeonData.partyCoord_.yy_ + rightDirect[DungeonData.partyFacing_];
            break;
            case 5:
            mvX = DungeonData.partyCoord_.xx_ + rightDirect[DungeonData.partyFacing_];
            mvY = DungeonData.partyCoord_.yy_ - leftDirect[DungeonData.partyFacing_];
            break;
            default:
            mvX = 0;
            mvY = 0;
            break;
        }

        MapCell partyDest = getSquareAt(PlayData.getPartyLevel(), mvX, mvY);
        MapCell pSquare = getSquare( DungeonData.partyCoord_);
        
        // no moving off the map
        if (MapModule.isMapOver(mvX, mvY)) {
        	if (DungeonState.numHeroes_ != 0) {
        		SoundPlayer.play("bump.wav", mvX, mvY);
        	}
            return;
        }
        // Backing away while standing on stairs uses the stairs instead of stepping back.
        if (dir == 4 && pSquare instanceof StairsSquare) {
        	pSquare.onPartyEnter();
        	MapModule.setAutoMap(DungeonData.partyCoord_, DungeonData.partyFacing_);
        	return;
        }
        // The party moves only onto a passable cell without monsters. An impassable cell bumps,
        // and a passable cell holding monsters does nothing.
        if (!partyDest.mapParam.hasMons_ && partyDest.mapParam.isPassable_) {
        	// projectiles on the party square hit a hero while leaving
            if (DungeonState.numHeroes_ > 0) {
            	int e = 0;
				while (e < projectiles.size()) {
					Projectile sProjectile = projectiles.get(e);
					int head = -1; 
		            if (sProjectile.isAt(PlayData.getPartyLevel(), PlayData.getPartyPosX(), PlayData.getPartyPosY())
		            		&& !sProjectile.param.isJustThrown_ && !sProjectile.param.isEnding_) {
			            int sub = (sProjectile.param.subsquare_ + DungeonData.partyFacing_) % 4;
			            if (PlayData.heroAtSub_[sub] != -1) {
			                head = PlayData.heroAtSub_[sub];
			            } else if (dir == 1) {
			                if (sub == 0) {
			                    head = PlayData.heroAtSub_[3];
			                } else if (sub == 1) {
			                    head = PlayData.heroAtSub_[2];
			                }
			            } else if (dir == 3) {
			                if (sub == 0) {
			                    head = PlayData.heroAtSub_[1];
			                } else if (sub == 3) {
			                    head = PlayData.heroAtSub_[2];
			                }
			            } else if (dir == 4) {
			                if (sub == 2) {
			                    head = PlayData.heroAtSub_[1];
			                } else if (sub == 3) {
			                    head = PlayData.heroAtSub_[0];
			                }
			            } else if (dir == 5) {
			                if (sub == 1) {
			                    head = PlayData.heroAtSub_[0];
			                } else if (sub == 2) {
			                    head = PlayData.heroAtSub_[3];
			                }
			            }

			            if (head != -1) {
				            // put the hero in the hit subsquare for the impact
				            int tmp_pos = PlayData.heroAtSub_[sub];
				            PlayData.heroAtSub_[sub] = head;
				            sProjectile.impact();
				            if (tmp_pos == -1 || !DungeonState.heroes[tmp_pos].heroParam.isDead_) {
				                PlayData.heroAtSub_[sub] = tmp_pos;
				            }
				            if (DungeonState.heroes[head].heroParam.isDead_) {
				                DungeonState.clearHeroSubsquare(DungeonState.heroes[head]);
				            }
				            // A projectile carrying an item is removed after the hit; any other
				            // projectile is moved along with the party to the destination.
				            if (sProjectile.param.itemUid_ != 0) {
				                DungeonState.removeProjectile(sProjectile);
				                continue;
				            }
				            sProjectile.moveTo(sProjectile.param.coord_.level_, mvX, mvY);
			            }
		            }
		            e++;
		        }
            }

        	// partyCoord_ is changed in place by setPartyPosition, so the starting point is cloned
        	// to keep it.
        	MapPointParam originalPartyCoord = DungeonData.partyCoord_.clone();
        	int originalFacing = DungeonData.partyFacing_;
        	setPartyPosition(mvX, mvY);

        	boolean originalParty = DungeonState.partyMoved;
        	DungeonState.partyMoved = !originalParty;
        	if (DungeonState.numHeroes_ != 0) {
        		// The old square's leave handler runs first and can move the party again. The
        		// enter handlers below run only when the party is still on the destination.
        		MapCell oldSq = getSquare( originalPartyCoord );
        		oldSq.onStepAt(1);
        	}
        	
        	pSquare = getSquare( DungeonData.partyCoord_);

        	if (!DungeonState.isLocked && pSquare.mapParam.hasParty_) {
        		if (DungeonState.numHeroes_ != 0 && (partyDest == pSquare)) {
        			pSquare.onStepAt(0);
        		}
        		// isLocked and hasParty_ are tested again because the step handler just above may
        		// have changed them.
        		if (!DungeonState.isLocked && pSquare.mapParam.hasParty_ && partyDest == pSquare) {
        			pSquare.onPartyEnter();
        		}
        		// This branch is taken whenever the party ended on a different square from where
        		// it started. partyMoved must then differ from its value before the move, unless a
        		// handler asked for skipMove.
        		if (!DungeonData.partyCoord_.equals( originalPartyCoord ) ) {
        			// the square moved the party elsewhere
        			if (DungeonState.partyMoved == originalParty && !skipMove) {
        				DungeonState.partyMoved = !DungeonState.partyMoved;
        			}

        			MapCell curSquare = getSquare( DungeonData.partyCoord_);
        			// When the party stands on the intended destination on the same level and
        			// projectiles are there, each one hits the hero the party is moving into,
        			// chosen by the same per-direction table with the rear subsquares.
        			if (!DungeonState.isLocked && DungeonState.numHeroes_ > 0
        					&& curSquare.mapParam.numProj_ > 0 && PlayData.getPartyPosX() == mvX
        					&& PlayData.getPartyPosY() == mvY
        					&& PlayData.getPartyLevel() == originalPartyCoord.level_) {
        				int e = 0;
        				while (e < projectiles.size()) {
        					Projectile sProjectile = projectiles.get(e);
        					int head = -1; 
                            if (sProjectile.isAt(PlayData.getPartyLevel(), PlayData.getPartyPosX(), PlayData.getPartyPosY()) 
                            		&& !sProjectile.param.isEnding_) {
                                int sub = (sProjectile.param.subsquare_ + DungeonData.partyFacing_) % 4;
                                if (dir == 1) {
                                    if (sub == 2) {
                                        head = PlayData.heroAtSub_[1];
                                    } else if (sub == 3) {
                                        head = PlayData.heroAtSub_[0];
                                    }
                                } else if (dir == 3) {
                                    if (sub == 1) {
                                        head = PlayData.heroAtSub_[0];
                                    } else if (sub == 2) {
                                        head = PlayData.heroAtSub_[3];
                                    }
                                } else if (dir == 4) {
                                    if (sub == 0) {
                                        head = PlayData.heroAtSub_[3];
                                    } else if (sub == 1) {
                                        head = PlayData.heroAtSub_[2];
                                    }
                                } else if (dir == 5) {
                                    if (sub == 0) {
                                        head = PlayData.heroAtSub_[1];
                                    } else if (sub == 3) {
                                        head = PlayData.heroAtSub_[2];
                                    }
                                }

	                            if (head != -1) {
		                            // put the hero in the hit subsquare for the impact
		                            int tmp_pos = PlayData.heroAtSub_[sub];
		                            PlayData.heroAtSub_[sub] = head;
		                            sProjectile.impact();
		                            if (tmp_pos == -1 || !DungeonState.heroes[tmp_pos].heroParam.isDead_) {
		                                PlayData.heroAtSub_[sub] = tmp_pos;
		                            }
		                            if (DungeonState.heroes[head].heroParam.isDead_) {
		                                DungeonState.clearHeroSubsquare(DungeonState.heroes[head]);
		                            }
		                            if (sProjectile.param.itemUid_ != 0) {
		                                DungeonState.removeProjectile(sProjectile);
		                                continue;
		                            }
	                            }
                            }
                            e++;
        				}
        	    	}
        		} 
        		// back on the same square
        		else if (originalFacing == DungeonData.partyFacing_) { 
        			if (DungeonState.partyMoved != originalParty) {
        				DungeonState.partyMoved = !DungeonState.partyMoved;
        			}
        		}
        		GameView.currentStage.setState(4);

        		if (!DungeonState.isLocked) {
	        		for (int q = 0; q < DungeonState.numHeroes_; q++) {
	        			HeroInstance hero = DungeonState.heroes[q];
	        			// Each hero's walk delay is updated after a step, and the hero is redrawn
	        			// only when it changed.
	        			if (hero.heroParam.updateWalkDelay()) {
	        				GameView.currentStage.markHeroDirty(hero);
	        			}
	        		}

	        		if (DungeonState.isThrowItemPickup_) {
	        			MapCell itemSquare = getSquare( DungeonData.partyCoord_);
	        			if (!itemSquare.mapParam.items_.isEmpty()) {
	        				int h = 0;
	        				// Items on the new square that a hero threw go back to that hero: into
	        				// the weapon slot when it holds fist/foot, else into the first empty
	        				// quiver slot. A placed item is removed without advancing the index,
	        				// and a dead or missing thrower stops the scan of the remaining items.
	        				while (h < itemSquare.mapParam.items_.size()) {
	        					ItemParam item = ItemModule.getItem( itemSquare.mapParam.items_.get(h).intValue() );
	        					boolean isPlaced = false;
	                			// items thrown by a hero go back to that hero
	                			if (item.throwHero_ != -1) {
	                				HeroInstance hero = DungeonState.heroes[item.throwHero_];
	                				if (hero == null || hero.heroParam.isDead_) {
	                					break;
	                				}
	                				if (hero.heroParam.weaponItem_ == ItemModule.fistfootItemId_) {
	                					hero.equipWeapon(item);
	                					isPlaced = true;
	                				}
	                				if (!isPlaced) {
	                					for (int z = 0; z < hero.heroParam.quiverItem_.length; z++) {
	                            			if (hero.heroParam.quiverItem_[z] == 0) {
	                							hero.setQuiverItem(z, item);
	                							isPlaced = true;
	                							break;
	                						}
	                            		}
	                				}
	                			}
	                			if (isPlaced) {
	                				item.throwHero_ = -1;
	            					itemSquare.removeItemAt(h);
	            					continue;
	                			}
	                			h++;
	        				}
	        			}
	            	}
	        		// The automap records the square the party ended on.
	        		MapModule.setAutoMap(DungeonData.partyCoord_, DungeonData.partyFacing_);
        		}
        	} else if (!skipMove) {
        		// With the square locked or not holding the party, the move still counts:
        		// partyMoved is flipped if it has not changed, unless skipMove is set.
        		if (DungeonState.partyMoved == originalParty) {
        			DungeonState.partyMoved = !DungeonState.partyMoved;
        		}
        	}
            skipMove = false;
        } else if (!partyDest.mapParam.isPassable_ && DungeonState.numHeroes_ != 0) {
        		SoundPlayer.play("bump.wav", mvX, mvY);
        	}	
	}
	
	/**
	 * Starts the fuse end effect with the given image and sound
	 * @param endAnim
	 * @param endSound
	 */
	public static void loadFuseEffect(String endAnim, String endSound) {
		// The screen is locked while the fuse end effect plays; rebuildDungeon is where isLocked
		// is cleared.
		isFuseActive = true;
		isLocked = true;	
		fuseEndGif = endAnim;
		fuseEndWav = endSound;
		screenState = 6;
	}
	
	/**
	 * move/add item to your hand
	 * @param item 
	 */
	public static void putInHand(ItemParam item) {
		if (item == null)
			return;
		// Clearing throwHero_ keeps automatic pickup from handing this item back to the hero who
		// threw it.
		item.throwHero_ = -1;
		inhandItemId_ = item.getUId();
		// The in-hand item counts toward the leader's load, so the load is recomputed after the
		// change.
		getLeaderHero().heroParam.calcLoad();
		// Entries for item id 9 are created as TorchSprite by createItemEntry, so this cast
		// holds.
		if (item.getItemId() == Def.ITEM_TORCH) {
			TorchSprite itItem = (TorchSprite)getItemEntry(item.getUId());
			itItem.updateFrame();
		}
		DungeonView view = GameView.currentStage;
		view.statusPanel.mode = 0;
		view.setState(7);
	}
	
	public static int getFrontX() {
		// Facing 1 looks one cell west and facing 3 one cell east; getFrontY covers 0 and 2.
		return PlayData.getPartyPosX() + (new int[] { 0, -1, 0, 1 })[DungeonData.partyFacing_];
	}
	
	/**
	 * get monster found at a subsquare
	 * @param coord
	 * @param subsquare
	 * @return null if cant be found
	 */
	public static Monster getMonsterAt(MapPointParam coord, int subsquare) {
		// Key form is coord.toString(), a comma and the subsquare, matching addMonster.
		String key = coord.toString()+","+subsquare;
		return monsters.get(key);
	}
	
	// monsters
	public static Monster addMonster(MonsterParam monster) {
		// A monster whose coordinate and subsquare match an existing key replaces that monster in
		// the map.
		Monster monsterState = new Monster(monster);
		String key = monster.coord_.toString()+","+monster.subsquare_;
		monsters.put(key, monsterState);
		return monsterState;
	}
	
	// heroes
	public static HeroInstance getHeroAt(int number) {
		return heroes[number];
	}
	
	public static ItemSprite createItemEntry(int itemUid, boolean imageLoad) {
		// A new item param is created in ItemModule first, then wrapped by the ItemParam overload.
		ItemParam item = ItemModule.createItem(itemUid);
		return DungeonState.createItemEntry(item, imageLoad);
	}
	
	/**
	 * Creates the entry for an item that already exists in ItemModule.
	 * @param uid the item's uid
	 * @param load true to load its images
	 * @return the new entry, null if there is no item with that uid
	 */
	public static ItemSprite registerItem(int uid, boolean load) {
		// Unlike the uid overload above, this wraps the param ItemModule already holds instead of
		// creating a new one.
		return createItemEntry(ItemModule.getItem(uid), load);
	}
	
	/**
	 * Creates new entry into the internal list for the new itemEntry that uses the original itemParam.
	 * @param itemParam the original
	 * @param imageLoad leave at true to load images
	 * @return the new item if made, null if itemParam is null
	 */
	public static ItemSprite createItemEntry(ItemParam itemParam, boolean imageLoad) {
		if (itemParam == null) {
			return null;
		}
		
		ItemSprite itemStr;
		
		// determine type of item
		int itemGenre = itemParam.getItemId();
		// The item id picks the sprite class: 73 water skin, 5 chest, 8 bag, 9 torch, anything
		// else plain. A loaded chest also loads its 12 content entries, and empty slots give null
		// and are skipped.
		if (itemGenre == 73) {
			itemStr = new WaterSkinSprite(itemParam);
		} else if (itemGenre == 5) {
			itemStr = new ChestSprite(itemParam);
			if (imageLoad) {
				ItemChestParam chest = (ItemChestParam)itemParam;
				for (int k=0; k<12; k++) {
					ItemSprite contItem = getItemEntry(chest.getItem(k));
					if (contItem != null) {
						contItem.load();
					}
				}
			}
		} else if (itemGenre == 8) {
			itemStr = new ItemBagState(itemParam);
		} else if (itemGenre == 9) {
			itemStr = new TorchSprite(itemParam);
		} else {
			itemStr = new ItemSprite(itemParam);
		}

		// The sprite is registered under the item's uid and replaces any earlier entry for that
		// uid.
		items.put(itemParam.getUId(), itemStr);
		
		// load image if flagged
		if (imageLoad) {
			itemStr.load();	
		}
		
		return itemStr;
	}
	
	/**
	 * get the square from the level
	 * @param level
	 * @param xx
	 * @param yy
	 * @return the square, can be null
	 */
	public static MapCell getSquareAt(int level, int xx, int yy) {
		// Returns null for coordinates outside the map or a level outside 0..mapLv_-1; otherwise
		// the cell is looked up by its map uid.
		if (MapModule.isMapOver(xx,  yy) || level < 0 || MapModule.mapLv_ <= level) {
            return null;
        } else {
            return getSquare(MapModule.getMapParam(level, xx, yy).getUId());
        }
	}
	
	public static MapCell createSquare(MapParam param) {
		if (param == null) return null;
		MapCell mapSq = null;
		// Each recognized map id maps to one cell class. The new cell is cached under the param's
		// uid so getSquare reuses it on later lookups.
		switch (param.getMapId()) {
        case '!' : 
        	mapSq = new BrokenSquare(param);
        	break;
        case '/' : 
        	mapSq = new ShaftSquare(param);
        	break;
        case '0' : 
        	mapSq = new FloorSquare(param);
        	break;
        case '1' : 
        	mapSq = new WallSquare(param);
        	break;
        case '2' : 
        	mapSq = new NonHeroRenderer(param);
        	break;
        case '>' :
        	mapSq = new StairsSquare(param);
        	break;
        case 'D' : 
        	mapSq = new ChuteSquare(param);
        	break;
        case 'E' : 
        	mapSq = new EventController(param);
        	break;
        case 'F' : 
        	mapSq = new GlyphSquare(param);
        	break;
        case 'G' : 
        	mapSq = new HoleSquare(param);
        	break;
        case 'P' :
        	mapSq = new SpellSquare(param);
        	break;
        case 'S' :
        	mapSq = new MultiFloorSwitch(param);
        	break;
        case 'W' : 
        	mapSq = new PartyMember(param);
        	break;
        case '[' : 
        	mapSq = new BarrierSquare(param);
        	break;
        case '\\' : 
        	mapSq = new AlcoveBase(param);
        	break;
        case ']' : 
        	mapSq = new AlcoveSquare(param);
        	break;
        case 'a' : 
        	mapSq = new ActuatorSquare(param);
        	break;
        case 'd' : 
        	mapSq = new Door(param);
        	break;
        case 'f' : 
        	mapSq = new FlameSquare(param);
        	break;
        case 'g' : 
        	mapSq = new MonsterGenerator(param);
        	break;
        case 'i' : 
        	mapSq = new InfoSquare(param);
        	break;
        case 'l' : 
        	mapSq = new LiftSquare(param);
        	break;
        case 'm' : 
        	mapSq = new MirrorObject(param);
        	break;
        case 'p' : // pit
        	mapSq = new StairTile(param);
        	break;
        case 's' : 
        	mapSq = new FloorSwitch(param);
        	break;
        case 't' : 
        	mapSq = new ScreenSquare(param);
        	break;
        case 'w' : 
        	mapSq = new OpenWallSquare(param);
        	break;
        case 'y' : 
        	mapSq = new GrateSquare(param);
        	break;
        case '}' : 
        	mapSq = new OrbSquare(param);
        	break;
        default:
        	break;
        }
		squareCache.put(param.getUId(), mapSq);
		return mapSq;
	}
	
	public static MapCell getSquare(int uid) {
		// Cells are built on first lookup from the map param with this uid.
		MapCell mapSq = squareCache.get(uid);
		return mapSq == null ? createSquare(MapModule.getMapParam(uid)) : mapSq;
	}
	
	/**
	 * gets the square from the coord object, depends on getSquareAt()
	 * @param coord
	 * @return the square, can be null
	 */
	public static MapCell getSquare(MapPointParam coord) {
		return getSquareAt(coord.level_, coord.xx_,coord.yy_);
	}
	
	/**
	 * load the squares of the new level and release the ones of the old level
	 * @param oldLevel 
	 * @param newLevel
	 */
	public static void addSquareRefresh(int oldLevel, int newLevel) {
		// The new level's cells are activated before the old grid is deactivated. The old grid is
		// skipped when oldLevel is -1, which is how the first build is done.
		MapCell[][] oldMapSq = mapSquares;
		mapSquares = new MapCell[MapModule.mapWidth_][MapModule.mapHeight_];
		
		for (int xx = 0; xx < MapModule.mapWidth_; xx++) {
			for (int yy = 0; yy < MapModule.mapHeight_; yy++) {
				mapSquares[xx][yy] = getSquareAt(newLevel, xx, yy);
				mapSquares[xx][yy].activate();
			}
		}
		
		// release the old squares
		if (oldLevel != -1 && oldMapSq != null) {
			for (int xx = 0; xx < MapModule.mapWidth_; xx++) {
				for (int yy = 0; yy < MapModule.mapHeight_; yy++) {
					oldMapSq[xx][yy].deactivate();		
				}
			}
		}
		
		// refresh monsters
		for (String key : monsters.keySet()) {
			Monster monSt = monsters.get(key);
			if (monSt.param.coord_.level_ == newLevel) {
				monSt.loadImages();
			} else if (monSt.param.coord_.level_ == oldLevel) {
				monSt.releaseImages();
			}
		}
		
		// refresh projectile
		for (Projectile proj : projectiles) {
			if (proj.param.coord_.level_ == newLevel) {
				proj.refreshDisplay();
			} else if (proj.param.coord_.level_ == oldLevel){
				proj.removeView();
			}
		}
	}
	
	/**
	 * move the contents of one square into another square, change their flags
	 * @param destSource
	 * @param srctSource
	 * @param yourItem -true will move the items in the other source as well
	 */
	public static void moveSquareContents(int destSource, int srctSource, boolean yourItem) {
		// Occupancy flags and the projectile count are moved, not added. Example: a destination
		// with 1 projectile and a source with 2 ends with 2 and 0. Items move only when asked, one
		// at a time from the front, before the destination refreshes.
		MapCell dast = getSquare(destSource);
		MapCell srct = getSquare(srctSource);
		MapParam dastParam = dast.mapParam;
		MapParam srctParam = srct.mapParam;
		dastParam.hasCloud_ = srctParam.hasCloud_;
		srctParam.hasCloud_ = false;
		dastParam.numProj_ = srctParam.numProj_;
		srctParam.numProj_= 0;
		dastParam.hasMons_ = srctParam.hasMons_;
		srctParam.hasMons_= false;
		dastParam.hasParty_ = srctParam.hasParty_;
		srctParam.hasParty_ = false;
		if (yourItem) {
			// empty the old square and transfer items to new	
			while (srct.mapParam.items_.size() > 0) {
				dast.addItem(srct.removeItemAt(0));	
			}
		}
		dast.refresh();
	}
	
	/**
	 * replace the map square at coord
	 * @param coord
	 * @param dstPci
	 */
	public static void setMapSquare(MapPointParam coord, int dstPci) {
		// The map param is replaced on every level, but the cell grid only holds the party's
		// level, so it is patched only there.
		MapModule.setMap(coord.level_, coord.xx_, coord.yy_, dstPci);
		if (coord.level_ == DungeonData.partyCoord_.level_) {
			mapSquares[coord.xx_][coord.yy_] = getSquare(dstPci);
		}
	}
	
	/**
	 * create and add a projectile
	 * @param mapLevel
	 * @param coord
	 * @param subsquare
	 * @param speed
	 * @param direction
	 */
	public static void fireProjectile(final int mapLevel, final MapPointParam coord, final int subsquare, final int speed, int direction) {
        // The direction is turned from the party's frame into map terms. Example: direction 1 with
        // facing 3 gives (1 - 3 + 4) % 4 = 2.
        ProjectileParam proj = MapModule.createProjectile(mapLevel, coord, subsquare, speed, (direction - DungeonData.partyFacing_ + 4) % 4);
		addProjectile(proj);
	}
	
	public static void fireProjectileFrom(SpellCast spell, MapPointParam coor, int subsquare, int speed, int direction) {
		int initialFacing = (direction - DungeonData.partyFacing_ + 4) % 4;
        ProjectileParam proj = MapModule.createProjectile(spell.spell, coor, subsquare, speed, initialFacing);
		addProjectile(proj);
	}
	
	public static void addHero(HeroInstance hero) {
		// numHeroes_ is recounted from the non-null slots and the numbers already in use are
		// marked. The hero goes into the first empty slot and then gets the lowest unused number,
		// which can differ from its slot index.
		numHeroes_ = 0;
		boolean[] numUse = {false, false, false, false};
		
		// get the numbers we have already used
		for (int i = 0; i < heroes.length; i++) {
			if (heroes[i] != null) {
				numUse[heroes[i].heroParam.number_] = true;
				numHeroes_++;
			}
		}
		
		// put the hero in our party
		for (int i = 0; i < heroes.length; i++) {
			if (heroes[i] == null) {
				heroParam_[i] = hero.heroParam;
				heroes[i] = hero;
				heroParam_[i].subsquare_  = -1;
				GameView.currentStage.heroViews[i].setHero(hero);
				break;
			}
		}
		
		numHeroes_++;
		
		// assign number based on our used numbers
		for (int i = 0; i < heroes.length; i++) {
			if (numUse[i] == false) {
				hero.heroParam.number_ = i;
				break;
			}
		}
		
		// update amulet
		if (hero.heroParam.neckItem_ != 0 && ItemModule.getItem(hero.heroParam.neckItem_).getItemId() == Def.ITEM_NECK_ILLUMLET) {
    		// A hero who joins wearing the illumlet adds to the amulet count used by
    		// refreshLevelView.
    		amuletCount++;
    	}
		
		// set first heroe in party to leader
		if (DungeonState.numHeroes_ == 1) {
            // The first hero to join becomes leader in slot 0.
            heroes[0].heroParam.isLeader_ = true;
            DungeonState.partyLeader_ = 0;
        }
	}
	
	public static void eraseItem(ItemParam item) {
		if (item != null) {
			// The item is erased from ItemModule only when a sprite was registered for it;
			// otherwise nothing changes.
			ItemSprite itemSt = items.remove(Integer.valueOf(item.getUId()));
			if (itemSt != null) {
				itemSt.unload();
				ItemModule.eraseItem(item.getUId());
			}
		}
	}
	
	public static void addFluxCage(MapPointParam coord) {
		// The new cage replaces any cage on the same square, and isFluxChanging_ is raised so
		// updateMonsters checks monsters in cages.
		FluxCageParam fluxParam = MapModule.createFluxCage(coord);
		FluxCage fluxState = new FluxCage(fluxParam);
		fluxCages.put(coord.toString(), fluxState);
		PlayData.isFluxChanging_ = true;
	}
	
	public static void removeProjectile(Projectile proj) {
		// erase projectile from map and its square stack
		MapCell mapSq = getSquare( proj.param.coord_ );
		mapSq.mapParam.numProj_--;
		MapModule.eraseProjectile(proj.param);
		DungeonState.projectiles.remove( proj );
		
		isNearParty(proj.param.coord_);
	}
	
	public static void removeMonster(Monster monster) {
		try {                            
            // The monster is removed by its own coordinate key, and the square's monster flag is
            // recomputed from any monsters still on its other subsquares. When no monster is
            // stored under the key, the null result throws and the exception is logged.
            Monster arp = DungeonState.monsters.remove(monster.param.getCoordKey());
            MapParam mapSq = MapModule.getMapParam(arp.param.coord_);
            mapSq.hasMons_ = hasMonsterAt(arp.param.coord_);
            MonsterModule.eraseMonster(arp.param.getUId());
       	} catch (NullPointerException npe) {
       		Log2.log("----- no erase Monster -----");
       	}
	}
	
	/**
	 * removes the monster from its map position without erasing it
	 * @param monster
	 */
	public static void detachMonster(Monster monster) {
		try {
			// Same as removeMonster, but the param stays in MonsterModule, so the monster can be
			// added again later.
			Monster arp = DungeonState.monsters.remove(monster.param.getCoordKey());
			MapParam mapSq = MapModule.getMapParam(arp.param.coord_);
			mapSq.hasMons_ = hasMonsterAt(arp.param.coord_);
		} catch (NullPointerException npe) {
			Log2.log("----Non Pos Monster -----");
		}
	}
	
	/**
	 * 
	 * @param itemUid
	 * @return null if itemUid is 0
	 */
	public static ItemSprite getItemEntry(int itemUid) {
		// Uid 0 returns null. Any other uid without an entry gets one created without loading its
		// images.
		ItemSprite itemStr = null;
		if( itemUid != 0 ) {
			itemStr = items.get( itemUid );
			if( itemStr == null ) {
				itemStr = createItemEntry(ItemModule.getItem(itemUid), false);
			}
        }
		return itemStr;
	}
	
	public static ArrayList<Monster> getMonstersAtCell(int level, int xx, int yy) {
		String key;
		ArrayList<Monster> monSq = new ArrayList<>(6);
		// Subsquare keys 0 through 5 are checked, so this finds monsters stored under the
		// subsquare-5 key used by updateProjectiles as well.
		for (int f = 0; f < 6; f++) {
			key = level + "," + xx + "," + yy + "," + f;
			Monster monSt = monsters.get(key);
			if (monsters.get(key) != null) {
                monSq.add(monSt);
            }
		}
		return monSq;
	}
	
	
	
	public static ArrayList<Monster> getMonstersAtPoint(MapPointParam coord) {
		return getMonstersAtCell(coord.level_, coord.xx_, coord.yy_);
	}
	
	/**
	 * @param coord
	 * @return true if a monster stands on any subsquare of the square
	 */
	public static boolean hasMonsterAt(MapPointParam coord) {
		return !getMonstersAtPoint(coord).isEmpty();
	}
	
	public static void placeHeroInSubsquare(HeroInstance hero) {
		// The hero takes the first free subsquare. When all four are taken, the hero's subsquare
		// is left unchanged.
		for (int m = 0; m < 4; m++) {
            if (PlayData.heroAtSub_[m] == -1) {
            	PlayData.heroAtSub_[m] = hero.heroParam.number_;
            	hero.heroParam.subsquare_ = m;
                break;
            }
        }
		GameView.currentStage.setState(6);
	}
	
	public static PoisonCloud getPoisonCloud(MapPointParam coord) {
		String key = coord.toString();
		return poisonClouds.get(key);
	}
	
	/**
	 * release the image of the item
	 * @param itemUid
	 */
	public static void releaseItem(int itemUid) {
		// getItemEntry creates an entry if none exists, so releasing an unregistered uid registers
		// it before unloading it.
		if (itemUid != 0) {
			ItemSprite item = getItemEntry( itemUid );
			if (item != null) {
				item.unload();
			}
		}
	}
	
	/**
	 * get hero with spell ready
	 * @return
	 */
	public static HeroInstance getSpellHero() {
		return heroes[DungeonState.spellReadyHero_];
	}
	
	public static HeroInstance getWeaponHero() {
		return heroes[DungeonState.weaponReadyHero_];
	}
	
	public static int getFrontY(){
		return PlayData.getPartyPosY() + (new int[] { -1, 0, 1, 0 })[DungeonData.partyFacing_];
	}
	
	/**
	 * get the active item in hand item
	 * @return null if not found
	 */
	public static ItemSprite getInHandItemEntry() {
		return getItemEntry( DungeonState.inhandItemId_ );
	}
	
	public static void setPartyFacing(int facing){
		// Adding 4 before the modulo keeps the result in 0..3 for any input from -4 up. Example: 0
		// - 1 gives 3, and 3 + 1 gives 0.
		DungeonData.partyFacing_ = (facing + 4) % 4;
	}
	
	public static void setPartyLevel(int mapLevel){
		// The old square loses the party flag and, while footprints are on, gets a footprint of
		// power 45. Squares are swapped only when the level really changes.
		MapModule.getMapParam(DungeonData.partyCoord_).hasParty_ = false;
		if (DungeonState.footPrint_ != 0) {
			// update taken step
			setPowerAt(DungeonData.partyCoord_, 45);	
		}
		if (mapLevel != DungeonData.partyCoord_.level_) {
			addSquareRefresh(DungeonData.partyCoord_.level_, mapLevel);
		}
		DungeonData.partyCoord_.level_ = mapLevel;
		
		scr_walkCnt_++;
		MapModule.getMapParam(DungeonData.partyCoord_).hasParty_ = true;
	}	
	
	/**
	 * 
	 * @param slowFallLvl - the amount of slow fall levels, to be used for multiple float spells
	 */
	public static void addSlowFall(int slowFallLvl) {
		// Float levels add to the remaining count, and the activation message is shown only when
		// slow fall was not already on.
		DungeonState.floatCounter_ += slowFallLvl ;
		if (!isSlowFalling) {
			GameView.currentStage.messageView.addMessage("Slowfall active.", 4);
		}
		isSlowFalling = true;
	}
	
	public static void setLeader( int party_num ) {
		// The old leader's flag is cleared before partyLeader_ changes, so exactly one leader flag
		// is set.
		DungeonState.heroParam_[ DungeonState.partyLeader_ ].isLeader_ = false;
        DungeonState.partyLeader_ = party_num;
        DungeonState.heroParam_[ DungeonState.partyLeader_ ].isLeader_ = true;
        GameView.currentStage.setState(0);
        GameView.currentStage.setState(1);
	}
	
	/**
	 * 
	 * @param coord
	 * @return
	 */
	public static FluxCage getFluxCage(MapPointParam coord) {
		return DungeonState.fluxCages.get(coord.toString());
	}
	
	/**
	 * is the coord near the party; the view is redrawn if so
	 * @param coord
	 * @return
	 */
	public static boolean isNearParty(MapPointParam coord) {
		// only update within 5 squares range
		if (coord.level_ == PlayData.getPartyLevel()) {
			// Near means on the party's level and fewer than 5 cells away on both axes.
			int distX = coord.xx_ - PlayData.getPartyPosX();
			distX = distX < 0 ? distX * -1 : distX;
			int distY = coord.yy_ - PlayData.getPartyPosY();
			distY = distY < 0 ? distY * -1 : distY;
			if (distX < 5 && distY < 5) {
				GameView.currentStage.setState(4);
				return true;
			}
		}
		return false;
	}
	
	public static ItemParam removeFromHand() {
		// The hand is emptied and the leader's load recomputed. The previous item is returned, or
		// whatever ItemModule gives for uid 0 when the hand was empty.
		int itemUid = PlayData.inhandItemId_;
		PlayData.inhandItemId_ = 0;
		getLeaderHero().heroParam.calcLoad();
		GameView.currentStage.setState(7);
		return ItemModule.getItem(itemUid);
	}
	
	public static void addMagicTorch(int amount) {
		// The torch is clamped to 0..285 and the dark factor to 0..255, both moved by the raw
		// amount. Example: torch 280 plus 20 is capped at 285, while the dark factor still rises
		// by the full 20.
		PlayData.magicTorch_ = Math.max(0, Math.min(PlayData.magicTorch_ + amount, 285));
		PlayData.darkFactor_ = Math.max(0, Math.min(PlayData.darkFactor_ + amount, 255));
		GameView.currentStage.setState(4);
	}
	
	public static void addProjectile(ProjectileParam proj) {
		// The projectile is wrapped, listed and counted on its square, which removeProjectile
		// undoes.
		Projectile projSt = new Projectile( proj );
		DungeonState.projectiles.add( projSt );
		MapCell mapSq = getSquare( proj.coord_ );
		mapSq.mapParam.numProj_++;
	}
	
	/**
	 * sets the party location on the current level
	 * @param xx
	 * @param yy
	 */
	public static void setPartyPosition( int xx, int yy) {
		// The footprint is left on the square being left, before the coordinates change.
		if (DungeonState.footPrint_ != 0) {
			// update taken step
			setPowerAt(DungeonData.partyCoord_, 45);	
		}
		// reposition party
		MapModule.getMapParam(DungeonData.partyCoord_).hasParty_ = false;
		DungeonData.partyCoord_.xx_ = xx;
		DungeonData.partyCoord_.yy_ = yy;
		// inc counter
		scr_walkCnt_++;
		
		MapModule.getMapParam(DungeonData.partyCoord_).hasParty_ = true;
	}
	
	public static void clearHeroSubsquare(HeroInstance hero) {
		int h_subsquare_ = hero.heroParam.subsquare_;
		// A hero without a subsquare (-1) is left untouched and no redraw is requested.
		if (h_subsquare_ != -1) {
			PlayData.heroAtSub_[h_subsquare_] = -1;
			hero.heroParam.subsquare_ = -1;
			// repaint hero block
			GameView.currentStage.setState(6);
		}
	}
	
	public static void activateItem(int itemUid) {
		// Loads images for the uid's entry, creating the entry if needed; uid 0 does nothing.
		ItemSprite item = getItemEntry(itemUid);
		if (item != null)
			item.load();
	}
	
	/**
	 * change position
	 * 
	 * @param coord
	 * 			the new coord to move to
	 */
	public static void moveParty(MapPointParam coord) {
		// The coordinate is cloned so that later in-place changes by setPartyPosition do not alter
		// the caller's object.
		MapModule.getMapParam(DungeonData.partyCoord_).hasParty_ = false;
		if (coord.level_ != DungeonData.partyCoord_.level_) {
			addSquareRefresh(DungeonData.partyCoord_.level_, coord.level_);
		}
		DungeonData.partyCoord_ = coord.clone();
		scr_walkCnt_++;
		
		MapModule.getMapParam(DungeonData.partyCoord_).hasParty_ = true;
	}
	
	public static void updateMapChanges() {
        if (!MapModule.isMapChanging_) {
            return;
        }
        
        // The screen animation phase is taken from the previous frame, then the frame is pinned to
        // 2. Once the frame is 2, each call sets the phase to (2 + 1) % 2 = 1.
        ScreenSquare.animPhase = ScreenSquare.animFrame = (ScreenSquare.animFrame + 1) % 2;
        ScreenSquare.animFrame = 2;
        int i = 0;
        int j = MapModule.mapsToChange_.size();
        while (i < j) {
        	// Each changing square advances one step. Squares whose updateChange returns false are
        	// removed from the list without advancing the index, and the bound shrinks with them.
        	MapCell mapSquare = getSquare(MapModule.mapsToChange_.get(i));
        	if (!mapSquare.updateChange()) {
        		// square finished changing
        		MapModule.mapsToChange_.remove(i);
           	 	j -= 1;
           	 	continue;
        	}
        	i += 1;
        }
    }
}
