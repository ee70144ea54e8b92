/*
 * Fetches the ConnectivityManager on the first broadcast and keeps it for later ones. On every
 * broadcast it hands that manager and the context to NetUtils.setNetState.
 */
package so.laji.android.dev.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import so.laji.android.dev.utils.NetUtils;

public class ConnectionChangeReceiver extends BroadcastReceiver {
	private ConnectivityManager cm;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (cm == null) {
			cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		NetUtils.setNetState(cm, context);
	}

}
