/*
 * Shows a still image (mode 0) or an animated Movie (mode 1) in a 448x326 area. A touch ends the
 * dungeon: it sets DungeonState.screenState to -1, releases the dungeon and asks MainActivity for
 * scene 2. setSize must run before a movie is drawn, because it creates the buffer and canvas that
 * onBuild uses. In mode 1, playback time counts from the first drawn frame, and a touch exits only
 * after that time passes the movie's duration.
 */
package app.dungeon.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Rect;
import android.os.SystemClock;

import app.dungeon.game.DungeonState;
import com.example.zaldatra.MainActivity;

public class MoviePlayerScreen extends Scene
{

	public Bitmap staticImage;
	/**
	 * Zero means playback has not started; onBuild sets it on the first movie frame.
	 */
	public long startTime;


	public Movie movie;
	public Bitmap buffer;
	public Canvas canvas;
	public int mode;
	public boolean finished=false;

	@Override
	public void setSize(int fw, int fh)
	{
		this.bounds.set(0,0,fw,fh);
		buffer=Bitmap.createBitmap(fw,fh, Bitmap.Config.ARGB_8888);
		canvas=new Canvas(buffer);
	}

	@Override public boolean onDown(float x, float y)
	{
		switch (mode)
		{
			case 0:
				// set sleep state
				DungeonState.screenState = -1;

				DungeonState.releaseDungeon();
				MainActivity.instance.setScene(2);
				return true;
			case 1:
				// With a 3000 ms movie started at 10000, a touch at 12000 gives 2000 and is not
				// handled.
				if ((int) (SystemClock.uptimeMillis() - startTime) > movie.duration())
				{
					// set sleep state
					DungeonState.screenState = -1;

					DungeonState.releaseDungeon();
					MainActivity.instance.setScene(2);
					return true;
				}
				else
				{
					return false;
				}
				// Other modes take the touch without acting on it.
				default:
				return true;
			}
	}

	@Override
	public void release()
	{
		super.release();

		canvas = null;
		buffer.recycle();
		buffer = null;
		staticImage.recycle();
		movie = null;
		finished = false;
	}

	
	@Override
	public boolean update()
	{
		// Marks the scene for redraw only once finished is set.
		if(!finished) return false;
		dirty=true;
		return true;
	}

	@Override
	public void onBuild(DrawList gc)
	{
		Rect srcRect;
		Rect dstRect;
		int left;
		int top;
		switch (mode)
		{
			case 0:
				Bitmap img = staticImage;
				if (img != null)
				{
					// Centred in the fixed 448x326 area; a 200x100 image lands at left 124, top
					// 113.
					left = 448 / 2 - (img.getWidth() / 2);
					top = 326 / 2 - (img.getHeight() / 2);
					gc.addBitmap(img, left, top, null);
				}
				break;
			case 1:
				if (movie != null)
				{
					long currentTime = SystemClock.uptimeMillis();
					if (startTime == 0)
					{
						startTime = currentTime;
					}
					int relTime = (int) (currentTime - startTime);
					// Clamping holds the last frame once the movie has run out.
					if (relTime > movie.duration())
					{
						relTime = movie.duration();
					}
					movie.setTime(relTime);
					
					// the current frame is drawn into staticImage, then scaled onto the screen
					canvas.setBitmap(staticImage);
					movie.draw(canvas, 0.0f, 0.0f);
					canvas.setBitmap(buffer);
					
					dstRect = new Rect(0, 0, 448, 326);
					// The whole movie frame is scaled to fill the 448x326 area.
					srcRect = new Rect(0, 0, movie.width(), movie.height());
					
					gc.addBitmapScaled(staticImage, srcRect, dstRect, null);
				}
				break;
		}
	}

}
