/*
 * Application subclass that stores itself as a static instance, logs startup details and looks up
 * the ActivityManager. It also registers two broadcast receivers: one for connectivity changes and
 * one for media eject, mount and removal. The static instance is set in onCreate, so getInstances
 * returns null before the application is created. Network state is passed to NetUtils once at
 * startup, before the connectivity receiver is registered.
 */
package so.laji.android.dev;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import so.laji.android.dev.log.Logger;
import so.laji.android.dev.receiver.ConnectionChangeReceiver;
import so.laji.android.dev.receiver.SDStateMonitorReceiver;
import so.laji.android.dev.utils.NetUtils;

/**
 * Activity的核心处理管理和应用程序<br />
 * 这里只处理核心的初始化，<br />
 * 允许在子类中实现（获取后台信息等等操作）
 */
public class CoreApp extends Application {
	private static CoreApp instances;
	protected ActivityManager activityManager;
	private Context context;
	private ConnectionChangeReceiver receiver;
	private SDStateMonitorReceiver sDStateMonitorReceiver;

	/**
	 * 单例模式
	 */
	public static CoreApp getInstances() {
		return instances;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instances = this;
		context = getApplicationContext();
		Logger.d("instances....:", instances);
		Logger.d("内核启动....PID:", android.os.Process.myPid());
		// A subclass may set the protected activityManager first; it is only looked up here while
		// it is still null.
		if (activityManager == null)
			activityManager = (ActivityManager) getApplicationContext()
					.getSystemService(Context.ACTIVITY_SERVICE);
		Logger.d("MemoryClass ： ", activityManager.getMemoryClass(), "Mib");

		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetUtils.setNetState(cm, getApplicationContext());
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Receiver instances are created only when the fields are still null.
		if (receiver == null) {
			receiver = new ConnectionChangeReceiver();
		}
		registerReceiver(receiver, intentfilter);

		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(Intent.ACTION_MEDIA_EJECT);
		iFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		iFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		// media broadcasts carry the volume as a file:// uri, and a filter without that scheme never matches
		iFilter.addDataScheme("file");
		if (sDStateMonitorReceiver == null) {
			sDStateMonitorReceiver = new SDStateMonitorReceiver();
		}
		registerReceiver(sDStateMonitorReceiver, iFilter);
	}
}
