/*
 * A scroll item holding message lines, which are stored after the ItemParam fields.
 */
package zaldaTra.param;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 巻物用のパラメータ
 */
public class ItemScrollParam extends ItemParam {
	
	public String[] message_;
	
	private void readObject(ObjectInputStream in)  throws IOException, ClassNotFoundException {
		super.load(in);
		message_ = (String[])in.readObject();
	}
	private void writeObject(ObjectOutputStream out) throws IOException {
		super.save(out);
		out.writeObject(message_);
	}
	
	public ItemScrollParam(final int uid, final String[] message) {
		super(uid, Def.ITEM_SCROLL);
		message_ = message;
		// The message constructor places the scroll at random xx_ and yy_, each 0 to 4. The
		// uid-only constructor leaves message_ null and the position at 0.
		xx_ = (int)(Math.random() * 5);
		yy_ = (int)(Math.random() * 5);
	}
	
	public ItemScrollParam(final int uid) {
		super(uid, Def.ITEM_SCROLL);
	}

}
