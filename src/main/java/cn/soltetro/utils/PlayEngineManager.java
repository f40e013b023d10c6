package cn.soltetro.utils;

import android.text.TextUtils;

/**
 * Turns a stream address into the parts the protocol threads connect with.
 */
public class PlayEngineManager
{
	/**
	 * Fills playData from url: url_t, m_protocol (the scheme; https, mmsh/mmst and rtmpt fold into
	 * http, mms and rtmp, none means http), m_address and m_port (the scheme's port when none is
	 * given), and m_host: host when it is not empty (the name first used for the server), else
	 * the url's own host. For rtmp://host:port/app/stream it also sets m_tcUrl
	 * (rtmp://host:port/app), m_appPath (app) and m_playPara (stream). m_shoutcastUrl is cleared.
	 */
	public static void ParserUrl(PlaybackEngine engine, PlayEngineData playData, String url, String host)
	{
		if (url == null)
			url = "";
		url = url.trim();
		String protocol = "http";
		String rest = url;
		int idx = url.indexOf("://");
		// idx must be above 0, so a url starting with "://" has no scheme and is read as http.
		if (idx > 0)
		{
			protocol = url.substring(0, idx).toLowerCase();
			rest = url.substring(idx + 3);
		}
		else
		{
			// Only url gains the scheme, while rest stays without it.
			url = "http://" + url;
		}
		if (protocol.equals("https"))
			protocol = "http";
		else if (protocol.startsWith("mms"))
			protocol = "mms";
		else if (protocol.startsWith("rtmp"))
			protocol = "rtmp";

		String hostPort = rest;
		String path = "";
		int slash = rest.indexOf('/');
		if (slash >= 0)
		{
			hostPort = rest.substring(0, slash);
			path = rest.substring(slash + 1);
		}
		// Everything up to the last @ is user info and is dropped, so user:pw@host:81 gives
		// host:81.
		int at = hostPort.lastIndexOf('@');
		if (at >= 0)
			hostPort = hostPort.substring(at + 1);
		String address = hostPort;
		String port = "";
		int colon = hostPort.lastIndexOf(':');
		// The colon must come after any ']'. That way "[::1]" keeps its IPv6 colons, and
		// "[::1]:8000" splits into "[::1]" and 8000.
		if (colon >= 0 && colon > hostPort.indexOf(']'))
		{
			address = hostPort.substring(0, colon);
			port = hostPort.substring(colon + 1);
		}
		if (TextUtils.isEmpty(port))
		{
			// https was already folded into http, so the url itself is checked to choose 443.
			if (protocol.equals("rtmp"))
				port = "1935";
			else if (protocol.equals("rtsp"))
				port = "554";
			else if (protocol.equals("mms"))
				port = "1755";
			else if (url.toLowerCase().startsWith("https"))
				port = "443";
			else
				port = "80";
		}

		playData.url_t = url;
		playData.m_protocol = protocol;
		playData.m_address = address;
		playData.m_port = port;
		playData.m_host = TextUtils.isEmpty(host) ? address : host;
		playData.m_shoutcastUrl = "";
		if (protocol.equals("rtmp"))
		{
			String app = path;
			String stream = "";
			int s = path.indexOf('/');
			if (s >= 0)
			{
				app = path.substring(0, s);
				stream = path.substring(s + 1);
			}
			playData.m_appPath = app;
			playData.m_playPara = stream;
			playData.m_tcUrl = "rtmp://" + hostPort + "/" + app;
		}
		// "m3u8" anywhere in the url, query included, sets the HLS flag.
		engine.hls_flag = url.indexOf("m3u8") >= 0 ? 1 : 0;
		LogUtils.DebugLog("PlayEngineManager ParserUrl " + protocol + " " + address + ":" + port + " " + url);
	}
}
