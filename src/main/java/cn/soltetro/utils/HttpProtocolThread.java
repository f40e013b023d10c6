package cn.soltetro.utils;

import InternetRadio.all.bean.SolteTro_ItemPayload;
import InternetRadio.all.bean.SolteTro_M3u8List;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

/**
 * One HTTP session of the live feeder. The answer decides what it is:
 * - an HLS playlist (m3u8): a master list returns 1008 with its first variant in
 *   m_shoutcastUrl; a media list has its new segments fetched and queued, then waits about half
 *   a target duration and returns 1003 to load the list again (0 once an ENDLIST list is done);
 * - a .pls / .m3u list: returns 1008 with its first address;
 * - else an audio stream (mp3, or aac by its type), queued as it comes; its end returns 1003.
 * Returns 0 when stopped, -1 on a network or HTTP error.
 */
public class HttpProtocolThread
{
	private static final int READ_SIZE = 1024 * 8;
	private static final int MAX_LIST = 1024 * 64;

	public static int runTask(PlaybackEngine engine, PlayEngineData playData, DataSupportLiveThread dthread)
	{
		engine.rtmpProtocol = 0;
		HttpURLConnection con = null;
		InputStream is = null;
		try
		{
			engine.DemandSendMsgToUI(1000, 1, 1);
			con = open(engine, playData.url_t);
			int code = con.getResponseCode();
			if (dthread.isStop())
				return 0;
			if (code != 200 && code != 206)
			{
				LogUtils.DebugLog("PlayEngineManager http code " + code + " " + playData.url_t);
				return -1;
			}
			engine.DemandSendMsgToUI(1000, 1, 2);
			String type = con.getContentType() == null ? "" : con.getContentType().toLowerCase();
			String url = con.getURL().toString();
			String lower = url.toLowerCase();
			is = con.getInputStream();
			if (lower.indexOf("m3u8") >= 0 || type.indexOf("mpegurl") >= 0 || lower.endsWith(".m3u")
					|| lower.endsWith(".pls") || type.indexOf("scpls") >= 0)
			{
				String text = readText(is);
				if (text.indexOf("#EXT-X-") >= 0)
				{
					return runHls(engine, playData, dthread, url, text);
				}
				String next = firstAddress(text);
				if (TextUtils.isEmpty(next))
					return -1;
				playData.m_shoutcastUrl = resolve(url, next);
				return 1008;
			}
			return runStream(engine, dthread, is, type, lower);
		}
		catch (Exception e)
		{
			LogUtils.PST(e);
			return dthread.isStop() ? 0 : -1;
		}
		finally
		{
			try
			{
				if (is != null)
					is.close();
			}
			catch (Exception e)
			{
				LogUtils.PST(e);
			}
			if (con != null)
				con.disconnect();
			engine.curConnection = null;
		}
	}

	/**
	 * True when the list already holds a segment with this name.
	 */
	public static boolean sameDataM3u8(String id, Vector<SolteTro_M3u8List> items)
	{
		for (int i = 0; i < items.size(); i++)
		{
			if (items.get(i).M3u8FileID.equals(id))
				return true;
		}
		return false;
	}

	private static HttpURLConnection open(PlaybackEngine engine, String url) throws Exception
	{
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setConnectTimeout(15000);
		con.setReadTimeout(15000);
		con.setInstanceFollowRedirects(true);
		con.setRequestProperty("User-Agent", "SolteTroPlayer " + PlaybackEngine.gChannel);
		engine.curConnection = con;
		return con;
	}

	private static int runStream(PlaybackEngine engine, DataSupportLiveThread dthread, InputStream is,
			String type, String url)
	{
		int mode = (type.indexOf("aac") >= 0 || url.endsWith(".aac")) ? 1001 : 1000;
		engine.m_audioMode = mode;
		engine.heartPara.container = "http";
		engine.heartPara.audio_Content = mode == 1001 ? "aac" : "mp3";
		if (dthread.m_getInitPara == 0)
		{
			dthread.m_getInitPara = 1;
			dthread.notifyHaveDataType(mode);
		}
		engine.DemandSendMsgToUI(1000, 1, 3);
		byte[] buf = new byte[READ_SIZE];
		try
		{
			while (true)
			{
				if (dthread.isStop())
					return 0;
				if (dthread.pause)
					return 1003;
				int len = is.read(buf);
				if (len < 0)
					return 1003;
				if (len > 0)
					queue(engine, dthread, buf, len);
			}
		}
		catch (Exception e)
		{
			LogUtils.PST(e);
			return dthread.isStop() ? 0 : -1;
		}
	}

