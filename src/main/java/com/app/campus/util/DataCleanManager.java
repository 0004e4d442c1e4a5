/*
 * Empties the internal and external cache dirs, the temporary images folder, and the image
 * loader's memory and disk caches, while keeping the directories themselves.
 */
package com.app.campus.util;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * 清除缓存
 */
public class DataCleanManager {

	/**
	 * 清除缓存目录, the temporary images and the image cache.
	 */
	public static void cleanFileCache(Context context) {
		deleteContents(context.getCacheDir());
		File externalCache = context.getExternalCacheDir();
		if (externalCache != null) {
			deleteContents(externalCache);
		}
		deleteContents(new File(FileUtil.getSavePath(), PathUtil.TMP_IMAGES));
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();
	}

	private static void deleteContents(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			// Children are removed first because File.delete does not remove a non-empty
			// directory.
			if (f.isDirectory()) {
				deleteContents(f);
			}
			f.delete();
		}
	}
}
