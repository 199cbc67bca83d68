// Stand-in for the support library's FragmentManager, handing on to android.app.FragmentManager.
package a.j.a;

public class j {

	public final android.app.FragmentManager fm;

	public j(android.app.FragmentManager fm) {
		this.fm = fm;
	}

	/** findFragmentByTag. */
	public e a(String tag) {
		android.app.Fragment found = fm.findFragmentByTag(tag);
		return found instanceof e ? (e) found : null;
	}
}
