package cn.soltetro.utils;

import InternetRadio.all.SolteTroMainActivity;
import InternetRadio.all.bean.RecordItemBean;
import InternetRadio.all.lib.BaseFragmentActivity;
import InternetRadio.all.lib.SolteTroApplication;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import cn.soltetro.protocol.AlbumChaptersListData;
import cn.soltetro.protocol.AodListData;
import cn.soltetro.protocol.BaseListData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.PlayUrlData;
import cn.soltetro.protocol.ProgramData;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.protocol.RadioDetailsPageData;
import cn.soltetro.protocol.RadioListData;
import cn.soltetro.protocol.RadioProgramSchedulePage;
import cn.soltetro.protocol.RecordListData;
import cn.soltetro.protocol.UpRadioProgramSchedulePageData;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

/**
 * Holds the play list and plays its current item through the PlaybackEngine. The play type is
 * the list's type: 1 live radio (RadioListData), 2 album chapters, 3 on-demand items and
 * downloaded files (AodListData), 4 recordings (RecordListData), 5 replays of a radio's
 * programmes (RadioDetailsPageData).
 * Registered handlers get: 1000/1/state on every state change, 1000/5/19 or 20 when a recording
 * was saved or failed, 1000/12/speed (K/s, log on), 1001 once a second while playing, 1200 when
 * the programme schedule arrived, 1201 when another item starts, 104 (sleep timer text),
 * 105 (items left before the stop) and -3 (recording file not found). The callbacks hear the
 * same changes. States: 1 connecting, 2 talking to the server, 3 buffering, 4 playing,
 * 8 paused, 10 seeking, -9 stopped, 6 the list ended, -1 reconnecting, -2 unsupported format,
 * -3 recording not found, -5 decoder error, -7 playing failed, -8 file not found.
 */
public class PlayManager
{
	/**
	 * Both methods run on the main thread, posted through mHandler.
	 */
	public interface IPlayInfoChangeCallback
	{
		void playInfoChanged();

		void playIndexChanged();
	}

	/**
	 * These must not clash with the other codes mHandler receives: 1000 and
	 * PlaybackEngine.MSG_COMPLETION.
	 */
	private static final int MSG_TICK = 1;
	private static final int MSG_TIMER = 2;

	private static PlayManager gInstance = null;

	private PlaybackEngine engine;
	private BaseListData playListData = null;
	private String curKey = "";
	/**
	 * volatile, so reads on threads other than the main one see the latest state.
	 */
	private volatile int lastState = 0;
	private int lastPosition = 0;
	private int lastDuration = 0;
	private int playMode = 0;
	private boolean goodState = false;
	private boolean hasShownWarnningDialog = false;
	private long stopTime = 0;
	private String recordLogo = "";
	private RadioProgramSchedulePage radioDetailsPage = null;
	private String radioDetailsId = null;
	private ArrayList<Handler> handlers = new ArrayList<Handler>();
	private ArrayList<IPlayInfoChangeCallback> callbacks = new ArrayList<IPlayInfoChangeCallback>();

	private Handler mHandler = new Handler(Looper.getMainLooper())
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1000:
				// State reports go through setState, which also starts the tick. Under arg1 1,
				// codes 17 and 18 are passed on to handlers but never become the state.
				if (msg.arg1 == 1 && msg.arg2 != 17 && msg.arg2 != 18)
				{
					setState(msg.arg2);
				}
				else
				{
					sendToHandlers(msg.what, msg.arg1, msg.arg2, null);
				}
				break;
			case PlaybackEngine.MSG_COMPLETION:
				onCompletion();
				break;
			case MSG_TICK:
				tick();
				break;
			case MSG_TIMER:
				timerTick();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Results of the programme schedule page.
	 */
	private Handler pageHandler = new Handler(Looper.getMainLooper())
	{
		public void handleMessage(Message msg)
		{
			// Any reply makes handlers and callbacks re-read the schedule.
			sendToHandlers(1200, 0, 0, null);
			notifyInfoChanged();
		}
	};

	public static synchronized PlayManager getInstance()
	{
		if (gInstance == null)
		{
			gInstance = new PlayManager();
			SolteTroApplication.gPlayManager = gInstance;
		}
		return gInstance;
	}

