package com.easemob.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;

/**
 * Stand-in for the Easemob chat SDK: opens a downloaded file with whatever app views its type.
 */
public class FileUtils {

	public static void openFile(File file, Activity activity) {
		String name = file.getName();
		String ext = name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		if (mimeType == null) {
			mimeType = "*/*";
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), mimeType);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// 没有能打开该文件的应用
			Toast.makeText(activity, "没有可打开此文件的应用", Toast.LENGTH_SHORT).show();
		}
	}
}
