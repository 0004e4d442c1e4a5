/*
 * Prepares picked images for upload. getPath turns a file or content URI into a readable file
 * path, copying the content into the cache dir when the media store gives no readable file.
 * changeBitmapPixel then decodes that file, scaled down by a power of two, so its longest side
 * fits MAX_SIDE.
 */
package com.app.campus.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 图片工具
 */
public class BitmapUtil {

	/**
	 * 上传图片的最长边 (px)
	 */
	private static final int MAX_SIDE = 1024;

	/**
	 * 根据图片的 uri 得到文件的路径 (file: or content:). When the provider gives no readable file,
	 * the stream is copied into a file in the cache dir, so the result is never null.
	 */
	public static String getPath(Context context, Uri uri) {
		// A file: URI already carries the path.
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		try {
			Cursor cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					path = cursor.getString(0);
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A blank or unreadable path falls through to copying.
		if (StringUtil.isNotBlank(path) && new File(path).canRead()) {
			return path;
		}
		// 复制到缓存文件
		File copy = new File(context.getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
		try {
			InputStream is = context.getContentResolver().openInputStream(uri);
			OutputStream os = new FileOutputStream(copy);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = is.read(buffer)) != -1) {
				os.write(buffer, 0, n);
			}
			os.close();
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return copy.getAbsolutePath();
	}

	public static Drawable getDrawable(Bitmap bitmap) {
		return new BitmapDrawable(Resources.getSystem(), bitmap);
	}

	/**
	 * 读取图片并缩小, so that its longest side is at most MAX_SIDE px.
	 */
	public static Bitmap changeBitmapPixel(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This first pass reads only the size and allocates no pixels.
		BitmapFactory.decodeFile(path, options);
		int side = Math.max(options.outWidth, options.outHeight);
		int sampleSize = 1;
		// The sample size doubles until the side fits: for a 4000 px side, 4000 and 2000 are too
		// large and 1000 fits at 4, so sampleSize is 4. An unreadable file reports -1 and stays at
		// 1.
		while (side / sampleSize > MAX_SIDE) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}
}
