/*
 * A floor square that, when stepped on or triggered, acts on another square: it triggers that
 * target, steps on it or releases it, swaps the target's map for another and back, or starts or
 * stops a sound. onStepAt filters each event by its code, the switch's type_, the party's facing
 * and what stands on the square, then acts at once or arms a delay. updateChange counts calls and
 * runs performAction once delay_ or reset_ is passed. The timing and toggle state lives in the
 * FloorSwitchParam, and the pictures are static, shared through loadCount.
 */
package app.dungeon.game;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import app.dungeon.graphics.BitmapLoader;
import app.dungeon.ui.DrawList;
import app.dungeon.ui.GameView;
import app.util.TextUtil;
import zaldaTra.param.DungeonData;
import zaldaTra.param.FloorSwitchParam;
import zaldaTra.param.MapModule;
import zaldaTra.param.MapParam;
import zaldaTra.param.MapPointParam;
import zaldaTra.param.PlayData;

import java.io.File;

public class FloorSwitch extends FloorSquare {

	/**
	 * Indexed [px][layer]; only indices 1 to 3 on each axis are ever loaded, and drawWall never
	 * reads px 0 or layers 0 and 4.
	 */
	public static Bitmap[][] bitmaps = new Bitmap[4][5];
	/**
	 * Counts how many active switch squares with pictures share the static bitmaps.
	 */
	public static int loadCount = 0;

	//**************************************************************************
	// Constructor
	//**************************************************************************

	public FloorSwitch(MapParam param) {
		super(param);
	}

	//**************************************************************************
	// Drawing methods
	//**************************************************************************

	public static void loadPicsFromFile() {
		int x, y;
		String path = WallSquare.levelDir + File.separator;

		// When fswitch12.gif is absent the method returns before clearing, so any bitmaps already
		// loaded are kept.
		if (!TextUtil.fileExists(path, "fswitch12.gif"))
			return;

		for (x = 0; x < 4; x++)
			for (y = 0; y < 5; y++)
				bitmaps[x][y] = null;

		// Builds one string of the level directory path and the nine file names and hands it to
		// BitmapLoader.load before the files are loaded one by one below.
		StringBuilder filenames = TextUtil.append(
					TextUtil.append(
					TextUtil.append(
					TextUtil.append(path, "fswitch11.gif", path, "fswitch12.gif", path),
					"fswitch13.gif", path, "fswitch21.gif", path),
					"fswitch22.gif", path, "fswitch23.gif", path),
					"fswitch31.gif", path, "fswitch32.gif", path).append("fswitch33.gif");
		BitmapLoader.load(filenames.toString());

		bitmaps[1][1] = TextUtil.loadBitmap(path, "fswitch11.gif");
		bitmaps[1][2] = TextUtil.loadBitmap(path, "fswitch12.gif");
		bitmaps[1][3] = TextUtil.loadBitmap(path, "fswitch13.gif");

		bitmaps[2][1] = TextUtil.loadBitmap(path, "fswitch21.gif");
		bitmaps[2][2] = TextUtil.loadBitmap(path, "fswitch22.gif");;
		bitmaps[2][3] = TextUtil.loadBitmap(path, "fswitch23.gif");;

		bitmaps[3][1] = TextUtil.loadBitmap(path, "fswitch31.gif");
		bitmaps[3][2] = TextUtil.loadBitmap(path, "fswitch32.gif");;
		bitmaps[3][3] = TextUtil.loadBitmap(path, "fswitch33.gif");;

	}

	public static void loadPics() {
		// Files are read only while loadCount is 0; every call raises it and onDeactivate lowers it.
		if (loadCount == 0) {
			// x = 1
			String filename = "fswitch11.gif";
			// File fswitchXY.gif goes to bitmaps[X][Y], the same naming onDeactivate rebuilds when
			// it releases them.
			bitmaps[1][1] = MapCell.loadMapBitmap(filename);
			filename = "fswitch12.gif";
			bitmaps[1][2] = MapCell.loadMapBitmap(filename);
			filename = "fswitch13.gif";
			bitmaps[1][3] = MapCell.loadMapBitmap(filename);
			// x = 2
			filename = "fswitch21.gif";
			bitmaps[2][1] = MapCell.loadMapBitmap(filename);
			filename = "fswitch22.gif";
			bitmaps[2][2] = MapCell.loadMapBitmap(filename);
			filename = "fswitch23.gif";
			bitmaps[2][3] = MapCell.loadMapBitmap(filename);
			// x = 3
			filename = "fswitch31.gif";
			bitmaps[3][1] = MapCell.loadMapBitmap(filename);
			filename = "fswitch32.gif";
			bitmaps[3][2] = MapCell.loadMapBitmap(filename);
			filename = "fswitch33.gif";
			bitmaps[3][3] = MapCell.loadMapBitmap(filename);
		}
		loadCount++;
	}

