/*
 * Shows an event's choices as a stack of centred boxes that starts at y 326, and passes the picked
 * choice back to the EventController in square. layoutChoices must run after square is set and
 * before hitTest or onBuild, because both read choiceRects by choice index. A press stores the box
 * under the finger in selectedIndex. A release on that same box writes the choice into the
 * controller and restarts its action progress. onBuild draws an optional black backdrop, the
 * controller's own drawing, the boxes and the event text, while update only forwards to the
 * controller.
 */
package app.dungeon.ui;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import app.dungeon.game.EventController;
import zaldaTra.param.ChoiceParam;
import zaldaTra.param.EventSquareParam;

public class ChoiceMenuScreen extends Scene
{


	/**
	 * Its mapParam, cast to EventSquareParam, supplies the choices and the text, so it must be set
	 * before layout, hit testing or drawing.
	 */
	public EventController square;


	/**
	 * Holds one entry per choice index; entries for hidden choices stay null, so every reader
	 * checks shouldShow_ before touching them.
	 */
	public Rect[] choiceRects;
	public int selectedIndex = -1; // -1: 未選択

	public ChoiceMenuScreen(int fw,int fh)
	{
		// event selector
		bounds.set(0,0,fw,fh);
	}

	public void layoutChoices() {
		EventSquareParam psq = (EventSquareParam) square.mapParam;

		Paint paint = new Paint();
		paint.setTextSize(28);


		choiceRects = new Rect[psq.choices_.length];
		int startY = 326; // 画面下部からの開始位置

		for (int i = 0; i < choiceRects.length; i++)
		{
			if (psq.choices_[i].shouldShow_)
			{
				// テキストの幅高さを計算
				Rect textBounds = new Rect();
				paint.getTextBounds(psq.choices_[i].choiceName_, 0, psq.choices_[i].choiceName_.length(), textBounds);

				// Each box gets 4 px of padding on every side of the text; for example 100x20 text
				// gives a 108x28 box with left at half the scene width minus 54.
				int width = textBounds.width() + 8;
				int height = textBounds.height() + 8;
				int left = getSceneWidth() / 2 - width / 2;

				// 項目ごとに個別に Rect を作成
				choiceRects[i] = new Rect();
				choiceRects[i].left = left;
				choiceRects[i].right = left + width;
				choiceRects[i].top = startY;
				choiceRects[i].bottom = startY + height;

				// Only visible choices advance startY, so the boxes stack with 4 px gaps and no
				// holes; after that 28-high box the next one starts 32 lower.
				startY += height + 4;
			}
		}
		dirty = true;
	}

	@Override public boolean onUp(float x, float y) {
		EventController event = square;
		if (event == null)
			return false;
		EventSquareParam ep = (EventSquareParam) event.mapParam;
		int idx = hitTest(x, y);
		boolean handled = false;
		// A release counts only on the box that was pressed, so sliding from one box to another
		// selects nothing.
		if (idx != -1 && hitTest(x,y)==selectedIndex)
		{
			event.choiceIndex = selectedIndex;
			ChoiceParam c = ep.choices_[idx];
			// A choice that needs an item and takes it calls equipRequiredItem before the
			// controller goes on.
			if (c.needItemId_ != 0 && c.takeItem_)
			{
				event.equipRequiredItem(idx);
			}
			// Restarts the controller at action 0 with pause counter -1, finished cleared and
			// state 3.
			event.actionIndex = 0;
			event.pauseCounter = -1;
			event.finished = false;
			event.state = 3;
			handled = true;
		}
		return handled;
	}

	@Override public boolean onDown(float x, float y) {
		EventController event = square;
		if (event == null)
			return false;
		// A press outside every box stores -1, so the following release cannot match.
		selectedIndex = hitTest(x, y);
		return selectedIndex != -1;
	}

	public final int hitTest(float x,float y)
	{
		// A hidden or disabled scene reports no hit.
		if(!visible || !enabled) return -1;

		// screen coordinates to scene coordinates
		x-=this.offsetX;
		y-=this.offsetY;
		x/=scale;
		y/=scale;
		EventSquareParam psq = (EventSquareParam) square.mapParam;
		for (int i = 0; i < choiceRects.length; i++)
		{
			if (psq.choices_[i].shouldShow_)
			{
				if (choiceRects[i].contains((int) x, (int) y))
				{
					return i;
				}
			}
		}
		return -1;
	}

	@Override
	public void onBuild(DrawList g)
	{
		Paint paint=new Paint();
		paint.setStyle(Paint.Style.FILL);
		EventSquareParam psq = (EventSquareParam) square.mapParam;
		if(!dirty) return;

		if (psq.isBlackBack_)
		{
			paint.setColor(Color.BLACK);
			// The black fill covers only the 326 rows above where the boxes begin.
			g.addRectBounds(0, 0, getSceneWidth(), 326, paint);
		}
		square.draw(0,0,getSceneWidth(),getSceneHeight(),g);

		for (int i = 0; i < psq.choices_.length; i++)
		{
			if (psq.choices_[i].shouldShow_)
			{
				paint.setStyle(Paint.Style.FILL_AND_STROKE);
				paint.setColor(Color.rgb(200, 200, 200));
				// Three layered fills: light grey from one pixel up and left, dark grey on the
				// box, then navy from one pixel in, leaving light and dark lines along the top and
				// left edges.
				g.addRectBounds(choiceRects[i].left - 1, choiceRects[i].top - 1, choiceRects[i].right, choiceRects[i].bottom, paint);
				paint.setColor(Color.rgb(80, 80, 80));
				g.addRect(choiceRects[i], paint);
				paint.setColor(Color.rgb(55, 55, 75));
				g.addRectBounds(choiceRects[i].left + 1, choiceRects[i].top + 1, choiceRects[i].right, choiceRects[i].bottom, paint);

				paint.setTextSize(24);
				paint.setColor(Color.YELLOW);

				// Text is drawn at size 24, smaller than the 28 used for layout, with its baseline
				// 8 px above the box bottom.
				g.addText(psq.choices_[i].choiceName_, choiceRects[i].left + 4, choiceRects[i].bottom - 8, paint);
			}
		}
		if (psq.eventText_ != null)
		{
			Rect bounds = new Rect();

			paint.setTextSize(25);
			paint.setColor(psq.textColor_);
			// Only the first line is measured, so every line is spaced by that line's height plus
			// 2.
			paint.getTextBounds(psq.eventText_[0], 0, psq.eventText_[0].length(), bounds);


			int StartX;
			int StartY;
			// Align 0 ends the block near y 326 (3 lines give StartY 266), align 1 centres it
			// around 163, and any other value starts at y 20.
			if (psq.textAlign_ == 0)
			{
				StartY = 326 - psq.eventText_.length * 20;

			} else if (psq.textAlign_ == 1)
			{
				StartY = 326 / 2 - psq.eventText_.length * 10;
			} else
			{
				StartY = 20;
			}

			for (int i = 0; i < psq.eventText_.length; i++)
			{
				// Each line is centred on its own measured width.
				StartX = (int) (getSceneWidth() / 2 - (paint.measureText(psq.eventText_[i]) / 2));
				g.addText(psq.eventText_[i], StartX, (2 + bounds.height()) * i + StartY, paint);
			}

		}

	}

	@Override
	public boolean update()
	{
		try
		{
			// A NullPointerException from a missing controller or from its update is caught, and
			// the method returns false either way.
			square.update();
		}
		catch (NullPointerException e)
		{
		}

		return false;
	}


}
