// Stand-in for the support library's ContextCompat.checkSelfPermission.
package a.g.e;

import android.content.Context;
import android.os.Process;

public class a_2 {

	/** 0 when the permission is granted, -1 when not. */
	public static int a(Context c, String permission) {
		return c.checkPermission(permission, Process.myPid(), Process.myUid());
	}
}
