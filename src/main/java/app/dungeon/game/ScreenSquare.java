/*
 * Implements a teleporter map square whose settings and state live in the TeleportParam cast from
 * mapParam. The party, monsters, items and projectiles arrive through onPartyEnter, onMonster,
 * acceptsItem and onProjectile. Each of these checks its type_ bit (1, 2, 4, 8), the spent one-use
 * state and isOn_, then moves the object to trgCoord_ and hands it to the square found there, so
 * teleporters can chain. trigger, onStep, onRelease and updateChange drive isOn_ through
 * countdowns, delays, resets and blinking, and any switch to on runs triggerTeleport to send what
 * already stands on the square. The sprites are static and shared by all instances: onActivate and
 * onDeactivate reference-count them, and drawWall picks them and flips them by blinkPhase.
 */
package app.dungeon.game;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import app.dungeon.ui.DrawList;
import app.dungeon.ui.GameView;
import app.dungeon.graphics.BitmapLoader;
import app.util.TextUtil;

import zaldaTra.param.DungeonData;
import zaldaTra.param.ItemModule;
import zaldaTra.param.ItemParam;
import zaldaTra.param.MapParam;
import zaldaTra.param.MapPointParam;
import zaldaTra.param.PlayData;
import zaldaTra.param.TeleportParam;

import java.io.File;

/*
 * A teleporter square: it sends the party, monsters, items and projectiles to its target
 * coordinate, optionally turning them, and can be switched, delayed, reset or blinking.
 */

public class ScreenSquare extends FloorSquare {
	//##########################################################################################
	//-----------------------------------------------
	// Constants
	//-----------------------------------------------

	public static int DELAY_STATE = 2;

	//################################################################################################
	//-----------------------------------------------
	// Variables
	//-----------------------------------------------

	public int pendingState = -1;
	/**
	 * Cycles 0..3 in updateChange while the party is near; drawWall draws normally in phases 0 and
	 * 1 and flipped vertically in phases 2 and 3.
	 */
	public int blinkPhase = 0;
	/**
	 * Fixed by the constructor; when true, trigger toggles isActive_ instead of isOn_, and
	 * updateChange alternates isOn_ by the blink rates.
	 */
	public boolean blinks;

	//##########################################################################################
	public static int counter;
	// Shared teleport animation step and frame, advanced by DungeonState.updateMapChanges.
	public static int animPhase, animFrame;
	/**
	 * Indexed [view column x_ 0..3][view row y_ 0..4], the same indices drawWall receives.
	 */
	public static Bitmap[][] sprites;
	// nesting depth of party teleports; only the outermost one may flip the view
	public static int moveDepth;
	/**
	 * Number of activated teleport squares sharing sprites; the array is loaded when the count
	 * rises from zero and released when it drops back to zero.
	 */
	public static int spriteRefCount;

	//#####################################################################################################
	//-----------------------------------------------------
	// This function teleports a monster to its target destination within
	// the map, then hands it to the square found there.
	//-----------------------------------------------------

