package zaldaTra.param;

/**
 * A OneAlcoveParam whose constructor only passes 'a' to its parent.
 */
public class AltarParam extends OneAlcoveParam
{
	public AltarParam()
	{
		super( 'a' );
	}
}
