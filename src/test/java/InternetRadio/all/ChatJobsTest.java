package InternetRadio.all;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;

import cn.soltetro.utils.UserManager;

/** The chat room of a radio, its messages and member list. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

	@Before
	public void fresh() throws Exception {
		UserManager.setInstance(null);
		EMChatManager.getInstance().logout();
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		AppRun.serve();
	}

	private static String members(String room) throws Exception {
		return MineJobsTest.api("action=getChatRoomMember&cra=query&crd=" + room).getJSONArray("result").toString();
	}

	@Test
	public void aSignedInUserEntersTheRoomFromTheMinePageOrThePlayer() throws Exception {
		SolteTroMainActivity main = MineJobsTest.mine();
		MineJobsTest.login(main);
		main.findViewById(R.id.mine_chat).performClick();
		Activity room = AppRun.follow(main);
		AppRun.run(1000);
		// the room account comes from the server (getChatUserInfo), which lists the user as a member,
		// and the chat client signs in with it
		assertTrue(AppRun.texts(room).contains("9000"));
		assertTrue(EMChatManager.getInstance().isConnected());
		assertTrue(members("9000"), members("9000").contains("QQ用户"));
		room.finish();

		// the player of a radio with an open room (城市新闻广播, room 9101)
		main.findViewById(R.id.tab_bt_1).performClick();
		MineJobsTest.draw(main, 1000);
		MineJobsTest.tapRow(main, "城市新闻广播", R.id.clickview);
		MineJobsTest.draw(main, 1000);
		main.findViewById(R.id.stateLayout).performClick();
		Activity play = AppRun.follow(main);
		AppRun.run(2000);
		assertEquals(View.VISIBLE, play.findViewById(R.id.iv_entry_chatroom).getVisibility());
		play.findViewById(R.id.iv_entry_chatroom).performClick();
		room = AppRun.follow(play);
		AppRun.run(1000);
		assertTrue(AppRun.texts(room).contains("城市新闻广播"));
		assertTrue(members("9101"), members("9101").contains("QQ用户"));
	}

	@Test
	public void messagesShowAndTheMemberListFiltersMentionsAndOpensAMember() throws Exception {
		// another listener in room 9000: a woman (she signs in, sets her profile, enters)
		MineJobsTest.api("action=userLoginByThirdParty&tpf=qq&ats=t&uid=F0001");
		MineJobsTest.api("action=upUserInfo&unk=%E5%B0%8F%E7%BE%8E&usx=female&usr=qq_F0001"); // 小美
		MineJobsTest.api("action=getChatUserInfo&crd=9000&usr=qq_F0001");

		SolteTroMainActivity main = MineJobsTest.mine();
		MineJobsTest.login(main);
		main.findViewById(R.id.mine_chat).performClick();
		Activity room = AppRun.follow(main);
		AppRun.run(1000);
		EditText input = (EditText) room.findViewById(R.id.et_sendmessage);
		ListView list = (ListView) room.findViewById(R.id.listView);
		room.findViewById(R.id.btn_send).performClick(); // nothing to say: nothing is sent
		assertEquals(0, list.getCount());
		input.setText("大家好");
		room.findViewById(R.id.btn_send).performClick();
		AppRun.run(300);
		assertEquals(1, list.getCount());
		List<String> t = AppRun.texts(room);
		assertTrue(t.toString(), t.contains("大家好") && t.contains("QQ用户"));
		assertEquals("", input.getText().toString());

		room.findViewById(R.id.title_right_enter_group).performClick();
		Intent toMembers = shadowOf(room).peekNextStartedActivityForResult().intent;
		Activity group = AppRun.follow(room);
		AppRun.run(1500);
		GridView grid = (GridView) group.findViewById(R.id.listView_group);
		// everyone who entered room 9000 (the server keeps them), women and men
		String all = members("9000");
		int n = all.split("usernickname").length - 1, women = all.split("\"female\"").length - 1;
		assertTrue(n >= 2 && women >= 1);
		assertTrue(AppRun.texts(group).contains("在线成员(" + n + "人)"));
		assertEquals(n, grid.getCount());
		// filter: women only
		group.findViewById(R.id.title_right_icon_2).performClick();
		AppRun.run(300);
		MineJobsTest.top().findViewById(R.id.menu_female).performClick();
		AppRun.run(500);
		assertEquals(women, grid.getCount());
		assertTrue(AppRun.texts(group).contains("小美"));
		assertFalse(MineJobsTest.startsWith(AppRun.texts(group), "QQ用户"));

		// a member: her details, then "@" her
		grid.getChildAt(0).findViewById(R.id.click).performClick();
		AppRun.run(500);
		MineJobsTest.top().findViewById(R.id.showUserDetail).performClick();
		Activity detail = AppRun.follow(group);
		assertTrue(AppRun.texts(detail).contains("小美"));
		AppRun.run(500);
		grid.getChildAt(0).findViewById(R.id.click).performClick();
		AppRun.run(500);
		MineJobsTest.top().findViewById(R.id.callHe).performClick();
		assertTrue(group.isFinishing());
		shadowOf(room).receiveResult(toMembers, shadowOf(group).getResultCode(), shadowOf(group).getResultIntent());
		assertEquals("@小美 ", input.getText().toString());
	}
}
