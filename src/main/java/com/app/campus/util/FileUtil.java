package com.app.campus.util;

import com.app.campus.application.AppApplication;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtil {

	/**
	 * 应用根目录 (no trailing separator): C.FOLDER_NAME on the app's external storage, or in its
	 * files dir when there is none. Created if missing.
	 */
	public static String getSavePath() {
		AppApplication app = AppApplication.getInstance();
		File root = app.getExternalFilesDir(null);
		if (root == null) {
			root = app.getFilesDir();
		}
		File dir = new File(root, C.FOLDER_NAME);
		// The result of mkdirs is ignored; it also returns false when the directory already
		// exists.
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	/**
	 * 新版本安装包: always the same file, so each download overwrites it (callers pass "").
	 */
	public static File getDownloadNewApkFile(String name) {
		File apk = new File(getSavePath() + File.separator + C.FOLDER_DOWNLOAD_APK, C.FOLDER_DOWNLOAD_APK_NAME);
		// The download folder is created so the file can be written.
		apk.getParentFile().mkdirs();
		return apk;
	}

	public static boolean delete(String path) {
		// delete returns false when the file is missing or is a non-empty directory.
		return new File(path).delete();
	}
}
