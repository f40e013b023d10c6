package cn.soltetro.utils;

/**
 * 防止连续点击
 */
public class ClickUtils {
	private static long lastClickTime = 0;

	// 距上次点击不到 800 毫秒时返回 true
	public static synchronized boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long span = time - lastClickTime;
		// A clock set backwards gives a negative span, which counts as a new click. Only accepted
		// clicks reset the timer.
		if (span >= 0 && span < 800) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
