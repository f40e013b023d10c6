package InternetRadio.all;

import static InternetRadio.all.SearchJobsTest.tap;
import static InternetRadio.all.AppRun.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import InternetRadio.all.lib.SolteTroApplication;
import cn.soltetro.protocol.AodListData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.FileUtils;
import cn.soltetro.utils.PlayManager;

/** Play history: NewHistoryPlayActivity, filled by what the app played. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HistoryJobsTest {

	/** Plays the named rows of the search results for the word, one after another, each for ms. */
	private static void playFromSearch(String word, long ms, String... names) {
		// The search screen takes its keyword from the "kwd" extra.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("kwd", word);
		SearchActivity res = AppRun.open(SearchActivity.class, i);
		// Three seconds let the results arrive before any row is tapped.
		AppRun.run(3000);
		for (String name : names) {
			tap(res, name);
			// Each tap starts a new item, so the last name given becomes the newest history entry.
			AppRun.run(ms);
		}
		res.finish();
	}

	private static Activity openHistory(SolteTroMainActivity main) throws Exception {
		// tab_bt_4 is the mine tab, where the history entry sits.
		main.findViewById(R.id.tab_bt_4).performClick();
		AppRun.run(1000);
		main.findViewById(R.id.mine_history).performClick();
		// follow builds the screen the main activity just started, the history list here.
		Activity his = AppRun.follow(main);
		AppRun.run(500);
		return his;
	}

	private static List<String> rows(Activity his) {
		return AppRun.texts(his.findViewById(R.id.listView));
	}

	@Test
	public void playedItemsShowNewestFirstAndATapPlaysOnFromWhereItStopped() throws Exception {
		// Every stream reports a 200 s length, so 5 s of play always stops part way.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200000, 0));
		AppRun.serve();
		SolteTroMainActivity main = AppRun.launch(new ArrayList<String>());
		playFromSearch("夜", 5000, "第一夜 旧宅", "夜听音乐台");

		Activity his = openHistory(main);
		List<String> rows = rows(his);
		// Row texts come flattened in view order, and the radio played last comes first.
		assertEquals(List.of("夜听音乐台", "夜听", "夜半怪谈", "第一夜 旧宅"), rows.subList(0, 4));
		// The fifth text is the saved stop time in whole seconds, which is never zero after 5 s of
		// play.
		String time = rows.get(4);
		assertTrue(time, time.matches("[1-9]\\d*秒"));
		int saved = Integer.parseInt(time.replace("秒", ""));

		tap(his, "夜半怪谈");
		AppRun.run(500);
		assertEquals("30301", PlayManager.getInstance().getCurPlayData().id);
		assertEquals(4, PlayManager.getInstance().getPlayState());
		// A tap on the album row resumes from the saved point rather than from the start.
		assertTrue(PlayManager.getInstance().getLastPlayPosition() >= saved);
		assertTrue(time, saved >= 4);
		// The server counts this chapter twice: once for the search tap and once for this one.
		assertEquals(Integer.valueOf(2), SearchJobsTest.clicks().get("chapter:30301"));
	}

	@Test
	public void batchDeleteRemovesTheChosenEntriesForGood() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200000, 0));
		AppRun.serve();
		SolteTroMainActivity main = AppRun.launch(new ArrayList<String>());
		playFromSearch("夜", 300, "夜听音乐台", "第一夜 旧宅", "第二夜 镜子");
		Activity his = openHistory(main);

		// The title's right image switches the list into edit mode.
		his.findViewById(R.id.title_right_img_1).performClick();
		tap(his, "第二夜 镜子");
		tap(his, "夜听");
		// 已选 shows how many rows are chosen.
		assertTrue(texts(his).contains("已选2"));
		his.findViewById(R.id.delete_btn).performClick();
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.run(300);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("夜半怪谈", "第一夜 旧宅"), rows(his).subList(0, 2));
		assertEquals(1, ((android.widget.ListView) his.findViewById(R.id.listView)).getCount());

		his.finish();
		// A fresh launch reads the history again, so the deletion must have been stored and not
		// only dropped from the list.
		main = AppRun.launch(new ArrayList<String>());
		his = openHistory(main);
		assertEquals(List.of("夜半怪谈", "第一夜 旧宅"), rows(his).subList(0, 2));
		assertEquals(1, ((android.widget.ListView) his.findViewById(R.id.listView)).getCount());
	}

	@Test
	public void emptyHistoryNothingChosenAndADeletedDownload() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200000, 0));
		AppRun.serve();
		Activity his = AppRun.open(NewHistoryPlayActivity.class, new Intent());
		assertTrue(texts(his).contains("暂无收听历史"));
		his.findViewById(R.id.title_right_img_1).performClick();
		// With no rows, edit mode is refused with a toast and the edit bar stays hidden.
		assertEquals("没有可编辑内容", ShadowToast.getTextOfLatestToast());
		assertFalse(his.findViewById(R.id.edit_bar).isShown());
		his.finish();

		// a downloaded file, played from its folder as the download screen does, then deleted
		File folder = new File(SolteTroApplication.gFileFolder, "Download/夜半怪谈");
		folder.mkdirs();
		File f = new File(folder, "第一夜 旧宅.mp3");
		// An empty file is enough, because only its presence in the folder matters to the list.
		new FileOutputStream(f).close();
		AodListData list = AodListData.convertListData(FileUtils.getFileList(folder.getPath(), true));
		ActivityUtils.startPlayActivity(his, list, 0, null);
		AppRun.run(300);
		// The file goes only after playing has started, so the history holds an entry whose file
		// no longer exists.
		f.delete();
		PlayManager.getInstance().stop();

		his = AppRun.open(NewHistoryPlayActivity.class, new Intent());
		assertEquals(List.of("已删除", "第一夜 旧宅.mp3", "第一夜 旧宅"), rows(his));
		// Cleared so that the next assertion sees only the toast from this tap.
		ShadowToast.reset();
		tap(his, "第一夜 旧宅.mp3");
		assertEquals("此文件已删除", ShadowToast.getTextOfLatestToast());

		// edit mode: delete with nothing chosen is refused; select all then one off
		his.findViewById(R.id.title_right_img_1).performClick();
		his.findViewById(R.id.delete_btn).performClick();
		assertEquals("没有可编辑的收听历史", ShadowToast.getTextOfLatestToast());
		// With one row, select all takes that row, and a tap on it takes it off again.
		his.findViewById(R.id.select_check).performClick();
		AppRun.run(100);
		assertTrue(texts(his).contains("已选1"));
		tap(his, "第一夜 旧宅.mp3");
		assertTrue(texts(his).contains("已选0"));
		// The refused delete and the toggles leave the row in place.
		assertEquals(1, ((android.widget.ListView) his.findViewById(R.id.listView)).getCount());
	}

	@Test
	public void anItemPlayedToItsEndStartsOverNextTime() throws Exception {
		// A 10 s stream: 3 s from search plus 8 s more runs past its end.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		AppRun.serve();
		playFromSearch("回声", 3000, "第三夜 回声");
		// Paused about 3 s into the 10 s chapter.
		PlayManager.getInstance().pause();
		Activity his = AppRun.open(NewHistoryPlayActivity.class, new Intent());
		tap(his, "第三夜 回声");
		AppRun.run(500);
		assertTrue(PlayManager.getInstance().getLastPlayPosition() >= 3);
		// By now 3 s + 8 s has passed the 10 s length, so the chapter has ended.
		AppRun.run(8000);
		assertEquals(6, PlayManager.getInstance().getPlayState());
		his.finish();

		his = AppRun.open(NewHistoryPlayActivity.class, new Intent());
		assertEquals(List.of("夜半怪谈", "第三夜 回声"), rows(his));
		tap(his, "第三夜 回声");
		AppRun.run(500);
		assertEquals("30303", PlayManager.getInstance().getCurPlayData().id);
		// An entry played to its end starts again at the beginning, not at its last position.
		assertTrue(PlayManager.getInstance().getLastPlayPosition() < 2);
	}
}