	/**
	 * The list played last is restored (not played), so the play bar can show and resume it.
	 */
	private PlayManager()
	{
		engine = SolteTroApplication.mPlaybackEngine;
		// Engine messages arrive on mHandler and are handled on the main looper.
		engine.setHandler(mHandler);
		Object data = ObjectUtils.loadObjectData(getLastPlayPath());
		// An empty saved list is ignored, so there is nothing to resume.
		if (data instanceof BaseListData && ((BaseListData) data).mList.size() > 0)
		{
			playListData = (BaseListData) data;
			curKey = getKey(playListData, playListData.getCurPlayData());
		}
		Context c = SolteTroApplication.mContext;
		if (c != null)
			playMode = CommUtils.convert2int(PrefUtils.getPrefString(c, "playMode", "0"));
	}

	private static String getLastPlayPath()
	{
		return SolteTroApplication.gFileFolderHistoryPlay + File.separator + "lastplay.dat";
	}

	/**
	 * States in which the player is busy playing (or getting there).
	 */
	public static boolean isPlaying(int state)
	{
		// Paused (8) is not counted as playing, while seeking (10) and reconnecting (-1) are.
		return state == 1 || state == 2 || state == 3 || state == 4 || state == 10 || state == -1;
	}

	public static void SRVLogEnable(Context context, boolean on)
	{
		PlaybackEngine.gLogOn = on;
	}

	/**
	 * The channel string the engine names in its requests.
	 */
	public static void SRVsetChannel(Context context, String channel)
	{
		PlaybackEngine.gChannel = channel == null ? "" : channel;
	}

	// ----------------------------------------------------------------- listeners

	/**
	 * With sendState the handler gets the current state at once.
	 */
	public synchronized void addHandler(Handler handler, boolean sendState)
	{
		if (handler == null)
			return;
		if (!handlers.contains(handler))
			handlers.add(handler);
		if (sendState)
			Message.obtain(handler, 1000, 1, lastState).sendToTarget();
	}

	public synchronized void removeHandler(Handler handler)
	{
		handlers.remove(handler);
	}

	public synchronized void addPlayInfoChangeCallback(IPlayInfoChangeCallback callback)
	{
		if (callback != null && !callbacks.contains(callback))
			callbacks.add(callback);
	}

	public synchronized void removePlayInfoChangeCallback(IPlayInfoChangeCallback callback)
	{
		callbacks.remove(callback);
	}

	private void sendToHandlers(int what, int arg1, int arg2, Object obj)
	{
		ArrayList<Handler> list;
		synchronized (this)
		{
			// The list is copied under the lock and sent outside it, so a handler may add or
			// remove itself while messages go out.
			list = new ArrayList<Handler>(handlers);
		}
		for (int i = 0; i < list.size(); i++)
		{
			Message.obtain(list.get(i), what, arg1, arg2, obj).sendToTarget();
		}
	}

	private void notifyInfoChanged()
	{
		// Posting keeps callbacks on the main thread even when the change comes from another
		// thread.
		mHandler.post(new Runnable()
		{
			public void run()
			{
				ArrayList<IPlayInfoChangeCallback> list;
				synchronized (PlayManager.this)
				{
					list = new ArrayList<IPlayInfoChangeCallback>(callbacks);
				}
				for (int i = 0; i < list.size(); i++)
					list.get(i).playInfoChanged();
			}
		});
	}

	private void notifyIndexChanged()
	{
		mHandler.post(new Runnable()
		{
			public void run()
			{
				ArrayList<IPlayInfoChangeCallback> list;
				synchronized (PlayManager.this)
				{
					list = new ArrayList<IPlayInfoChangeCallback>(callbacks);
				}
				for (int i = 0; i < list.size(); i++)
					list.get(i).playIndexChanged();
			}
		});
	}

	private void setState(int state)
	{
		lastState = state;
		sendToHandlers(1000, 1, state, null);
		notifyInfoChanged();
		// hasMessages keeps a single tick chain, so repeated state-4 reports do not start a second
		// one.
		if (state == 4 && !mHandler.hasMessages(MSG_TICK))
			mHandler.sendEmptyMessageDelayed(MSG_TICK, 1000);
	}

