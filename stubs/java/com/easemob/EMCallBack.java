package com.easemob;

/**
 * Stand-in for the Easemob chat SDK (2.x API): callback of login, logout and file download.
 */
public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
