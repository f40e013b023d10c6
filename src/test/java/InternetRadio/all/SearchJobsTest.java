package InternetRadio.all;

import static InternetRadio.all.AppRun.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.soltetro.protocol.BaseData;
import cn.soltetro.protocol.SearchAllHeaderData;
import cn.soltetro.utils.AppServerUtils;
import cn.soltetro.utils.PlayManager;

/** Search: SearchFragment_Child (history) and SearchActivity (result tabs) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SearchJobsTest {

	/** Scrolls the shown list holding an item of that name to it, then taps the text as a person does. */
	static void tap(Activity a, String text) {
		// Rows that are scrolled out of view are not in the window, so the list is scrolled to the
		// item first; the 200 ms run lets it lay out before the text is looked up.
		scrollTo(a.getWindow().getDecorView(), text);
		AppRun.run(200);
		List<TextView> found = new ArrayList<TextView>();
		find(a.getWindow().getDecorView(), text, found);
		for (TextView t : found) {
			// Climbs from the matched text towards the root. At each level a view with its own
			// click listener wins; otherwise a direct child of an AdapterView is clicked as an
			// item at its position. The first match that reaches either one is tapped.
			for (View v = t; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
				if (v.hasOnClickListeners()) {
					v.performClick();
					return;
				}
				if (v.getParent() instanceof AdapterView) {
					AdapterView<?> l = (AdapterView<?>) v.getParent();
					int pos = l.getPositionForView(v);
					l.performItemClick(v, pos, l.getItemIdAtPosition(pos));
					return;
				}
			}
		}
		// Fails when no shown text matches, or when no ancestor of a match can take a click.
		throw new AssertionError("nothing to tap: " + text);
	}

	static TextView find(View v, String text) {
		List<TextView> found = new ArrayList<TextView>();
		find(v, text, found);
		// Returns the first match in depth-first order, or null when nothing shown carries that
		// text.
		return found.isEmpty() ? null : found.get(0);
	}

	private static void find(View v, String text, List<TextView> found) {
		// Hidden subtrees, such as other tabs or gone views, are skipped, so only what a person
		// could see is matched.
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			found.add((TextView) v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			find(((ViewGroup) v).getChildAt(i), text, found);
		}
	}

	private static void scrollTo(View v, String name) {
		if (v instanceof ListView && v.isShown()) {
			ListView l = (ListView) v;
			for (int i = 0; i < l.getCount(); i++) {
				Object o = l.getItemAtPosition(i);
				// Header rows are matched by their name plus the opening bracket of the count, so
				// a header named "节目" matches "节目(5)". When several rows match, the last one is
				// selected.
				if (o instanceof BaseData && (name.equals(((BaseData) o).name)
						|| o instanceof SearchAllHeaderData && name.startsWith(((BaseData) o).name + "("))) {
					l.setSelection(i);
				}
			}
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			scrollTo(((ViewGroup) v).getChildAt(i), name);
		}
	}

	/** The click reports the stand-in server has counted, by "rtp:rid". */
	@SuppressWarnings("unchecked")
	static Map<String, Integer> clicks() throws Exception {
		// Reads the server's private map by reflection. The map returned is the server's own field
		// value, so it shows every count made so far.
		Field f = AppRun.server.getClass().getDeclaredField("clicks");
		f.setAccessible(true);
		return (Map<String, Integer>) f.get(AppRun.server);
	}

	/**
	 * Returns the same screen; callers follow it to see whatever it started.
	 */
	private static Activity search(Activity from, String word) {
		((EditText) from.findViewById(R.id.search_edit)).setText(word);
		from.findViewById(R.id.search_go_Image).performClick();
		return from;
	}

	private static SearchActivity results(String word) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("kwd", word);
		SearchActivity res = AppRun.open(SearchActivity.class, i);
		AppRun.run(3000);
		return res;
	}

	@Test
	public void searchScreenFromTheMainTitleKeepsTheWordsSearchedAndClearsThem() throws Exception {
		AppRun.serve();
		SolteTroMainActivity main = AppRun.launch(new ArrayList<String>());
		main.findViewById(R.id.title_right_img_1).performClick();
		Activity child = AppRun.follow(main);
		assertTrue(child instanceof SearchFragment_Child);

		// The word is typed with spaces around it; the asserted extra shows it is trimmed before
		// it is sent.
		Activity res = AppRun.follow(search(child, " 夜 "));
		assertEquals("夜", res.getIntent().getStringExtra("kwd"));
		AppRun.run(3000);
		assertTrue(texts(res).contains("夜听音乐台"));
		res.finish();
		AppRun.run(200);
		List<String> shown = texts(child);
		// Depends on row order: the history heading sits two texts above the first word.
		assertEquals("历史搜索", shown.get(shown.indexOf("夜") - 2));

		// a tap on a word of the history searches it again
		tap(child, "夜");
		Intent again = shadowOf(child).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), again.getComponent().getClassName());
		assertEquals("夜", again.getStringExtra("kwd"));

		tap(child, "清空");
		assertFalse(texts(child).contains("历史搜索"));
	}

	@Test
	public void resultsPlayOrOpenWhatIsTappedAndReportEachClick() throws Exception {
		// Every stream reports a 200000 ms duration and prepares with no delay, so playback can
		// start within the runs below.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200000, 0));
		AppRun.serve();
		SearchActivity res = results("夜");
		List<String> all = texts(res);
		assertTrue(all.toString(), all.containsAll(List.of("电台(1)", "夜听音乐台", "专辑(1)", "夜半怪谈", "节目(5)")));

		// the chapter group's header opens the chapter tab; a chapter there plays
		tap(res, "节目(5)");
		AppRun.run(300);
		// The all-results list being hidden shows that the header switched tabs.
		assertFalse(res.findViewById(R.id.listView).isShown());
		tap(res, "第二夜 镜子");
		AppRun.run(1000);
		assertEquals("30302", PlayManager.getInstance().getCurPlayData().id);
		assertEquals(4, PlayManager.getInstance().getPlayState());

		res.findViewById(R.id.tabBtn0).performClick();
		AppRun.run(300);
		tap(res, "夜听音乐台");
		assertEquals("106", PlayManager.getInstance().getCurPlayData().id);
		tap(res, "夜半怪谈");
		Intent album = shadowOf(res).getNextStartedActivity();
		assertEquals(AlbumInfoActivity.class.getName(), album.getComponent().getClassName());
		assertEquals("2004", album.getStringExtra(AlbumInfoActivity.S_ID));

		search(res, "王芳");
		AppRun.run(3000);
		res.findViewById(R.id.tabBtn0).performClick();
		AppRun.run(300);
		tap(res, "王芳");
		Intent dj = shadowOf(res).getNextStartedActivity();
		assertEquals(DJDetailsActivity.class.getName(), dj.getComponent().getClassName());
		assertEquals("502", dj.getStringExtra(DJDetailsActivity.S_ID));
		AppRun.run(1000); // the click report goes out on a worker thread

		Map<String, Integer> c = clicks();
		for (String k : new String[] { "radio:106", "album:2004", "chapter:30302", "dj:502" }) {
			// Exactly one report per item: a missing report or a repeated one both fail.
			assertEquals(k, Integer.valueOf(1), c.get(k));
		}
	}

	@Test
	public void aWordThatMatchesNothingShowsTheEmptyState() throws Exception {
		AppRun.serve();
		SearchActivity res = results("无此内容xyz");
		assertTrue(texts(res).contains("没有找到相关内容"));
		res.findViewById(R.id.tabBtn2).performClick();
		AppRun.run(300);
		assertTrue(texts(res).contains("没有搜索到相关专辑"));
	}

	@Test
	public void chaptersComeTenAPageUntilAShortPageEvenAfterAShortSearch() throws Exception {
		AppRun.serve();
		SearchActivity res = results("夜");
		res.findViewById(R.id.tabBtn4).performClick();
		AppRun.run(300);
		// The same ListView object is read again after the second search, so the fragment has to
		// keep its list across searches.
		ListView list = chapterList(res);
		assertEquals(5, rows(list));
		// a later search in the same screen pages again
		search(res, "回");
		AppRun.run(3000);
		res.findViewById(R.id.tabBtn4).performClick();
		AppRun.run(300);
		assertEquals(10, rows(list));
		// reaching the end of the list loads the next page
		list.setSelection(list.getCount() - 2);
		AppRun.run(3000);
		assertEquals(16, rows(list));
		list.setSelection(list.getCount() - 2);
		AppRun.run(3000);
		assertEquals(16, rows(list));
		assertNull(find(res.getWindow().getDecorView(), "更多"));
		assertEquals("第三夜 回声", ((BaseData) list.getItemAtPosition(16)).name);
	}

	@Test
	public void emptyWordsAreRefusedAndANetworkErrorIsShown() throws Exception {
		AppRun.serve();
		Activity child = AppRun.open(SearchFragment_Child.class, new Intent());
		// A word of only spaces counts as empty: nothing opens and no history is written.
		search(child, "   ");
		assertNull(shadowOf(child).getNextStartedActivity());
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
		assertFalse(texts(child).contains("历史搜索"));

		// the history keeps 10 words, newest first, a repeated word moves to the top
		for (String w : new String[] { "a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "c" }) {
			search(child, w);
		}
		ListView history = (ListView) child.findViewById(R.id.sectionlist);
		List<String> words = new ArrayList<String>();
		for (int i = 0; i < history.getCount(); i++) {
			// Positions with no item are skipped, so only history words are collected.
			if (history.getItemAtPosition(i) != null) {
				words.add(((InternetRadio.all.bean.SearchListItemData) history.getItemAtPosition(i)).title1);
			}
		}
		assertEquals(List.of("c", "k", "j", "i", "h", "g", "f", "e", "d", "b"), words);

		SearchActivity res = results("夜");
		ShadowToast.reset();
		search(res, "");
		AppRun.run(300);
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
		assertTrue(texts(res).contains("夜听音乐台"));

		String ip = AppServerUtils.DebugServicesIP;
		// Port 0 takes a free port, which is closed again so nothing listens there and the next
		// search fails to connect. The address is put back in finally, so later requests reach the
		// server.
		ServerSocket s = new ServerSocket(0);
		AppServerUtils.DebugServicesIP = "127.0.0.1:" + s.getLocalPort();
		s.close();
		try {
			search(res, "音乐");
			AppRun.run(3000);
		} finally {
			AppServerUtils.DebugServicesIP = ip;
		}
		res.findViewById(R.id.tabBtn1).performClick();
		AppRun.run(300);
		assertTrue(texts(res).contains("搜索失败，请检查网络"));
	}

	private static ListView chapterList(SearchActivity res) {
		View v = res.getSupportFragmentManager().findFragmentByTag("search3").getView();
		return ((InternetRadio.all.lib.PullDownListView) v.findViewById(R.id.pullDownList)).mListView;
	}

	/** Data rows of a pull-down list (its refresh header and "more" footer left out). */
	private static int rows(ListView l) {
		// Counts only data rows, e.g. 12 entries with 1 header and 1 footer give 10.
		return l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}
}
