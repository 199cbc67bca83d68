/*
 * Holds a pit's square, a key number and two target squares, one used with the key and one
 * without. Saving and loading keep the order coordinate, key number, key target, non-key target.
 */
package zaldaTra.param;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class FulYaPitParam extends MapParam {
	public MapPointParam coord_;
	public int keyNumber_;
	public MapPointParam keyTarget_;
	public MapPointParam nonKeyTarget_;

	public FulYaPitParam() {
		super('y');
	}

	public void changeLevel(int delta, int threshold) {
		// Each target moves by delta only when its level is at or above threshold, then is clamped
		// to 0. With threshold 3 and delta -1, a target on level 5 goes to 4, one on level 2
		// stays, and a result of -1 becomes 0.
		if (keyTarget_.level_ >= threshold) {
			keyTarget_ = new MapPointParam(keyTarget_.level_ + delta, keyTarget_.xx_, keyTarget_.yy_);
		}
		if (keyTarget_.level_ < 0) {
			keyTarget_ = new MapPointParam(0, keyTarget_.xx_, keyTarget_.yy_);
		}
		if (nonKeyTarget_.level_ >= threshold) {
			nonKeyTarget_ = new MapPointParam(nonKeyTarget_.level_ + delta, nonKeyTarget_.xx_, nonKeyTarget_.yy_);
		}
		if (nonKeyTarget_.level_ < 0) {
			nonKeyTarget_ = new MapPointParam(0, nonKeyTarget_.xx_, nonKeyTarget_.yy_);
		}
		// The pit's own coordinate is shifted by delta with no threshold test and no clamp.
		coord_ = new MapPointParam(coord_.level_ + delta, coord_.xx_, coord_.yy_);
	}

	@Override
	public void load(ObjectInputStream in) throws IOException, ClassNotFoundException {
		super.load(in);
		coord_ = (MapPointParam)in.readObject();
		keyNumber_ = in.readInt();
		keyTarget_ = (MapPointParam)in.readObject();
		nonKeyTarget_ = (MapPointParam)in.readObject();
	}

	@Override
	public void save(ObjectOutputStream out) throws IOException {
		super.save(out);
		out.writeObject(coord_);
		out.writeInt(keyNumber_);
		out.writeObject(keyTarget_);
		out.writeObject(nonKeyTarget_);
	}

	public void setMapCoord(int level, int x, int y) {
		coord_ = new MapPointParam(level, x, y);
	}
}
