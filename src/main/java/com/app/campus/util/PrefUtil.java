/*
 * Persists three groups of values, each in its own SharedPreferences file named by a constant: a
 * first-login flag, the mobile number, and the login user id with its token. Each setter and
 * clearer opens its file, edits it and commits. Each getter falls back to a default when the key
 * is absent. A null context turns setters into no-ops and makes getters return true, null or a
 * null LoginResult.
 */
package com.app.campus.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.campus.model.LoginResult;

public class PrefUtil {
	private static final String IS_FIRST_LOGIN = "IS_FIRST_LOGIN";
	private static final String MOBILE_NO = "MOBILE_NO";
	private static final String LOGIN_RESULT = "LOGIN_RESULT";

 	public static void setFirstStatus(Context context){
		if (context != null){
			SharedPreferences preferences = context.getSharedPreferences(IS_FIRST_LOGIN, context.MODE_APPEND);
			SharedPreferences.Editor edit = preferences.edit();

			// Once stored, the flag stays false; getFirstStatus reports true only while this has
			// never run.
			edit.putBoolean("loginStatus", false);

			// commit writes synchronously, so the value is saved when this method returns.
			edit.commit();
		}
	}

 	/**
 	 * 是否首次登录
 	 * @param context
 	 * @return
 	 */
	public static Boolean getFirstStatus(Context context){
		boolean result = true;

		if (context != null){
			SharedPreferences preferences = context.getSharedPreferences(IS_FIRST_LOGIN, context.MODE_PRIVATE);
			result = preferences.getBoolean("loginStatus", true);
		}
		return result;
	}

	public static void clearMobileNo(Context context){
		if (context != null){
			SharedPreferences preferences = context.getSharedPreferences(MOBILE_NO, context.MODE_APPEND);
			SharedPreferences.Editor edit = preferences.edit();

			edit.remove("mobileNo");

			edit.commit();
		}
	}

	public static void setMobileNo(Context context, String mobileNo){
		if (context != null){
			SharedPreferences preferences = context.getSharedPreferences(MOBILE_NO, context.MODE_APPEND);
			SharedPreferences.Editor edit = preferences.edit();

			edit.putString("mobileNo", mobileNo);

			edit.commit();
		}
	}

	/**
	 * 获得手机号码
	 * @param context
	 * @return
	 */
	public static String getMobileNo(Context context){
		String mobileNo = null;

		if (context != null){
			SharedPreferences preferences = context.getSharedPreferences(MOBILE_NO, context.MODE_PRIVATE);
			// An unset or cleared number reads as an empty string; null comes back only for a null
			// context.
			mobileNo = preferences.getString("mobileNo", "");
		}
		return mobileNo;
	}

	public static void clearLoginResult(Context context){
		if (context != null){
			SharedPreferences preferences = context.getSharedPreferences(LOGIN_RESULT, context.MODE_APPEND);
			SharedPreferences.Editor edit = preferences.edit();

			edit.remove("userId");
			// After clearing, getLoginResult still returns an object, with an empty user id and
			// token.
			edit.remove("token");

			edit.commit();
		}
	}

	public static void setLoginResult(Context context, LoginResult loginResult){
		if (context != null){
			SharedPreferences preferences = context.getSharedPreferences(LOGIN_RESULT, context.MODE_APPEND);
			SharedPreferences.Editor edit = preferences.edit();

			// loginResult must be non-null whenever context is.
			edit.putString("userId", loginResult.getUserId());
			edit.putString("token", loginResult.getToken());

			edit.commit();
		}
	}

	/**
	 * 获得登录返回信息
	 * @param context
	 * @return
	 */
	public static LoginResult getLoginResult(Context context){
		LoginResult loginResult = null;

		if (context != null){

			// A new object on each call, so changing it persists nothing unless it is passed to
			// setLoginResult.
			loginResult = new LoginResult();

			SharedPreferences preferences = context.getSharedPreferences(LOGIN_RESULT, context.MODE_PRIVATE);
			String userId= preferences.getString("userId", "");
			String token = preferences.getString("token", "");

			loginResult.setToken(token);
			loginResult.setUserId(userId);
		}
		return loginResult;
	}

}
