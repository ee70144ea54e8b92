/*
 * Refreshes the shared network flags in BaseConfig from the connectivity manager's active network.
 */
package so.laji.android.dev.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import so.laji.android.dev.BaseConfig;
import so.laji.android.dev.log.Logger;

public class NetUtils {

	/**
	 * 把当前的联网状态记到 BaseConfig.NET_CONNECTED 与 BaseConfig.IS_WIFI
	 */
	public static void setNetState(ConnectivityManager cm, Context context) {
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network counts as not connected.
		BaseConfig.NET_CONNECTED = info != null && info.isConnected();
		// IS_WIFI can be true only when connected, and checking NET_CONNECTED first also stops
		// info from being read when it is null.
		BaseConfig.IS_WIFI = BaseConfig.NET_CONNECTED && info.getType() == ConnectivityManager.TYPE_WIFI;
		Logger.d("NET_CONNECTED = ", BaseConfig.NET_CONNECTED, " IS_WIFI = ", BaseConfig.IS_WIFI);
	}
}
