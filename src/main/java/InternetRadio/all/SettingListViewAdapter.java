package InternetRadio.all;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.DownLoadPositonManager;
import cn.soltetro.utils.GetConf;
import cn.soltetro.utils.SettingManager;
import cn.soltetro.utils.UserManager;

import com.igexin.sdk.PushManager;

import java.util.ArrayList;

/**
 * 设置页的各行。add的第一个参数是行的样式（0开关，1空隙，2分隔线，3箭头，4箭头，5注销），
 * 最后一个参数是设置项的编号，点击时按编号处理。
 */
public class SettingListViewAdapter extends BaseAdapter {

	/**
	 * Each type is also the view type, so every value must stay in 0..5 to fit getViewTypeCount()
	 * of 6.
	 */
	private static final int TYPE_CHECK = 0;
	private static final int TYPE_GAP = 1;
	private static final int TYPE_LINE = 2;
	private static final int TYPE_ARROW = 3;
	private static final int TYPE_ARROW2 = 4;
	private static final int TYPE_EXIT = 5;

	// 设置项编号
	private static final int ID_USER_COMM = 5;
	private static final int ID_NET_REMIND = 2;
	private static final int ID_FLOW_MONITOR = 9;
	private static final int ID_VERSION = 10;
	private static final int ID_FAQ = 11;
	private static final int ID_AUTO_UPDATE = 12;
	private static final int ID_UPDATE_NOW = 13;
	private static final int ID_EXIT = 14;
	private static final int ID_FEEDBACK = 18;
	private static final int ID_RATING = 19;
	private static final int ID_DEFUALT_RADIO = 20;
	private static final int ID_TIME_STOP_EXIT = 21;
	private static final int ID_PUSH = 22;
	private static final int ID_LOCK_SCREEN = 24;
	private static final int ID_DOWNLOAD_POSITION = 25;

	private Context mContext;
	private BaseFragmentActivity mActivity;
	/**
	 * Rows are shown in the order add() is called.
	 */
	private ArrayList<Item> mList = new ArrayList<Item>();

	private class Item {
		int type;
		String text;
		int openRes;
		int closeRes;
		int id;
	}

	public SettingListViewAdapter(Context context, BaseFragmentActivity activity) {
		mContext = context;
		mActivity = activity;
	}

	public void add(int type, String text, int openRes, int closeRes) {
		// Rows added without an id get -1. No case in isOn, toggle or onItemClick handles -1, so
		// clicking such a row does nothing.
		add(type, text, openRes, closeRes, -1);
	}

	public void add(int type, String text, int openRes, int closeRes, int id) {
		Item item = new Item();
		item.type = type;
		item.text = text;
		item.openRes = openRes;
		item.closeRes = closeRes;
		item.id = id;
		mList.add(item);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return mList.get(position).type;
	}

	@Override
	public int getViewTypeCount() {
		return 6;
	}

	@Override
	public boolean isEnabled(int position) {
		int type = mList.get(position).type;
		// Gap and divider rows cannot be clicked.
		return type != TYPE_GAP && type != TYPE_LINE;
	}