	@Override
	public void onMonster(Monster mons_){
		// The cast assumes every ScreenSquare is built from a TeleportParam; every method here
		// repeats it.
		TeleportParam tPrm_ = (TeleportParam) mapParam; //restore acquaintance with mapParam_'s true identity

		// type_ is a bitmask: 1 party, 2 monsters, 4 items, 8 projectiles.
		if ((tPrm_.type_ & 2) ==  0) return;	// only teleports that take monsters
		if (!tPrm_.isReusable_ && tPrm_.wasUsed_) return; 	// or spent transporters

		// Stepping onto a switched teleport that is off counts it down through onStep, which may
		// switch it on, but the monster itself is not moved this time.
		if (!tPrm_.isOn_ && tPrm_.isSwitched_){ 			// switched-off teleport...
			onStep(); 									// ...only counts down
			return;
		} else if (!tPrm_.isOn_) return; 					//...or just drop it if it's a blind flicker
		// newFace_ codes: -1 keeps the facing, 0..3 set it, 4 turns anticlockwise, 5 clockwise, 6
		// opposite, 7 random.
		if (tPrm_.newFace_ != -1){
			boolean random_ = false;
			// Code 7 is replaced by a random 0..3 for this one move and restored afterwards, so
			// the stored setting stays random.
			if (tPrm_.newFace_ == 7){
				random_ = true;
				tPrm_.newFace_ = (short) DungeonState.random.nextInt(4);
			}
			int face_ = tPrm_.newFace_;
			// Example: facing 0 with code 4 gives -1, which wraps to 3; facing 3 with code 5 gives
			// 4, which wraps to 0; facing 1 with code 6 gives 3.
			switch (tPrm_.newFace_){
			case 4: face_ =  mons_.param.facing_ - 1; //anti-clockwise
					if (face_ < 0) face_ = 3;
				break;
			case 5: face_ =  mons_.param.facing_ + 1; //clockwise
					if (face_ > 3) face_ = 0;
				break;
			case 6: face_ =  (mons_.param.facing_ + 2) % 4; //opposite
				break;
			}
			mons_.param.facing_ =  face_;
			if (random_) tPrm_.newFace_ = (short) 7;
		}
		// When the target is this square, the monster is only turned.
		if (!tPrm_.trgCoord_.equals(tPrm_.coord_)){  // only move in teleporter if it isn't a blocker
			// Records whether the source square still holds monsters; the swap branch below reads
			// it.
			tPrm_.hasMons_ = DungeonState.hasMonsterAt(tPrm_.coord_);
			boolean exchangeFlag_ = false; //with respect to player
			MapCell targetStn_ = DungeonState.getSquare(tPrm_.trgCoord_);
			//-----------------------------------------------------
			// Now check if crusher...
			//-----------------------------------------------------
			if (tPrm_.swapPlaces_){
				// With swapPlaces_, a party standing on the target trades places with the monster:
				// the party is moved to the monster's coordinate and the party flag follows it to
				// this square.
				if (targetStn_.mapParam.hasParty_){
					if (tPrm_.playSound_) SoundPlayer.play("teleport.wav", -1, -1);
					exchangeFlag_ = true;
					targetStn_.mapParam.hasParty_ = false; // reset for swapping
					tPrm_.hasParty_ = true;
					DungeonState.moveParty(mons_.param.coord_);
					DungeonState.refreshLevelView();
					GameView.currentStage.setState(4);
				}
			}
			//-----------------------------------------------------
			// Move aside any monsters already on the target
			//-----------------------------------------------------
			if (targetStn_.mapParam.hasMons_){
				// A monster on the same subsquare of the target is sent back to the teleporting
				// monster's coordinate, keeping its own subsquare.
				Monster targetMonister_ = DungeonState.getMonsterAt(tPrm_.trgCoord_, mons_.param.subsquare_);
				if (targetMonister_ != null){
					targetMonister_.moveTo(mons_.param.coord_, targetMonister_.param.subsquare_);
				} else {
					// A teleporting monster on subsquare 5 clears all four subsquares 0..3 of the
					// target.
					if (mons_.param.subsquare_ == 5){
						for (int n = 0 ; n < 4; n++){
							targetMonister_ = DungeonState.getMonsterAt(tPrm_.trgCoord_, n);
							if (targetMonister_ != null){
								targetMonister_.moveTo(mons_.param.coord_, targetMonister_.param.subsquare_);
							}
						}
					} else {
						// Otherwise only an occupant on subsquare 5 of the target is dealt with.
						targetMonister_ = DungeonState.getMonsterAt(tPrm_.trgCoord_, 5);
						if (targetMonister_ != null){
							// Without swapping, that occupant is displaced elsewhere.
							if (!tPrm_.swapPlaces_){
								targetMonister_.displace();
							} else {
								// When swapping, monsters on subsquares 0..3 of the source are
								// displaced first, but only if the source held monsters when this
								// call began.
								if (tPrm_.hasMons_){
									for (int n = 0 ; n < 4; n++){
										Monster occupant_ = DungeonState.getMonsterAt(mons_.param.coord_, n);
										if (occupant_ != null){
											occupant_.displace();
										}
									}
								}
								targetMonister_.moveTo(mons_.param.coord_, targetMonister_.param.subsquare_);
							}
						}
					}
				}
			}
			// The monster keeps its subsquare across the jump.
			mons_.moveTo(tPrm_.trgCoord_, mons_.param.subsquare_);
			MapCell subsequentSquare_ = DungeonState.getSquare(tPrm_.trgCoord_);
			// Captured after the move but before any target reaction, so the check below can see
			// whether onStepAt moved, turned or replaced anything.
			int faceBeforeFurtherAction_ = mons_.param.facing_;
			// After a party swap, the target reacts to the party that has just left it.
			if (exchangeFlag_){
				DungeonState.getSquare(tPrm_.trgCoord_).onStepAt(1);
			}
			// The monster is handed on only if it is still on the target with the same facing and
			// the square object is unchanged; this is how teleporter chains continue.
			if ((mons_.param.coord_.equals(tPrm_.trgCoord_)) && // expired or switched
					(mons_.param.facing_ == faceBeforeFurtherAction_) && // or turned
					(DungeonState.getSquare(tPrm_.trgCoord_) == subsequentSquare_)){ //or perhaps disintegrated?
				//-----------------------------------------------------
				// If non-crushed mons on new square, check attack or...
				//-----------------------------------------------------
				DungeonState.getSquare(tPrm_.trgCoord_).onMonster(mons_);
			}
		}
		// Also set when the monster was only turned; the early returns above leave it unset.
		tPrm_.wasUsed_ = true;
	}

	/**
	 * The base class stores param_ as mapParam, which every method here casts back to
	 * TeleportParam.
	 */
	public ScreenSquare(MapParam param_) {
		super(param_);
		//-----------------------------------------------------
		// Check if blinking teleport...
		//-----------------------------------------------------
		TeleportParam prm_ = (TeleportParam) mapParam;
		// Either blink rate being positive makes the square blink for the lifetime of this object.
		if ((prm_.blinkRateOn_ > 0) || (prm_.blinkRateOff_ > 0)) blinks = true;
	}