	/**
	 * Once a second while playing: keeps the position and tells the handlers (1001).
	 */
	private void tick()
	{
		// Any other state ends the tick chain; the next setState(4) starts a new one.
		if (lastState != 4 && lastState != 3 && lastState != 10)
			return;
		int pos = engine.getPosition() / 1000;
		int dur = engine.getDuration() / 1000;
		// Zero values keep the last known ones, so a stalled engine does not reset the shown
		// position.
		if (pos > 0)
			lastPosition = pos;
		if (dur > 0)
			lastDuration = dur;
		sendToHandlers(1001, 0, 0, null);
		mHandler.sendEmptyMessageDelayed(MSG_TICK, 1000);
	}

	// ----------------------------------------------------------------- playing

	public void play(BaseListData listData, int index, Context context)
	{
		play(listData, index, context, 0);
	}

	/**
	 * Plays item index of listData (null: the current list; index -1: its current item). seek
	 * (0..1 of the item's length) is where to start; at 0 an item starts where it stopped last
	 * time (PlayPosLog.SEEK_LOG). On a mobile network the activity's traffic warning is shown
	 * once, while the settings' network reminder is on; a local file needs no network.
	 */
	public void play(BaseListData listData, int index, Context context, double seek)
	{
		BaseListData list = listData != null ? listData : playListData;
		if (list == null || list.mList.size() == 0)
			return;
		// An index out of range, -1 included, keeps the list's own playIndex.
		if (index >= 0 && index < list.mList.size())
			list.playIndex = index;
		// This must come before the engine stops, because the position is read from the engine and
		// stored under the old item's curKey.
		saveCurPosition();
		// A recording belongs to the stream now playing, so it is closed before the engine stops.
		if (engine.isRecording())
			StopToRecord();
		// stopEngine also drops unhandled 1000 and completion messages, so a stale completion
		// cannot advance the new item.
		stopEngine();
		playListData = list;
		GeneralBaseData data = list.getCurPlayData();
		curKey = getKey(list, data);
		lastPosition = 0;
		lastDuration = 0;
		if (SolteTroApplication.gFileFolderHistoryPlay != null)
			new File(SolteTroApplication.gFileFolderHistoryPlay).mkdirs();
		// The list is saved as last played before starting, so the constructor can restore it next
		// time.
		ObjectUtils.saveObjectData(list, getLastPlayPath());
		addHistory(list, data);
		sendToHandlers(1201, 0, 0, null);
		notifyIndexChanged();
		// This method never sets hasShownWarnningDialog. The warning shows on each play until
		// setHasShownWarnningDialog(true).
		if (context instanceof BaseFragmentActivity && !hasShownWarnningDialog && !new File(getPlayUrl(data)).isFile()
				&& CommUtils.isConnectGPRS(context) && SettingManager.getInstance().isServiceProvider())
		{
			((BaseFragmentActivity) context).FlowWarningDialog();
		}
		start(list, data, seek);
	}

	private void start(BaseListData list, GeneralBaseData data, double seek)
	{
		// This is set directly, without telling handlers. The engine's own reports follow.
		lastState = 1;
		if (data instanceof RadioData)
		{
			RadioData radio = (RadioData) data;
			PlayEngineData pd = new PlayEngineData();
			if (!TextUtils.isEmpty(radio.url))
				pd.urlList.add(radio.url);
			for (int i = 0; i < radio.playUrlList.size(); i++)
			{
				PlayUrlData u = radio.playUrlList.get(i);
				if (!TextUtils.isEmpty(u.url) && !pd.urlList.contains(u.url))
					pd.urlList.add(u.url);
			}
			// -8 also covers a radio that has no address at all.
			if (pd.urlList.size() == 0)
			{
				setState(-8);
				return;
			}
			engine.startLive(pd, CommUtils.isFromSrvRadio(radio.id));
			refreshRadioDetails(radio);
			return;
		}
		String url = getPlayUrl(data);
		if (TextUtils.isEmpty(url))
		{
			setState(-8);
			return;
		}
		// A non-http address is taken as a local path. A missing recording gives both message -3
		// and state -3; other missing files give -8.
		if (!CommUtils.isHttpAddress(url) && !new File(url).exists())
		{
			if (list.type == 4)
			{
				sendToHandlers(-3, 0, 0, null);
				setState(-3);
			}
			else
			{
				setState(-8);
			}
			return;
		}
		int seekMs = 0;
		// Only a start with seek 0 uses the stored position, in seconds, so 95 becomes 95000 ms.
		if (seek <= 0 && PlayPosLog.SEEK_LOG)
			seekMs = PlayPosLog.getInstance().getPos(curKey) * 1000;
		engine.startMedia(url, seek, seekMs);
		// A replay also fetches its radio's schedule.
		if (list instanceof RadioDetailsPageData)
			refreshRadioDetails((RadioData) ((RadioDetailsPageData) list).radio);
	}