	@Override
	public void onStep() {
		// Stepping goes through trigger, so it obeys the same delay and reset state as any other
		// trigger.
		trigger();
	}

	@Override
	public void drawWall(int px, int layer, int x, int y, DrawList list) {

		FloorSwitchParam params = (FloorSwitchParam) mapParam;

		// nothing is drawn for layers 0 and 4
		if (layer == 0 || layer == 4)
			return;

		// Layer 3 is drawn with its right edge at x. On layer 2 after the party moved, the picture
		// is mirrored: with width 40 and x 100, the translation to 140 and the scale of -1 map
		// pixels 0 to 40 onto 140 down to 100, so it covers the same span.
		if (params.hasPic_ && px != 0) {
			if (layer == 3)
				x -= bitmaps[px][layer].getWidth();
			if (layer == 2 && DungeonState.partyMoved) {
				Matrix m = new Matrix();
				m.setTranslate(x + bitmaps[px][layer].getWidth(), y);
				m.preScale(-1.0f, 1.0f);
				list.addBitmapMatrix(bitmaps[px][layer], m, null);
			} else
				list.addBitmap(bitmaps[px][layer], x, y, null);
		}

		// Runs even without a picture or with px 0, using the mirrored column and the layer below:
		// px 1 and layer 2 give drawSquare(list, 2, 1).
		drawSquare(list, 3 - px, layer - 1);
	}

	public final boolean isPathClear(MapCell cell, MapPointParam pos) {
		// The cell's hasParty_ and hasMons_ flags decide; the monster lookup at pos runs only when
		// hasMons_ is set, and immaterial monsters never block.
		MapParam curMapParam = cell.mapParam;
		boolean pathIsClear = true;

		if (curMapParam.hasParty_)
			pathIsClear = false;
		else if (curMapParam.hasMons_) {
			for (Monster mon : DungeonState.getMonstersAtPoint(pos)) {
				if (!mon.param.isImmaterial_)
					pathIsClear = false;
			}
		}

		return pathIsClear;
	}

	// true when the party or a material monster is on the square
	public final boolean hasNoBlockingMonsters(MapCell cell, MapPointParam pos) {
		// Returns exactly the negation of isPathClear for the same inputs; onStepAt stores it
		// straight into delaying_, so a blocked target turns an immediate map swap into a delayed
		// one.
		MapParam curMapParam = cell.mapParam;
		boolean toReturn = true;

		if (!curMapParam.hasParty_) {
			if (curMapParam.hasMons_) {
				for (Monster mon : DungeonState.getMonstersAtPoint(pos))
					if (!mon.param.isImmaterial_)
						return true;
			}
			toReturn = false;
		}

		return toReturn;
	}

	@Override
	public boolean updateChange() {
		// Returns true while a delay or reset is still pending and false once both are over or
		// when the action ends with no reset.
		FloorSwitchParam params = (FloorSwitchParam) mapParam;

		if (params.delaying_) {
			params.changeCount_ += 1 ;
			// With delay_ 3 the count reaches 4 on the fourth call and the action runs then; when
			// performAction refuses, the count is stepped back so the next call retries at once.
			if (params.changeCount_ > params.delay_) {
				if (performAction()) {
					params.delaying_ = false;
					params.changeCount_ = 0;
					// A nonzero reset_ starts the reset phase and returns true so counting goes
					// on.
					if (params.reset_ != 0)
						params.resetting_ = true;
					else
						return false;
				} else
					params.changeCount_--;
			}
		} else if (params.resetting_) {
			params.changeCount_ += 1 ;
			if (params.changeCount_ > params.reset_)
				if (params.resetNotrigger_ || performAction()) {
					params.resetting_ = false;
					params.changeCount_ = 0;
					return false;
				} else
					params.changeCount_--;
		} else {
			// Neither phase is pending, so the count is cleared.
			params.changeCount_ = 0;
			return false;
		}

		return true;
	}

