/*
 * Models one flying projectile, either a thrown item (param.type_ 1) or a cast spell (any other
 * type), and resolves what happens when it lands. The constructor derives damage, icon and flags
 * from the item's sprite data or from a SpellCast. impact() acts on the cell at param.coord_: it
 * hits the party first, otherwise monsters, otherwise doors, then may drop the item or spawn a
 * poison cloud. moveTo() keeps per-cell projectile counts in MapModule in step and loads or
 * unloads the item sprite depending on whether the projectile is on the party's level. All game
 * state is read and written through the static DungeonState, PlayData and DungeonData.
 */
package app.dungeon.game;

import android.graphics.Bitmap;

import app.dungeon.ui.GameView;
import zaldaTra.param.DoorParam;
import zaldaTra.param.DungeonData;
import zaldaTra.param.FDecorationParam;
import zaldaTra.param.ItemModule;
import zaldaTra.param.MapModule;
import zaldaTra.param.MapPointParam;
import zaldaTra.param.PlayData;
import zaldaTra.param.PoisonCloudParam;
import zaldaTra.param.ProjectileParam;
import zaldaTra.param.Def;

public class Projectile {
	
	/**
	 * Maps subsquare i to 3-i, e.g. 0 becomes 3 and 1 becomes 2.
	 */
	public static final short REVERSE_SUBSQUARE[]= {3,2,1,0}; //invert subsquare array	
	/**
	 * Swaps neighbouring subsquares within each pair: 0 and 1 trade places, as do 2 and 3.
	 */
	public static final short SWAP_SUBSQUARE_PAIRS[] = {1,0,3,2};

	public ProjectileParam param;
	public int damage;
	public SpellCast spell;
	public Bitmap icon;
	public boolean isLive = true;
	/**
	 * Set in the constructor from item or spell data; impact() uses it to decide which party
	 * members or monsters can be struck.
	 */
	public boolean hitsImmaterial=false;
	public boolean causesSpecialEffect=false;
	public boolean waitTurn;

	public Projectile(ProjectileParam proj) {
		param=proj;
		if (param.type_==1) {
			ItemSprite itemEntry = DungeonState.getItemEntry(param.itemUid_);
									
			// The sprite is loaded and the icon built only when the projectile is on the party's
			// level; moveTo() loads or unloads it later as the level changes.
			if (param.coord_.level_ == PlayData.getPartyLevel()) {
				itemEntry.load();
				updateIcon();
			}
			
			// Damage is throw power plus any stored shot power, e.g. 5 + 3 = 8; impact() resets
			// shotPow_ to 0 so the bonus lasts one flight.
			damage = itemEntry.data.throwPow_ + itemEntry.param.shotPow_;
			if (itemEntry.data.hitsImmaterial_)
				hitsImmaterial=true;
			
			if (itemEntry.data.size_==0 ||itemEntry.data.size_==2)
				causesSpecialEffect=true;
		}
		else {
			// Spell projectiles take their damage and icon from the SpellCast built from the spell
			// id.
			spell = new SpellCast(param.spell_);
			damage = spell.spell.power_;
			icon = spell.icon;
			if (spell.spell.hitsImmaterial_)
				hitsImmaterial=true;

			if (spell.spell.number_==51||spell.spell.number_==52
					||spell.spell.number_==335||spell.spell.number_==31)
				causesSpecialEffect=true;
		}
	}

