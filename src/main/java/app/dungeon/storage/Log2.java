package app.dungeon.storage;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Debug log: each message is kept in lines and written to android.util.Log.
 */
public class Log2 {

	public static final String TAG = "Log2";

	public static List<String> lines = Collections.synchronizedList(new ArrayList<String>());

	// The last line logged.
	public static String current = "";

	public static void log(String msg) {
		current = msg;
		lines.add(msg);
		Log.d(TAG, msg);
	}
}
