package InternetRadio.all;

import InternetRadio.all.lib.BaseSecondFragmentActivity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.soltetro.protocol.UploadUserInfoData;
import cn.soltetro.protocol.UserInfoData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.UserManager;

import java.util.Calendar;
import java.util.Locale;

/**
 * 用户资料。extra "third" 为 true 时是第三方账号（QQ、微信、微博）登录，只显示头像、昵称，
 * 否则可修改昵称、性别、生日、兴趣、行业、职业并上传。两种都可注销。
 */
public class UserDetailActivity extends BaseSecondFragmentActivity {

	private boolean isThird = false;
	private ImageView headImage;
	private EditText nickname;
	private RadioGroup sexGroup;
	private TextView birthday;
	private EditText interest, industry, occupation;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (isFinishing()) {
				return;
			}
			// 上传的结果回来就关等待框，资料已先存在本地
			hideWaitDialog();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before setContentView because it chooses the layout.
		isThird = getIntent().getBooleanExtra("third", false);
		setContentView(isThird ? R.layout.user_detail_third : R.layout.user_detail);
		initTitleBar();
		setTitle(getString(R.string.user_detail_title));
		headImage = (ImageView) findViewById(R.id.userHeadImage);
		Button exit = (Button) findViewById(R.id.exit_btn);
		exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logout();
			}
		});
		if (isThird) {
			initThird();
		} else {
			initUser();
		}
	}

	private UserInfoData getUserInfoData() {
		UserManager um = UserManager.getInstance();
		// The first stored entry is the current user. With none, a blank UserInfoData is used.
		// save() edits the returned object in place.
		return um.getUserInfoData().size() > 0 ? (UserInfoData) um.getUserInfoData().get(0) : new UserInfoData();
	}

	// 第三方账号：头像和昵称来自登录的平台
	private void initThird() {
		UserManager um = UserManager.getInstance();
		UserInfoData info = getUserInfoData();
		String name = info.nickname;
		String head = info.photo;
		// QQ is checked before WeChat. Any other login uses the stored nickname and photo.
		if (um.isQQLogin()) {
			name = um.qqName;
			head = um.head;
		} else if (um.isWXLogin()) {
			name = um.wxName;
			head = um.wxhead;
		}
		((TextView) findViewById(R.id.nickname)).setText(name);
		if (!TextUtils.isEmpty(head)) {
			CommUtils.SetImage(headImage, head, 2);
		}
	}

	private void initUser() {
		UserInfoData info = getUserInfoData();
		((TextView) findViewById(R.id.usernameText)).setText(info.register_name);
		nickname = (EditText) findViewById(R.id.editname);
		sexGroup = (RadioGroup) findViewById(R.id.radGroup);
		birthday = (TextView) findViewById(R.id.birthday);
		interest = (EditText) findViewById(R.id.interest);
		industry = (EditText) findViewById(R.id.industry);
		occupation = (EditText) findViewById(R.id.occupation);

		if (!TextUtils.isEmpty(info.photo)) {
			CommUtils.SetImage(headImage, info.photo, 2);
		}
		nickname.setText(info.nickname);
		if ("male".equals(info.sex)) {
			sexGroup.check(R.id.rad_man);
		} else if ("female".equals(info.sex)) {
			sexGroup.check(R.id.rad_woman);
		} else {
			// Any other value, including null or empty, shows "secret".
			sexGroup.check(R.id.rad_secret);
		}
		birthday.setText(info.birthday);
		interest.setText(info.interest);
		industry.setText(info.industry);
		occupation.setText(info.occupation);

		birthday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickBirthday();
			}
		});
		findViewById(R.id.saveBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private void pickBirthday() {
		Calendar c = Calendar.getInstance();
		// Expects "yyyy-MM-dd". Any other form leaves the picker on today's date.
		String[] parts = birthday.getText().toString().split("-");
		if (parts.length == 3) {
			// Calendar months start at 0, so "1990-05-20" sets month 4.
			c.set(CommUtils.convert2int(parts[0]), CommUtils.convert2int(parts[1]) - 1, CommUtils.convert2int(parts[2]));
		}
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				// Converted back to a 1-based month and zero-padded. Locale.US keeps the digits
				// ASCII, e.g. 1990, 4, 3 becomes "1990-05-03".
				birthday.setText(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day));
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
	}

	private void save() {
		String name = nickname.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			CommUtils.showToast(this, "昵称不能为空");
			return;
		}
		// "Secret" is saved as an empty sex value.
		String sex = "";
		if (sexGroup.getCheckedRadioButtonId() == R.id.rad_man) {
			sex = "male";
		} else if (sexGroup.getCheckedRadioButtonId() == R.id.rad_woman) {
			sex = "female";
		}
		UserInfoData info = getUserInfoData();
		info.nickname = name;
		info.sex = sex;
		info.birthday = birthday.getText().toString();
		info.interest = interest.getText().toString().trim();
		info.industry = industry.getText().toString().trim();
		info.occupation = occupation.getText().toString().trim();
		// The chat name and sex are updated locally before the upload, and they stay changed
		// whatever the upload result.
		UserManager.getInstance().setChatName(name);
		UserManager.getInstance().setChatSex(sex);

		UploadUserInfoData upload = new UploadUserInfoData();
		upload.unk = info.nickname;
		upload.usx = info.sex;
		upload.ubd = info.birthday;
		upload.uir = info.interest;
		upload.uit = info.industry;
		upload.uop = info.occupation;
		showWaitDialog();
		// The handler only closes the wait dialog and does not check the result code.
		UserManager.getInstance().UpUserInfo(mHandler, upload, this);
	}

	private void logout() {
		new AlertDialog.Builder(this).setTitle("提示").setMessage("确定要注销当前账号吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The account is cleared before the broadcast, so the "mine" page sees the
						// logged-out state.
						UserManager.getInstance().userCancel();
						// 我的页面收到后刷新登录状态
						sendBroadcast(new Intent("android.login.action.state"));
						ActivityUtils.finishActivity(UserDetailActivity.this);
					}
				}).setNegativeButton("取消", null).show();
	}
}
