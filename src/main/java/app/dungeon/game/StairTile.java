package app.dungeon.game;

import android.graphics.Bitmap;

import app.dungeon.ui.DrawList;
import app.dungeon.ui.GameView;
import app.util.TextUtil;
import zaldaTra.param.DungeonData;
import zaldaTra.param.ItemParam;
import zaldaTra.param.MapModule;
import zaldaTra.param.MapParam;
import zaldaTra.param.MapPointParam;
import zaldaTra.param.PitParam;

import java.io.File;

/**
 * A pit ('p'). While open (isOpen_) it drops the party, the walking monsters (when monsWork_) and
 * the items to the same place one level down; the party is hurt unless it falls slowly. It is
 * drawn open unless concealed, and an illusionary pit is drawn though nothing falls. Switches
 * toggle (trigger), open (onStep, after count_ has run down) or close (onRelease) it, through the
 * delay_ and reset_ timers; a pit with a blink rate opens and shuts by itself while isActive_,
 * and switches start and stop that. pictures are the openings seen in the ceiling under an open
 * pit.
 */
public class StairTile extends FloorSquare {

	// [depth][view column 0 to 2], from cpit<depth><column + 1>.gif
	public static Bitmap[][] pictures = new Bitmap[4][3];
	public static boolean loaded;

	public StairTile(MapParam param) {
		super(param);
	}

	/**
	 * Loads the ceiling openings of the current level folder, when it has them.
	 */
	public static void loadLevelPics() {
		String path = WallSquare.levelDir + File.separator;
		if (!TextUtil.fileExists(path, "cpit12.gif"))
			return;
		for (int i = 0; i < 4; i++)
			for (int j = 0; j < 3; j++)
				pictures[i][j] = TextUtil.loadBitmap(path, "cpit" + i + (j + 1) + ".gif");
		loaded = true;
	}

	/**
	 * Loads this pit's floor openings from the current level folder.
	 */
	public void updatePics() {
		frameBitmaps = GlyphSquare.loadSlots(WallSquare.levelDir + File.separator, "pit");
	}

	@Override
	public void onActivate() {
		updatePics();
	}

	/**
	 * True while the pit is open.
	 */
	public boolean isPressed() {
		return ((PitParam) mapParam).isOpen_;
	}

	@Override
	public void drawWall(int depth, int col, int x, int y, DrawList list) {
		PitParam p = (PitParam) mapParam;
		if (depth > 0 && col > 0 && col < 4 && (p.isOpen_ && !p.isConcealed_ || p.isIllusionary_))
			GlyphSquare.drawSlot(list, frameBitmaps[depth][col], col, x, y, false);
		super.drawWall(depth, col, x, y, list);
	}

	private boolean blinks() {
		PitParam p = (PitParam) mapParam;
		return p.blinkRateO_ > 0 || p.blinkRateC_ > 0;
	}

	private boolean hasLevelBelow() {
		return ((PitParam) mapParam).coord_.level_ + 1 < MapModule.mapLv_;
	}

	/**
	 * After a fall: the square landed on gets step event 0 and then onPartyEnter, each only while
	 * the party is still there and no fuse runs, as after a teleport; then the view and the
	 * automap follow.
	 */
	static void landOn(MapPointParam at) {
		MapCell square = DungeonState.getSquare(at);
		if (!DungeonState.isFuseRunning && DungeonData.partyCoord_.equals(at)) {
			square.onStepAt(0);
			if (!DungeonState.isFuseRunning && DungeonData.partyCoord_.equals(at))
				square.onPartyEnter();
		}
		DungeonState.refreshLevelView();
		MapModule.setAutoMap(DungeonData.partyCoord_, DungeonData.partyFacing_);
	}

	/**
	 * The party falls, taking 5 to 14 damage for each living hero unless it falls slowly. A slow
	 * fall with no slowfall spell running (a climb down) lasts for this one fall.
	 */
	@Override
	public void onPartyEnter() {
		PitParam p = (PitParam) mapParam;
		if (!p.isOpen_ || !hasLevelBelow())
			return;
		if (!DungeonState.isSlowFalling) {
			SoundPlayer.play("oof.wav", -1, -1);
			for (HeroInstance hero : DungeonState.heroes) {
				if (hero != null && !hero.isDead()) {
					hero.applyDamage(5 + DungeonState.random.nextInt(10), 6);
					GameView.currentStage.markHeroDirty(hero);
				}
			}
		} else if (DungeonState.floatCounter_ == 0)
			DungeonState.isSlowFalling = false;
		DungeonState.setPartyLevel(p.coord_.level_ + 1);
		landOn(DungeonData.partyCoord_.clone());
	}

