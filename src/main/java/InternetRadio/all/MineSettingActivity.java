/*
 * Builds the settings screen as one ListView whose rows are appended, in display order, to a
 * SettingListViewAdapter during onCreate. Each add call passes a row layout type, a label, two
 * drawables and, for rows the user can act on, its own number. Separator and spacer rows pass
 * empty text and zeros. Which rows appear depends on three checks made once at creation: whether
 * the Play Store package is installed, whether the application supports version updates, and
 * whether a user is logged in.
 */
package InternetRadio.all;

import InternetRadio.all.lib.SolteTroApplication;
import InternetRadio.all.lib.BaseSecondFragmentActivity;

import android.os.Bundle;
import android.widget.ListView;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.SettingManager;
import cn.soltetro.utils.UserManager;

/*
 * 设置
 */
public class MineSettingActivity extends BaseSecondFragmentActivity {

	private SettingListViewAdapter manageListViewAdapter; // 分组管理adapter
	ListView listView = null; // 组列表
	private SettingManager settingManager = SettingManager.getInstance();

	/**
	 * Row layout codes passed as the first argument of every add call; the adapter receives them
	 * as plain ints, so these values must stay in step with the layouts it builds.
	 */
	public final int LAYOUT_TYPE1 = 0; // 复选类型
	public final int LAYOUT_TYPE2 = 1; // 空隙类型
	public final int LAYOUT_TYPE3 = 2; // 分隔符类型
	public final int LAYOUT_TYPE4 = 3; // 方向布局类型
	public final int LAYOUT_TYPE5 = 4;
	public final int LAYOUT_TYPE6 = 5; // 注销
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtils.DebugLog("Welcome.onCreate " + this);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_setting);
		
		initTitleBar();
		
		setTitle(R.string.activty_title_setting);
		
		mCurActivityResId = R.id.menu_set;
		
		manageListViewAdapter = new SettingListViewAdapter(this, this);
		listView = (ListView) findViewById(R.id.setting_listView);
		
		// Built-in dividers are removed because separators are added as their own LAYOUT_TYPE3
		// rows between entries.
		listView.setDivider(null);
		
		// The five switch rows come first, each followed by a separator row, and each carries its
		// own number (2, 20, 21, 22, 24) after the open and closed switch images.
		manageListViewAdapter.add(LAYOUT_TYPE1, getString(R.string.net_remind),
		                          R.drawable.image_dialog_switchbtn_open,
		                          R.drawable.image_dialog_switchbtn_close, 2);
		manageListViewAdapter.add(LAYOUT_TYPE3, "", 0, 0);
		
		manageListViewAdapter.add(LAYOUT_TYPE1, getString(R.string.defualt_radio),
		                          R.drawable.image_dialog_switchbtn_open,
		                          R.drawable.image_dialog_switchbtn_close, 20);
		manageListViewAdapter.add(LAYOUT_TYPE3, "", 0, 0);
		
		manageListViewAdapter.add(LAYOUT_TYPE1, getString(R.string.time_stop_exit),
		                          R.drawable.image_dialog_switchbtn_open,
		                          R.drawable.image_dialog_switchbtn_close, 21);
		manageListViewAdapter.add(LAYOUT_TYPE3, "", 0, 0);
		
		manageListViewAdapter.add(LAYOUT_TYPE1, getString(R.string.enable_push),
		                          R.drawable.image_dialog_switchbtn_open,
		                          R.drawable.image_dialog_switchbtn_close, 22);
		manageListViewAdapter.add(LAYOUT_TYPE3, "", 0, 0);
		
		manageListViewAdapter.add(LAYOUT_TYPE1, getString(R.string.show_lock_screen),
		                          R.drawable.image_dialog_switchbtn_open,
		                          R.drawable.image_dialog_switchbtn_close, 24);
		manageListViewAdapter.add(LAYOUT_TYPE3, "", 0, 0);
		
		manageListViewAdapter.add(LAYOUT_TYPE4, getString(R.string.flow_monitor), R.drawable.setting_right, R.drawable.setting_right, 9);
		manageListViewAdapter.add(LAYOUT_TYPE3, "", 0, 0);

		manageListViewAdapter.add(LAYOUT_TYPE4, getString(R.string.download_position), R.drawable.setting_right,
		                          R.drawable.setting_right, 25);
		manageListViewAdapter.add(LAYOUT_TYPE3, "", 0, 0);
		
		// A LAYOUT_TYPE2 spacer row, not a separator, starts the next group: help, feedback and,
		// when available, rating.
		manageListViewAdapter.add(LAYOUT_TYPE2, "", 0, 0);
		
		manageListViewAdapter.add(LAYOUT_TYPE4, getString(R.string.help_faq), R.drawable.setting_right, R.drawable.setting_right, 11);
		manageListViewAdapter.add(LAYOUT_TYPE3, "", 0, 0);
		// 建议与反馈
		manageListViewAdapter.add(LAYOUT_TYPE4, getString(R.string.fankui), R.drawable.setting_right, R.drawable.setting_right,18);
		// The rating row and the separator before it are added only when the Play Store package is
		// installed; without it, feedback is followed directly by the next spacer.
		if (CommUtils.isPackagePresent("com.android.vending", this.getPackageManager())) {
			manageListViewAdapter.add(LAYOUT_TYPE3, "", 0, 0);
			manageListViewAdapter.add(LAYOUT_TYPE4, getString(R.string.pingfen), R.drawable.setting_right, R.drawable.setting_right,19);
		}
		manageListViewAdapter.add(LAYOUT_TYPE2, "", 0, 0);
		manageListViewAdapter.add(LAYOUT_TYPE4, getString(R.string.user_comm), R.drawable.setting_right, R.drawable.setting_right,5);
		manageListViewAdapter.add(LAYOUT_TYPE3, "", 0, 0);
		
		manageListViewAdapter.add(LAYOUT_TYPE4, getString(R.string.version_title),
		                          R.drawable.setting_right, R.drawable.setting_right,10);
		manageListViewAdapter.add(LAYOUT_TYPE3, "", 0, 0);
		
		// 是否支持自动升级
		if (SolteTroApplication.supportUpdataVersion()) {
	    	manageListViewAdapter.add(LAYOUT_TYPE4, getString(R.string.atu_update),
	    			R.drawable.image_dialog_switchbtn_close,
	    			R.drawable.image_dialog_switchbtn_close,12);
	    	manageListViewAdapter.add(LAYOUT_TYPE3, "", 0, 0);
	    	// 新版本
	    	manageListViewAdapter.add(LAYOUT_TYPE4, getString(R.string.update_now),
	    			R.drawable.setting_right, R.drawable.setting_right,13);
		}
		// When logged in, a separator and the logout row close the list; when logged out, two
		// spacer rows are added instead, leaving blank space at the end.
		if (UserManager.getInstance().isLogin()) {
			// 注销
			manageListViewAdapter.add(LAYOUT_TYPE3, "", 0, 0);
			manageListViewAdapter.add(LAYOUT_TYPE6, getString(R.string.setting_exit),
					R.drawable.setting_right, R.drawable.setting_right,14);
		} else {
			manageListViewAdapter.add(LAYOUT_TYPE2, "", 0, 0);
			manageListViewAdapter.add(LAYOUT_TYPE2, "", 0, 0);
		}

		// A cache color hint of 0 (transparent) keeps the list background visible while scrolling;
		// the adapter is attached only after every row has been added.
		listView.setCacheColorHint(0);
		listView.setAlwaysDrawnWithCacheEnabled(true);
		listView.setAdapter(manageListViewAdapter);
	}
}
