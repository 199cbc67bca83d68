/*
 * Scene that keeps at most three text lines and draws them top to bottom, each colored by an index
 * into messageColors. addMessage wraps text that is 450 pixels wide or wider into several lines,
 * drops the oldest lines, and marks the scene dirty so onBuild redraws.
 */
package app.dungeon.ui;

import android.graphics.Color;
import android.graphics.Paint;

import app.dungeon.game.DungeonState;

import java.util.Vector;

public class MessageLog extends Scene
{
	public class Message
	{
		public String	text;
		public int		colorIndex;
	}
	
	/**
	 * colorIndex must be 0 to 5, because onBuild indexes this array with it directly.
	 */
	public static final int[] messageColors = 
	{
		0xff00ff00, 0xffffff00, 0xffff0000,
		0xff4646ff, 0xffffffff,
		0xffff0000
	};

	public Paint textPaint;
	public Vector<Message> messages = new Vector<Message>();
	
	public int messageIndex = 0;
	
	
	public 
	MessageLog ()
	{
		textPaint = new Paint ();
		textPaint.setAntiAlias(DungeonState.isPaused);
		textPaint.setTextSize(24);
		
		setSize (450, 100);
		addMessage ("Welcome", 4);
	}

	public
	void addMessage(String text, int colorIndex)
	{
		int visible_messages =
				3;

		float totalLength = textPaint.measureText(text);
		// long messages are wrapped at word boundaries
		if(totalLength < 450.0f)
		{
			Message message = new Message();
			message.text = text;
			message.colorIndex = colorIndex;
			messages.add(message);
		}
		else
		{
			String strArray[] = text.split(" ");
			String oneTemp = "";
			totalLength = 0.0f;
			Message message;

			// A line is flushed before the word that would bring it to 450 pixels or more, and
			// each word keeps a trailing space; if the first word alone is that wide, an empty
			// line is added first.
			for(String item : strArray)
			{
				float tempLength = textPaint.measureText(item);
				if(450.0f <= (totalLength + tempLength))
				{
					message = new Message();
					message.text = oneTemp;
					message.colorIndex = colorIndex;
					messages.add(message);
					oneTemp = "";
				}
				oneTemp+=item+" ";
				totalLength = textPaint.measureText(oneTemp);
			}

			message = new Message();
			message.text = oneTemp;
			message.colorIndex = colorIndex;
			messages.add(message);
		}

		// drop the oldest lines while the log holds more than it shows
		while(visible_messages < messages.size())
			messages.remove(0);

		dirty			= true;
	}

	@Override
	public
	void onBuild (DrawList drawList_)
	{
		// The first baseline at 24 fits the 24-point text, and lines are 25 apart, so three lines
		// span about 74 of the 100 pixels.
		int yoff = 24;

		for (int i = 0; i < messages.size (); i ++)
		{
			textPaint.setColor	(messageColors [messages.get (i).colorIndex]);
			drawList_.addShadowedText (messages.get (i).text, 00, yoff, textPaint, Color.BLACK, 1);

			yoff += 25;
		}	
	}
}