	/**
	 * Reloads the shared sprites from the level directory, replacing those of any earlier level.
	 */
	public static void loadLevelPics(){
		String assetPath_ = WallSquare.levelDir;
		String assetPathFile_ = assetPath_ + File.separator;
		// The whole reload is skipped unless the level directory holds teleport12.gif.
		if (!TextUtil.fileExists(assetPathFile_, "teleport12.gif")) return;
		// Cleared before the release so no drawing uses bitmaps being released.
		sprites = null;
		// Releases the level's teleport image paths, built as a single string, before they are
		// loaded again.
		BitmapLoader.release(TextUtil.append(TextUtil.append(TextUtil.append(TextUtil.append(TextUtil.append(
				TextUtil.append(assetPathFile_, "teleport01.gif", assetPathFile_, "teleport02.gif", assetPathFile_),
				"teleport03.gif", assetPathFile_, "teleport11.gif", assetPathFile_),
				"teleport12.gif", assetPathFile_, "teleport13.gif", assetPathFile_),
				"teleport21.gif", assetPathFile_, "teleport22.gif", assetPathFile_),
				"teleport23.gif", assetPathFile_, "teleport31.gif", assetPathFile_),
				"teleport32.gif", assetPathFile_, "teleport33.gif", assetPathFile_).append("teleport34.gif").toString());

		// Only columns 1-3 are filled, plus 0 and 4 for row 3; drawWall never reads the other
		// slots.
		sprites = new Bitmap[4][5];
		// Rows 0..2 hold columns 1..3 only.
		sprites[0][1] = TextUtil.loadBitmap(assetPathFile_, "teleport01.gif");
		sprites[0][2] = TextUtil.loadBitmap(assetPathFile_, "teleport02.gif");
		sprites[0][3] = TextUtil.loadBitmap(assetPathFile_, "teleport03.gif");
		sprites[1][1] = TextUtil.loadBitmap(assetPathFile_, "teleport11.gif");
		sprites[1][2] = TextUtil.loadBitmap(assetPathFile_, "teleport12.gif");
		sprites[1][3] = TextUtil.loadBitmap(assetPathFile_, "teleport13.gif");
		sprites[2][1] = TextUtil.loadBitmap(assetPathFile_, "teleport21.gif");
		sprites[2][2] = TextUtil.loadBitmap(assetPathFile_, "teleport22.gif");
		sprites[2][3] = TextUtil.loadBitmap(assetPathFile_, "teleport23.gif");
		// Row 3 alone has the outer columns 0 and 4, which drawWall uses for the far corners.
		sprites[3][0] = TextUtil.loadBitmap(assetPathFile_, "teleport30.gif");
		sprites[3][1] = TextUtil.loadBitmap(assetPathFile_, "teleport31.gif");
		sprites[3][2] = TextUtil.loadBitmap(assetPathFile_, "teleport32.gif");
		sprites[3][3] = TextUtil.loadBitmap(assetPathFile_, "teleport33.gif");
		sprites[3][4] = TextUtil.loadBitmap(assetPathFile_, "teleport34.gif");
	}

	@Override
	public void onStep() {
		// Runs when something reaches the square while it cannot teleport, and from onMonster,
		// onPartyEnter and acceptsItem when a switched teleport is off.
		TeleportParam dp_ = (TeleportParam) mapParam;
		// Nothing to count on a steady teleport that is on, or on an active blinking one.
		if (dp_.isOn_ && (!blinks || dp_.isActive_)) return;
		//-----------------------------------------------------
		// Else check if counter is stopped at zero
		//-----------------------------------------------------
		if (dp_.count_ > 0){
			// The click plays only on the party's level.
			if ((dp_.isSwitched_)&&(dp_.coord_.level_ == PlayData.getPartyLevel())){
				SoundPlayer.play("switch.wav", dp_.coord_.xx_, dp_.coord_.yy_);
			}
			// Example: count_ 2 takes two calls to reach 0; the third call triggers.
			dp_.count_--;
			return;
		}
		//-----------------------------------------------------
		// Otherwise we bring the teleport up from waiting
		//-----------------------------------------------------
		if (dp_.resetCount_){
			// resetCount_ rearms the countdown so the next trigger needs maxCount steps again.
			dp_.count_ = dp_.maxCount;
		}
		// At zero the square is triggered on every further call until something raises count_.
		trigger();
	}

	//#####################################################################################
	//-----------------------------------------------
	// More faffing around with images...
	//-----------------------------------------------

	@Override
	public void drawWall(int x_, int y_, int cellPositionX, int cellPositionY, DrawList list) {
		// Draws the floor switch and square for rows 1..3 first, then the teleport sprite over
		// them.
		TeleportParam dp_ = (TeleportParam) mapParam;
		// Rows 0 and 4 are the outermost corner rows; they get no floor or switch.
		if (y_ > 0 && y_ < 4) {
			// The switch is not drawn in view column 0.
			if ((dp_.isSwitched_)&&(dp_.switchVisible_) && (x_ != 0)){
				int switchX_ = cellPositionX;
				// In row 3 the switch is right-aligned: its left edge is moved left by its own
				// width.
				if (y_ == 3){
					switchX_ -= FloorSwitch.bitmaps[x_][y_].getWidth();
				}
				// In row 2 the switch is mirrored each time the party's move parity flips,
				// matching the alternating floor.
				if ((y_ == 2)&&(DungeonState.partyMoved)){
					//create a matrix for the manipulation
					Matrix matrix_ = new Matrix();
					// Translating by width plus x, then pre-scaling x by -1, maps the mirrored
					// image back onto the span switchX_ .. switchX_ + width.
					matrix_.setTranslate((FloorSwitch.bitmaps[x_][y_].getWidth() * 1) + switchX_, cellPositionY);
					matrix_.preScale(-1.0f, 1.0f);
					list.addBitmapMatrix(FloorSwitch.bitmaps[x_][y_], matrix_, null);
				} else {
					list.addBitmap(FloorSwitch.bitmaps[x_][y_], switchX_, cellPositionY, null);
				}
			}
			// Floor indices are reversed against the view: x_ 0 becomes column 3, and y_ 1..3
			// becomes row 0..2.
			drawSquare(list, 3 - x_, y_ - 1);
		}
		// An invisible or off teleport draws only the floor and switch.
		if ((dp_.isVisible_)&&(dp_.isOn_)){
			// In rows 0 and 4 only column 3 has a sprite; other corners return before indexing the
			// missing slots.
			if ((x_ != 3) && ((y_ == 0) || (y_ == 4))) return; //blank the non-drawn corners
			// Row 3 sprites are right-aligned like the switch.
			if (y_ == 3) cellPositionX -= sprites[x_][3].getWidth();
			// Phases 0 and 1 draw the sprite upright.
			if (blinkPhase < 2){
				list.addBitmap(sprites[x_][y_], cellPositionX, cellPositionY, null);
			} else {
				// The vertical flip is undone by translating down by the sprite's height.
				int flip_ = sprites[x_][y_].getHeight();
				// Flipped phases use the row mirrored top to bottom: 0↔4, 1↔3, 2 stays. For
				// example y_ 1 draws sprites[x_][3] upside down.
				int ff = y_;
				if (y_ == 0) ff = 4;
				else if (y_ == 1) ff = 3;
				else if (y_ == 3) ff = 1;
				else if (y_ == 4) ff = 0;
				//create a matrix for the manipulation
				Matrix matrix_ = new Matrix();
				matrix_.setTranslate(cellPositionX, cellPositionY + flip_);
				matrix_.preScale(1.0f, -1.0f);
				list.addBitmapMatrix(sprites[x_][ff], matrix_, null);
			}
		}
	}

