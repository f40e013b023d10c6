package cn.soltetro.utils;

import java.util.Vector;

/**
 * What the engine needs to reach one live stream. PlayEngineManager.ParserUrl fills the parts
 * of url_t; urlList holds the radio's other addresses to fall back on.
 */
public class PlayEngineData
{
	public String url_t = "";
	public String m_protocol = "";
	public String m_host = "";
	public String m_address = "";
	/**
	 * The port is kept as text. ParserUrl fills it from the scheme when the url gives none, for
	 * example 80 for http.
	 */
	public String m_port = "";
	// rtmp: application, tcUrl and stream name
	public String m_appPath = "";
	public String m_tcUrl = "";
	public String m_playPara = "";
	// 重定向或播放列表给出的下一个地址
	public String m_shoutcastUrl = "";
	/**
	 * Addresses are added in order: the radio's main url first, then its other addresses without
	 * repeats.
	 */
	public Vector<String> urlList = new Vector<String>();
}
