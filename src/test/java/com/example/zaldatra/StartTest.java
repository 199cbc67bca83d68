package com.example.zaldatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.dungeon.game.DungeonState;
import app.dungeon.ui.TitleScreen;
import app.storage.FileStoreFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	/** From launch: the file check unpacks the data, and the title screen shows its art. */
	@Test
	public void launchUnpacksTheDataAndShowsTheTitle() {
		AppDriver d = AppDriver.toTitle();
		TitleScreen title = (TitleScreen) d.scene();
		assertNotNull(title.titleImage);
		assertTrue(FileStoreFactory.exists2("Dungeons/sample.dat"));
	}

	@Test
	public void newGameLoadsTheSampleDungeon() {
		AppDriver d = AppDriver.newGame();
		assertEquals("sample.dat", DungeonState.saveFileName);
		d.frames(20);
	}
}
