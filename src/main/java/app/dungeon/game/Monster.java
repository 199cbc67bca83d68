package app.dungeon.game;

import android.graphics.Bitmap;

import app.dungeon.graphics.BitmapLoader;
import app.util.TextUtil;
import zaldaTra.param.Def;
import zaldaTra.param.DoorParam;
import zaldaTra.param.DungeonData;
import zaldaTra.param.ItemModule;
import zaldaTra.param.ItemParam;
import zaldaTra.param.MapModule;
import zaldaTra.param.MapParam;
import zaldaTra.param.MapPointParam;
import zaldaTra.param.MonsterData;
import zaldaTra.param.MonsterParam;
import zaldaTra.param.PitParam;
import zaldaTra.param.PlayData;
import zaldaTra.param.TeleportParam;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A monster standing in the dungeon. The saved state is the MonsterParam; this adds the pictures,
 * the per-tick flags that DungeonState.updateMonsters reads, one step of the monster's mind
 * (moveMonster), the damage it takes and its death. Positions are the map square plus subsquare
 * 0 NW, 1 NE, 2 SE, 3 SW, or 5 for a monster that fills the whole square. Directions are 0 north
 * (y - 1), 1 west (x - 1), 2 south (y + 1) and 3 east (x + 1).
 */
public class Monster {

	public static final String PIC_DIR = "Monsters";
	/**
	 * Appended to MonsterData.picString_: the monster seen from the front, from behind, looking
	 * to the right of the screen, looking to the left, hurt, and hidden. Only the front picture
	 * is needed; a missing one is replaced by the front picture.
	 */
	public static final String[] PIC_SUFFIXES = {
		"-front.gif",
		"-back.gif",
		"-right.gif",
		"-left.gif",
		"-hurt.gif",
		"-hidden.gif",
	};
	/**
	 * Step offsets per direction.
	 */
	public static final int[] DX = { 0, -1, 0, 1 };
	public static final int[] DY = { -1, 0, 1, 0 };
	/**
	 * The two subsquares on the side a direction points to; a monster moving that way enters a
	 * square on the side of the opposite direction.
	 */
	public static final int[][] FRONT_SUBS = { {0, 1}, {0, 3}, {2, 3}, {1, 2} };

	/**
	 * Monsters holding each picture set, by picString_; the set is released with its last user.
	 */
	private static HashMap<String, Integer> picUsers = new HashMap<String, Integer>();

	public MonsterParam param;
	public MonsterData data;

	// The drawing code (MapCell.drawMonster) picks these by the party's facing against the
	// monster's: frontBitmap when both face the same way (so it shows the monster's back),
	// sideBitmap when they face each other, backBitmap when the party faces one step
	// anticlockwise of the monster (the monster looks to the right of the screen) and
	// otherSideBitmap for the other side.
	public Bitmap frontBitmap;
	public Bitmap sideBitmap;
	public Bitmap backBitmap;
	public Bitmap otherSideBitmap;
	public Bitmap stunnedBitmap;
	public Bitmap hiddenBitmap;
	private boolean picsLoaded = false;

	public boolean stunned = false;
	public boolean hidden = false;
	public boolean flipped = false;
	public boolean isAttacking = false;
	public boolean isRetreating = false;
	public int skipTurn = 0;
	public int dyingTicks = 0;
	public int fleeCount = 0;
	public int lastDodgedHero = -1;
	public int distX;
	public int distY;

	//**************************************************************************
	// Constructor
	//**************************************************************************

	public Monster(MonsterParam param) {
		// Pictures are loaded by the level refresh or by refresh(), not here.
		this.param = param;
		data = param.getData();
	}

	public boolean hasEffect(int id) {
		return param.monsterDataId_ == id;
	}

	//**************************************************************************
	// Pictures
	//**************************************************************************

	private static Bitmap loadPicture(String name) {
		return TextUtil.loadBitmap(TextUtil.newBuilder(PIC_DIR), File.separator, name);
	}

	public void loadImages() {
		// A dying monster is drawn with DungeonState.monsterDeathImage and needs none of its own.
		if (picsLoaded || param.isDying_)
			return;
		picsLoaded = true;

		String stem = data.picString_;
		sideBitmap = loadPicture(stem + PIC_SUFFIXES[0]);
		frontBitmap = loadPicture(stem + PIC_SUFFIXES[1]);
		backBitmap = loadPicture(stem + PIC_SUFFIXES[2]);
		otherSideBitmap = loadPicture(stem + PIC_SUFFIXES[3]);
		stunnedBitmap = loadPicture(stem + PIC_SUFFIXES[4]);
		hiddenBitmap = loadPicture(stem + PIC_SUFFIXES[5]);
		if (frontBitmap == null)
			frontBitmap = sideBitmap;
		if (backBitmap == null)
			backBitmap = sideBitmap;
		if (otherSideBitmap == null)
			otherSideBitmap = sideBitmap;
		if (stunnedBitmap == null)
			stunnedBitmap = sideBitmap;
		if (hiddenBitmap == null)
			hiddenBitmap = sideBitmap;

		Integer users = picUsers.get(stem);
		picUsers.put(stem, users == null ? 1 : users + 1);
	}