	private static int runHls(PlaybackEngine engine, PlayEngineData playData, DataSupportLiveThread dthread,
			String listUrl, String text) throws Exception
	{
		String[] lines = text.split("\r?\n");
		// 主列表: 换成第一个子列表
		for (int i = 0; i < lines.length; i++)
		{
			if (lines[i].startsWith("#EXT-X-STREAM-INF"))
			{
				for (int j = i + 1; j < lines.length; j++)
				{
					String l = lines[j].trim();
					if (l.length() > 0 && !l.startsWith("#"))
					{
						playData.m_shoutcastUrl = resolve(listUrl, l);
						return 1008;
					}
				}
			}
		}
		engine.hls_flag = 1;
		engine.m_audioMode = 1002;
		engine.heartPara.container = "hls";
		engine.heartPara.audio_Content = "ts";
		boolean endList = false;
		boolean firstLoad = dthread.iM3uUrlItems.size() == 0;
		double target = 10;
		double tsTimeStamp = 0;
		for (int i = 0; i < lines.length; i++)
		{
			String l = lines[i].trim();
			if (l.length() == 0)
				continue;
			if (l.startsWith("#"))
			{
				if (CommUtils.existIgnoreCase(l, "#EXT-X-TARGETDURATION"))
					target = CommUtils.StringToDouble(l.substring(l.indexOf(":") + 1));
				else if (CommUtils.existIgnoreCase(l, "#EXTINF"))
				{
					String v = l.substring(l.indexOf(":") + 1);
					int comma = v.indexOf(",");
					tsTimeStamp = CommUtils.StringToDouble(comma >= 0 ? v.substring(0, comma) : v);
				}
				else if (CommUtils.existIgnoreCase(l, "#EXT-X-ENDLIST"))
					endList = true;
			}
			else if (!sameDataM3u8(l, dthread.iM3uUrlItems))
			{
				SolteTro_M3u8List item = new SolteTro_M3u8List();
				item.M3u8FileID = l;
				item.timeStamp = tsTimeStamp;
				dthread.iM3uUrlItems.addElement(item);
			}
		}
		// A live list starts three segments before its end.
		if (firstLoad && !endList && dthread.iM3uUrlItems.size() > 3)
			dthread.curM3U8Index = dthread.iM3uUrlItems.size() - 3;
		if (dthread.m_getInitPara == 0)
		{
			dthread.m_getInitPara = 1;
			dthread.notifyHaveDataType(1002);
		}
		engine.DemandSendMsgToUI(1000, 1, 3);
		while (dthread.curM3U8Index < dthread.iM3uUrlItems.size())
		{
			if (dthread.isStop())
				return 0;
			if (dthread.pause)
				return 1003;
			SolteTro_M3u8List item = dthread.iM3uUrlItems.get(dthread.curM3U8Index);
			if (!fetchSegment(engine, dthread, resolve(listUrl, item.M3u8FileID)))
				return dthread.isStop() ? 0 : -1;
			dthread.curM3U8Index++;
		}
		// keep the list of seen segments short
		if (dthread.iM3uUrlItems.size() > 100)
		{
			for (int i = 0; i < 50; i++)
				dthread.iM3uUrlItems.remove(0);
			dthread.curM3U8Index -= 50;
		}
		if (endList)
			return 0;
		long wait = (long) (target * 500);
		if (wait < 1000)
			wait = 1000;
		synchronized (engine.waitForHls)
		{
			if (!dthread.isStop())
				engine.waitForHls.wait(wait);
		}
		playData.m_shoutcastUrl = "";
		return dthread.isStop() ? 0 : 1003;
	}

	private static boolean fetchSegment(PlaybackEngine engine, DataSupportLiveThread dthread, String url)
	{
		HttpURLConnection con = null;
		InputStream is = null;
		try
		{
			con = open(engine, url);
			int code = con.getResponseCode();
			if (code != 200 && code != 206)
			{
				LogUtils.DebugLog("PlayEngineManager hls segment code " + code + " " + url);
				return false;
			}
			is = con.getInputStream();
			byte[] buf = new byte[READ_SIZE];
			int len;
			while ((len = is.read(buf)) >= 0)
			{
				if (dthread.isStop())
					return false;
				if (len > 0)
					queue(engine, dthread, buf, len);
			}
			return true;
		}
		catch (Exception e)
		{
			LogUtils.PST(e);
			return false;
		}
		finally
		{
			try
			{
				if (is != null)
					is.close();
			}
			catch (Exception e)
			{
				LogUtils.PST(e);
			}
			if (con != null)
				con.disconnect();
		}
	}

	private static void queue(PlaybackEngine engine, DataSupportLiveThread dthread, byte[] buf, int len)
	{
		byte[] data = new byte[len];
		System.arraycopy(buf, 0, data, 0, len);
		engine.m_capacity += len;
		engine.sendCapacityToUI(engine.m_capacity);
		if (dthread.recordThread != null && dthread.recordThread.isRecord())
			dthread.recordThread.writeFile(data, len, 0, 0);
		SolteTro_ItemPayload itemPay = new SolteTro_ItemPayload();
		itemPay.data = data;
		itemPay.errorcode = 0;
		dthread.addItemPayload(itemPay);
	}

	private static String readText(InputStream is) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int len;
		while ((len = is.read(buf)) > 0 && out.size() < MAX_LIST)
		{
			out.write(buf, 0, len);
		}
		return new String(out.toByteArray(), "UTF-8");
	}

	/**
	 * First address of a .pls ("FileN=") or .m3u list.
	 */
	private static String firstAddress(String text)
	{
		String[] lines = text.split("\r?\n");
		for (int i = 0; i < lines.length; i++)
		{
			String l = lines[i].trim();
			if (l.toLowerCase().startsWith("file") && l.indexOf("=") > 0)
				return l.substring(l.indexOf("=") + 1).trim();
			if (l.length() > 0 && !l.startsWith("#") && !l.startsWith("[")
					&& (l.indexOf("=") < 0 || l.substring(0, l.indexOf("=")).matches(".*[/?].*")))
				return l;
		}
		return "";
	}

	private static String resolve(String base, String ref)
	{
		try
		{
			return new URL(new URL(base), ref).toString();
		}
		catch (Exception e)
		{
			return ref;
		}
	}
}
