// Stand-in for the support library's ActivityCompat.requestPermissions.
package a.g.d;

import android.app.Activity;

public class a_2 {

	/** The answer arrives in the activity's onRequestPermissionsResult. */
	public static void a(Activity activity, String[] permissions, int requestCode) {
		activity.requestPermissions(permissions, requestCode);
	}
}
