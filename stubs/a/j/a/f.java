// Stand-in for the support library's FragmentActivity, handing on to android.app.Activity.
package a.j.a;

public class f extends android.app.Activity {

	private k manager;

	/** The fragment manager, as BaseDialogFragment.a(j, tag) takes it. */
	public j e() {
		if (manager == null) {
			manager = new k(getFragmentManager());
		}
		return manager;
	}

	public android.app.FragmentManager getSupportFragmentManager() {
		return getFragmentManager();
	}
}
