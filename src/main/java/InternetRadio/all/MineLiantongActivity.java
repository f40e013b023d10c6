/*
 * Runs the subscribe screen for a monthly data-package plan as a small state machine. mState picks
 * which layout and which main-button label updateLayout shows: 0 start, 1 enter a number, 2
 * confirm a detected number, 3 subscribed, 4 enter the SMS code. The main button moves the state
 * on by calling mApi, whose replies arrive as JSON strings in mHandler messages. A detected number
 * goes getUnikey, getToken, tryOrder, while a typed number goes getSMS, tryOrederBySMS, and both
 * end in onOrderResult, which saves the local state through LTKeeper and reports it to the server
 * through doUnicomDataPackagePage. The refresh action runs a second chain on mLTApi2 and mHandler2
 * that ends in onLTQuery, sharing mUnikey, mToken, mPhoneNum and the wait dialog with the ordering
 * flow.
 */
package InternetRadio.all;

import InternetRadio.all.lib.SolteTroApplication;
import InternetRadio.all.lib.BaseSecondFragmentActivity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.soltetro.protocol.doUnicomDataPackageData;
import cn.soltetro.protocol.doUnicomDataPackagePage;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.SolteTroConfig;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;

import com.liantong.LTApi;
import com.liantong.LTKeeper;
import com.liantong.LTState;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联通和包月
 * 
 */
public class MineLiantongActivity extends BaseSecondFragmentActivity
{
    /**
     * Message code for the resend countdown tick; mHandler reposts it once a second until
     * mCountdown reaches zero, and stopCountdown removes any pending one.
     */
    public static final int MSG_WHAT_COUNTDOWN = 10010;

    private LinearLayout mLayout_0;    // 联通和包月布局
    private LinearLayout mLayout_1;    // +86 布局
    private LinearLayout mLayout_2;
    private LinearLayout mLayout_3;    // 输入验证码布局
    private TextView mTextView_1;    // 按钮1
    private TextView mTextView_2;
    private TextView mTextView_3;
    private TextView mTextView_code; // 重新获取验证码
    private TextView mTextView_phone;

    private EditText mEditText_phoneNum; // 输入手机号
    private EditText mEditText_code; //输入验证码

    private ImageView mImageView;    // 订购成功图片

    private Dialog_Liantong mDialog; //提示框
    private Dialog_wait mDialog_wait; //等待框
    
    private Button mButton; // 退订按钮
    