	@Override
	public boolean updateChange() {
		// Called once per update; it advances the delay and reset timers or the blink cycle, then
		// the blink animation, and always returns true.
		TeleportParam dp_ = (TeleportParam) mapParam;
		// A switched square uses delay and reset timers and never the blink counters, even if
		// blinks is set.
		if (dp_.isSwitched_){
			// pendingState is DELAY_STATE only on the update right after trigger starts a
			// delay or reset; that update is skipped so counting begins on the next one.
			if (pendingState != DELAY_STATE){
				// Delay example: delay_ 3. trigger sets delaying_, the next update is skipped by
				// pendingState, and three further updates raise delayCounter_ to 1, 2, 3; the
				// third toggles isOn_.
				if (dp_.delaying_){
					dp_.delayCounter_++;
					if (dp_.delayCounter_ >= dp_.delay_){
						dp_.delaying_ = false;
						dp_.delayCounter_ = 0;
						// The assignment toggles isOn_ and tests its new value, so triggerTeleport
						// runs only when the teleport has just turned on.
						if (dp_.isOn_ = !dp_.isOn_) triggerTeleport();
						// A positive reset_ starts the second timer, which later toggles isOn_
						// back.
						if (dp_.reset_ > 0){
							dp_.resetting_ = true;
						}
					}
				} else if (dp_.resetting_){
					// Reaches this branch either after a delay ends or straight from trigger when
					// delay_ is 0.
					dp_.resetCounter_++;
					if (dp_.resetCounter_ >= dp_.reset_){
						dp_.resetting_ = false;
						dp_.resetCounter_ = 0;
						// Turning back on here also sends whatever is standing on the square.
						if (dp_.isOn_ = !dp_.isOn_) triggerTeleport();
					}
				}
			}
			// Cleared on every switched update, so the skip applies to one update only.
			pendingState = -1;
		} else if ((blinks)&&(dp_.isActive_)){
			// Example: blinkRateOn_ 2 leaves the teleport on while the counter reads 1 and 2; at 3
			// it turns off and the counter restarts.
			dp_.blinkCounter_++;
			if (dp_.isOn_){
				// The comparison is strict, so each phase lasts rate + 1 updates.
				if (dp_.blinkCounter_ > dp_.blinkRateOn_){
					dp_.blinkCounter_ = 0;
					dp_.isOn_ = false;
					DungeonState.isNearParty(dp_.coord_);
				}
			} else {
				// Same for the off phase, using blinkRateOff_.
				if (dp_.blinkCounter_ > dp_.blinkRateOff_){
					dp_.blinkCounter_ = 0;
					dp_.isOn_ = true;
					DungeonState.isNearParty(dp_.coord_);
					// Coming on sends anything already on the square.
					triggerTeleport();
				}
			}
		}
		//-----------------------------------------------------
		// Now calculate the blinking image
		//-----------------------------------------------------
		if (dp_.isOn_ && (dp_.isVisible_ && (dp_.coord_.level_ == PlayData.getPartyLevel()))){
			// The animation advances only within 4 squares of the party on both axes, on the
			// party's level.
			int xSep_ = dp_.coord_.xx_ - PlayData.getPartyPosX();
			if (xSep_ < 0) xSep_ *= -1;
			int ySep_ = dp_.coord_.yy_ - PlayData.getPartyPosY();
			if (ySep_ < 0) ySep_ *= -1;
			if ((xSep_ < 5)&&(ySep_ < 5)){
				// The phase wraps 3 → 0.
				blinkPhase++;
				if (blinkPhase == 4) blinkPhase = 0;
				if ((blinkPhase == 0) || (blinkPhase == 2)){
					// State 4 is requested only when the phase enters 0 or 2, where drawWall
					// changes between upright and flipped.
					GameView.currentStage.setState(4); //once each downswing and upswing
				}
			}
		}
		return true;
	}

