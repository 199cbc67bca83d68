package app.dungeon.game;

import android.media.MediaPlayer;

import app.storage.FileStoreFactory;
import zaldaTra.param.DungeonData;
import zaldaTra.param.PlayData;
import zaldaTra.param.SoundParam;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Plays the WAV files in Sounds/ of the file store. A sound at map square (x, y) is panned and
 * faded by its distance from the party; (-1, -1) plays at full volume. Live sounds are kept in
 * sounds and their parameters in PlayData.sound_, which the save holds.
 */
public class SoundPlayer {

	public static final String SOUND_DIR = "Sounds";

	public static ArrayList<SoundHandle> sounds = new ArrayList<SoundHandle>();

	public static boolean enabled = true;

	public static void play(String file, int x, int y) {
		startSound(file, x, y, 0);
	}

	// loop: 0 plays once, -1 loops until stopSound, a count above 0 repeats that many times.
	public static synchronized void startSound(String file, int x, int y, int loop) {
		if (!enabled || file == null) {
			return;
		}
		SoundParam param = new SoundParam(file, x, y, loop);
		// out of earshot
		if (!param.calcVolume(PlayData.getPartyPosX(), PlayData.getPartyPosY(), DungeonData.partyFacing_)) {
			return;
		}
		MediaPlayer mp = new MediaPlayer();
		SoundHandle handle = new SoundHandle(param, mp);
		try {
			mp.setDataSource(FileStoreFactory.resolve(SOUND_DIR + File.separator + file));
			mp.prepare();
		} catch (IOException | IllegalArgumentException | IllegalStateException | SecurityException e) {
			// a missing or unreadable file plays nothing
			e.printStackTrace();
			mp.release();
			return;
		}
		mp.setVolume(param.panL_, param.panR_);
		mp.setLooping(loop < 0);
		mp.setOnCompletionListener(handle);
		mp.start();
		sounds.add(handle);
		PlayData.sound_.add(param);
	}

	// Stops the looping sounds: at once when abrupt, otherwise each ends after its current pass.
	public static synchronized void stopSound(boolean abrupt) {
		for (int i = sounds.size() - 1; i >= 0; i--) {
			SoundHandle h = sounds.get(i);
			if (h.soundParam.loop_ == 0) {
				continue;
			}
			if (abrupt) {
				h.release();
				PlayData.sound_.remove(h.soundParam);
				sounds.remove(i);
			} else {
				h.soundParam.loop_ = 0;
				if (h.mediaPlayer != null) {
					h.mediaPlayer.setLooping(false);
				}
			}
		}
	}

	public static synchronized boolean isPlaying(SoundParam param) {
		for (SoundHandle h : sounds) {
			if (h.soundParam == param && !h.finished) {
				return true;
			}
		}
		return false;
	}

	// Once a frame: drops finished sounds and re-pans positioned ones as the party moves or turns.
	public static synchronized void update() {
		for (int i = sounds.size() - 1; i >= 0; i--) {
			SoundHandle h = sounds.get(i);
			if (h.finished || h.mediaPlayer == null) {
				h.release();
				PlayData.sound_.remove(h.soundParam);
				sounds.remove(i);
				continue;
			}
			SoundParam p = h.soundParam;
			if (p.x_ != -1 || p.y_ != -1) {
				if (p.calcVolume(PlayData.getPartyPosX(), PlayData.getPartyPosY(), DungeonData.partyFacing_)) {
					h.mediaPlayer.setVolume(p.panL_, p.panR_);
				} else {
					// out of earshot: a looping sound keeps running silently
					h.mediaPlayer.setVolume(0f, 0f);
				}
			}
		}
	}

	public static void setEnabled(boolean on) {
		enabled = on;
	}
}
