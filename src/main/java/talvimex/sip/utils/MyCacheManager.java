/*
 * Empties the app's cache directory depth first, deleting each entry after its contents so that
 * directories are already empty when their own delete runs. The cache directory itself is kept.
 */
package talvimex.sip.utils;

import android.content.Context;

import java.io.File;

/**
 * 缓存清理
 */
public class MyCacheManager {

	public static void clearCache(Context context) {
		delete(context.getCacheDir());
	}

	private static void delete(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		// listFiles() gives null for a plain file or a directory it cannot read, and that ends the
		// recursion.
		if (files == null) return;
		for (File f : files) {
			delete(f);
			f.delete();
		}
	}
}
