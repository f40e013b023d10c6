/*
 * A debug screen that builds a grid of numbered buttons and shows app state in one scrolling text
 * box. Each button's tag is its creation index, and onClick switches on that index, so the order
 * of addButton calls decides which action each button runs. showVersion rebuilds the whole text
 * from shared static settings (log flag, IDs, server IPs, play URLs, device info); most actions
 * end by calling it. Work that touches the network runs on a plain thread and comes back to the UI
 * thread through showTips, and mHandler turns status codes into text.
 */
package InternetRadio.all;

import InternetRadio.all.bean.LocationItem;
import InternetRadio.all.downloadmanager.DownloadData;
import InternetRadio.all.downloadmanager.DownloadManager;
import InternetRadio.all.lib.SolteTroApplication;
import InternetRadio.all.lib.BaseSecondFragmentActivity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import cn.soltetro.protocol.AodData;
import cn.soltetro.protocol.ChaptersData;
import cn.soltetro.protocol.PlayUrlData;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.SolteTroConfig;
import cn.soltetro.utils.AppServerUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.FileUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.NetUtils;
import cn.soltetro.utils.PlayManager;
import cn.soltetro.utils.PlayPosLog;
import cn.soltetro.utils.UserManager;

import com.igexin.sdk.PushManager;
import com.weibo.android.ui.Values;

