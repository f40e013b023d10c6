package cn.soltetro.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * 日志工具。LOG_ON 打开时输出调试日志（调试页可切换），异常堆栈总是输出。
 */
public class LogUtils {
	private static final String TAG = "SolteTro";

	// 调试日志开关
	public static boolean LOG_ON = false;

	public static void DebugLog(String msg) {
		if (LOG_ON)
			Log.d(TAG, "" + msg);
	}

	public static void DebugLog(String tag, String msg) {
		if (LOG_ON)
			Log.d(tag, "" + msg);
	}

	// 播放相关日志
	public static void DebugLogPlay(String msg) {
		if (LOG_ON)
			Log.d(TAG + "Play", "" + msg);
	}

	public static void d(String msg) {
		DebugLog(msg);
	}

	public static void d(String tag, String msg) {
		DebugLog(tag, msg);
	}

	public static void x(String msg) {
		DebugLog("x", msg);
	}

	// 打印异常堆栈
	public static void PST(Throwable e) {
		// This is logged at warning level whatever LOG_ON is, so stack traces also show when debug
		// logging is off.
		if (e != null)
			Log.w(TAG, e.toString(), e);
	}

	public static void ShowToast(Context context, String msg, int duration) {
		// With a null context nothing is shown and nothing throws.
		if (context != null)
			Toast.makeText(context, msg, duration).show();
	}

	public static void ShowToast(Context context, int resId, int duration) {
		if (context != null)
			Toast.makeText(context, resId, duration).show();
	}
}
