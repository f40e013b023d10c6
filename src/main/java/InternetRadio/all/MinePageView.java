/*
 * Runs the account tab: it inflates the layout, wires click handlers for the entries, and shows
 * the user's name, avatar, points and sign-in label. Server replies come back asynchronously on
 * three Handlers. upDatehandler takes subscription updates, task detail, points and sign-in
 * submission. handler takes user info, login and bind results. unicomHandler takes the
 * mine_liantong config and package query. Most login and profile state lives in the UserManager
 * singleton. The head/qqName/sex, sina and wx string fields cache the third-party profile that
 * initUserMassageByThird displays and uploads, so whichever path calls it must fill those fields
 * first.
 */
package InternetRadio.all;

import InternetRadio.all.bean.UpAddCustomRadioBean;
import InternetRadio.all.lib.SolteTroApplication;
import InternetRadio.all.lib.BaseFragmentActivity;
import InternetRadio.all.lib.HeaderScrollView;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.soltetro.protocol.AddCustomRadioPage;
import cn.soltetro.protocol.GetAccountInfoPage;
import cn.soltetro.protocol.GetTaskDetailPage;
import cn.soltetro.protocol.LiantongConfigPage;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.protocol.SubmitResultData;
import cn.soltetro.protocol.SubmitTaskPage;
import cn.soltetro.protocol.TaskDetailData;
import cn.soltetro.protocol.TastUserInfo;
import cn.soltetro.protocol.UpAddCustomRadioPageData;
import cn.soltetro.protocol.UploadUserInfoData;
import cn.soltetro.protocol.UserInfoData;
import cn.soltetro.protocol.doUnicomDataPackagePage;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.SolteTroConfig;
import cn.soltetro.utils.AppServerUtils;
import cn.soltetro.utils.CollectionManager;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.DatabaseHelper;
import cn.soltetro.utils.DownLoadRecordManager;
import cn.soltetro.utils.FileUtils;
import cn.soltetro.utils.GetConf;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.ObjectUtils;
import cn.soltetro.utils.PrefUtils;
import cn.soltetro.utils.SubscribeManager;
import cn.soltetro.utils.UserManager;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The "mine" tab view. It registers a broadcast receiver when built, so the owner must call
 * onDestroy. The owner must also call onResume to refresh badges, points and the sign-in state.
 * The context must be an SolteTroMainActivity, since handler callbacks cast it to that and to
 * BaseFragmentActivity.
 */
class MinePageView extends LinearLayout {

    /**
     * Used for inflation, preferences, receiver registration, and as the activity handed to pages;
     * handler checks it for null before every message.
     */
    private Context mContext;
    /**
     * Read only in the 1330 login branch, where the qqLogin flag chooses between setQQLogin and
     * setSinaLogin.
     */
    private SharedPreferences preferences;

    /**
     * Never set to true in this class; while false, the 1330 branch shows the login-succeeded
     * toast.
     */
    private boolean isAutoLogin = false;
    /**
     * Profile cached for the isQQLogin branch; the click handlers reset these to empty before
     * showing the login dialog.
     */
    private String head = "", qqName = "", sex = "";
    public String wxhead = "", wxName = "", wxsex = "";
    /**
     * An empty sinahead and sinaName together make the sina branch of initUserMassageByThird fetch
     * the screen name from the server.
     */
    private String sinahead = "", sinaName = "", sinasex = "";
    /**
     * Passed to CommUtils.getWeiboScreenName as the success and failure message codes, so its
     * reply lands in handler without a success prompt.
     */
    private final int BindSuccessNoShowMessage = 105;
    private final int BindFailedNoShowMessage = 106;
    /**
     * Handled in handler: it refetches user info, marks the user logged in and resets the header
     * until the 330 reply fills it.
     */
    private final int LoginSuccess = 102;

    private ImageView userHeadImage;
    private RelativeLayout mine_collection, mine_download, mine_mall, mine_collection_radio, mine_liantong;
    private TextView userName, mTextView_liantong;
    private LinearLayout loginLayout;
    private ImageView have_upData, have_upData_download;
    private RelativeLayout mine_history, mine_record, mine_chat, my_following_dj, mine_order;
    private TextView mine_task, sign_btn, all_points, into_task_history;
    /**
     * Recreated on every onResume while logged in; the 6810 case reads its mData, so that case
     * relies on onResume having assigned it.
     */
    private GetAccountInfoPage page = null;
    /**
     * Its mData is read by the 680/682 cases to set the sign-in label.
     */
    private GetTaskDetailPage taskPage;
    /**
     * Created per sign-in click; the 6825 case reads its first result for points.
     */
    private SubmitTaskPage submitPage;
    private BroadcastReceiver mReceiver;
    private int sign_state = -1;

    /**
     * Created once by refreshisHaveLT, so the config request is sent once per view.
     */
    private LiantongConfigPage mLiantongConfigPage;
    /**
     * Created lazily and reused by each refreshLiantongState call; the 1310 case reads its mData.
     */
    private doUnicomDataPackagePage mUnicomDataPackagePage;

    /**
     * The receiver matches both actions: the login-state one reruns ResumeByBroadcast, and the
     * points one copies the all_points string extra into the label.
     */
    static final String ReFresh_All_Points = "android.login.action.allpoints";
    static final String ReFresh_Login_State = "android.login.action.state";

    MinePageView(Context context) {
        super(context);
        init(context);
    }
    
