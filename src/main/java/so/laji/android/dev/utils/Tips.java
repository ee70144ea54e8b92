/*
 * Shows a toast with a short or a long duration. It must be called on a thread with a Looper,
 * usually the main thread.
 */
package so.laji.android.dev.utils;

import android.content.Context;
import android.widget.Toast;

public class Tips {

	public static void tipShort(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void tipLong(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}
}
