/*
 * Opens a web page in a WebView under a header with a back button; the title and address come from
 * the intent, and the address is checked before loading.
 */
package com.app.campus.ui;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.app.campus.R;

/**
 * Shows a web page (PARAM_URL) under a title (PARAM_TITLE); only http and https pages are loaded.
 */
public class CommonWebViewActivity extends BaseFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_webview);
		initHeader(true, true, false, getIntent().getStringExtra("PARAM_TITLE"), "");

		String url = getIntent().getStringExtra("PARAM_URL");
		WebView wvContent = (WebView) findViewById(R.id.wvContent);
		wvContent.getSettings().setAllowFileAccess(false);
		wvContent.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps followed links inside this WebView instead of handing them
		// to another app.
		wvContent.setWebViewClient(new WebViewClient());
		// A missing or non-web address leaves the page blank.
		if (url != null && isWebUrl(url)) {
			wvContent.loadUrl(url);
		}
	}

	/**
	 * Uri.parse gives a null scheme for text without one, and equalsIgnoreCase on a constant
	 * treats that as false.
	 */
	private static boolean isWebUrl(String url) {
		String scheme = Uri.parse(url).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}
}