	// try to do what the button is doing
	public final boolean performAction() {
		// Uses the same dispatch as the immediate branch of onStepAt, but for actions 5 and 6 it
		// returns false when the target is blocked instead of setting delaying_, so updateChange
		// can retry.
		FloorSwitchParam params = (FloorSwitchParam) mapParam;
		MapCell target = DungeonState.getSquare(params.targetPos_);
		MapCell newMap = DungeonState.getSquare(params.changeToMapId_);
		MapCell oldMap = DungeonState.getSquare(params.oldMapId_);

		switch (params.actionType_) {
		case 0:
			target.trigger();
			params.switchState_ = !params.switchState_;
			break;
		case 1:
			target.onStep();
			params.switchState_ = !params.switchState_;
			break;
		case 2:
			target.onRelease();
			params.switchState_ = !params.switchState_;
			break;
		case 3:
			// Action 3 alternates onStep and onRelease by switchState_; action 4 runs the same
			// pair in the opposite order.
			if (params.switchState_) {
				target.onRelease();
				params.switchState_ = !params.switchState_;
			} else {
				target.onStep();
				params.switchState_ = !params.switchState_;
			}
			break;
		case 4:
			if (params.switchState_) {
				target.onStep();
				params.switchState_ = !params.switchState_;
			} else {
				target.onRelease();
				params.switchState_ = !params.switchState_;
			}
			break;
		case 5:
			if (params.switchState_) {
				// A square that is not passable, or whose map id is '>', may only be placed when
				// no party or material monster stands on the target.
				if (!oldMap.mapParam.isPassable_
						|| oldMap.mapParam.getMapId() == '>') {
					if (!isPathClear(target, params.targetPos_))
						return false;
				}
				// A square that stops projectiles may not replace the target while the target
				// holds any projectile.
				if (!oldMap.mapParam.canPassProjs_) {
					if (target.mapParam.numProj_ > 0)
						return false;
				}
				// revertMap and switchMap flip switchState_ themselves, so this case has no toggle
				// of its own.
				revertMap();
			} else {
				if (!newMap.mapParam.isPassable_
						|| newMap.mapParam.getMapId() == '>') {
					if (!isPathClear(target, params.targetPos_))
						return false;
				}
				if (!newMap.mapParam.canPassProjs_) {
					if (target.mapParam.numProj_ > 0)
						return false;
				}
				switchMap();
			}
			break;
		case 6:
			// Action 6 only ever switches one way and does nothing when the target already carries
			// the new map's id.
			if (target.mapParam.getUId() != newMap.mapParam.getUId()) {
				if (!newMap.mapParam.isPassable_
						|| newMap.mapParam.getMapId() == '>') {
					if (!isPathClear(target, params.targetPos_))
						return false;
				}
				if (!newMap.mapParam.canPassProjs_) {
					if (target.mapParam.numProj_ > 0)
						return false;
				}
				switchMap();
			}
			break;
		case 7:
			// sound
			SoundPlayer.startSound(params.soundString_, params.targetPos_.xx_,
					params.targetPos_.yy_, params.loopSound_);
			break;
		case 8:
			SoundPlayer.stopSound(params.abrupt_);
			break;
		}

		// Reached by every case that does not return false, including the sound actions.
		GameView.currentStage.setState(4);
		return true;
	}

	@Override
	public void refresh() {
		FloorSwitchParam params = (FloorSwitchParam) mapParam;
		// Replays the current occupancy as events: code 0 when the party is on the square, code 4
		// when monsters are.
		if (params.hasParty_)
			onStepAt(0);
		if (params.hasMons_)
			onStepAt(4);
	}

	@Override
	public void onActivate() {
		FloorSwitchParam params = (FloorSwitchParam) mapParam;

		// An id of 0 means no linked square, so nothing is activated for it.
		if (params.changeToMapId_ != 0)
			DungeonState.getSquare(params.changeToMapId_).activate();
		if (params.oldMapId_ != 0)
			DungeonState.getSquare(params.oldMapId_).activate();
		// Only switches with pictures raise loadCount, matching the hasPic_ test in onDeactivate.
		if (params.hasPic_)
			loadPics();
	}

	@Override
	public void onDeactivate() {
		FloorSwitchParam params = (FloorSwitchParam) mapParam;

		if (params.changeToMapId_ != 0)
			DungeonState.getSquare(params.changeToMapId_).deactivate();
		if (params.oldMapId_ != 0)
			DungeonState.getSquare(params.oldMapId_).deactivate();
		// The last deactivation releases all nine names: i from 0 to 8 gives i/3+1 and i%3+1, so i
		// 5 gives fswitch23.gif.
		if (params.hasPic_ && --loadCount == 0)
			for (int i = 0; i < 9; i++)
				MapCell.releaseMapBitmap("fswitch" + (i / 3 + 1) + (i % 3 + 1) + ".gif");
	}

