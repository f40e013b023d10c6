/*
 * Resolves the app server address by asking a fixed master/slave pair of lookup hosts, and caches
 * the answer on disk through one shared instance. Callers use getServerIpFromServer. It returns a
 * debug override if one is set. Otherwise it returns the cached address, refetching when nothing
 * is cached, when the bound variant is asked for, or when the normal entry is ten minutes old. A
 * fetch alternates the two hosts for up to six attempts, and any non-null answer is saved with its
 * timestamp. The useSingleAppserv flag picks one of two independent slots, normal or bound.
 */
package cn.soltetro.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.Serializable;
import java.net.InetAddress;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * App服务器列表处理类
 *
 *
 */
public class AppServerUtils {
	// 外网主备服务器
	public final static String MasterServer = "master.appserver.example";
	public final static String SlaveServer = "slave.appserver.example";
	public final static String MasterBindServer = "u1.appserver.example";
	public final static String SlaveBindServer = "u2.appserver.example";

	/**
	 * Created on the first getInstance call; the constructor loads the saved ServerData.
	 */
	private static AppServerUtils gInstance = null;

	public ServerData servData = null;


	public static AppServerUtils getInstance() {
		if (gInstance == null) {
			gInstance = new AppServerUtils();
		}
		return gInstance;
	}

	// 是否使用代理网关
	private boolean mNeedProxy = false;

	/**
	 * When non-null, getServerIpFromServer returns it for both slots, skipping the cache and the
	 * network.
	 */
	public static String DebugServicesIP = null;

	/**
	 * Holds the normal and bound addresses, each with the time it was set; the whole object is
	 * serialized to a file so values survive restarts.
	 */
	public static class ServerData implements Serializable {
		private static final long serialVersionUID = 1L;
		private String mSaveServerIpName = null;
		private String mIp = null;
		private long mTime = 0;
		private String mBindIp = null;
		private long mBindTime = 0;

		/**
		 * Copies the four values from any earlier saved copy; the file path is always rebuilt
		 * rather than taken from the loaded copy.
		 */
		public ServerData() {
			mSaveServerIpName = FileUtils.getAppBasePath() + File.separator
					+ "AppServerData.txt";
			ServerData sd = (ServerData) ObjectUtils
					.loadObjectData(mSaveServerIpName);
			if (sd != null) {
				mIp = sd.mIp;
				mTime = sd.mTime;
				mBindIp = sd.mBindIp;
				mBindTime = sd.mBindTime;
			}
		}

		private void SaveData() {
			ObjectUtils.saveObjectData(this, mSaveServerIpName);
		}

		/**
		 * Overwrites only the selected slot, stamps it with the current time, then rewrites the
		 * file, so every change is persisted at once.
		 */
		public void setIp(boolean useSingleAppserv, String ip) {
			if (useSingleAppserv) {
				mBindIp = ip;
				mBindTime = System.currentTimeMillis();
			} else {
				mIp = ip;
				mTime = System.currentTimeMillis();
			}
			SaveData();
		}

		public String getIp(boolean useSingleAppserv) {
			return useSingleAppserv ? mBindIp : mIp;
		}

		public long getTime(boolean useSingleAppserv) {
			return useSingleAppserv ? mBindTime : mTime;
		}
	}

	public String getMasterServer(boolean useSingleAppserv) {
		return useSingleAppserv ? MasterBindServer : MasterServer;
	}

	public String getSlaveServer(boolean useSingleAppserv) {
		return useSingleAppserv ? SlaveBindServer : SlaveServer;
	}

	private AppServerUtils() {
		servData = new ServerData();
		LogUtils.DebugLog("AppServerUtils() mServerIp: " + servData);
	}

	public ServerData getServerData() {
		return servData;
	}

	public synchronized String getServerIpFromServer() {
		return getServerIpFromServer(false);
	}

	/**
	 * Example: a normal slot set 11 minutes ago is 660000 ms old, which is at least 600000, so it
	 * refetches; at 5 minutes old the cached value is returned with no network access.
	 */
	public synchronized String getServerIpFromServer(boolean useSingleAppserv) {
		if (LogUtils.LOG_ON) {
			Log.d("AppServer", "AppServerUtils--->getServerIpFromServer useSingleAppserv: " + useSingleAppserv);
		}
		if (DebugServicesIP != null) {
			return DebugServicesIP;
		} else {
			if (servData == null || servData.getIp(useSingleAppserv) == null) {
				reGetServerIpFromServer(useSingleAppserv);
			} else {
				if (useSingleAppserv) {
					reGetServerIpFromServer(useSingleAppserv);
				} else if (System.currentTimeMillis() - servData.getTime(useSingleAppserv) >= 10 * 60 * 1000) {
					// 10分钟重新获取一下serverip
					reGetServerIpFromServer(useSingleAppserv);
				}
			}
			// Reads back from servData rather than the fetch result, so a failed fetch still
			// returns the previous cached value, or null if there was none.
			return servData.getIp(useSingleAppserv);
		}
	}