	//projectile hits something, deal damage appropriately
	//leave item in square (maybe)
	public void impact() {
		if (param.type_==1) {
			// Marks the projectile as finished for whatever loop owns it.
			param.isEnding_ = true;
			MapCell sq = DungeonState.getSquare(param.coord_);
			ItemSprite itemEntry = DungeonState.getItemEntry(param.itemUid_);

			boolean droppedOnFloor = true;

			// A just-thrown item hits nothing and simply lands. The party is checked before
			// monsters, so if both share the cell only the party can be hit.
			if (!param.isJustThrown_ && sq.mapParam.hasParty_) {//hit a party member
				// Rotates the subsquare into the party's frame using the facing, e.g. subsquare 1
				// with facing 2 gives slot 3; heroAtSub_ holds -1 for an empty slot.
				int heroNum = PlayData.heroAtSub_[(param.subsquare_+ DungeonData.partyFacing_)%4]; //hit that guy
				if (heroNum != -1) {
					SoundPlayer.play("oof.wav", -1, -1);
					HeroInstance hero = DungeonState.heroes[heroNum];
					hero.applyDamage(damage, 5);
					if (itemEntry.data.poisonous_ > 0) { //poisonous item, chance to poison
						// nextBoolean gives an even chance to poison.
						if (DungeonState.random.nextBoolean()) {
							int num = itemEntry.data.poisonous_;
							hero.heroParam.addPoison(num);
						}
					}
				}
			} 
			else if (!param.isJustThrown_ && sq.mapParam.hasMons_) {//hit a monster
				Monster mon = DungeonState.getMonsterAt(param.coord_, param.subsquare_);
				// With no monster on the exact subsquare, the lookup falls back to subsquare index
				// 5.
				if (mon == null)
					mon = DungeonState.getMonsterAt(param.coord_, 5);
				if (mon != null && (hitsImmaterial || !mon.param.isImmaterial_)) {//dont try if monster is immaterial
					// hurtItemId_ 0 means any item can hurt the monster; otherwise only that item
					// or Stormbringer does.
					if ((mon.param.hurtItemId_ == 0) || (itemEntry.param.getItemId() == Def.ITEM_WEAPON_STORMBRINGER) || (itemEntry.param.getItemId() == mon.param.hurtItemId_)) { //some monsters can only be hurt by a specific item
						mon.applyDamage(damage, 5);
						if (itemEntry.data.poisonous_ > 0) {
							if (DungeonState.random.nextBoolean()) {//poisonous item, chance to poison
								mon.param.setPoison(itemEntry.data.poisonous_);
							}
						}
						//hit, maybe steal item
						if ((itemEntry.data.projType_ > 0) && (itemEntry.param.getItemId()!=Def.ITEM_WEAPON_ROCK)) {
							if ((DungeonState.random.nextInt(10) == 0) && mon.param.addCarryItem(param.itemUid_)) //1/10 chance of stealing, monster has to be able to carry
								droppedOnFloor=false;
						}
					}
				}
			}

			if (droppedOnFloor) {//place in square here, even if monster/character was hit
				if (param.coord_.level_ == PlayData.getPartyLevel()) {
					// Heavy items (weight over 4) thunk and type 0 items dink; any other item
					// lands silently.
					if (itemEntry.param.getWeight() > 4)
						SoundPlayer.play("thunk.wav", param.coord_.xx_, param.coord_.yy_);
					else if (itemEntry.data.type_ == 0)
						SoundPlayer.play("dink.wav", param.coord_.xx_, param.coord_.yy_);
				}
				itemEntry.param.shotPow_ = 0; //enchantment for throwing wears off
				itemEntry.param.subsquare_ = param.subsquare_; //set sub square on imapct
				if (!sq.acceptsItem(ItemModule.getItem(param.itemUid_))) {
					sq.addItem(ItemModule.getItem(param.itemUid_));
					sq.onStepAt(2);
				}
			}
		}
		else {
			MapCell sq = DungeonState.getSquare(param.coord_);
			param.isEnding_ = true;
			// Sound only plays when the impact is on the party's level.
			if (param.coord_.level_==PlayData.getPartyLevel()) {//if it hit on current level, play sound
				if (spell.spell.number_==44||spell.spell.number_==46
						||spell.spell.number_==335||spell.spell.number_==642||spell.spell.number_==365) //only these spells make a bang
					SoundPlayer.play("fball.wav", param.coord_.xx_, param.coord_.yy_);
				else
					SoundPlayer.play("zap.wav", param.coord_.xx_, param.coord_.yy_);
			}
			// Spells that hit immaterial targets skip the party and can still reach monsters
			// through the next branch.
			if (!hitsImmaterial && sq.mapParam.hasParty_) {
				if (spell.spell.isMultiple_) {//hit all party members
					if (spell.spell.number_ == 362) {
						// Applied once before the loop, e.g. power 4 adds 12 to slowCount_; each
						// hero is also slowed individually below.
						PlayData.slowCount_+=spell.spell.power_*3;
						GameView.currentStage.messageView.addMessage("Party Slowed.",4);
					}
					for (int i = 0; i < PlayData.numHeroes_; i++) {
						HeroInstance hero = DungeonState.heroes[i];
						int toDam = damage;
						// The directly targeted hero is found the same way as in the single-hit
						// case; it does not depend on i.
						int targetHeroNum = PlayData.heroAtSub_[(param.subsquare_+ DungeonData.partyFacing_)%4];
						ItemSprite weaponEntry = DungeonState.getItemEntry(hero.heroParam.weaponItem_);
						
						if (spell.spell.number_==362) {//slow hero
							hero.heroParam.reactionSpellSlow(spell.spell.power_);
							hero.applyDamage(1, 1);
						}
						else if (spell.spell.number_==523) {//silence heroes (non-total party)
							if (hero.heroParam.silenceCount_<spell.spell.power_) {//doesnt stack
								// Resistance roll: with gain 2, nextInt(40) + 30 gives 30 to 69,
								// so a hero averaging 50 is silenced when the roll exceeds 50.
								// Heroes at 100 or more still have a 1 in 5 chance. nextInt needs
								// gain_ above 0.
								int h = (hero.heroParam.status_.intelligence_ + hero.heroParam.status_.wisdom_) / 2;//chance to resist
								if (DungeonState.random.nextInt(spell.spell.gain_ * 20) + 30 > h
									|| (h >= 100 && DungeonState.random.nextInt(5) == 0)) {
									if (!hero.heroParam.isSilenced_)
										GameView.currentStage.messageView.addMessage(hero.heroParam.name_ + " is silenced!",hero.heroParam.number_);
									hero.heroParam.reactionSpellSilence(spell.spell.power_);
								}
							}

							hero.applyDamage(1, 1);
						}
						else if (spell.spell.number_ == 44 && //enchant weapons
							weaponEntry.hasItemId(Def.ITEM_WEAPON_DRAGON_SPIT) && weaponEntry.param.functions_ == 1) {
							weaponEntry = DungeonState.getItemEntry(hero.heroParam.weaponItem_);
							weaponEntry.param.charges_[1] = 1;
							weaponEntry.param.power_[1] = spell.spell.gain_;
							weaponEntry.param.functions_ = 2;//functioning w/ enchantment
							GameView.currentStage.markHeroDirty(hero);
							GameView.currentStage.setState(3);
							GameView.currentStage.setState(3);
							GameView.currentStage.markHeroDirty(hero);
						}
						else {//hit party for spell damage reduce damage for non-target member
							if (hero.heroParam.number_!=targetHeroNum) {
								// Integer two-thirds for bystanders, e.g. 10 becomes 6.
								toDam = toDam * 2 / 3;
							}
							hero.applyDamage(toDam, 1);
						}
					}
				} 
				else if (!param.isJustThrown_) {//single party hit
					int heroNum = PlayData.heroAtSub_[(param.subsquare_+ DungeonData.partyFacing_)%4];
					if (heroNum != -1) //hit that guy
					{
						HeroInstance hero = DungeonState.heroes[heroNum];
						int toDam = damage;
						
						// Spell 6 passes over heroes without effect.
						if (spell.spell.number_!=6) {//this spell does not hit heroes
							if (spell.spell.number_==461) {
								hero.heroParam.reactionSpellWeakness(spell.spell.power_);
								hero.applyDamage(1, 1);
							}
							else if (spell.spell.number_==363) {
								hero.heroParam.reactionSpellFeebleMind(spell.spell.power_);
								hero.applyDamage(1, 1);
							}
							else if (spell.spell.number_==664)
								hero.applyDamage(1, 1);
							else {
								if (spell.spell.number_==51)
									hero.heroParam.addPoison(spell.spell.gain_*2+1);
								hero.applyDamage(toDam, 1);
							}
						}
					}
				}
				
			}
			else if (sq.mapParam.hasMons_) {//hit monster
				if (spell.spell.isMultiple_) {//hit all monster parts
					// Visits subsquares 0, 1, 2, 3 and 5; the jump at c == 3 skips index 4.
					for (int c=0;c<6;c++) {
						Monster mon = DungeonState.getMonsterAt(param.coord_, c);
						// The immaterial flags must match exactly, so a spell that hits immaterial
						// targets affects only immaterial monsters.
						if (mon != null && hitsImmaterial == mon.param.isImmaterial_) {
							int toDam=damage;
							if (spell.spell.number_==362) 
								mon.param.reactionSpellSlow(spell.spell);
							else if (spell.spell.number_==523) {
								if (!mon.hasEffect(26) && mon.param.hasMagic_ && mon.param.silenceCount_<spell.spell.power_) {//spells must get thru barrier & monster must have magic & cannot stack
									int h = mon.param.maxMana_;
									if (DungeonState.random.nextInt(spell.spell.gain_ * 20) + 30 > h
										|| (h >= 100 && DungeonState.random.nextInt(5) == 0)) 
										mon.param.reactionSpellSilence(spell.spell.power_);
								}
							}
							else {
								// Monsters not on their own subsquare, and not found at index 5,
								// take two-thirds damage.
								if (c!=mon.param.subsquare_ && c!=5) //only direct hit takes full damage
									toDam=toDam*2/3;
								mon.applyDamage(toDam, 1);
							}
						}
						if (c==3) c=4; //skip to the back subsquare
					}
				}
				else {//just hit front monster
					//check for target monster
					if (!param.isJustThrown_ && spell.spell.number_!=6) {
						Monster mon = DungeonState.getMonsterAt(param.coord_, param.subsquare_);
						if (mon == null) {
							mon = DungeonState.getMonsterAt(param.coord_, 5);
						}
						// Spell 0 also reaches a monster that has effect 26, whatever its
						// immaterial flag.
						if (mon != null && (hitsImmaterial == mon.param.isImmaterial_ || spell.spell.number_==0 && mon.hasEffect(26))) {
							int mn = spell.spell.number_;
							int toDam = damage;
							if (mn==51 && !mon.param.isImmaterial_ && !mon.hasEffect(26)) {
								mon.param.reactionSpellPoison(spell.spell.gain_);
								mon.applyDamage(toDam, 1);
							}
							else if (mn==0 && mon.hasEffect(26)) {
								//destroyed if boxed in on all sides, otherwise it retreats
								int choke=1;
								// Offsets for the four orthogonal neighbours, indexed together
								// with dy.
								int dx[]={1,0,-1,0};
								int dy[]={0,-1,0,1};
								// Any neighbour that is not a WallSquare (or matches '2'), that
								// the party does not occupy, and that has no flux cage is an
								// escape route. It cancels the kill.
								for (int a=0;a<4;a++) {
									MapPointParam coord2 = mon.param.coord_.clone();
									coord2.xx_+=dx[a];
									coord2.yy_+=dy[a];
									MapCell sq2 = DungeonState.getSquareAt(coord2.level_, coord2.xx_, coord2.yy_);
									if (!(sq2 instanceof WallSquare) || sq2.matchesMapId('2')) {
										//is there a player
										if (PlayData.getPartyPosX()!=coord2.xx_ || PlayData.getPartyPosY()!=coord2.yy_) {
											//is there a flux cage
											FluxCage ef = DungeonState.fluxCages.get(coord2.toString());
											if (ef==null) {
												choke=0;break;
											}
										}
									}
								}
								//its own square must be decoration 2 with a flux cage
								if (choke > 0) {
									// Reuses sq for the monster's own cell: it must match 'F', be
									// decoration number 2 and hold a flux cage, or the kill is
									// cancelled.
									sq=DungeonState.getSquare(mon.param.coord_);
									if (!(sq.matchesMapId('F')) || ((FDecorationParam)sq.mapParam).number_!=2 || DungeonState.getFluxCage(mon.param.coord_)==null)
										choke=0;
								}
								
								if (choke>0) {
									// Damage equal to max health is enough to kill from full
									// health.
									mon.applyDamage(mon.param.maxHealth_, 6);//massive damage
								}
								else
									mon.retreat();
							}
							else {
								if (spell.spell.number_==461) 
									mon.param.reactionSpellWeakness(spell.spell.power_);
								else if (spell.spell.number_==363)
									mon.param.reactionSpellFeebleMind(spell.spell.power_);
								else if (spell.spell.number_==664)
									mon.param.reactionSpellStripDefenses(spell.spell.power_);
								else 
									mon.applyDamage(toDam, 1);
							}
						}
					}
				}
			}
			else if (spell.spell.number_==6 && sq instanceof Door) {
				// Reached only when the cell has neither party nor monsters.
				Door dor = (Door)sq;
				DoorParam sdor = (DoorParam) dor.mapParam;
				// openType_ 1 doors toggle: a closing door opens, otherwise it closes.
				if (sdor.openType_ == 1) //this spell on a magical door makes it change state
				{
					if (sdor.isClosing) 
						dor.open();
					else 
						dor.close();
				}
			}
			else if ((spell.spell.number_==44||spell.spell.number_==46) && sq instanceof Door)
				((Door)sq).bash(damage, false, false);
			
			// Runs whatever was hit: an existing cloud on this tile gains gain_ stages, otherwise
			// a new cloud is registered under the tile's string key and the cell's hasCloud_ flag
			// is set.
			if (spell.spell.number_==31||spell.spell.number_==61) {
				MapPointParam tile = param.coord_;
				int toAdd = spell.spell.gain_;
				PoisonCloud thiscloud=DungeonState.poisonClouds.get(tile.toString());
				if (thiscloud != null) 
					thiscloud.param.addStage(toAdd);
				else {
					PoisonCloudParam cparam = MapModule.createPoisonCloud(tile,toAdd);
					PoisonCloud cloud = new PoisonCloud(cparam);
					DungeonState.poisonClouds.put(tile.toString(), cloud);
					DungeonState.getSquareAt(tile.level_, tile.xx_, tile.yy_).mapParam.hasCloud_=true;//cloud update
					PlayData.isCloudChanging_=true;
				}	
			}
			
			DungeonState.isNearParty(param.coord_);
		}
	}

