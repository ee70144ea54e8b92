/*
 * Application subclass that, in onCreate, stores itself for getApp, starts Baidu location updates
 * and keeps the latest fix for getBdLocation, and starts a local HTTP server over the app's files
 * directory. getApp returns null until onCreate has run, and getBdLocation returns null until the
 * first location callback arrives. The server is held in a static field, so it outlives any one
 * App object.
 */
package com.dalnomex.onekm.main;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.dalnomex.onekm.config.Config;

import java.io.IOException;

import fi.iki.elonen.SimpleWebServer;
import so.laji.android.dev.CoreApp;
import so.laji.android.dev.log.Logger;

public class App extends CoreApp {

	private static App app;

	/** 本地 http 服务，把 WEB_ROOT_PATH 下的文件提供给页面 */
	private static SimpleWebServer webServer;

	private LocationClient locationClient;

	private BDLocation bdLocation;

	public static App getApp() {
		return app;
	}

	public BDLocation getBdLocation() {
		return bdLocation;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		app = this;
		locationClient = new LocationClient(this);
		locationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// Each callback replaces the stored fix, so readers see only the most recent
				// location.
				bdLocation = location;
			}
		});
		locationClient.start();
		startWebServer();
	}

	private void startWebServer() {
		// 进程里只有一个 App；再建 App 时（如测试中）先停掉旧服务，端口与根目录交给新的
		if (webServer != null) {
			webServer.stop();
		}
		// Binds to localhost only, on Config.HTTP_SERVER_PORT, and serves files from
		// getFilesDir().
		webServer = new SimpleWebServer("localhost", Config.HTTP_SERVER_PORT, getFilesDir(), true);
		try {
			// A failed start, such as a port already in use, is only logged, so the app keeps
			// running without the server.
			webServer.start();
		} catch (IOException e) {
			Logger.exception(e);
		}
	}
}
