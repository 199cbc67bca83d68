package app.dungeon.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.example.zaldatra.AppDriver;

import zaldaTra.param.PlayData;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SoundPlayerTest {

	/** A sound more than four squares from the party is not played; one beside it is, panned to its side. */
	@Test
	public void aSoundOutOfEarshotIsNotPlayed() {
		AppDriver.newGame();
		int before = SoundPlayer.sounds.size();
		// the party stands at (1,2) facing north
		SoundPlayer.play("dink.wav", 5, 5);
		assertEquals(before, SoundPlayer.sounds.size());
		SoundPlayer.play("dink.wav", 2, 2);
		assertEquals(before + 1, SoundPlayer.sounds.size());
		SoundHandle h = SoundPlayer.sounds.get(before);
		assertTrue(h.mediaPlayer.isPlaying());
		assertTrue(PlayData.sound_.contains(h.soundParam));
		assertTrue(h.soundParam.panR_ > h.soundParam.panL_);
	}
}
