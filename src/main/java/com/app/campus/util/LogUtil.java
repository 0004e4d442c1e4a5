/*
 * Writes debug messages under the "log" tag; the three-argument form brackets one HTTP call's
 * method, URL and parameters between start and end marker lines, printing "null" for a missing URL
 * or params.
 */
package com.app.campus.util;

import android.util.Log;

import com.loopj.android.http.RequestParams;

public class LogUtil {
	
	public static void out(String msg) {
		Log.d("log", msg);
	}
	
	public static void out(String methodTypeStr, String url, RequestParams params) {
		
		Log.d("log", "ITF ###################################Start");
		Log.d("log", "ITF methodTypeStr:" + methodTypeStr);
		Log.d("log", "ITF url:" + (url == null ? "null" : url));
		Log.d("log", "ITF params:" + (params ==null ? "null" : params.toString()));
		Log.d("log", "ITF methodTypeStr:" + methodTypeStr);
		Log.d("log", "ITF ###################################End \n");
	}
	
	public static void outSuccess(String url) {
		
		Log.d("log", "call url [ " + url + " ] is successfull");
	}
}
