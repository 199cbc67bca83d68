/*
 * Holds one scripted action: a type number from the eACT constants, a reusable int, and a payload
 * whose Java type depends on the type. load and save use the same layout, two ints followed by the
 * type's payload, so each case in one must match its case in the other for files to round-trip.
 */
package zaldaTra.param;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ActionParam
{
	/**
	 * Type numbers 1 to 18 as stored in files. Type 0 and any other value match no case in either
	 * switch, so only the two header ints are read or written.
	 */
	public static final int eACT_MAP_TOGGLE = 1;
	public static final int eACT_MAP_ACTIVATE = 2;
	public static final int eACT_MAP_DEACTIVATE = 3;
	public static final int eACT_NEW_CHAMPION_JOINS = 4;
	public static final int eACT_GIVE_ITEM_TO_PARTY = 5;
	public static final int eACT_HEAL_PARTY = 6;
	public static final int eACT_CHANGE_TEXT = 7;
	public static final int eACT_CHANGE_PICTURE = 8;
	public static final int eACT_PLAY_SOUND = 9;
	public static final int eACT_SET_CHOICE_VISIBLE = 10;
	public static final int eACT_SET_CHOICE_INVISIBLE = 11;
	public static final int eACT_LEARN_SPECIAL_ABILITY = 12;
	public static final int eACT_RIDDLE = 13;
	public static final int eACT_CHANGE_TEXT_COLOR = 14;
	public static final int eACT_CHANGE_TEXT_ALIGNMENT = 15;
	public static final int eACT_CHANGE_PIC_ALIGNMENT = 16;
	public static final int eACT_GAIN_EXPERINCE = 17;
	public static final int eACT_END_ACTION = 18;

	public int actionType_;  // enum 
	/**
	 * Payload by type: a MapPointParam for the three map types and heal party, a HeroParam, an
	 * Integer for the item and alignment types, a DmColor, a SpecialAbilityParam, a readObject
	 * result for the text, choice and experience types, a String for sound, picture and riddle,
	 * and nothing for end.
	 */
	public Object action_;
	
	public int reusable_;

	public ActionParam()
	{
	}

	public ActionParam( int actionType_, Object action_, int reusable_ )
	{
		this.actionType_ = actionType_;
		this.action_ = action_;
		this.reusable_ = reusable_;
	}
	
	/**
	 * Reads the two header ints, then the payload. For a type with no case, action_ keeps its
	 * earlier value.
	 */
	public void load( ObjectInputStream is )
			throws IOException, ClassNotFoundException
	{
		actionType_ = is.readInt();
		reusable_ = is.readInt();
			
		switch( actionType_ )
		{
			case eACT_MAP_DEACTIVATE: 
			case eACT_MAP_ACTIVATE: 
			case eACT_MAP_TOGGLE:
			{
				MapPointParam r = new MapPointParam();
				r.readObject( is );
				action_ = r;
				break;
			}
			
			case eACT_NEW_CHAMPION_JOINS:
			{
				HeroParam r = new HeroParam();
				r.load( is );
				action_ = r;
				break;
			}
			

			case eACT_CHANGE_PIC_ALIGNMENT:
			case eACT_CHANGE_TEXT_ALIGNMENT:
			case eACT_GIVE_ITEM_TO_PARTY:
			{
				// Stored as a boxed Integer, which save casts back.
				action_ = is.readInt();
				break;
			}
			
			case eACT_HEAL_PARTY:
			{
				MapPointParam r = new MapPointParam();
				r.readObject( is );
				action_ = r;
				break;
			}
			
			case eACT_CHANGE_TEXT_COLOR:
			{
				DmColor c = new DmColor();
				c.setColor( is.readInt() );
				action_ = c;
				break;
			}
			
			case eACT_LEARN_SPECIAL_ABILITY:
			{
				SpecialAbilityParam b = new SpecialAbilityParam();
				b.load( is );
				action_ = b;
				break;
			}
			
			case eACT_CHANGE_TEXT:
			case eACT_SET_CHOICE_INVISIBLE:
			case eACT_SET_CHOICE_VISIBLE:
			case eACT_GAIN_EXPERINCE:
			{
				// For the text type, save writes a String[], so readObject returns that array
				// here.
				action_ = is.readObject();
				break;
			}
			

			case eACT_PLAY_SOUND:
			case eACT_CHANGE_PICTURE:
			case eACT_RIDDLE:
			{
				// Read with readUTF to match writeUTF in save, which limits each string to 65535
				// encoded bytes.
				action_ = is.readUTF();
				break;
			}
			
			case eACT_END_ACTION:
			{
				break;
			}
			
		}
	}

	
	/**
	 * action_ must hold the payload type that load gives for actionType_, or the casts below throw
	 * ClassCastException.
	 */
	public void save( ObjectOutputStream os ) throws IOException
	{
		os.writeInt( actionType_ );
		os.writeInt( reusable_ );
		switch( actionType_ )
		{
			case eACT_MAP_DEACTIVATE: 
			case eACT_MAP_ACTIVATE: 
			case eACT_MAP_TOGGLE:
				( ( MapPointParam )action_ ).writeObject( os );
				break;
				
			case eACT_NEW_CHAMPION_JOINS:
				( ( HeroParam )action_ ).save( os );
				break;
			
			case eACT_CHANGE_PIC_ALIGNMENT:
			case eACT_CHANGE_TEXT_ALIGNMENT:
			case eACT_GIVE_ITEM_TO_PARTY:
				os.writeInt( ( Integer )action_ );
				break;
			
			case eACT_HEAL_PARTY:
				( ( MapPointParam )action_ ).writeObject( os );
				break;
			
			case eACT_CHANGE_TEXT_COLOR:
				os.writeInt( ( ( DmColor )action_ ).getColor() );
				break;
			
			case eACT_LEARN_SPECIAL_ABILITY:
				( ( SpecialAbilityParam )action_ ).save( os );
				break;
			
			case eACT_CHANGE_TEXT:
				os.writeObject( ( String[] )action_ );
				break;
			
			case eACT_SET_CHOICE_INVISIBLE:
			case eACT_SET_CHOICE_VISIBLE:
			case eACT_GAIN_EXPERINCE:
				os.writeObject( action_ );
				break;
			
			case eACT_PLAY_SOUND:
			case eACT_CHANGE_PICTURE:
			case eACT_RIDDLE:
				os.writeUTF( ( String )action_ );
				break;
			
			case eACT_END_ACTION:
				break;
		}
	}
}