	public void releaseImages() {
		if (!picsLoaded)
			return;
		picsLoaded = false;

		frontBitmap = null;
		sideBitmap = null;
		backBitmap = null;
		otherSideBitmap = null;
		stunnedBitmap = null;
		hiddenBitmap = null;

		// Other monsters of the same kind share the cached pictures, so only the last one
		// releases them; the next load then reads the files again.
		String stem = data.picString_;
		Integer users = picUsers.get(stem);
		if (users == null || users <= 1) {
			picUsers.remove(stem);
			for (int i = 0; i < PIC_SUFFIXES.length; i++) {
				BitmapLoader.release(TextUtil.newBuilder(PIC_DIR).append(File.separator)
						.append(stem).append(PIC_SUFFIXES[i]).toString());
			}
		} else
			picUsers.put(stem, users - 1);
	}

	public void refresh() {
		if (param.coord_.level_ == PlayData.getPartyLevel()) {
			loadImages();
			DungeonState.isNearParty(param.coord_);
		}
	}

	//**************************************************************************
	// Damage
	//**************************************************************************

	/**
	 * Types 0 (melee) and 5 (thrown item) are lowered by defense, 1 (spell) and 7 (life drain)
	 * by magic resistance, in percent; 2 (poison) and 6 (Fuse) are taken whole. Returns the
	 * damage taken, or for a drain the life drained: at most the health left, and below 0 when
	 * the resistance is over 100, in which case the monster loses nothing and the caster takes
	 * the backlash. A dying monster takes nothing.
	 */
	public int applyDamage(int dmg, int type) {
		if (param.isDying_)
			return 0;

		int resist = 0;
		if (type == 0 || type == 5)
			resist = param.status_.defense_;
		else if (type == 1 || type == 7)
			resist = param.status_.magicResist_;
		dmg -= dmg * resist / 100;

		if (type == 7) {
			if (dmg < 0)
				return dmg;
			if (dmg > param.health_)
				dmg = Math.max(param.health_, 0);
		} else if (dmg < 0)
			dmg = 0;

		if (dmg > 0) {
			param.health_ -= dmg;
			PlayData.scr_attackDmg_ += dmg;
			// flinch: drawn hurt, and the next tick is lost
			stunned = true;
		}

		if (param.health_ <= 0)
			die();
		else if (dmg > 0)
			DungeonState.isNearParty(param.coord_);
		return dmg;
	}

	private void die() {
		param.isDying_ = true;
		stunned = false;
		isAttacking = false;
		PlayData.scr_killCnt_++;

		// What it carried and wore falls onto its square.
		MapCell sq = DungeonState.getSquare(param.coord_);
		dropItems(sq, param.carryingItem_);
		dropItems(sq, param.equippedItem_);

		releaseImages();
		if (param.isGameWin_)
			DungeonState.loadFuseEffect(param.endAnim_, param.endSound_);
		DungeonState.isNearParty(param.coord_);
	}

	private void dropItems(MapCell sq, ArrayList<Integer> uids) {
		for (int i = 0; i < uids.size(); i++) {
			ItemParam item = ItemModule.getItem(uids.get(i));
			if (item == null)
				continue;
			item.subsquare_ = param.subsquare_ == 5 ? DungeonState.random.nextInt(4) : param.subsquare_;
			if (!sq.acceptsItem(item)) {
				sq.addItem(item);
				if (param.coord_.level_ == PlayData.getPartyLevel())
					DungeonState.getItemEntry(item.getUId()).load();
				sq.onStepAt(2);
			}
		}
		uids.clear();
	}

	/**
	 * Takes up to power mana, less the magic resistance, and returns the amount taken.
	 */
	public int drainMana(int power) {
		int drained = param.drainMana(power);
		param.addMana(-drained);
		return drained;
	}

	//**************************************************************************
	// Position
	//**************************************************************************

