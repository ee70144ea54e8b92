/*
 * Reads and writes one private SharedPreferences file chosen by name. getInstance builds a new
 * wrapper on every call, and wrappers given the same name use the same underlying file.
 */
package so.laji.android.dev.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 对一个 SharedPreferences 文件的读写
 */
public class SharedPreferencesUtils {

	private SharedPreferences preferences;

	private SharedPreferencesUtils(Context context, String name) {
		preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public static SharedPreferencesUtils getInstance(Context context, String name) {
		return new SharedPreferencesUtils(context, name);
	}

	/**
	 * 没有该 key 时返回 ""
	 */
	public String getString(String key) {
		return getString(key, "");
	}

	public String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	/**
	 * @return 是否写入成功
	 */
	public boolean putString(String key, String value) {
		// commit writes to storage before returning and reports whether the write succeeded, so
		// this call blocks the calling thread.
		return preferences.edit().putString(key, value).commit();
	}

	public boolean remove(String key) {
		// Also returns commit's result, and it is true even when the key was not present.
		return preferences.edit().remove(key).commit();
	}
}
