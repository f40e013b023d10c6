package InternetRadio.all;

import static InternetRadio.all.HomeJobsTest.first;
import static InternetRadio.all.HomeJobsTest.started;
import static InternetRadio.all.HomeJobsTest.tap;
import static InternetRadio.all.HomeJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.soltetro.protocol.AlbumListData;
import cn.soltetro.protocol.DJListData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.utils.AppServerUtils;

/** The category tabs, the album and DJ lists. */
@RunWith(RobolectricTestRunner.class)
public class CategoryJobsTest {

	@Before
	public void setUp() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		AppRun.serve();
	}

	/** The names of the rows the list holds, in order. */
	private static List<String> rows(Activity a) {
		return rows((ListView) a.findViewById(R.id.listview));
	}

	private static List<String> rows(ListView lv) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < lv.getCount(); i++) {
			Object o = lv.getItemAtPosition(i);
			if (o instanceof GeneralBaseData) {
				out.add(((GeneralBaseData) o).name);
			}
		}
		return out;
	}

	private static Activity openList(Class<? extends Activity> c, GeneralBaseData d) {
		Activity a = AppRun.open(c, new Intent().putExtra(AlbumListActivity.S_DATA, d));
		AppRun.run(2000);
		return a;
	}

	/** The category tab whose list shows `name`. */
	private static View tab(View v, String name) {
		if (v instanceof MainCategory && text(v, name) != null) {
			return v;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				View t = tab(((android.view.ViewGroup) v).getChildAt(i), name);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	@Test
	public void theCategoryTabsListTheirCategoriesAndATapOpensTheCategorysList() throws Exception {
		SolteTroMainActivity main = AppRun.launch(new ArrayList<String>());
		View screen = main.getWindow().getDecorView();
		main.findViewById(R.id.tab_bt_2).performClick();
		AppRun.run(2000);
		assertTrue(AppRun.texts(screen).containsAll(Arrays.asList("新闻", "音乐", "交通")));
		tap(tab(screen, "音乐"), "音乐");
		Intent i = started(main);
		assertEquals(AlbumListActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("12", ((AlbumListData) i.getSerializableExtra(AlbumListActivity.S_DATA)).id);

		main.findViewById(R.id.tab_bt_3).performClick();
		AppRun.run(2000);
		List<String> shown = AppRun.texts(screen);
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("评书", "经典长篇评书", "有声小说")));
		// the category tabs leave the main screen's title as the home page set it
		assertTrue(shown.contains("推荐"));
		tap(tab(screen, "有声小说"), "有声小说");
		Activity list = AppRun.follow(main);
		AppRun.run(2000);
		assertEquals(Arrays.asList("悬疑", "音乐故事"), rows(list));
		tap(list.getWindow().getDecorView(), "悬疑");
		list = AppRun.follow(list);
		AppRun.run(2000);
		assertEquals(Arrays.asList("夜半怪谈"), rows(list));
	}

	@Test
	public void anAlbumListShowsTheAlbumsOfItsTagAndATapOpensTheAlbum() throws Exception {
		SolteTroMainActivity main = AppRun.launch(new ArrayList<String>());
		HomeJobsTest.more(main, "精品专辑");
		Activity list = AppRun.follow(main);
		assertTrue(list instanceof AlbumListActivity);
		AppRun.run(2000);
		assertTrue(AppRun.texts(list.getWindow().getDecorView()).contains("精品专辑"));
		assertEquals(Arrays.asList("三国演义", "水浒传"), rows(list));
		tap(list.getWindow().getDecorView(), "水浒传");
		assertEquals("2002", started(list).getStringExtra(AlbumInfoActivity.S_ID));
	}

	@Test
	public void anAlbumListAsksForItsOrderAndAnUnknownCategoryShowsTheFailureText() throws Exception {
		AlbumListData d = new AlbumListData();
		d.tag = "音乐";
		d.order = "hot";
		List<String> hot = rows(openList(AlbumListActivity.class, d));
		d.order = "new";
		List<String> fresh = rows(openList(AlbumListActivity.class, d));
		assertEquals(Arrays.asList("音乐之声", "经典老歌", "音乐故事", "夜听音乐台"), hot);
		assertEquals(Arrays.asList("音乐之声", "经典老歌", "夜听音乐台", "音乐故事"), fresh);

		d = new AlbumListData();
		d.id = "999";
		Activity list = openList(AlbumListActivity.class, d);
		assertEquals(View.VISIBLE, list.findViewById(R.id.failLayout).getVisibility());
	}

	@Test
	public void aDjListPagesOnAndATapOpensTheDj() throws Exception {
		SolteTroMainActivity main = AppRun.launch(new ArrayList<String>());
		HomeJobsTest.more(main, "人气主播");
		Activity list = AppRun.follow(main);
		assertTrue(list instanceof DJListActivity);
		AppRun.run(2000);
		assertEquals(10, rows(list).size());
		ListView lv = (ListView) list.findViewById(R.id.listview);
		lv.setSelection(lv.getCount() - 1);
		AppRun.run(200);
		View more = list.findViewById(R.id.add_msg);
		assertTrue(more.isShown());
		more.performClick();
		AppRun.run(2000);
		assertEquals(11, rows(list).size());
		assertEquals("钱宇", rows(list).get(10));
		assertEquals(View.GONE, list.findViewById(R.id.moreLayout).getVisibility());
		tap(list.getWindow().getDecorView(), "李明");
		assertEquals(DJDetailsActivity.class.getName(), started(list).getComponent().getClassName());
	}

	@Test
	public void aDjListOfATagWithoutDjsShowsTheFailureTextAndNoMore() throws Exception {
		DJListData d = new DJListData();
		d.tag = "京剧";
		Activity list = openList(DJListActivity.class, d);
		assertEquals(0, rows(list).size());
		assertEquals(View.VISIBLE, list.findViewById(R.id.failLayout).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.moreLayout).getVisibility());
	}

	@Test
	public void aCategoryTabThatCannotReachTheServerShowsTheFailureTextAndARefreshTriesAgain() throws Exception {
		Activity host = AppRun.open(AlbumListActivity.class, new Intent());
		String server = AppServerUtils.DebugServicesIP;
		AppServerUtils.DebugServicesIP = "127.0.0.1:9"; // nothing answers there
		MainCategory tab = new MainCategory(host, null, 1);
		AppRun.run(2000);
		assertEquals(View.VISIBLE, tab.findViewById(R.id.failLayout).getVisibility());

		AppServerUtils.DebugServicesIP = server;
		tab.onRefresh();
		AppRun.run(2000);
		assertEquals(View.GONE, tab.findViewById(R.id.failLayout).getVisibility());
		assertEquals(Arrays.asList("评书", "相声", "有声小说"), rows(first(tab, ListView.class)));
	}
}
