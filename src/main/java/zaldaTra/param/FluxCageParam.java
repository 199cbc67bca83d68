/*
 * Tracks a cage at a map coordinate with a mirror flag and a counter that update advances until it
 * passes 100. readObject and writeObject keep the order coordinate, count, mirror flag.
 */
package zaldaTra.param;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class FluxCageParam implements Serializable {
    public static final long serialVersionUID = -6021383281334700031L;
    public MapPointParam coord_ = null;
	public boolean isMirrored_;
	public int count_;

	public FluxCageParam() {
	}

	public FluxCageParam(MapPointParam coord) {
		coord_ = coord.clone();
		isMirrored_ = false;
		count_ = 0;
	}

	public void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		coord_ = (MapPointParam)in.readObject();
		count_ = in.readInt();
		isMirrored_ = in.readBoolean();
	}

	public boolean update() {
		// The counter is raised before the test: starting at 0, the hundredth call returns true
		// and the 101st returns false.
		return ++count_ <= 100;
	}

	public void writeObject(ObjectOutputStream out) throws IOException {
		out.writeObject(coord_);
		out.writeInt(count_);
		out.writeBoolean(isMirrored_);
	}
}
