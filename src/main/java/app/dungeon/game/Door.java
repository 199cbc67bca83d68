package app.dungeon.game;

import android.graphics.Bitmap;
import android.graphics.Rect;

import app.dungeon.ui.DrawList;
import app.dungeon.ui.GameView;
import app.util.TextUtil;
import zaldaTra.param.Def;
import zaldaTra.param.DoorParam;
import zaldaTra.param.DungeonData;
import zaldaTra.param.ItemParam;
import zaldaTra.param.MapModule;
import zaldaTra.param.MapParam;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * A door ('d') across its square, seen along side_ or the opposite way; MapCell.drawSquare draws
 * it from screenX and screenY. changeCount_ is how far it is shut, 0 open to 4 closed, and
 * isClosing the way it goes: each updateChange tick moves it one step, and the pass flags follow.
 * Switches toggle (trigger), open (onStep, after count_ has run down) or close (onRelease) it,
 * the door-open spell calls open or close, its key or a lock pick opens it, and a breakable door
 * that has taken breakPoints_ of damage is broken and stays open.
 */
public class Door extends MapCell {

	// [openType_][depth - 1]: the doorway, the size of the wall ahead at that depth.
	public static Bitmap[][] doorBitmaps = new Bitmap[3][3];
	// [picType_][depth - 1]: the door itself; slot 12 is refilled from customBitmaps.
	public static Bitmap[][] doorFrames = new Bitmap[13][3];
	public static Bitmap[][] brokenBitmaps = new Bitmap[13][3];
	// customPic_ + "1" to "3"
	public static Map<String, Bitmap> customBitmaps = new HashMap<String, Bitmap>();
	// The folder the pictures came from.
	static String picsDir;

	public int screenX, screenY;

	public Door(MapParam param) {
		super(param);
	}

	/**
	 * Loads the door pictures of the current level folder.
	 */
	public static void loadLevelPics() {
		picsDir = WallSquare.levelDir;
		String dir = picsDir + File.separator;
		for (int d = 1; d <= 3; d++) {
			for (int o = 0; o < doorBitmaps.length; o++)
				doorBitmaps[o][d - 1] = TextUtil.loadBitmap(dir, "doorframe" + o + "-" + d + ".gif");
			for (int t = 0; t < doorFrames.length; t++) {
				if (t != DoorParam.DOOR_CUSTOM)
					doorFrames[t][d - 1] = TextUtil.loadBitmap(dir, "door" + t + "-" + d + ".gif");
				brokenBitmaps[t][d - 1] = TextUtil.loadBitmap(dir, "door" + t + "-broken" + d + ".gif");
			}
		}
	}

	@Override
	public void onActivate() {
		if (!WallSquare.levelDir.equals(picsDir))
			loadLevelPics();
		DoorParam p = (DoorParam) mapParam;
		if (p.picType_ == DoorParam.DOOR_CUSTOM)
			for (int d = 1; d <= 3; d++)
				customBitmaps.put(p.customPic_ + d, TextUtil.loadBitmap(MapModule.getLevelDir(p.pos_.level_) + File.separator, p.customPic_ + d + ".gif"));
	}

	@Override
	public void drawWall(int depth, int col, int x, int y, DrawList list) {
		screenX = x;
		screenY = y;
		if (col > 0 && col < 4)
			drawSquare(list, 3 - depth, col - 1);
	}

	public void open() {
		move(false);
	}

	public void close() {
		move(true);
	}

	// A broken door stays open.
	private void move(boolean closing) {
		DoorParam p = (DoorParam) mapParam;
		if (p.isBroken_)
			return;
		p.isClosing = closing;
		MapModule.addMapToChange(p.pos_);
	}

	@Override
	public void trigger() {
		move(!((DoorParam) mapParam).isClosing);
	}

	/**
	 * Opens the door; with count_ above 0 it only counts down, and resetCount_ starts the count
	 * again from maxCount_ once it opens.
	 */
	@Override
	public void onStep() {
		DoorParam p = (DoorParam) mapParam;
		if (!p.isClosing)
			return;
		if (p.count_ > 0) {
			p.count_--;
			return;
		}
		if (p.resetCount_)
			p.count_ = p.maxCount_;
		open();
	}

