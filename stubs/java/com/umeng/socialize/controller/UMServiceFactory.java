package com.umeng.socialize.controller;

/**
 * Stand-in for the UMeng Social SDK: hands out the share controller.
 */
public class UMServiceFactory {

	/**
	 * A new controller each time; the descriptor only names the caller's share setup.
	 */
	public static UMSocialService getUMSocialService(String descriptor) {
		return new UMSocialService();
	}
}