	/**
	 * Stops the engine and drops what it reported but was not handled yet.
	 */
	private void stopEngine()
	{
		engine.stop();
		mHandler.removeMessages(1000);
		mHandler.removeMessages(PlaybackEngine.MSG_COMPLETION);
		mHandler.removeMessages(MSG_TICK);
	}

	public void pause()
	{
		saveCurPosition();
		// The position is kept before a live stream is dropped or another item is paused.
		if (getPlayType() == 1)
		{
			// a live stream is fetched again on resume
			if (engine.isRecording())
				StopToRecord();
			stopEngine();
			setState(8);
		}
		else
		{
			// This is set without telling handlers, so isPause is true at once.
			lastState = 8;
			engine.pause();
		}
	}

	public void resume()
	{
		if (playListData == null)
			return;
		// A closed engine starts the item again with seek 0, so it resumes from its stored
		// position.
		if (getPlayType() == 1 || !engine.isOpen())
		{
			start(playListData, playListData.getCurPlayData(), 0);
		}
		else
		{
			lastState = 4;
			engine.resume();
		}
	}

	public void stop()
	{
		saveCurPosition();
		if (engine.isRecording())
			StopToRecord();
		stopEngine();
		setState(-9);
	}

	/**
	 * percent 0..1 of the current item's length.
	 */
	public void seek(double percent)
	{
		engine.seek(percent);
	}

	private void onCompletion()
	{
		// A finished item starts from the beginning next time.
		PlayPosLog.getInstance().setPos(curKey, 0);
		new NewHistoryPlayPage().updateTime(curKey, 0);
		// stopped first, so that play() saves no end position for the finished item
		stopEngine();
		if (countStopJi())
		{
			setState(-9);
			return;
		}
		int next = getNextIndex();
		if (next < 0)
		{
			setState(6);
			return;
		}
		// With a null context, no traffic warning is shown for an automatic next item.
		play(null, next, null);
	}

	/**
	 * The index after the current one by play mode: 0 in order (-1 at the end), 1 the same
	 * item again, 2 in a loop, 3 at random. A live radio has none.
	 */
	private int getNextIndex()
	{
		if (playListData == null || playListData.type == 1)
			return -1;
		int size = playListData.mList.size();
		int cur = playListData.playIndex;
		switch (playMode)
		{
		case 1:
			return cur;
		case 2:
			// In loop mode the last of 5 (index 4) goes to 0.
			return size > 0 ? (cur + 1) % size : -1;
		case 3:
			// Random mode with one item gives 0, and with no items gives -1.
			if (size <= 1)
				return size - 1;
			// The pick is from size-1 values and skips cur, so the same item never repeats. For
			// size 5 and cur 2, r of 0..3 maps to 0, 1, 3, 4.
			int r = new Random().nextInt(size - 1);
			return r >= cur ? r + 1 : r;
		default:
			return cur + 1 < size ? cur + 1 : -1;
		}
	}

	/**
	 * Sleep timer by items (pref "stopJis"): counts one finished item; true when none is left.
	 */
	private boolean countStopJi()
	{
		Context c = SolteTroApplication.mContext;
		if (c == null)
			return false;
		String ji = PrefUtils.getPrefString(c, "stopJis", "");
		if (TextUtils.isEmpty(ji))
			return false;
		// The pref counts items still to play, so "3" becomes 2. At 1, this item was the last: the
		// pref is cleared and 105 is sent with "".
		int left = CommUtils.convert2int(ji) - 1;
		if (left <= 0)
		{
			PrefUtils.setPrefString(c, "stopJis", "");
			sendToHandlers(105, 0, 0, "");
			return true;
		}
		PrefUtils.setPrefString(c, "stopJis", String.valueOf(left));
		sendToHandlers(105, 0, 0, String.valueOf(left));
		return false;
	}

	/**
	 * Tells the handlers (105) how many items are left before the sleep timer stops playing.
	 */
	public void getStopJi()
	{
		Context c = SolteTroApplication.mContext;
		if (c == null)
			return;
		String ji = PrefUtils.getPrefString(c, "stopJis", "");
		if (!TextUtils.isEmpty(ji))
			sendToHandlers(105, 0, 0, ji);
	}

