// Stand-in for the ad library's initializer; initializing does nothing.
package b.b.b.a.f.a;

import android.content.Context;

public class r42 {

	private static final r42 INSTANCE = new r42();

	public static r42 a() {
		return INSTANCE;
	}

	public void a(Context context, String appId, b.b.b.a.a.q.c_2 listener) {
	}
}
