/*
 * A SidedWallParam built with 'D' that adds one int, written and read right after the parent's
 * fields in both directions.
 */
package zaldaTra.param;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class DecorationParam extends SidedWallParam
{
	public int number_;

	public DecorationParam()
	{
		super( 'D' );
	}
	
	@Override
	public void load( ObjectInputStream is ) throws IOException, ClassNotFoundException
	{
		super.load( is );
		number_ = is.readInt();
	}
	
	@Override
	public void save( ObjectOutputStream os ) throws IOException
	{
		super.save( os );
		os.writeInt( number_ );
	}
}