	/**
	 * Stops playing after seconds (0 cancels); the handlers get the time left (104) each second.
	 */
	public void setTimerStop(long seconds)
	{
		// Any running countdown is removed first, so only one MSG_TIMER chain exists.
		mHandler.removeMessages(MSG_TIMER);
		Context c = SolteTroApplication.mContext;
		if (seconds <= 0)
		{
			stopTime = 0;
			if (c != null)
				PrefUtils.setPrefString(c, "stopSeconds", "");
			sendToHandlers(104, 0, 0, "");
			return;
		}
		// elapsedRealtime ignores wall-clock changes and keeps counting while the device sleeps.
		stopTime = SystemClock.elapsedRealtime() + seconds * 1000;
		if (c != null)
		{
			PrefUtils.setPrefString(c, "stopSeconds", String.valueOf(seconds));
			// A timed stop clears the item count, so only one kind of sleep timer is active.
			PrefUtils.setPrefString(c, "stopJis", "");
		}
		mHandler.sendEmptyMessage(MSG_TIMER);
	}

	/**
	 * Stops playing at the next hourOfDay:minute.
	 */
	public void setTimerStop(int hourOfDay, int minute)
	{
		Calendar now = Calendar.getInstance();
		Calendar at = Calendar.getInstance();
		at.set(Calendar.HOUR_OF_DAY, hourOfDay);
		at.set(Calendar.MINUTE, minute);
		at.set(Calendar.SECOND, 0);
		at.set(Calendar.MILLISECOND, 0);
		// A time not after now means tomorrow. For example, 07:00 set at 23:30 gives 27000
		// seconds.
		if (!at.after(now))
			at.add(Calendar.DATE, 1);
		setTimerStop((at.getTimeInMillis() - now.getTimeInMillis()) / 1000);
	}

	private void timerTick()
	{
		if (stopTime == 0)
			return;
		// Division truncates, so less than one second left counts as 0 and stops.
		long left = (stopTime - SystemClock.elapsedRealtime()) / 1000;
		if (left <= 0)
		{
			// The timer is cleared first, so handlers get 104 with "" before the stop state.
			setTimerStop(0);
			stop();
			// 设置里的"定时停止后退出程序"：像菜单的退出一样让主界面退出程序
			Context c = SolteTroApplication.mContext;
			if (c != null && SettingManager.getInstance().isTimeStopExit())
			{
				Intent exit = new Intent(c, SolteTroMainActivity.class);
				exit.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				exit.putExtra(SolteTroMainActivity.ParamExit, true);
				c.startActivity(exit);
			}
			return;
		}
		// For example, 3725 seconds shows as 01:02:05.
		String text = String.format("%02d:%02d:%02d", left / 3600, (left % 3600) / 60, left % 60);
		sendToHandlers(104, 0, 0, text);
		mHandler.sendEmptyMessageDelayed(MSG_TIMER, 1000);
	}

	// ----------------------------------------------------------------- recording

	public boolean Recording()
	{
		return engine.isRecording();
	}

	/**
	 * Records the live radio into the audio folder (radio name and time as the file name).
	 */
	public void StartToRecord()
	{
		// Only live radio can be recorded, and only one recording at a time.
		if (getPlayType() != 1 || engine.isRecording())
			return;
		String folder = SolteTroApplication.gFileFolderAudio;
		RadioData radio = (RadioData) getCurPlayData();
		// The name is the radio name with / \ : changed to _, then _yyyyMMddHHmmss. No extension
		// is added here.
		String name = toFileName(radio.name) + "_"
				+ new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		recordLogo = radio.logo;
		// 20 is also sent when there is no audio folder.
		if (folder == null || !engine.startRecord(folder + File.separator + name))
			sendToHandlers(1000, 5, 20, null);
	}

	/**
	 * Ends the recording; 1000/5/19 when the file was saved, 20 when not.
	 */
	public void StopToRecord()
	{
		String path = engine.stopRecord();
		if (path != null)
		{
			// The logo taken when recording started is stored with the saved path.
			new RecordLogoManager().add(path, recordLogo);
			sendToHandlers(1000, 5, 19, null);
		}
		else
		{
			sendToHandlers(1000, 5, 20, null);
		}
	}

	private static String toFileName(String s)
	{
		if (TextUtils.isEmpty(s))
			return "record";
		return s.replace('/', '_').replace('\\', '_').replace(':', '_');
	}