	@Override
	public void trigger() {
		FloorSwitchParam m = (FloorSwitchParam) mapParam;

		// Ignored while a delay or reset is pending. A failed immediate action also arms the
		// delay, so updateChange retries it later.
		if (!m.delaying_ && !m.resetting_) {
			if (m.delay_ > 0)
				m.delaying_ = true;
			else if (performAction()) {
				if (m.reset_ > 0)
					m.resetting_ = true;
				else
					return;
			} else
				m.delaying_ = true;
			// Registering here is skipped only when the action succeeded at once and there is no
			// reset.
			MapModule.addMapToChange(m.pos_);
		}
	}

	@Override
	public void onStepAt(int type) {
		FloorSwitchParam params = (FloorSwitchParam) mapParam;
		MapCell target = null;
		MapCell newMap = null;
		MapCell oldMap = null;
		int numMons = 0;

		// wasUsed_ is set even when the action is only delayed, so a single-use switch ignores
		// later events from then on.
		if (!params.isReusable_ && params.wasUsed_)
			return;

		// switchFace_ stores the facing plus one, with 0 meaning any facing: switchFace_ 3 accepts
		// codes 0 and 1 only when partyFacing_ is 2.
		if (params.switchFace_ > 0)
			if (type == 0 || type == 1)
				if (DungeonData.partyFacing_ != params.switchFace_ - 1)
					return;

		if (params.type_ == 1 || params.type_ == 12 || params.type_ == 13) {
			if (!params.items_.isEmpty()) {
				// with items on it, only a single item of type 2 passes
				if (!(type == 2 && params.items_.size() <= 1))
					return;
			}
			// With the party standing on the square, other codes pass only when a facing is set
			// and the party faces elsewhere.
			if (params.hasParty_ && type != 0 && type != 1) {
				if (params.switchFace_ == 0
						|| params.switchFace_ - 1 == DungeonData.partyFacing_)
					return;
			}
			// Only non-flying, non-dying monsters count: code 4 tolerates one and stops at two,
			// every other code stops at one.
			int maxNum = (type == 4) ? 2 : 1;

			//only count the monsters that are standing
			for (Monster mon : DungeonState.getMonstersAtPoint(params.pos_)) {
				if (!mon.data.isFlying_)
					if (!mon.param.isDying_)
						numMons++;
			}

			if (numMons >= maxNum)
				return;
			if (params.type_ == 12)
				if (type != 0 && type != 4 && type != 2)
					return;

			// make sure to shutoff other delays or resetting
			if (params.delaying_) {
				params.delaying_ = false;
				params.changeCount_ = 0;
				return;
			} else if (params.resetting_) {
				params.changeCount_ = 0;
				return;
			}
		}

		// Each type_ accepts only some event codes: type 7, for example, passes only code 4 and
		// type 10 only code 0.
		if (params.type_ == 2)
			if (type == 2 || type == 3)
				return;
		if (params.type_ == 3)
			if (type != 2 && type != 3)
				return;
		if (params.type_ == 4)
			if (type != 0 && type != 4)
				return;
		if (params.type_ == 5)
			if (type == 2 || type == 3)
				return;
		if (params.type_ == 6)
			if (type != 4 && type != 5)
				return;
		if (params.type_ == 7)
			if (type != 4)
				return;
		if (params.type_ == 8)
			if (type != 5)
				return;
		if (params.type_ == 9)
			if (type != 0 && type != 1)
				return;
		if (params.type_ == 10)
			if (type != 0)
				return;
		if (params.type_ == 11)
			if (type != 1)
				return;

		// The click plays only on the party's level and before the next check, so types 5 and 13
		// still sound on codes 0, 2 and 4 without acting.
		if (params.playSound_) {
			if (params.pos_.level_ == PlayData.getPartyLevel())
        		SoundPlayer.play("switch.wav", params.pos_.xx_,
	        				params.pos_.yy_);
		}

		if ((params.type_ == 5 || params.type_ == 13)
				&& (type == 0 || type == 4 || type == 2))
			return;

		// a pending delay or reset cancels actions above type 2, except 6 and 7
		if (params.delaying_) {
			// The delay and reset tests read delaying_ and resetting_ after the cancels above, so
			// both only apply to types other than 1, 12 and 13.
			int actionType = params.actionType_;
			if (actionType > 2 && actionType != 6 && actionType != 7) {
				params.delaying_ = false;
				params.resetting_ = false;
				params.changeCount_ = 0;
				return;
			}
		}

		if(params.resetting_) {
			int actionType = params.actionType_;
			if (actionType > 2 && actionType != 6 && actionType != 7) {
				params.changeCount_ = 0;
				return;
			}
		}

		if (!params.delaying_ && !params.resetting_){

			target = DungeonState.getSquare(params.targetPos_);
			newMap = DungeonState.getSquare(params.changeToMapId_);
			oldMap = DungeonState.getSquare(params.oldMapId_);

			if (params.delay_ > 0)
				params.delaying_ = true;
			else {
				switch (params.actionType_) {
				case 0:
					target.trigger();
					params.switchState_ = !params.switchState_;
					break;
				case 1:
					target.onStep();
					params.switchState_ = !params.switchState_;
					break;
				case 2:
					target.onRelease();
					params.switchState_ = !params.switchState_;
					break;
				case 3:
					if (params.switchState_) {
						target.onRelease();
						params.switchState_ = !params.switchState_;
					} else {
						target.onStep();
						params.switchState_ = !params.switchState_;
					}
					break;
				case 4:
					if (params.switchState_) {
						target.onStep();
						params.switchState_ = !params.switchState_;
					} else {
						target.onRelease();
						params.switchState_ = !params.switchState_;
					}
					break;
				case 5:
					if (params.switchState_) {
						if (!oldMap.mapParam.isPassable_ || oldMap.mapParam.getMapId() == '>') {
							// When the target is blocked the swap is skipped and left to
							// updateChange through performAction; setState(4) still runs.
							params.delaying_ = hasNoBlockingMonsters(
									target, params.targetPos_);
						}
						if (!params.delaying_)
							if (!oldMap.mapParam.canPassProjs_) {
								if (target.mapParam.numProj_ > 0)
									params.delaying_ = true;
							}
						if (!params.delaying_)
							revertMap();
						GameView.currentStage.setState(4);
					} else {
						if (!newMap.mapParam.isPassable_ || newMap.mapParam.getMapId() == '>') {
							params.delaying_ = hasNoBlockingMonsters(
									target, params.targetPos_);
						}
						if (!params.delaying_)
							if (!newMap.mapParam.canPassProjs_) {
								if (target.mapParam.numProj_ > 0)
									params.delaying_ = true;
							}
						if (!params.delaying_)
							switchMap();
						GameView.currentStage.setState(4);
					}
					break;
				case 6:
					if (target.mapParam.getUId() != newMap.mapParam.getUId()) {
						if (!newMap.mapParam.isPassable_ || newMap.mapParam.getMapId() == '>') {
							params.delaying_ = hasNoBlockingMonsters(
									target, params.targetPos_);
						}
						if (!params.delaying_)
							if (!newMap.mapParam.canPassProjs_) {
								if (target.mapParam.numProj_ > 0)
									params.delaying_ = true;
							}
						if (!params.delaying_)
							switchMap();
						GameView.currentStage.setState(4);
					}
					break;
				case 7:
					// sound
					SoundPlayer.startSound(params.soundString_, params.targetPos_.xx_,
							params.targetPos_.yy_, params.loopSound_);
					break;
				case 8:
					SoundPlayer.stopSound(params.abrupt_);
					break;
				}
			}
			params.wasUsed_ = true;
			// With both a delay and a reset, both flags are set; updateChange checks delaying_
			// first, so the reset follows the delayed action.
			if (params.delaying_ || params.reset_ > 0) {
				if (params.reset_ > 0)
					params.resetting_ = true;
				MapModule.addMapToChange(params.pos_);
			}
		}
	}

	public final void switchMap() {
		FloorSwitchParam params = (FloorSwitchParam) mapParam;
		MapCell target = DungeonState.getSquare(params.targetPos_);

		// The target's current id is saved in oldMapId_ before it is replaced, which is what
		// revertMap restores; revertMap passes the same two ids to moveSquareContents in swapped
		// order.
		params.oldMapId_ = target.mapParam.getUId();
		DungeonState.setMapSquare(params.targetPos_, params.changeToMapId_);
		params.switchState_ = !params.switchState_;
		MapModule.addMapToChange(params.targetPos_);
		DungeonState.moveSquareContents(params.changeToMapId_, params.oldMapId_, params.retAinItems_);
	}

	public final void revertMap() {
		FloorSwitchParam params = (FloorSwitchParam) mapParam;

		DungeonState.setMapSquare(params.targetPos_, params.oldMapId_);
		params.switchState_ = !params.switchState_;
		MapModule.addMapToChange(params.targetPos_);
		DungeonState.moveSquareContents(params.oldMapId_, params.changeToMapId_, params.retAinItems_);
	}

}
