/*
 * Holds seven integer character stats that can be summed, clamped to minimums, reset to zero,
 * copied and tested for any nonzero value. Java serialization is customized so that writeObject
 * writes the seven ints in a fixed order, and readObject must read them back in exactly that
 * order.
 */
package zaldaTra.param;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 *  ステータスのパラメータ
 *
 */

public class StatusParam implements Serializable,Cloneable
{
	public static final long serialVersionUID=7849714607723640468L;

	public int strength_;//腕力
	public int vitality_;//生命力
	public int dexterity_;//敏捷
	public int intelligence_;//知力
	public int wisdom_;//知恵
	public int defense_;//防御
	public int magicResist_;//魔法耐性

	/**
	 * No default field data is read, so the stream holds only these seven ints, and reordering
	 * either method breaks reading what the other wrote.
	 */
	private void readObject(ObjectInputStream iStream) throws IOException
	{
		strength_=iStream.readInt();
		vitality_=iStream.readInt();
		dexterity_=iStream.readInt();
		intelligence_=iStream.readInt();
		wisdom_=iStream.readInt();
		defense_=iStream.readInt();
		magicResist_=iStream.readInt();
	}

	private void writeObject(ObjectOutputStream iStream) throws IOException
	{
		iStream.writeInt(strength_);
		iStream.writeInt(vitality_);
		iStream.writeInt(dexterity_);
		iStream.writeInt(intelligence_);
		iStream.writeInt(wisdom_);
		iStream.writeInt(defense_);
		iStream.writeInt(magicResist_);
	}

	/**
	 * Each field of iParam is added with no clamping, so results can fall below the minimums until
	 * clampStatus is called.
	 */
	public void add(StatusParam iParam)
	{
		strength_+=iParam.strength_;
		vitality_+=iParam.vitality_;
		dexterity_+=iParam.dexterity_;
		intelligence_+=iParam.intelligence_;
		wisdom_+=iParam.wisdom_;
		defense_+=iParam.defense_;
		magicResist_+=iParam.magicResist_;
	}

	public void clampStatus()
	{
		// 値が1未満になった時は最低値(魔法耐性は0、それ以外は1)に戻しておく。
		if( strength_ <1 )
			strength_ = 1;
		if( vitality_ < 1 )
			vitality_ = 1;
		if( dexterity_< 1 )
			dexterity_= 1;
		if( intelligence_ < 1 )
			intelligence_ = 1;
		if( wisdom_ < 1 )
			wisdom_ = 1;
		if( defense_ < 1 )
			defense_ = 1;
		// Example: a magicResist_ of -2 becomes 0, while a strength_ of -2 becomes 1.
		if( magicResist_ < 1 )
			magicResist_ = 0;

	}


	@Override
	public StatusParam clone()
	{
		StatusParam retparam;
		try{
			// Object.clone copies the fields directly, and since all of them are ints, the copy is
			// independent of this one.
			retparam = (StatusParam)super.clone();
		}
		catch( CloneNotSupportedException cnse )
		{
			cnse.printStackTrace();
			retparam=null;
		}
		return retparam;
	}

	public void init()
	{
		strength_ = 0;
		vitality_ = 0;
		dexterity_ = 0;
		intelligence_ = 0;
		wisdom_ =0;
		defense_ = 0;
		magicResist_=0;
	}

	/**
	 * This returns false only when all seven fields are zero, as right after init.
	 */
	public boolean isValid()
	{
		// いずれかの値が0以外なら有効。
		if( strength_ != 0)
			return true;
		if( vitality_ != 0)
			return true;
		if( dexterity_ != 0)
			return true;
		if( intelligence_ != 0)
			return true;
		if( wisdom_ != 0)
			return true;
		if( defense_ != 0)
			return true;
		if( magicResist_ != 0)
			return true;
		else
			return false;
	}
}
