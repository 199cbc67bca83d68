/*
 * Object in flight on the map, either a thrown item known by uid or a spell, with a copied
 * position, distance, direction and subsquare. The two constructors set type_. Custom Java
 * serialization hooks stream the shared fields and then only the fields of that type.
 */
package zaldaTra.param;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ProjectileParam implements Serializable {

	public static final int PROJECTILE_NON = 0;
	public static final int PROJECTILE_ITEM = 1;
	public static final int PROJECTILE_SPELL = 2;
	public MapPointParam coord_ = new MapPointParam();
	public boolean isJustThrown_ = true;
	public boolean isNotelNext_ = false;
	public boolean isEnding_ = false;
	public int type_ = 0;
	public int itemUid_ = 0;
	public SpellParam spell_ = null;
	public int dist_;
	public int direction_;
	public int subsquare_;
	public int powCount_;
	public int powDrain_;

	/**
	 * Item projectiles leave spell_ null and both power fields at 0.
	 */
	public ProjectileParam(int itemUid, MapPointParam coord, int dist, int direction, int subsquare) {
		type_ = PROJECTILE_ITEM;
		coord_ = coord.clone();
		this.dist_ = dist;
		this.direction_ = direction;
		this.itemUid_ = itemUid;
		this.subsquare_ = subsquare;
	}

	public ProjectileParam(SpellParam spell, MapPointParam coord, int dist, int direction, int subsquare) {
		type_ = PROJECTILE_SPELL;
		spell_ = spell;
		coord_ = coord.clone();
		dist_ = dist;
		direction_ = direction;
		this.subsquare_ = subsquare;
		powCount_ = 0;
		// Integer division: dist 10 and gain_ 4 give 10/4+1 = 3; a gain_ of 0 throws
		// ArithmeticException.
		powDrain_ = ((dist / spell_.gain_) + 1);
	}

	/**
	 * ObjectInputStream calls this instead of default field reading. Field initializers do not run
	 * on deserialization, so any field not read here stays 0, false or null.
	 */
	private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
		isEnding_ = ois.readBoolean();
		type_ = ois.readInt();
		coord_ = (MapPointParam)ois.readObject();
		dist_ = ois.readInt();
		direction_ = ois.readInt();
		subsquare_ = ois.readInt();
		isJustThrown_ = ois.readBoolean();
		isNotelNext_ = ois.readBoolean();

		// PROJECTILE_NON or any other type reads no extra fields; writeObject follows the same
		// switch and must stay in step.
		switch (type_) {
		case PROJECTILE_ITEM:
			itemUid_ = ois.readInt();
			break;
		case PROJECTILE_SPELL:
			spell_ = (SpellParam)ois.readObject();
			powDrain_ = ois.readInt();
			powCount_ = ois.readInt();
			break;
		}
	}

	private void writeObject(ObjectOutputStream oos) throws IOException {
		oos.writeBoolean(isEnding_);
		oos.writeInt(type_);
		oos.writeObject(coord_);
		oos.writeInt(dist_);
		oos.writeInt(direction_);
		oos.writeInt(subsquare_);
		oos.writeBoolean(isJustThrown_);
		oos.writeBoolean(isNotelNext_);

		switch (type_) {
		case PROJECTILE_ITEM:
			oos.writeInt(itemUid_);
			break;
		case PROJECTILE_SPELL:
			oos.writeObject(spell_);
			oos.writeInt(powDrain_);
			oos.writeInt(powCount_);
			break;
		}
	}

}
