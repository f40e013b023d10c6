package cn.soltetro.utils;

import InternetRadio.all.lib.SolteTroApplication;

/**
 * 设置项管理，各开关保存在 SharedPreferences 中
 */
public class SettingManager {

	private static SettingManager gInstance = null;

	// 存储键
	private static final String KEY_SERVICE_PROVIDER = "setting_net_remind";
	/**
	 * Changing any of these stored names makes that setting fall back to its default for existing
	 * users.
	 */
	private static final String KEY_DEFUALT_ENABLE = "setting_defualt_radio";
	private static final String KEY_CHECK_UPDATE = "setting_check_update";
	private static final String KEY_AUTO_LOAD = "setting_auto_load";
	private static final String KEY_AVAILABLE_CHANNEL = "setting_available_channel";
	private static final String KEY_TIME_STOP_EXIT = "setting_time_stop_exit";
	private static final String KEY_PUSH_ENABLE = "setting_enable_push";
	private static final String KEY_SHOW_LOCK_SCREEN = "setting_show_lock_screen";

	/**
	 * Not synchronized. Instances hold no state, so two made in a race behave alike.
	 */
	public static SettingManager getInstance() {
		if (gInstance == null) {
			gInstance = new SettingManager();
		}
		return gInstance;
	}

	private SettingManager() {
	}

	private boolean get(String key, boolean def) {
		// Reads go through PrefUtils, so a null SolteTroApplication.mContext yields the default
		// here and drops writes in set.
		return PrefUtils.getPrefBoolean(SolteTroApplication.mContext, key, def);
	}

	private void set(String key, boolean value) {
		PrefUtils.setPrefBoolean(SolteTroApplication.mContext, key, value);
	}

	// 非wifi网络提醒，默认开启
	public boolean isServiceProvider() {
		return get(KEY_SERVICE_PROVIDER, true);
	}

	public void setServiceProvider(boolean enable) {
		set(KEY_SERVICE_PROVIDER, enable);
	}

	// 启动时播放默认电台，设置默认电台后开启
	public boolean isDefualtEnable() {
		return get(KEY_DEFUALT_ENABLE, false);
	}

	public void setDefualtEnable(boolean enable) {
		set(KEY_DEFUALT_ENABLE, enable);
	}

	// 启动时自动检查新版本，默认开启
	public boolean isCheckUpdate() {
		return get(KEY_CHECK_UPDATE, true);
	}

	public void SetCheckUpdate(boolean enable) {
		set(KEY_CHECK_UPDATE, enable);
	}

	// wifi下自动缓存订阅专辑的更新，默认开启（每个专辑另由AutoLoadManager决定）
	public boolean isAutoLoad() {
		// This class writes neither setting_auto_load nor setting_available_channel. These getters
		// give the stored value or true.
		return get(KEY_AUTO_LOAD, true);
	}

	// 电台列表显示全部频道，默认开启
	public boolean isAvailableChannel() {
		return get(KEY_AVAILABLE_CHANNEL, true);
	}

	// 设置页开关：定时停止后退出程序
	public boolean isTimeStopExit() {
		return get(KEY_TIME_STOP_EXIT, false);
	}

	public void setTimeStopExit(boolean enable) {
		set(KEY_TIME_STOP_EXIT, enable);
	}

	// 设置页开关：接收推送
	public boolean isPushEnable() {
		return get(KEY_PUSH_ENABLE, true);
	}

	public void setPushEnable(boolean enable) {
		set(KEY_PUSH_ENABLE, enable);
	}

	// 设置页开关：锁屏显示播放界面
	public boolean isShowLockScreen() {
		return get(KEY_SHOW_LOCK_SCREEN, false);
	}

	public void setShowLockScreen(boolean enable) {
		set(KEY_SHOW_LOCK_SCREEN, enable);
	}
}
