/*
 * Stair-cell parameters built on the sided-wall base: the constructor passes '>' to the parent,
 * addItem moves an item's subsquare away from the wall side before recording its id, and load and
 * save add the up/down flag after the parent's stream data.
 */
package zaldaTra.param;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 *  階段のパラメータ
 *
 */

public class StairsParam extends SidedWallParam
{
	public boolean goesUp_;//上り階段

	public StairsParam()
	{
		super('>');
	}

	public void addItem(int iItemId)
	{
		ItemParam itemParam = ItemModule.getItem(iItemId);

		// 壁の向きに応じて、壁側のサブスクエアにあるアイテムを反対側のサブスクエアへ移す。
		switch(side_)
		{
			// Example: with side_ 0, an item in subsquare 0 goes to 3 and one in 1 goes to 2,
			// while items in 2 or 3 are left unchanged.
			case 0:
				switch(itemParam.subsquare_)
				{
					case 0: itemParam.subsquare_ = 3; break;
					case 1: itemParam.subsquare_ = 2; break;
				}
				break;

			case 2:
				switch(itemParam.subsquare_)
				{
					case 2: itemParam.subsquare_ = 1; break;
					case 3: itemParam.subsquare_ = 0; break;
				}
				break;

			case 1:
				switch(itemParam.subsquare_)
				{
					case 0: itemParam.subsquare_ = 1; break;
					case 3: itemParam.subsquare_ = 2; break;
				}
				break;

			default:
				switch(itemParam.subsquare_)
				{
					case 1: itemParam.subsquare_ = 0; break;
					case 2: itemParam.subsquare_ = 3; break;
				}
		}

		this.items_.add(iItemId);

	}

	@Override
	public void load(ObjectInputStream iStream) throws IOException, ClassNotFoundException
	{
		super.load(iStream);

		// This must follow super.load to match the order save writes.
		goesUp_ = iStream.readBoolean();
	}

	@Override
	public void save(ObjectOutputStream iStream) throws IOException
	{
		super.save(iStream);
		iStream.writeBoolean(this.goesUp_);
	}
}
