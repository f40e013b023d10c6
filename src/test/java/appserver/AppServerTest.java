package appserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import InternetRadio.all.AppRun;

import cn.soltetro.protocol.*;
import cn.soltetro.utils.AppServerUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.NetUtils;
import cn.soltetro.utils.SolteTroConfig;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Issue 5 (and the server half of issue 6's parameter encoding): every page of the app gets an
 * answer computed from data.json; search; error codes; the server decodes what CommUtils encodes.
 */
@RunWith(RobolectricTestRunner.class)
public class AppServerTest {

	private JSONObject data;
	private final List<Message> got = new ArrayList<Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			got.add(Message.obtain(msg));
		}
	};

	@Before
	public void setUp() throws Exception {
		AppRun.serve();
		data = new JSONObject(new String(AppServer.class.getResourceAsStream("data.json").readAllBytes(), "UTF-8"));
	}

	/** Sends the page's request and returns the page once its handler got the message. */
	private <T extends BaseProtocolPage> T ask(T page, Object up, boolean ok) {
		got.clear();
		page.addHandler(handler);
		page.refresh(up);
		for (long end = System.currentTimeMillis() + 10000; got.isEmpty() && System.currentTimeMillis() < end;) {
			AppRun.run(50);
		}
		assertEquals(page.getActionName(), ok ? page.getMsgWhatOk() : page.getMsgWhatError(), got.isEmpty() ? -1 : got.get(0).what);
		return page;
	}

	private <T extends BaseProtocolPage> T ask(T page, Object up) {
		return ask(page, up, true);
	}

	private static List<String> names(List<? extends GeneralBaseData> list) {
		List<String> out = new ArrayList<String>();
		for (GeneralBaseData d : list) {
			out.add(d.name);
		}
		return out;
	}

	/** The names (or titles) of data.json's items of one kind that pass the test. */
	private List<String> dataNames(String kind, Predicate<JSONObject> test) {
		List<String> out = new ArrayList<String>();
		JSONArray a = data.optJSONArray(kind);
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			if (test.test(o)) {
				out.add(o.has("name") ? o.optString("name") : o.optString("title"));
			}
		}
		return out;
	}

	private JSONObject item(String kind, String id) {
		return item(kind, "id", id);
	}

	private JSONObject item(String kind, String key, String value) {
		JSONArray a = data.optJSONArray(kind);
		for (int i = 0; i < a.length(); i++) {
			if (a.optJSONObject(i).optString(key).equals(value)) {
				return a.optJSONObject(i);
			}
		}
		return null;
	}

	private static List<String> strings(JSONArray a, String key) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < a.length(); i++) {
			out.add(key == null ? a.optString(i) : a.optJSONObject(i).optString(key));
		}
		return out;
	}

	@Test
	public void everyPageGetsAnAnswerComputedFromTheData() throws Exception {
		JSONObject home = data.optJSONObject("recommend").optJSONObject("home");
		UpRecommendTripleData rtp = new UpRecommendTripleData();
		rtp.rtp = "home";
		RecommendTripleData triple = ask(new RecommendTripleProtocol("", rtp, null, null), rtp).mData;
		assertEquals(home.optString("title"), triple.title.text);
		List<String> rows = new ArrayList<String>();
		for (RecomBaseData d : triple.dataList) {
			if (d instanceof RecomTitleData) {
				rows.add(((RecomTitleData) d).title);
			}
		}
		assertEquals(strings(home.optJSONArray("rows"), "title"), rows);
		List<String> hints = new ArrayList<String>();
		for (RecommendSlideItem s : ask(new RecommendSlideProtocol("", rtp, null, null), rtp).mData) {
			hints.add(s.hint_text);
		}
		assertEquals(strings(home.optJSONArray("slides"), "hint"), hints);

		SpecialListData special = ask(new SpecialListProtocol("", "71", null, null), "71").mData;
		assertEquals(item("specials", "71").optString("name"), special.title.text);
		List<String> inSpecial = new ArrayList<String>();
		for (SpecialThreeData row : special.dataList) {
			inSpecial.addAll(names(row.contentList));
		}
		assertEquals(List.of(item("albums", "2001").optString("name"), item("albums", "2002").optString("name"),
				item("djs", "504").optString("name")), inSpecial);

		assertEquals(dataNames("categories", c -> c.optString("parent").equals("aod")),
				names(ask(new GeneralListPage("", "aod", null, null), "aod").mData));
		UpAlbumListData al = new UpAlbumListData();
		al.tid = "21";
		al.ord = "hot";
		List<String> hot = dataNames("albums", a -> a.optString("category").equals("21"));
		hot.sort((x, y) -> Integer.compare(item("albums", "name", y).optInt("listened"), item("albums", "name", x).optInt("listened")));
		assertEquals(hot, names(ask(new AlbumListPage("", al, null, null, false), al).mData));
		UpDJListData dl = new UpDJListData();
		dl.pno = "2";
		List<String> djs = dataNames("djs", d -> true);
		assertEquals(djs.subList(10, djs.size()), names(ask(new DJListPage("", dl, null, null, false), dl).mData));
		assertEquals(item("djs", "504").optString("name"), ask(new DjDetailsPage("", "504", null, null), "504").mData.get(0).dj.name);
		UpDjAlbumData da = new UpDjAlbumData();
		da.djd = "504";
		assertEquals(dataNames("albums", a -> a.optJSONArray("djs").toString().contains("\"504\"")),
				names(ask(new DJAlbumListPage("", da, null, null), da).mData));

		// chapters in the album's own order when none is asked (2003 is "desc")
		UploadAlbumData ad = new UploadAlbumData();
		ad.amd = "2003";
		ad.pno = "1";
		List<String> chapters = strings(item("albums", "2003").optJSONArray("chapters"), "name");
		java.util.Collections.reverse(chapters);
		assertEquals(chapters, names(ask(new AlbumDetailsPage("", ad, null, null, false), ad).mData.get(0).mData.mList));
		ChaptersData ch = ask(new ChapterDetailsPage("", "30201", null, null), "30201").mData.get(0).chapter;
		assertEquals(chapters.get(chapters.size() - 1), ch.name);
		assertEquals(item("albums", "2003").optString("name"), ch.album.name);

		UpRadioProgramSchedulePageData sd = new UpRadioProgramSchedulePageData();
		sd.chi = "103";
		sd.date = "0";
		char today = (char) ('0' + LocalDate.now().getDayOfWeek().getValue());
		List<String> progs = new ArrayList<String>();
		JSONArray ps = item("radios", "103").optJSONArray("programs");
		for (int i = 0; i < ps.length(); i++) {
			if (ps.optJSONObject(i).optString("days", "1234567").indexOf(today) >= 0) {
				progs.add(ps.optJSONObject(i).optString("name"));
			}
		}
		assertEquals(progs, names(ask(new RadioProgramSchedulePage(sd, null, null, false), sd).getProgramList()));

		// a comment posted is listed first
		UploadCommentData cd = new UploadCommentData();
		cd.rid = "2004";
		cd.rtp = "album";
		cd.mcd = "-1";
		String text = "好听 " + System.nanoTime();
		ask(new SendCommentPage(null, null), cd.getUploadString() + "&cmt=" + CommUtils.ToEncoder(text));
		assertEquals(text, ask(new CommentPage("", cd, null, null), cd).mData.get(0).content);

		// praise and taking it back change the count by one
		UpApraiseData pr = new UpApraiseData();
		pr.ari = "30202";
		pr.aro = "chapter";
		pr.arv = "1";
		ask(new ApraisePage("", pr, null, null, false), pr);
		int praised = Integer.parseInt(ask(new ChapterDetailsPage("", "30202", null, null), "30202").mData.get(0).chapter.praise_count);
		pr.arv = "-1";
		ask(new ApraisePage("", pr, null, null, false), pr);
		assertEquals(praised - 1, Integer.parseInt(ask(new ChapterDetailsPage("", "30202", null, null), "30202").mData.get(0).chapter.praise_count));

		UploadgetCTR ctr = new UploadgetCTR();
		ctr.rid = "101";
		ctr.rtp = "radio";
		ask(new GetCtr(ctr, null), ctr);
		UpClickPushData push = new UpClickPushData();
		push.hid = "1";
		ask(new ClickPushPage(push, null, null), push);

		assertEquals(data.optJSONObject("welcome").optString("welcome_message"),
				ask(new WelcomeInfoProtocol(null, null, null), null).mData.get(0).welcome_message);
		assertEquals("http://" + AppServerUtils.DebugServicesIP + data.optJSONArray("ads").optJSONObject(0).optString("pic_url"),
				ask(new AdListProtocol(null, null, null), null).mData.get(0).getAdData("home").pic_url);
		assertEquals(data.optJSONObject("ad_switch").optString("player"), ask(AdSwitchPage.getInstance(), null).mData.get("player"));
		ask(new LiantongConfigPage(null, null), null);
		assertEquals("true".equals(data.optString("liantong")), SolteTroConfig.isHaveLiantong());
		doUnicomDataPackagePage.upDoUnicomDataPackagePageData uca = new doUnicomDataPackagePage.upDoUnicomDataPackagePageData();
		uca.uca = "query";
		assertEquals("false", ask(new doUnicomDataPackagePage(null, null), uca).mData.free_current_month);
		// chapters of the last seven days, newest first
		List<JSONObject> recent = new ArrayList<JSONObject>();
		for (int i = 0; i < data.optJSONArray("albums").length(); i++) {
			JSONArray chs = data.optJSONArray("albums").optJSONObject(i).optJSONArray("chapters");
			for (int j = 0; j < chs.length(); j++) {
				if (chs.optJSONObject(j).optInt("up") <= 7) {
					recent.add(chs.optJSONObject(j));
				}
			}
		}
		recent.sort((x, y) -> Integer.compare(x.optInt("up"), y.optInt("up")));
		List<String> updates = new ArrayList<String>();
		for (RefreshData r : ask(new UpDataMessagePage(null, null), null).mData) {
			updates.add(r.record_name);
		}
		assertEquals(strings(new JSONArray(recent), "name"), updates);

		// signed in: the user's own pages
		String uid = String.valueOf(System.nanoTime() % 100000000);
		UpLoginByThirdPartyData login = new UpLoginByThirdPartyData();
		login.tpf = "qq";
		login.ats = "token";
		login.uid = uid;
		ask(new UserInfoPage("", null, null), null, false); // not signed in yet
		UserInfoData me = ask(new UserLoginByThirdPartyPage("", null, null), login).mData.get(0);
		assertEquals("qq_" + uid, me.register_name);
		CommUtils.WriteRegisterINFO(me.register_name, me.resister_password, "", "", "");
		try {
			UploadUserInfoData info = new UploadUserInfoData();
			info.unk = "新名字&=";
			ask(new UpUserInfoPage(null, null), info);
			assertEquals("新名字&=", ask(new UserInfoPage("", null, null), null).mData.get(0).nickname);
			assertFalse(ask(new ChatUserInfoPage("", "9101", null, null), "9101").mData.get(0).chatroom_username.isEmpty());
			UpChatRoomMemberData room = new UpChatRoomMemberData();
			room.crd = "9101";
			room.cra = "query";
			assertEquals("新名字&=", ask(new ChatRoomMemberPage("", room, null, null), room).mData.get(0).users.get(0).usernickname);

			List<String> follows = new ArrayList<String>();
			for (String id : strings(data.optJSONArray("default_follows"), null)) {
				follows.add(item("djs", id).optString("name"));
			}
			ask(new AddFriendPage(), "rid=503&rtp=dj&act=1");
			follows.add(item("djs", "503").optString("name"));
			List<String> friends = new ArrayList<String>();
			for (FriendsPageData f : ask(new GetFriendListPage("", "", null, null), "").mData) {
				friends.add(f.name);
			}
			assertEquals(follows, friends);

			UpAddCustomRadioPageData cr = new UpAddCustomRadioPageData();
			cr.cri = "[{\"id\":\"u" + uid + "\",\"name\":\"我的\",\"url\":\"http://example.com/a.mp3\"}]";
			ask(new AddCustomRadioPage(cr, null, null), cr);
			cr.cri = "[{\"id\":\"u" + uid + "\",\"name\":\"我的\"}]";
			ask(new AddCustomRadioPage(cr, null, null), cr, false);

			List<String> tasks = new ArrayList<String>();
			for (TaskData t : ask(new GetTaskListPage("", "", null, null), "").mData) {
				tasks.add(t.task_name);
			}
			assertEquals(dataNames("tasks", t -> true), tasks);
			JSONObject listen = item("tasks", "1002");
			assertEquals(listen.optInt("times"), ask(new GetTaskDetailPage("", "1002", null, null), "1002").mData.get(0).left_times);
			SubmitResultData done = ask(new SubmitTaskPage("", "1002", null, null), "1002").mData.get(0);
			assertEquals(listen.optInt("times") - 1, done.left_times);
			assertEquals(listen.optString("points"), ask(new GetAccountInfoPage("", "", null, null), "").mData.get(0).left_points);
			assertTrue(ask(new TaskHistoryListPage("", null, null), "").mData.get(0).task_name.startsWith(listen.optString("name")));
		} finally {
			CommUtils.WriteRegisterINFO("", "", "", "", "");
		}
	}

	@Test
	public void searchFindsExactlyTheItemsWhoseNamesHoldTheWord() throws Exception {
		Map<String, List<String>> all = new HashMap<String, List<String>>();
		all.put("radio", dataNames("radios", o -> true));
		all.put("album", dataNames("albums", o -> true));
		all.put("dj", dataNames("djs", o -> true));
		List<String> chapters = new ArrayList<String>();
		for (int i = 0; i < data.optJSONArray("albums").length(); i++) {
			chapters.addAll(strings(data.optJSONArray("albums").optJSONObject(i).optJSONArray("chapters"), "name"));
		}
		all.put("chapter", chapters);
		for (String word : new String[] { "新闻", "夜", "回" }) {
			for (String stp : all.keySet()) {
				List<String> want = new ArrayList<String>();
				for (String n : all.get(stp)) {
					if (n.toLowerCase(Locale.ROOT).contains(word.toLowerCase(Locale.ROOT))) {
						want.add(n);
					}
				}
				List<String> found = new ArrayList<String>();
				for (int sta = 0;; sta += 10) { // pages of 10
					UploadSearchData s = CommUtils.setUploadSearchData(stp, word, sta);
					List<String> page = names(ask(new SearchPage(null, null), s).mData);
					found.addAll(page);
					if (page.size() < 10) {
						break;
					}
				}
				assertEquals(word + " in " + stp, want, found);
			}
		}
	}

	/** What the app's own HTTP gets for a form body: the answer's errcode. */
	private static String errcode(String body) throws Exception {
		byte[] b = NetUtils.getHttpDataUsePost(AppServerUtils.DebugServicesIP, "api/ServiceCenter.do", body, 10000, 1);
		return new JSONObject(new String(b, "UTF-8")).optString("errcode");
	}

	@Test
	public void theServerDecodesWhatCommUtilsEncodesAndRefusesWhatItCannotUse() throws Exception {
		// CommUtils' encoding: one URL-safe parameter, decoded by the server back to each value
		String odd = "新闻 & a=b+c/d?%";
		String para = CommUtils.GetCommonParameterAndEncrypt("kwd=" + CommUtils.ToEncoder(odd) + "&sta=0");
		assertTrue(para, para.matches("para=[A-Za-z0-9_-]+"));
		Map<String, String> form = new HashMap<String, String>();
		form.put("para", para.substring(5));
		Map<String, String> p = AppServer.params(form);
		assertEquals(odd, p.get("kwd"));
		assertEquals("0", p.get("sta"));
		for (String k : new String[] { "sys", "ver", "chl", "sub", "vnm", "vcd", "bdt", "dev", "ims", "mdl", "osv", "scr", "net", "usr" }) {
			assertTrue(k, p.containsKey(k));
		}
		form.put("para", "not base64!");
		try {
			AppServer.params(form);
			assertTrue("bad para accepted", false);
		} catch (AppServer.ApiError e) {
			assertEquals(AppServer.E_PARAM, e.code);
		}

		// errors: unknown action, missing or bad parameter, no such item
		String common = CommUtils.GetCommonParameterAndEncrypt();
		assertEquals(AppServer.E_ACTION, errcode("action=noSuchAction&" + common + "&format=json"));
		assertEquals(AppServer.E_PARAM, errcode("action=getDjDetails&" + common + "&format=json"));
		assertEquals(AppServer.E_PARAM, errcode("action=getAlbumDetails&" + CommUtils.GetCommonParameterAndEncrypt("amd=2001&csb=up") + "&format=json"));
		assertEquals(AppServer.E_PARAM, errcode("action=search&" + CommUtils.GetCommonParameterAndEncrypt("kwd=a&stp=song") + "&format=json"));
		assertEquals(AppServer.E_NOT_FOUND, errcode("action=getDjDetails&" + CommUtils.GetCommonParameterAndEncrypt("djd=1") + "&format=json"));
		assertEquals(AppServer.OK, errcode("action=getDjDetails&" + CommUtils.GetCommonParameterAndEncrypt("djd=501") + "&format=json"));
	}
}
