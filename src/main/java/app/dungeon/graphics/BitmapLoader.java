package app.dungeon.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.storage.FileStoreFactory;

import java.util.HashMap;

/**
 * Decodes pictures from the file store. load(path) shares one cached bitmap per path until
 * release(path); load(path, sample, false) decodes a fresh bitmap that the caller owns and recycles.
 * A missing or undecodable file gives null and leaves nothing in the cache.
 */
public class BitmapLoader {

	public static HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();

	public static Bitmap load(String path) {
		return load(path, 1, true);
	}

	// sample is the decode's inSampleSize (1 = full size). With keep set, it acts as load(path)
	// and the bitmap is shared through the cache instead of being owned by the caller.
	public static synchronized Bitmap load(String path, int sample, boolean keep) {
		if (keep) {
			Bitmap bm = cache.get(path);
			if (bm == null) {
				bm = decode(path, sample);
				if (bm != null) {
					cache.put(path, bm);
				}
			}
			return bm;
		}
		return decode(path, sample);
	}

	// Drops the cached bitmap, so the next load re-reads the file. The bitmap is not recycled:
	// squares that share it may still draw it. An unknown path is ignored.
	public static synchronized void release(String path) {
		cache.remove(path);
	}

	public static Bitmap decode(String path, int sample) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		// decodeFile returns null for a missing or undecodable file.
		return BitmapFactory.decodeFile(FileStoreFactory.resolve(path), opts);
	}
}
