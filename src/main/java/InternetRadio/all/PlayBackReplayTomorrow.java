package InternetRadio.all;

/**
 * 回播页的"明天"：向服务器取当前电台明天的节目单，点击节目添加或取消预约。
 */
public class PlayBackReplayTomorrow extends PlayBackReplayYesterday {

	public PlayBackReplayTomorrow() {
		// Set in the constructor, before onCreateView reads DAY for the date, the empty text and
		// the adapter.
		DAY = 1;
	}
}
