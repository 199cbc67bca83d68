package app.util;

import android.graphics.Bitmap;

import app.dungeon.graphics.BitmapLoader;
import app.dungeon.ui.MessageLog;
import app.storage.FileStoreFactory;

/**
 * Small shared helpers: string building, path joins that load a picture or test a file in the
 * file store, posting a joined message to a log, and the integer formula a * b / c + d.
 */
public class TextUtil {

	public static StringBuilder newBuilder(String s) {
		return new StringBuilder().append(s);
	}

	public static String concat(StringBuilder sb, String a, String b) {
		return sb.append(a).append(b).toString();
	}

	public static String concat(String a, String b) {
		return a + b;
	}

	public static StringBuilder append(String a, String b, String c, String d, String e) {
		return new StringBuilder().append(a).append(b).append(c).append(d).append(e);
	}

	public static StringBuilder append(StringBuilder sb, String a, String b, String c, String d) {
		return sb.append(a).append(b).append(c).append(d);
	}

	// Uncached: the caller owns the bitmap and recycles it.
	public static Bitmap loadBitmap(StringBuilder sb, String a, String b, int sample, boolean cache) {
		return BitmapLoader.load(sb.append(a).append(b).toString(), sample, cache);
	}

	// Cached and shared.
	public static Bitmap loadBitmap(StringBuilder sb, String a, String b) {
		return BitmapLoader.load(sb.append(a).append(b).toString());
	}

	// Cached and shared.
	public static Bitmap loadBitmap(String dir, String name) {
		return BitmapLoader.load(dir + name);
	}

	public static boolean fileExists(String dir, String name) {
		return FileStoreFactory.exists(dir + name);
	}

	public static void addMessage(StringBuilder sb, String a, String b, MessageLog log, int color) {
		log.addMessage(sb.append(a).append(b).toString(), color);
	}

	// Integer arithmetic, left to right: roll(7, 3, 4, 1) = 21 / 4 + 1 = 6.
	public static int roll(int a, int b, int c, int d) {
		return a * b / c + d;
	}
}
