/*
 * Describes one choice: its name, visibility and trigger flags, optional item, skill and monster
 * requirements, and an ordered list of ActionParams. load and save share one layout in which each
 * optional part is preceded by a flag or, for monsters, by needMons_ itself, so the two methods
 * must change together.
 */
package zaldaTra.param;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class ChoiceParam
{
	public String choiceName_;
	
	
	/**
	 * Neither loaded nor saved.
	 */
	public boolean shouldShow_;
	// initial show
	public boolean visible = true;
	public boolean takeItem_;
	public boolean autoTrigger_;
	public boolean needdead_;
	public ArrayList< ActionParam > actions_;
	public int needItemId_;
	public int[] needSkill_;
	
	/**
	 * -1 means no monster requirement. A value of 0 or more is followed in the file by a level and
	 * a dead flag.
	 */
	public int needMons_	= -1;
	public int needMonsLv_;

	// constructor with a name and no actions
	public ChoiceParam( String choiceName_ )
	{
		this.choiceName_ = choiceName_;
	}

	
	/**
	 * A Leave choice with one action of type 0 and reusable -1. Type 0 matches no ActionParam
	 * case, so the action saves as two ints.
	 */
	public static ChoiceParam makeLeave()
	{
		ChoiceParam c = new ChoiceParam( "Leave" );
		c.actions_ = new ArrayList< ActionParam >();
		c.actions_.add( new ActionParam( 0, null, -1 ) );
		return c;
	}
	
	// default constructor
	public ChoiceParam()
	{
	}

	
	public void load( ObjectInputStream is )
				throws IOException, ClassNotFoundException
	{
 		choiceName_ = is.readUTF();
		visible = is.readBoolean();
		autoTrigger_ = is.readBoolean();

		if( is.readBoolean() )
		{
			needItemId_ = is.readInt();
			takeItem_ = is.readBoolean();
		}

		if( is.readBoolean() )
		{
			needSkill_ = ( int[] ) is.readObject();
		}

		needMons_ = is.readInt();
		if( needMons_ >= 0 )
		{
			needMonsLv_ = is.readInt();
			needdead_ = is.readBoolean();
		}
		
		actions_ = new ArrayList< ActionParam >();
		final int numActions_ = is.readInt();
		for( int i = 0; i < numActions_; i++ )
		{
			ActionParam a = new ActionParam();
			a.load( is );
			actions_.add( a );
		}
	}
			
	
	public void save( ObjectOutputStream os ) throws IOException
	{
		os.writeUTF( choiceName_ );
		os.writeBoolean( visible );
		os.writeBoolean( autoTrigger_ );

		// An item id of 0 counts as no item, so takeItem_ is not written and reads back false in a
		// new instance.
		if( needItemId_ != 0 )
		{
			os.writeBoolean( true );
			os.writeInt( needItemId_ );
			os.writeBoolean( takeItem_ );
		}
		else
		{
			os.writeBoolean( false );
		}
			
		if( needSkill_ != null )
		{
			os.writeBoolean( true );
			os.writeObject( needSkill_ );
		}
		else
		{
			os.writeBoolean( false);
		}
			
		os.writeInt( needMons_ );
		if( needMons_ >= 0 )
		{
			os.writeInt( needMonsLv_ );
			os.writeBoolean( needdead_ );
		}
			
		// actions_ must be non-null here; the name-only constructor leaves it null.
		os.writeInt( actions_.size() );
		for( int i = 0; i < actions_.size(); i++ )
		{
			actions_.get( i ).save( os );
		}
	}
}
