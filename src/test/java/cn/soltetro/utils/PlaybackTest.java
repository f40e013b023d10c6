package cn.soltetro.utils;

import static InternetRadio.all.PlayerJobsTest.album;
import static InternetRadio.all.PlayerJobsTest.engineThreads;
import static InternetRadio.all.PlayerJobsTest.schedule;
import static InternetRadio.all.PlayerJobsTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import InternetRadio.all.AppRun;
import InternetRadio.all.NewHistoryPlayActivity;
import InternetRadio.all.bean.RecordItemBean;
import InternetRadio.all.lib.SolteTroApplication;

import cn.soltetro.protocol.AlbumChaptersListData;
import cn.soltetro.protocol.AodData;
import cn.soltetro.protocol.AodListData;
import cn.soltetro.protocol.PlayUrlData;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.protocol.RadioListData;
import cn.soltetro.protocol.RadioProgramSchedulePage;
import cn.soltetro.protocol.RecordListData;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** PlayManager and the playback engine against the stand-in server's media. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

	private final PlayManager pm = PlayManager.getInstance();
	private final PlaybackEngine engine = SolteTroApplication.mPlaybackEngine;
	private final List<Integer> states = new ArrayList<Integer>();
	private final Handler watch = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			if (msg.what == 1000 && msg.arg1 == 1)
				states.add(msg.arg2);
		}
	};
	/** the screen the play is started from (it sets up the app's folders, as every screen does) */
	private Activity screen;

	@Before
	public void setUp() throws Exception {
		AppRun.serve();
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		screen = AppRun.open(NewHistoryPlayActivity.class, new Intent());
		pm.addHandler(watch, false);
	}

	@After
	public void tearDown() {
		pm.stop();
		pm.removeHandler(watch);
	}

	private void waitFor(int state, int steps) throws Exception {
		for (int i = 0; i < steps && pm.getPlayState() != state; i++)
			settle(1);
	}

	private static String media(String path) {
		return "http://127.0.0.1:" + AppRun.server.port() + path;
	}

	@Test
	public void liveRadioPlaysItsHlsStreamIsRememberedAndStopEndsTheThreads() throws Exception {
		RadioProgramSchedulePage today = schedule("104", 0);
		pm.play(RadioListData.createListData(today.getRadioData()), 0, screen);
		waitFor(4, 60);
		assertEquals(4, pm.getPlayState());
		assertTrue(states.toString(), states.indexOf(1) < states.indexOf(4));
		assertTrue(engine.m_capacity > 0);
		assertEquals("hls", engine.heartPara.container);
		assertTrue(engineThreads());

		HistoryPlayData last = new NewHistoryPlayPage().mData.get(0);
		assertEquals("104", last.id);
		assertEquals("经典老歌", last.name);
		assertEquals(today.getCurProgram().name, last.subText);

		pm.stop();
		assertEquals(-9, pm.getPlayState());
		Thread.sleep(1500);
		assertFalse(engineThreads());
	}

	@Test
	public void aPauseWhileALiveStreamConnectsStillHoldsWhenItsPlayerOpens() throws Exception {
		pm.play(RadioListData.createListData(schedule("104", 0).getRadioData()), 0, screen);
		engine.pause();
		for (int i = 0; i < 60 && !states.contains(3); i++)
			settle(1);
		settle(4);
		assertEquals(states.toString(), 8, pm.getPlayState());
	}

	@Test
	public void aFailingAddressIsRetriedWithinSecondsThenTheRadiosNextAddressPlays() throws Exception {
		RadioData radio = new RadioData();
		radio.id = "custom-radio-1";
		radio.name = "自定义";
		radio.url = media("/live/999.mp3");
		PlayUrlData next = new PlayUrlData();
		next.url = media("/live/105.mp3");
		radio.playUrlList.add(next);
		pm.play(RadioListData.createListData(radio), 0, screen);
		waitFor(4, 40);
		assertEquals(states.toString(), 4, pm.getPlayState());
		assertTrue(states.contains(-1));
		assertEquals(next.url, engine.heartPara.realUrl);
		assertEquals("mp3", engine.heartPara.audio_Content);
		assertTrue(engine.m_capacity > 0);
	}

	@Test
	public void aFailingHlsAddressIsKeptAndRetriedEachSecondUntilStopped() throws Exception {
		RadioData radio = new RadioData();
		radio.id = "custom-radio-2";
		radio.url = media("/live/999.m3u8");
		pm.play(RadioListData.createListData(radio), 0, screen);
		Thread.sleep(4500);
		settle(1);
		assertTrue("retries " + engine.reconnectCount, engine.reconnectCount >= 2);
		assertEquals(-1, pm.getPlayState());
		assertEquals(radio.url, engine.heartPara.realUrl);
		pm.stop();
		Thread.sleep(500);
		assertFalse("stop ends the wait", engineThreads());
	}

	@Test
	public void anEndedChapterGoesOnToTheNextTheLastEndsTheListAndPlaysAgainFromItsStart() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		while (pm.getPlayMode() != 0)
			pm.changePlayMode();
		AlbumChaptersListData chapters = album("2002");
		pm.play(chapters, 1, screen);
		waitFor(4, 20);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		settle(2);
		assertEquals(2, pm.getPlayListData().playIndex);
		assertEquals(4, pm.getPlayState());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		settle(2);
		assertEquals(6, pm.getPlayState());

		// a finished chapter plays again from its start, not from its end; single repeat plays it again
		pm.play(null, 1, screen);
		waitFor(4, 20);
		settle(2);
		assertEquals(1, pm.getPlayListData().playIndex);
		pm.changePlayMode();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		settle(2);
		assertEquals(1, pm.getPlayListData().playIndex);
		assertEquals(4, pm.getPlayState());
	}

	@Test
	public void aChapterPlayedAgainStartsWhereItStopped() throws Exception {
		AlbumChaptersListData chapters = album("2003");
		pm.play(chapters, 0, screen);
		waitFor(4, 20);
		pm.seek(0.5);
		settle(2);
		pm.play(null, 1, screen);
		waitFor(4, 20);
		pm.play(null, 0, screen);
		waitFor(4, 20);
		settle(2);
		assertTrue(pm.getLastPlayPosition() + "", Math.abs(pm.getLastPlayPosition() - 1800) < 10);
	}

	@Test
	public void missingFilesAndUnsupportedStreamsReportTheirStates() throws Exception {
		AodData gone = new AodData();
		gone.url = SolteTroApplication.gFileFolder + "/Download/none/gone.wav";
		pm.play(AodListData.createListData(gone), 0, screen);
		settle(1);
		assertEquals(-8, pm.getPlayState());

		RecordItemBean rec = new RecordItemBean();
		rec.playbackPath = SolteTroApplication.gFileFolderAudio + "/gone_20240101000000.mp3";
		pm.play(RecordListData.createListData(rec), 0, screen);
		settle(1);
		assertEquals(-3, pm.getPlayState());

		RadioData mms = new RadioData();
		mms.id = "custom-radio-3";
		mms.url = "mms://127.0.0.1/live";
		pm.play(RadioListData.createListData(mms), 0, screen);
		waitFor(-2, 20);
		assertEquals(-2, pm.getPlayState());
	}
}