	private int getLayout(int type) {
		switch (type) {
		case TYPE_CHECK:
			return R.layout.setting_type1;
		case TYPE_GAP:
			return R.layout.setting_type2;
		case TYPE_LINE:
			return R.layout.setting_type3;
		case TYPE_ARROW:
			return R.layout.setting_type4;
		case TYPE_ARROW2:
			return R.layout.setting_type7;
		// TYPE_EXIT, and any type not listed, uses setting_type8.
		default:
			return R.layout.setting_type8;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Item item = mList.get(position);
		if (convertView == null) {
			// A recycled view always has the same view type, and each type maps to a single
			// layout, so reuse needs no type check.
			convertView = LayoutInflater.from(mContext).inflate(getLayout(item.type), null);
		}
		// Gap and divider layouts have no title, so they return before any findViewById.
		if (item.type == TYPE_GAP || item.type == TYPE_LINE) {
			return convertView;
		}
		TextView title = (TextView) convertView.findViewById(R.id.title);
		title.setText(item.text);
		if (item.type == TYPE_CHECK || item.type == TYPE_ARROW || item.type == TYPE_ARROW2) {
			ImageView image = (ImageView) convertView.findViewById(R.id.check_image);
			// The auto-update row is drawn and clicked as a switch even when it was added as an
			// arrow type.
			if (item.type == TYPE_CHECK || item.id == ID_AUTO_UPDATE) {
				boolean on = isOn(item.id);
				// "On" always shows the shared switch-on drawable. "Off" uses the row's closeRes.
				// openRes is ignored for switch rows.
				image.setImageResource(on ? R.drawable.image_dialog_switchbtn_open : item.closeRes);
				convertView.setContentDescription(item.text + (on ? "已打开" : "已关闭"));
			} else {
				image.setImageResource(item.openRes);
				convertView.setContentDescription("点击进入" + item.text);
			}
		} else {
			convertView.setContentDescription("点击" + item.text);
		}
		// The listener is set again on every bind, so a recycled view acts on the row it now
		// shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onItemClick(item);
			}
		});
		return convertView;
	}

	// 开关项的当前状态
	private boolean isOn(int id) {
		// Ids with no case here read as off.
		SettingManager sm = SettingManager.getInstance();
		switch (id) {
		case ID_NET_REMIND:
			return sm.isServiceProvider();
		case ID_DEFUALT_RADIO:
			return sm.isDefualtEnable();
		case ID_TIME_STOP_EXIT:
			return sm.isTimeStopExit();
		case ID_PUSH:
			return sm.isPushEnable();
		case ID_LOCK_SCREEN:
			return sm.isShowLockScreen();
		case ID_AUTO_UPDATE:
			return sm.isCheckUpdate();
		default:
			return false;
		}
	}

	private void toggle(int id) {
		SettingManager sm = SettingManager.getInstance();
		// The new state is the inverse of the stored value, read just before it is written.
		boolean on = !isOn(id);
		switch (id) {
		case ID_NET_REMIND:
			sm.setServiceProvider(on);
			break;
		case ID_DEFUALT_RADIO:
			sm.setDefualtEnable(on);
			break;
		case ID_TIME_STOP_EXIT:
			sm.setTimeStopExit(on);
			break;
		case ID_PUSH:
			sm.setPushEnable(on);
			// 推送SDK自己记住开关
			if (on) {
				PushManager.getInstance().turnOnPush(mContext.getApplicationContext());
			} else {
				PushManager.getInstance().turnOffPush(mContext.getApplicationContext());
			}
			break;
		case ID_LOCK_SCREEN:
			sm.setShowLockScreen(on);
			break;
		case ID_AUTO_UPDATE:
			sm.SetCheckUpdate(on);
			break;
		default:
			break;
		}
		// Redraws the rows so the switch image shows the new value.
		notifyDataSetChanged();
	}

	private void onItemClick(Item item) {
		// Switch rows stop here. Only the other ids reach the switch below.
		if (item.type == TYPE_CHECK || item.id == ID_AUTO_UPDATE) {
			toggle(item.id);
			return;
		}
		switch (item.id) {
		case ID_FLOW_MONITOR:
			ActivityUtils.startActivity(mActivity, FlowMonitor.class);
			break;
		case ID_DOWNLOAD_POSITION:
			new AlertDialog.Builder(mActivity).setTitle(item.text)
					.setMessage(mContext.getString(R.string.download_position_now) + new DownLoadPositonManager().getPath())
					.setPositiveButton(R.string.Warn_Yes, null).show();
			break;
		case ID_FAQ:
			ActivityUtils.startActivity(mActivity, HelpInfo.class);
			break;
		case ID_FEEDBACK: {
			// 意见反馈用论坛页：GetConf 的地址加上加密的公共参数（没有地址时论坛页显示 404 页）
			String page = GetConf.getInstance().getDiscussAddress();
			Intent intent = new Intent(mActivity, SolteTro_Forum.class);
			intent.putExtra("internetradio.all.action_page",
					TextUtils.isEmpty(page) ? "" : CommUtils.addCommonParameter2Url(page));
			intent.putExtra("internetradio.all.action_title", item.text);
			ActivityUtils.startActivity(mActivity, intent);
			break;
		}
		case ID_RATING:
			try {
				// Needs an installed app that handles market: links. Without one, startActivity
				// throws and the toast below is shown.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mContext.getPackageName()));
				mActivity.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				CommUtils.showToast(mActivity, "没有找到应用市场");
			}
			break;
		case ID_USER_COMM:
			new AlertDialog.Builder(mActivity).setTitle(item.text).setMessage(R.string.user_comm_content)
					.setPositiveButton(R.string.Warn_Yes, null).show();
			break;
		case ID_VERSION:
			ActivityUtils.startActivity(mActivity, Version_Info.class);
			break;
		case ID_UPDATE_NOW:
			mActivity.CheckNewVersion(false, false);
			break;
		case ID_EXIT:
			new AlertDialog.Builder(mActivity).setTitle("提示").setMessage("确定要注销当前账号吗？")
					.setPositiveButton(R.string.Warn_Yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The account is cleared before the broadcast, so receivers already
							// see the logged-out state.
							UserManager.getInstance().userCancel();
							// 我的页面收到后刷新登录状态
							mContext.sendBroadcast(new Intent("android.login.action.state"));
							CommUtils.showToast(mActivity, "已注销");
							// The settings screen closes after logout.
							ActivityUtils.finishActivity(mActivity);
						}
					}).setNegativeButton(R.string.Warn_No1, null).show();
			break;
		default:
			break;
		}
	}
}