    private LTApi mApi; // Liantong API;
    private LTApi mLTApi2; //用于检测连通包月状态
    private doUnicomDataPackagePage mUnicomDataPackagePage;
    private doUnicomDataPackagePage mUnicomDataPackagePage2;
    private String mUnikey = "";
    private String mPhoneNum = "";
    private String mToken = "";
    private String mAPN = "";
    private String IMSI = "";
    private String IMEI = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        LogUtils.DebugLog("onCreate " + this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liantong);
        initUI();
        // All replies of mApi go to mHandler; the refresh check uses its own LTApi (mLTApi2), so
        // its replies go to mHandler2 and take the query path instead.
        mApi = new LTApi(this, mHandler);
    }

    /**
     * Page state read by updateLayout and xmlClick: 0 start, 1 typing a number, 2 confirming a
     * number taken from the token, 3 subscribed, 4 typing the SMS code. It starts at 0 and changes
     * only in the handlers, clicks and onResume below.
     */
    private int mState = 0;

    /**
     * Handles the status query reply from the refresh chain. returnCode stays "-1" when the key is
     * missing or unreadable, so such a reply takes the error branch and shows the message followed
     * by （-1）.
     */
    protected void onLTQuery(JSONObject jo)
    {
        String returnCode = "-1";
        try
        {
            returnCode = jo.getString("returnCode");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        if (returnCode.equals("000000"))
        {
            // Stays false unless subedProducts holds the entry with the matching productId and its
            // status is "1"; a missing array or a parse error also leaves it false, which counts
            // as unsubscribed.
            boolean sub = false;
            try
            {
                JSONArray ja = jo.getJSONArray("subedProducts");
                for (int i = 0; i < ja.length(); i++)
                {
                    JSONObject jo1 = ja.getJSONObject(i);
                    // Only the first matching entry is checked, because the loop stops there.
                    if (jo1.getString("productId").equals("0000001196"))
                    {
                        sub = jo1.getString("status").equals("1"); //判断包月状态
                        break;
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            // updateLocalKeeper(false) does nothing, so a query that finds no subscription leaves
            // the saved local state as it was. Only the server report below tells the server it is
            // unsubscribed; its reply (unicomHandler2) tells the user, and the page stays unsubscribed.
            updateLocalKeeper(sub);
            if (sub)
                upOrderState("subscribe"); // 向服务器报告订购状态
            else
                upOrderState2("unsubscribe");
        }
        else
        {
            mDialog_wait.hide();
            mDialog.show(getResources().getString(R.string.liantong_tip_str_11) + "（" + returnCode + "）");
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Removes any pending countdown tick so mHandler no longer updates mTextView_code after
        // the activity is gone.
        stopCountdown();
    }

    // 启动发送验证码倒计时
    protected void startCountdown()
    {
        // Clears a tick that may still be queued so two countdowns never run at once; otherwise
        // each would decrement mCountdown and the number would fall twice a second.
        stopCountdown();
        // Trace: the label shows 60, the first tick a second later shows 59, and after the 60th
        // tick mCountdown hits 0 and the resend label is re-enabled, so the user waits about 60
        // seconds.
        mCountdown = 60;
        mTextView_code.setClickable(false);
        mTextView_code.setEnabled(false);
        mTextView_code.setText("重发（" + mCountdown + "）");
        mHandler.sendEmptyMessageDelayed(MSG_WHAT_COUNTDOWN, 1000);
    }

    // 停止发送验证码倒计时
    protected void stopCountdown()
    {
        mHandler.removeMessages(MSG_WHAT_COUNTDOWN);
        // Resetting to 60 here means a later start always begins from a full minute.
        mCountdown = 60;
    }

    /**
     * Shared result handler for both order paths (messages 994 and 997). It stops the countdown
     * first, so after a failure in state 4 the resend label has to be re-enabled by hand below or
     * it would stay disabled.
     */
    protected void onOrderResult(JSONObject jo)
    {
        LogUtils.d("onOrderResult " + jo);

        stopCountdown();

        String returnCode = JsonUtils.getString(jo, "returnCode");

        // A four-digit and a six-digit success code are both accepted; either moves the page to
        // state 3, saves the local state and reports "subscribe" to the server.
        if (returnCode.equals("0000") || returnCode.equals("000000"))
        {
            mState = 3;
            updateLayout();
            updateLocalKeeper(true);
            upOrderState("subscribe"); // 向服务器报告订购状态
        }
        else
        {
            if (returnCode.equals("803009")) //已订购
            {
                // An already-subscribed reply is treated like success, with an extra dialog
                // telling the user.
                mDialog.show(R.string.liantong_tip_str_9);
                mState = 3;
                updateLayout();
                updateLocalKeeper(true);
                upOrderState("subscribe"); // 向服务器报告订购状态
            }
            else
            {
                // Only the failure branch hides the wait dialog here; in the success branches it
                // stays open until unicomHandler receives the server's reply.
                mDialog_wait.hide();
                if (mState == 4)
                {
                    mTextView_code.setText("重发");
                    mTextView_code.setClickable(true);
                    mTextView_code.setEnabled(true);
                }
                String description = JsonUtils.getString(jo, "description");
                // In the code-entry state, a 770002 reply with a description shows that text
                // alone; every other failure shows the generic message with code and description,
                // so code 1 with description d ends in "(1:d)".
                if (mState == 4 && returnCode.equals("770002") && !TextUtils.isEmpty(description))
                {
                    mDialog.show(description);
                }
                else
                {
                    mDialog.show(getResources().getString(R.string.liantong_tip_str_3) + "(" + returnCode + ":" + description + ")");
                }
            }
        }

    }

    /**
     * Saves the phone number, IMEI and IMSI with isAllow set, then reloads the config, so
     * SolteTroConfig.isAllow can be true in onResume. Passing false does nothing.
     */
    private void updateLocalKeeper(boolean b)
    {
        if (b)
        {
            LTState state = new LTState();
            state.phoneNumber = mPhoneNum;
            // IMEI and IMSI are fetched from SolteTroApplication only while the fields are empty
            // and then kept for later saves.
            if (TextUtils.isEmpty(IMEI))
            {
                IMEI = SolteTroApplication.getImei();
            }
            if (TextUtils.isEmpty(IMSI))
            {
                IMSI = SolteTroApplication.getImsi();
            }
            state.IMEI = IMEI;
            state.IMSI = IMSI;
            state.isAllow = b;
            LTKeeper.saveSate(state);
            SolteTroConfig.updateLTConfig();
        }
    }

    private void onQuery(doUnicomDataPackageData data)
    {
        LTState ltState = new LTState();
    }

    /**
     * 向服务器报告订购状态
     * 
     * @param uca
     */
    private void upOrderState(String uca)
    {
        // The page object is created on first use and then reused; its replies go to
        // unicomHandler, which moves to state 3 on 1310 and hides the wait dialog on any reply.
        if (mUnicomDataPackagePage == null)
        {
            mUnicomDataPackagePage = new doUnicomDataPackagePage(unicomHandler, this);
            // The page shows no wait dialog of its own; this activity's mDialog_wait is closed in
            // unicomHandler instead.
            mUnicomDataPackagePage.setShowWaitDialogState(false);
        }
        doUnicomDataPackagePage.upDoUnicomDataPackagePageData data = new doUnicomDataPackagePage.upDoUnicomDataPackagePageData();
        data.uca = uca;
        mUnicomDataPackagePage.refresh(data);
    }

    /**
     * Same as upOrderState but with a separate page object whose replies go to unicomHandler2, so
     * the "unsubscribe" report from onLTQuery produces tips for the user instead of changing the
     * state.
     */
    private void upOrderState2(String uca)
    {
        if (mUnicomDataPackagePage2 == null)
        {
            mUnicomDataPackagePage2 = new doUnicomDataPackagePage(unicomHandler2, this);
            mUnicomDataPackagePage2.setShowWaitDialogState(false);
        }
        doUnicomDataPackagePage.upDoUnicomDataPackagePageData data = new doUnicomDataPackagePage.upDoUnicomDataPackagePageData();
        data.uca = uca;
        mUnicomDataPackagePage2.refresh(data);
    }

    private void initUI()
    {
        initTitleBar();        // 初始化返回按钮(titlebar)
        setTitle(R.string.liantong_title); // 设置标题

        mLayout_0 = (LinearLayout) findViewById(R.id.liantong_l_1);
        mLayout_1 = (LinearLayout) findViewById(R.id.liantong_l_2);
        mLayout_2 = (LinearLayout) findViewById(R.id.liantong_l_3);
        mLayout_3 = (LinearLayout) findViewById(R.id.liantong_l_4);

        mTextView_1 = (TextView) findViewById(R.id.liantong_btn_tv);
        mTextView_2 = (TextView) findViewById(R.id.liantong_tv_1);
        mTextView_3 = (TextView) findViewById(R.id.liantong_tv_2);
        mTextView_code = (TextView) findViewById(R.id.liantong_btn_code_tv);
        // The resend label starts disabled; it is enabled only when the countdown ends or when a
        // code order fails in state 4.
        mTextView_code.setClickable(false);
        mTextView_code.setEnabled(false);
        mTextView_phone = (TextView) findViewById(R.id.liantong_phone_tv);
        mImageView = (ImageView) findViewById(R.id.liantong_succes_iv);

        StringBuilder sb1 = new StringBuilder(getResources().getString(R.string.liantong_str_3));
        mTextView_2.setText(CommUtils.getBigText(sb1, 2, 4, 25));

        mEditText_phoneNum = (EditText) findViewById(R.id.liantong_phone_ev);
        mEditText_code = (EditText) findViewById(R.id.liantong_code_ev);

        mDialog = new Dialog_Liantong(this);
        mDialog_wait = new Dialog_wait(this);
        mDialog_wait.setCancel(false); //设置false后，按返回键不能停止进度框
        mDialog_wait.setCanceledOnTouchOutside(false); //设置false后，点击进度框不能停止进度框

        mButton = (Button) findViewById(R.id.liantong_unsubscribe);  // 退订
    }

    /**
     * Dispatches clicks by view id. The main button (liantong_btn_tv) closes the page in state 3;
     * in any other state it first needs mobile data or Wi-Fi and the expected operator, then acts
     * on mState.
     */
    public void xmlClick(View v)
    {
        switch (v.getId())
        {
        case R.id.liantong_btn_tv:
            if (mState == 3)
                ActivityUtils.finishActivity(this);
            else
            {
                if (!(CommUtils.isConnectGPRS(this) || CommUtils.isConnectWifi(this)))
                {
                    mDialog.show(R.string.liantong_tip_str_10);
                    break;
                }
                if(!isLiantongSim())
                {
                    break;
                }
                if (mState == 0)
                {
                    // The automatic number lookup is started only over mobile data; with Wi-Fi
                    // alone the page goes straight to manual entry (state 1).
                    if (CommUtils.isConnectGPRS(this))
                        getPhone();
                    else
                    {
                        mState = 1;
                        updateLayout();
                    }
                }
                else if (mState == 2)
                {
                    // Orders with the token obtained in the 993 reply; the outcome arrives as
                    // message 994.
                    mDialog_wait.show(mHandler);
                    mApi.tryOrder(mToken);
                }
                else if (mState == 1)
                {
                    trySendCode();
                }
                else if (mState == 4)
                {
                    String code = mEditText_code.getText().toString();
                    if (TextUtils.isEmpty(code))
                    {
                        Toast.makeText(this, R.string.liantong_tip_str_8, Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        mDialog_wait.show(mHandler);
                        // Orders with the typed number and code; the outcome arrives as message
                        // 997.
                        mApi.tryOrederBySMS(mPhoneNum, code);
                    }
                }
            }
            break;
        // Goes back to manual entry and clears the number, unikey and token, so nothing from the
        // earlier number carries over into the next order.
        case R.id.liantong_btn_change_tv:
            mState = 1;
            mPhoneNum = "";
            mUnikey = "";
            mToken = "";
            updateLayout();
            break;
        // Resends the SMS code; the number field is read again, so an edited number is used.
        case R.id.liantong_btn_code_tv:
            trySendCode();
            break;
        // The refresh check runs only over mobile data, otherwise a tip is shown; it queries the
        // status through mLTApi2.
        case R.id.liantong_refresh_iv:
            if(isLiantongSim())
            {
                if (CommUtils.isConnectGPRS(this))
                {
                    refreshLT();
                }
                else
                {
                    mDialog.show(R.string.liantong_tip_str_13);
                }
            }
            break;
        case R.id.liantong_about:
            ActivityUtils.startActivity(this, MineLiantongRulesActivity.class);
            break;
        case R.id.liantong_unsubscribe: // 退订
            // Uses the saved config flag rather than mState, so the unsubscribe page opens only
            // when the local state was saved as allowed.
            if(!SolteTroConfig.isAllow)     //未订购
            {
                CommUtils.showToast(this, R.string.liantong_tip_str_6);
            }
            else
            {
                ActivityUtils.startActivity(this, MineLiantongUnsubscribeActivity.class);
            }
            break;
        }
    }
    
    /**
     * 刷新连通包月信息
     */
    private void refreshLT()
    {
        // mLTApi2 is created once and reused; its replies go to mHandler2, which chains unikey,
        // token and query, ending in onLTQuery.
        if(mLTApi2 == null)
        {
            mLTApi2 = new LTApi(this, mHandler2);
        }
        
        mLTApi2.getUnikey();
    }

    private boolean isLiantongSim()
    {
        // Compares the operator name from SolteTroApplication with a fixed string; on a mismatch a
        // new dialog is shown each time and false makes the caller stop.
        if (!SolteTroApplication.getOperatorsType().equals("China Unicom"))
        {
            Dialog_Liantong dialog = new Dialog_Liantong(MineLiantongActivity.this);
            dialog.show(R.string.liantong_tip_str_1);
            return false;
        }
        return true;
    }

    private void getPhone()
    {
        // Starts the automatic path: message 991 then requests the token and network info, and
        // message 993 fills mPhoneNum and moves to state 2.
        mDialog_wait.show(mHandler);
        mApi.getUnikey();
    }

    private void trySendCode()
    {
        String phoneNum = mEditText_phoneNum.getText().toString();

        if (!isMobileNO(phoneNum))
        {
            Toast.makeText(this, R.string.liantong_tip_str_7, Toast.LENGTH_SHORT).show();
        }
        else
        {
            // The number is stored only once it passes isMobileNO, so mPhoneNum holds the last
            // number a code was requested for.
            mPhoneNum = phoneNum;
            mDialog_wait.show(mHandler);
            // The reply arrives as message 996, which on success moves to state 4 and starts the
            // resend countdown.
            mApi.getSMS(mPhoneNum, true);
        }
    }

    /**
     * 验证手机格式
     */
    public boolean isMobileNO(String mobiles)
    {
        // Accepts 11 characters starting with "1", or 14 characters starting with "+861"; "1"
        // followed by ten digits passes, while 12 or 13 characters always fail. Only length and
        // prefix are checked, not whether the rest are digits.
        if (TextUtils.isEmpty(mobiles) || mobiles.length() < 11)
            return false;
        if (mobiles.length() == 11)
            return mobiles.startsWith("1");
        else if (mobiles.length() == 14 && mobiles.startsWith("+861"))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // A saved allowed state overrides whatever step the page was in and shows the unsubscribe
        // button; otherwise mState is kept, so returning from another page restores the same step.
        if (SolteTroConfig.isAllow)
        {
            mState = 3;
            mButton.setVisibility(View.VISIBLE);
        }
        else
        {
            mButton.setVisibility(View.INVISIBLE);
        }

        updateLayout();
    }

    /**
     * Shows one of the four layouts, or only the success image in state 3, and sets the main
     * button label for the state; states 2 and 3 also show mPhoneNum. Any other mState value
     * leaves the views unchanged.
     */
    private void updateLayout()
    {
        if (mState == 0)
        {
            mLayout_0.setVisibility(View.VISIBLE);
            mLayout_1.setVisibility(View.GONE);
            mLayout_2.setVisibility(View.GONE);
            mLayout_3.setVisibility(View.GONE);
            mImageView.setVisibility(View.GONE);
            mTextView_1.setText(R.string.liantong_btn_str_1);
        }
        else if (mState == 1)
        {
            mLayout_0.setVisibility(View.GONE);
            mLayout_1.setVisibility(View.VISIBLE);
            mLayout_2.setVisibility(View.GONE);
            mLayout_3.setVisibility(View.GONE);
            mImageView.setVisibility(View.GONE);
            mTextView_1.setText(R.string.liantong_btn_str_2);
        }
        else if (mState == 2)
        {
            mLayout_0.setVisibility(View.GONE);
            mLayout_1.setVisibility(View.GONE);
            mLayout_2.setVisibility(View.VISIBLE);
            mLayout_3.setVisibility(View.GONE);
            mImageView.setVisibility(View.GONE);
            mTextView_phone.setText(mPhoneNum);
            mTextView_1.setText(R.string.liantong_btn_str_4);
        }
        else if (mState == 3)
        {
            mLayout_0.setVisibility(View.GONE);
            mLayout_1.setVisibility(View.GONE);
            mLayout_2.setVisibility(View.GONE);
            mLayout_3.setVisibility(View.GONE);
            mImageView.setVisibility(View.VISIBLE);
            mTextView_phone.setText(mPhoneNum);
            mTextView_1.setText(R.string.liantong_btn_str_6);
        }
        else if (mState == 4)
        {
            mLayout_0.setVisibility(View.GONE);
            mLayout_1.setVisibility(View.GONE);
            mLayout_2.setVisibility(View.GONE);
            mLayout_3.setVisibility(View.VISIBLE);
            mImageView.setVisibility(View.GONE);
            mTextView_1.setText(R.string.liantong_btn_str_1);
        }
    }

    /**
     * Receives the countdown ticks and every mApi reply; replies carry a JSON string in msg.obj,
     * which each case parses on its own.
     */
    private Handler mHandler = new Handler()
    {
        public void dispatchMessage(Message msg)
        {
            super.dispatchMessage(msg);
            switch (msg.what)
            {
            case MSG_WHAT_COUNTDOWN: // 计时
                mCountdown--;
                // At zero the label becomes plain resend and is re-enabled; no further tick is
                // posted, so the countdown ends by itself.
                if (mCountdown <= 0)
                {
                    mTextView_code.setText("重发");
                    mTextView_code.setClickable(true);
                    mTextView_code.setEnabled(true);
                }
                else
                {
                    mTextView_code.setText("重发（" + mCountdown + "）");
                    mHandler.sendEmptyMessageDelayed(MSG_WHAT_COUNTDOWN, 1000);
                }
                break;
            case 991: // 获取unikey
                if (msg.obj != null)
                {
                    try
                    {
                        JSONObject jo = new JSONObject((String) msg.obj);
                        if (jo.getString("returnCode").equals("000000"))
                        {
                            LogUtils.d("LTApi.MSG_WHAT_UNIKEY json: " + jo);
                            mUnikey = JsonUtils.getString(jo, "unikey");
                            // Token and network info are requested together, but only the token
                            // reply (993) moves the page on; 992 just records the APN.
                            mApi.getToken(mUnikey);
                            mApi.getNet(mUnikey);
                        }
                        else
                        {
                            mDialog_wait.hide();
                            mDialog.show(R.string.liantong_tip_str_11);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                break;
            case 992: // 获取网络信息
                if (msg.obj != null)
                {
                    try
                    {
                        JSONObject jo = new JSONObject((String) msg.obj);
                        LogUtils.d("LTApi.MSG_WHAT_GETNET json: " + jo);
                        mAPN = jo.getString("apn");
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                break;
            case 993: // 获取token
                if (msg.obj != null)
                {
                    try
                    {
                        JSONObject jo = new JSONObject((String) msg.obj);
                        LogUtils.d("LTApi.MSG_WHAT_GETTOKEN returnCode: " + JsonUtils.getString(jo, "returnCode"));
                        if (jo.getString("returnCode").equals("000000"))
                        {
                            JSONObject jo2 = jo.getJSONObject("token");
                            mToken = jo2.getString("access_token");
                            // The phone number comes from the token reply, so state 2 shows and
                            // orders the number returned there rather than a typed one.
                            mPhoneNum = jo2.getString("callNumber");
                            mState = 2;
                            updateLayout();
                        }
                        else
                        {
                            mDialog_wait.hide();
                            mDialog.show(R.string.liantong_tip_str_11);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                // Runs for every token reply, including success, because the next step waits for
                // the user to press the order button.
                mDialog_wait.hide();
                break;
            case 994: // 订购结果
                if (msg.obj != null)
                {
                    try
                    {
                        JSONObject jo = new JSONObject((String) msg.obj);
                        LogUtils.d("LTApi.MSG_WHAT_ORDER json: " + jo);
                        onOrderResult(jo);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                break;
            case 996: // 获取验证码结果
                mDialog_wait.hide();
                if (msg.obj != null)
                {
                    try
                    {
                        JSONObject jo = new JSONObject((String) msg.obj);
                        // Only a success code breaks out early; a null obj, another code or a
                        // parse error all fall through to the failure dialog below.
                        if (jo.getString("returnCode").equals("000000"))
                        {
                            mState = 4;
                            updateLayout();
                            startCountdown();
                            break;
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                mDialog.show(R.string.liantong_tip_str_3);
                break;
            case 997: // 验证码订购结果
                if (msg.obj != null)
                {
                    try
                    {
                        JSONObject jo = new JSONObject((String) msg.obj);
                        LogUtils.d("LTApi.MSG_WHAT_OREDERWITHCODE json: " + jo);
                        onOrderResult(jo);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                break;
            // Both codes are handled the same way: the generic failure dialog is shown and the
            // wait dialog is closed.
            case 123:
            case 990:
                mDialog.show(R.string.liantong_tip_str_3);
                mDialog_wait.hide();
                break;
            }
        }
    };
    
    /**
     * Handles the refresh chain on mLTApi2: unikey (991), then token (993), then the status query
     * (999) passed to onLTQuery. It writes the same mUnikey, mToken and mPhoneNum fields as the
     * ordering flow, so a refresh replaces any number detected or typed earlier.
     */
    private Handler mHandler2 = new Handler()
    {
        public void dispatchMessage(Message msg)
        {
            super.dispatchMessage(msg);
            switch (msg.what)
            {
            case 123:
            case 990:
                mDialog.show(R.string.liantong_tip_str_3);
                mDialog_wait.hide();
                break;
            case 999: // 查询订购状态结果
                if (msg.obj != null)
                {
                    try
                    {
                        JSONObject jo = new JSONObject((String) msg.obj);
                        onLTQuery(jo);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                break;
            case 991: // 获取unikey
                if (msg.obj != null)
                {
                    try
                    {
                        JSONObject jo = new JSONObject((String) msg.obj);
                        if (jo.getString("returnCode").equals("000000"))
                        {
                            LogUtils.d("LTApi2.MSG_WHAT_UNIKEY json: " + jo);
                            mUnikey = JsonUtils.getString(jo, "unikey");
                            mLTApi2.getToken(mUnikey);
                        }
                        else
                        {
                            mDialog_wait.hide();
                            mDialog.show(R.string.liantong_tip_str_11);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                break;
            case 993: // 获取token
                if (msg.obj != null)
                {
                    try
                    {
                        JSONObject jo = new JSONObject((String) msg.obj);
                        LogUtils.d("LTApi.MSG_WHAT_GETTOKEN returnCode: " + JsonUtils.getString(jo, "returnCode"));
                        if (jo.getString("returnCode").equals("000000"))
                        {
                            JSONObject jo2 = jo.getJSONObject("token");
                            mToken = jo2.getString("access_token");
                            mPhoneNum = jo2.getString("callNumber");
                            // Unlike the ordering flow, the token is used at once for a status
                            // query instead of waiting for a click.
                            mLTApi2.query(mToken);
                        }
                        else
                        {
                            mDialog_wait.hide();
                            mDialog.show(R.string.liantong_tip_str_11);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                break;
            }
        }
    };

    /**
     * Seconds left before the SMS code can be resent; set to 60 by startCountdown and
     * stopCountdown and lowered by each tick.
     */
    private int mCountdown = 60;
    /**
     * Receives the server's reply to a "subscribe" report; 1310 confirms state 3, and the wait
     * dialog is closed for any reply.
     */
    private Handler unicomHandler = new Handler()
    {
        public void dispatchMessage(Message msg)
        {
            super.dispatchMessage(msg);
            switch (msg.what)
            {
            case 1310:
                mState = 3;
                updateLayout();
                break;
            default:
                break;

            }
            mDialog_wait.hide();
        }
    };
    
    /**
     * Receives the server's reply to an "unsubscribe" report from onLTQuery; 1310 and 1311 show
     * different tips, every reply closes the wait dialog, and mState is never changed.
     */
    private Handler unicomHandler2 = new Handler()
    {
        public void dispatchMessage(Message msg)
        {
            super.dispatchMessage(msg);
            switch (msg.what)
            {
            case 1310:
                mDialog.show(R.string.liantong_tip_str_12);
                mDialog_wait.hide();
                break;
            case 1311:
                mDialog.show(R.string.liantong_tip_str_11);
                mDialog_wait.hide();
                break;
            case 1312:
                mDialog_wait.hide();
                break;
            default:
                break;
                
            }
            mDialog_wait.hide();
        }
    };

}