	@Override
	public boolean acceptsItem(ItemParam item_) {
		// Returns true when this teleporter has taken the item and placed it on some square; false
		// leaves the item with the caller.
		TeleportParam dp_ = (TeleportParam) mapParam;
		// Bit 4 marks teleports that take items.
		if ((dp_.type_ & 4) ==  0) return false; //no items here
		if (!dp_.isReusable_ && dp_.wasUsed_) return false; 	// or spent transporters
		// Unlike onMonster, after the countdown the item may still go through if that step
		// switched the teleport on.
		if (!dp_.isOn_ && dp_.isSwitched_){ 			// switched-off teleport...
			onStep(); 									// ...to see if we must proceed
		}
		if (!dp_.isOn_) return false; 				// or just drop it if it's a blind flicker
		//-----------------------------------------------------
		// Else Get the square at coordinates
		//-----------------------------------------------------
		MapCell targetStn_ = DungeonState.getSquare(dp_.trgCoord_);
		// When the target is this square, the item is simply put back here.
		if (!dp_.trgCoord_.equals(dp_.coord_)){ // only move in teleporter if it isn't a blocker
			//-----------------------------------------------------
			// If destination is a wall...
			//-----------------------------------------------------
			if ((dp_.newFace_ < 4)&&(targetStn_ instanceof BarrierSquare)){
				// A wall target with a fixed face 0..3 stores the item on that face.
				if (dp_.newFace_ >  -1){
					((BarrierSquare) targetStn_).addItemAt(item_, dp_.newFace_);
				} else {
					// With no face set, subsquares 1 and 3 swap and 0 and 2 stay, so the item
					// lands on the matching side of the wall.
					if (item_.subsquare_ == 1){
						item_.subsquare_ = 3;
					} else if (item_.subsquare_ == 3){
						item_.subsquare_ = 1;
					}
					((BarrierSquare) targetStn_).addItemAt(item_, item_.subsquare_);
				}
			} else {
				//-----------------------------------------------------
				// Else add the teleported item to whatever is here
				//-----------------------------------------------------
				if (!targetStn_.acceptsItem(item_)) {
					// If the target does not take the item itself (another teleporter does), it is
					// added there and the target reacts as to step kind 2.
					targetStn_.addItem(item_);
					targetStn_.onStepAt(2);
				}
			}
		} else {
			// Items go back onto this square when the target is this square.
			targetStn_.addItem(item_);
		}
		// Set only on the paths that returned true after placing the item.
		dp_.wasUsed_ = true;
		return true;
	}

	@Override
	public void onRelease() {
		// Mirrors onStep: releasing counts a switched countdown back up instead of down.
		TeleportParam dp_ = (TeleportParam) mapParam;
		// onRelease toggles a steady teleport that is on, deactivates an active blinking one,
		// and otherwise counts back up to maxCount.
		if ((dp_.isOn_)&&(!blinks)){
			// A steady teleport that is on toggles off through trigger.
			trigger();
		} else if ((blinks)&&(dp_.isActive_)){
			trigger();
			// When trigger has just deactivated the blink, isOn_ is forced off so the square does
			// not stay lit in its current phase.
			if (!dp_.isActive_) dp_.isOn_ = false;
		} else if (dp_.count_ < dp_.maxCount){
			if ((dp_.isSwitched_)&&(dp_.coord_.level_ == PlayData.getPartyLevel())){
				SoundPlayer.play("switch.wav", dp_.coord_.xx_, dp_.coord_.yy_);
			}
			// The guard stops count_ from rising above maxCount.
			dp_.count_++;
		}
	}

	@Override
	public void refresh() {
		// Sends anything already standing on an active teleport.
		TeleportParam dp_ = (TeleportParam) mapParam;
		// Any of party, monsters, items or projectiles on the square counts.
		if ((dp_.isOn_) && ((dp_.hasParty_)||(dp_.hasMons_)||(!dp_.items_.isEmpty())||(dp_.numProj_ > 0))){
			triggerTeleport();
		}
	}

	@Override
	public void onActivate() {
		// Called as each teleport square becomes active; the sprites are loaded only for the
		// first.
		TeleportParam playThis_ = (TeleportParam) mapParam;
		// Switch images are needed only when the switch is drawn.
		if (playThis_.switchVisible_) FloorSwitch.loadPics();
		// The null test keeps sprites that loadLevelPics has already filled.
		if ((spriteRefCount == 0) && (sprites == null)){
			sprites = new Bitmap[4][5];
			sprites[0][1] = MapCell.loadMapBitmap("teleport01.gif");
			sprites[0][2] = MapCell.loadMapBitmap("teleport02.gif");
			sprites[0][3] = MapCell.loadMapBitmap("teleport03.gif");
			sprites[1][1] = MapCell.loadMapBitmap("teleport11.gif");
			sprites[1][2] = MapCell.loadMapBitmap("teleport12.gif");
			sprites[1][3] = MapCell.loadMapBitmap("teleport13.gif");
			sprites[2][1] = MapCell.loadMapBitmap("teleport21.gif");
			sprites[2][2] = MapCell.loadMapBitmap("teleport22.gif");
			sprites[2][3] = MapCell.loadMapBitmap("teleport23.gif");
			sprites[3][0] = MapCell.loadMapBitmap("teleport30.gif");
			sprites[3][1] = MapCell.loadMapBitmap("teleport31.gif");
			sprites[3][2] = MapCell.loadMapBitmap("teleport32.gif");
			sprites[3][3] = MapCell.loadMapBitmap("teleport33.gif");
			sprites[3][4] = MapCell.loadMapBitmap("teleport34.gif");
		}
		// Incremented on every activation, including the first; onDeactivate undoes it.
		spriteRefCount++;
	}