	/**
	 * Puts the monster on a square and subsquare: it is keyed again in DungeonState.monsters,
	 * the squares' monster flags follow, pictures are loaded or released when it changes level,
	 * and, when the square changes, the square left gets step event 5 and the square entered
	 * step event 4 (flying monsters press nothing). The entered square's onMonster is left to
	 * the caller.
	 */
	public void moveTo(MapPointParam coord, int sub) {
		MapPointParam from = param.coord_;
		// Another monster may already have been put under the old key (teleport swaps); it
		// keeps it.
		boolean placed = DungeonState.monsters.get(param.getCoordKey()) == this;
		if (placed)
			DungeonState.detachMonster(this);
		boolean newSquare = !from.equals(coord);

		param.coord_ = coord.clone();
		param.subsquare_ = sub;
		DungeonState.monsters.put(param.getCoordKey(), this);
		MapModule.getMapParam(param.coord_).hasMons_ = true;
		// not processed again in this round of updateMonsters
		skipTurn = DungeonState.turnPhase;

		int partyLevel = PlayData.getPartyLevel();
		if (from.level_ != param.coord_.level_) {
			if (param.coord_.level_ == partyLevel)
				loadImages();
			else if (from.level_ == partyLevel)
				releaseImages();
		}

		if (newSquare && !data.isFlying_) {
			if (placed)
				DungeonState.getSquare(from).onStepAt(5);
			DungeonState.getSquare(param.coord_).onStepAt(4);
		}
		DungeonState.isNearParty(from);
		DungeonState.isNearParty(param.coord_);
	}

	/**
	 * moveTo, then the entered square acts on the monster if it is still there.
	 */
	private void stepTo(MapPointParam coord, int sub) {
		moveTo(coord, sub);
		if (coord.level_ == PlayData.getPartyLevel() && !data.footStep_.equals(""))
			SoundPlayer.play(data.footStep_, coord.xx_, coord.yy_);
		if (param.coord_.equals(coord))
			DungeonState.getSquare(coord).onMonster(this);
	}

	/**
	 * Pushes the monster off its square to a free neighbour, if there is one.
	 */
	public void displace() {
		int start = DungeonState.random.nextInt(4);
		for (int i = 0; i < 4; i++) {
			int dir = (start + i) % 4;
			int sub = landingSub(dir);
			if (sub >= 0) {
				stepTo(neighbour(dir), sub);
				return;
			}
		}
	}

	/**
	 * Escapes a Fuse that did not hold: to a neighbour that is no wall (a fake wall will do),
	 * holds neither the party, a monster nor a flux cage. The pending attack is dropped.
	 */
	public void retreat() {
		int start = DungeonState.random.nextInt(4);
		for (int i = 0; i < 4; i++) {
			int dir = (start + i) % 4;
			MapPointParam to = neighbour(dir);
			MapCell sq = DungeonState.getSquareAt(to.level_, to.xx_, to.yy_);
			if (sq == null || (sq instanceof WallSquare && !sq.matchesMapId('2'))
					|| sq.mapParam.hasParty_ || sq.mapParam.hasMons_
					|| DungeonState.getFluxCage(to) != null)
				continue;
			param.facing_ = dir;
			stepTo(to, param.subsquare_);
			break;
		}
		isRetreating = true;
	}

	private MapPointParam neighbour(int dir) {
		return new MapPointParam(param.coord_.level_, param.coord_.xx_ + DX[dir], param.coord_.yy_ + DY[dir]);
	}

	private static boolean isFront(int sub, int dir) {
		return sub == FRONT_SUBS[dir][0] || sub == FRONT_SUBS[dir][1];
	}

	/**
	 * The subsquare the monster would take on the neighbour in direction dir, or -1 when it may
	 * not go there. A small monster keeps its column (or row) and lands on the near side; a
	 * whole-square monster needs an empty square.
	 */
	private int landingSub(int dir) {
		MapPointParam to = neighbour(dir);
		MapCell sq = DungeonState.getSquareAt(to.level_, to.xx_, to.yy_);
		if (sq == null)
			return -1;
		MapParam mp = sq.mapParam;
		if (mp.hasParty_)
			return -1;
		if (param.isImmaterial_) {
			// immaterial monsters also pass closed doors
			if (!mp.canPassImmaterial_ || !(mp.isPassable_ || sq instanceof Door))
				return -1;
		} else if (!mp.isPassable_ || !mp.canPassMons_)
			return -1;

		char id = mp.getMapId();
		if (id == '>' && !data.canUseStairs_)
			return -1;
		if (id == 'p' && ((PitParam) mp).isOpen_ && !data.isFlying_)
			return -1;
		if (id == 't' && !data.canTeleport_ && ((TeleportParam) mp).isOn_
				&& (((TeleportParam) mp).type_ & 2) != 0)
			return -1;
		if (hasEffect(Def.MONSTER_LOAD_CHAOS) && DungeonState.getFluxCage(to) != null)
			return -1;

		int sub = param.subsquare_;
		if (sub != 5 && isFront(sub, dir))
			sub = (dir % 2 == 0) ? Projectile.REVERSE_SUBSQUARE[sub] : Projectile.SWAP_SUBSQUARE_PAIRS[sub];
		if (!mp.hasMons_)
			return sub;
		// Whole-square monsters, and monsters that do not share, need an empty square.
		if (sub == 5 || !data.ignoreMons_ || DungeonState.getMonsterAt(to, 5) != null)
			return -1;
		if (DungeonState.getMonsterAt(to, sub) == null)
			return sub;
		int[] near = FRONT_SUBS[(dir + 2) % 4];
		sub = near[0] == sub ? near[1] : near[0];
		if (DungeonState.getMonsterAt(to, sub) == null)
			return sub;
		return -1;
	}