	public synchronized String reGetServerIpFromServer(boolean useSingleAppserv) {
		if (LogUtils.LOG_ON) {
			Log.d("AppServer", "AppServerUtils--->reGetServerIpFromServer() useSingle: " + useSingleAppserv);
		}
		String serverIp = getAppServerIpFromServerSync(useSingleAppserv);
		// Covers a null servData when this method is called directly.
		if (servData == null) {
			servData = new ServerData();
		}
		if (LogUtils.LOG_ON) {
			Log.d("AppServer", "AppServerUtils--->reGetServerIp() useSingle: " + useSingleAppserv
					+ " mServerIp: " + servData.getIp(useSingleAppserv)
					+ " serverIp: " + serverIp);
		}
		// A null result leaves the cached slot and its timestamp untouched; an empty string is
		// still saved.
		if (serverIp != null){
			servData.setIp(useSingleAppserv, serverIp);
		}
		return serverIp;
	}

	private synchronized String getAppServerIpFromServerSync(boolean useSingleAppserv) {
		if (LogUtils.LOG_ON) {
			LogUtils.DebugLog("AppServerUtils--->getAppServerSync()");
		}
		String ret = null;
		// 主备服务器交替尝试，共6次
		for (int i = 0; i < 6; i++) {
			String serverIp = null;
			if (i % 2 == 0) {
				serverIp = getMasterServer(useSingleAppserv);
			} else {
				serverIp = getSlaveServer(useSingleAppserv);
			}
			// Any exception, including a failed name lookup, is logged, and the loop moves on to
			// the next attempt.
			try {
				LogUtils.DebugLog("AppServerUtils.getAppServerSync() 第 "
						+ (i + 1) + " 次从 " + serverIp + " 获取服务器IP地址 ");
				String para = CommUtils.GetCommonParameterAndEncrypt();
				if (mNeedProxy) {
					ret = getProxyServer(para, serverIp);
				} else {
					// 默认使用URL访问方式
					InetAddress serverAddr = InetAddress.getByName(serverIp);
					ret = GetServiceIP(serverAddr.getHostAddress(), "getAppServer", para);
				}
			} catch (Exception ex) {
				LogUtils.PST(ex);
				LogUtils.DebugLog("AppServerUtils.getAppServerSync() error "
						+ ex.toString());
			}
			if (!TextUtils.isEmpty(ret))
				break;
		}
		LogUtils.DebugLog("AppServerUtils<---getAppServerSync() ret: " + ret);
		return ret;
	}

	private static String GetServiceIP(String hostAddress, String ServiceName,
			String InputParam) {
		String commonData = null;
		try {
			// Posts the action, the encrypted common parameters and format=json to
			// api/ServiceCenter.do with a 10000 ms timeout.
			byte[] data = NetUtils.getHttpDataUsePost(hostAddress,
					"api/ServiceCenter.do",
					"action=" + ServiceName + "&" + InputParam + "&format=json",
					10000, 1);

			if (data != null && data.length > 0) {
				String LoadResult = new String(data, "utf-8");
				LogUtils.DebugLog("AppServerUtils.getHttpDataUsePost retData: "
						+ LoadResult);

				try {
					JSONObject jsonObject = new JSONObject(LoadResult);
					// Result entries are read only when errcode is present and equals "100000";
					// otherwise null is returned.
					if (jsonObject.has("errcode")
							&& jsonObject.getString("errcode").equals("100000")) {

						JSONArray array = jsonObject.getJSONArray("result");
						int len = array.length();

						// If several entries carry app_server, the last one wins after trimming.
						for (int i = 0; i < len; i++) {
							JSONObject jsonObjConf = array.getJSONObject(i);

							if (jsonObjConf.has("app_server")) {
								commonData = jsonObjConf
										.getString("app_server");
								commonData = commonData.trim();
							}
						}
					}
				} catch (Exception e) {
					LogUtils.PST(e);
				}
			}
		} catch (Exception ex) {
			LogUtils.PST(ex);
		}
		// Null for an empty response, a different errcode, no app_server entry or any exception.
		return commonData;
	}

	private static String getProxyServer(String para, String host) {
		LogUtils.DebugLog("AppServerUtils--->getProxyServer() ret" + host);
		String ret = null;
		// Takes the trimmed response body itself as the address, with no JSON parsing.
		byte[] bs = NetUtils.GetHttpData(
				"http://10.0.0.172/" + "getAppServer.jsp" + "?" + para, 10000,
				false);
		if (bs != null) {
			ret = new String(bs);
			ret = ret.trim();
		}
		LogUtils.DebugLog("AppServerUtils<---getProxyServer() ret" + ret);
		return ret;
	}

}
