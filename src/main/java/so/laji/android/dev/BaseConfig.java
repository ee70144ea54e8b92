/*
 * Holds process-wide static configuration that init fills in from an Activity: the debug flag from
 * the package's debuggable flag, a download path chosen by external storage state, and the screen
 * size and density. Until init runs, fields keep their defaults (false, empty strings, zero size,
 * density -1), so reads before it see those values. The network fields are public and are not set
 * here.
 */
package so.laji.android.dev;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Point;
import android.os.Build;
import android.os.Environment;
import android.view.Display;

import so.laji.android.dev.log.Logger;

public class BaseConfig {
	/**
	 * UTF-8编码
	 */
	public static final String UTF_8_CONTENT_CHARSET = "UTF-8";

	/**
	 * 默认User-Agent
	 */
	public static final String DEFAULT_USER_AGENT = "Mozilla/5.0(Linux;U;Android 2.2.1;en-us;Nexus One Build.FRG83)"
			+ " AppleWebKit/553.1(KHTML,like Gecko) Version/4.0 Mobile Safari/533.1";
	
	/**
	 * Private with only a getter, so only code in this class, such as init, can change it.
	 */
	private static boolean DEBUG = false;

	public static boolean isDebug() {
		return DEBUG;
	}
	/**
	 * 时间超时设置
	 */
	public static final long DEFAULT_TIME_OUT = 1000 * 15;
	public static boolean IS_SD_CARD = false;
	public static String DOWNLOAD_PATH = "";
	public static String WEB_ROOT_PATH = "";

	/** 屏幕尺寸与密度 */
	public static int WIDTH = 0;
	public static int HEIGHT = 0;
	public static float DENSITY = -1;

	// 联网状态
	public static boolean NET_CONNECTED = false;
	public static boolean IS_WIFI = false;

	public static void init(Activity activity) {
		DEBUG = isApkDebug(activity);
		String status = Environment.getExternalStorageState();
		// Only a writable mount sets IS_SD_CARD; a read-only or any other state leaves it false.
		if (Environment.MEDIA_MOUNTED.equals(status)) {
			IS_SD_CARD = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(status)) {
			IS_SD_CARD = false;
		} else {
			IS_SD_CARD = false;
		}
		if (IS_SD_CARD)
			DOWNLOAD_PATH = activity.getExternalFilesDir(
					Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
		else
			DOWNLOAD_PATH = activity.getFilesDir().getAbsolutePath();
		// The web root always uses internal storage, whatever the SD card state.
		WEB_ROOT_PATH = activity.getFilesDir().getAbsolutePath();

		Logger.i("DOWNLOAD_PATH = ", DOWNLOAD_PATH);
		Logger.i("WEB_ROOT_PATH = ", WEB_ROOT_PATH);
		Display display = activity.getWindowManager().getDefaultDisplay();
		// API 13 and later fill a Point through getSize; older versions read getWidth and
		// getHeight directly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point point = new Point();
			display.getSize(point);
			WIDTH = point.x;
			HEIGHT = point.y;
		} else {
			WIDTH = display.getWidth();
			HEIGHT = display.getHeight();
		}
		DENSITY = activity.getResources().getDisplayMetrics().density;
		Logger.i("Width = ", WIDTH);
		Logger.i("Height = ", HEIGHT);
		Logger.i("DENSITY = ", DENSITY);
	}

	/**
	 * 当前应用是否是DEBUG版本<br/>
	 * > return true: apk is debug package<br/>
	 * {@link ApplicationInfo#FLAG_DEBUGGABLE}
	 */
	protected static boolean isApkDebug(Context context) {
		boolean debug = false;
		// Any exception while reading the flags is logged and the result stays false.
		try {
			ApplicationInfo info = context.getApplicationInfo();
			debug = (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		} catch (Exception e) {
			Logger.exception(e);
		}
		return debug;
	}

}
