/*
 * Shows a chat user's profile from a ChatUserData passed as a serialized intent extra. onCreate
 * sets up the title bar, then initView binds the avatar, sex icon and name views. initData then
 * fills those views, so it must run after initView.
 */
package InternetRadio.all;

import InternetRadio.all.lib.BaseSecondFragmentActivity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soltetro.utils.ChatUserData;
import cn.soltetro.utils.CommUtils;

/**
 * 显示聊天用户资料
 */
public class ChatUserDetailActivity extends BaseSecondFragmentActivity {
	/**
	 * Extra key that callers must use when putting the serialized ChatUserData into the intent.
	 */
	public final static String UserData = "UserData";
	
	private ChatUserData userData;
	private ImageView userHeadImage;
	private ImageView userSex;
	private TextView userName;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_user_detail);
        initTitleBar();
        mRight2Btn.setVisibility(View.INVISIBLE);
        setTitle("用户资料");
		initView();
		initData();
	}
	
	private void initView(){
		userHeadImage = (ImageView)findViewById(R.id.userHeadImage);
		userSex = (ImageView)findViewById(R.id.userSex);
		userName = (TextView)findViewById(R.id.userName);
	}
	
	private void initData(){
		Bundle b = getIntent().getExtras();
		// With no extras or no ChatUserData, the views keep their layout defaults.
		if(b != null){
			userData = (ChatUserData)b.getSerializable(UserData);
		}

		if(userData != null){
			CommUtils.SetImage(userHeadImage, userData.userHead,2);
			userName.setText(userData.userName);
			// Only "male" or "female" picks an icon; any other value hides it, and userSex must be
			// non-null.
			if(userData.userSex.equals("male")){
				userSex.setImageResource(R.drawable.sex_man);
			}else if(userData.userSex.equals("female")){
				userSex.setImageResource(R.drawable.sex_woman);
			}else
				userSex.setVisibility(View.GONE);
		}
	}
	
}
