package cn.soltetro.utils;

/**
 * rtsp:// streams. The engine has no RTSP client: such an address reports -2 (unsupported
 * format), which ends the feeding thread.
 */
public class RtspProtocolThread
{
	/**
	 * Always returns -2, without touching the engine or the feeding thread.
	 */
	public static int runTask(PlaybackEngine engine, PlayEngineData playData, DataSupportLiveThread dthread)
	{
		LogUtils.DebugLog("PlayEngineManager rtsp not supported " + playData.url_t);
		return -2;
	}
}
