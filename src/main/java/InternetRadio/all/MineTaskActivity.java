/*
 * Shows the logged-in user's photo, name and point balance in a header above a list of tasks, each
 * marked finished or not and opening a detail screen when tapped. Two protocol pages report back
 * through the shared mHandler: the task list page is refreshed once in onCreate, and an account
 * info page is refreshed on every onResume while a user is logged in. A broadcast receiver
 * registered in onCreate and removed in onDestroy redraws the header whenever the login state
 * changes. The activity and its adapter share the same mData list, which is refilled in place when
 * new tasks arrive.
 */
package InternetRadio.all;

import InternetRadio.all.lib.SolteTroApplication;
import InternetRadio.all.lib.BaseSecondFragmentActivity;
import InternetRadio.all.lib.HeaderListView1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.soltetro.protocol.GetAccountInfoPage;
import cn.soltetro.protocol.GetTaskListPage;
import cn.soltetro.protocol.TaskData;
import cn.soltetro.protocol.TastUserInfo;
import cn.soltetro.protocol.UserInfoData;
import cn.soltetro.stickylist.CustomStickyListHeadersAdapter;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.AppServerUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.UserManager;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;

public class MineTaskActivity extends BaseSecondFragmentActivity{
    private ImageView headView;
    private TextView userName;
    private TextView all_points;
    private TextView into_mall;
    private HeaderListView1 mListView;
    private View mHeadView;
    
    private GetTaskListPage page;
    private MineTaskAdapter mAdapter = null;
    private ArrayList<TaskData> mData = new ArrayList<TaskData>();
    private GetAccountInfoPage acctountPage;
    
