/*
 * Holds an end animation name and an end sound name, written and read as two UTF strings in that
 * order; both must be non-null before save since writeUTF does not accept null.
 */
package zaldaTra.param;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class GameWinParam extends MapParam {
	public String endAnim_;
	public String endSound_;

	public GameWinParam() {
		super('W');
	}

	@Override
	public void load(ObjectInputStream in) throws IOException, ClassNotFoundException {
		super.load(in);
		endAnim_ = in.readUTF();
		endSound_ = in.readUTF();
	}

	@Override
	public void save(ObjectOutputStream out) throws IOException {
		super.save(out);
		out.writeUTF(endAnim_);
		out.writeUTF(endSound_);
	}
}
