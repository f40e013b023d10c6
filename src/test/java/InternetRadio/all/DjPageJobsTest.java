package InternetRadio.all;

import static InternetRadio.all.AlbumPageJobsTest.find;
import static InternetRadio.all.AppRun.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.soltetro.protocol.DjData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.PlayHeartBeatManager;
import cn.soltetro.utils.UserManager;

/** The DJ page (DJDetailsActivity) and the followed DJs (MineAttentionActivity). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class DjPageJobsTest {

	private PlayHeartBeatManager follows;

	@Before
	public void setUp() throws Exception {
		AppRun.serve();
		UserManager.setInstance(null); // signed out: this test's fresh files
		follows = PlayHeartBeatManager.getInstance(RuntimeEnvironment.getApplication());
		for (DjData d : follows.getFriendsList()) {
			follows.deleteFriend(d.id);
		}
	}

	/** Opens the DJ page with the intent a tapped DJ item sends. */
	private static DJDetailsActivity dj(String id, String name) {
		Context app = RuntimeEnvironment.getApplication();
		DjData d = new DjData();
		d.id = id;
		d.name = name;
		ActivityUtils.startDjDetailsActivity(app, d);
		DJDetailsActivity a = AppRun.open(DJDetailsActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		AppRun.run(2000);
		return a;
	}

	/** Opens the followed DJs as the "mine" tab's row does. */
	private static MineAttentionActivity followed() {
		ActivityUtils.startAttentionActivity(RuntimeEnvironment.getApplication());
		MineAttentionActivity a = AppRun.open(MineAttentionActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		AppRun.run(1500);
		return a;
	}

	private static void tap(View v) {
		while (!v.isClickable()) {
			v = (View) v.getParent();
		}
		v.performClick();
		AppRun.run(1000);
	}

	private static String button(DJDetailsActivity a) {
		return ((TextView) a.findViewById(R.id.follow_dj_txt)).getText().toString();
	}

	@Test
	public void djTappedOnHomeShowsHeaderIntroAndAlbumsAndOpensAnAlbum() throws Exception {
		SolteTroMainActivity main = AppRun.launch(new ArrayList<String>());
		tap(find(main.getWindow().getDecorView(), "点击查看主播刘洋", true));
		Activity a = AppRun.follow(main);
		AppRun.run(2000);
		assertTrue(a instanceof DJDetailsActivity);
		List<String> shown = texts(a);
		assertTrue(shown.contains("刘洋"));
		assertTrue(shown.contains("53万"));
		assertTrue(shown.contains("评书艺人，说三国讲水浒。"));

		a.findViewById(R.id.tabBtn1).performClick();
		AppRun.run(500);
		shown = texts(a);
		assertTrue(shown.contains("共2项"));
		assertTrue(shown.contains("三国演义"));
		assertTrue(shown.contains("水浒传"));

		tap(find(a.getWindow().getDecorView(), "点击进入专辑水浒传", true));
		Activity album = AppRun.follow(a);
		assertTrue(album instanceof AlbumInfoActivity);
		assertEquals("2002", album.getIntent().getStringExtra(AlbumInfoActivity.S_ID));
	}

	@Test
	public void followShowsInTheFollowedListAndUnfollowTakesItOut() {
		DJDetailsActivity page = dj("506", "赵磊");
		String fans = ((TextView) page.findViewById(R.id.followers_count)).getText().toString();
		assertEquals("关注　", button(page));
		page.findViewById(R.id.follow_dj_layout).performClick();
		assertEquals("已关注", button(page));
		assertEquals(String.valueOf(Integer.parseInt(fans) + 1), ((TextView) page.findViewById(R.id.followers_count)).getText().toString());
		assertTrue(texts(followed()).contains("赵磊"));

		page.findViewById(R.id.follow_dj_layout).performClick();
		assertEquals("关注　", button(page));
		assertEquals("取消关注成功", ShadowToast.getTextOfLatestToast());
		List<String> list = texts(followed());
		assertFalse(list.contains("赵磊"));
		assertTrue(list.contains("还没有关注的主播"));
	}

	@Test
	public void followedDjTappedOpensItsPage() throws Exception {
		dj("503", "张伟").findViewById(R.id.follow_dj_layout).performClick();
		MineAttentionActivity list = followed();
		tap(find(list.getWindow().getDecorView(), "张伟", false));
		Activity page = AppRun.follow(list);
		AppRun.run(2000);
		assertTrue(page instanceof DJDetailsActivity);
		assertTrue(texts(page).contains("音乐节目主持人，爱讲歌背后的故事。"));
		assertEquals("已关注", button((DJDetailsActivity) page));
	}

	/** Edit mode: tap the rows to choose, then delete and confirm. */
	private static void unfollowInList(MineAttentionActivity list, String... names) {
		list.findViewById(R.id.title_right_img_1).performClick();
		for (String n : names) {
			tap(find(list.getWindow().getDecorView(), n, false));
		}
		list.findViewById(R.id.delete_btn).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.run(1000);
	}

	@Test
	public void batchUnfollowRemovesOnlyTheChosen() {
		MineAttentionActivity empty = followed();
		empty.findViewById(R.id.title_right_img_1).performClick();
		assertEquals(View.GONE, empty.findViewById(R.id.edit_bar).getVisibility());

		dj("502", "王芳").findViewById(R.id.follow_dj_layout).performClick();
		dj("505", "陈静").findViewById(R.id.follow_dj_layout).performClick();
		MineAttentionActivity list = followed();
		unfollowInList(list, "王芳");
		List<String> shown = texts(list);
		assertFalse(shown.contains("王芳"));
		assertTrue(shown.contains("陈静"));
		assertEquals(View.GONE, list.findViewById(R.id.edit_bar).getVisibility());
		assertEquals("关注　", button(dj("502", "王芳")));
	}

	@Test
	public void signedInFollowedListAgreesWithTheFollowButton() throws Exception {
		DJDetailsActivity page = dj("501", "李明");
		CommUtils.LoginDialog(page, "");
		ShadowDialog.getLatestDialog().findViewById(R.id.qq_login).performClick();
		AppRun.run(3000);
		assertTrue(UserManager.getInstance().isLogin());
		if (!button(page).equals("已关注")) {
			page.findViewById(R.id.follow_dj_layout).performClick();
			AppRun.run(1000);
		}
		assertTrue(texts(followed()).contains("李明"));

		// unfollowed on the DJ page: the server's list no longer brings it back
		page = dj("501", "李明");
		assertEquals("已关注", button(page));
		page.findViewById(R.id.follow_dj_layout).performClick();
		AppRun.run(1000);
		assertFalse(texts(followed()).contains("李明"));
		assertEquals("关注　", button(dj("501", "李明")));

		// followed again, then unfollowed in the list's batch delete
		dj("501", "李明").findViewById(R.id.follow_dj_layout).performClick();
		AppRun.run(1000);
		unfollowInList(followed(), "李明");
		assertFalse(texts(followed()).contains("李明"));
		assertEquals("关注　", button(dj("501", "李明")));
	}

	@Test
	public void unknownDjShowsLoadFailureOnBothTabs() {
		DJDetailsActivity page = dj("999", "");
		assertTrue(texts(page).contains("主播信息加载失败"));
		page.findViewById(R.id.tabBtn1).performClick();
		AppRun.run(300);
		assertTrue(texts(page).contains("专辑加载失败"));
	}
}