    /**
     * Created on the main thread during construction, so messages are handled there. Message 680
     * copies freshly loaded tasks into the list, 6810 shows the remaining points of the first
     * account entry, and other codes are ignored.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 680:
                    initData();
                    break;
                case 6810:
                	if(acctountPage.mData!=null&&acctountPage.mData.size()>0){
                		TastUserInfo  data =	acctountPage.mData.get(0);
                		all_points.setText(""+data.left_points);
                	}
                	break;
            }
        }
    }; 
    
    /**
     * The header is inflated before initView adds it to the list, and both run before initUserData
     * and initListener touch its child views. The adapter is set after the refresh starts; this
     * still works because mHandler cannot deliver the reply until onCreate returns to the main
     * looper.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_task);
        registerReceiver();
        initTitleBar();
        initHeadView();
        initView(); 
        initUserData();
        initListener();
        
        page = new GetTaskListPage(null,null,mHandler,this);
        page.setShowWaitDialogState(false);
        page.refresh("");
        
        mAdapter = new MineTaskAdapter(this,mData);
        mListView.setAdapter(mAdapter);
    }
    /**
     * Tapping the photo opens the login dialog only when nobody is logged in; otherwise it does
     * nothing.
     */
    private void initListener() {
        headView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(!UserManager.getInstance().isLogin()){
                    CommUtils.LoginDialog(MineTaskActivity.this,MineTaskActivity.this.getString(R.string.send_comment_no_login));
                }
            }
        });
        into_mall.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
            	if(!UserManager.getInstance().isLogin()){
            		CommUtils.LoginDialog(MineTaskActivity.this,MineTaskActivity.this.getString(R.string.send_comment_no_login));
            	}else{
            		// When logged in, the mall link opens CreditActivity with navigation and title
            		// colors and a URL built from the current server address plus the common
            		// parameters in encrypted form.
            		Intent intent=new Intent();
                	intent.setClass(MineTaskActivity.this,CreditActivity.class);
                	intent.putExtra("navColor","#fc6137");
                	intent.putExtra("titleColor","#ffffff");
                	intent.putExtra("url",
                			"http://"+AppServerUtils.getInstance().getServerIpFromServer(false)+ "/api/ServiceCenter.do?action=getDuibaPage&format=json&"  + CommUtils.GetCommonParameterAndEncrypt(""));
                	startActivity(intent);
                }
            }
        });
    }
    /**
     * Clears and refills mData rather than assigning a new list, because the adapter holds this
     * same list object; a null page result leaves the list empty.
     */
    private void initData() {
        mData.clear();
        if(page.mData!=null){
            for(int i=0;i<page.mData.size();i++){
                mData.add(page.mData.get(i));
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Fills the header from the first stored user entry, if there is one; with no entry, the photo
     * and name keep their layout defaults.
     */
    private void initUserData() {
        if(UserManager.getInstance().getUserInfoData().size()>0){
            UserInfoData mUserInfoData = (UserInfoData) UserManager.getInstance().getUserInfoData().get(0);
            ImageLoader.getInstance().displayImage(mUserInfoData.photo, headView, SolteTroApplication.getDjOption());
            userName.setText(mUserInfoData.nickname);
        }
    }

    private void initHeadView() {
        mHeadView = LayoutInflater.from(this).inflate(R.layout.mine_task_headview, null);
        headView=(ImageView) mHeadView.findViewById(R.id.userPhoto);
        userName=(TextView) mHeadView.findViewById(R.id.userName);
        into_mall=(TextView) mHeadView.findViewById(R.id.into_mall);
        all_points=(TextView) mHeadView.findViewById(R.id.all_points);
    }

    /**
     * The title is set directly as text, and the inflated header is placed above the task rows.
     */
    private void initView() {
        setTitle("我的账号");
        mListView=(HeaderListView1) findViewById(R.id.listView);
        mListView.addHeaderView(mHeadView);
    }
    
    
    /**
     * Binds task rows for the list. The sticky-header and section methods return fixed values, so
     * every row reports header id 0 and an empty view as its header, and no sections are offered.
     */
    class MineTaskAdapter extends BaseAdapter implements View.OnClickListener,CustomStickyListHeadersAdapter, SectionIndexer{
        private Context mContext;
        private ArrayList<TaskData> mData;
        private Character[] mSectionLetters;
        
        public MineTaskAdapter(Context mContext,ArrayList<TaskData> mData){
            this.mContext=mContext;
            this.mData=mData;
            mSectionLetters = new Character[0];
        }
        
        @Override
        public int getCount() {
            return mData == null ? 0:mData.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses a recycled row through its ViewHolder tag, then rebinds title, points and status.
         * For task_points 10 the points text reads "+10优币"; finished tasks show 已完成 in the checked
         * color and others show 未完成 in the unchecked color.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
                ViewHolder holder=null;
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_mine_tasklist, parent, false);
                    holder.title = (TextView) convertView.findViewById(R.id.title);
                    holder.points = (TextView) convertView.findViewById(R.id.points);
                    holder.state = (TextView) convertView.findViewById(R.id.state);
                    holder.layout=(LinearLayout) convertView.findViewById(R.id.layout);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                TaskData data=mData.get(position);
                holder.title.setText(data.task_name);
                holder.points.setText("+"+data.task_points+"优币");
                if(data.isFinish()){
                	holder.state.setText("已完成");
                	holder.state.setTextColor(mContext.getResources().getColor(R.color.radio_check_text_color));
                }else{
                	holder.state.setText("未完成");
                	holder.state.setTextColor(mContext.getResources().getColor(R.color.radio_uncheck_text_color));
                }
                // The click listener is set again on each bind because a recycled row may now show
                // a different position; the tapped task is passed to TaskDetailActivity as a
                // Serializable extra.
                holder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //任务详情
                    	Intent intent=new Intent(MineTaskActivity.this,TaskDetailActivity.class);
                        intent.putExtra("extra", (Serializable) mData.get(position));
                        ActivityUtils.startActivity(MineTaskActivity.this,intent);
                    }
                });
                return convertView;
        }

        @Override
        public Object[] getSections() {
            return mSectionLetters;
        }

        @Override
        public int getPositionForSection(int section) {
            return 0;
        }

        @Override
        public int getSectionForPosition(int position) {
            return 0;
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            return new View(mContext);
        }

        @Override
        public long getHeaderId(int position) {
            return 0;
        }

        @Override
        public void onClick(View v) {
            
        }
        private class ViewHolder{
            private TextView title,points,state;
            private LinearLayout layout;
        }
    }
    /**
     * Refreshes the point balance each time the screen returns to the foreground, but only for a
     * logged-in user, so a logged-out user's header keeps its current points text.
     */
    @Override
    protected void onResume(){
        super.onResume();
        if(UserManager.getInstance().isLogin()){
        	acctountPage = new GetAccountInfoPage(null,null,mHandler,null);
        	acctountPage.setShowWaitDialogState(false);
        	acctountPage.refresh("");
        }
    }
    
    @Override
    protected void onDestroy(){
        super.onDestroy();
        unregisterReceiver();
    }
    
    /**
     * Runs on each login-state broadcast. After login, the name is cleared and the photo reset
     * before initUserMassage fills them from stored data; after logout, the header shows the login
     * prompt, the default photo and zero points.
     */
    private void ResumeByBroadcast(){
        if(UserManager.getInstance().isLogin()){
            userName.setText("");
            CommUtils.setCacheImageResource(SolteTroApplication.mContext, headView, R.drawable.mine_user_photo_default);
            initUserMassage();
        }else{
            userName.setText("点击登录");
            CommUtils.setCacheImageResource(SolteTroApplication.mContext, headView, R.drawable.mine_user_photo_default);
            all_points.setText("0");
        }
        
    }

    /**
     * Unlike initUserData, this also copies photo, sex and name into UserManager for chat, and
     * falls back to register_name when the nickname is empty.
     */
    private void initUserMassage() {
        if(UserManager.getInstance().getUserInfoData().size()>0){
            UserInfoData mUserInfoData = (UserInfoData) UserManager.getInstance().getUserInfoData().get(0);
            setHeadView(mUserInfoData.photo);
            UserManager.getInstance().setChatPhoto(mUserInfoData.photo);
            UserManager.getInstance().setChatSex(mUserInfoData.sex);
            if(TextUtils.isEmpty(mUserInfoData.nickname)){
                UserManager.getInstance().setChatName(mUserInfoData.register_name);
                userName.setText(mUserInfoData.register_name);
            }else{
                UserManager.getInstance().setChatName(mUserInfoData.nickname);
                userName.setText(mUserInfoData.nickname);
            }
        }
    }
    /**
     * Skips loading when the header view has not been inflated yet.
     */
    public void setHeadView(String url){
        if(headView!=null)
            ImageLoader.getInstance().displayImage(url, headView, SolteTroApplication.getDjOption());
    }
    
    private BroadcastReceiver mReceiver;
    /**
     * The receiver is created once and registered for the login-state action; registering it here
     * and unregistering it in onDestroy pairs one registration with one removal over the
     * activity's life.
     */
    private void registerReceiver() {
        if(mReceiver == null) {
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    ResumeByBroadcast();
                }
            };
        }
        if(mReceiver != null) {
            IntentFilter intentFilter = new IntentFilter("android.login.action.state");
            registerReceiver(mReceiver, intentFilter);
        }
    }
    private void unregisterReceiver(){
        if(mReceiver != null)
            unregisterReceiver(mReceiver);
    }
    
}
