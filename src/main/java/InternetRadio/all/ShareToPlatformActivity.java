package InternetRadio.all;

import InternetRadio.all.lib.BaseSecondFragmentActivity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.TaskManager;

/**
 * 分享到微博平台前编辑分享文字。extras："platform" 平台名（如腾讯微博），"content" 预填的分享文字。
 * 发送时交给系统的分享，选择该平台的客户端发出，并记一次分享任务。
 */
public class ShareToPlatformActivity extends BaseSecondFragmentActivity {

	private static final int MAX_LENGTH = 140;

	/**
	 * The default keeps the title from reading "null" when the extra is missing.
	 */
	private String platform = "";
	private EditText editText;
	private TextView limitText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weibo_share_view);
		initTitleBar();

		if (getIntent().getStringExtra("platform") != null) {
			platform = getIntent().getStringExtra("platform");
		}
		String content = getIntent().getStringExtra("content");
		setTitle("分享到" + platform);

		editText = (EditText) findViewById(R.id.etEdit);
		limitText = (TextView) findViewById(R.id.tv_text_limit);
		Button sendBtn = (Button) findViewById(R.id.btn_send);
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
		}
		// Called directly so the counter shows even when nothing was prefilled.
		updateLimit();
		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
	}

	private void updateLimit() {
		int left = MAX_LENGTH - editText.getText().length();
		limitText.setText(String.valueOf(left));
		// Over the limit the count goes negative and turns tab_sel.
		limitText.setTextColor(getResources().getColor(left < 0 ? R.color.tab_sel : R.color.comm_list_title_text));
	}

	private void send() {
		String text = editText.getText().toString().trim();
		if (TextUtils.isEmpty(text)) {
			CommUtils.showToast(this, "请输入分享内容");
			return;
		}
		// The limit applies to trimmed text. Surrounding spaces do not count.
		if (text.length() > MAX_LENGTH) {
			CommUtils.showToast(this, "分享内容不能超过" + MAX_LENGTH + "字");
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		// The chooser lists every app that accepts plain text. The platform name appears only in
		// the chooser title.
		startActivity(Intent.createChooser(intent, "分享到" + platform));
		// The task is recorded once the chooser opens, whether or not the user finishes sharing.
		TaskManager.doShareTask(this);
		ActivityUtils.finishActivity(this);
	}
}
