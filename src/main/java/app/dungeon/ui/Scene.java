/*
 * Base for on-screen elements driven by GameView's loop. Touch and key input is filtered by
 * visibility, enabled state and bounds before reaching the overridable onDown, onMove, onUp,
 * onKeyDown and onKeyUp hooks, all of which return false by default. Drawing has two phases:
 * rebuild refills drawList through onBuild only when the scene is visible and dirty, and draw
 * replays the recorded commands onto a canvas. A drawList count of 1 marks the list as built.
 */
package app.dungeon.ui;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

public class Scene {

	public boolean visible;
	public boolean enabled;
	public Rect bounds;
	public int offsetX;
	public int offsetY;
	/**
	 * Multiplies bounds for the scene size and divides touch points in isOutside.
	 */
	public float scale;

	public int getSceneWidth() {
		// Example: 480x800 bounds at scale 1.5 give a scene width of 720.
		return (int) (bounds.width() * scale);
	}

	public int getSceneHeight() {
		return (int) (bounds.height() * scale);
	}

	public DrawList drawList;
	public boolean dirty;
	public boolean touchActive = false;

	public Scene() {
		visible = true;
		enabled = true;
		dirty = true;

		offsetX = offsetY = 0;
		bounds = new Rect();
		drawList = new DrawList();
		scale = 1.0f;
	}

	public void release() {
		// After release, bounds and drawList are null; isOutside tolerates the null bounds, but
		// rebuild, draw and the touch methods must not be called on this scene again.
		bounds = null;
		drawList.clear();
		drawList = null;
	}

	public void setSize(int w, int h) {
		bounds.set(0, 0, w, h);
	}

	public boolean touchDown(float scX, float scY) {
		if (this.visible == true && this.enabled == true) {
			if (!isOutside(scX, scY)) {
				return onDown(scX, scY);
			}
		}

		// A touch on a hidden or disabled scene, or outside its bounds, clears touchActive and is
		// not consumed.
		touchActive = false;
		return false;
	}

	public boolean touchMove(float scX, float scY) {
		if (this.visible == true && this.enabled == true) {
			if (!isOutside(scX, scY)) {
				return onMove(scX, scY);
			}
		}
		touchActive = false;
		return false;
	}

	public boolean touchUp(float scX, float scY) {
		if (this.visible == true && this.enabled == true) {
			if (!isOutside(scX, scY)) {
				return onUp(scX, scY);
			}
		}
		touchActive = false;
		return false;
	}
	
	public boolean update() {
		return false;
	}

	public boolean isOutside(float x, float y) {
		if (bounds == null) {
			return false;
		}
		// The point is shifted by the offset and divided by scale before the bounds test; example:
		// offsetX 76, scale 1 and x 80 give local x 4, inside a 0..48 box. Null bounds count as
		// inside.
		return !bounds.contains((int) ((x - offsetX) / scale),
				(int) ((y - offsetY) / scale));
	}

	public void setVisible(boolean b) {
		this.visible = b;
		// Only showing marks the list dirty; hiding keeps the old list, which rebuild then leaves
		// alone.
		if (visible == true) {
			dirty = true;
		}
	}

	public boolean onDown(float scX, float scY) {
		return false;
	}

	public boolean onMove(float scX, float scY) {
		return false;
	}

	public boolean onUp(float scX, float scY) {
		return false;
	}

	public boolean onKeyDown(int keyCode) {
		return false;
	}

	public boolean onKeyUp(int keyCode) {
		return false;
	}

	public void onBuild(DrawList drawList) {
	}

	public void rebuild() {
		if (visible && dirty) {
			drawList.clear();
			onBuild(drawList);
			dirty = false;
			// mark the list as ready to be drawn
			drawList.count = 1;
		}
	}

	/**
	 * Nothing is drawn until rebuild has run once (count 1), and the method returns true either
	 * way.
	 */
	public boolean draw(Canvas canvas) {
		DrawList dl = drawList;
		if (dl.count == 1) {
			for (DrawList.DrawCommand cmd : dl.commands) {
				if (cmd == null)
					continue;
				// Kinds: 4 text at left/top, 3 line, 2 rect in clipRect, 9 whole-canvas paint, 7
				// circle with radius spare, 6 color fill, 8 matrix bitmap clipped to clipRect, 1
				// matrix bitmap, 5 srcRect scaled into clipRect, 10 rounded rect with left/top as
				// corner radii. The bitmap kinds skip null or recycled bitmaps, and unknown kinds
				// are ignored.
				switch (cmd.kind) {
				case 4:
					canvas.drawText(cmd.text, cmd.left, cmd.top, cmd.paint);
					break;
				case 3:
					canvas.drawLine(cmd.left, cmd.top, cmd.right, cmd.bottom,
							cmd.paint);
					break;
				case 2:
					canvas.drawRect(cmd.clipRect, cmd.paint);
					break;
				case 9:
					canvas.drawPaint(cmd.paint);
					break;
				case 7:
					canvas.drawCircle(cmd.left, cmd.top, cmd.spare, cmd.paint);
					break;
				case 6:
					canvas.drawColor(cmd.color);
					break;
				case 8:
					if (cmd.bitmap != null && !cmd.bitmap.isRecycled()) {
						canvas.save();
						canvas.clipRect(cmd.clipRect);
						canvas.drawBitmap(cmd.bitmap, cmd.matrix, cmd.paint);
						canvas.restore();
					}
					break;
				case 1:
					if (cmd.bitmap != null && !cmd.bitmap.isRecycled()) {
						canvas.drawBitmap(cmd.bitmap, cmd.matrix, cmd.paint);
					}
					break;
				case 5:
					if (cmd.bitmap != null && !cmd.bitmap.isRecycled()) {
						canvas.drawBitmap(cmd.bitmap, cmd.srcRect,
								cmd.clipRect, cmd.paint);
					}
					break;
				case 10:
					canvas.drawRoundRect(new RectF(cmd.clipRect.left,
							cmd.clipRect.top, cmd.clipRect.right,
							cmd.clipRect.bottom), cmd.left, cmd.top, cmd.paint);
					break;
				}
			}
		}
		return true;
	}

	public static int indexAt(Rect r[], int x, int y) {
		// Returns the first index whose rect contains the point, so the earliest rect wins on
		// overlap; an empty array gives -1.
		for (int i = 0; i < r.length; i++) {
			if (r[i].contains(x, y))
				return i;
		}
		return -1;
	}

	public int indexIntersecting(Rect r[], Rect src) {
		// Same first-match rule as indexAt, testing intersection with src instead of a point.
		for (int i = 0; i < r.length; i++) {
			if (Rect.intersects(r[i], src))
				return i;
		}
		return -1;
	}
}
