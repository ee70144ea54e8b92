/*
 * Prepares a WebView for the app's pages. It turns on JavaScript, DOM storage and the database
 * API, appends Config.USER_AGENT to the user agent, and exposes a LocalNativeJavaScript object to
 * page scripts under the name Config.WEB_VIEW_SCRIPT. It also installs a chrome client for loading
 * and title display and a plain WebViewClient.
 */
package com.dalnomex.onekm.utils;

import android.app.Activity;
import android.os.Handler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnomex.onekm.config.Config;

import so.laji.android.dev.camera.CropParams;
import so.laji.android.dev.webview.DefaultWebClient;

public class WebViewUtil {

	/**
	 * 开启 JS 与页面存储，注册 rf_android 桥，链接在本 WebView 内打开
	 */
	public static void initWebView(Activity activity, CropParams cropParams, WebView webView, TextView title_tv,
			LinearLayout loading_root, Handler handler) {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		// The default user agent is kept and the app's marker is added after a space, so servers
		// still see the normal browser string.
		settings.setUserAgentString(settings.getUserAgentString() + " " + Config.USER_AGENT);
		webView.addJavascriptInterface(new LocalNativeJavaScript(activity, cropParams, webView),
				Config.WEB_VIEW_SCRIPT);
		webView.setWebChromeClient(new DefaultWebClient(activity, loading_root, title_tv, handler));
		webView.setWebViewClient(new WebViewClient());
	}
}