import java.io.File;
import java.io.FileOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class DebugTestActivity extends BaseSecondFragmentActivity implements
		View.OnClickListener {
	/**
	 * Message code handled by mHandler that redraws the info text through showVersion.
	 */
	public static final int MsgWhatRefreshInfo = 88888;
	/**
	 * Holds the most recently created instance; it is set in onCreate.
	 */
	public static DebugTestActivity pDebugTestActivity = null;

	/**
	 * Created lazily by the first press of the download button (tag 6) and reused on later
	 * presses.
	 */
	private DownloadData downloadData;

	private EditText m_tv;

	final String mp3url1 = SolteTroApplication.gFileFolder + File.separator
			+ "1.mp3";
	final String mp3url2 = SolteTroApplication.gFileFolder + File.separator
			+ "2.mp3";

	/**
	 * Next tag to hand out; addButton increments it, so tags run 0, 1, 2… in call order.
	 */
	private int buttonId = 0;

	/**
	 * Codes 1000 to 1005 write a download status line and read downloadData, so downloadData must
	 * already be set when they arrive; arg1/arg2 carry the progress pair shown for 1001 and 1002.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1004:
				m_tv.setText("下载已停止" + downloadData.getSavePath());
				break;
			case 1003:
				m_tv.setText("下载失败" + downloadData.getSavePath());
				break;
			case 1001:
				m_tv.setText("下载完成：" + msg.arg1 + "/" + msg.arg2
						+ " " + downloadData.getSavePath());

				break;
			case 1002:
			
				m_tv.setText("下载进度：" + msg.arg1 + "/" + msg.arg2);
				break;
			case 1000:
				m_tv.setText("下载开始 " + downloadData.getSavePath());
				break;
			case 1005:
				m_tv.setText("获取文件长度失败" + downloadData.getSavePath());
				break;
			case MsgWhatRefreshInfo:
				showVersion();
				break;
			}

		}
	};

	/**
	 * Tags the new button with the current buttonId before incrementing it; onClick casts this tag
	 * back to Integer to pick the action.
	 */
	private void addButton(LinearLayout layout, String name) {
		Button btn = new Button(this);
		btn.setTag(buttonId);
		layout.addView(btn);
		btn.setText(name);
		btn.setOnClickListener(this);
		buttonId++;
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pDebugTestActivity = this;

		// One vertical outer layout holds five button rows and a last row that holds the scrolling
		// EditText used for all output.
		LinearLayout layout = new LinearLayout(this);
		LinearLayout layout1 = new LinearLayout(this);
		LinearLayout layout2 = new LinearLayout(this);
		LinearLayout layout3 = new LinearLayout(this);
		LinearLayout layout4 = new LinearLayout(this);
		LinearLayout layout5 = new LinearLayout(this);
		LinearLayout layoutLast = new LinearLayout(this);

		layout.addView(layout1);
		layout.addView(layout2);
		layout.addView(layout3);
		layout.addView(layout4);
		layout.addView(layout5);
		layout.addView(layoutLast);

		layout.setOrientation(LinearLayout.VERTICAL);
		ScrollView sv = new ScrollView(this);
		layoutLast.addView(sv);
		m_tv = new EditText(this);
		sv.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		sv.addView(m_tv);

		// 点击打开/关闭Log
		addButton(layout1, "日志开关");

		// 显示当前各参数
		addButton(layout1, "刷新");

		// 删除AnyRadio文件夹
		addButton(layout1, "删除文件夹");

		// 设置渠道号及服务器IP
		addButton(layout2, "设渠道号服务器IP");

		// 打开协议测试页
		addButton(layout2, "协议测试");

		// Gets tag 5, which onClick has no case for, so it falls to default.
		addButton(layout2, "自动联网测试");

		// 下载测试
		addButton(layout3, "下载测试");

		// 设置自动定位
		addButton(layout3, "打开/关闭播放自动定位");

		// 重新获取主IP
		addButton(layout3, "重新获取主IP");

		// 重新获取BindIP
		addButton(layout4, "重新获取BindIP");

		// These two buttons get tags 10 and 11, which also fall to default in onClick.
		addButton(layout4, "待设置");

		addButton(layout4, "待设置");

		setContentView(layout);
		// Fills the text box once at start; m_tv must exist before this call.
		showVersion();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void onClick(View v) {
		// Tags are Integer objects set by addButton; any clicked view without such a tag would
		// fail this cast.
		int id = (Integer) v.getTag();
		switch (id) {
		case 0:
			// Flips the shared static log flag and passes the new value on to PlayManager before
			// redrawing.
			LogUtils.LOG_ON = !LogUtils.LOG_ON;
			PlayManager.SRVLogEnable(this, LogUtils.LOG_ON);
			showVersion();
			break;
		case 1:
			showVersion();
			break;
		case 2:
			showDelDialog();
			break;
		case 3:
			// Opens dialog 0 (the 16-digit ID entry); that dialog then chains on to dialog 1
			// (server IP).
			showDialog(0);
			break;
		case 4:
			ActivityUtils.startActivity(this, TestProtocolActivity.class);
			break;
		case 6:
			if (downloadData == null) {
				AodData aodData = new AodData();

				aodData.download_url = "http://mting.info:81/crosstalk/xiqu/pingju/hv7ev24b.mp3";
				aodData.name = "测试文件";
				downloadData = DownloadManager.getInstance().add(aodData, this);
			}
			// When no download is running, the press ends here; when one is running it is stopped
			// and execution falls through into case 7.
			if (downloadData.running()) {
				downloadData.stop();
			} else {
				break;
			}
			// 停止下载后继续切换播放自动定位
		case 7:
			if (PlayPosLog.SEEK_LOG) {
				PlayPosLog.SEEK_LOG = false;
				Toast.makeText(this, "播放自动定位已关闭 ", Toast.LENGTH_SHORT).show();
			} else {
				PlayPosLog.SEEK_LOG = true;
				Toast.makeText(this, "播放自动定位已打开 ", Toast.LENGTH_SHORT).show();
			}
			break;
		case 8:
			// The server lookup runs off the UI thread; showTips posts the result back to the UI
			// thread. Case 9 does the same with the flag set to true, which selects the Bind
			// server data.
			new Thread() {
				public void run() {
					AppServerUtils asu = AppServerUtils.getInstance();
					asu.reGetServerIpFromServer(false);
					showTips(DebugTestActivity.this, asu.getServerIpFromServer(false));
				}
			}.start();
			break;
		case 9:
			new Thread() {
				public void run() {
					AppServerUtils asu = AppServerUtils.getInstance();
					asu.reGetServerIpFromServer(true);
					showTips(DebugTestActivity.this, asu.getServerIpFromServer(true));
				}
			}.start();
			break;
		default:
			break;
		}
	}

	/**
	 * Overwrites the file with the decimal text of index, creating it first if it is missing; for
	 * example, index 42 leaves exactly the two bytes "42". Any exception is swallowed.
	 */
	private void WriteIndexFile(String pFilePath, int index) {
		try {
			File myFilePath = new File(pFilePath);
			if (!myFilePath.exists()) {
				myFilePath.createNewFile();
			}
			FileOutputStream fos = new FileOutputStream(myFilePath, false);
			String InParam = "" + index;
			fos.write(InParam.getBytes());
			fos.close();
		} catch (Exception e) {

		}
	}

	/**
	 * Appends one line per call: "id|name|url|reason". error -1 gives "conect server failed", -2
	 * gives "unsupport Channel", and any other value gives "unknow". createNewFile does not make
	 * parent folders, so without an SolteTro folder the write fails silently.
	 */
	public static void WriteErrorFile(String channelID, String channnelName,
			String url, int error) {
		try {
			String pFilePath = Environment.getExternalStorageDirectory()
					.getPath() + "/" + "SolteTro/error.dat";
			File myFilePath = new File(pFilePath);
			if (!myFilePath.exists()) {
				myFilePath.createNewFile();
			}
			// The true flag opens the file in append mode, so earlier lines are kept.
			FileOutputStream fos = new FileOutputStream(myFilePath, true);
			String reason = "unknow";
			if (error == -1)
				reason = "conect server failed";
			else if (error == -2)
				reason = "unsupport Channel";

			String InParam = channelID + "|" + channnelName + "|" + url + "|"
					+ reason + "\n";
			fos.write(InParam.getBytes());
			fos.close();
		} catch (Exception e) {
		}
	}

	protected void showDelDialog() {
		// 创建AlertDialog对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("delete SolteTro?"); // 消息
		builder.setTitle("Delete"); // 标题
		// Removes the whole SolteTro folder on external storage, and only after the user confirms.
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() { // 按钮
			public void onClick(DialogInterface dialog, int which) {
				String path = Environment.getExternalStorageDirectory()
						.getPath()
						+ "/" + "SolteTro";
				// After deleting, only the text box is updated; the info text is not refreshed.
				FileUtils.deleteFileOrPath(path);
				m_tv.setText("delete " + path + " ok.");
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show(); // 显示AlertDialog对话框
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Id 0 asks for four IDs as one 16-character number, and id 1 asks for the debug server
		// IP. Each is built and shown here with builder.show(), and the value returned comes from
		// the superclass.
		if (id == 0) {
			final EditText inputServer = new EditText(this);
			inputServer.setInputType(InputType.TYPE_CLASS_NUMBER);
			// The leading "" makes each int append as text rather than add, so the prefill is the
			// four IDs written one after another; it is only 16 digits long when each ID has four
			// digits.
			inputServer.setText("" + SolteTroApplication.getSysID()
					+ SolteTroApplication.getVersionID()
					+ SolteTroApplication.getChannelID()
					+ SolteTroApplication.getSubVersionID());
			inputServer.selectAll();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Set Format(8999799969995999)")
					.setView(inputServer)
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Cancelling the ID step still moves on to the server IP
									// dialog.
									showDialog(1);
								}
							});
			builder.setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							String textString = inputServer.getText()
									.toString();
							// The text is split at fixed offsets [0,4), [4,8), [8,12) and [12,16);
							// for "1234567890123456" the four parts are "1234", "5678", "9012" and
							// "3456", in the same order as the prefill.
							if (textString.length() == 16) {
								try {
									SolteTroApplication
											.setSysID(CommUtils
													.convert2int(textString
															.substring(0, 4)));
									SolteTroApplication
											.setVersionID(CommUtils
													.convert2int(textString
															.substring(4, 8)));
									SolteTroApplication
											.setChannelID(CommUtils
													.convert2int(textString
															.substring(8, 12)));
									SolteTroApplication
											.setSubVersionID(CommUtils
													.convert2int(textString
															.substring(12, 16)));
									PlayManager.SRVsetChannel(
											DebugTestActivity.this, textString);
									showVersion();
									showDialog(1);
								} catch (NumberFormatException e) {
									CommUtils.showToast(DebugTestActivity.this,
											e.getMessage());
									showDialog(0);

								}
							} else {
								CommUtils.showToast(DebugTestActivity.this,
										"set length must is 16.");
								showDialog(0);
							}

						}
					});

			builder.show(); // 显示AlertDialog对话框
		} else if (id == 1) {
			final EditText inputServer = new EditText(this);
			inputServer.setInputType(InputType.TYPE_CLASS_TEXT);
			inputServer.setText(AppServerUtils.DebugServicesIP);
			inputServer.selectAll();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Set ServerIp").setView(inputServer)
					.setNegativeButton("Cancel", null);
			builder.setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							String textString = inputServer.getText()
									.toString();
							if (textString.length() <= 15) {
								AppServerUtils.DebugServicesIP = textString;
								showVersion();
							} else {
								CommUtils.showToast(DebugTestActivity.this,
										"set length must <= 15.");
								showDialog(1);
							}
						}
					});
			builder.show();
		}

		return super.onCreateDialog(id);
	}

	/**
	 * Reused by every showVersion call and cleared at its start, so the text is rebuilt from
	 * scratch each time.
	 */
	StringBuffer sb = new StringBuffer();

	private void showVersion() {
		sb.setLength(0);
		if (LogUtils.LOG_ON)
			sb.append("日志已打开");
		else
			sb.append("日志已关闭");
		sb.append("\n版本信息: ");
		sb.append(SolteTroApplication.gVersionInfo);
		sb.append(" ");
		sb.append(SolteTroApplication.getVersionTime());

		sb.append("\n");
		sb.append(SolteTroApplication.getSysID());
		sb.append(" ");
		sb.append(SolteTroApplication.getVersionID());
		sb.append(" ");
		sb.append(SolteTroApplication.getChannelID());
		sb.append(" ");
		sb.append(SolteTroApplication.getSubVersionID());

		AppServerUtils asu = AppServerUtils.getInstance();
		AppServerUtils.ServerData sd = asu.servData;
		sb.append("\n主: " + asu.getMasterServer(false)
				+ " 备:" + asu.getSlaveServer(false));
		sb.append("\nBIND主: " + asu.getMasterServer(true)
				+ " 备:" + asu.getSlaveServer(true));
		// Elapsed seconds since the stored time use integer division; for example, 90500 ms gives
		// 90.
		sb.append("\n主IP：" + sd.getIp(false)
				+ " offTime: " + (System.currentTimeMillis()-sd.getTime(false))/1000);
		sb.append("\nBindIP：" + sd.getIp(true)
				+ " offTime: " + (System.currentTimeMillis()-sd.getTime(true))/1000);
		sb.append("\n联通免流量: " + SolteTroConfig.isAllow());
		sb.append("\n测试服务器IP: ");
		sb.append(AppServerUtils.DebugServicesIP);
		sb.append("\n当前播放地址: ");
		sb.append(PlayManager.getInstance().getPlayUrl());
		sb.append("\n当前播放地址列表: ");
		// Picks the URL list by the runtime type of the current play item; for any other type, or
		// none, the list stays empty and no numbered lines are added.
		ArrayList<PlayUrlData> playUrlList = new ArrayList<PlayUrlData>();
		if (PlayManager.getInstance().getCurPlayData() instanceof RadioData) {
			RadioData data = (RadioData) PlayManager.getInstance()
					.getCurPlayData();
			playUrlList = data.playUrlList;
		} else if (PlayManager.getInstance().getCurPlayData() instanceof AodData) {
			AodData data = (AodData) PlayManager.getInstance().getCurPlayData();
			playUrlList = data.playUrlList;
		} else if (PlayManager.getInstance().getCurPlayData() instanceof ChaptersData) {
			ChaptersData data = (ChaptersData) PlayManager.getInstance()
					.getCurPlayData();
			playUrlList = data.playUrlList;
		}
		for (int i = 0; i < playUrlList.size(); i++) {
			sb.append("\n" + (i + 1) + ": " + playUrlList.get(i).url);
		}
		CommUtils.GTD gtd = CommUtils.getGTD(this);
		// The first figure is seconds since gtd.lastTime; the second is gtd.offTime converted from
		// milliseconds to seconds.
		sb.append("\nLastGetBind OffTime: " + (System.currentTimeMillis()-gtd.lastTime)/1000 + " servOffTime: "+gtd.offTime/1000);
		sb.append("\ntoken: ");
		sb.append(UserManager.getInstance().getToken());
		sb.append("\n key: ");
		sb.append(Values.SINA_CONSUMER_KEY);
		sb.append("\n secret: ");
		sb.append(Values.SINA_CONSUMER_SECRET);
		sb.append("\n 友盟key: ");
		sb.append(SolteTroApplication.gUmeng_appkey);
		sb.append("\n 个推cid: ");
		sb.append(PushManager.getInstance().getClientid(getApplicationContext()));

		// 显示本机硬件信息
		sb.append("\nImei: ");
		sb.append(SolteTroApplication.getImei());
		
		sb.append(" Imei2: ");
		sb.append(SolteTroApplication.getImei2());
		
		
		sb.append(" Imsi: ");
		sb.append(SolteTroApplication.getImsi());
		
		// getMemoryClass reports the per-app heap limit in megabytes.
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		int memClass = am.getMemoryClass();
		sb.append(" 系统内存大小: ");
		sb.append(memClass);
		
		sb.append("\n屏幕分辨率: ");
		sb.append(CommUtils.getScreenWidth());
		sb.append("x");
		sb.append(CommUtils.getScreenHeight());
		sb.append("\n位置信息: ");
		sb.append(LocationItem.getInstance().getAddrStr());
		sb.append(LocationItem.getInstance().getCity());
		sb.append(LocationItem.getInstance().getProvince());
		sb.append("\n最后一次联网信息:\n");
		sb.append(NetUtils.OffTimeString);
		m_tv.setText(sb.toString());
	}

	String getIp(String url) {
		String ip = "";
		try {
			URL u = new URL(url);
			ip = u.getHost();
		} catch (MalformedURLException e) {
			LogUtils.PST(e);
		}
		return ip;
	}

	/**
	 * Can be called from any thread. The context must be an Activity because of the cast, and the
	 * redraw runs on the UI thread after the toast.
	 */
	private void showTips(final Context context, final String tips) {
		((Activity) context).runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(context, tips,
						Toast.LENGTH_SHORT).show();
				showVersion();

			}
		});
	}
}
