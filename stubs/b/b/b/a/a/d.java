// Stand-in for the ad library's AdRequest; it carries nothing.
package b.b.b.a.a;

public class d {

	/** The request builder. */
	public static class a_2 {
		public d a() {
			return new d();
		}
	}
}