	/**
	 * Closes an open door, or counts a shut one back up towards maxCount_.
	 */
	@Override
	public void onRelease() {
		DoorParam p = (DoorParam) mapParam;
		if (!p.isClosing)
			close();
		else if (p.count_ < p.maxCount_)
			p.count_++;
	}

	/**
	 * One step of the door; false once it is fully open or shut. It does not close on the party
	 * or a monster, but waits for them to leave. The party and monsters pass only a fully open
	 * door; projectiles pass while it is at most a quarter shut.
	 */
	@Override
	public boolean updateChange() {
		DoorParam p = (DoorParam) mapParam;
		if (p.isClosing) {
			if (p.changeCount_ == 4 || p.hasParty_ || p.hasMons_)
				return p.changeCount_ < 4;
			p.changeCount_++;
		} else {
			if (p.changeCount_ == 0)
				return false;
			p.changeCount_--;
		}
		p.isOpen_ = p.changeCount_ == 0;
		p.isPassable_ = p.isOpen_;
		p.canPassMons_ = p.isOpen_;
		p.canPassProjs_ = p.changeCount_ < 2;
		DungeonState.isNearParty(p.pos_);
		return p.isClosing ? p.changeCount_ < 4 : p.changeCount_ > 0;
	}

	/**
	 * A blow (playSound: the thud is heard) or a spell on the door. Only a breakable door that
	 * is not open or broken takes the damage; when breakPoints_ run out it breaks, opens for good
	 * and, with redraw, the view is drawn again.
	 */
	public void bash(int damage, boolean playSound, boolean redraw) {
		DoorParam p = (DoorParam) mapParam;
		if (playSound)
			SoundPlayer.play("thunk.wav", p.pos_.xx_, p.pos_.yy_);
		if (!p.isBreakable_ || p.isBroken_ || p.changeCount_ == 0 || damage <= 0)
			return;
		p.breakPoints_ -= damage;
		if (p.breakPoints_ > 0)
			return;
		p.isBroken_ = true;
		p.isClosing = false;
		p.changeCount_ = 0;
		p.isOpen_ = true;
		p.isPassable_ = true;
		p.canPassMons_ = true;
		p.canPassProjs_ = true;
		if (redraw)
			GameView.currentStage.setState(4);
	}

	/**
	 * The door's key (keyNumber_, 0 for none) or, on a lock with pickLock_, lock picks used on the
	 * shut door seen along its side. The touch is then spent on the lock and the item is not
	 * thrown; consumesKey_ uses it up once the door opens.
	 */
	@Override
	public boolean onUseItem(Rect r, ItemParam item) {
		DoorParam p = (DoorParam) mapParam;
		boolean isKey = p.keyNumber_ != Def.ITEM_INVALID && item.getItemId() == p.keyNumber_;
		boolean isPick = p.pickLock_ > 0 && item.getItemId() == Def.ITEM_LOCK_PINCKS;
		if (!p.isClosing || p.isBroken_ || (DungeonData.partyFacing_ - p.side_) % 2 != 0 || !(isKey || isPick))
			return true;
		DungeonState.isDelayed = true;
		if (!isKey && !pickLock(p))
			return true;
		SoundPlayer.play("unlock.wav", p.pos_.xx_, p.pos_.yy_);
		open();
		if (p.consumesKey_)
			DungeonState.eraseItem(DungeonState.removeFromHand());
		return true;
	}

	// The leader tries the lock as at a wall switch: jobLevel_[1] * dexterity_ / 10 against a
	// roll of 0 to 39 plus pickLock_.
	private boolean pickLock(DoorParam p) {
		HeroInstance leader = DungeonState.getLeaderHero();
		if (leader.heroParam.jobLevel_[1] * leader.heroParam.status_.dexterity_ / 10 < DungeonState.random.nextInt(40) + p.pickLock_) {
			if (!GameFlags.pickFailShown) {
				GameView.currentStage.messageView.addMessage(leader.heroParam.name_ + " fails to pick the lock.", 4);
				GameFlags.pickFailShown = GameFlags.showMessagesOnce;
			}
			return false;
		}
		if (!GameFlags.pickSuccessShown) {
			GameView.currentStage.messageView.addMessage(leader.heroParam.name_ + " picks the lock.", 4);
			GameFlags.pickSuccessShown = GameFlags.showMessagesOnce;
		}
		leader.gainSkillXp('n', 1);
		return true;
	}
}