	private boolean tryStep(int dir) {
		int sub = landingSub(dir);
		if (sub < 0)
			return false;
		param.facing_ = dir;
		stepTo(neighbour(dir), sub);
		return true;
	}

	//**************************************************************************
	// One tick of the monster's mind
	//**************************************************************************

	private void updateDistance() {
		distX = Math.abs(DungeonData.partyCoord_.xx_ - param.coord_.xx_);
		distY = Math.abs(DungeonData.partyCoord_.yy_ - param.coord_.yy_);
	}

	private int directionToParty() {
		int dx = DungeonData.partyCoord_.xx_ - param.coord_.xx_;
		int dy = DungeonData.partyCoord_.yy_ - param.coord_.yy_;
		if (Math.abs(dx) >= Math.abs(dy) && dx != 0)
			return dx > 0 ? 3 : 1;
		return dy > 0 ? 2 : 0;
	}

	private void face(int dir) {
		if (param.facing_ != dir) {
			param.facing_ = dir;
			DungeonState.isNearParty(param.coord_);
		}
	}

	/**
	 * Run by DungeonState.updateMonsters when the monster's move counter passes its speed.
	 * AI 0 takes the default AI. AI 3 flees while fleeCount lasts, then returns to the default
	 * AI. Away from the party's level a monster waits. AI 5 stands and watches, AI 6 strolls;
	 * neither attacks. AI 2 shoots (ammo) or casts (spells) when the party stands in line two
	 * to four squares away, and falls back to AI 1 with nothing left to shoot. AI 1 (and any
	 * other) walks toward the party, turns to it when next to it and attacks from the front
	 * subsquares; a party far off is not hunted, the monster wanders.
	 */
	public void moveMonster() {
		param.moveCounter_ = 0;
		updateDistance();
		boolean onPartyLevel = param.coord_.level_ == DungeonData.partyCoord_.level_;

		if (param.currentAI_ == 0)
			param.currentAI_ = param.defaultAI_;

		if (param.currentAI_ == 3) {
			if (fleeCount > 0) {
				fleeCount--;
				if (onPartyLevel)
					flee();
				updateDistance();
				return;
			}
			param.currentAI_ = param.defaultAI_;
			param.wasFrightened_ = false;
		}

		if (!onPartyLevel)
			return;

		int ai = param.currentAI_;
		if (ai == 5) {
			if (distX < 5 && distY < 5)
				face(directionToParty());
			return;
		}
		if (ai == 6) {
			if (DungeonState.random.nextBoolean())
				tryStep(DungeonState.random.nextInt(4));
			updateDistance();
			return;
		}

		if (ai == 2) {
			if (!hasAmmo() && !canCast())
				param.currentAI_ = 1;
			else if (inLineOfFire()) {
				int dir = directionToParty();
				face(dir);
				if (shoot(dir))
					return;
			}
		}

		chase();
		updateDistance();
	}

	private void chase() {
		int dir = directionToParty();

		if (distX + distY == 1) {
			if (param.facing_ != dir)
				face(dir);
			else if (param.subsquare_ == 5 || isFront(param.subsquare_, dir)) {
				isAttacking = true;
				if (!data.soundString_.equals(""))
					SoundPlayer.play(data.soundString_, param.coord_.xx_, param.coord_.yy_);
			} else
				advanceInSquare(dir);
			return;
		}

		if (distX > 8 || distY > 8) {
			if (DungeonState.random.nextInt(4) == 0)
				tryStep(DungeonState.random.nextInt(4));
			return;
		}

		// straight at the party, then along the other axis, then sideways
		if (tryStep(dir))
			return;
		int dx = DungeonData.partyCoord_.xx_ - param.coord_.xx_;
		int dy = DungeonData.partyCoord_.yy_ - param.coord_.yy_;
		int other = (dir % 2 == 1) ? (dy > 0 ? 2 : dy < 0 ? 0 : -1) : (dx > 0 ? 3 : dx < 0 ? 1 : -1);
		if (other >= 0 && tryStep(other))
			return;
		int first = (dir + (DungeonState.random.nextBoolean() ? 1 : 3)) % 4;
		int second = (first + 2) % 4;
		if (first != other && tryStep(first))
			return;
		if (second != other && tryStep(second))
			return;

		face(dir);
		if (param.currentAI_ == 2) {
			param.currentAI_ = 1;
			param.wasStuck_ = true;
		}
	}

