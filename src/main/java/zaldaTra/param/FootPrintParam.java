/*
 * Marks a coordinate with a counter that fades by one per update; readObject and writeObject keep
 * the order coordinate, counter.
 */
package zaldaTra.param;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class FootPrintParam implements Serializable {

	public static final long serialVersionUID = 3318860712265347091L;

	public MapPointParam coord_;
	public int counter_ = 0;

	public FootPrintParam(MapPointParam coord, int counter) {
		coord_ = coord.clone();
		counter_ = counter;
	}

	public void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		coord_ = (MapPointParam)in.readObject();
		counter_ = in.readInt();
	}

	public void setPower(int power) {
		// Only ever raises the counter: 5 with power 3 stays 5, with power 8 becomes 8.
		counter_ = Math.max(counter_, power);
	}

	public boolean update() {
		// The counter floors at 0, so from 1 the call sets 0 and returns false, and from 0 it
		// stays 0.
		counter_ = Math.max(counter_ - 1, 0);
		return counter_ != 0;
	}

	public void writeObject(ObjectOutputStream out) throws IOException {
		out.writeObject(coord_);
		out.writeInt(counter_);
	}
}