	/**
	 * Only items need reloading; a spell keeps the icon from its SpellCast.
	 */
	public void refreshDisplay() {
		if (param.type_==1) {
			ItemSprite itemEntry = DungeonState.getItemEntry(param.itemUid_);
			itemEntry.load();
			updateIcon();
		}
	}
	
	/**
	 * Arguments are level, x and y in that order.
	 */
	public boolean isAt(int a, int b, int c) {
		return a==param.coord_.level_ && b==param.coord_.xx_ && c==param.coord_.yy_;
	}
	
	public void moveTo(int a, int b, int c)  {
		// The old cell's count must drop before the coordinate changes, because both calls look up
		// the cell from param.coord_.
		MapModule.getMapParam(param.coord_).numProj_--;
		param.coord_.setLevelPos(a, b, c);
		MapModule.getMapParam(param.coord_).numProj_++;

		// Keeps the sprite loaded only while on the party's level.
		if (param.coord_.level_ == PlayData.getPartyLevel())
			refreshDisplay();
		else
			removeView();

		DungeonState.isNearParty(param.coord_);
	}

	public void removeView() {
		// Spell projectiles hold no item sprite, so nothing is unloaded.
		if (param.type_ == 1) {
			ItemSprite itemEntry = DungeonState.getItemEntry(param.itemUid_);
			itemEntry.unload();
		}
	}
	
	public void updateIcon() {
		// itemUid_ 0 leaves the current icon unchanged.
		if (param.itemUid_!=0) {
			ItemSprite entry = DungeonState.getItemEntry(param.itemUid_);
			Bitmap b;
			// Without throw pictures, or off the party's level, the plain item picture is used.
			if (!entry.data.throwPicString_.equals("") && param.coord_.level_ == PlayData.getPartyLevel()) {
				if (DungeonData.partyFacing_==param.direction_) //away from party
					b = entry.throwPics[0];
				else if ((DungeonData.partyFacing_-param.direction_)%2!=0) { //left right
					if (DungeonData.partyFacing_==(param.direction_+1)%4)
						b = entry.throwPics[3];
					else
						b = entry.throwPics[2];
				}
				else //towards party
					b = entry.throwPics[1];
			}
			else
				b = entry.dpic;
			icon=b;
		}
	}
}
