/*
 * Derives instant-messaging credentials from the mobile number stored by PrefUtil. The password is
 * the lower-cased MD5 of that number plus one seed. The user name is the logged-in user id, an
 * underscore and the digest of the number plus another seed, all lower-cased. A null context
 * yields empty strings.
 */
package com.app.campus.util;

import android.content.Context;
import android.util.Log;

import com.app.campus.application.AppApplication;

public class IMUtil {
	
	public static final String IM_NAME_SEED = "IM_NAME_SEED_PLACEHOLDER";
 
	public static final String IM_PWD_SEED = "IM_PWD_SEED_PLACEHOLDER";
	
	/**
	 * 登录用户名规则：userId_ + MD5(手机号+IM种子)，转小写
	 * @param context
	 * @return userName
	 */
	public static String getLoginUserImName(Context context) {
		
		String imName  = "";
		
		if (context != null) {
			
			// Needs a login result in AppApplication with a non-null user id, since toString is
			// called on it.
			String userId = AppApplication.getInstance().getLoginResult().getUserId().toString();
			String mobileNo = PrefUtil.getMobileNo(context);
			String imNameParam = mobileNo + IM_NAME_SEED;
			String imNameParamMD5 = MD5Util.encodeToMD5(imNameParam);
			
			StringBuffer sbInfo = new StringBuffer();
			sbInfo.append(userId + "_" + imNameParamMD5);
			
			Log.d("log", "imName md5:" + sbInfo.toString());
			
			imName = sbInfo.toString().toLowerCase();
		}
		return imName;
	}
	
	/**
	 * 登录用户密码规则：MD5(手机号+IM种子)，转小写
	 * @param context
	 * @return userPwd
	 */
	public static String getLoginUserImPwd(Context context) {
		
		String imPwd  = "";
		
		if (context != null) {
			
			String mobileNo = PrefUtil.getMobileNo(context);
			String imPwdParam = mobileNo + IM_PWD_SEED;
			String imPwdParamMD5 = MD5Util.encodeToMD5(imPwdParam);
			
			StringBuffer sbInfo = new StringBuffer();
			sbInfo.append(imPwdParamMD5);
			
			imPwd = sbInfo.toString().toLowerCase();
		}
		return imPwd;
	}
}
