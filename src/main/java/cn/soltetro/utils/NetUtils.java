package cn.soltetro.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * HTTP 请求（HttpURLConnection）。每次联网结果记入 OffTimeString，
 * 并按应答头 Date 记下与服务器的时间差（见 CommUtils.getGTD）。
 */
public class NetUtils {

	// 最后一次联网信息（调试页显示）
	public static String OffTimeString = "";

	// 最后一次取得服务器时间的本地时刻、服务器时间减本地时间（毫秒）
	static long sLastTime = 0;
	/**
	 * This is positive when the server clock is ahead. For example, a server Date of 10:00:05 read
	 * at local 10:00:00 gives 5000.
	 */
	static long sOffTime = 0;

	/**
	 * GET url，返回应答内容；失败或非 200 时返回 null
	 */
	public static byte[] GetHttpData(String url, int timeout, boolean useCaches) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setUseCaches(useCaches);
			// A non-200 answer gives null through readResponse. The finally block disconnects on
			// every path.
			return readResponse(conn, url);
		} catch (Exception e) {
			LogUtils.PST(e);
			record(url, e.toString());
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * POST body（application/x-www-form-urlencoded）到 http://host/path，host 可带端口。
	 * 最多试 retries 次（至少一次），返回应答内容，都失败时返回 null
	 */
	public static byte[] getHttpDataUsePost(String host, String path, String body, int timeout, int retries) {
		String url = "http://" + host + "/" + (path.startsWith("/") ? path.substring(1) : path);
		byte[] data = null;
		// The loop stops at the first non-null answer, and retries of 0 or less still tries once.
		// A non-200 answer gives null, so it is tried again.
		for (int i = 0; i < Math.max(1, retries) && data == null; i++) {
			HttpURLConnection conn = null;
			try {
				byte[] out = (body == null ? "" : body).getBytes("utf-8");
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(timeout);
				conn.setReadTimeout(timeout);
				conn.setUseCaches(false);
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
				// The length comes from the encoded bytes, not body.length(), so multibyte text is
				// counted correctly.
				conn.setFixedLengthStreamingMode(out.length);
				OutputStream os = conn.getOutputStream();
				os.write(out);
				os.close();
				data = readResponse(conn, url);
			} catch (Exception e) {
				LogUtils.PST(e);
				record(url, e.toString());
			} finally {
				if (conn != null)
					conn.disconnect();
			}
		}
		return data;
	}

	private static byte[] readResponse(HttpURLConnection conn, String url) throws Exception {
		int code = conn.getResponseCode();
		// This is 0 when the header is missing or unparsable, and then the previous offset is
		// kept.
		long date = conn.getHeaderFieldDate("Date", 0);
		if (date > 0) {
			sLastTime = System.currentTimeMillis();
			sOffTime = date - sLastTime;
		}
		// The code is recorded before the check, so OffTimeString also shows answers that were not
		// 200.
		record(url, "HTTP " + code);
		if (code != HttpURLConnection.HTTP_OK)
			return null;
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int len;
		while ((len = in.read(buf)) != -1) {
			bos.write(buf, 0, len);
		}
		in.close();
		return bos.toByteArray();
	}

	private static void record(String url, String result) {
		// SimpleDateFormat is not thread-safe, so one is made per call. Only the most recent
		// result is kept.
		OffTimeString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + url + " " + result;
		LogUtils.DebugLog("NetUtils " + OffTimeString);
	}
}
