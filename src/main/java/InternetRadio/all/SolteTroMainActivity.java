package InternetRadio.all;

import InternetRadio.all.bean.WelcomeAd;
import InternetRadio.all.lib.SolteTroApplication;
import InternetRadio.all.lib.BaseFragmentActivity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soltetro.protocol.Action;
import cn.soltetro.protocol.ActivityItem;
import cn.soltetro.protocol.BaseListData;
import cn.soltetro.protocol.ClickPushPage;
import cn.soltetro.protocol.PushMsgData;
import cn.soltetro.protocol.UmengData;
import cn.soltetro.protocol.UpClickPushData;
import cn.soltetro.protocol.UserInfoData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CollectionManager;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.GetConf;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.ObjectUtils;
import cn.soltetro.utils.PhoneNumberManager;
import cn.soltetro.utils.PlayManager;
import cn.soltetro.utils.PrefUtils;
import cn.soltetro.utils.SettingManager;
import cn.soltetro.utils.UserManager;
import cn.soltetro.utils.uMengShow;

import com.baidu.mobstat.StatService;
import com.igexin.sdk.PushManager;
import com.weibo.net.WeiboUtils;

import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class SolteTroMainActivity extends BaseFragmentActivity implements
        View.OnClickListener, Handler.Callback
{
    protected static final String TAG = "MainPage";

    private MainHome homeView;

    private MinePageView mineView;
    
    private LinearLayout mTab_item_container;
    private MainCategory rsView, gridView;

    public static final String ParamStartApp = "StartApplication";
    public static final String ParamStartappData = "StartAppData";
    public static final String ParamWelcomeMsg = "welcomeMsg";

    public static final String ParamStartPlayActivity = "StartPlayActivity";
    public static final String ParamStartPlayData = "StartPlayData";
    public static final String ParamStartPlayIndex = "StartPlayIndex";
    
    public static final String ParamBackgroundRun = "BackgroundRun";

    public static final String ParamExit = "Exit";

    public static final String TENCENT_APP_ID = "YOUR_TENCENT_APP_ID";

    private final int ToPlayActivity = 100;

    /** 版本更新信息 */
    private ImageView have_upData;
    private SharedPreferences preferences;
    private ViewPager mViewPager;

    private Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            if (SolteTroMainActivity.this.isFinishing())
            {
                return;
            }

            switch (msg.what)
            {
                case ToPlayActivity:
                {
                    Bundle b = msg.getData();
                    if (b != null)
                    {
                        BaseListData playData = (BaseListData) b
                                .getSerializable(ParamStartPlayData);
                        int playIndex = b.getInt(ParamStartPlayIndex);
                        if (playData == null)
                        {
                            playIndex = -1;
                        }
                        ActivityUtils.startPlayActivity(
                                SolteTroMainActivity.this, playData, playIndex,
                                null);
                    }
                }
                    break;
                case 12:
                {
                    count++;
                    LogUtils.DebugLog("Umeng SolteTroMainActivity count " + count);
                    if (!CommUtils.isKeyguardLock(SolteTroMainActivity.this))
                    {
                        finish();
                        LogUtils.DebugLog("Umeng 被打断了，，，SolteTroMainActivity");
                        uMengShow umeng = uMengShow.getInstance(SolteTroMainActivity.this);
                        UmengData mUmengData = (UmengData)msg.getData().getSerializable("UmengData");
                        umeng.ShowUmeng(SolteTroMainActivity.this,mUmengData);
                        break;
                    }
                    if (count / 2 >= msg.arg1)
                    {
                        UmengData mUmengData = (UmengData)msg.getData().getSerializable("UmengData");
                        mUmengData.index++;
                        if (mUmengData.index < mUmengData.mActivityList.size())
                        {
                            ActivityItem item = mUmengData.mActivityList.get(mUmengData.index);
                            if (item.activityName.toLowerCase().equals("newplayactivity"))
                            {
                                LogUtils.DebugLog("Umeng SolteTroMainActivity startClearPlayActivity ");
                                ActivityUtils.startClearPlayActivity(SolteTroMainActivity.this,mUmengData);
                            }
                            if (item.activityName.toLowerCase().equals("welcome"))
                            {
                                LogUtils.DebugLog("Umeng SolteTroMainActivity startClearPlayActivity ");
                                ActivityUtils.startClearWelcomeActivity(SolteTroMainActivity.this, mUmengData);
                            }
                            if (item.activityName.toLowerCase().equals("classifymain"))
                            {
                                LogUtils.DebugLog("Umeng SolteTroMainActivity startClearClassifyMainActivity ");
                                ActivityUtils.startClearClassifyMainActivity(SolteTroMainActivity.this, mUmengData);
                            }
                            if (item.activityName.toLowerCase().equals("newalbuminfoactivity"))
                            {
                                ActivityUtils.startClearNewAlbumInfoActivity(SolteTroMainActivity.this, mUmengData);
                            }
                        }
                        LogUtils.DebugLog("Umeng SolteTroMainActivity data.mActivityList.size() "
                                        + mUmengData.mActivityList.size());
                        if (mUmengData.index >= mUmengData.mActivityList
                                .size())
                        {
                            uMengShow umeng = uMengShow.getInstance(SolteTroMainActivity.this);
                            Object object = ObjectUtils.loadObjectData(umeng.getsavepath());
                            umeng.changeProp(SolteTroMainActivity.this,(UmengData) object);
                        }
                        if (mUmengData.index >= mUmengData.mActivityList
                                .size())
                        {
                            needClear = true;
                        }
                        finish();
                    } else
                    {
                        UmengData mUmengData = (UmengData)msg.getData().getSerializable("UmengData");
                        Message messageCount = new Message();
                        messageCount.what = 12;
                        messageCount.arg1 = msg.arg1;
                        Bundle bundleTime = new Bundle();
                        bundleTime.putSerializable("UmengData", mUmengData);
                        messageCount.setData(bundleTime);
                        handler.sendMessageDelayed(messageCount, 500);
                    }
                }
                    break;
                case 1330:
                    UserManager.getInstance().setUserInfoData(
                            UserManager.getInstance().getLoginPageData());
                    ArrayList<UserInfoData> plist = UserManager.getInstance()
                            .getLoginPageData();
                    if (plist != null)
                    {
                        if (plist.size() > 0)
                        {
                            UserInfoData pdata = plist.get(0);
                            PrefUtils.setPrefString(SolteTroMainActivity.this,
                                    "userName", pdata.register_name);
                            CommUtils.WriteRegisterINFO(pdata.register_name,
                                    pdata.resister_password, "0", "0", "1");

                            new WeiboUtils(SolteTroMainActivity.this)
                                    .friendships_create(pdata.friend_ids,
                                            SolteTroMainActivity.this.handler);
                            if (pdata.first_login.equals("true"))
                            {
                            }
                        }
                        UserManager.getInstance().setLogin(true);
                        UserManager.getInstance().setOldLoginState(true);
                        UserManager.getInstance().setMyLoginByThird(true);
                    }
                    UserManager.getInstance().setSinaLogin(true);
                    UserManager.getInstance().setLoginByThird(true);
                    Intent intent = new Intent("android.login.action.state");
                    getApplicationContext().sendBroadcast(intent);
                    break;
                case 1:
                    delayOnCreate(getIntent(), true);
                    break;
                case 10010:
                    if(mineView != null)
                    mineView.showChatRoom();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        count = 0;
        Bundle b = getIntent().getExtras();
        if (b != null)
        {
        	boolean clearState = b.getBoolean("ClearState", false);
        	LogUtils.DebugLog("Umeng SolteTroMainActivity clearState " + clearState);
        	if (clearState)
        	{
        		UmengData pushUmengData = (UmengData)getIntent().getSerializableExtra("ClearData");
        		Message message = new Message();
                message.what = 12;
        		ActivityItem item = pushUmengData.mActivityList.get(pushUmengData.index);
        		if (item.activityName.toLowerCase().equals("anyradiomainactivity"))
        		{
                    message.arg1 = item.showTime;
                    LogUtils.DebugLog("Umeng SolteTroMainActivity message.arg1 " + message.arg1);
                    Bundle bundleTime = new Bundle();
                    bundleTime.putSerializable("UmengData", pushUmengData);
                    message.setData(bundleTime);
                    handler.sendMessageDelayed(message, 500);
        			
        		}
        		return;
        	}
        }
        setContentView(R.layout.home);
        StatService.onEvent(getApplicationContext(), "entry_home_f_app_launch_ex", "启动App进入首页EX", 1);
        
        if (b != null && b.getBoolean("fromPPT"))
        {
            handler.sendEmptyMessageDelayed(1, 100);
        } else
        {
            delayOnCreate(getIntent(), true);
        }
        PhoneNumberManager pm = new PhoneNumberManager();
        pm.getPhoneNumber(this);
        
    }

    protected void delayOnCreate(Intent intent, boolean isOncreate)
    {
        if (LogUtils.LOG_ON)
        {
            CommUtils.REFRESH_TIMER_OUT = 60 * 1000;
        }
        mCurActivityResId = R.id.menu_back_home;
        SolteTroApplication.mRunning = true;
        GetConf.getInstance().refreshData(handler);
        init();
        if (isOncreate)
        {
            initVersion();
         
        }
        initIntent(intent);
    }

    private void initVersion()
    {
        if (CommUtils.isConnect(this))
        {
            if(SettingManager.getInstance().isCheckUpdate())
            {
                CheckNewVersion(false, true);
            }
        }
    }

    private void initIntent(Intent intent)
    {
        mIsHome = true;

        Bundle b = intent.getExtras();
        if (b == null)
        {
            changeToTab(0);
            SolteTroApplication.isFromWelcome = -1;
        } else
        {

            mSelectIndex = b.getInt("TabIndex");
            changePage(mSelectIndex);

            boolean firstTab = b.getBoolean("FirstTab", false);
            if (firstTab)
            {
                String welcomeMsg = b.getString(ParamWelcomeMsg);
                if (!TextUtils.isEmpty(welcomeMsg))
                {
                    new AlertDialog.Builder(this).setMessage(welcomeMsg)
                            .setTitle(R.string.app_name)
                            .setPositiveButton(R.string.Warn_Yes, null).show();
                }
            }
            if (b.getBoolean(ParamStartApp))
            {
                Action action = (Action) b.getSerializable(ParamStartappData);
                if (action != null)
                {
                    action.onClick(new View(this));
                }
            }
            if (b.getBoolean(ParamStartPlayActivity))
            {
                StatService.onEvent(getApplicationContext(), "entry_f_background_ex", "后台重新进入AppEX", 1);
                
                BaseListData playData = (BaseListData) b
                        .getSerializable(ParamStartPlayData);
                int playIndex = b.getInt(ParamStartPlayIndex);
                if (playData == null)
                {
                    playIndex = -1;
                }

                PlayManager.getInstance().refreshPlayState();
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putSerializable(ParamStartPlayData, playData);
                bundle.putInt(ParamStartPlayIndex, playIndex);
                msg.what = ToPlayActivity;
                msg.setData(bundle);
                handler.sendMessageDelayed(msg, 800);
            } else if (SolteTroApplication.isFromWelcome == 0
                    && SettingManager.getInstance().isDefualtEnable())
            {
                CheckDefaultRadio();
            }
            SolteTroApplication.isFromWelcome = -1;

            if (b.getBoolean(ParamExit))
            {
                CommUtils.exitApp(this);
            } else
            {
                if (b.getBoolean(ParamBackgroundRun))
                {
                    ActivityUtils.finishActivity(this);
                } else
                {

                    PushMsgData pushMsgData = (PushMsgData) b
                            .getSerializable("internetradio.all.action_pushdata");
                    if (pushMsgData != null)
                    {
                        if (!TextUtils.isEmpty(pushMsgData.gt_task_id)
                                && !TextUtils.isEmpty(pushMsgData.gt_msg_id))
                        {
                            PushManager pm = PushManager.getInstance();

                            pm.sendFeedbackMessage(this,
                                    pushMsgData.gt_task_id,
                                    pushMsgData.gt_msg_id,
                                    pushMsgData.fb_click);
                        }
                        UpClickPushData cData = new UpClickPushData();
                        cData.hid = CommUtils.StringObject(pushMsgData.pushId);
                        ClickPushPage pushPage = new ClickPushPage(cData,
                                handler, this);
                        pushPage.refresh(cData);

                        View v = new ImageView(this);
                        Action.actionOnClick(pushMsgData.actionList, v);
                    }
                    // 首页广告点击后的跳转
                    WelcomeAd ad = (WelcomeAd) b.getSerializable("WelcomeAd");
                    if (ad != null && !TextUtils.isEmpty(ad.welcome_click))
                    {
                        switch (ad.show_type)
                        {
                            case 2:
                                ActivityUtils.startWapBrowser(
                                        SolteTroMainActivity.this,
                                        ad.welcome_click);
                                break;
                            case 4:
                                ActivityUtils.startWebView(this,
                                        ad.welcome_click, ad.title);
                                break;
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        View view = findViewById(R.id.root_layout);
        if (view == null)
        {
            setContentView(R.layout.home);
        }

        delayOnCreate(intent, false);
    }

    public boolean onKeyDown(int keyCode, android.view.KeyEvent event)
    {
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
        	CommUtils.showExitProgramDialog(this);
        }else
        {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    public void refreshFavorite(boolean isfav)
    {
    }

    public void changeToTab(int index)
    {

    }

    public void changeToTab(String title, String url, String id,
            boolean isAlbum, boolean isAnima)
    {

    }

 

    @Override
    protected void onPause()
    {
        super.onPause();
    	Bundle b = getIntent().getExtras();
        if (b != null)
        {
        	boolean clearState = b.getBoolean("ClearState", false);
        	if (clearState)
        	{
        		return;
        	}
        }
    	try{
            if(homeView != null)
                homeView.onPause();
    	}catch(Exception e){
    	    
    	}
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    	Bundle b = getIntent().getExtras();
        if (b != null)
        {
        	boolean clearState = b.getBoolean("ClearState", false);
        	if (clearState)
        	{
        		return;
        	}
        }
        try{
            if(homeView != null)
                homeView.onResume();
            if(mineView != null)
            	mineView.onResume();
        }catch(Exception e){
            
        }
    }

    

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
       
    }

    boolean select = false;

    private void wifiCheck()
    {
        boolean pr = SettingManager.getInstance().isServiceProvider();
        String temp = null;
        if (!CommUtils.isConnect(this))
        {
            temp = getString(R.string.Warn_isp);
        } else
        {
            if (CommUtils.CheckNetworkType(this).equals("wifi"))
            {
                return;
            }
            temp = getString(R.string.Warn_Message);
        }
        if (pr)
        {
            LayoutInflater factory = LayoutInflater.from(this);
            final View textEntryView = factory.inflate(R.layout.wifi_prompt,
                    null);
            final CheckBox checkBox = (CheckBox) textEntryView
                    .findViewById(R.id.checkBox1);
            checkBox.setChecked(pr);
            AlertDialog.Builder build = new AlertDialog.Builder(this);
            build.setView(textEntryView).setTitle(R.string.Warn_Title)
                    .setMessage(temp)
                    .setPositiveButton(R.string.Warn_Continue,
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int whichButton)
                                {
                                    select = checkBox.isChecked();
                                    SettingManager.getInstance()
                                            .setServiceProvider(
                                                    select ? false : true);
                                }
                            })
                    .setNegativeButton(R.string.Warn_No1,
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int whichButton)
                                {
                                    // 退出
                                    CommUtils.Exit(SolteTroMainActivity.this);
                                    ActivityUtils
                                            .finishActivity(SolteTroMainActivity.this);
                                }
                            }).show();
        }
    }

    /**
     * 检查是否要开启默认首选项
     */
    private void CheckDefaultRadio()
    {
        PlayManager pm = PlayManager.getInstance();
        if (pm.isStop())
        {
            BaseListData pdata = CommUtils.getRadioData();
            if (pdata != null && pdata.getCurPlayData() != null)
            {
                pm.play(pdata, pdata.playIndex, this);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

  

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if (needClear)
        {
            // 清除全部
            needClear = false;
            CommUtils.clear(this);

        } else
        {
        	try{
                if(mineView != null)
                {
                	mineView.onDestroy();
                }
                SolteTroApplication.mRefreshRecommendList = false;
                SolteTroApplication.mRunning = false;
        	}catch(Exception e){
        	    
        	}
            CollectionManager.getInstance().close();
            CommUtils.Exit(this);
        }

    }

    private View mSelBg;

    private ArrayList<TextView> mBtList = new ArrayList<TextView>();

    private int mSelectIndex = -1;

    private void init()
    {
        super.initTitleBar();
        mTab_item_container = (LinearLayout)findViewById(R.id.tab_item_container);
        have_upData = (ImageView) findViewById(R.id.have_upData);

        if (mBtList.size() == 0)
        {
            for (int i = R.id.tab_bt_1; i <= R.id.tab_bt_4; i++)
            {
                TextView iv = (TextView) findViewById(i);
                if(iv != null)
                {
                    mBtList.add(iv);
                    iv.setOnClickListener(this);
                }
            }
        }

        if (mSelBg == null)
        {
            mSelBg = findViewById(R.id.tab_bg_view);
            android.view.ViewGroup.LayoutParams lp = mSelBg.getLayoutParams();
            lp.width = CommUtils.getScreenWidth() / mBtList.size();
        }

        if (mViewPager == null)
        {
            mViewPager = (ViewPager) findViewById(R.id.viewpager);
            mViewPager.setOffscreenPageLimit(4);
            mViewPager.setAdapter(new ImagePagerAdapter(mContentArray));
            mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
            {
                @Override
                public void onPageSelected(int position)
                {
                    Log.d(TAG, "onPageSelected " + position);
                    startAnimation(position);
                    refreshViewData(position);
                    if(position == 3)
                    {
                       have_upData.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2)
                {
                }

                @Override
                public void onPageScrollStateChanged(int arg0)
                {
                }
            });
        }

        if (homeView == null)
        {
            homeView = new MainHome(this);
        }
        if (rsView == null)
        {
            rsView = new MainCategory(this, mViewPager,0);
        }
        if (gridView == null)
        {
            gridView = new MainCategory(this, mViewPager,1);
        }
        if (mineView == null)
        {
        	mineView = new MinePageView(this);
        }
        if(mContentArray.size() == 0)
        {
            mContentArray.add(homeView);
            mContentArray.add(rsView);
            mContentArray.add(gridView);
            mContentArray.add(mineView);
            mViewPager.getAdapter().notifyDataSetChanged();
        }

        initPlayState();
    }

    private void refreshViewData(int index)
    {
        Log.d(TAG, "refreshViewData: "+index);
        if(index == 0)
        {
            homeView.refreshData();
        }else if(index == 1)
        {
            rsView.refreshData();
            
        }else if(index == 2)
        {
            gridView.refreshData();
        }
    }

    private synchronized void startAnimation(int index)
    {

        if (mSelectIndex == -1)
        {
            mSelectIndex = 0;
        }

        int w = CommUtils.getScreenWidth() / 4;
        TranslateAnimation ta = new TranslateAnimation(mSelectIndex * w, index
                * w, 0, 0);

        ta.setDuration(300);
        ta.setFillAfter(true);
        mSelBg.startAnimation(ta);
        
        mSelectIndex = index;
        for (int i = 0; i < mBtList.size(); i++)
        {
            TextView curTv = mBtList.get(i);
            if (i == mSelectIndex)
            {
                curTv.setTextColor(getResources().getColor(R.color.tab_sel));
            } else
            {
                curTv.setTextColor(getResources().getColor(R.color.tab_def));
            }
        }
        if(homeView != null)
        {
            if(index == 0)
            {
                homeView.onResume();
            }else
            {
                homeView.onPause();
            }
        }
    }

    /**
     * @param index
     *            0=首页,1=电台分类,2=点播分类,3=我的 跳转到对应的tab页
     * 
     */
    public void changePage(int index)
    {
        startAnimation(index);
        mViewPager.setCurrentItem(index);
    }

    @Override
    public void onClick(View view)
    {
        int id = view.getId();
        switch (id)
        {
            case R.id.tab_bt_1:
                StatService.onEvent(getApplicationContext(), "entry_home_by_clk_nav_tab", "通过点击标底部导航签栏进入首页", 1);
                break;
            case R.id.tab_bt_2:
                StatService.onEvent(getApplicationContext(), "entry_radio_cat_by_clk_nav_tab", "通过点击底部导航标签栏进入电台分类页", 1);
                break;
            case R.id.tab_bt_3:
                StatService.onEvent(getApplicationContext(), "entry_audio_cat_by_clk_nav_tab", "通过点击底部导航标签栏进入点播分类页", 1);
                break;
            case R.id.tab_bt_4:
                StatService.onEvent(getApplicationContext(), "entry_mine_by_clk_nav_tab", "通过点击底部导航标签进入我的页", 1);
                break;
        }
        if (id >= R.id.tab_bt_1 && id <= R.id.tab_bt_4)
        {
            changePage(id - R.id.tab_bt_1);
        }else if(id == R.id.title_right_img_1)
        {
            StatService.onEvent(getApplicationContext(), "entry_search_by_clk_nav_tab", "通过点击底部导航标签进入搜索页", 1);
            ActivityUtils.startActivity(view.getContext(), SearchFragment_Child.class);
        }
        else
        {
            super.onClick(view);
        }
    }

    private ArrayList<View> mContentArray = new ArrayList<View>();

    @Override
    public boolean handleMessage(Message msg)
    {
        return false;
    }
    
    public void showUpDate()
    {
        have_upData.setVisibility(View.VISIBLE);
    }

    public void hideUpDate()
    {
        have_upData.setVisibility(View.GONE);
    }

    private class ImagePagerAdapter extends PagerAdapter
    {
        private ArrayList<View> pages;

        ImagePagerAdapter(ArrayList<View> pages)
        {
            this.pages = pages;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            container.removeView((View) object);
        }

        @Override
        public int getCount()
        {
            return pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            View v = pages.get(position);
            container.addView(v, 0);
            return v;
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable object, ClassLoader loader)
        {
        }

        @Override
        public Parcelable saveState()
        {
            return null;
        }
    }
}
