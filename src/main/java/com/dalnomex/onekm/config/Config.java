/*
 * Holds app-wide constants: the port of the local HTTP server, the key-value store file name, the
 * default start page, the share page, third-party app IDs and a broadcast action. Settings used
 * elsewhere through this class but not declared here, such as WEB_ROOT_PATH and isDebug(), come
 * from BaseConfig.
 */
package com.dalnomex.onekm.config;

import so.laji.android.dev.BaseConfig;

public class Config extends BaseConfig {

	/** http 服务监听的端口 */
	public static final int HTTP_SERVER_PORT = 8192;
	public static final String NATIVE_KV_DB_FILE_NAME = "native_kv_db";
	public static final String WEB_VIEW_SCRIPT = "rf_android";

	public static final String USER_AGENT = "ceemoo-rifling-android-";
	// index 页地址
	public static final String DEFAULT_INDEX = "http://m.webapp.example/mobile/main";

	// 微信AppId
	public static final String WX_APP_KEY = "YOUR_WX_APP_ID";
	public static final String BUGLY_APPID = "YOUR_BUGLY_APP_ID";
	
	// 分享出去的默认页
	public static final String SHARE_URL = "http://www.webapp.example";

	public static final String COM_WPF_ONEKM_LOAD_OK = "com.dalnomex.onekm.LOAD_OK";
}
