package com.app.campus.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 系统信息
 */
public class SysUtil {

	/**
	 * 屏幕宽度 (px)
	 */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 设备号; "" when it cannot be read (no permission, or newer Android).
	 */
	public static String getImei(Context context) {
		// Any failure, including the SecurityException thrown without the phone-state permission,
		// becomes "" instead of propagating.
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return tm.getDeviceId();
		} catch (Exception e) {
			return "";
		}
	}
}
