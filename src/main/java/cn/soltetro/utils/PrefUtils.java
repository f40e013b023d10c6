package cn.soltetro.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 程序默认 SharedPreferences 的读写
 */
public class PrefUtils {

	/**
	 * Every caller shares the one default preferences file, whatever context is passed.
	 */
	private static SharedPreferences getPrefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
	}

	public static boolean getPrefBoolean(Context context, String key, boolean defValue) {
		// A null context gives defValue instead of failing.
		if (context == null)
			return defValue;
		return getPrefs(context).getBoolean(key, defValue);
	}

	public static void setPrefBoolean(Context context, String key, boolean value) {
		// commit() writes synchronously, so the value is stored when this returns. A null context
		// drops the write without notice.
		if (context != null)
			getPrefs(context).edit().putBoolean(key, value).commit();
	}

	public static String getPrefString(Context context, String key, String defValue) {
		if (context == null)
			return defValue;
		return getPrefs(context).getString(key, defValue);
	}

	public static void setPrefString(Context context, String key, String value) {
		if (context != null)
			getPrefs(context).edit().putString(key, value).commit();
	}
}
