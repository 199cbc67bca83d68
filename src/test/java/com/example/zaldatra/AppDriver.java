package com.example.zaldatra;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.Button;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.dungeon.game.DungeonState;
import app.dungeon.game.HeroInstance;
import zaldaTra.param.MapPointParam;
import zaldaTra.param.PlayData;
import app.dungeon.graphics.BitmapLoader;
import app.dungeon.ui.DungeonView;
import app.dungeon.ui.GameView;
import app.dungeon.ui.Scene;
import app.dungeon.ui.TitleScreen;
import app.storage.Engine;
import app.storage.FileStoreFactory;
import app.dungeon.game.SoundPlayer;

/**
 * Drives the app the way its host does: MainActivity through its lifecycle, then GameView's
 * render pass (swap in the pending scene, update, rebuild, draw) one frame at a time, with touches
 * given to the scene in scene coordinates.
 */
public class AppDriver {

	public final ActivityController<MainActivity> controller;
	public final MainActivity activity;
	public final Bitmap screen = Bitmap.createBitmap(672, 796, Bitmap.Config.ARGB_8888);

	private AppDriver() {
		// A test sandbox keeps the statics of the tests before it; a fresh start has none.
		DungeonState.initialized = false;
		DungeonState.isLocked = false;
		DungeonState.isSlowFalling = false;
		BitmapLoader.cache.clear();
		FileStoreFactory.setRootDir(null);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		// The host's media player knows no files until told; every sound file here is playable.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	/** Launches the app and waits until the file check has unpacked the data and the title shows. */
	public static AppDriver toTitle() {
		AppDriver d = new AppDriver();
		d.waitFor(() -> d.frame() instanceof TitleScreen);
		return d;
	}

	/** One pass of GameView's render loop. */
	public Scene frame() {
		GameView v = activity.gameView;
		if (v.pendingScene != null) {
			if (v.scene != null) {
				v.scene.release();
			}
			v.scene = v.pendingScene;
			v.pendingScene = null;
		}
		Scene s = v.scene;
		if (s != null) {
			s.update();
			Engine.getInstance().drawAll();
			SoundPlayer.update();
			s.rebuild();
			s.draw(new Canvas(screen));
		}
		return s;
	}

	public void frames(int n) {
		for (int i = 0; i < n; i++) {
			frame();
			idle();
		}
	}

	public Scene scene() {
		return activity.gameView.scene;
	}

	public DungeonView game() {
		return GameView.currentStage;
	}

	/** A press and release at scene coordinates, then one frame. */
	public void tap(int x, int y) {
		scene().touchDown(x, y);
		scene().touchUp(x, y);
		idle();
		frame();
	}

	public void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the main looper and the app's background tasks run until the condition holds. */
	public void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public Dialog dialog() {
		idle();
		return ShadowDialog.getLatestDialog();
	}

	/** Presses the button with this text on the dialog on top. */
	public void press(String text) {
		Dialog d = dialog();
		for (int id : new int[] {android.R.id.button1, android.R.id.button2, android.R.id.button3}) {
			Button b = d.findViewById(id);
			if (b != null && text.contentEquals(b.getText())) {
				b.performClick();
				idle();
				return;
			}
		}
		throw new AssertionError("no button " + text);
	}

	/** From the title: Play, OK on the dungeon list, and wait for the dungeon view. */
	public static AppDriver newGame() {
		AppDriver d = toTitle();
		TitleScreen title = (TitleScreen) d.scene();
		d.tap(title.buttonRects[0].centerX(), title.buttonRects[0].centerY());
		d.press("Ok");
		d.waitFor(() -> d.frame() instanceof DungeonView);
		DungeonState.random = new java.util.Random(1); // the same rolls on every run
		return d;
	}

	/** Puts the party at (x, y) on level 0 of the sample, facing the given way, and redraws. */
	public void stand(int x, int y, int facing) {
		DungeonState.moveParty(new MapPointParam(0, x, y));
		DungeonState.setPartyFacing(facing);
		game().setState(-1);
		frame();
	}

	/**
	 * Recruits the hero of the sample's mirror at (x, 1): the party stands below it facing it,
	 * the mirror is tapped in the 3-D view, then Resurrect on the mirror sheet.
	 */
	public HeroInstance recruit(int x) {
		stand(x, 2, 0);
		tap(221, 204);
		frame();
		tap(262, 245);
		frames(2);
		return DungeonState.heroes[PlayData.numHeroes_ - 1];
	}
}