	@Override
	public void onDeactivate() {
		// Guards against the count going below zero on an unmatched call.
		if (spriteRefCount == 0) return;
		// Only the last deactivation clears and releases the shared images.
		if (--spriteRefCount == 0){
			//-----------------------------------------------------
			// If the last, release this square's images
			//-----------------------------------------------------
			sprites = null;
			// The release uses the current level directory, the same one loadLevelPics loads from.
			String assetPath_ =  WallSquare.levelDir;
			String assetPathFile_ = assetPath_ + File.separator;
			BitmapLoader.release(TextUtil.append(TextUtil.append(TextUtil.append(TextUtil.append(TextUtil.append(
					TextUtil.append(assetPathFile_, "teleport01.gif", assetPathFile_, "teleport02.gif", assetPathFile_),
					"teleport03.gif", assetPathFile_, "teleport11.gif", assetPathFile_),
					"teleport12.gif", assetPathFile_, "teleport13.gif", assetPathFile_),
					"teleport21.gif", assetPathFile_, "teleport22.gif", assetPathFile_),
					"teleport23.gif", assetPathFile_, "teleport30.gif", assetPathFile_),
					"teleport31.gif", assetPathFile_, "teleport32.gif", assetPathFile_).append("teleport33.gif").toString());
			// The last image's path is released in a separate call.
			BitmapLoader.release(assetPathFile_ + "teleport34.gif");
		}
	}

	@Override
	public void trigger() {
		// trigger only changes state; the actual sending happens in triggerTeleport or later in
		// updateChange.
		TeleportParam playThis_ = (TeleportParam) mapParam;
		// Blinking takes priority: trigger only starts or stops the cycle and leaves isOn_ to
		// updateChange.
		if (blinks){
			playThis_.blinkCounter_ = 0;
			// The counter restarts so a new cycle begins a full phase.
			playThis_.isActive_ = !playThis_.isActive_;
		} else if (playThis_.isSwitched_){
			// With a delay, the flip happens in updateChange after delay_ updates, not now.
			if (playThis_.delay_ > 0){
				// A trigger during a running delay or reset is ignored.
				if (!playThis_.delaying_ && !playThis_.resetting_){
					if (playThis_.coord_.level_ == PlayData.getPartyLevel()){
						SoundPlayer.play("switch.wav", playThis_.coord_.xx_, playThis_.coord_.yy_);
					}
					// Marks that trigger started the timer, so updateChange skips one update
					// before it starts counting.
					pendingState = DELAY_STATE;
					playThis_.delaying_ = true;
				}
				return;
			} else if (playThis_.reset_ > 0){
				// With a reset, the state flips now, and updateChange flips it back after reset_
				// updates.
				if (playThis_.resetting_ || playThis_.delaying_) return;
				if (playThis_.coord_.level_ == PlayData.getPartyLevel()){
					SoundPlayer.play("switch.wav", playThis_.coord_.xx_, playThis_.coord_.yy_);
				}
				pendingState = DELAY_STATE;
				// The flip is immediate, and resetting_ makes updateChange flip it back later.
				if (playThis_.isOn_ = !playThis_.isOn_) triggerTeleport();
				// With delay_ 0, updateChange goes straight to its resetting branch.
				playThis_.resetting_ = true;
				return;
			}
			// A switched teleport with no delay or reset behaves like a plain toggle.
			if (playThis_.isOn_ = !playThis_.isOn_) triggerTeleport();
		} else if (playThis_.isOn_ = !playThis_.isOn_) triggerTeleport();
	}

	public final void triggerTeleport(){
		TeleportParam dp_ = (TeleportParam) mapParam;
		// A spent one-use teleport sends nothing.
		if ((!dp_.wasUsed_) || (dp_.isReusable_)){
			//-----------------------------------------------------
			// Check if anyone on the stone
			//-----------------------------------------------------
			if (dp_.hasParty_){
				onPartyEnter();
			}
			// Bit 2 must be set for monsters to be sent.
			if ((dp_.hasMons_)&&((dp_.type_ & 2) !=  0)){
				for (Monster monster_ : DungeonState.getMonstersAtPoint(dp_.coord_)) {
					onMonster(monster_);
				}
			}
			// True when the square holds no items.
			boolean isPickedUp_ = dp_.items_.isEmpty();
			// Items are sent only when bit 4 is set and the target is another square.
			if ((!isPickedUp_)&&((dp_.type_ & 4) !=  0) && (!dp_.trgCoord_.equals(dp_.coord_))){
				while (dp_.items_.size() > 0 && (dp_.isReusable_ || !dp_.wasUsed_)){
					// The list is emptied from the front, and each item is removed before it is
					// handed on. A spent one-use teleport keeps the rest.
					acceptsItem(ItemModule.getItem(dp_.items_.remove(0)));
				}
			}
			if (((dp_.type_ & 8) !=  0) &&
					((!dp_.trgCoord_.equals(dp_.coord_))||(dp_.newFace_ != -1))){
				// numProj_ is copied first because each onProjectile call moves a shot away and
				// lowers this square's numProj_ during the loop.
				int x_ = dp_.numProj_;
				int y_ = 0;
				for (Projectile item : DungeonState.projectiles) {
					MapPointParam currentCoord_ = dp_.coord_;
					if (item.param.coord_.equals(currentCoord_)) {
						onProjectile(item);
						y_++;
					}
					// Stops once as many projectiles as the square counted have been handled.
					if (y_ >= x_) break;
				}
			}
			// Requested after every teleport pass, whatever was moved.
			GameView.currentStage.setState(4);
		}
	}

