package InternetRadio.all;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import InternetRadio.all.bean.CollectionBean;
import appserver.AppServer;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.utils.AppServerUtils;
import cn.soltetro.utils.CollectionManager;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.DatabaseHelper;
import cn.soltetro.utils.PlayManager;
import cn.soltetro.utils.UserManager;

/** Favourite radios, custom radios, subscribed albums. */
@RunWith(RobolectricTestRunner.class)
public class CollectionJobsTest {

	private DatabaseHelper db;
	private CollectionManager cm;

	@Before
	public void setUp() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		AppRun.serve();
		db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
		cm = CollectionManager.getInstance();
		db.getWritableDatabase().delete("collection", null, null); // an earlier test's rows
		Field f = AppServer.class.getDeclaredField("favourites");
		f.setAccessible(true);
		((Map<?, ?>) f.get(AppRun.server)).clear(); // and theirs on the server
		UserManager.getInstance().userCancel(); // its sign-in's files are gone
	}

	private static String live(String file) {
		return "http://" + AppServerUtils.DebugServicesIP + "/live/" + file;
	}

	/** Favourites a server radio as the play screen's favourite button does. */
	private void favourite(String id, String name) {
		RadioData r = new RadioData();
		r.id = id;
		r.name = name;
		r.url = live(id + ".m3u8");
		cm.add(db, CollectionBean.convertRadio2CollectionBean(r), "add");
	}

	private List<String> names(String rtp) {
		List<String> out = new ArrayList<String>();
		for (CollectionBean b : cm.getCollList(db, rtp)) {
			out.add(b.name);
		}
		return out;
	}

	private static List<String> shown(Activity a) {
		return AppRun.texts(a.getWindow().getDecorView());
	}

	private static SolteTroMainActivity mineTab() throws Exception {
		SolteTroMainActivity main = AppRun.launch(new ArrayList<String>());
		main.findViewById(R.id.tab_bt_1 + 3).performClick();
		AppRun.run(1000);
		return main;
	}

	private static void signIn(SolteTroMainActivity main) {
		main.findViewById(R.id.loginLayout).performClick();
		AppRun.run(300);
		ShadowDialog.getLatestDialog().findViewById(R.id.qq_login).performClick();
		AppRun.run(3000);
	}

	/** Another device of the signed-in user: posts rows through the server's action; the ids it then holds. */
	private static List<String> onServer(String... rows) throws Exception {
		JSONArray a = MineJobsTest.api("action=syncCollection&" + MineJobsTest.me() + "&cli="
				+ URLEncoder.encode("[" + String.join(",", rows) + "]", "UTF-8")).getJSONArray("result");
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < a.length(); i++) {
			ids.add(a.getJSONObject(i).getString("id"));
		}
		Collections.sort(ids);
		return ids;
	}

	private static String row(String id, String name, String act) {
		return "{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"play_url\":\"" + live(id + ".m3u8") + "\",\"act\":\"" + act + "\"}";
	}

	/** The favourites page's sync dialog: 1 merge, 2 server to local, 3 local to server. */
	private static void syncBy(Activity coll, int choice) throws Exception {
		Field f = MineCollecionActivity.class.getDeclaredField("collFra1");
		f.setAccessible(true);
		((CollectionFragment_Child) f.get(coll)).SynchronizationDialog();
		int[] ids = { R.id.radiobutton1, R.id.radiobutton2, R.id.radiobutton3 };
		((RadioButton) ShadowDialog.getLatestDialog().findViewById(ids[choice - 1])).setChecked(true);
		confirm();
		AppRun.run(1000);
	}

	private static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.run(300);
	}

	/** Drags row `from` of the list by its handle onto row `to`. */
	private static void drag(ListView lv, int from, int to) {
		AppRun.run(300); // lays out the handles shown in order mode
		View h = lv.getChildAt(from).findViewById(R.id.drag_list_item_image);
		int[] l = new int[2];
		int[] p = new int[2];
		lv.getLocationInWindow(l);
		h.getLocationInWindow(p);
		float x = p[0] - l[0] + h.getWidth() / 2f;
		float y = p[1] - l[1] + h.getHeight() / 2f;
		float y2 = y + (to - from) * lv.getChildAt(0).getHeight();
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y2, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y2, 0));
		AppRun.run(300);
	}

	@Test
	public void favouriteRadiosFromTheMineTabPlayReorderAndDelete() throws Exception {
		favourite("101", "城市新闻广播");
		favourite("102", "经济之声");
		favourite("103", "音乐之声");
		SolteTroMainActivity main = mineTab();
		main.findViewById(R.id.mine_collection_radio).performClick();
		Activity coll = AppRun.follow(main);
		AppRun.run(500);
		assertTrue(shown(coll).containsAll(List.of("电台收藏", "城市新闻广播", "经济之声", "音乐之声")));
		ListView lv = (ListView) coll.findViewById(R.id.channel_list);

		coll.findViewById(R.id.orderLayout).performClick();
		drag(lv, 2, 0);
		coll.findViewById(R.id.orderLayout).performClick(); // 完成 keeps the order
		assertEquals(List.of("音乐之声", "城市新闻广播", "经济之声"), names("radio"));

		coll.findViewById(R.id.deleteLayout).performClick();
		assertTrue(coll.findViewById(R.id.edit_bar).isShown());
		lv.getChildAt(1).performClick();
		AppRun.run(300);
		assertTrue(shown(coll).contains("已选1"));
		coll.findViewById(R.id.delete_btn).performClick();
		confirm();
		assertEquals(List.of("音乐之声", "经济之声"), names("radio"));
		assertFalse(shown(coll).contains("城市新闻广播"));
		assertFalse(coll.findViewById(R.id.edit_bar).isShown());

		lv.getChildAt(1).performClick();
		AppRun.run(1500);
		assertEquals("102", PlayManager.getInstance().getCurPlayData().id);
		assertEquals(4, PlayManager.getInstance().getPlayState());
		assertTrue(AppRun.follow(coll) instanceof NewPlayActivity);
	}

	@Test
	public void editAndOrderRulesOfTheFavouritesList() throws Exception {
		Activity coll = AppRun.open(MineCollecionActivity.class, new Intent());
		AppRun.run(300);
		assertTrue(shown(coll).contains("还没有收藏的电台"));
		coll.findViewById(R.id.deleteLayout).performClick();
		assertEquals("没有可编辑文件", ShadowToast.getTextOfLatestToast());
		assertFalse(coll.findViewById(R.id.edit_bar).isShown());
		coll.findViewById(R.id.orderLayout).performClick();
		assertEquals("没有可编辑文件", ShadowToast.getTextOfLatestToast());

		favourite("101", "城市新闻广播");
		coll = AppRun.open(MineCollecionActivity.class, new Intent());
		AppRun.run(300);
		coll.findViewById(R.id.deleteLayout).performClick();
		coll.findViewById(R.id.orderLayout).performClick();
		assertEquals("请先退出编辑状态", ShadowToast.getTextOfLatestToast());
		coll.findViewById(R.id.delete_btn).performClick(); // nothing chosen
		assertEquals("没有可编辑的收藏", ShadowToast.getTextOfLatestToast());
		coll.findViewById(R.id.deleteLayout).performClick(); // 完成
		coll.findViewById(R.id.orderLayout).performClick();
		coll.findViewById(R.id.deleteLayout).performClick();
		assertEquals("请先退出排序状态", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("城市新闻广播"), names("radio"));
	}

	@Test
	public void customRadioAddedFromTheListPlaysAndIsUploadedAtSignIn() throws Exception {
		SolteTroMainActivity main = mineTab();
		main.findViewById(R.id.mine_collection_radio).performClick();
		Activity coll = AppRun.follow(main);
		AppRun.run(300);
		coll.findViewById(R.id.customlayout).performClick();
		Activity add = AppRun.follow(coll);
		AppRun.run(300);
		assertTrue(shown(add).contains("添加自定义电台"));
		((EditText) add.findViewById(R.id.radioname_id)).setText("我的电台");
		((EditText) add.findViewById(R.id.radioaddress_id)).setText(live("104.mp3"));
		add.findViewById(R.id.saveBtn).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertTrue(add.isFinishing());
		CollectionBean mine = cm.getCollList(db, "radio").get(0);
		assertTrue(mine.rid.length() > 6); // not a server radio

		coll = AppRun.open(MineCollecionActivity.class, new Intent());
		AppRun.run(300);
		assertTrue(shown(coll).contains("我的电台"));
		View row = ((ListView) coll.findViewById(R.id.channel_list)).getChildAt(0);
		assertTrue(row.findViewById(R.id.radio_diy_label).isShown()); // its 编辑 menu
		row.performClick();
		AppRun.run(1500);
		assertEquals(mine.rid, PlayManager.getInstance().getCurPlayData().id);
		assertEquals(4, PlayManager.getInstance().getPlayState());

		signIn(main);
		assertTrue(UserManager.getInstance().isLogin());
		Field f = AppServer.class.getDeclaredField("customRadios");
		f.setAccessible(true);
		String uploaded = ((Map<?, ?>) f.get(AppRun.server)).toString();
		assertTrue(uploaded, uploaded.contains(mine.rid) && uploaded.contains("我的电台") && uploaded.contains("/live/104.mp3"));
		assertEquals("", cm.getCollList(db, "radio").get(0).act); // synced
	}

	@Test
	public void customRadioEditRefusesEmptyFieldsAndKeepsItsPlace() throws Exception {
		favourite("101", "城市新闻广播");
		Activity add = AppRun.open(CustomRadioActivity.class, new Intent());
		((EditText) add.findViewById(R.id.radioname_id)).setText("自建");
		((EditText) add.findViewById(R.id.radioaddress_id)).setText(live("104.mp3"));
		add.findViewById(R.id.saveBtn).performClick();
		favourite("102", "经济之声");

		Activity coll = AppRun.open(MineCollecionActivity.class, new Intent());
		AppRun.run(300);
		ListView lv = (ListView) coll.findViewById(R.id.channel_list);
		assertFalse(lv.getChildAt(0).findViewById(R.id.radio_diy_mark).isShown()); // a server radio
		lv.getChildAt(1).findViewById(R.id.radio_diy_label).performClick();
		Field fp = MineCollecionActivity.class.getDeclaredField("pop");
		fp.setAccessible(true);
		PopupWindow pop = (PopupWindow) fp.get(coll);
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(R.id.diylayout2).performClick();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Activity edit = AppRun.open(CustomRadioActivity.class, next);
		assertTrue(shown(edit).containsAll(List.of("编辑自定义电台", "自建")));

		EditText name = (EditText) edit.findViewById(R.id.radioname_id);
		EditText address = (EditText) edit.findViewById(R.id.radioaddress_id);
		name.setText(" ");
		edit.findViewById(R.id.saveBtn).performClick();
		assertEquals("请输入电台名称", ShadowToast.getTextOfLatestToast());
		name.setText("改名");
		address.setText("");
		edit.findViewById(R.id.saveBtn).performClick();
		assertEquals("电台地址格式不正确", ShadowToast.getTextOfLatestToast());
		address.setText("www.example.com/a.mp3");
		edit.findViewById(R.id.saveBtn).performClick();
		assertEquals("电台地址格式不正确", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		address.setText(live("105.mp3"));
		edit.findViewById(R.id.saveBtn).performClick();
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("城市新闻广播", "改名", "经济之声"), names("radio"));
		assertEquals(live("105.mp3"), cm.getCollList(db, "radio").get(1).rul);
	}

	@Test
	public void favouritesDeletedWhileSignedInAreDroppedWhenTheListSyncs() throws Exception {
		signIn(mineTab());
		favourite("101", "城市新闻广播");
		favourite("102", "经济之声");
		Activity coll = AppRun.open(MineCollecionActivity.class, new Intent());
		AppRun.run(500);
		coll.findViewById(R.id.deleteLayout).performClick();
		((ListView) coll.findViewById(R.id.channel_list)).getChildAt(0).performClick();
		coll.findViewById(R.id.delete_btn).performClick();
		confirm();
		assertEquals(List.of("经济之声"), names("radio"));
		Cursor c = db.getReadableDatabase().rawQuery("select act from collection where rid=?", new String[] { "101" });
		assertTrue(c.moveToFirst());
		assertEquals("delete", c.getString(0)); // kept for the sync
		c.close();

		coll = AppRun.open(MineCollecionActivity.class, new Intent());
		AppRun.run(1000);
		c = db.getReadableDatabase().rawQuery("select rid from collection", null);
		assertEquals(1, c.getCount());
		c.close();
		assertTrue(shown(coll).contains("经济之声"));
		assertFalse(coll.findViewById(R.id.wait_progress).isShown());
	}

	@Test
	public void favouritesSyncWithTheServerWhenTheListOpensAndFromTheSyncDialog() throws Exception {
		signIn(mineTab());
		onServer(row("103", "音乐之声", "add"));
		favourite("101", "城市新闻广播");
		favourite("102", "经济之声");
		Activity coll = AppRun.open(MineCollecionActivity.class, new Intent());
		AppRun.run(1000);
		assertTrue(shown(coll).containsAll(List.of("城市新闻广播", "经济之声", "音乐之声")));
		assertEquals(List.of("101", "102", "103"), onServer());
		cm.add(db, cm.getCollList(db, "radio").get(0), "delete"); // 城市新闻广播
		coll = AppRun.open(MineCollecionActivity.class, new Intent());
		AppRun.run(1000);
		assertEquals(List.of("102", "103"), onServer());

		onServer(row("104", "经典老歌", "add"), row("102", "", "delete"));
		favourite("105", "交通广播");
		syncBy(coll, 1);
		assertEquals(List.of("102", "103", "104", "105"), onServer());
		assertEquals(List.of("经济之声", "音乐之声", "交通广播", "经典老歌"), names("radio"));
		onServer(row("105", "", "delete"));
		syncBy(coll, 2);
		assertEquals(List.of("经济之声", "音乐之声", "经典老歌"), names("radio"));
		onServer(row("106", "夜听音乐台", "add"));
		cm.add(db, cm.getCollList(db, "radio").get(0), "delete"); // 经济之声
		syncBy(coll, 3);
		assertEquals(List.of("103", "104"), onServer());
		assertEquals(List.of("音乐之声", "经典老歌"), names("radio"));

		List<Integer> got = new ArrayList<Integer>();
		CommUtils.SetFavorateHandler(new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message m) {
				got.add(m.what);
			}
		});
		UserManager.getInstance().userCancel();
		syncBy(coll, 1);
		assertEquals(List.of(7, 8), got);
	}

	@Test
	public void subscribedAlbumsOpenTheirAlbumAndEditRemoves() throws Exception {
		SolteTroMainActivity main = mineTab();
		main.findViewById(R.id.mine_collection).performClick();
		Activity subs = AppRun.follow(main);
		AppRun.run(300);
		subs.findViewById(R.id.deleteLayout).performClick();
		assertEquals("没有可编辑文件", ShadowToast.getTextOfLatestToast());

		for (String id : new String[] { "2002", "2003" }) {
			cn.soltetro.utils.ActivityUtils.startAlbumDetailsActivity(main, "", id);
			Activity album = AppRun.follow(main);
			AppRun.run(2000);
			album.findViewById(R.id.collectionLayout).performClick();
			assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		}
		subs = AppRun.open(MineCollectionAlbumActivity.class, new Intent());
		AppRun.run(300);
		assertTrue(shown(subs).containsAll(List.of("专辑订阅", "水浒传", "相声精选")));
		ListView lv = (ListView) subs.findViewById(R.id.listView);
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		Activity opened = AppRun.follow(subs);
		AppRun.run(2000);
		assertTrue(opened instanceof AlbumInfoActivity);
		assertTrue(shown(opened).contains("相声精选"));

		subs.findViewById(R.id.deleteLayout).performClick();
		subs.findViewById(R.id.delete_btn).performClick();
		assertEquals("没有可编辑的收藏", ShadowToast.getTextOfLatestToast());
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		subs.findViewById(R.id.delete_btn).performClick();
		confirm();
		assertEquals(List.of("相声精选"), names("album"));
		assertFalse(shown(subs).contains("水浒传"));
	}
}
