package cn.soltetro.utils;

import android.os.Handler;
import android.text.TextUtils;

import java.io.File;
import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务器下发的配置（论坛地址、帮助页、新版本、聊天室）。
 * 从App服务器的 getConf 接口获取，内存中保存一份，并存入程序目录下的 AppConfData.txt，
 * 下次启动时先用上次的配置。
 */
public class GetConf implements Serializable {

	/**
	 * The whole object is saved. Transient fields are not, so mLastRefreshTime starts at 0 and the
	 * first refreshData always fetches.
	 */
	private static final long serialVersionUID = 1L;

	/** 刷新成功后发给 refreshData(Handler) 传入的 handler */
	public static final int MSG_REFRESH_OK = 10010;

	private static GetConf gInstance = null;

	private String discuss_address = "";// 论坛/活动页地址
	private String faq_pages = "";// 帮助页地址
	private String apk_file_path = "";// 新版本安装包地址，空表示已是最新
	private String force_update = "";// "1" 强制升级
	private String update_context = "";// 升级说明，以 | 分隔
	private String soltetro_room_id = "";// 聊天室id，空表示不开放

	private transient long mLastRefreshTime = 0;
	private transient boolean mRefreshing = false;
	private transient Handler mNotifyHandler = null;// 刷新完成后通知

	public static synchronized GetConf getInstance() {
		if (gInstance == null) {
			gInstance = new GetConf();
			// The saved file is read on the calling thread, inside the class lock.
			gInstance.loadSaved();
		}
		return gInstance;
	}

	private GetConf() {
	}

	private static String getSavePath() {
		return FileUtils.getAppBasePath() + File.separator + "AppConfData.txt";
	}

	private void loadSaved() {
		Object obj = ObjectUtils.loadObjectData(getSavePath());
		if (obj instanceof GetConf) {
			// Fields are copied so that the existing instance stays the one in use.
			copyFrom((GetConf) obj);
		}
	}

	private synchronized void copyFrom(GetConf c) {
		discuss_address = c.discuss_address;
		faq_pages = c.faq_pages;
		apk_file_path = c.apk_file_path;
		force_update = c.force_update;
		update_context = c.update_context;
		soltetro_room_id = c.soltetro_room_id;
	}

	/**
	 * 距上次刷新超过 CommUtils.REFRESH_TIMER_OUT 才重新获取
	 */
	public void refreshData(Handler handler) {
		// mLastRefreshTime is set only after a successful load, so a failure retries on the next
		// call.
		if (System.currentTimeMillis() - mLastRefreshTime > CommUtils.REFRESH_TIMER_OUT) {
			startRefresh(handler);
		}
	}

	public void refreshDataNoLimit() {
		startRefresh(null);
	}

	// 已在刷新时只记下要通知的 handler
	private synchronized void startRefresh(Handler handler) {
		// Only the last handler given is notified. Passing null keeps one already waiting.
		if (handler != null) {
			mNotifyHandler = handler;
		}
		if (mRefreshing) {
			return;
		}
		mRefreshing = true;
		new Thread() {
			public void run() {
				boolean ok = loadFromServer();
				Handler h;
				// A handler registered while this fetch ran is notified by it. One registered
				// after this point starts a new fetch.
				synchronized (GetConf.this) {
					mRefreshing = false;
					h = mNotifyHandler;
					mNotifyHandler = null;
				}
				// Nothing is sent when the load failed.
				if (ok && h != null) {
					h.sendEmptyMessage(MSG_REFRESH_OK);
				}
			}
		}.start();
	}

	private boolean loadFromServer() {
		try {
			String host = AppServerUtils.getInstance().getServerIpFromServer();
			if (TextUtils.isEmpty(host)) {
				return false;
			}
			byte[] data = NetUtils.getHttpDataUsePost(host, "api/ServiceCenter.do",
					"action=getConf&" + CommUtils.GetCommonParameterAndEncrypt() + "&format=json",
					10000, 1);
			if (data == null || data.length == 0) {
				return false;
			}
			String result = new String(data, "utf-8");
			LogUtils.DebugLog("GetConf retData: " + result);
			JSONObject jo = new JSONObject(result);
			if (!"100000".equals(jo.optString("errcode"))) {
				return false;
			}
			// c starts empty, so a key missing from every result entry clears the saved value.
			// Later entries override earlier ones only for keys they contain.
			GetConf c = new GetConf();
			JSONArray array = jo.getJSONArray("result");
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				c.discuss_address = item.optString("discuss_address", c.discuss_address).trim();
				c.faq_pages = item.optString("faq_pages", c.faq_pages).trim();
				c.apk_file_path = item.optString("apk_file_path", c.apk_file_path).trim();
				c.force_update = item.optString("force_update", c.force_update).trim();
				// Unlike the other fields, update_context is not trimmed.
				c.update_context = item.optString("update_context", c.update_context);
				c.soltetro_room_id = item.optString("soltetro_room_id", c.soltetro_room_id).trim();
			}
			copyFrom(c);
			mLastRefreshTime = System.currentTimeMillis();
			// What is saved holds the same values just copied into this instance.
			ObjectUtils.saveObjectData(c, getSavePath());
			return true;
		} catch (Exception e) {
			LogUtils.PST(e);
		}
		return false;
	}

	public synchronized String getDiscussAddress() {
		return discuss_address;
	}

	public synchronized String getFaq_pages() {
		return faq_pages;
	}

	public synchronized String getApkFilePath() {
		return apk_file_path;
	}

	public synchronized String getForceUpdate() {
		return force_update;
	}

	public synchronized String getUpdateContext() {
		return update_context;
	}

	public synchronized String getSoltetroRoomId() {
		return soltetro_room_id;
	}
}
