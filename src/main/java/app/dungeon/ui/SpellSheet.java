/*
 * Shows the spell panel for the party's current caster and turns touches on it into rune entry,
 * erasing, casting and switching caster. onBuild reads the caster's currentSpell_ string of rune
 * digits to draw the rune buttons, the entered runes, the title and the frames. slotAt maps a
 * touch to an index in slotRects and serves onDown, onMove and onUp. A gesture goes press,
 * optional drag, release: onDown and onMove record selectedSlot and show a preview icon, and onUp
 * acts only when the release lands on that same slot. Casting in onUp builds a SpellCast from the
 * runes, checks the caster, computes power, applies the effect by spell type and number, then
 * reports one of six messages.
 */
package app.dungeon.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import app.util.TextUtil;
import app.dungeon.game.DungeonState;
import app.dungeon.game.ItemSprite;
import app.dungeon.game.Monster;
import app.dungeon.game.HeroInstance;
import app.dungeon.game.SoundPlayer;
import app.dungeon.game.SpellCast;

import zaldaTra.param.DungeonData;
import zaldaTra.param.HeroParam;
import zaldaTra.param.ItemModule;
import zaldaTra.param.ItemParam;
import zaldaTra.param.MapPointParam;
import zaldaTra.param.PlayData;

import java.io.File;

/*
 * Вкладка заклинаний: выбор рун и произнесение заклинания
 */
public class SpellSheet extends Scene {
	
	/**
	 * Lookup for the second value passed to castSymbol when a rune is added after the first. The
	 * row is (runes already entered - 1) * 6 + pressed button, so 18 rows cover one to three prior
	 * runes, and the column is the first rune's digit minus one. Example: with rune "3" entered
	 * and button 2 pressed, row 2 column 2 gives 8.
	 */
	public static final int[][] symbolTable = {{2,3,4,5,6,7},{3,4,6,7,9,10},{4,6,8,10,12,14},{5,7,10,12,15,17},{6,9,12,15,18,21},{7,10,14,17,21,24},
		 {4,6,8,10,12,14}, {5,7,10,12,15,17},{6,9,12,15,18,21},{7,10,14,17,21,24},
		 {7,10,14,17,21,24}, {9,13,18,22,27,31},{2,3,4,5,6,7},{2,3,4,5,6,7},{3,4,6,7,9,10},{4,6,8,10,12,14},{6,9,12,15,18,21},{7,10,14,17,21,24}};

    /**
     * Hit areas in panel coordinates: indices 0 to 5 are the six rune buttons, 6 the wide strip
     * that shows entered runes and casts on release, 7 the erase button, and 8 and 9 the previous
     * and next caster buttons in the top corners. Touch handling works on these indices, so the
     * order must not change.
     */
    public static final Rect[] slotRects = {
       new Rect(6, 35, 46, 75),
       new Rect(47, 35, 87, 75),
       new Rect(88, 35, 128, 75),
       new Rect(129, 35, 169, 75),
       new Rect(170, 35, 210, 75),
       new Rect(211, 35, 251, 75),
       new Rect(6, 77, 210, 117),
       new Rect(211, 77, 251, 117),
       new Rect(6, 5, 46, 34),
       new Rect(211, 5, 251, 34)
    };

	/**
	 * Title strip between the two caster buttons, holding the caster's name.
	 */
	public static final Rect barRect = new Rect(46, 5, 211, 34);

	/**
	 * Colour of the bottom and right edges of the frames; the top and left edges are drawn light
	 * grey.
	 */
	public static final int borderColor = Color.rgb(115, 115, 200);
	
	public Bitmap spellSheetImage;
	/**
	 * Sheet of rune icons in 12-pixel cells, four rows of six, with the erase icon below them.
	 */
	public Bitmap iconsImage;
	/**
	 * Source cells in iconsImage, indexed row * 6 + column, where the row is the rune's position
	 * in the spell (0 to 3) and the column is the button (0 to 5).
	 */
	public Rect [] symbolRects = new Rect[24];
	/**
	 * Source area of the erase icon, just under the fourth rune row at y 48.
	 */
	public Rect eraseRect = new Rect();

	/**
	 * Slot pressed or dragged over in the current gesture; onUp acts only if the release lands on
	 * the same slot, and sets it to -1 afterwards.
	 */
	public int selectedSlot = 0;
	public int castCount = 0;
	public int maxSymbols = 5;

	/*
	 * Конструктор, загружает изображения и готовит области символов
	 */
    public SpellSheet() {
    	setSize(259, 122);
		
		spellSheetImage = TextUtil.loadBitmap(new StringBuilder().append("Interface"), File.separator, "spellsheet.gif", 1, false);
		iconsImage = TextUtil.loadBitmap(TextUtil.newBuilder("Icons"), File.separator, "spell.gif", 1, false);

		int [] levelOrder = {0, 1, 2, 3};
		int count = 0;
		
		for (int level : levelOrder) {
			for (int sym = 0; sym < 6; sym++) {
				// Example: level 1, symbol 2 gives the cell (24, 12)-(36, 24) at index 8.
				symbolRects[count++] = new Rect(12*sym, 12*level, 12 + 12*sym, 12 + 12*level);
			}
		}
		
		eraseRect.set(0, 48, 17, 62);
    }

