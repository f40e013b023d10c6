package InternetRadio.all;

import InternetRadio.all.lib.BaseSecondFragmentActivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.soltetro.protocol.SendCommentPage;
import cn.soltetro.protocol.UploadCommentData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;

/**
 * 写评论或回复评论。extras："comment" 评论对象（UploadCommentData的rid、rtp），
 * "name" 对象名称（标题里显示），"content" 预填的文字（回复时为 "回复 @昵称: "）。
 * 发表成功后广播 AlbumInfoActivity.CHAPTER_DETAILS_FLASH 让专辑页刷新评论。
 */
public class ShareActivity extends BaseSecondFragmentActivity {

	/**
	 * The counter uses the raw text length, while send() checks the trimmed length.
	 */
	private static final int MAX_LENGTH = 140;

	private UploadCommentData mData;
	private EditText editText;
	private TextView limitText;
	private Button sendBtn;
	private SendCommentPage mPage;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The reply can arrive after the page has started finishing, and then the UI is left
			// alone.
			if (isFinishing()) {
				return;
			}
			hideWaitDialog();
			// Re-enabled on every reply so the user can retry after a failure.
			sendBtn.setEnabled(true);
			if (msg.what == SendCommentPage.MSG_WHAT_OK) {
				CommUtils.showToast(ShareActivity.this, "评论成功");
				// Sent before finishing so the album page reloads its comments.
				sendBroadcast(new Intent(AlbumInfoActivity.CHAPTER_DETAILS_FLASH));
				ActivityUtils.finishActivity(ShareActivity.this);
			} else {
				CommUtils.showToast(ShareActivity.this, "评论失败，请稍后再试");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_view);
		initTitleBar();

		mData = (UploadCommentData) getIntent().getSerializableExtra("comment");
		String name = getIntent().getStringExtra("name");
		String content = getIntent().getStringExtra("content");
		setTitle(TextUtils.isEmpty(name) ? getString(R.string.comment_dialog_title) : "评论《" + name + "》");

		editText = (EditText) findViewById(R.id.etEdit);
		limitText = (TextView) findViewById(R.id.tv_text_limit);
		sendBtn = (Button) findViewById(R.id.btn_send);
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateLimit();
			}
		});
		if (!TextUtils.isEmpty(content)) {
			editText.setText(content);
			// Puts the caret after the prefilled reply prefix so typing continues from there.
			editText.setSelection(content.length());
		}
		// Called directly because without prefilled text no text change fires and the counter
		// would stay unset.
		updateLimit();
		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
	}

	// 还能输入的字数
	private void updateLimit() {
		int left = MAX_LENGTH - editText.getText().length();
		limitText.setText(String.valueOf(left));
		// A negative count means too long and is shown in tab_sel. For example, 150 characters
		// shows -10.
		limitText.setTextColor(getResources().getColor(left < 0 ? R.color.tab_sel : R.color.comm_list_title_text));
	}

	private void send() {
		String text = editText.getText().toString().trim();
		if (TextUtils.isEmpty(text)) {
			CommUtils.showToast(this, "请输入评论内容");
			return;
		}
		// Only trimmed text is checked, so 141 characters that include a trailing space still
		// pass.
		if (text.length() > MAX_LENGTH) {
			CommUtils.showToast(this, "评论不能超过" + MAX_LENGTH + "字");
			return;
		}
		// Without a comment target, nothing is sent and no message is shown.
		if (mData == null) {
			return;
		}
		// The page object is created once and reused for later sends.
		if (mPage == null) {
			mPage = new SendCommentPage(mHandler, this);
			mPage.setShowWaitDialogState(false);
		}
		showWaitDialog();
		// Stays disabled until the handler gets a reply, which blocks duplicate submits.
		sendBtn.setEnabled(false);
		// The text is URL-encoded and appended as cmt after the target's own parameters.
		mPage.refresh(mData.getUploadString() + "&cmt=" + CommUtils.ToEncoder(text));
	}
}
