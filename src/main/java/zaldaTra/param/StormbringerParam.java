/*
 * Stormbringer map-cell parameters: the constructor passes '!' to MapParam, and load and save
 * append the wasUsed_ flag after the parent's stream data, so both must keep that order.
 */
package zaldaTra.param;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 *  ストームブリンガーのパラメータ
 *
 */

public class StormbringerParam extends MapParam
{
	public boolean wasUsed_;//ストームブリンガーが利用されたか否か。


	public int stormBringerItemUid_;//ストームブリンガーのアイテムUID

	public StormbringerParam()
	{
		super('!');
	}

	@Override
	public void load(ObjectInputStream iStream) throws IOException, ClassNotFoundException
	{
		super.load(iStream);

		wasUsed_ = iStream.readBoolean();
	}

	@Override
	public void save(ObjectOutputStream iStream) throws IOException
	{
		super.save(iStream);
		iStream.writeBoolean(this.wasUsed_);
	}
}
