package app.dungeon.game;

import android.media.MediaPlayer;

import zaldaTra.param.SoundParam;

/**
 * One playing sound: its parameters and the MediaPlayer that plays it.
 */
public class SoundHandle implements MediaPlayer.OnCompletionListener {

	public SoundParam soundParam;
	public MediaPlayer mediaPlayer;
	// Set when the last pass has ended; SoundPlayer.update then drops the handle.
	public volatile boolean finished = false;

	public SoundHandle(SoundParam soundParam, MediaPlayer mediaPlayer) {
		this.soundParam = soundParam;
		this.mediaPlayer = mediaPlayer;
	}

	// Not called for a sound that loops forever. A loop_ above 0 plays the sound loop_ more
	// times, counted in count_.
	@Override
	public void onCompletion(MediaPlayer mp) {
		if (soundParam.loop_ > 0 && soundParam.count_ < soundParam.loop_) {
			soundParam.count_++;
			mp.seekTo(0);
			mp.start();
			return;
		}
		finished = true;
	}

	public void release() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		finished = true;
	}
}