	/**
	 * A walking monster falls when monsters work the pit; the square below then acts on it.
	 */
	@Override
	public void onMonster(Monster monster) {
		PitParam p = (PitParam) mapParam;
		if (!p.isOpen_ || !p.monsWork_ || monster.data.isFlying_ || !hasLevelBelow())
			return;
		MapPointParam below = new MapPointParam(p.coord_.level_ + 1, p.coord_.xx_, p.coord_.yy_);
		monster.moveTo(below, monster.param.subsquare_);
		if (monster.param.coord_.equals(below))
			DungeonState.getSquare(below).onMonster(monster);
	}

	/**
	 * An item landing on the open pit falls on to the square below.
	 */
	@Override
	public boolean acceptsItem(ItemParam item) {
		PitParam p = (PitParam) mapParam;
		if (!p.isOpen_ || !hasLevelBelow())
			return false;
		MapCell below = DungeonState.getSquareAt(p.coord_.level_ + 1, p.coord_.xx_, p.coord_.yy_);
		if (!below.acceptsItem(item)) {
			below.addItem(item);
			below.onStepAt(2);
		}
		return true;
	}

	@Override
	public void refresh() {
		if (((PitParam) mapParam).isOpen_)
			dropAll();
	}

	// Whatever lies on the open pit falls.
	private void dropAll() {
		PitParam p = (PitParam) mapParam;
		if (p.hasParty_)
			onPartyEnter();
		if (p.hasMons_)
			for (Monster monster : DungeonState.getMonstersAtPoint(p.coord_))
				onMonster(monster);
		if (hasLevelBelow())
			while (!p.items_.isEmpty())
				acceptsItem(removeItemAt(0));
	}

	private void setOpen(boolean open) {
		PitParam p = (PitParam) mapParam;
		p.isOpen_ = open;
		if (open)
			dropAll();
		DungeonState.isNearParty(p.coord_);
	}

	/**
	 * Toggles the pit: a blinking pit starts or stops blinking; with delay_ the change comes once
	 * the delay has run, and with reset_ it comes now and is undone after reset_ ticks. Toggles
	 * during a delay or reset are ignored.
	 */
	@Override
	public void trigger() {
		PitParam p = (PitParam) mapParam;
		if (blinks()) {
			p.isActive_ = !p.isActive_;
			p.blinkCounter_ = 0;
			if (p.isActive_)
				MapModule.addMapToChange(p.coord_);
		} else if (p.delaying_ || p.resetting_) {
			return;
		} else if (p.delay_ > 0) {
			p.delaying_ = true;
			MapModule.addMapToChange(p.coord_);
		} else {
			setOpen(!p.isOpen_);
			if (p.reset_ > 0) {
				p.resetting_ = true;
				MapModule.addMapToChange(p.coord_);
			}
		}
	}

	/**
	 * Opens the pit (starts a blinking one); with count_ above 0 it only counts down, and
	 * resetCount_ starts the count again from maxCount_.
	 */
	@Override
	public void onStep() {
		PitParam p = (PitParam) mapParam;
		if (blinks() ? p.isActive_ : p.isOpen_)
			return;
		if (p.count_ > 0) {
			p.count_--;
			return;
		}
		if (p.resetCount_)
			p.count_ = p.maxCount_;
		trigger();
	}

	/**
	 * Closes the pit (stops a blinking one, shut), or counts back up towards maxCount_.
	 */
	@Override
	public void onRelease() {
		PitParam p = (PitParam) mapParam;
		if (blinks() ? p.isActive_ : p.isOpen_) {
			trigger();
			if (blinks())
				setOpen(false);
		} else if (p.count_ < p.maxCount_)
			p.count_++;
	}

	@Override
	public boolean updateChange() {
		PitParam p = (PitParam) mapParam;
		if (p.delaying_) {
			if (++p.delayCounter_ < p.delay_)
				return true;
			p.delaying_ = false;
			p.delayCounter_ = 0;
			setOpen(!p.isOpen_);
			p.resetting_ = p.reset_ > 0;
			return p.resetting_;
		}
		if (p.resetting_) {
			if (++p.resetCounter_ < p.reset_)
				return true;
			p.resetting_ = false;
			p.resetCounter_ = 0;
			setOpen(!p.isOpen_);
			return false;
		}
		if (!blinks() || !p.isActive_)
			return false;
		// Open for blinkRateO_ + 1 ticks, then shut for blinkRateC_ + 1.
		if (++p.blinkCounter_ > (p.isOpen_ ? p.blinkRateO_ : p.blinkRateC_)) {
			p.blinkCounter_ = 0;
			setOpen(!p.isOpen_);
		}
		return true;
	}
}
