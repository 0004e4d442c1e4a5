package com.app.campus.util;

/**
 *程序常量类
 *	 
 */
public class ShareConstant {

	// sina应用信息 
	public final static String SINA_APP_KEY = "SINA_APP_KEY_PLACEHOLDER";
	
	//微信APP_ID
	public final static String WX_APP_ID = "WX_APP_ID_PLACEHOLDER";
	
	//微信APP_SECRET
	public final static String WX_APP_SECRET = "WX_APP_SECRET_PLACEHOLDER";
	
	//QQ APP_ID
	public final static String QQ_APP_ID = "QQ_APP_ID_PLACEHOLDER";
	
	//QQ APP_SECRET
	public final static String QQ_APP_SECRET = "QQ_APP_SECRET_PLACEHOLDER";
	
}
