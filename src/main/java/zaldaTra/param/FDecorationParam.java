/*
 * Stores a numbered floor decoration; only decoration number 3 also keeps a map coordinate, which
 * is saved and read only in that case. changeLevel and setMapCoord change that coordinate in
 * place, so they need coord_ to be set.
 */
package zaldaTra.param;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class FDecorationParam extends MapParam {
	public int number_; // which decoration number it is
	public MapPointParam coord_;

	public FDecorationParam() {
		super('F');
	}

	public void changeLevel(int delta, int threshold) {
		coord_.level_ += delta;
	}

	@Override
	public void load(ObjectInputStream in) throws IOException, ClassNotFoundException {
		super.load(in);
		number_ = in.readInt();
		if (number_ == 3) {
			coord_ = (MapPointParam)in.readObject();
		}
	}

	@Override
	public void save(ObjectOutputStream out) throws IOException {
		super.save(out);
		out.writeInt(number_);
		if (number_ == 3) {
			out.writeObject(coord_);
		}
	}

	public void setMapCoord(int level, int x, int y) {
		coord_.setLevelPos(level, x, y);
	}
}
