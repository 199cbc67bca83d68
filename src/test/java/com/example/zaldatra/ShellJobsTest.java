package com.example.zaldatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.eldigain.zaldatra.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;

import app.dungeon.game.DungeonState;
import app.dungeon.ui.DungeonView;
import app.dungeon.ui.TitleScreen;
import app.storage.FileStoreFactory;
import zaldaTra.param.DungeonData;
import zaldaTra.param.ItemModule;
import zaldaTra.param.MapPointParam;
import zaldaTra.param.MirrorParam;
import zaldaTra.param.MonsterModule;
import zaldaTra.param.MonsterParam;
import zaldaTra.param.PlayData;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShellJobsTest {

	private static void tapButton(AppDriver d, int i) {
		TitleScreen title = (TitleScreen) d.scene();
		d.tap(title.buttonRects[i].centerX(), title.buttonRects[i].centerY());
	}

	/**
	 * A fresh start unpacks the data and shows the title; Play lists the unpacked sample; the second
	 * button opens the load dialog, and an empty slot answers "No Save Data".
	 */
	@Test
	public void titleButtonsOpenTheDungeonListAndTheLoadDialog() {
		AppDriver d = AppDriver.toTitle();
		assertNotNull(((TitleScreen) d.scene()).titleImage);
		tapButton(d, 0);
		Spinner list = d.dialog().findViewById(R.id.spn_dungeon);
		assertEquals("sample.dat", list.getSelectedItem());
		d.press("Cancel");
		tapButton(d, 1);
		assertEquals("load Select", shadowOf(d.dialog()).getTitle());
		((RadioGroup) d.dialog().findViewById(R.id.radioGroup)).check(R.id.rdo_slot3);
		d.press("Ok");
		assertEquals("Slot3 No Save Data", shadowOf((AlertDialog) d.dialog()).getMessage());
	}

	/** With no dungeon folder yet, Play opens the dungeon list empty. */
	@Test
	public void playWithNoDungeonFolderListsNoDungeon() {
		AppDriver d = AppDriver.toTitle();
		for (File f : new File(FileStoreFactory.resolve("Dungeons")).listFiles()) f.delete();
		new File(FileStoreFactory.resolve("Dungeons")).delete();
		tapButton(d, 0);
		assertEquals(0, ((Spinner) d.dialog().findViewById(R.id.spn_dungeon)).getCount());
	}

	/** Play, Ok: the sample loads with its mirrors' heroes, the hall's items and level 1's monsters. */
	@Test
	public void newGameLoadsTheSampleWithHeroesItemsAndMonsters() {
		AppDriver d = AppDriver.newGame();
		assertEquals("sample.dat", DungeonState.saveFileName);
		String[] heroes = {"Arven", "Brisa", "Corrin", "Dalla"};
		for (int i = 0; i < 4; i++) {
			assertEquals(heroes[i], ((MirrorParam) DungeonState.getSquareAt(0, 1 + i, 1).mapParam).heroParam_.name_);
		}
		assertEquals("Apple", ItemModule.getItem(DungeonState.getSquareAt(0, 2, 2).mapParam.items_.get(0)).getData().name_);
		boolean rat = false;
		for (MonsterParam m : MonsterModule.monsterParams_.values()) {
			rat |= m.coord_.equals(new MapPointParam(1, 5, 1)) && m.getData().name_.equals("Cave Rat");
		}
		assertTrue(rat);
		d.frames(20);
	}

	/** Play, Ok on a dungeon file deleted after the list showed it: the load says so in a dialog on the title instead of failing off the UI thread. */
	@Test
	public void aDungeonFileGoneBeforeItLoadsIsReported() throws Exception {
		AppDriver d = AppDriver.toTitle();
		FileStoreFactory.createStore().openOutput("Dungeons/broken.dat").close();
		tapButton(d, 0);
		Spinner list = d.dialog().findViewById(R.id.spn_dungeon);
		for (int i = 0; i < list.getCount(); i++) {
			if ("broken.dat".equals(list.getItemAtPosition(i))) {
				list.setSelection(i);
			}
		}
		new File(FileStoreFactory.resolve("Dungeons/broken.dat")).delete();
		d.press("Ok");
		d.waitFor(() -> "Dungeon Load".equals(shadowOf(d.dialog()).getTitle()));
		assertEquals("Dungeon Data Open Error: Dungeons/broken.dat", shadowOf((AlertDialog) d.dialog()).getMessage());
		assertTrue(d.frame() instanceof TitleScreen);
	}

	/** Opens the main menu from the hero sheet's options button and picks an item. */
	private static void menu(AppDriver d, String item) {
		DungeonState.activeHero = DungeonState.heroes[0];
		DungeonState.screenState = 3;
		d.frame();
		d.tap(356, 84 + 14);
		AlertDialog menu = (AlertDialog) d.dialog();
		int i = Arrays.asList("Save", "Load", "Score", "Setting").indexOf(item);
		assertEquals(item, menu.getListView().getAdapter().getItem(i));
		shadowOf(menu).clickOnItem(i);
		d.idle();
	}

	/** Save to slot 2 from the main menu, walk on, load slot 2: the party is back where it was saved. */
	@Test
	public void savesToASlotAndLoadsItBack() {
		AppDriver d = AppDriver.newGame();
		d.recruit(1);
		d.stand(3, 2, 1);
		menu(d, "Save");
		((RadioGroup) d.dialog().findViewById(R.id.radioGroup)).check(R.id.rdo_slot2);
		d.press("Ok");
		d.waitFor(() -> FileStoreFactory.exists("saves/sample.2") && !DungeonState.isWaiting);
		d.stand(5, 4, 0);
		DungeonView before = d.game();
		menu(d, "Load");
		d.press("Ok");
		d.waitFor(() -> d.frame() != before);
		assertEquals(new MapPointParam(0, 3, 2), DungeonData.partyCoord_);
		assertEquals(1, DungeonData.partyFacing_);
		assertEquals(1, PlayData.numHeroes_);
	}

	/**
	 * Two saves a minute into the game count that minute once; a save that cannot be written
	 * reaches its caller and is not counted.
	 */
	@Test
	public void savesCountPlayTimeOnceAndAFailedSaveIsNotCounted() throws IOException {
		AppDriver d = AppDriver.newGame();
		d.recruit(1);
		PlayData.scr_playTime_ = PlayData.scr_saveCnt_ = 0;
		PlayData.startTime_ = System.currentTimeMillis() - 60000;
		PlayData.saveGame(new ObjectOutputStream(new ByteArrayOutputStream()));
		PlayData.saveGame(new ObjectOutputStream(new ByteArrayOutputStream()));
		assertTrue(String.valueOf(PlayData.scr_playTime_), PlayData.scr_playTime_ < 90000);
		assertEquals(2, PlayData.scr_saveCnt_);
		ObjectOutputStream full = new ObjectOutputStream(new OutputStream() {
			int n;
			@Override
			public void write(int b) throws IOException {
				if (++n > 2000) throw new IOException("disk full");
			}
		});
		assertThrows(IOException.class, () -> PlayData.saveGame(full));
		assertEquals(2, PlayData.scr_saveCnt_);
	}

	/** Setting: OK writes the dialog's values back (footprint time, sound, difficulty, flags, UI type). */
	@Test
	public void settingsDialogAppliesItsValues() {
		AppDriver d = AppDriver.newGame();
		d.recruit(1);
		menu(d, "Setting");
		Dialog dlg = d.dialog();
		((SeekBar) dlg.findViewById(R.id.seekBar_gameSpeed)).setProgress(5);
		((SeekBar) dlg.findViewById(R.id.seekBar_sound)).setProgress(60);
		((Spinner) dlg.findViewById(R.id.spinner_difficulty)).setSelection(4);
		((Spinner) dlg.findViewById(R.id.spinner_ui)).setSelection(1);
		((CheckBox) dlg.findViewById(R.id.chk_background)).setChecked(!PlayData.isBackground_);
		boolean background = !PlayData.isBackground_;
		d.press("OK");
		assertEquals(15, DungeonState.turnDelay);
		assertEquals(60, DungeonState.soundVolume);
		assertEquals(2, DungeonState.difficulty);
		assertEquals(background, PlayData.isBackground_);
		assertEquals(1, DungeonState.uiType);
		assertEquals(1, d.activity.getSharedPreferences("zaldaTra", 0).getInt("UI_TYPE", 0));
		d.frames(2);
		// a fresh start has these
		DungeonState.turnDelay = 45;
		DungeonState.soundVolume = 100;
		DungeonState.difficulty = 0;
		PlayData.isBackground_ = !background;
	}

	/** Score: the main menu's Score shows the score screen; any tap returns to the dungeon. */
	@Test
	public void scoreScreenShowsAndAnyTapReturns() {
		AppDriver d = AppDriver.newGame();
		d.recruit(1);
		menu(d, "Score");
		d.frame();
		assertTrue(d.game().scoreView.visible);
		d.tap(200, 300);
		assertEquals(0, DungeonState.screenState);
		d.frame();
		assertFalse(d.game().scoreView.visible);
		assertTrue(d.game().viewBar.visible);
	}

	/** Back key: asks first; No stays, Yes finishes. */
	@Test
	public void backKeyAsksBeforeItQuits() {
		AppDriver d = AppDriver.toTitle();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		d.activity.dispatchKeyEvent(back);
		d.press("No");
		assertFalse(d.activity.isFinishing());
		d.activity.dispatchKeyEvent(back);
		d.press("Yes");
		assertTrue(d.activity.isFinishing());
	}

	/** The ending movie returns to the title on a tap once it has played, not before. */
	@Test
	public void endingMovieReturnsToTheTitleAfterItHasPlayed() {
		AppDriver d = AppDriver.newGame();
		DungeonState.screenState = 6;
		d.frames(2);
		assertTrue(d.game().endingView.visible);
		d.tap(200, 300);
		assertTrue(d.frame() instanceof DungeonView);
		ShadowSystemClock.advanceBy(Duration.ofMillis(d.game().endingView.movie.duration() + 1));
		d.tap(200, 300);
		assertTrue(d.frame() instanceof TitleScreen);
	}

	/** Game over shows the end picture; a tap returns to the title. */
	@Test
	public void gameOverReturnsToTheTitleOnATap() {
		AppDriver d = AppDriver.newGame();
		DungeonState.screenState = 7;
		d.frame();
		assertNotNull(d.game().endingView.staticImage);
		d.tap(200, 300);
		assertTrue(d.frame() instanceof TitleScreen);
	}
}
