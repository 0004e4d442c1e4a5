package com.app.campus.util;

public class UrlCode {
	/**
	 * HTTP返回值
	 * 200 : 成功
	 * 400 : 请求参数错误
	 * 401 : 鉴权  失败
	 * 403 : 操作非法
	 * 404 : 找不到对象
	 * 406 : 不接受(不合法的参数) 
	 */
	
	public final static int CODE_200 = 200;

}
