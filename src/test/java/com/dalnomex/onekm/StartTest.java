/*
 * Launches the app through Start with a token preset in the native key-value preferences, then
 * checks what the page sees. That covers the start url with its token header, the loading view,
 * opening and closing windows, the key-value store, network and storage state, permission status,
 * location and the push id. Each check compares Start's printed lines (open, return, start, load,
 * tip, finish) as exact strings.
 */
package com.dalnomex.onekm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.TextView;

import com.dalnomex.onekm.config.Config;
import com.dalnomex.onekm.main.activitys.DefaultWebViewActivity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import so.laji.android.dev.BaseConfig;

/** The app from its start, as the page reaches it through the bridge. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	Start host = new Start();

	@Before
	public void setUp() {
		// The token is written before each launch, so the first page load in every test carries it
		// as the token header.
		host.app.getSharedPreferences(Config.NATIVE_KV_DB_FILE_NAME, 0).edit().putString("token", "tk").commit();
	}

	@Test
	public void launcherInitsConfigAndLoadsIndexWithToken() throws Exception {
		// launch returns just the open line because settle prints nothing more at start-up.
		assertEquals("open http://m.webapp.example/mobile/main {token=tk}\n", host.launch());
		// Launching also fills static config: the web root becomes the app's files dir and the
		// screen width is set.
		assertEquals(host.app.getFilesDir().getAbsolutePath(), Config.WEB_ROOT_PATH);
		assertTrue(BaseConfig.WIDTH > 0);
	}

	@Test
	public void defaultActivityLoadsUrlExtra() throws Exception {
		// Start.open builds any activity that has R.id.webview; this one loads its url extra with
		// the same token header.
		String out = host.open(new Intent(host.app, DefaultWebViewActivity.class).putExtra("url", "http://a.example/p"));
		assertEquals("open http://a.example/p {token=tk}\n", out);
	}

	@Test
	public void pageLoadingShowsProgressTitleAndTimesOut() throws Exception {
		host.launch();
		WebChromeClient client = shadowOf(host.webView).getWebChromeClient();
		View loading = host.activity.findViewById(R.id.loading_root);
		client.onProgressChanged(host.webView, 0);
		assertEquals(View.VISIBLE, loading.getVisibility());
		// The main looper is not run during the real-time wait, so after 15.3 seconds message 1 is
		// expected to be still queued on the activity's handler.
		Thread.sleep(15300);
		assertTrue(((Handler) ReflectionHelpers.getField(host.activity, "mHandler")).hasMessages(1));
		client.onProgressChanged(host.webView, 0);
		// Reaching 100 hides the loading view and sends the load-ok broadcast as the test's first
		// broadcast.
		client.onProgressChanged(host.webView, 100);
		assertEquals(View.GONE, loading.getVisibility());
		assertEquals(Config.COM_WPF_ONEKM_LOAD_OK, shadowOf(host.app).getBroadcastIntents().get(0).getAction());
		client.onReceivedTitle(host.webView, "Title");
		assertEquals("Title", ((TextView) host.activity.findViewById(R.id.title_tv)).getText().toString());
	}

	@Test
	public void openAndCloseWindows() throws Exception {
		host.launch();
		// openWV starts DefaultWebViewActivity with the url as its only extra; closeWV finishes
		// the current activity, which settle reports once.
		assertEquals("start .main.activitys.DefaultWebViewActivity url=http://a.example/n\n",
				host.exec("openWV {\"url\":\"http://a.example/n\"}"));
		assertEquals("finish MainWebViewActivity\n", host.exec("closeWV"));
	}

	@Test
	public void keyValueStore() throws Exception {
		host.launch();
		// Bridge returns are JSON strings; a removed key reads back as an empty value with result
		// true.
		assertEquals("return {\"result\":true}\n", host.exec("dataPut {\"key\":\"k\",\"value\":\"v\"}"));
		assertEquals("return {\"result\":true,\"value\":\"v\"}\n", host.exec("dataGet {\"key\":\"k\"}"));
		assertEquals("return {\"result\":true}\n", host.exec("dataRemove {\"key\":\"k\"}"));
		assertEquals("return {\"result\":true,\"value\":\"\"}\n", host.exec("dataGet {\"key\":\"k\"}"));
		// Input that isn't JSON gives result false, and dataGet still includes an empty value.
		assertEquals("return {\"result\":false}\n", host.exec("dataPut nojson"));
		assertEquals("return {\"result\":false,\"value\":\"\"}\n", host.exec("dataGet nojson"));
		assertEquals("return {\"result\":false}\n", host.exec("dataRemove nojson"));
	}

	/** Makes the network of that type (none when negative) active, broadcasts the change and asks the page's question. */
	String network(int type, int subtype) throws Exception {
		ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
		// The broadcast comes before the query so that the app's receiver can update the
		// BaseConfig flags asserted afterwards.
		host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		return host.exec("getNetworkinfo");
	}

	@Test
	public void networkAndSdCardState() throws Exception {
		host.launch();
		// Wifi returns a bare 1, mobile a JSON type chosen by subtype (LTE gives 4, EDGE gives 2),
		// and no network a bare 0.
		assertEquals("return 1\n", network(ConnectivityManager.TYPE_WIFI, 0));
		assertTrue(BaseConfig.NET_CONNECTED && BaseConfig.IS_WIFI);
		assertEquals("return {\"type\":\"4\"}\n", network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE));
		assertTrue(BaseConfig.NET_CONNECTED && !BaseConfig.IS_WIFI);
		assertEquals("return {\"type\":\"2\"}\n", network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE));
		assertEquals("return 0\n", network(-1, 0));
		assertFalse(BaseConfig.NET_CONNECTED);

		Uri volume = Uri.parse("file:///storage/sdcard");
		// settle runs the main looper so the media receivers update IS_SD_CARD: eject clears it
		// and mount sets it again.
		host.app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, volume));
		host.settle();
		assertFalse(BaseConfig.IS_SD_CARD);
		host.app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, volume));
		host.settle();
		assertTrue(BaseConfig.IS_SD_CARD);
	}

	@Test
	public void authStatusByType() throws Exception {
		host.launch();
		PackageInfo info = shadowOf(host.app.getPackageManager()).getInternalMutablePackageInfo(host.app.getPackageName());
		int camera = Arrays.asList(info.requestedPermissions).indexOf(Manifest.permission.CAMERA);
		// With CAMERA removed from the requested permissions, type 1 reports false, types 2 to 5
		// report true and an unknown type reports false.
		info.requestedPermissions[camera] = "removed";
		assertEquals("return {\"result\":\"false\"}\n", host.exec("authStatus {\"type\":\"1\"}"));
		assertEquals("return {\"result\":\"true\"}\n", host.exec("authStatus {\"type\":\"2\"}"));
		assertEquals("return {\"result\":\"true\"}\n", host.exec("authStatus {\"type\":\"3\"}"));
		assertEquals("return {\"result\":\"true\"}\n", host.exec("authStatus {\"type\":\"4\"}"));
		assertEquals("return {\"result\":\"true\"}\n", host.exec("authStatus {\"type\":\"5\"}"));
		assertEquals("return {\"result\":\"false\"}\n", host.exec("authStatus {\"type\":\"9\"}"));
	}

	@Test
	public void locationWithAndWithoutFix() throws Exception {
		host.launch();
		// With no fix the reply holds -1 coordinates and a time without seconds; after @location
		// the time has seconds and the coordinates come back as given.
		assertEquals("return {\"update_time\":\"1970-01-01 00:00\",\"lng\":-1,\"lat\":-1}\n",
				host.exec("getLocation {\"coord_type\":\"bd09ll\"}"));
		host.exec("@location 24.88 102.83");
		String out = host.exec("getLocation {\"coord_type\":\"bd09ll\"}");
		assertTrue(out, out.matches("return \\{\"update_time\":\"\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\",\"lng\":102.83,\"lat\":24.88}\n"));
	}

	@Test
	public void pushUserIdAndActiveFlag() throws Exception {
		host.launch();
		// The push id is read from the key that the page stored as installationId.
		host.exec("dataPut {\"key\":\"installationId\",\"value\":\"u1\"}");
		assertEquals("return {\"notify_user_id\":\"u1\",\"type\":\"android\"}\n", host.exec("push_getNotifyUserId"));
		// After launch, is_active is true; pausing the activity sets it to false.
		assertEquals("true", host.app.getSharedPreferences(Config.NATIVE_KV_DB_FILE_NAME, 0).getString("is_active", null));
		host.controller.pause();
		assertEquals("false", host.app.getSharedPreferences(Config.NATIVE_KV_DB_FILE_NAME, 0).getString("is_active", null));
	}
}