    /*
     * Освобождает память, связанную с этим классом
     */
	@Override
	public void release() {
		super.release();
		
		// The bitmaps are recycled after super.release(), so the scene must not be built again
		// after this call.
		spellSheetImage.recycle();
		iconsImage.recycle();
	}

	/**
	 * Создаёт геометрию класса для рисовки
	 */
	@Override
	public void onBuild(DrawList drawList) {
		HeroInstance hero = DungeonState.getSpellHero();
    	Paint paint = new Paint();
    	
    	// Without a caster nothing is added, so the panel is blank instead of reading hero fields.
    	if (hero == null) {
    		return;
    	}
    	
    	//  Рисуем саму вкладку
    	drawList.addBitmap(spellSheetImage, 0, 0, null);
    	int slotSize = slotRects[8].width();
    	
    	//  Рисуем заголовок вкладки
    	paint.setColor(Color.rgb(200, 200, 200));
    	// Zero-height and zero-width rects form the light top and left edges; the two after the
    	// colour change use borderColor for the bottom and right, giving a raised look.
    	drawList.addFillRect(barRect.left, barRect.top, barRect.right, barRect.top, paint);
    	drawList.addFillRect(barRect.left, barRect.top, barRect.left, barRect.bottom, paint);
    	paint.setColor(borderColor);
    	drawList.addFillRect(barRect.left, barRect.bottom, barRect.right, barRect.bottom, paint);
    	drawList.addFillRect(barRect.right, barRect.top, barRect.right, barRect.bottom, paint);
    	paint.setStyle(Paint.Style.FILL);
    	paint.setColor(Color.argb(128, 64, 64, 64));
    	// The half-transparent grey fill goes over the strip after its edges.
    	drawList.addRect(barRect, paint);

    	//  Рисуем имя заклинателя в заголовке вкладки
    	paint.setColor(Color.BLACK);
    	paint.setTextSize(24);
    	// %.10s keeps at most ten characters so the name fits the strip; it is centred by
    	// subtracting half its measured width from the strip's middle, with its baseline 4 pixels
    	// above the bottom.
    	String name = String.format("%.10s", hero.heroParam.name_);
    	int textWidth = (int) paint.measureText(name);
    	drawList.addText(name, barRect.left + barRect.width()/2 - textWidth/2, barRect.bottom - 4, paint);

    	//  Рисуем рамки кнопок смены заклинателя
    	if (PlayData.numHeroes_ > 1) {
    		for (int i = 8; i < 10; i++) {
    			paint.setColor(Color.rgb(200, 200, 200));
    			drawList.addFillRect(slotRects[i].left, slotRects[i].top, slotRects[i].right, slotRects[i].top, paint);
    			drawList.addFillRect(slotRects[i].left, slotRects[i].top, slotRects[i].left, slotRects[i].bottom, paint);

    			paint.setColor(borderColor);
    			drawList.addFillRect(slotRects[i].right, slotRects[i].top, slotRects[i].right, slotRects[i].bottom, paint);
    			drawList.addFillRect(slotRects[i].left, slotRects[i].bottom, slotRects[i].right, slotRects[i].bottom, paint);
    		}
    	}

    	//  Рисуем слоты заклинаний
    	int castLength = hero.heroParam.currentSpell_.length();
    	
    	// Four runes is the most a spell holds, so at four the buttons fall back to the
    	// first-position row; with 0 to 3 runes they show icons for the next position. Example:
    	// two runes entered shows cells 12 to 17.
    	if (castLength == 4) {
    		castLength = 0;
    	}
    	
    	for (int i = 0; i < 6; i++) {
    		// A copy is inset by 2 pixels on each side so the icon sits inside the button frame
    		// without changing the shared slotRects.
    		Rect slotRect = new Rect(slotRects[i]);
    		slotRect.left += 2;
    		slotRect.right -= 2;
    		slotRect.top += 2;
    		slotRect.bottom -= 2;
    		drawList.addBitmapScaled(iconsImage, symbolRects[castLength*6 + i], slotRect, null);
    	}
    	
    	// The erase icon goes into slot 7, inset the same way.
    	Rect spellSymbol = new Rect(slotRects[7]);
    	spellSymbol.left += 2;
    	spellSymbol.right -= 2;
    	spellSymbol.top += 2;
    	spellSymbol.bottom -= 2;
    	int srcWidth = spellSymbol.width();
    	int srcHeight = spellSymbol.height();
    	drawList.addBitmapScaled(iconsImage, eraseRect, spellSymbol, null);
    	
    	//  Рисуем уже выбранные руны заклинания
    	int length = hero.heroParam.currentSpell_.length();
    	// Each entered rune is drawn 32 pixels wide, so the row starts half its total width left
    	// of the strip's middle. Example: two runes give middle 6 + 204 / 2 = 108 and start 108 -
    	// 32 = 76, so the runes span 76 to 140.
    	int left = slotRects[6].left + ((slotRects[6].right - slotRects[6].left) / 2) - hero.heroParam.currentSpell_.length() * 16;
    	
    	for (int i = 0; i < length; i++) {
    		String level = hero.heroParam.currentSpell_.substring(i, i + 1);
    		// Each character is a digit 1 to 6 naming the button, and position i uses icon row i,
    		// so rune "4" in second place maps to cell 6 + 3 = 9.
    		int symbol = i*6 + Integer.parseInt(level) - 1;
    		spellSymbol.set(left + 32*i, slotRects[6].top + 5, left + 32 + 32*i, slotRects[6].top + 5 + 32);
    		drawList.addBitmapScaled(iconsImage, symbolRects[symbol], spellSymbol, null);
    	}

    	drawList.count = 1;
    }

