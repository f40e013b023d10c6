/*
 * Shows the members of one chat group in a grid, with a title menu that filters them by sex and a
 * bottom popup of actions for a tapped member. onCreate reads the group id from the "gid" extra,
 * fetches the group from the EaseMob server, builds the views, then pullData asks a
 * ChatRoomMemberPage for the member list and hands it mHandler. The users field is the shared
 * state: the adapter always renders it, message 200 replaces it with the first page entry's users,
 * and filterUser rebuilds it on a background thread before posting refresh. The member popup is
 * shown first and then slid in through More_Show; hiding slides it out and then dismisses it
 * through a delayed More_Hide.
 */
package InternetRadio.all;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soltetro.protocol.ChatGroupUserMsg;
import cn.soltetro.protocol.ChatRoomMemberPage;
import cn.soltetro.protocol.UpChatRoomMemberData;
import cn.soltetro.protocol.UserInfoData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.ChatUserData;
import cn.soltetro.utils.CommUtils;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class GroupListActivity extends BaseFragmentActivity implements OnClickListener{
	
	private String chat_room_id;
	private String chat_room_name;
	private TextView sec_title_tv;
	private ImageButton title_left_img;
	private GridView listView;
	private ChatRoomMemberPage mPage;
	/**
	 * List the adapter reads on every call; it is replaced rather than edited, so each new
	 * assignment needs a notifyDataSetChanged before the grid reflects it.
	 */
	private ArrayList<ChatGroupUserMsg> users = new ArrayList<ChatGroupUserMsg>();
	private ImageButton rigthbutton;
	private PopupWindow morePopupWindow;
	private GroupMemberAdapter gmAdapter;
	/**
	 * Code posted by filterUser when its background pass ends; it is kept distinct from 200, 201,
	 * 1003 and 1004 so the handler can tell the cases apart.
	 */
	private final int refresh = 101;
	private Handler mHandler  = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			
			super.handleMessage(msg);
			switch(msg.what)
			{
				// Updates only when the page holds at least one entry, taking that entry's users
				// and putting their count in the title, e.g. 12 users gives "在线成员(12人)".
				case 200:
					hideWaitGIF();
					if(mPage.mData.size() > 0){
						users = mPage.mData.get(0).users;
						gmAdapter.notifyDataSetChanged();
						sec_title_tv.setText("在线成员(" + users.size() + "人)");
					}
					break;
				// Hides the wait indicator and leaves the list and title as they were.
				case 201:
					hideWaitGIF();
					
					break;
				case  refresh:
					hideWaitGIF();
					gmAdapter.notifyDataSetChanged();
					
					break;
				
				case More_Show:
				{
					
					// Posted after showAtLocation so the content has been laid out and getHeight
					// is real; the animation starts h pixels low and ends at 0, sliding up over
					// 300 ms, and fillAfter keeps it at the end position.
					View animView =	morePopupWindow.getContentView().findViewById(R.id.contentLayout);
					animView.setVisibility(View.VISIBLE);
					// 动画
					int h = animView.getHeight();
					TranslateAnimation tla = new TranslateAnimation(0, 0, h, 0);
					tla.setDuration(300);
					tla.setInterpolator(new AccelerateDecelerateInterpolator());
					tla.setFillAfter(true);
					animView.startAnimation(tla);
				}
				break;
				case More_Hide:
					// Arrives POPWINDOW_DURATION_Share ms after the slide-out started; clearing
					// the guard lets the next hide request run.
					hideMoreWindowing = false;
					if(morePopupWindow != null && morePopupWindow.isShowing()){
						morePopupWindow.dismiss();
					}
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_radio_grouplist);
		// The same id is used for the server lookup and as crd in the member query.
		chat_room_id = getIntent().getStringExtra("gid");

		EMGroup groupFromServer;
		try {
			groupFromServer = EMGroupManager.getInstance().getGroupFromServer(chat_room_id);
		} catch (EaseMobException e) {

			e.printStackTrace();
			// On EaseMobException onCreate returns here, before any view is wired or data is
			// requested.
			return;
		}
		chat_room_name = groupFromServer.getGroupName();
		// initView must run before pullData because it creates gmAdapter and sec_title_tv, which
		// mHandler uses when results arrive.
		initView();
		initListener();
		initWaitGIF();
		pullData();
	}
	
	private void pullData(){
		
		// A new page object is made on each call, and mHandler is passed in so its codes reach
		// handleMessage.
		mPage = new ChatRoomMemberPage("",null,mHandler,this);	
		UpChatRoomMemberData data = new UpChatRoomMemberData();
		data.crd = chat_room_id;
		// Action "query" with the group id in crd.
		data.cra = "query";
		mPage.refresh(data);	
	}
	

	private void initView() {
		
		title_left_img = (ImageButton)findViewById(R.id.title_left_img);
		sec_title_tv = (TextView)findViewById(R.id.sec_title_tv);
		rigthbutton = (ImageButton)findViewById(R.id.title_right_icon_2);
		sec_title_tv.setText("在线成员");

		listView = (GridView)findViewById(R.id.listView_group);
		gmAdapter = new GroupMemberAdapter();
		listView.setAdapter(gmAdapter);
		
		
	}

	private void initListener() {
		
		title_left_img.setOnClickListener(this);
		rigthbutton.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	};
	
	@Override
	protected void onPause() {
		
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
	};
	
	@Override
	protected void onStart() {
		
		super.onStart();
	};
	
	@Override
	protected void onStop() {
	
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		
		super.onClick(v);
		switch(v.getId())
		{		
			// The three menu rows send their clicks here through initMenuData; they pass 0 for
			// male, 1 for female and -1 for all, then close the menu.
			case R.id.menu_male:		
				filterUser(0);
				mMenuPopWindow.dismiss();
				break;
			case R.id.menu_female:
				filterUser(1);
				mMenuPopWindow.dismiss();
				break;	
			case R.id.menu_all:
				filterUser(-1);
				mMenuPopWindow.dismiss();
				break;	
		
			case R.id.title_left_img:
				
				ActivityUtils.finishActivity(GroupListActivity.this);
				
				break;
			case R.id.title_right_icon_2:
				showOrHideMenu(rigthbutton);
				break;
		}
	}
	/**
	 * The popup is built lazily on first use and then reused, so every call rebinds the user's
	 * fields and replaces all three click listeners with ones that capture this user.
	 */
	public void showMorePopupWindow(final ChatGroupUserMsg user) {

		if (morePopupWindow == null) {
			initMorePopupWindow();
		}

		TextView callHe = (TextView) morePopupWindow.getContentView().findViewById(R.id.callHe);
		TextView showUserDetail = (TextView) morePopupWindow.getContentView().findViewById(R.id.showUserDetail);
		TextView cancel = (TextView) morePopupWindow.getContentView().findViewById(R.id.cancel);
		TextView userName = (TextView) morePopupWindow.getContentView().findViewById(R.id.userName);
		ImageView userHead = (ImageView) morePopupWindow.getContentView().findViewById(R.id.userHead);
		ImageView userSex = (ImageView) morePopupWindow.getContentView().findViewById(R.id.userSex);

		final String userHeadStr = user.userphoto;
		final String userNameStr = user.usernickname;
		final String userSexStr = user.usersex;

		if (!TextUtils.isEmpty(userHeadStr)) {
			CommUtils.SetImage(userHead, userHeadStr, 2);
		} else {
			CommUtils.SetImage(userHead, "", 2);
		}

		if (!TextUtils.isEmpty(userNameStr) && userName != null) {
			userName.setText(userNameStr);
		}

		// The sex icon shows only for "male" or "female"; any other value, or an empty one, hides
		// it.
		if (!TextUtils.isEmpty(userSexStr) && userSex != null) {
			if (userSexStr.equals("male")) {
				userSex.setImageResource(R.drawable.sex_man);
				userSex.setVisibility(View.VISIBLE);
			} else if (userSexStr.equals("female")) {
				userSex.setImageResource(R.drawable.sex_woman);
				userSex.setVisibility(View.VISIBLE);
			} else {
				userSex.setVisibility(View.GONE);
			}
		} else {
			userSex.setVisibility(View.GONE);
		}

		// Puts the nickname under "username" into the result intent, sets RESULT_OK and finishes,
		// so the activity that started this one receives it.
		callHe.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent();
				intent.putExtra("username", userNameStr);
				intent.setClass(GroupListActivity.this, UserDetailActivity.class);
				GroupListActivity.this.setResult(RESULT_OK, intent);

				ActivityUtils.finishActivity(GroupListActivity.this);
				
			}
		});

		showUserDetail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				ChatUserData data = new ChatUserData();
				data.userHead = userHeadStr;
				data.userName = userNameStr;
				data.userSex = userSexStr;
				
				ActivityUtils.startChatUserDetailActivity(GroupListActivity.this, data);
				hideMorePopupWindow();
			}
		});

		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideMorePopupWindow();
			}
		});
		// The content is set INVISIBLE right after showing, and More_Show is posted with no delay,
		// so it appears and slides in only after this pass instead of flashing at its final place
		// first.
		morePopupWindow.showAtLocation(GroupListActivity.this.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		morePopupWindow.getContentView().findViewById(R.id.contentLayout).setVisibility(View.INVISIBLE);
		mHandler.sendEmptyMessageDelayed(More_Show, 0);


	}

	private void initMorePopupWindow() {

		View popupWindow_view = getLayoutInflater().inflate(R.layout.chat_user_head_click, null, false);
		// Full-screen and focusable; the content view is made focusable in touch mode so its key
		// listener receives keys.
		morePopupWindow = new PopupWindow(popupWindow_view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		morePopupWindow.setOutsideTouchable(true);
		popupWindow_view.setFocusableInTouchMode(true);

		popupWindow_view.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Any key while showing starts the hide and is reported as handled; otherwise it
				// passes on.
				boolean isProcess = false;
				if (morePopupWindow.isShowing()) {
					hideMorePopupWindow();
					isProcess = true;
				}
				return isProcess;
			}
		});

		popupWindow_view.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (morePopupWindow.isShowing()) {
					hideMorePopupWindow();
				}
				// Any touch on the popup content starts the hide, and returning false lets the
				// touch still reach child views such as the three action labels.
				return false;
			}
		});

		morePopupWindow.setFocusable(true);
		morePopupWindow.setTouchable(true);

	}
	/**
	 * Used both as the slide-out duration and as the More_Hide delay, so the dismiss happens as
	 * the animation ends.
	 */
	public final int POPWINDOW_DURATION_Share = 300;
	private final int More_Show = 1003;
	private final int More_Hide = 1004;
	/**
	 * True from the start of a hide until More_Hide arrives; a second hide request during the
	 * animation, e.g. a key and a touch together, is ignored.
	 */
	private boolean hideMoreWindowing = false;
	
	protected void hideMorePopupWindow() {
		if (morePopupWindow.isShowing() && !hideMoreWindowing) {
			hideMoreWindowing = true;
			View animView = morePopupWindow.getContentView().findViewById(R.id.contentLayout);		
			// 动画
			int h = animView.getHeight();
			// Slides the content from its place down by its own height h.
			TranslateAnimation tla = new TranslateAnimation(0, 0, 0, h);
			tla.setDuration(POPWINDOW_DURATION_Share);
			tla.setInterpolator(new AccelerateDecelerateInterpolator());
			tla.setFillAfter(true);	
			animView.startAnimation(tla);
			
			mHandler.sendEmptyMessageDelayed(More_Hide, POPWINDOW_DURATION_Share);
			

		}

	}
	
	/**
	 * The title menu is built once with three rows and then toggled: each call dismisses it if
	 * showing, otherwise drops it below v.
	 */
	@Override
	public void showOrHideMenu(View v) {
		if (mMenuPopWindow == null) {
			// 获取popupwindow布局及里面控件
			View view = LayoutInflater.from(this).inflate(R.layout.chat_group_title_menu, null);

			LinearLayout menuLayout = (LinearLayout) view.findViewById(R.id.menuLayout);
			// 填充数据
			initMenuData(view, R.id.menu_male, R.string.title_menu_male,R.drawable.menu_male);
			initMenuData(view, R.id.menu_female, R.string.title_menu_female, R.drawable.menu_female);
			initMenuData(view, R.id.menu_all, R.string.title_menu_all, R.drawable.menu_searchall);
			mMenuPopWindow = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, false);
			// A background drawable is set so that, with outside touch enabled, a tap outside the
			// popup dismisses it.
			mMenuPopWindow.setBackgroundDrawable(new BitmapDrawable());
			menuLayout.setOnKeyListener(new OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (mMenuPopWindow.isShowing()) {
						mMenuPopWindow.dismiss();
					}
					// Consumes every key while the menu has focus and closes the menu if it is
					// showing.
					return true;
				}
			});
			// 设置点击返回按钮是否消失
			mMenuPopWindow.setOutsideTouchable(true);
			mMenuPopWindow.setFocusable(true);
		}

		if (mMenuPopWindow.isShowing()) {
			mMenuPopWindow.dismiss();
		} else {
			mMenuPopWindow.showAsDropDown(v, 0, 0);
		}
	}

	/**
	 * Fills one menu row's icon and label and sends its clicks to this activity's onClick, where
	 * rId picks the filter.
	 */
	private void initMenuData(View view, int rId, int textId,int imgId) {
		RelativeLayout rl = (RelativeLayout) view.findViewById(rId);
		ImageView iv = (ImageView) rl.findViewById(R.id.menu_img);
		TextView tv = (TextView) rl.findViewById(R.id.menu_tv);
		ImageLoader.getInstance().displayImage("", iv);
		iv.setImageResource(imgId);
		tv.setText(textId);
		rl.setOnClickListener(this);
	}
	
	private void filterUser(final int type){//-1所有，0男生，1女生
		
		// The grid is emptied at once and the wait indicator shown; the background pass then fills
		// users and posts refresh, which hides the indicator and redraws.
		users = new ArrayList<ChatGroupUserMsg>();
		gmAdapter.notifyDataSetChanged();
		showWaitGIF();
		new Thread(){
			@Override
			public void run() {
				super.run();
				
				// With no page data, users stays the empty list set above, but refresh is still
				// posted so the indicator is hidden.
				if(mPage.mData.size() > 0){
					
					ArrayList<ChatGroupUserMsg> filterUsers = new ArrayList<ChatGroupUserMsg>();
					ArrayList<ChatGroupUserMsg> allUsers = mPage.mData.get(0).users;
					for(int i = 0 ; i < allUsers.size(); i++){

						ChatGroupUserMsg user = allUsers.get(i);
						// Type 0 keeps "male" and 1 keeps "female"; e.g. 5 users with 3 male and
						// type 0 yields 3.
						if(type == 0){
							if(user.usersex.equals("male")){
								filterUsers.add(user);
							}
						}else if(type == 1){
							if(user.usersex.equals("female")){
								filterUsers.add(user);
							}
						}else{
							// Any other type, such as -1, uses the full list itself rather than a
							// copy.
							filterUsers = allUsers;
						}
					}
					users = filterUsers;
				}
				mHandler.sendEmptyMessage(refresh);
			}
		}.start();
	}
	
	
	/**
	 * Grid adapter over users; getItem and getItemId both return the position.
	 */
	class GroupMemberAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			
			return users.size();
		}

		@Override
		public Object getItem(int position) {
			
			return position;
		}

		@Override
		public long getItemId(int position) {
			
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			final ViewHolder holder; 
			// Rows are recycled: the first inflate stores a ViewHolder in the tag and later binds
			// reuse its looked-up views.
			if (convertView == null) { 
				holder = new ViewHolder(); 
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_group_member, null); 
				holder.name = (TextView) convertView.findViewById(R.id.userName); 
				holder.head = (ImageView) convertView.findViewById(R.id.userHead); 
				holder.sex = (ImageView) convertView.findViewById(R.id.userSex); 
				holder.click = convertView.findViewById(R.id.click);
				convertView.setTag(holder); 
			}else { 
				holder = (ViewHolder) convertView.getTag(); 
			} 
			final ChatGroupUserMsg user = users.get(position);
			holder.name.setText(user.usernickname);
			CommUtils.SetImage(holder.head, user.userphoto, 2);
			if(user.usersex.equals("male")){
				holder.sex.setImageResource(R.drawable.sex_man);
				holder.sex.setVisibility(View.VISIBLE);
			}else if(user.usersex.equals("female")){
				holder.sex.setImageResource(R.drawable.sex_woman);
				holder.sex.setVisibility(View.VISIBLE);
			}else{
				holder.sex.setVisibility(View.GONE);
			}
			// The listener is replaced on each bind so a recycled row opens the popup for the user
			// now shown, not an earlier one.
			holder.click.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					
					showMorePopupWindow(user);
				}
			});
			
			return convertView;
		}
		
		class ViewHolder { 
			public TextView name; 
			public ImageView head;
			public ImageView sex;
			public View click;
		} 
		
	}
	/**
	 * Background task whose doInBackground returns a new, empty UserInfoData, and whose
	 * onPostExecute does nothing beyond the superclass call.
	 */
	class LoadInfoTask extends AsyncTask<String, String, UserInfoData> {

		@Override
		protected void onPostExecute(UserInfoData result) {

			super.onPostExecute(result);

		}

		@Override
		protected UserInfoData doInBackground(String... params) {
			UserInfoData info = new UserInfoData();
			return info;
		}
	}
}
