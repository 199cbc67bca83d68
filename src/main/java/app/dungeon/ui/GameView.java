/*
 * Runs the game on a SurfaceView. A render thread, started when the surface is created, loops
 * through a fixed sequence: it swaps in any scene handed over by setView, updates it, runs the
 * engine draw and sound update, rebuilds the scene's draw list, then presents it. Each scene draws
 * into an off-screen bitmap, which drawFrame scales uniformly, centers on the locked canvas and
 * then posts. The scale and offsets drawFrame computes are kept so that onTouchEvent can map
 * touches back into scene coordinates. Key and touch input reach the current scene only while it
 * is enabled.
 */
package app.dungeon.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.dungeon.game.DungeonState;
import app.dungeon.game.SoundPlayer;
import app.storage.Engine;
import app.dungeon.storage.Log2;

public class GameView extends SurfaceView implements SurfaceHolder.Callback,
		Runnable {
	public SurfaceHolder holder;
	public Bitmap frameBitmap;
	public Canvas backBuffer;

	/**
	 * Set by setView whenever a DungeonView is passed; SettingsDialog reaches the stage through
	 * it.
	 */
	public static DungeonView currentStage;

	public volatile boolean running = true;
	/**
	 * 0 before any surface, 1 after surfaceCreated, 2 after stopThread has joined the render
	 * thread.
	 */
	public int surfaceState = 0;
	public Thread renderThread;

	public float scale;
	public int offsetX, offsetY;
	public int drawWidth, drawHeight;

	/**
	 * setView writes pendingScene from any thread, and only the render thread moves it into scene
	 * at the top of a pass, so the old scene is released on the same thread that draws it.
	 */
	public volatile Scene scene = null;
	public volatile Scene pendingScene = null;

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (scene == null) {
			return super.dispatchKeyEvent(event);
		}
		switch (event.getAction()) {
		case KeyEvent.ACTION_DOWN: {
			Scene target = scene;
			int keyCode = event.getKeyCode();
			// A hidden or disabled scene does not consume the key, and its touchActive flag is
			// cleared.
			if (target.visible == true && target.enabled == true) {
				return target.onKeyDown(keyCode);
			}
			target.touchActive = false;
			return false;
		}
		case KeyEvent.ACTION_UP: {
			Scene target = scene;
			int keyCode = event.getKeyCode();
			if (target.visible == true && target.enabled == true) {
				return target.onKeyUp(keyCode);
			}
			target.touchActive = false;
			return false;
		}
		case KeyEvent.ACTION_MULTIPLE:
			return false;
		}

		return false;
	}

	public GameView(Context context) {
		super(context);
		holder = getHolder();
		holder.addCallback(this);
		holder.setFixedSize(getWidth(), getHeight());

		Engine.getInstance();

		DungeonState.gameView = this;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		renderThread = new Thread(this);
		// running is reset here because stopThread leaves it false, and each surface creation gets
		// a fresh thread.
		running = true;
		renderThread.start();
		surfaceState = 1;
		Log2.log("surface create");
	}

	public void stopThread() {
		if (renderThread != null) {
			synchronized (renderThread) {
				running = false;
			}
			try {
				// running is volatile, so the loop exits at its next check; join waits for the
				// current pass to finish, so no frame is drawn after this returns.
				renderThread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}

		this.surfaceState = 2;
		Log2.log("surface thread end");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (scene == null) {
			return super.onTouchEvent(event);
		}
		if (scene.enabled == false) {
			return super.onTouchEvent(event);
		}

		// screen coordinates mapped back into scene coordinates
		float scX = (event.getX() - offsetX) / scale;
		// Inverse of the mapping in drawFrame; example: offsetX 40 and scale 2 turn a touch at
		// x=240 into scene x=100.
		float scY = (event.getY() - offsetY) / scale;

		int toolType = event.getToolType(0);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A finger down always starts a touch, and a mouse down does so only with the primary
			// button held; other tool types get no down but still get move and up.
			if (toolType == MotionEvent.TOOL_TYPE_FINGER) {
				scene.touchDown(scX, scY);
			} else if (toolType == MotionEvent.TOOL_TYPE_MOUSE) {
				if ((event.getButtonState() & MotionEvent.BUTTON_PRIMARY) != 0) {
					scene.touchDown(scX, scY);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			scene.touchUp(scX, scY);
			break;
		case MotionEvent.ACTION_MOVE:
			scene.touchMove(scX, scY);
			break;
		}

		// With an enabled scene every touch event is consumed, even one the scene ignored.
		return true;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// The back buffer matches the surface size, so scene commands drawn beyond it are clipped.
		frameBitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		backBuffer = new Canvas(frameBitmap);
	}

	@Override
	public void run() {
		while (running) {
			try {

				// A scene change takes effect only between passes, never in the middle of update,
				// rebuild or draw.
				if (pendingScene != null) {
					if (scene != null) {
						scene.release();
					}
					scene = pendingScene;
					pendingScene = null;
				}
				if (scene != null) {
					// Scene state is updated first and rebuilt into its draw list after the engine
					// and sound steps, so the frame drawn last reflects this pass.
					scene.update();
				}
				Engine.getInstance().drawAll();
				SoundPlayer.update();
				if (scene != null) {
					scene.rebuild();
				}
				drawFrame();

			} catch (NullPointerException ee) {
			}
		}
	}

	public void drawFrame() {
		Canvas canvas = null;
		try {
			canvas = holder.lockCanvas();
			if (canvas == null)
				return;

			if (scene != null) {
				// The base Scene always returns true, so the frame is presented whenever a scene
				// is set.
				if (scene.draw(backBuffer)) {

					canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

					float sx = (float) getWidth() / (float) scene.getSceneWidth();
					float sy = (float) getHeight() / (float) scene.getSceneHeight();

					// fit the scene into the surface and center it
					scale = (sx > sy) ? sy : sx;
					drawHeight = (int) (scene.getSceneHeight() * scale);
					drawWidth = (int) (scene.getSceneWidth() * scale);
					offsetX = getWidth() / 2 - drawWidth / 2;
					offsetY = getHeight() / 2 - drawHeight / 2;

					Rect rc = new Rect(0, 0, scene.getSceneWidth(),
							scene.getSceneHeight());
					Rect dstRc = new Rect(offsetX, offsetY, drawWidth + offsetX,
							drawHeight + offsetY);
					canvas.drawBitmap(frameBitmap, rc, dstRc, null);
				}
			}

		} catch (NullPointerException ee) {
		} finally {
			// a pass cut short (no back buffer yet, the scene gone mid-draw) still posts its canvas
			if (canvas != null)
				holder.unlockCanvasAndPost(canvas);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing scene makes later passes skip update, rebuild and draw until setView supplies
		// another scene.
		scene = null;
		renderThread = null;
		Log2.log("surface Destroy");

	}

	/**
	 * The lock orders setView calls among themselves only; the render thread reads pendingScene
	 * through its volatile field.
	 */
	synchronized public void setView(Scene view) {
		
		Log2.log("surface set view");
		this.pendingScene = view;
		if(this.pendingScene instanceof DungeonView) {
			currentStage = (DungeonView) this.pendingScene;
		}
	}

}
