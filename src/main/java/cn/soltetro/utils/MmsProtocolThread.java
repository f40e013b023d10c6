package cn.soltetro.utils;

/**
 * mms:// streams. The engine has no MMS client: such an address reports -2 (unsupported
 * format), which ends the feeding thread.
 */
public class MmsProtocolThread
{
	public static int runTask(PlaybackEngine engine, PlayEngineData playData, DataSupportLiveThread dthread)
	{
		LogUtils.DebugLog("PlayEngineManager mms not supported " + playData.url_t);
		// -2 is the player's unsupported-format state, and the caller ends its feeding thread on
		// it.
		return -2;
	}
}
