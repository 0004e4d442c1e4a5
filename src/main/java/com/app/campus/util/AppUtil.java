package com.app.campus.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Build;
import android.util.Log;

/**
 * 常用工具类
 * 
 */
public class AppUtil {
	/**
	 * 得到AndroidManifest.xml里设置的metaData
	 * 
	 * @param key
	 *            名称
	 * @param activity
	 * @return
	 */
	public static String getMetaDataByApp(String key, Activity activity) {
		// Returns the empty string only when the package lookup fails; a missing key returns null,
		// and an app with no meta-data throws on the next step.
		String apikey = "";
		try {
			ApplicationInfo appInfo = activity.getPackageManager()
					.getApplicationInfo(activity.getPackageName(),
							PackageManager.GET_META_DATA);
			apikey = appInfo.metaData.getString(key);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return apikey;
	}

	/**
	 * 得到app version code
	 * 
	 * @param context
	 * @return
	 */
	public static int getAppVersionCode(Context context) {
		int versionCode = -1;
		try {
			// Looks up C.PKG_NAME, not the running package name, so a renamed package yields -1.
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					C.PKG_NAME, 0);
			versionCode = pi.versionCode;
		} catch (Exception e) {
			Log.e(C.LOG_TAG, e.getMessage());
		}
		return versionCode;
	}

	/**
	 * 获得app版本号
	 * 
	 * @param context
	 * @return
	 */
	public static String getAppVersionName(Context context) {
		// "-1" is returned when the lookup fails, so callers cannot tell it apart from a real
		// version name without checking.
		String versionName = "-1";
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					C.PKG_NAME, 0);
			versionName = pi.versionName;
		} catch (Exception e) {
			Log.e(C.LOG_TAG, e.getMessage());
		}
		return versionName;
	}

	/**
	 * 获取渠道名
	 * 
	 * @param ctx
	 * @return
	 */
	public static String getChannelName(Context ctx) {
		// Never throws on a null context or missing meta-data; any such case gives the empty
		// string, while a present entry without the key gives null.
		if (ctx == null) {
			return "";
		}
		String channelName = "";
		try {
			PackageManager packageManager = ctx.getPackageManager();
			if (packageManager != null) {
				// meta-data必须得到128返回才能够正确读取到，要不然始终返回的为null。注意不要将PackageManager.GET_META_DATA写成PackageItemInfo.METADATA
				ApplicationInfo applicationInfo = packageManager
						.getApplicationInfo(ctx.getPackageName(),
								PackageManager.GET_META_DATA);
				if (applicationInfo != null) {
					if (applicationInfo.metaData != null) {
						channelName = applicationInfo.metaData
								.getString(C.CHANNEL_NAME);
					}
				}

			}

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return channelName;
	}

	/**
	 * 手机品牌
	 * 
	 * @return
	 */
	public static String getDeviceBrand() {
		return Build.BRAND;
	}

	/**
	 * 手机Android版本号
	 * 
	 * @return
	 */
	public static String getDeviceOsVersion() {
		// Returns the API level as digits, for example "19", not a release name such as "4.4".
		return Build.VERSION.SDK_INT + "";
	}

	/**
	 * 手机网络类型
	 * 
	 * @param context
	 * @return
	 */
	public static String getNetworkState(Context context) {
		// The mobile and wifi states are read but not used; the result is always the empty string,
		// and a device without one of the network types gets a null state for it.
		ConnectivityManager conMan = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// mobile 3G Data Network
		NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		State mobile = mobileInfo != null ? mobileInfo.getState() : null;

		// wifi
		NetworkInfo wifiInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		State wifi = wifiInfo != null ? wifiInfo.getState() : null;

		return "";
	}
}