	/*
	 * Определяет номер слота под курсором, -1 если его нет
	 */
	public final int slotAt(float x, float y) {
    	// Hidden panel, a point outside and a missing caster all give -1, so a caller that gets a
    	// slot back can rely on a caster existing.
    	if (!visible || isOutside(x, y)) {
    		return -1;
    	}
    	
    	HeroInstance hero = DungeonState.getSpellHero();
    	
    	if (hero == null) {
    		return -1;
    	}
    	
    	// Screen coordinates are made panel-relative and divided by scale so they match the
    	// unscaled slotRects.
    	x -= offsetX;
    	y -= offsetY;
    	int column = (int)(x / scale);
    	int row = (int)(y / scale);
    	
    	return indexAt(slotRects, column, row);
	}

	/*
	 * Действие при нажатии на вкладку
	 */
    @Override
	public boolean onDown(float x, float y) {
    	HeroInstance hero = DungeonState.getSpellHero();
    	
    	if (hero == null) {
    		return false;
    	}
    	
    	int slot = slotAt(x, y);
    	
    	// A press off every slot hides the preview icon and returns false so the press is not
    	// taken.
    	if (slot == -1) {
    		GameView.currentStage.touchIcon.setVisible(false);
    		GameView.currentStage.setState(-1);
    		return false;
    	}
    	
    	// For a rune button the preview shows the rune that button would add next, with the same
    	// row rule as onBuild; it is placed 129 pixels right of the panel's left edge and 40 below
    	// its top.
    	if (slot >= 0 && slot <= 5) {
    		selectedSlot = slot;
    		int length = hero.heroParam.currentSpell_.length();
    		
    		if (length >= 4) {
    			length = 0;
    		}
    		
    		int symbol = length*6 + slot;
        	int left = offsetX + 121 + 8;
        	int top = offsetY + 40;
    		GameView.currentStage.touchIcon.setIcon(left, top, iconsImage, symbolRects[symbol]);
    		GameView.currentStage.setState(-1);
    	} else if (slot == 7) {
    		selectedSlot = slot;
    		int left = offsetX + 121 + 8;
        	int top = offsetY + 57;
    		GameView.currentStage.touchIcon.setIcon(left, top, iconsImage, eraseRect);
    		GameView.currentStage.setState(-1);
    	} else if (slot == 6) {
    		selectedSlot = slot;
    	} else if (slot == 9) {
        	  //  Следующий живой заклинатель
        	  for (int i = 0; i < 4; i++) {
                  // Steps through the four party places with wrap-around and stops at the first
                  // one holding a living hero, setting dirty only then. Four steps cycle once, so
                  // with no living hero found it ends back at the starting place.
                  PlayData.spellReadyHero_++;
                  if (PlayData.spellReadyHero_ > 3) {
                      PlayData.spellReadyHero_ = 0;
                  }
                  HeroInstance partyHero = DungeonState.heroes[PlayData.spellReadyHero_];
                  if ((partyHero != null) && (!partyHero.heroParam.isDead_)) {
                      dirty = true;
                      break;
                  }
               }
          } else if (slot == 8) {
              //  Предыдущий живой заклинатель
              for (int i = 0; i < 4; i++) {
                  // Same search backwards, wrapping from 0 to 3.
                  PlayData.spellReadyHero_--;
                  if (PlayData.spellReadyHero_ < 0) {
                      PlayData.spellReadyHero_ = 3;
                  }
                  HeroInstance partyHero = DungeonState.heroes[PlayData.spellReadyHero_];
                  if ((partyHero != null) && (!partyHero.heroParam.isDead_)) {
                      dirty = true;
                      break;
                  }
              }
          }

        // Any slot hit, the caster buttons included, takes the press.
        return true;
    }

    @Override
	public boolean onMove(float x, float y) {
    	// Dragging updates the selection and preview like onDown but ignores slots 8 and 9, so
    	// sliding over the caster buttons does not change caster.
    	int slot = slotAt(x, y);
    	
    	if (slot == -1) {
    		GameView.currentStage.touchIcon.setVisible(false);
    		GameView.currentStage.setState(-1);
    		return false;
    	}
    	
    	// slotAt returned a slot, which it does only with a caster present, so hero is set here.
    	HeroInstance hero = DungeonState.getSpellHero();
    	
    	if (slot >= 0 && slot <= 5) {
    		selectedSlot = slot;
    		int length = hero.heroParam.currentSpell_.length();
    		
    		if (length >= 4) {
    			length = 0;
    		}
    		
    		int symbol = length*6 + slot;
        	int left = offsetX + 121 + 8;
        	int top = offsetY + 40;
    		GameView.currentStage.touchIcon.setIcon(left, top, iconsImage, symbolRects[symbol]);
    		GameView.currentStage.setState(-1);
    	} else if (slot == 7) {
    		selectedSlot = slot;
    		int left = offsetX + 121 + 8;
        	int top = offsetY + 40;
    		GameView.currentStage.touchIcon.setIcon(left, top, iconsImage, eraseRect);
    		GameView.currentStage.setState(-1);
    	} else if (slot == 6) {
    		selectedSlot = slot;
    	}
    	
        return true;
    }