    /**
     * Uploads locally collected custom radios. Each cursor row is kept only when rtp is "radio",
     * CommUtils.isFromSrvRadio(rid) is false, and name and url are non-empty. Example: rows
     * (album), (radio with empty url) and (radio "a", "n", "u") yield a one-element list,
     * serialized by Gson into a JSON array of one {id, name, url} object and sent as cri.
     * Exceptions are only printed, and the cursor is closed in finally.
     */
    private void sync() {
        Cursor c = null;
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(mContext);
        CollectionManager cManager = CollectionManager.getInstance();
        try {
            List<UpAddCustomRadioBean> dList = null;
            // dList is allocated only together with the cursor, so a non-null cursor below
            // guarantees a non-null list.
            if (dbHelper != null && cManager != null) {
                c = cManager.query(dbHelper);
                dList = new ArrayList<UpAddCustomRadioBean>();
            }
            if (c != null && c.getCount() > 0) {
                while (c.moveToNext()) {
                    UpAddCustomRadioBean bean = new UpAddCustomRadioBean();
                    String rid = c.getString(c.getColumnIndex("rid"));
                    String rne = c.getString(c.getColumnIndex("rne"));
                    String rul = c.getString(c.getColumnIndex("rul"));
                    String rtp = c.getString(c.getColumnIndex("rtp"));
                    bean.id = rid;
                    bean.name = rne;
                    bean.url = rul;
                    if (rtp.equals("radio") && !CommUtils.isFromSrvRadio(rid) && !"".equals(rne) && !"".equals(rul)) {// 电台
                        dList.add(bean);
                    }
                }
                if (dList != null && dList.size() > 0) { // 提交动态电台到服务器
                    Gson gson = new Gson();
                    String json = gson.toJson(dList);
                    UpAddCustomRadioPageData d = new UpAddCustomRadioPageData();
                    d.cri = json;
                    AddCustomRadioPage page = new AddCustomRadioPage(d, handler, null);
                    page.refresh(d);
                }
                // Runs whenever the cursor had rows, even when no row qualified for upload.
                cManager.syncAction(dbHelper);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
                c = null;
            }
        }
    }