	@Override
	public void onProjectile(final Projectile shot){
		TeleportParam dp = (TeleportParam) mapParam;
		// Reached from triggerTeleport and from chained squares, which may call it while the
		// teleport is off.
		if (!dp.isOn_) return; // this can happen

		if ((dp.type_ & 8) ==  0) return;	// only teleports that take projectiles
		//-----------------------------------------------------
		// Flag controls...
		//-----------------------------------------------------
		if ((dp.isReusable_)||(!dp.wasUsed_)){
			//-----------------------------------------------------
			// Check for randomisation...
			//-----------------------------------------------------
			boolean random_ = false;
			// A random code is drawn for this shot only and restored below.
			if (dp.newFace_ == 7){
				random_ = true;
				dp.newFace_ = (short) DungeonState.random.nextInt(4);
			}
			// Keeps the stored code, 7 when random, so the relative rewrite below can be undone.
			int origFace_ = random_ ? 7 : dp.newFace_;
			//-----------------------------------------------------
			// If flagged to specific opposite face...
			//-----------------------------------------------------
			if (dp.newFace_ > -1 && dp.newFace_ < 4){ //side block 8 position notels can only bear 4
				// An absolute face 0..3 is turned into a relative turn from the shot's direction.
				int of_ = shot.param.direction_;
				// Example: direction 1 with face 2 gives (1+1)%4 == 2, so a clockwise turn 5;
				// direction 1 with face 0 gives (0+1)%4 == 1, so an anticlockwise turn 4.
				if ((of_ + 1)%4 == dp.newFace_){ // opposite right to left hands
					dp.newFace_ = (short) 5;
				} else if ((dp.newFace_ + 1)%4 == of_){ // opposite left to right hands
					dp.newFace_ = (short) 4;
				}
			}
			// For a clockwise turn, a shot moving along 0/2 on subsquare 0 or 2, or along 1/3 on
			// subsquare 1 or 3, is neither turned nor moved; the code is restored and wasUsed_
			// stays unchanged.
			if (dp.newFace_ == 5){ // and now colinearity blocks
				int direction_ = shot.param.direction_;
				if (((direction_ == 0) || (direction_ == 2)) &&
						((shot.param.subsquare_ == 0) || (shot.param.subsquare_ == 2)) ||
						((direction_ == 1) || (direction_ == 3)) &&
								((shot.param.subsquare_ == 1) || (shot.param.subsquare_ == 3))){
					// The restore matters when the 5 came from an absolute face.
					if (dp.newFace_ != origFace_){
						dp.newFace_ = (short) origFace_;
					}
					return;
				}
			}
			if (dp.newFace_ == 4){ // and now colinearity blocks
				int direction_ = shot.param.direction_;
				if ((((direction_ == 0) || (direction_ == 2)) && ((shot.param.subsquare_ == 1) ||
						(shot.param.subsquare_ == 3)) ||
						((direction_ == 1) || (direction_ == 3)) && ((shot.param.subsquare_ == 0) || (shot.param.subsquare_ == 2)))){
					if (dp.newFace_ != origFace_){
						dp.newFace_ = (short) origFace_;
					}
					return;
				}
			}
			// A face equal to the shot's direction or its opposite stays absolute and is applied
			// as is.
			if (dp.newFace_ != -1){
				int face_ = dp.newFace_;
				switch (dp.newFace_){
					case 4: face_ =  shot.param.direction_ - 1; //anti-clockwise
						if (face_ < 0) face_ = 3;
						break;
					case 5: face_ =  shot.param.direction_ + 1; //clockwise
						if (face_ > 3) face_ = 0;
						break;
					case 6: face_ =  (shot.param.direction_ + 2) % 4; //opposite
						break;
				}
				shot.param.direction_ =  (short) face_;
				shot.updateIcon();
				if (random_) dp.newFace_ = 7;
				else if (dp.newFace_ != origFace_){
					dp.newFace_ = (short) origFace_;
				}
			}
			MapPointParam trgPnt_ = dp.trgCoord_;
			// newFace_ has been restored here, so these tests compare the stored code, not a
			// rewritten 4 or 5.
			if (trgPnt_.equals(dp.coord_)){ // target is this square: only turn in place
				if ((dp.newFace_ == 5)&&(shot.param.direction_ == 0)&&(shot.param.subsquare_ == 1) ||
						((dp.newFace_ == 5) &&(shot.param.direction_ == 2) &&(shot.param.subsquare_ == 3)) ||
						((dp.newFace_ == 5) &&(shot.param.direction_ == 1) &&(shot.param.subsquare_ == 0)) ||
						((dp.newFace_ == 5) &&(shot.param.direction_ == 3) &&(shot.param.subsquare_ == 2)) ||
						((dp.newFace_ == 4) &&(shot.param.direction_ == 0) &&(shot.param.subsquare_ == 0)) ||
						((dp.newFace_ == 4) &&(shot.param.direction_ == 2) &&(shot.param.subsquare_ == 2)) ||
						((dp.newFace_ == 4) &&(shot.param.direction_ == 1) &&(shot.param.subsquare_ == 3))){
					// Only these direction and subsquare pairs set isNotelNext_; all others leave
					// it unchanged.
					shot.param.isNotelNext_ = true;
				} else if ((dp.newFace_ == 4) &&(shot.param.direction_ == 3) &&(shot.param.subsquare_ == 1)){
					shot.param.isNotelNext_ = true;
				}
			} else {
				// The shot receives a clone rather than the teleporter's own trgCoord_ object.
				trgPnt_ = trgPnt_.clone();
				//-----------------------------------------------------
				// In this case we have to:
				//
				//  - remove from current coordinate
				//  - reset coordinate
				//  - add to new tile's contents
				//  - display if in partyLevel_; if not, de-display
				//  - hand it to the target square
				//-----------------------------------------------------
				DungeonState.getSquare(shot.param.coord_).mapParam.numProj_--;
				shot.param.coord_ = trgPnt_;
				DungeonState.getSquare(shot.param.coord_).mapParam.numProj_++;
				if (shot.param.coord_.level_ == PlayData.getPartyLevel()){
					shot.refreshDisplay();
				} else {
					shot.removeView();
				}
				DungeonState.isNearParty(shot.param.coord_);
				// The target square reacts to the shot next, so chained teleporters keep passing
				// it on.
				DungeonState.getSquare(dp.trgCoord_).onProjectile(shot);
			}
		}
		// Set even when the shot was only turned in place.
		dp.wasUsed_ = true;
	}