    @Override
	public boolean onUp(float x, float y) {
    	int slot = slotAt(x, y);
    	
    	// The action happens only when the finger lifts on the slot chosen by the last press or
    	// drag; otherwise the selection and preview are left as they are.
    	if (selectedSlot == -1 || slot != selectedSlot) {
    		return false;
    	}
    	
    	HeroInstance hero = DungeonState.getSpellHero();
    	
    	if (selectedSlot >= 0 && selectedSlot <= 5) {
    		// With four runes already entered, rune buttons do nothing until the spell is cast or
    		// erased.
    		if (hero.heroParam.currentSpell_.length() < 4) {
    			int symbol = selectedSlot;
    			
    			// The first rune passes its own button index; later runes look up symbolTable from
    			// the entry count and the first rune's digit. Example: rune "2" entered and button
    			// 4 gives row 4, column 1, value 9.
    			if (hero.heroParam.currentSpell_.length() > 0) {
    				symbol = symbolTable[(hero.heroParam.currentSpell_.length() - 1)*6 + selectedSlot][Integer.parseInt(hero.heroParam.currentSpell_.substring(0, 1)) - 1];
    			}
    			
    			// castSymbol gets the rune digit 1 to 6; only when it returns true are the stage
    			// states set and the hero marked for redraw.
    			if (hero.heroParam.castSymbol(selectedSlot + 1, symbol)) {
    				GameView.currentStage.setState(2);
	                GameView.currentStage.setState(4);
	                GameView.currentStage.markHeroDirty(hero);
	                GameView.currentStage.setState(1);
    			}
    		}
    	} else if (selectedSlot == 7) {
    		// Erase removes a rune only when there is one.
    		if (hero.heroParam.currentSpell_.length() > 0) {
    			hero.heroParam.undoSymbol();
    			GameView.currentStage.setState(2);
    		}
    	} else if (selectedSlot == 6) {
    		//  0 - бормотание, 1 - успех, 2 - нет фляги, 3 - мало опыта, 4 - нельзя сейчас, иначе - неудача
    		int message = 5;
    		SpellCast cast = null;
    		
    		// SpellCast throws for a rune sequence it does not know; that case clears the runes
    		// and gives the mumble message.
    		try {
    			cast = new SpellCast(hero.heroParam.currentSpell_);
    		} catch (Exception e) {
    			//  Неизвестная последовательность рун
    			cast = null;
    		}

    		if (cast == null) {
    			hero.heroParam.currentSpell_ = "";
    			message = 0;
    		} else {
	    		ItemSprite handItem = DungeonState.getItemEntry(hero.heroParam.handItem_);
	    		ItemSprite weaponItem = DungeonState.getItemEntry(hero.heroParam.weaponItem_);
	    		boolean clearSpell = true;
	    		
	    		// A spell with gain 6 and number 3 needs hand and weapon items with different ids,
	    		// each being 83 or 285; otherwise it mumbles and the runes are cleared.
	    		if (cast.spell.gain_ == 6 && cast.spell.number_ == 3 && !((handItem != null) 
	    				&& (weaponItem != null) && (handItem.param.getItemId() != weaponItem.param.getItemId())
	    				&& (handItem.hasItemId(83) || handItem.hasItemId(285))
	    				&& (weaponItem.hasItemId(285) || weaponItem.hasItemId(83)))) {
	    			//  Нужны два разных топора в руках
	    			message = 0;
	    		} else {
	    			// Every attempt past that check sets weaponCount_ before any failure roll: 2 +
	    			// gain * 6, plus 4 when isHurts_[0] is set. Example: gain 3 gives 20, or 24.
	    			hero.heroParam.weaponCount_ = 2 + cast.spell.gain_ * 6;
	    			
	    			if (hero.heroParam.isHurts_[0]) {
	    				hero.heroParam.weaponCount_ += 4;
	    			}
	    			
	    			// Finds the caster's party place; the caster loses isWeaponReady_, and stage
	    			// state 3 is set if that place is weaponReadyHero_.
	    			for (int i = 0; i < PlayData.numHeroes_; i++) {
	    				if (hero.equals(DungeonState.heroes[i])) {
	    					hero.heroParam.isWeaponReady_ = false;
	    					
	    					if (PlayData.weaponReadyHero_ == i) {
	    						GameView.currentStage.setState(3);
	    					}
	    				}
	    			}
	    			
	    			// A silenced caster always fizzles. Otherwise, with isHurts_[0], a roll of
	    			// zero fizzles: one in three below level 15 in the spell's class (jobLevel_[2]
	    			// for 'w', jobLevel_[3] otherwise), one in five at 15 or above.
	    			boolean failed = hero.heroParam.isSilenced_;
	    			
	    			if (!failed && hero.heroParam.isHurts_[0]) {
	    				int chance = cast.spell.clsGain_ == 'w' ? hero.heroParam.jobLevel_[2] < 15 ? DungeonState.random.nextInt(3) : DungeonState.random.nextInt(5) : hero.heroParam.jobLevel_[3] < 15 ? DungeonState.random.nextInt(3) : DungeonState.random.nextInt(5);
	    				
	    				failed = chance == 0;
	    			}
	    			
	    			if (!failed) {
	    				// The bar to meet is gain times rune count, so four runes of gain 6 need
	    				// 24.
	    				int castRoll = cast.spell.gain_ * hero.heroParam.currentSpell_.length();
	    				int skill;
	    				
	    				if (cast.spell.clsGain_ == 'w') {
	    					// skill is drawn from level + 1 to 3 * level + 2; above level 8 it is
	    					// fixed at 24, above 6 it gets 4 more, above 4 one more. Example:
	    					// level 2 gives 3 to 8, so a gain-3 spell with four runes (12) always
	    					// falls short.
	    					skill = DungeonState.random.nextInt((hero.heroParam.jobLevel_[2] + 1) * 2) + hero.heroParam.jobLevel_[2] + 1;
	    					
	    					if (hero.heroParam.jobLevel_[2] > 8) {
	    						skill = 24;
	    					} else if (hero.heroParam.jobLevel_[2] > 6) {
	    						skill += 4;
	    					} else if (hero.heroParam.jobLevel_[2] > 4) {
	    						++skill;
	    					}
	    				} else {
	    					skill = DungeonState.random.nextInt((hero.heroParam.jobLevel_[3] + 1) * 2) + hero.heroParam.jobLevel_[3] + 1;
	    					
	    					if (hero.heroParam.jobLevel_[3] > 8) {
	    						skill = 24;
	    					} else if (hero.heroParam.jobLevel_[3] > 6) {
	    						skill += 4;
	    					} else if (hero.heroParam.jobLevel_[3] > 4) {
	    						++skill;
	    					}
	    				}
	    				
	    				// Falling short still grants experience at the spell's gain and sets the
	    				// class word that the practice message prints.
	    				if (skill < castRoll) {
	    					hero.gainSkillXp(cast.spell.clsGain_, cast.spell.gain_);
	    					
	    					if (cast.spell.clsGain_ == 'w') {
	    						DungeonState.loadedFileName = "wizard";
	    					} else {
	    						DungeonState.loadedFileName = "priest";
	    					}
	    					
	    					message = 3;
	    				} else {
	    					//  Сила заклинания
	    					if ((cast.spell.clsGain_ == 'w') && (cast.spell.type_ != 2)
	    							&& (cast.spell.number_ != 461) && (cast.spell.number_ != 363)
	    							&& (cast.spell.number_ != 362) && (cast.spell.number_ != 664)
	    							&& (cast.spell.number_ != 523)) {
	    						// Wizard spells other than type 2 and the listed numbers get
	    						// per-level powers: each entry from gain - 1 down to 0 gains
	    						// nextInt() % 10 (between -9 and 9) plus i * intelligence / 8, and
	    						// at wizard level 15 a further random amount below intelligence /
	    						// 8. Values under 1 become 1 to 4, and power_ takes the top entry.
	    						int skillLevel = hero.heroParam.status_.intelligence_;
	    						int jobLevel = hero.heroParam.jobLevel_[2];

	    						for (int i = cast.spell.gain_-1; i >= 0; i--) {
	    							int p2 = cast.spell.powers_[i] + (DungeonState.random.nextInt() % 10) + i * skillLevel / 8;
	    							cast.spell.powers_[i] = p2;
	    							if (jobLevel == 15) {
	    								p2 = cast.spell.powers_[i];
	    								p2 += DungeonState.random.nextInt(skillLevel / 8);
	    								cast.spell.powers_[i] = p2;
	    							}
	    							if (cast.spell.powers_[i] < 1) {
	    								cast.spell.powers_[i] = (short)(DungeonState.random.nextInt(4) + 1);
	    							}
	    						}
	    						
	    						cast.spell.power_ = cast.spell.powers_[cast.spell.gain_-1];
	    					} else if ((cast.spell.type_ != 2) && ((cast.spell.type_ != 0)
	    							||	(cast.spell.number_ == 1) || (cast.spell.number_ == 2)
	    							||	(cast.spell.number_ == 655))) {
	    						// Spells that skip the wizard branch, are not type 2, and are
	    						// either not type 0 or numbered 1, 2 or 655, add a wisdom-based
	    						// TextUtil.roll to their base power, plus a random bonus at priest
	    						// level 15.
	    						int skillLevel = hero.heroParam.status_.wisdom_;
	    						int skillPlus = hero.heroParam.jobLevel_[3];
	    						
	    						cast.spell.power_ = (short) (TextUtil.roll(cast.spell.gain_, skillLevel, 8, (DungeonState.random.nextInt() % 10)) + cast.spell.power_);

	    						if (skillPlus == 15) {
	    							cast.spell.power_ += DungeonState.random.nextInt(skillLevel / 8);
	    						}
	    						
	    						if (cast.spell.power_ < 1) {
	    							cast.spell.power_ = (short)(DungeonState.random.nextInt(4) + 1);
	    						}
	    						
	    						// Numbers 1, 2 and 655 never end below 4: anything under is
	    						// redrawn as 4 to 7.
	    						if (cast.spell.power_ < 4 && (cast.spell.number_ == 1 || cast.spell.number_ == 2 || cast.spell.number_ == 655)) {
	    							cast.spell.power_ = (short)(DungeonState.random.nextInt(4) + 4);
	    						}
	    						
	    						if (cast.spell.number_ == 655) {
	    							int gain = cast.spell.gain_;
	    							// Cap built from powerTable rows 16, 10 and 5 at the gain's
	    							// column plus the gain. Power above three quarters of it is
	    							// cut to that for a priest of level 15; otherwise power above
	    							// two thirds is cut to two thirds.
	    							int limit = SpellCast.powerTable[16][gain-1] + gain + SpellCast.powerTable[10][gain-1] + SpellCast.powerTable[5][gain-1];
	    							
	    							if ((skillPlus == 15) && (cast.spell.power_ > limit * 3 / 4)) {
	    								cast.spell.power_ = (short)(limit * 3 / 4);
	    							} else if (cast.spell.power_ > limit * 2 / 3) {
	    								cast.spell.power_ = (short)(limit * 2 / 3);
	    							}
	    						}
	    					}
	    					
	    					// With gain 6, numbers 1 to 4 first try bindFirestaffPart; when it
	    					// succeeds the runes are kept, and number 3 reports the mumble message
	    					// even then. Number 3 otherwise mumbles without effect.
	    					if (((cast.spell.gain_ == 6) && (cast.spell.number_ == 1) && hero.bindFirestaffPart(1))
	    							|| ((cast.spell.gain_ == 6) && (cast.spell.number_ == 2) && hero.bindFirestaffPart(2))) {
	    						message = 1;
	    						clearSpell = false;
	    					} else if ((cast.spell.gain_ == 6) && (cast.spell.number_ == 3) && hero.bindFirestaffPart(3)) {
	    						message = 0;
	    						clearSpell = false;
	    					} else if ((cast.spell.gain_ == 6) && (cast.spell.number_ == 4) && hero.bindFirestaffPart(4)) {
	    						message = 1;
	    						clearSpell = false;
	    					} else if (cast.spell.number_ == 3) {
	    						message = 0;
	    					} else {
	    						message = 1;
	    						
	    						// Type 0 uses item 7 from the hand, or else from the weapon slot;
	    						// that item is erased and the created potion is equipped in the
	    						// same place. With neither, message 2 keeps the runes for another
	    						// try.
	    						if (cast.spell.type_ == 0) {
	    							//  Зелье наливается в пустую флягу
	    							if (handItem != null && handItem.hasItemId(7)) {
	    								DungeonState.eraseItem(hero.unequipHand());
	    								ItemParam potion = ItemModule.createPotion(cast.spell.potionNum, cast.spell.power_, cast.spell.gain_);
	    								DungeonState.createItemEntry(potion, true);
	    								hero.equipHand(potion);
	    							} else if (!weaponItem.hasItemId(7)) {
	    								message = 2;
	    								clearSpell = false;
	    							} else {
	    								DungeonState.eraseItem(hero.unequipWeapon());
	    								ItemParam potion = ItemModule.createPotion(cast.spell.potionNum, cast.spell.power_, cast.spell.gain_);
	    								DungeonState.createItemEntry(potion, true);
	    								hero.equipWeapon(potion);
	    							}
	    							
	    							if (message == 1) {
	    								// Stage state 0 is set only when a potion was made.
	    								GameView.currentStage.setState(0);
	    							}
	    						} else if (cast.spell.type_ == 1) {
	    							// Subsquares 2 and 3 fold to 1 and 0, so dir passed on is 0 or
	    							// 1 for subsquares 0 to 3.
	    							int dir = hero.heroParam.subsquare_;
	    							
	    							if (dir == 2) {
	    								dir = 1;
	    							} else if (dir == 3) {
	    								dir = 0;
	    							}
	    							
	    							DungeonState.fireProjectileFrom(cast, DungeonData.partyCoord_, cast.spell.dist_, DungeonData.partyFacing_, dir);
	    						} else if (cast.spell.type_ == 2) {
	    							// Type 2 spells act by number; a number not listed gets only
	    							// the success message and experience.
	    							switch (cast.spell.number_) {
	    								case 4:
	    									DungeonState.addMagicTorch(cast.spell.power_);
	    									break;
	    								case 14:
	    									// A priest of level 15 adds 10 to the power before it
	    									// is applied to every hero.
	    									if (hero.heroParam.jobLevel_[3] == 15) {
	    										cast.spell.power_ += 10;
	    									}

	    									for (int i = 0; i < PlayData.numHeroes_; i++) {
	    										HeroInstance hero1 = DungeonState.heroes[i];
	    										
	    										hero1.applyShield(cast.spell.power_);
	    									}
	    									
	    									break;
	    								case 64:
	    								case 454:
	    									if (hero.heroParam.jobLevel_[3] == 15) {
	    										cast.spell.power_ += 10;
	    									}

	    									for (int i = 0; i < PlayData.numHeroes_; i++) {
	    										DungeonState.heroes[i].applySpellShield(cast.spell.power_);
	    									}
	    									
	    									break;
	    								case 121:
	    									// Number 121: if the weapon is item 219 with a lower
	    									// kuswordCount_, the count is raised to power and
	    									// power_[0] set to 6 + 2 * gain; with the
	    									// fistfootItemId_ weapon a new item 219 is made and
	    									// equipped. A 219 whose count is already as high, or
	    									// any other weapon, is left alone.
	    									int count = cast.spell.power_;
	    									int level = cast.spell.gain_;
	    									HeroInstance hero1 = hero;
	    									
	    									ItemSprite weaponItem1 = DungeonState.getItemEntry(hero1.heroParam.weaponItem_);
	    									
	    									if (weaponItem1.param.getItemId() == 219 && hero1.heroParam.kuswordCount_ < count) {
	    										hero1.heroParam.kuswordCount_ = count;
	    										weaponItem1.param.power_[0] = 6 + level * 2;
	    									} else {
	    										if (hero1.heroParam.weaponItem_ == ItemModule.fistfootItemId_) {
	    											ItemSprite kuswordSprite = DungeonState.createItemEntry(219, true);
	    											kuswordSprite.param.power_[0] = 6 + level * 2;
	    											hero1.equipWeapon(kuswordSprite.param);
	    											
	    											hero1.heroParam.kuswordCount_ = count;
	    											GameView.currentStage.markHeroDirty(hero1);
	    										}
	    									}
	    										
	    									break;
	    								case 122:
	    									// Number 122 follows the same pattern with item 261
	    									// and rosbowCount_, setting power_[0] to the gain.
	    									int count1 = cast.spell.power_;
	    									int skill1 = cast.spell.gain_;
	    									HeroInstance hero2 = hero;
	    										
	    									ItemSprite weaponItem2 = DungeonState.getItemEntry(hero2.heroParam.weaponItem_);
	    										
	    									if (weaponItem2.hasItemId(261) && hero2.heroParam.rosbowCount_ < count1) {
	    										hero2.heroParam.rosbowCount_ = count1;
	    										weaponItem2.param.power_[0] = skill1;
	    									} else {
	    										if (hero2.heroParam.weaponItem_ == ItemModule.fistfootItemId_) {
	    											ItemSprite rosbowSprite = DungeonState.createItemEntry(261, true);
	    											rosbowSprite.param.power_[0] = skill1;
	    											hero2.equipWeapon(rosbowSprite.param);

	    											hero2.heroParam.rosbowCount_ = count1;
	    											GameView.currentStage.markHeroDirty(hero2);
	    										}
	    									}

	    									break;
	    								case 152:
	    									PlayData.footPrint_ = cast.spell.power_;
	    									break;
	    								case 635:
	    									// Number 635 puts a new item 80 in the first free
	    									// place: the weapon slot, then the hand when handItem_
	    									// is 0, then the party's square if it can hold items;
	    									// otherwise message 4, and the break leaves the
	    									// switch.
	    									HeroInstance hero4 = hero;
	    									ItemSprite itemSprite4;
	    									if (hero4.heroParam.weaponItem_ == ItemModule.fistfootItemId_) {
	    										itemSprite4 = DungeonState.createItemEntry(80, true);
	    										hero4.equipWeapon(itemSprite4.param);

	    										GameView.currentStage.markHeroDirty(hero4);
	    									} else {
	    										if (hero4.heroParam.handItem_ == 0) {
	    											itemSprite4 = DungeonState.createItemEntry(80, true);
	    											hero4.equipHand(itemSprite4.param);

	    											GameView.currentStage.markHeroDirty(hero4);
	    										} else {
	    											if (!DungeonState.getSquare(DungeonData.partyCoord_).mapParam.canHoldItems_) {
	    												message = 4;
	    												break;
	    											}

	    											itemSprite4 = DungeonState.createItemEntry(80, true);
	    											DungeonState.getSquare(DungeonData.partyCoord_).addItem(itemSprite4.param);

	    											GameView.currentStage.setState(4);
	    										}
	    									}
	    									
	    									break;
	    								case 666:
	    									// Number 666 looks first at place 5 of the square
	    									// ahead, then at four places, taking dir1 from 3 down
	    									// to 0 turned by the party's facing as (4 + dir1 -
	    									// facing) % 4. Example: facing 1 checks places 2, 1,
	    									// 0, 3.
	    									MapPointParam point = new MapPointParam(PlayData.getPartyLevel(),
	    											DungeonState.getFrontX(),
	    											DungeonState.getFrontY());
	    									Monster monster = DungeonState.getMonsterAt(point, 5);
	    									int dir1 = 3;
	    									
	    									for (; monster == null && dir1 >= 0; dir1--) {
	    										monster = DungeonState.getMonsterAt(point, (4 + dir1 - DungeonData.partyFacing_) % 4);
	    									}
	    									
	    									if (monster != null) {
	    										SoundPlayer.play("drain.wav", -1, -1);
	    										// A result of zero or more heals the caster by that
	    										// amount and is reported; a negative one is passed
	    										// to the caster's own applyDamage.
	    										int mnsPower = monster.applyDamage(cast.spell.power_, 7);
	    										
	    										if (mnsPower >= 0) {
	    											hero.heroParam.addHealth(mnsPower);
	    											GameView.currentStage.messageView.addMessage(hero.heroParam.name_ + " drains " + mnsPower + " life from " + monster.data.name_, hero.heroParam.number_);
	    										} else {
	    											hero.applyDamage(mnsPower, 1);
	    										}
	    									} else {
	    										message = 4;
	    									}

	    									break;
	    								case 322:
	    									// Number 322 needs priest level 15, else the practice
	    									// message. Its power adds to dispell_, and stage state
	    									// 4 is set only when dispell_ was zero before.
	    									// Example: 0 + 20 equals 20 so it is set; 5 + 20 is
	    									// 25, so it is not.
	    									if (hero.heroParam.jobLevel_[3] < 15) {
	    										message = 3;
	    										DungeonState.loadedFileName = "priest";
	    										break;
	    									}

	    									PlayData.dispell_ += cast.spell.power_;
	    									
	    									if (PlayData.dispell_ != cast.spell.power_) {
	    										break;
	    									}
	    									
	    									GameView.currentStage.setState(4);
	    									
	    									break;
	    								case 325:
	    									PlayData.magicVision_ = cast.spell.power_;
	    									
	    									break;
	    								case 326:
	    									if (hero.heroParam.jobLevel_[2] == 15) {
	    										cast.spell.power_ += 10;
	    									}

	    									// Each hero's invisibleCount_ is only raised, never
	    									// lowered, and only raised heroes are marked for
	    									// redraw.
	    									for (int i = 0; i < PlayData.numHeroes_; i++) {
	    										HeroInstance hero3 = DungeonState.heroes[i];
	    										int dur = cast.spell.power_;
	    										HeroParam hParam = hero3.heroParam;

	    										if (hParam.invisibleCount_ < dur) {
	    											hParam.invisibleCount_ = dur;
	    											GameView.currentStage.markHeroDirty(hero3);
	    										}
	    									}
	    									
	    									break;
	    								case 344:
	    									DungeonState.addSlowFall(cast.spell.power_);
	    									
	    									break;
	    								case 345:
	    									DungeonState.addMagicTorch(cast.spell.power_);
	    									
	    									break;
	    								case 364:
	    									// chargeCount is likewise only raised.
	    									if (hero.chargeCount < cast.spell.power_) {
	    										hero.chargeCount = cast.spell.power_;
	    									}
	    									
	    									break;
	    								case 546:
	    									// Calls addMagicTorch with the negated power, where
	    									// numbers 4 and 345 pass it unchanged.
	    									DungeonState.addMagicTorch(-cast.spell.power_);
	    									
	    									break;
	    							}
	    						}
	    						
	    						// Success grants experience of gain - 1 plus the rune count, read
	    						// before the runes are cleared. Example: gain 3 with four runes
	    						// gives 6.
	    						if (message == 1) {
	    							hero.gainSkillXp(cast.spell.clsGain_, cast.spell.gain_ - 1 + hero.heroParam.currentSpell_.length());
	    						}
	    					}
	    				}
	    			}
	    		}
	    		
	    		// Runes are cleared after every attempt except the kept cases above: a bound part
	    		// or a missing flask.
	    		if (clearSpell) {
	    			hero.heroParam.currentSpell_ = "";
	    		}
    		}
        	
    		if (message == 0) {
    			// The second argument is spellReadyHero_ for the success message and 4 for every
    			// other one.
    			GameView.currentStage.messageView.addMessage(hero.heroParam.name_ + " mumbles nonsense.", 4);
    		} else if (message == 1) {
    			GameView.currentStage.messageView
    					.addMessage(hero.heroParam.name_ + " casts a spell.",
    							PlayData.spellReadyHero_);
    		} else if (message == 2) {
    			GameView.currentStage.messageView.addMessage(hero.heroParam.name_
                        + " needs an empty flask in hand.", 4);
    		} else if (message == 3) {
    			GameView.currentStage.messageView.addMessage(
                        hero.heroParam.name_ + " needs more practice to cast" + " that "
                                + DungeonState.loadedFileName + " spell.",
                        4);
    		} else if (message == 4) {
    			GameView.currentStage.messageView.addMessage(
                        hero.heroParam.name_ + " can't cast that now.",
                        4);
    		} else {
    			GameView.currentStage.messageView.addMessage(hero.heroParam.name_ + "'s spell fizzles.",
                        4);
    		}
    		
    		// States 1 then 2 follow every cast attempt, whatever the outcome.
    		GameView.currentStage.setState(1);
    		GameView.currentStage.setState(2);
    	}
    	
    	// Every acted-on release clears the selection and hides the preview, so the next gesture
    	// starts fresh.
    	selectedSlot = -1;
    	GameView.currentStage.touchIcon.setVisible(false);
    	return true;
    }
}