	// ----------------------------------------------------------------- state

	public int getPlayState()
	{
		return lastState;
	}

	public int getLastState()
	{
		return lastState;
	}

	public boolean isPause()
	{
		return lastState == 8;
	}

	public boolean isStop()
	{
		return !isPlaying(lastState) && lastState != 8;
	}

	/**
	 * Sends the current state to the handlers and callbacks again.
	 */
	public void refreshPlayState()
	{
		sendToHandlers(1000, 1, lastState, null);
		notifyInfoChanged();
	}

	public int getPlayMode()
	{
		return playMode;
	}

	/**
	 * Next play mode: in order, one item, loop, random.
	 */
	public void changePlayMode()
	{
		// The order is 0 in order, 1 one item, 2 loop, 3 random, and 3 wraps to 0.
		playMode = (playMode + 1) % 4;
		Context c = SolteTroApplication.mContext;
		if (c != null)
			PrefUtils.setPrefString(c, "playMode", String.valueOf(playMode));
	}

	public void setGoodState(boolean good)
	{
		goodState = good;
	}

	public void setHasShownWarnningDialog(boolean shown)
	{
		hasShownWarnningDialog = shown;
	}

	/**
	 * Seconds played of the current item.
	 */
	public int getLastPlayPosition()
	{
		int pos = engine.getPosition() / 1000;
		// When the engine reports 0, for example after stopping, the last kept position is used.
		return pos > 0 ? pos : lastPosition;
	}

	/**
	 * Length of the current item in seconds, 0 when unknown.
	 */
	public int getLastPlayDuration()
	{
		int dur = engine.getDuration() / 1000;
		if (dur > 0)
			return dur;
		GeneralBaseData data = getCurPlayData();
		// A recording's stored length is used only when neither the engine nor lastDuration has
		// one.
		if (lastDuration <= 0 && data instanceof RecordItemBean)
			return ((RecordItemBean) data).durationSec;
		return lastDuration;
	}

	// ----------------------------------------------------------------- data

	public int getPlayType()
	{
		return playListData == null ? 0 : playListData.type;
	}

	public BaseListData getPlayListData()
	{
		return playListData;
	}

	/**
	 * Never null: with nothing to play an empty RadioData.
	 */
	public GeneralBaseData getCurPlayData()
	{
		if (playListData == null)
			return new RadioData();
		return playListData.getCurPlayData();
	}

	public GeneralBaseData getPrePlayData()
	{
		return playListData == null ? null : playListData.getPrePlayData();
	}

	public GeneralBaseData getNextPlayData()
	{
		return playListData == null ? null : playListData.getNextPlayData();
	}

	public String getPlayTitle()
	{
		String name = getCurPlayData().name;
		return name == null ? "" : name;
	}

	/**
	 * Address or file path of the current item, "" when none.
	 */
	public String getPlayUrl()
	{
		if (playListData == null)
			return "";
		return getPlayUrl(playListData.getCurPlayData());
	}

	private static String getPlayUrl(GeneralBaseData data)
	{
		if (data instanceof RecordItemBean)
		{
			RecordItemBean rb = (RecordItemBean) data;
			// playbackPath takes precedence over the file path.
			if (!TextUtils.isEmpty(rb.playbackPath))
				return rb.playbackPath;
			return rb.getPath();
		}
		if (data instanceof ProgramData && !TextUtils.isEmpty(((ProgramData) data).playback_url))
			return ((ProgramData) data).playback_url;
		return data.url == null ? "" : data.url;
	}

	public boolean isFromSrvRadio()
	{
		GeneralBaseData data = getCurPlayData();
		if (data instanceof RadioData)
			return CommUtils.isFromSrvRadio(data.id);
		// Items that are not radios count as coming from the server.
		return true;
	}

	/**
	 * Today's programme schedule of the radio being played (live or replayed).
	 */
	public RadioProgramSchedulePage getRadioDetails(int day)
	{
		if (radioDetailsPage == null)
		{
			GeneralBaseData data = getCurPlayData();
			if (playListData instanceof RadioDetailsPageData)
				refreshRadioDetails((RadioData) ((RadioDetailsPageData) playListData).radio);
			else if (data instanceof RadioData)
				refreshRadioDetails((RadioData) data);
			else
				refreshRadioDetails(new RadioData());
		}
		return radioDetailsPage;
	}

