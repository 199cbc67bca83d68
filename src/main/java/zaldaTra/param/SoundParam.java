/*
 * Sound clip at a map square with a loop setting. calcVolume turns the listener's square and
 * facing into left and right channel levels. Only clip, position and loop are streamed.
 */
package zaldaTra.param;

import app.dungeon.game.DungeonState;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SoundParam implements Serializable {

	public static final long serialVersionUID = -3296796869022467921L;

	public String clipFile_;

	public int x_;
	public int y_;
	public int loop_;

	public float panR_;
	public float panL_;
	public int count_;

	public SoundParam(String clip, int x, int y, int loop) {
		clipFile_ = clip;
		x_ = x;
		y_ = y;
		loop_ = loop;
	}

	public boolean calcVolume(int xx, int yy, int dir) {

		// distance at which the sound fades out
		final double MAX = 4.0;

		double rate = 1.0;
		panR_ = 1.0f;
		panL_ = 1.0f;
		// Position -1,-1 marks a sound with no place: full rate and no pan.
		if ((x_ != -1) || (y_ != -1)) {
			int diffX = x_ - xx;
			int diffY = y_ - yy;

			if ((diffX != 0) || (diffY != 0)) {
				// Volume falls linearly over 4 squares: offset 2,0 gives 0.5, while offset 3,4 is
				// 5 away, giving rate -0.25, so the sound is dropped.
				rate = 1.0 - ((Math.sqrt(diffX * diffX + diffY * diffY) / MAX));
			}

			if (rate < 0) {
				return false;
			}

			// Cuts one channel by 0.75 by facing and offset: facing north with the source at
			// larger x leaves panL_ at 0.25. Other dir values add no pan.
			switch (dir) {

			case Def.DIR_NORTH:
				if (diffX > 0) {
					panL_ -= 0.75f;
				} else if (diffX < 0) {
					panR_ -= 0.75f;
				}
				break;
			case Def.DIR_WEST:
				if (diffY > 0) {
					panR_ -= 0.75f;
				} else if (diffY < 0) {
					panL_ -= 0.75f;
				}
				break;

			case Def.DIR_SOUTH:
				if (diffX > 0) {
					panR_ -= 0.75f;
				} else if (diffX < 0) {
					panL_ -= 0.75f;
				}
				break;

			case Def.DIR_EAST:
				if (diffY > 0) {
					panL_ -= 0.75f;
				} else if (diffY < 0) {
					panR_ -= 0.75f;
				}
				break;
			}
		}

		// soundVolume is taken as a percentage: 50 halves both channels.
		float volBase = DungeonState.soundVolume / 100.0f;
		// With soundVolume 50 and rate 0.5, volume is 0.25, so a full channel ends at 0.25.
		float volume = (float)(volBase * rate);
		panL_ *= volume;
		panR_ *= volume;

		return true;
	}

	public void readObject(ObjectInputStream ois) throws IOException {
		clipFile_ = ois.readUTF();
		x_ = ois.readInt();
		y_ = ois.readInt();
		loop_ = ois.readInt();
	}

	public void writeObject(ObjectOutputStream oos) throws IOException {
		oos.writeUTF(clipFile_);
		oos.writeInt(x_);
		oos.writeInt(y_);
		oos.writeInt(loop_);
	}

}
