package InternetRadio.all;

import InternetRadio.all.lib.BaseSecondFragmentActivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.soltetro.protocol.ChatUserInfoPage;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.protocol.UserInfoData;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;

import cn.soltetro.utils.UserManager;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;

/**
 * 电台聊天室（环信群组）。extra "radio" 为电台（RadioData，chat_room_id 为群组id）。
 * 进入时取本用户在该聊天室的账号（ChatUserInfoPage，服务器同时把他记为成员），用它登录环信。
 * 输入文字发言，列表显示本次进入后的发言；右上角进成员列表，选一个成员回来后在输入框里@他。
 * 环信SDK的替身没有收发消息的接口，发言只显示在本机。
 */
public class ChatRoomActivity extends BaseSecondFragmentActivity {

	private static final int REQUEST_MEMBER = 1;

	private RadioData radio;
	private String roomId = "";
	private ListView listView;
	private EditText input;
	private Button sendBtn;
	/**
	 * Messages live only in memory for this visit. They are lost when the activity is recreated.
	 */
	private ArrayList<String> mMessages = new ArrayList<String>();
	private MessageAdapter mAdapter;
	private ChatUserInfoPage mChatInfoPage;

	// 聊天室账号返回后登录环信
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only the first entry is used. A failed or empty result leaves no login, and send()
			// then refuses.
			if (msg.what == ChatUserInfoPage.MSG_WHAT_OK && mChatInfoPage.mData.size() > 0) {
				UserInfoData info = mChatInfoPage.mData.get(0);
				// The room account is stored as the HuanXin credentials before the login is
				// started with them.
				CommUtils.writeHuanXinINFO(info.chatroom_username, info.chatroom_password, "0", "0", "1");
				UserManager.getInstance().setHXLogin(getApplicationContext());
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chatroom_layout);
		initTitleBar();
		radio = (RadioData) getIntent().getSerializableExtra("radio");
		if (radio != null && radio.chat_room_id != null) {
			roomId = radio.chat_room_id;
		}

		listView = (ListView) findViewById(R.id.listView);
		input = (EditText) findViewById(R.id.et_sendmessage);
		sendBtn = (Button) findViewById(R.id.btn_send);
		ImageButton members = (ImageButton) findViewById(R.id.title_right_enter_group);

		mAdapter = new MessageAdapter();
		listView.setAdapter(mAdapter);
		// Without a radio name, the default title shows until loadRoomName replaces it.
		setTitle(radio != null && !TextUtils.isEmpty(radio.name) ? radio.name : getString(R.string.chatroom_title));
		loadRoomName();
		mChatInfoPage = new ChatUserInfoPage(null, roomId, mHandler, this);
		mChatInfoPage.setShowWaitDialogState(false);
		mChatInfoPage.refresh(roomId);

		members.setContentDescription("点击查看在线成员");
		members.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChatRoomActivity.this, GroupListActivity.class);
				intent.putExtra("gid", roomId);
				startActivityForResult(intent, REQUEST_MEMBER);
			}
		});
		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
	}

	// 群名从服务器取，要联网，放到线程里
	private void loadRoomName() {
		// This is skipped when there is no room id or the radio already supplied a name.
		if (TextUtils.isEmpty(roomId) || (radio != null && !TextUtils.isEmpty(radio.name))) {
			return;
		}
		new Thread() {
			public void run() {
				try {
					final EMGroup group = EMGroupManager.getInstance().getGroupFromServer(roomId);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The activity may have finished while the network call ran.
							if (!isFinishing() && group != null) {
								setTitle(group.getGroupName());
							}
						}
					});
				} catch (EaseMobException e) {
					// On failure the current title stays.
					LogUtils.PST(e);
				}
			}
		}.start();
	}

	private void send() {
		String content = input.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			return;
		}
		// While not connected, the text stays in the input so it isn't lost.
		if (!EMChatManager.getInstance().isConnected()) {
			CommUtils.showToast(this, "没有登录环信账号");
			return;
		}
		mMessages.add(content);
		mAdapter.notifyDataSetChanged();
		// Scrolls to the newest message.
		listView.setSelection(mMessages.size() - 1);
		input.setText("");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 成员列表里点了"@他"
		if (requestCode == REQUEST_MEMBER && resultCode == RESULT_OK && data != null) {
			String name = data.getStringExtra("username");
			if (!TextUtils.isEmpty(name)) {
				// The mention is appended after any typed text. The trailing space separates it
				// from what is typed next.
				input.append("@" + name + " ");
				input.requestFocus();
			}
		}
	}

	private class MessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mMessages.size();
		}

		@Override
		public Object getItem(int position) {
			return mMessages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ChatRoomActivity.this).inflate(R.layout.row_sent_message, null);
			}
			TextView content = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			TextView user = (TextView) convertView.findViewById(R.id.tv_userid);
			content.setText(mMessages.get(position));
			// Every row is labelled with the current user's ChatName, since the list holds only
			// this device's messages.
			user.setText(UserManager.getInstance().ChatName);
			return convertView;
		}
	}
}
