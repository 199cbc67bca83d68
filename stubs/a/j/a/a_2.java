// Stand-in for the support library's BackStackRecord: a transaction on android.app.FragmentManager.
package a.j.a;

import java.util.ArrayList;
import java.util.List;

public class a_2 {

	public final k a_5;
	private final List<a_3> ops = new ArrayList<a_3>();

	public a_2(k manager) {
		a_5 = manager;
	}

	public void a(a_3 op) {
		ops.add(op);
	}

	/** Commits the added dialogs; true allows state loss. */
	public int a(boolean allowStateLoss) {
		android.app.FragmentTransaction ft = a_5.fm.beginTransaction();
		for (a_3 op : ops) {
			if (op.cmd == 1) {
				c_2 dialog = (c_2) op.fragment;
				ft.add(dialog, dialog.A);
			}
		}
		return allowStateLoss ? ft.commitAllowingStateLoss() : ft.commit();
	}

	/** One operation; cmd 1 adds the fragment. */
	public static class a_3 {
		final int cmd;
		final e fragment;

		public a_3(int cmd, e fragment) {
			this.cmd = cmd;
			this.fragment = fragment;
		}
	}
}