    /**
     * The order matters. initView must bind every field before setListener and initLogin use them.
     * The receiver is registered before initLogin so later login broadcasts are seen.
     * refreshisHaveLT starts the config fetch last.
     */
    private void init(Context context) {
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.mine, this);
        preferences = mContext.getSharedPreferences("SolteTro", Context.MODE_PRIVATE);
        initView(root);
        setListener();
        registerReceiver();
        initLogin();
        refreshisHaveLT();
    }

    /**
     * Attaches one click listener per entry. Entries that need an account show the login dialog
     * instead.
     */
    private void setListener() {
        loginLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the cached sina fields matters: ResumeByBroadcast refills the qq and wx
                // fields from UserManager but not the sina ones, and the sina branch would
                // otherwise show stale values.
                if (!UserManager.getInstance().isLogin()) {
                    head = "";
                    qqName = "";
                    sex = "";
                    sinahead = "";
                    sinaName = "";
                    sinasex = "";
                    wxhead = "";
                    wxName = "";
                    wxsex = "";
                    CommUtils.LoginDialog(mContext, mContext.getString(R.string.send_comment_no_login));
                } else {
                    // The third-party and normal login modes open different detail screens.
                    if (UserManager.getInstance().isMyLoginByThird()) {
                        ActivityUtils.startUserThirdDetailActivity(mContext);
                    } else {
                        ActivityUtils.startUserDetailActivity(mContext);
                    }
                }
            }
        });

        into_task_history.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.startActivity(mContext, TaskHistoryActivity.class);
            }
        });

        mine_liantong.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                StatService.onEvent(mContext, "clk_my_liantong", "点击订购联通无限流量包", 1);
                ActivityUtils.startLiantongActivity(mContext);
            }
        });
        
        mine_mall.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, CreditActivity.class);
                intent.putExtra("navColor", "#fc6137");
                intent.putExtra("titleColor", "#ffffff");
                // The mall URL uses the host from getServerIpFromServer(false) plus the encrypted
                // common parameters; the nav and title colors go to CreditActivity as extras.
                String s = "http://"
                        + AppServerUtils.getInstance().getServerIpFromServer(false)
                        + "/api/ServiceCenter.do?action=getDuibaPage&format=json&"
                        + CommUtils.GetCommonParameterAndEncrypt("");
                intent.putExtra("url", s);

                mContext.startActivity(intent);
            }
        });

        mine_chat.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The chat entry requires login. When no room id is configured, the click does
                // nothing.
                if (!UserManager.getInstance().isLogin()) {
                    CommUtils.LoginDialog(mContext, mContext.getString(R.string.send_comment_no_login));
                } else {
                    String room_id = GetConf.getInstance().getSoltetroRoomId();
                    if (!TextUtils.isEmpty(room_id)) {
                        RadioData radio = new RadioData();
                        radio.chat_room_id = room_id;
                        // RadioData carries only the configured room id and this fixed id into the
                        // chat room screen.
                        radio.id = "-987654321";
                        ActivityUtils.startEntryChatRoomActivity(mContext, radio);
                    }
                }
            }
        });

        // 点击专辑收藏跳转
        mine_collection.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                StatService.onEvent(mContext, "clk_my_favorite", "点击我的收藏", 1);
                // Both collection entries clear the same update dot; onResume does not re-show it,
                // so only a later case 5 message restores it.
                have_upData.setVisibility(View.GONE);
                ActivityUtils.startCollecionAlbumActivity(mContext);
            }
        });

        mine_task.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityUtils.startMineTaskActivity(mContext);
            }
        });
        sign_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!UserManager.getInstance().isLogin()) {
                    head = "";
                    qqName = "";
                    sex = "";
                    sinahead = "";
                    sinaName = "";
                    sinasex = "";
                    wxhead = "";
                    wxName = "";
                    wxsex = "";
                    CommUtils.LoginDialog(mContext, mContext.getString(R.string.send_comment_no_login));
                } else {
                    // The already-signed state is read from the label text. The label is set by
                    // the 6825 and 680/682 cases and reset by ResumeByBroadcast on logout.
                    if (sign_btn.getText().equals("已签到")) {
                        Toast.makeText(mContext, "您今天已经签到了", Toast.LENGTH_SHORT).show();
                    } else {
                        if (UserManager.getInstance().isLogin()) {// 已经登陆，进行协议交互，提交积分
                            LogUtils.x("已经登录，进行协议交互，提交积分 SubmitTaskPage");
                            // Submits task "1001" with no wait dialog; upDatehandler's 6825 case
                            // reads submitPage.mData for the awarded and remaining points.
                            submitPage = new SubmitTaskPage(null, null, upDatehandler, null);
                            submitPage.setShowWaitDialogState(false);
                            submitPage.refresh("1001");
                        }
                    }
                }
            }
        });

        // 点击电台收藏跳转
        mine_collection_radio.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                StatService.onEvent(mContext, "clk_my_favorite", "点击我的收藏", 1);
                have_upData.setVisibility(View.GONE);
                ActivityUtils.startCollecionActivity(mContext);
            }
        });

        // 点击我关注的主播跳转
        my_following_dj.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityUtils.startAttentionActivity(mContext);
            }
        });

        mine_download.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                StatService.onEvent(mContext, "clk_my_download", "点击我的下载", 1);
                // onResume shows this dot again while DownLoadRecordManager.isShowWarn() stays
                // true.
                have_upData_download.setVisibility(View.GONE);
                ActivityUtils.startDownLoadActivity(mContext);
            }
        });
        mine_record.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                StatService.onEvent(mContext, "clk_my_record", "点击我的录音", 1);
                ActivityUtils.startMineRecordActivity(mContext);

            }
        });

        mine_order.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                StatService.onEvent(mContext, "clk_my_appointment", "点击我的预约", 1);
                ActivityUtils.startTimerPlaySetActivity(mContext);
            }
        });

        mine_history.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                StatService.onEvent(mContext, "clk_my_history", "点击收听历史", 1);
                ActivityUtils.startHistoryPlayActivity(mContext);
            }
        });
    }

    /**
     * Binds every view field; it must run before any listener or handler touches them.
     */
    private void initView(View root) {
        View headerView = root.findViewById(R.id.headerView);
        HeaderScrollView headerScrollView = (HeaderScrollView) root.findViewById(R.id.headScroll);
        // The scroll view is given the header so it can treat it as its head view.
        headerScrollView.setHeadView(headerView);

        mine_collection = (RelativeLayout) root.findViewById(R.id.mine_collection);
        mine_task = (TextView) root.findViewById(R.id.mine_task);
        sign_btn = (TextView) root.findViewById(R.id.sign_btn);
        mine_mall = (RelativeLayout) root.findViewById(R.id.mine_mall);
        mine_collection_radio = (RelativeLayout) root.findViewById(R.id.mine_collection_radio);
        mine_liantong = (RelativeLayout) root.findViewById(R.id.mine_liantong);
        mTextView_liantong = (TextView) root.findViewById(R.id.mine_liantong_tv);
        my_following_dj = (RelativeLayout) root.findViewById(R.id.my_following_dj);
        mine_download = (RelativeLayout) root.findViewById(R.id.mine_download);
        mine_order = (RelativeLayout) root.findViewById(R.id.mine_order);
        mine_history = (RelativeLayout) root.findViewById(R.id.mine_history);
        mine_record = (RelativeLayout) root.findViewById(R.id.mine_record);
        mine_chat = (RelativeLayout) root.findViewById(R.id.mine_chat);
        all_points = (TextView) root.findViewById(R.id.all_points);
        into_task_history = (TextView) root.findViewById(R.id.into_task_history);

        String room_id = GetConf.getInstance().getSoltetroRoomId();
        // Only shows the chat entry here; the layout's own visibility applies when no room id is
        // set, and showChatRoom can later hide it.
        if (!TextUtils.isEmpty(room_id)) {
            mine_chat.setVisibility(View.VISIBLE);
        }

        loginLayout = (LinearLayout) root.findViewById(R.id.loginLayout);
        userName = (TextView) root.findViewById(R.id.userName);
        userHeadImage = (ImageView) root.findViewById(R.id.userPhoto);

        have_upData = (ImageView) root.findViewById(R.id.have_upData);
        have_upData_download = (ImageView) root.findViewById(R.id.have_upData_download);

        // Spoken descriptions for accessibility services; onResume sets loginLayout's according to
        // login state.
        mine_collection.setContentDescription("点击进入专辑订阅");
        mine_collection_radio.setContentDescription("点击进入电台收藏");
        my_following_dj.setContentDescription("点击进入关注主播");
        mine_download.setContentDescription("点击进入内容下载");
        mine_order.setContentDescription("点击进入电台预约");
        mine_history.setContentDescription("点击进入收听历史");
        mine_record.setContentDescription("点击进入电台录音");
        mine_liantong.setContentDescription("点击进入联通流量订阅");
        mine_chat.setContentDescription("点击进入优听聊天室");
    }

    /**
     * The receiver object is built once and reused, but every call registers it again with a
     * filter for both actions.
     */
    private void registerReceiver() {
        if (mReceiver == null) {
            mReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (action.equals(ReFresh_Login_State)) {// 监听登陆状态刷新广播
                        ResumeByBroadcast();
                    } else if (action.equals(ReFresh_All_Points)) {// 监听更新积分广播
                        // A missing extra leaves the points label unchanged.
                        String points = intent.getStringExtra("all_points");
                        if (points != null) {
                            all_points.setText(points);
                        }
                    }
                }
            };
        }

        if (mReceiver != null && mContext != null) {
            IntentFilter intentFilter = new IntentFilter(ReFresh_Login_State);
            intentFilter.addAction(ReFresh_All_Points);
            mContext.registerReceiver(mReceiver, intentFilter);
        }
    }

    /**
     * Must pair with registerReceiver; skipped when nothing was registered.
     */
    private void unregisterReceiver() {
        if (mReceiver != null && mContext != null) {
            mContext.unregisterReceiver(mReceiver);
        }
    }

    /**
     * When logged in, it first uploads local custom radios through sync. If the login state
     * changed, it blanks the header, stores the current state as the old one and renders from
     * UserManager's user info. When logged out, it resets the header to the login prompt, the
     * default avatar, the unsigned label and zero points. A pending third-party login is then
     * rendered, and finally subscriptions are refreshed for a logged-in user.
     */
    private void ResumeByBroadcast() {
        if (UserManager.getInstance().isLogin()) {
            sync();
            if (UserManager.getInstance().isLoginStateChange()) {

                userName.setText("");
                CommUtils.setCacheImageResource(SolteTroApplication.mContext, userHeadImage, R.drawable.mine_user_photo_default);
                userName.setText("");
                // Records the current login state as the old state before the user info is
                // rendered.
                UserManager.getInstance().setOldLoginState(UserManager.getInstance().isLogin());
                initUserMassage();
            }
        } else {
            userName.setText("点击登录");
            CommUtils.setCacheImageResource(SolteTroApplication.mContext, userHeadImage, R.drawable.mine_user_photo_default);
            UserManager.getInstance().setOldLoginState(UserManager.getInstance().isLogin());
            sign_btn.setText("立刻签到");
            all_points.setText("0");
        }
        if (UserManager.getInstance().isLoginByThird()) {
            // Clearing the flag first means this third-party rendering runs once per completed
            // third-party login.
            UserManager.getInstance().setLoginByThird(false);
            userName.setText("");
            // The qq and wx caches are refilled from UserManager before initUserMassageByThird
            // reads them; the sina fields are left as they are.
            head = UserManager.getInstance().head;
            qqName = UserManager.getInstance().qqName;
            sex = UserManager.getInstance().sex;
            wxhead = UserManager.getInstance().wxhead;
            wxName = UserManager.getInstance().wxName;
            wxsex = UserManager.getInstance().wxsex;
            initLoginFinishByThirdLayout();
            initUserMassageByThird();
        }
        if (UserManager.getInstance().isLogin()) {
            // The reply arrives on upDatehandler as 100, which chains to the album update check
            // that may send 5.
            SubscribeManager sm = SubscribeManager.getInstance();
            sm.refresh(upDatehandler);
        }
    }

    /**
     * Does nothing when UserManager holds no user info. Otherwise it saves the whole info list to
     * userinfo.dat under the app base path, shows the photo and sets the chat photo, sex and name.
     * The display name falls back to register_name when nickname is empty. A non-empty qq_token
     * marks qq as bound and copies its token and id into UserManager.
     */
    private void initUserMassage() {
        if (UserManager.getInstance().getUserInfoData().size() > 0) {
            final UserInfoData mUserInfoData = (UserInfoData) UserManager.getInstance().getUserInfoData().get(0);
            String path = FileUtils.getAppBasePath() + "userinfo.dat";
            ObjectUtils.saveObjectData(UserManager.getInstance().getUserInfoData(), path);
            setHeadView(mUserInfoData.photo);
            UserManager.getInstance().setChatPhoto(mUserInfoData.photo);
            UserManager.getInstance().setChatSex(mUserInfoData.sex);
            if (TextUtils.isEmpty(mUserInfoData.nickname)) {
                UserManager.getInstance().setChatName(mUserInfoData.register_name);
                userName.setText(mUserInfoData.register_name);
            } else {
                UserManager.getInstance().setChatName(mUserInfoData.nickname);
                userName.setText(mUserInfoData.nickname);
            }

            if (TextUtils.isEmpty(mUserInfoData.sina_weibo_token)) {
                isAutoLogin = false;
            }
            if (!TextUtils.isEmpty(mUserInfoData.qq_token)) {// 用户绑定了qq
                UserManager.getInstance().setBindQQ(true);
                UserManager.getInstance().qqtoken = mUserInfoData.qq_token;
                UserManager.getInstance().openid = mUserInfoData.qq_id;
            }
        }
    }

    /**
     * Chooses a branch by login mode, and only when user info exists. The qq and wx branches
     * upload a profile built by getUploadData from the cached name and sex. They then show the
     * cached name and avatar, write nickname and photo back into the first UserInfoData, and pass
     * the avatar URL to CommUtils.DownAndUpFile. Any other mode is treated as sina: it shows
     * cached sina values when present, and fetches the screen name only when a token exists and
     * nothing is cached.
     */
    private void initUserMassageByThird() {
        if (UserManager.getInstance().getUserInfoData().size() > 0) {
            if (UserManager.getInstance().isQQLogin()) {
                userName.setText("");
                UserInfoData mUserInfoData = getUserInfoData();
                UserManager.getInstance().UpUserInfo(handler, getUploadData(qqName, sex), (BaseFragmentActivity) mContext);
                userName.setText(qqName);
                // Writes through to the shared first element, so the new nickname stays in
                // UserManager's list; the size check above guarantees it is not a throwaway
                // object.
                getUserInfoData().nickname = qqName;
                UserManager.getInstance().setChatName(qqName);
                UserManager.getInstance().setChatPhoto(head);
                UserManager.getInstance().setChatSex(sex);

                if (!TextUtils.isEmpty(mUserInfoData.qq_token)) {// 用户绑定了qq
                    UserManager.getInstance().setBindQQ(true);
                    UserManager.getInstance().qqtoken = mUserInfoData.qq_token;
                    UserManager.getInstance().openid = mUserInfoData.qq_id;
                }

                setHeadView(head);
                CommUtils.DownAndUpFile(head, (BaseFragmentActivity) mContext);
                getUserInfoData().photo = head;
            } else if (UserManager.getInstance().isWXLogin()) {
                userName.setText("");
                UserManager.getInstance().setChatName(wxName);
                UserManager.getInstance().setChatPhoto(wxhead);
                UserManager.getInstance().setChatSex(wxsex);
                UserManager.getInstance().UpUserInfo(handler, getUploadData(wxName, wxsex), (BaseFragmentActivity) mContext);

                userName.setText(wxName);
                getUserInfoData().nickname = wxName;
                setHeadView(wxhead);

                CommUtils.DownAndUpFile(wxhead, (BaseFragmentActivity) mContext);
                getUserInfoData().photo = wxhead;
            } else {
                UserInfoData mUserInfoData = getUserInfoData();
                if (!sinahead.equals("")) {
                    setHeadView(sinahead);
                }

                if (!sinaName.equals("")) {
                    userName.setText(sinaName);
                }
                // The result returns to handler as BindSuccessNoShowMessage or
                // BindFailedNoShowMessage; only the success case is handled.
                if (!TextUtils.isEmpty(mUserInfoData.sina_weibo_token) && TextUtils.isEmpty(sinahead) && TextUtils.isEmpty(sinaName)) {// 用户绑定了微博
                    UserManager.getInstance().setBind(true);
                    UserManager.getInstance().setOldBindState(true);

                    CommUtils.getWeiboScreenName(mContext, mUserInfoData.sina_weibo_token, mUserInfoData.sina_weibo_id, handler, BindSuccessNoShowMessage, BindFailedNoShowMessage);
                }
                if (!TextUtils.isEmpty(mUserInfoData.qq_token)) {// 用户绑定了qq
                    UserManager.getInstance().setBindQQ(true);
                    UserManager.getInstance().qqtoken = mUserInfoData.qq_token;
                    UserManager.getInstance().openid = mUserInfoData.qq_id;
                }
            }
        }
    }

    private void initLoginFinishByThirdLayout() {

        userName.setText("");
    }

    private void initLoginFinishLayout() {
        CommUtils.setCacheImageResource(SolteTroApplication.mContext, userHeadImage, R.drawable.mine_user_photo_default);
        userName.setText("");
    }

    /**
     * Returns the first stored UserInfoData, or a new empty one when the list is empty. Writes
     * made to that new object are not kept anywhere.
     */
    private UserInfoData getUserInfoData() {
        return UserManager.getInstance().getUserInfoData().size() > 0 ? (UserInfoData) UserManager.getInstance().getUserInfoData().get(0) : new UserInfoData();
    }

    /**
     * Stored profile values take priority over the third-party ones. Example: stored nickname ""
     * and sex "1", called with ("abc", "2"), gives unk "abc" and usx "1". Birthday, interest,
     * industry and occupation are always copied from the stored data.
     */
    private UploadUserInfoData getUploadData(String qqname, String sex) {
        UserInfoData mUserInfoData = getUserInfoData();
        UploadUserInfoData uploadData = new UploadUserInfoData();
        uploadData.unk = getUser_nick(qqname);
        uploadData.usx = getUser_sex(sex);
        uploadData.ubd = mUserInfoData.birthday;
        uploadData.uir = mUserInfoData.interest;
        uploadData.uit = mUserInfoData.industry;
        uploadData.uop = mUserInfoData.occupation;
        return uploadData;
    }

    /**
     * Requires a non-null stored nickname, since equals is called on it; an empty nickname selects
     * the given name.
     */
    private String getUser_nick(String qqname) {
        UserInfoData mUserInfoData = getUserInfoData();
        return !mUserInfoData.nickname.equals("") ? mUserInfoData.nickname : qqname;
    }

    /**
     * Same rule as getUser_nick, applied to sex.
     */
    private String getUser_sex(String sex) {
        UserInfoData mUserInfoData = getUserInfoData();
        return !mUserInfoData.sex.equals("") ? mUserInfoData.sex : sex;
    }

    /**
     * Runs once from init. Per login mode it seeds the cached profile fields: from the stored
     * UserInfoData for qq and sina, and from UserManager's wx fields for wx. It then renders the
     * profile and starts a subscription refresh. A logged-out user gets nothing, so the layout's
     * defaults stay.
     */
    private void initLogin() {
        UserManager um = UserManager.getInstance();
        if (um.isLogin()) {// 已经登陆，初始化头像、昵称。。。
            if (um.isQQLogin()) {
                UserInfoData mUserInfoData = getUserInfoData();
                qqName = mUserInfoData.nickname;
                head = mUserInfoData.photo;
                sex = mUserInfoData.sex;
                initUserMassageByThird();
            } else if (um.isSinaLogin()) {
                UserInfoData mUserInfoData = getUserInfoData();
                sinahead = mUserInfoData.photo;
                sinaName = mUserInfoData.nickname;
                sinasex = mUserInfoData.sex;
                initUserMassageByThird();
            } else if (um.isWXLogin()) {
                wxName = um.wxName;
                wxhead = um.wxhead;
                wxsex = um.wxsex;
                initUserMassageByThird();
            } else if (!um.isSinaLogin()) {
                initUserMassage();
            }
            SubscribeManager sm = SubscribeManager.getInstance();
            sm.refresh(upDatehandler);
        }
    }

    /**
     * Call order inside matters. A pending user-info change is refetched first, and its reply
     * comes back as 330 or 331 on handler. The download dot and the main activity's dot are then
     * updated. The mine_liantong entry is shown or hidden and its state queried. While logged in,
     * fresh task-detail and points requests are sent.
     */
    void onResume() {
        if (UserManager.getInstance().isChangeUserInfo()) {
            UserManager.getInstance().getUserInfo(handler, (BaseFragmentActivity) mContext);
            UserManager.getInstance().setChangeUserInfo(false);
        }

        if (DownLoadRecordManager.getInstance().isShowWarn()) {

            have_upData_download.setVisibility(View.VISIBLE);
            showPoint();
        } else {
            have_upData_download.setVisibility(View.GONE);
            // The main activity's dot is shared by downloads and subscriptions, so it is hidden
            // only when the subscription dot is hidden too.
            if (have_upData.getVisibility() != View.VISIBLE) {
                hidePoint();
            }

            if (UserManager.getInstance().isLogin()) {
                SubscribeManager sm = SubscribeManager.getInstance();
                // Album updates are checked only when no download warning is shown; a positive
                // result arrives as case 5.
                sm.checkAlubmHaveRefresh(upDatehandler, mContext);
            }
        }

        if (SolteTroConfig.isHaveLiantong()) {
            mine_liantong.setVisibility(View.VISIBLE);
            refreshLiantongState();
        } else {
            mine_liantong.setVisibility(View.GONE);
        }
        if (UserManager.getInstance().isLogin()) {
            loginLayout.setContentDescription("点击查看我的资料");
        } else {
            loginLayout.setContentDescription("点击登录优听客户端");
        }

        if (UserManager.getInstance().isLogin()) {// 已经登录
            // Each resume builds new page objects, so the handler cases always read the most
            // recent reply; task "1001" is the same id the sign-in click submits.
            taskPage = new GetTaskDetailPage(null, null, upDatehandler, null);
            taskPage.setShowWaitDialogState(false);
            taskPage.refresh("1001");

            page = new GetAccountInfoPage("", "", upDatehandler, null);
            page.setShowWaitDialogState(false);
            page.refresh("");

        }

    }

    /**
     * Handles subscription, task-detail, sign-in and points replies; the message codes come from
     * the page and manager classes.
     */
    private Handler upDatehandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Chains a completed subscription refresh into the album update check, whose
                // positive result is case 5.
                case 100:// 获取订阅更新的结果
                    Log.d("*", "获取更新数据完成");
                    SubscribeManager sm = SubscribeManager.getInstance();
                    sm.checkAlubmHaveRefresh(upDatehandler, mContext);
                    break;
                case 5:// 订阅有更新
                    Log.d("*", "有更新");
                    have_upData.setVisibility(View.VISIBLE);
                    showPoint();
                    break;
                case 6825:// 签到成功，刷新用户积分
                    // The label is switched to signed even when the result list is empty; only the
                    // points dialog and the points text need data.
                    if (submitPage != null && submitPage.mData != null && submitPage.mData.size() > 0) {
                        SubmitResultData mSubmitResultData = submitPage.mData.get(0);
                        DialogTask.showTaskResult(mContext, mSubmitResultData.task_points, "签到成功");
                        // The left_points value is concatenated with "" to give setText a string.
                        all_points.setText("" + mSubmitResultData.left_points);
                    }
                    LogUtils.x("签到成功");
                    sign_btn.setText("已签到");

                    break;
                case 6835:// 签到失败
                    LogUtils.x("签到失败");
                    if (mContext != null) {
                        CommUtils.showToast(mContext, "签到失败请重新点击签到");
                    }
                    break;
                case 6811:// 获取用户积分失败
                    Log.d("", "tmx:获取用户积分失败:");
                    break;
                case 6810:// 获取用户积分成功
                    // page is assigned in onResume before its request is sent, so it is set
                    // whenever this reply arrives.
                    if (page.mData != null && page.mData.size() > 0) {
                        TastUserInfo data = page.mData.get(0);
                        all_points.setText(data.left_points);
                    }
                    break;
                case 680:
                case 682:
                    // Codes 680 and 682 are treated alike: the label follows isFinish() of the
                    // first task detail, and nothing changes when there is no data.
                    if (taskPage != null && taskPage.mData != null && taskPage.mData.size() > 0) {
                        TaskDetailData data = taskPage.mData.get(0);
                        if (data.isFinish()) {
                            sign_btn.setText("已签到");
                        } else {
                            sign_btn.setText("立刻签到");
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Handles user-info, login and bind replies. Each case that hides the wait dialog casts the
     * context to SolteTroMainActivity.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (mContext == null) {
                return;
            }
            switch (msg.what) {
                case 331:// 获取用户信息失败
                    ((SolteTroMainActivity) mContext).hideWaitDialog();
                    break;
                case 330:// 获取用户信息成功
                    ((SolteTroMainActivity) mContext).hideWaitDialog();
                    // Replaces the stored user info with the fetched page data, copies the first
                    // entry's sina token and id into UserManager, then renders by the saved login
                    // mode.
                    UserManager.getInstance().setUserInfoData(UserManager.getInstance().getmUserInfoPageData());
                    // 获得token、id
                    if (UserManager.getInstance().getUserInfoData().size() > 0) {
                        UserInfoData mUserData = (UserInfoData) UserManager.getInstance().getUserInfoData().get(0);
                        UserManager.getInstance().setToken(mUserData.sina_weibo_token);
                        UserManager.getInstance().setuID(mUserData.sina_weibo_id);
                    }

                    if (UserManager.getInstance().isMyLoginByThird()) {
                        initUserMassageByThird();
                    } else {
                        initUserMassage();
                    }
                    break;
                case 1331:// 登录失败
                    ((SolteTroMainActivity) mContext).hideWaitDialog();
                    break;
                case 1330:// 登录成功
                    ((SolteTroMainActivity) mContext).hideWaitDialog();
                    // The qqLogin preference decides which login mode is recorded. The first
                    // entry's register and chat credentials are written out before a user-info
                    // fetch that ends in 330.
                    UserManager.getInstance().setUserInfoData(UserManager.getInstance().getLoginPageData());
                    ArrayList<UserInfoData> loginData = UserManager.getInstance().getLoginPageData();
                    if (preferences.getBoolean("qqLogin", false)) {
                        UserManager.getInstance().setQQLogin(true);
                    } else {
                        UserManager.getInstance().setSinaLogin(true);
                    }
                    if (loginData != null) {
                        if (loginData.size() > 0) {
                            UserInfoData mUserInfoData = loginData.get(0);
                            PrefUtils.setPrefString(mContext, "userName", mUserInfoData.register_name);

                            CommUtils.WriteRegisterINFO(mUserInfoData.register_name, mUserInfoData.resister_password, "0", "0", "1");
                            CommUtils.writeHuanXinINFO(mUserInfoData.chatroom_username, mUserInfoData.chatroom_password, "0", "0", "1");
                            UserManager.getInstance().getUserInfo(handler, (BaseFragmentActivity) mContext);
                        }
                        // These run whenever loginData is non-null, even when it is empty and no
                        // user info was fetched.
                        UserManager.getInstance().setLogin(true);
                        UserManager.getInstance().setOldLoginState(true);
                        UserManager.getInstance().setMyLoginByThird(true);
                        initLoginFinishByThirdLayout();
                        SubscribeManager sm = SubscribeManager.getInstance();
                        sm.refresh(upDatehandler);
                    }
                    if (!isAutoLogin) {
                        LogUtils.ShowToast(mContext, mContext.getString(R.string.LoginSucceed), 1);
                    }
                    break;
                // Fills the sina cache from the Bundle keys, then mirrors the values into the chat
                // profile, the first UserInfoData, the header and an uploaded profile. The avatar
                // URL is also passed to DownAndUpFile.
                case BindSuccessNoShowMessage:// ID绑定成功，不提示成功信息
                    ((SolteTroMainActivity) mContext).hideWaitDialog();
                    Bundle b1 = msg.getData();
                    sinahead = b1.getString("profile_image_url");
                    sinaName = b1.getString("screen_name");
                    sinasex = b1.getString("sex");

                    UserManager.getInstance().setChatName(sinaName);
                    UserManager.getInstance().setChatPhoto(sinahead);
                    UserManager.getInstance().setChatSex(sinasex);

                    getUserInfoData().photo = sinahead;
                    getUserInfoData().nickname = sinaName;
                    getUserInfoData().sex = sinasex;
                    userName.setText(sinaName);
                    setHeadView(sinahead);
                    UserManager.getInstance().UpUserInfo(handler, getUploadData(b1.getString("screen_name"), b1.getString("sex")), (BaseFragmentActivity) mContext);

                    CommUtils.DownAndUpFile(b1.getString("profile_image_url"), (BaseFragmentActivity) mContext);
                    if (b1 != null) {
                        if (userName.getText().toString().equals("")) {
                            userName.setText(b1.getString("screen_name"));
                            getUserInfoData().nickname = b1.getString("screen_name");
                        }
                        final UserInfoData mUserInfoData = getUserInfoData();
                        if (mUserInfoData.photo.equals("")) {
                            setHeadView(b1.getString("profile_image_url"));
                            getUserInfoData().photo = b1.getString("profile_image_url");
                        }
                    }
                    break;
                case LoginSuccess:// 登陆成功
                    ((SolteTroMainActivity) mContext).hideWaitDialog();
                    UserManager.getInstance().getUserInfo(handler, (BaseFragmentActivity) mContext);
                    UserManager.getInstance().setLogin(true);
                    UserManager.getInstance().setOldLoginState(true);
                    // Shows the default avatar and a blank name until the user-info reply repaints
                    // them.
                    initLoginFinishLayout();
                    SubscribeManager sm = SubscribeManager.getInstance();
                    sm.refresh(upDatehandler);
                    break;
                case 1001:// 网络异常
                    if (msg.arg1 != 1) {
                        int error = msg.arg1;

                    }
                default:
                    break;
            }
        }
    };

    /**
     * Overrides dispatchMessage, not handleMessage: the default handleMessage does nothing, so the
     * switch after super is what runs.
     */
    private Handler unicomHandler = new Handler() {

        @Override
        public void dispatchMessage(android.os.Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case 6601:
                    LogUtils.d("LiantongConfigPage.MSG_WHAT_OK");
                    // 6601 is the config success code, per its log text. The entry's visibility is
                    // re-evaluated from SolteTroConfig, and the state is queried again when the
                    // entry is visible.
                    if (SolteTroConfig.isHaveLiantong()) {
                        mine_liantong.setVisibility(View.VISIBLE);
                        refreshLiantongState();
                    } else {
                        mine_liantong.setVisibility(View.GONE);
                    }
                    break;
                case 1310:
                    if (mUnicomDataPackagePage != null && mUnicomDataPackagePage.mData != null) {
                        LogUtils.d("doUnicomDataPackagePage.MSG_WHAT_OK " + mUnicomDataPackagePage.mData.isFreeCurrentMonth());
                        // Saves the isFreeCurrentMonth result, then reloads the config so
                        // updateLiantongUI reads the saved value.
                        if (mUnicomDataPackagePage.mData.isFreeCurrentMonth()) {
                            mUnicomDataPackagePage.mData.save(true);
                        } else {
                            mUnicomDataPackagePage.mData.save(false);
                        }
                        SolteTroConfig.updateLTConfig();
                        updateLiantongUI();
                    }
                    break;
                case 6611:
                    LogUtils.d("LiantongConfigPage.MSG_WHAT_FAIL");
                    break;
            }

        }

    };

    /**
     * SolteTroConfig.isAllow picks which suffix string follows the common label text.
     */
    private void updateLiantongUI() {
        if (SolteTroConfig.isAllow) {
            mTextView_liantong.setText(mContext.getResources().getString(R.string.mine_liantong_str) + mContext.getResources().getString(R.string.mine_liantong_str_1));
        } else {
            mTextView_liantong.setText(mContext.getResources().getString(R.string.mine_liantong_str) + mContext.getResources().getString(R.string.mine_liantong_str_2));
        }
    }

    /**
     * Guarded by the null check, so the config request goes out once per view even if called
     * again.
     */
    private void refreshisHaveLT() {
        if (mLiantongConfigPage == null) {
            mLiantongConfigPage = new LiantongConfigPage(unicomHandler, (BaseFragmentActivity) mContext);
            mLiantongConfigPage.setShowWaitDialogState(false);
            mLiantongConfigPage.refresh("");
        }
    }

    /**
     * Updates the label at once from the stored config, then sends a "query" request. The 1310
     * reply saves the answer and updates the label again.
     */
    private void refreshLiantongState() {
        SolteTroConfig.updateLTConfig();
        updateLiantongUI();
        if (mUnicomDataPackagePage == null) {
            mUnicomDataPackagePage = new doUnicomDataPackagePage(unicomHandler, (BaseFragmentActivity) mContext);
            mUnicomDataPackagePage.setShowWaitDialogState(false);
        }
        doUnicomDataPackagePage.upDoUnicomDataPackagePageData upData = new doUnicomDataPackagePage.upDoUnicomDataPackagePageData();
        upData.uca = "query";
        mUnicomDataPackagePage.refresh(upData);
    }

    /**
     * The view's only teardown step: unregisters the broadcast receiver.
     */
    void onDestroy() {
        unregisterReceiver();
    }

    /**
     * Loads the URL through ImageLoader with the application's DJ display options; it does nothing
     * before the avatar view is bound.
     */
    public void setHeadView(String url) {
        if (userHeadImage != null) {
            ImageLoader.getInstance().displayImage(url, userHeadImage, SolteTroApplication.getDjOption());
        }
    }

    /**
     * Only an SolteTroMainActivity context has the indicator; other contexts are ignored.
     */
    public void showPoint() {
        if (mContext instanceof SolteTroMainActivity) {
            SolteTroMainActivity mainActivity = (SolteTroMainActivity) mContext;
            mainActivity.showUpDate();
        }
    }

    /**
     * Mirrors showPoint; callers decide when no dot source remains.
     */
    public void hidePoint() {
        if (mContext instanceof SolteTroMainActivity) {
            SolteTroMainActivity mainActivity = (SolteTroMainActivity) mContext;
            mainActivity.hideUpDate();
        }
    }

    /**
     * Unlike initView, this also hides the chat entry when the room id is empty, so it can follow
     * a config change in either direction.
     */
    public void showChatRoom() {
        String room_id = GetConf.getInstance().getSoltetroRoomId();
        if (!TextUtils.isEmpty(room_id)) {
            if (mine_chat != null) {
                mine_chat.setVisibility(View.VISIBLE);
            }
        } else {
            if (mine_chat != null) {
                mine_chat.setVisibility(View.GONE);
            }
        }
    }
}
