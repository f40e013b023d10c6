package InternetRadio.all;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import InternetRadio.all.lib.CustomViewpager;
import InternetRadio.all.lib.PullDownListView;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import cn.soltetro.protocol.RecommendSlideItem;
import cn.soltetro.protocol.UpRecommendTripleData;
import cn.soltetro.utils.PlayManager;

/** The home tab, recommend pages and special lists, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

	@Before
	public void setUp() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		AppRun.serve();
		// a phone used by touch: lists have no selected row
		new Instrumentation().setInTouchMode(true);
	}

	@After
	public void tearDown() {
		new Instrumentation().setInTouchMode(false);
		// a live stream left playing would open its player during the next test's start-up
		PlayManager.getInstance().stop();
	}

	// ---- helpers (also used by CategoryJobsTest)

	@SuppressWarnings("unchecked")
	static <T extends View> T first(View v, Class<T> c) {
		if (c.isInstance(v)) {
			return (T) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = first(((ViewGroup) v).getChildAt(i), c);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	static TextView text(View v, String s) {
		if (v.isShown() && v instanceof TextView && s.equals(((TextView) v).getText().toString())) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = text(((ViewGroup) v).getChildAt(i), s);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** Scrolls the first list under root until a row shows s, then taps it as a person would. */
	static void tap(View root, String s) {
		ListView lv = first(root, ListView.class);
		TextView t = text(root, s);
		for (int p = 0; t == null && lv != null && p < lv.getCount(); p++) {
			lv.setSelection(p);
			AppRun.run(100);
			t = text(root, s);
		}
		assertNotNull("not shown: " + s, t);
		View v = t;
		while (v != root) {
			View cell = v.findViewById(R.id.clickview);
			if (v.isClickable() || (cell != null && cell.isClickable())) {
				(cell != null && cell.isClickable() ? cell : v).performClick();
				return;
			}
			ViewParent p = v.getParent();
			if (p instanceof AdapterView) {
				AdapterView<?> a = (AdapterView<?>) p;
				a.performItemClick(v, a.getPositionForView(v), 0);
				return;
			}
			v = (View) p;
		}
		throw new AssertionError("nothing to tap at " + s);
	}

	/** Taps the "more" of the home row titled `row`. */
	static void more(Activity main, String row) {
		MainHome home = first(main.getWindow().getDecorView(), MainHome.class);
		ListView lv = first(home, ListView.class);
		for (int p = 0; text(home, row) == null && p < lv.getCount(); p++) {
			lv.setSelection(p);
			AppRun.run(100);
		}
		((View) text(home, row).getParent()).findViewById(R.id.more).performClick();
	}

	static Intent started(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertNotNull("nothing started", i);
		return i;
	}

	static String startedClass(Activity a) {
		return started(a).getComponent().getClassName();
	}

	static String playing() {
		return PlayManager.getInstance().getCurPlayData().name;
	}

	private static void tapSlide(ViewPager vp, String hint) {
		for (int k = 0; k < 8; k++) {
			for (int i = 0; i < vp.getChildCount(); i++) {
				View cv = vp.getChildAt(i).findViewById(R.id.clickview);
				// only the slide on screen
				if (hint.equals(((RecommendSlideItem) cv.getTag()).hint_text) && vp.getChildAt(i).getLeft() == vp.getScrollX()) {
					cv.performClick();
					return;
				}
			}
			vp.setCurrentItem(vp.getCurrentItem() + 1, false);
			AppRun.run(100);
		}
		throw new AssertionError("no slide " + hint);
	}

	/** A finger pulls the list down from the row showing `from`. */
	private static void pull(PullDownListView pd, String from) {
		int[] a = new int[2];
		int[] b = new int[2];
		pd.getLocationInWindow(a);
		text(pd, from).getLocationInWindow(b);
		float y = b[1] - a[1] + 2;
		long t = SystemClock.uptimeMillis();
		pd.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		pd.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, y + 30, 0));
		pd.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, y + 500, 0));
		pd.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, y + 500, 0));
	}

	// ---- the jobs

	@Test
	public void homeShowsTheServersSlidesAndRowsTheSlidesTurnAndAPullFetchesAgain() throws Exception {
		SolteTroMainActivity main = AppRun.launch(new ArrayList<String>());
		MainHome home = first(main.getWindow().getDecorView(), MainHome.class);
		List<String> shown = AppRun.texts(main.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains("推荐") && shown.contains("热门电台") && shown.contains("全天滚动播报本地与国内外新闻。"));

		ViewPager slides = first(home, CustomViewpager.class);
		int page = slides.getCurrentItem();
		AppRun.run(5500);
		assertNotEquals(page, slides.getCurrentItem());

		PullDownListView pd = (PullDownListView) home.findViewById(R.id.pullDownList);
		TextView state = (TextView) pd.findViewById(R.id.ref);
		pull(pd, "热门电台");
		assertEquals("正在刷新…", state.getText().toString());
		AppRun.run(2000);
		assertEquals("下拉刷新", state.getText().toString());
		assertTrue(AppRun.texts(home).contains("全天滚动播报本地与国内外新闻。"));

		// the home page has no "more" at its end
		pd.mListView.setSelection(pd.mListView.getCount() - 1);
		AppRun.run(500);
		assertEquals(View.GONE, pd.findViewById(R.id.footView).getVisibility());
	}

	@Test
	public void aTapOnASlideOrAnItemOpensWhatItsActionSays() throws Exception {
		SolteTroMainActivity main = AppRun.launch(new ArrayList<String>());
		MainHome home = first(main.getWindow().getDecorView(), MainHome.class);
		ViewPager slides = first(home, CustomViewpager.class);

		tapSlide(slides, "经典评书专题");
		Intent i = started(main);
		assertEquals(SecSpecialListActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("71", i.getStringExtra(SecSpecialListActivity.SID_DATA));
		tapSlide(slides, "音乐之声 正在直播");
		assertEquals("音乐之声", playing());
		tapSlide(slides, "夜半怪谈 更新了");
		assertEquals("2004", started(main).getStringExtra(AlbumInfoActivity.S_ID));
		tapSlide(slides, "城市新闻广播 讨论区");
		i = started(main);
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertTrue(i.getDataString(), i.getDataString().endsWith("/discuss?chi=101"));

		tap(home, "城市新闻广播");
		assertEquals("城市新闻广播", playing());
		tap(home, "三国演义");
		i = started(main);
		assertEquals(AlbumInfoActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("2001", i.getStringExtra(AlbumInfoActivity.S_ID));
		tap(home, "刘洋");
		assertEquals(DJDetailsActivity.class.getName(), startedClass(main));
		tap(home, "早高峰必听");
		assertEquals("72", started(main).getStringExtra(SecSpecialListActivity.SID_DATA));
		tap(home, "点播");
		i = started(main);
		assertEquals(SecRecommendActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("aod", ((UpRecommendTripleData) i.getSerializableExtra(SecRecommendActivity.RECOM_DATA)).rtp);
	}

	@Test
	public void aRowsMoreOpensThatRecommendPage() throws Exception {
		SolteTroMainActivity main = AppRun.launch(new ArrayList<String>());
		more(main, "热门电台");
		Activity page = AppRun.follow(main);
		assertTrue(page instanceof SecRecommendActivity);
		AppRun.run(3000);
		List<String> shown = AppRun.texts(page.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains("电台") && shown.contains("新闻资讯电台") && shown.contains("交通"));
		// the main screen keeps its own title
		assertTrue(AppRun.texts(main.getWindow().getDecorView()).contains("推荐"));
	}

	@Test
	public void aSpecialListShowsItsTitleAndItemsAndPlaysOrOpensThem() throws Exception {
		SolteTroMainActivity main = AppRun.launch(new ArrayList<String>());
		MainHome home = first(main.getWindow().getDecorView(), MainHome.class);
		tap(home, "经典评书专题");
		Activity special = AppRun.follow(main);
		AppRun.run(3000);
		View root = special.getWindow().getDecorView();
		List<String> shown = AppRun.texts(root);
		assertTrue(shown.toString(), shown.contains("经典评书专题") && shown.contains("水浒传") && shown.contains("刘洋"));
		tap(root, "三国演义");
		assertEquals("2001", started(special).getStringExtra(AlbumInfoActivity.S_ID));
		tap(root, "刘洋");
		assertEquals(DJDetailsActivity.class.getName(), startedClass(special));

		// a ranked list, one item a row: a tap on a radio plays it
		tap(home, "早高峰必听");
		special = AppRun.follow(main);
		AppRun.run(3000);
		root = special.getWindow().getDecorView();
		shown = AppRun.texts(root);
		assertTrue(shown.toString(), shown.contains("早高峰必听") && shown.contains("1") && shown.contains("2"));
		tap(root, "交通广播");
		assertEquals("交通广播", playing());
	}

	@Test
	public void pagesTheServerRefusesShowTheirFailureText() throws Exception {
		Intent in = new Intent().putExtra(SecSpecialListActivity.SID_DATA, "99").putExtra(SecSpecialListActivity.SID_Title, "旧专题");
		SecSpecialListActivity special = AppRun.open(SecSpecialListActivity.class, in);
		AppRun.run(2000);
		assertEquals(View.VISIBLE, special.findViewById(R.id.failLayout).getVisibility());
		assertTrue(AppRun.texts(special.getWindow().getDecorView()).contains("旧专题"));

		UpRecommendTripleData up = new UpRecommendTripleData();
		up.rtp = "nope";
		up.name = "没有的页";
		SecRecommendActivity page = AppRun.open(SecRecommendActivity.class, new Intent().putExtra(SecRecommendActivity.RECOM_DATA, up));
		AppRun.run(2000);
		assertEquals(View.VISIBLE, page.findViewById(R.id.failLayout).getVisibility());
	}
}