	private void refreshRadioDetails(RadioData radio)
	{
		if (radio == null)
			return;
		// The schedule is keyed by radio id only, so the same radio reuses the page it already
		// has.
		if (radioDetailsPage != null && radio.id.equals(radioDetailsId))
			return;
		UpRadioProgramSchedulePageData upload = new UpRadioProgramSchedulePageData();
		upload.chi = radio.id;
		upload.dte = new SimpleDateFormat("yyyyMMdd").format(new Date());
		upload.date = "0";
		radioDetailsPage = new RadioProgramSchedulePage(upload, pageHandler, null, true);
		radioDetailsId = radio.id;
		// A page is made for every radio, but only server radios with an id are requested.
		if (!TextUtils.isEmpty(radio.id) && CommUtils.isFromSrvRadio(radio.id))
			radioDetailsPage.refresh(upload);
	}

	// ----------------------------------------------------------------- history

	private static String getKey(BaseListData list, GeneralBaseData data)
	{
		return list.type + "_" + data.id + "_" + getPlayUrl(data);
	}

	/**
	 * Keeps where the current item is (PlayPosLog and its history row). Live radio has no
	 * position.
	 */
	private void saveCurPosition()
	{
		// Nothing is kept with no list, for live radio, or before any item has started.
		if (playListData == null || playListData.type == 1 || TextUtils.isEmpty(curKey))
			return;
		int pos = engine.getPosition() / 1000;
		// A position of 0 keeps the stored one, so a start that never played does not erase it.
		if (pos <= 0)
			return;
		lastPosition = pos;
		int dur = engine.getDuration() / 1000;
		if (dur > 0)
			lastDuration = dur;
		PlayPosLog.getInstance().setPos(curKey, pos);
		new NewHistoryPlayPage().updateTime(curKey, pos);
	}

	/**
	 * Puts the item at the top of the play history; its list is saved beside the history so it
	 * can be played again (a replay is kept as its radio).
	 */
	private void addHistory(BaseListData list, GeneralBaseData data)
	{
		String folder = SolteTroApplication.gFileFolderHistoryPlay;
		if (folder == null)
			return;
		HistoryPlayData h = new HistoryPlayData();
		BaseListData saved = list;
		h.key = curKey;
		h.id = data.id;
		h.name = data.name;
		// Types 1 and 5 are both recorded as "radio".
		h.type = list.type == 2 ? "chapter" : list.type == 3 ? "aod" : list.type == 4 ? "record" : "radio";
		if (list instanceof AlbumChaptersListData)
		{
			h.name = ((AlbumChaptersListData) list).album.name;
			h.subText = data.name;
		}
		else if (list instanceof AodListData)
		{
			if (CommUtils.isHttpAddress(data.url))
			{
				h.subText = ((AodListData) list).djName;
			}
			else
			{
				h.isDownLoad = true;
				if (!TextUtils.isEmpty(((AodListData) list).programName))
					h.name = ((AodListData) list).programName;
				h.subText = new File(data.url).getName();
			}
		}
		else if (list instanceof RecordListData)
		{
			h.isDownLoad = true;
			h.subText = new File(getPlayUrl(data)).getName();
		}
		else if (list instanceof RadioDetailsPageData)
		{
			RadioData radio = (RadioData) ((RadioDetailsPageData) list).radio;
			if (radio == null)
				return;
			// A replay is saved as a list made from its radio instead of the replay list.
			saved = RadioListData.createListData(radio);
			h.id = radio.id;
			h.name = radio.name;
			h.subText = data.name;
		}
		else if (data instanceof RadioData && ((RadioData) data).programList.size() > 0)
		{
			h.subText = ((RadioData) data).programList.get(CommUtils.getCurrentProgramIndex(((RadioData) data).programList)).name;
		}
		if (h.name == null)
			h.name = "";
		if (h.subText == null)
			h.subText = "";
		// The row's time is the item's stored position in PlayPosLog.
		h.time = PlayPosLog.getInstance().getPos(curKey);
		// The file name is the key's hash in hex, so one key always maps to the same file. For
		// example, hash 255 gives history_ff.dat.
		h.filePath = folder + File.separator + "history_" + Integer.toHexString(h.key.hashCode()) + ".dat";
		ObjectUtils.saveObjectData(saved, h.filePath);
		new NewHistoryPlayPage().addRecord(h);
	}
}