	@Override
	public void onPartyEnter(){
		TeleportParam paramIn_ = (TeleportParam) mapParam;
		// Bit 1 marks teleports that take the party.
		if ((paramIn_.type_ & 1) ==  0) return;	// only teleports that take the party
		if (!paramIn_.isReusable_ && paramIn_.wasUsed_) return; 	// or spent transporters
		if (!paramIn_.isOn_ && paramIn_.isSwitched_){
			onStep();
			return;
		} else if (!paramIn_.isOn_) return;
		// Cleared at the start of every party teleport, including nested ones.
		DungeonState.skipMove = false;
		// Nested calls come from the onPartyEnter chaining below; each adds one level.
		moveDepth++;
		int startX_ = PlayData.getPartyPosX();
		int startY_ = PlayData.getPartyPosY();
		// Start position, facing and level are recorded so the outermost call can tell whether the
		// party really moved.
		int startFacing_ = DungeonData.partyFacing_;
		if (paramIn_.playSound_) SoundPlayer.play("teleport.wav", -1, -1);
		// The same face codes as onMonster, applied to the party's facing.
		if (paramIn_.newFace_ != -1){
			boolean random_ = false;
			if (paramIn_.newFace_ == 7){
				random_ = true;
				paramIn_.newFace_ = (short) DungeonState.random.nextInt(4);
			}
			int face_ = paramIn_.newFace_;
			switch (paramIn_.newFace_) {
				case 4:
					face_ = DungeonData.partyFacing_ - 1; //anti-clockwise
					if (face_ < 0) face_ = 3;
					break;
				case 5:
					face_ = DungeonData.partyFacing_ + 1; //clockwise
					if (face_ > 3) face_ = 0;
					break;
				case 6:
					face_ = (DungeonData.partyFacing_ + 2) % 4; //opposite
					break;
			}
			// The facing is set before the party is moved.
			DungeonState.setPartyFacing(face_);
			// Each projectile's icon is updated after the party turns.
			for (Projectile item : DungeonState.projectiles){
				item.updateIcon();
			}
			if (random_) paramIn_.newFace_ = 7;
		}
		// When the target is this square, the party is only turned.
		if (!paramIn_.coord_.equals(paramIn_.trgCoord_)){
			boolean swapped_ = false;
			//-----------------------------------------------------
			// Crusher: monsters on the target swap to the party's place
			//-----------------------------------------------------
			if (paramIn_.swapPlaces_ && !paramIn_.hasMons_ &&
						DungeonState.getSquare(paramIn_.trgCoord_).mapParam.hasMons_){
				for (Monster item : DungeonState.getMonstersAtPoint(paramIn_.trgCoord_)){
					// Target monsters move to the party's current spot on this level, keeping
					// their subsquares. This happens only when this square has no monsters of its
					// own.
					item.moveTo(new MapPointParam(paramIn_.coord_.level_, PlayData.getPartyPosX(), PlayData.getPartyPosY()), item.param.subsquare_);
				}
				swapped_ = true;
			}
			// The party moves first; the target then reacts to the party.
			DungeonState.moveParty(paramIn_.trgCoord_);
			// Captured after the move, so a turn made by the reactions can be detected.
			int facing_ = DungeonData.partyFacing_;
			MapCell targetStn_ = DungeonState.getSquare(paramIn_.trgCoord_);
			// After a swap, the target reacts as to step kind 5.
			if (swapped_){
				targetStn_.onStepAt(5);
			}
			// If a fuse is running, or onStepAt has moved or turned the party, the chain stops.
			if (!DungeonState.isFuseRunning && (DungeonData.partyCoord_.equals(paramIn_.trgCoord_)) && (DungeonData.partyFacing_ == facing_)){
				targetStn_.onStepAt(0);
				// The same test is repeated because onStepAt(0) may have moved or turned the
				// party, or started a fuse.
				if (!DungeonState.isFuseRunning && (DungeonData.partyCoord_.equals(paramIn_.trgCoord_)) && (DungeonData.partyFacing_ == facing_)){
					targetStn_.onPartyEnter();
				}
			}
			DungeonState.refreshLevelView();
		}
		// Only the outermost call compares against its own start. Example: teleporter A chains
		// into B: B drops the depth from 2 to 1, and A drops it to 0 and checks the move.
		if (--moveDepth == 0 && !DungeonState.skipMove && (DungeonData.partyFacing_ != startFacing_ || PlayData.getPartyPosX() != startX_
				|| PlayData.getPartyPosY() != startY_ || PlayData.getPartyLevel() != paramIn_.coord_.level_)){
			// partyMoved is a parity that flips once per real move; drawWall mirrors the switch by
			// it.
			DungeonState.partyMoved = !DungeonState.partyMoved;
		}
		// Also set when the party was only turned in place.
		paramIn_.wasUsed_ = true;
	}
}