	/**
	 * Moves a small monster to a free front subsquare of its square toward dir.
	 */
	private void advanceInSquare(int dir) {
		int sub = (dir % 2 == 0) ? Projectile.REVERSE_SUBSQUARE[param.subsquare_] : Projectile.SWAP_SUBSQUARE_PAIRS[param.subsquare_];
		if (DungeonState.getMonsterAt(param.coord_, sub) != null) {
			sub = FRONT_SUBS[dir][0] == sub ? FRONT_SUBS[dir][1] : FRONT_SUBS[dir][0];
			if (DungeonState.getMonsterAt(param.coord_, sub) != null)
				return;
		}
		moveTo(param.coord_, sub);
	}

	private void flee() {
		int away = (directionToParty() + 2) % 4;
		if (tryStep(away))
			return;
		int side = DungeonState.random.nextBoolean() ? 1 : 3;
		if (tryStep((away + side) % 4))
			return;
		if (tryStep((away + 4 - side) % 4))
			return;
		face(away);
	}

	//**************************************************************************
	// Shooting
	//**************************************************************************

	private boolean hasAmmo() {
		return param.ammo_ > 0 && !param.equippedItem_.isEmpty();
	}

	private boolean canCast() {
		return param.hasMagic_ && !param.isSilenced_ && param.mana_ >= param.minProj_
				&& param.knownSpells_ != null && param.knownSpells_.length > 0 && param.numSpells_ > 0;
	}

	/**
	 * The party stands two to four squares away on the same row or column, and nothing between
	 * stops a missile.
	 */
	private boolean inLineOfFire() {
		if (distX != 0 && distY != 0)
			return false;
		int n = distX + distY;
		if (n < 2 || n > 4)
			return false;
		int dir = directionToParty();
		for (int i = 1; i < n; i++) {
			MapParam mp = MapModule.getMapParam(param.coord_.level_,
					param.coord_.xx_ + DX[dir] * i, param.coord_.yy_ + DY[dir] * i);
			if (mp.hasMons_)
				return false;
			if (!mp.canPassProjs_ && !(mp.getMapId() == 'd' && ((DoorParam) mp).changeCount_ <= 1))
				return false;
		}
		return true;
	}

	/**
	 * Throws a copy of its first equipped item (one of ammo_), or casts one of its known
	 * projectile spells at the party; isUseAmmo_ prefers the ammo. False when nothing left.
	 */
	private boolean shoot(int dir) {
		int sub = param.subsquare_;
		if (sub == 5)
			sub = FRONT_SUBS[dir][DungeonState.random.nextInt(2)];
		// fireProjectile* turn the subsquare back from the party's view
		int relSub = (sub + DungeonData.partyFacing_) % 4;

		if (hasAmmo() && (param.isUseAmmo_ || !canCast())) {
			int uid = ItemModule.copyItem2UID(param.equippedItem_.get(0));
			ItemModule.getItem(uid).throwHero_ = -1;
			param.ammo_--;
			// two moves a square, and one more to reach the party's subsquares
			DungeonState.fireProjectile(uid, param.coord_, 2 * (distX + distY) + 1, dir, relSub);
		} else if (canCast()) {
			SpellCast cast;
			try {
				int n = Math.min(param.numSpells_, param.knownSpells_.length);
				cast = new SpellCast(param.knownSpells_[DungeonState.random.nextInt(n)]);
			} catch (Exception e) {
				return false;
			}
			if (cast.spell.type_ != Def.SPELL_TYPE_PROJECTILE)
				return false;
			cast.setCasterLevel(param.castPower_);
			param.addMana(-param.minProj_);
			DungeonState.fireProjectileFrom(cast, param.coord_, cast.spell.dist_, dir, relSub);
		} else
			return false;

		if (!data.soundString_.equals(""))
			SoundPlayer.play(data.soundString_, param.coord_.xx_, param.coord_.yy_);
		return true;
	}
}
