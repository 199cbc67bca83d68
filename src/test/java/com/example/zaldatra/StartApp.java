package com.example.zaldatra;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.dungeon.ui.GameView;

/**
 * The host's part, and no more: starts the app in Robolectric, gives GameView its surface so that
 * its own render thread runs the scenes, passes the steps given in -Dsteps to the app's input
 * handlers, and after each step writes the screen (the scene and any dialog on top) to
 * target/screens/NN.png. Steps, separated by ';': "tap X Y" (scene coordinates), "key CODE",
 * "press TEXT" (a dialog button or list entry), "type N TEXT" (into the dialog's N-th field),
 * "drag X1 Y1 X2 Y2" (down at the first point, a move and up at the second), "set N VALUE" (the
 * dialog's N-th seek bar or spinner takes that progress or selection), "wait MS". Run it with:
 * mvn -q test -Dtest=StartApp -Dsteps="..."
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w448dp-h796dp-mdpi")
public class StartApp {

	private GameView view;
	/** Set by shoot; the next posted frame is copied into it and it is cleared. */
	private volatile Bitmap wanted;

	/** The surface: a canvas for each frame; the frame's scene pixels are kept when it is posted. */
	private class Surface implements SurfaceHolder {
		private final Bitmap pixels = Bitmap.createBitmap(448, 796, Bitmap.Config.ARGB_8888);
		public void addCallback(Callback callback) {}
		public void removeCallback(Callback callback) {}
		public boolean isCreating() { return false; }
		public void setType(int type) {}
		public void setFixedSize(int width, int height) {}
		public void setSizeFromLayout() {}
		public void setFormat(int format) {}
		public void setKeepScreenOn(boolean screenOn) {}
		public Canvas lockCanvas() { return new Canvas(pixels); }
		public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
		public void unlockCanvasAndPost(Canvas canvas) {
			Bitmap into = wanted;
			if (into != null && view.scene != null) {
				Rect size = new Rect(0, 0, view.scene.getSceneWidth(), view.scene.getSceneHeight());
				new Canvas(into).drawBitmap(view.frameBitmap, size, size, null);
				wanted = null;
			}
		}
		public Rect getSurfaceFrame() { return new Rect(0, 0, 448, 796); }
		public android.view.Surface getSurface() { return null; }
	}

	@Test
	public void run() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		view = activity.gameView;
		view.holder = new Surface();
		view.surfaceCreated(view.holder);
		view.surfaceChanged(view.holder, PixelFormat.RGBA_8888, 672, 796);
		File dir = new File("target/screens");
		dir.mkdirs();
		settle(3000);
		shoot(new File(dir, "00.png"));
		String[] steps = System.getProperty("steps", "").split(";");
		int n = 1;
		for (String step : steps) {
			step = step.trim();
			if (step.isEmpty()) {
				continue;
			}
			String[] w = step.split(" ", step.startsWith("drag") ? 5 : 3);
			switch (w[0]) {
			case "tap":
				touch(activity, MotionEvent.ACTION_DOWN, Float.parseFloat(w[1]), Float.parseFloat(w[2]));
				touch(activity, MotionEvent.ACTION_UP, Float.parseFloat(w[1]), Float.parseFloat(w[2]));
				break;
			case "drag":
				touch(activity, MotionEvent.ACTION_DOWN, Float.parseFloat(w[1]), Float.parseFloat(w[2]));
				settle(100);
				touch(activity, MotionEvent.ACTION_MOVE, Float.parseFloat(w[3]), Float.parseFloat(w[4]));
				settle(100);
				touch(activity, MotionEvent.ACTION_UP, Float.parseFloat(w[3]), Float.parseFloat(w[4]));
				break;
			case "key":
				int code = Integer.parseInt(w[1]);
				activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
				activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
				break;
			case "press":
				press(step.substring(6));
				break;
			case "type":
				((EditText) views(EditText.class::isInstance, Integer.parseInt(w[1]))).setText(w[2]);
				break;
			case "set":
				View control = views(c -> c instanceof SeekBar || c instanceof Spinner, Integer.parseInt(w[1]));
				if (control instanceof SeekBar) {
					((SeekBar) control).setProgress(Integer.parseInt(w[2]));
				} else {
					((Spinner) control).setSelection(Integer.parseInt(w[2]));
				}
				break;
			case "wait":
				break;
			default:
				throw new IllegalArgumentException(step);
			}
			settle(step.startsWith("wait") ? Long.parseLong(w[1]) : 1500);
			shoot(new File(dir, String.format("%02d.png", n++)));
		}
		view.stopThread();
	}

	/** Lets the main looper (and its clock), the app's tasks and the render thread run for a while. */
	private void settle(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
	}

	private void touch(MainActivity activity, int action, float x, float y) {
		MotionEvent.PointerProperties p = new MotionEvent.PointerProperties();
		p.id = 0;
		p.toolType = MotionEvent.TOOL_TYPE_FINGER;
		MotionEvent.PointerCoords c = new MotionEvent.PointerCoords();
		c.x = x * view.scale + view.offsetX;
		c.y = y * view.scale + view.offsetY;
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, 1, new MotionEvent.PointerProperties[] {p},
				new MotionEvent.PointerCoords[] {c}, 0, 0, 1, 1, 0, 0, 0, 0);
		view.onTouchEvent(e);
		e.recycle();
	}

	private void press(String text) {
		View found = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
		if (found == null) {
			throw new IllegalArgumentException("no \"" + text + "\" on the dialog");
		}
		if (found.getParent() instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) found.getParent();
			int pos = list.getPositionForView(found);
			list.performItemClick(found, pos, list.getItemIdAtPosition(pos));
		} else {
			found.performClick();
		}
	}

	private static View find(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** The n-th view of a kind on the dialog on top, in view order. */
	private static View views(Predicate<View> kind, int n) {
		return views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), kind, new ArrayList<>()).get(n);
	}

	private static List<View> views(View v, Predicate<View> kind, List<View> out) {
		if (kind.test(v)) {
			out.add(v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				views(((ViewGroup) v).getChildAt(i), kind, out);
			}
		}
		return out;
	}

	/** Writes the last frame, with the dialog on top drawn over its middle. */
	private void shoot(File file) throws Exception {
		int w0 = view.scene == null ? 448 : view.scene.getSceneWidth();
		int h0 = view.scene == null ? 796 : view.scene.getSceneHeight();
		Bitmap frame = Bitmap.createBitmap(w0, h0, Bitmap.Config.ARGB_8888);
		wanted = frame;
		for (int i = 0; i < 200 && wanted != null; i++) {
			Thread.sleep(10);
		}
		wanted = null;
		Canvas canvas = new Canvas(frame);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			View decor = dialog.getWindow().getDecorView();
			int w = frame.getWidth() * 9 / 10;
			decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(frame.getHeight(), View.MeasureSpec.AT_MOST));
			decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
			canvas.drawColor(Color.argb(128, 0, 0, 0));
			canvas.save();
			canvas.translate((frame.getWidth() - w) / 2f, (frame.getHeight() - decor.getMeasuredHeight()) / 2f);
			decor.draw(canvas);
			canvas.restore();
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			frame.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
