package zaldaTra.param;

/**
 * A wall with an alcove on each face.
 */
public class AlcoveParam extends MapParam {

	public AlcoveParam() {
		super('[');
	}
}
