package zaldaTra.param;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A special ability a hero has learned: what it casts, what it costs and what it needs.
 */
public class SpecialAbilityParam implements Serializable {
	public static final long serialVersionUID = -2215879436012274315L;

	public String name_ = "";
	/** Job levels (f, n, w, p) needed before it can be used. */
	public int[] jobLevelneed_ = new int[4];
	/** Turns left until it can be used again. */
	public int count_;
	/** Turns to wait after each use. */
	public int speed_;
	public int mana_;
	public int power_;
	public char classGain_ = 'f';
	/** Extra data handed to the cast, or null. */
	public Object data_;
	public String sound_ = "";

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		load(in);
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		save(out);
	}

	/** The action that HeroInstance.castSpell runs; an ability is named after its action. */
	public String getActionName() {
		return name_;
	}

	public void load(ObjectInputStream in) throws IOException, ClassNotFoundException {
		name_ = in.readUTF();
		jobLevelneed_ = (int[]) in.readObject();
		speed_ = in.readInt();
		mana_ = in.readInt();
		power_ = in.readInt();
		classGain_ = in.readChar();
		data_ = in.readObject();
		sound_ = in.readUTF();
	}

	public void save(ObjectOutputStream out) throws IOException {
		out.writeUTF(name_);
		out.writeObject(jobLevelneed_);
		out.writeInt(speed_);
		out.writeInt(mana_);
		out.writeInt(power_);
		out.writeChar(classGain_);
		out.writeObject(data_);
		out.writeUTF(sound_);
	}
}
