/*
 * Base activity that the app's screens extend to share lifecycle setup, the title bar, a wait
 * dialog, a bottom play-list popup, a drop-down title menu, a grid menu, a "fly to player"
 * animation, default-station saving and upgrade prompts. onCreate registers the activity with the
 * application and sets up shared utilities, and onDestroy cancels every registered protocol page
 * and unregisters it. UI work such as showing or hiding the wait dialog and finishing popup
 * animations is posted to fHandler, so it runs on the main thread in queue order. The play type
 * reported by PlayManager decides how the play list is filled and which menu rows appear.
 * Subclasses customise the menu through mCurActivityResId and the overridable title-button hooks.
 */
package InternetRadio.all.lib;

import InternetRadio.all.SolteTroMainActivity;
import InternetRadio.all.NewPlayActivity;
import InternetRadio.all.PlayListPupupAdapter;
import InternetRadio.all.PlayListPupupAdapter_Radio;
import InternetRadio.all.R;
import InternetRadio.all.bean.RecordItemBean;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.soltetro.protocol.Action;
import cn.soltetro.protocol.AlbumChaptersListData;
import cn.soltetro.protocol.AlbumData;
import cn.soltetro.protocol.AodData;
import cn.soltetro.protocol.AodListData;
import cn.soltetro.protocol.BaseListData;
import cn.soltetro.protocol.BaseProtocolPage;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.protocol.RadioDetailsPageData;
import cn.soltetro.protocol.RadioListData;
import cn.soltetro.protocol.RadioProgramSchedulePage;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.GetConf;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.ObjectUtils;
import cn.soltetro.utils.PlayManager;
import cn.soltetro.utils.SettingManager;
import cn.soltetro.utils.UpdateService;
import cn.soltetro.widget.Dialog_ClockStop;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Lint's handler-leak warning is suppressed because fHandler is an anonymous inner Handler that
 * holds this activity; onDestroy removes its pending messages.
 */
@SuppressLint("HandlerLeak")
public class  BaseFragmentActivity extends FragmentActivity implements View.OnClickListener
{
    /**
     * Set by initTitleBar from content_container; stays null until then or when the layout has no
     * such view.
     */
    public RelativeLayout mClientLayout; // 内容区域
    public LayoutInflater mInflater;
    public ImageButton mLeftBtn;
    public ImageButton mRight1Btn;
    public ImageButton mRight2Btn;
    public TextView mTitleView;
    /**
     * When false, onPrepareOptionsMenu adds the back-to-home item.
     */
    public boolean mIsHome = false;
    public RelativeLayout sec_title_layout;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	// ---------------------------------
	private static final String MSG_PARAM_ACTION = "action";
	/**
	 * Message codes share one "what" space with the public *_OK constants and the private
	 * animation codes below, so every case label in fHandler's switch must stay distinct.
	 */
	private static final int MSG_WHAT_ACTION_LOAD = 103;
	private static final int MSG_WHAT_SHOW_WAIT_DIALOG = 104;
	private static final int MSG_WHAT_HIDE_WAIT_DIALOG = 105;
	/**
	 * -1 while no wait dialog is up and DIALOG_WAIT while one is; fHandler checks it so a repeated
	 * show or hide message does nothing.
	 */
	private int dialogId = -1;
	private static final int DIALOG_WAIT = 102;
    public int count;
    private TextView countItem,title;
    public boolean needClear = false;
    public final int ClearFinish = 12;
    /**
     * Pages added by addProtocolPage; onDestroy cancels each one and detaches its handlers and
     * activities.
     */
    private ArrayList<BaseProtocolPage> mProtocolPageList = new ArrayList<BaseProtocolPage>();
    /**
     * Text for the next wait dialog; written before the show message is posted and read by
     * onCreateDialog and onPrepareDialog.
     */
    private String showMessage = "";
	/******************************************************/
	private static final int MenuSetDefaultPlay = 0; // 设为默认电台菜单按钮
	private static final int MenuShare = 1; // 分享菜单
	private static final int MenuBackgroundRun = 2; // 后台运行
	private static final int MenuExit = 3; // 退出措施
	private static final int MenuHome = 4; // 返回首页
	private static final int MenuAlarm = 5; // 定时
	private static final int MenuSet = 6; // 设置
	/**
	 * Last upgrade dialog shown; both ShowForceInstallDialog and ShowInstallDialog assign it.
	 */
	private AlertDialog dialog;
	/**
	 * Kept so FlowWarningDialog does not stack a second warning and so StopPlayDialog can close
	 * it.
	 */
	private AlertDialog warningDialog ;
	private AlertDialog stopDialog ;

    /******************************************************/

	// 添加页面请求服务类
	public void addProtocolPage(BaseProtocolPage protocolPage)
	{
	    // contains() compares with equals, so registering the same page twice keeps one entry and
	    // onDestroy cancels it once.
	    if (!mProtocolPageList.contains(protocolPage))
	    {
	        mProtocolPageList.add(protocolPage);
	    }
        LogUtils.DebugLog(getClass().getCanonicalName() + " addProtocolPage mProtocolPageList size: " + mProtocolPageList.size() + " " + protocolPage);
	}
	
	public final int LOAD_UI_OK = 1003;

	/**
	 * Posted by showPlayAnim 1000 ms after the animation starts, so the animation popup is
	 * dismissed after its 800 ms run.
	 */
	public final int PLAY_ANIM_OK = 1004;
	
	/**
	 * Posted by hidePopupWindow after POPWINDOW_DURATION, so the play-list popup is dismissed once
	 * its slide-down ends.
	 */
	public final int HIDE_PLAY_LIST_ANIM_OK = 1005;
    /**
     * Created on the first showOrHideMenu call; the drop-down cases in onClick dismiss it before
     * acting.
     */
    public PopupWindow mMenuPopWindow; // Layout PopupWindow实例

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        // With the boolean extra ClearState set, onCreate returns right after super.onCreate, so
        // this activity is not added to the application list and none of the shared setup below
        // runs.
        Bundle b = getIntent().getExtras();
        if (b != null)
        {
            boolean clearState = b.getBoolean("ClearState", false);
            if (clearState)
            {
                return;
            }
        }		
        LogUtils.DebugLog(getClass().getCanonicalName() + " BaseFragmentActivity onCreate()");
        // Reset so showPlayAnim does nothing until onWindowFocusChanged reports that the window
        // has gained focus.
        isWindowShow = false;
		mInflater = getLayoutInflater();
		// The application-wide context points at the latest created or resumed activity;
		// StopPlayDialog's dismiss listener reads it.
		SolteTroApplication.mContext = this;
		CommUtils.initScreenSize();
		CommUtils.initScreenSize(this);
		CommUtils.InitSD();
		SolteTroApplication.setIntChannelIDCode(this);
		// -1 means the sample size has not been set yet, so it defaults to 1, meaning no
		// downscaling.
		if (SolteTroApplication.BitmapInSampleSize == -1)
            SolteTroApplication.BitmapInSampleSize = 1;
		CommUtils.Init();
		SolteTroApplication app = (SolteTroApplication) this.getApplicationContext();
		// Paired with removeActivity in onDestroy.
		app.addActivity(this);
		isUpApk = false;
	}

	@Override
	protected void onDestroy()
	{
	    // All cleanup runs inside one try, so super.onDestroy is still called if a step throws;
	    // any step after the failing one is skipped.
	    try
        {
	        // A null token removes every pending message and callback, so delayed popup dismissals
	        // and animation starts cannot run against a destroyed activity.
	        if (fHandler != null)
	        {
                fHandler.removeCallbacksAndMessages(null);
	        }
    		if (mProtocolPageList != null)
    		{
    	        for (int i = 0; i < mProtocolPageList.size(); i++)
                {
    	            LogUtils.DebugLog(getClass().getCanonicalName() + " onDestroy mProtocolPageList " + i + " " + mProtocolPageList.get(i));
    	            // Each page is cancelled, then its handler and activity references are
    	            // dropped, before the list is cleared.
    	            mProtocolPageList.get(i).cancel();
    	            mProtocolPageList.get(i).delAllHandler();
    	            mProtocolPageList.get(i).delAllActivity();
                }
    	        mProtocolPageList.clear();
    		}
    		// Posts a hide message; fHandler ignores it once the activity is finishing.
    		hideWaitDialog();
            SolteTroApplication app;
            app = (SolteTroApplication) this.getApplicationContext();
            app.removeActivity(this);
        }
        catch (Exception e)
        {
            
        }
		super.onDestroy();
	}

    protected void onPause()
    {
        LogUtils.DebugLog(getClass().getCanonicalName() + " BaseFragmentActivity onPause()");
        super.onPause();
        MobclickAgent.onPause(this);
        // With the ClearState extra set, the second analytics pause call is skipped.
        Bundle b = getIntent().getExtras();
        if (b != null)
        {
            boolean clearState = b.getBoolean("ClearState", false);
            if (clearState)
            {
                super.onResume();
                return;
            }
        }
        StatService.onPause(this);
    }

	@Override
	protected void onResume()
	{
		LogUtils.DebugLog(getClass().getCanonicalName() + " BaseFragmentActivity onResume()");
		// Set before super.onResume so the global context names the activity now in front.
		SolteTroApplication.mContext = this;
		super.onResume();
        MobclickAgent.onResume(this);
        // With the ClearState extra set, the second analytics resume call is skipped.
        Bundle b = getIntent().getExtras();
        if (b != null)
        {
            boolean clearState = b.getBoolean("ClearState", false);
            if (clearState)
            {
                super.onResume();
                return;
            }
        }
        StatService.onResume(this);
	}

	@Override
	protected void onStart()
	{
		LogUtils.DebugLog(getClass().getCanonicalName() + " BaseFragmentActivity onStart()");
		super.onStart();
	}

	@Override
	protected void onStop()
	{
	    LogUtils.DebugLog(getClass().getCanonicalName() + " onStop()");
        // With the ClearState extra set, the wait dialog is left as it is.
        Bundle b = getIntent().getExtras();
        if (b != null)
        {
            boolean clearState = b.getBoolean("ClearState", false);
            if (clearState)
            {
                super.onStop();
                return;
            }
        }
		hideWaitDialog();
		super.onStop();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean ret = false;
		// Back is consumed and closed through ActivityUtils.finishActivity instead of the default
		// handling; other keys go to the framework.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			ActivityUtils.finishActivity(this);
			ret = true;
		}
		else
		{
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	public void showWaitDialog()
	{
		// Uses the default loading text; the overload below takes a custom message.
		sendShowWaitDialogMsg(getString((R.string.loading)));
	}

	private void sendShowWaitDialogMsg(String waitMessage)
	{
		// A pending show message is dropped first, so a burst of calls yields one show and the
		// latest text wins. Pending hide messages are kept, so a show followed by a hide still
		// runs in that order.
		fHandler.removeMessages(MSG_WHAT_SHOW_WAIT_DIALOG);
		showMessage = waitMessage;
		Message msg = new Message();
		msg.what = MSG_WHAT_SHOW_WAIT_DIALOG;
		fHandler.sendMessage(msg);
	}
	
	private void sendHideWaitDialogMsg()
	{
		// Drops any pending hide so a burst of hides yields one message.
		fHandler.removeMessages(MSG_WHAT_HIDE_WAIT_DIALOG);
		Message msg = new Message();
		msg.what = MSG_WHAT_HIDE_WAIT_DIALOG;
		fHandler.sendMessage(msg);
	}

	public void showWaitDialog(String waitMessage)
	{
		sendShowWaitDialogMsg(waitMessage);
	}

	public void hideWaitDialog()
	{
		fHandler.removeMessages(MSG_WHAT_HIDE_WAIT_DIALOG);
		sendHideWaitDialogMsg();
	}

	/**
	 * The managed dialog API creates the dialog once and calls this on every later showDialog, so
	 * the message is refreshed here; an empty showMessage falls back to the loading string.
	 */
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_WAIT)
		{
			if (!TextUtils.isEmpty(showMessage))
			{
				((ProgressDialog) dialog).setMessage(showMessage);
			}
			else
			{
				((ProgressDialog) dialog).setMessage(getString(R.string.loading));
			}
		}
	}

	/**
	 * Only DIALOG_WAIT is built here, as an indeterminate ProgressDialog; other ids go to the
	 * framework.
	 */
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		switch (id)
		{
			case DIALOG_WAIT:
			{
				ProgressDialog dialog1 = new ProgressDialog(this);
				dialog = dialog1;
				if (!TextUtils.isEmpty(showMessage))
				{
					dialog1.setMessage(showMessage);
				}
				else
				{
					dialog1.setMessage(getString(R.string.loading));
				}
				dialog1.setIndeterminate(true);
				// Back is consumed and routed through hideWaitDialog, so dialogId returns to -1
				// and a later show message works; other keys return false and get default
				// handling.
				dialog1.setOnKeyListener(new DialogInterface.OnKeyListener()
				{
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
					{
						boolean ret = false;
						if (keyCode == KeyEvent.KEYCODE_BACK)
						{
							hideWaitDialog();
							ret = true;
						}
						return ret;
					}
				});
				dialog1.setCancelable(true);
				break;
			}
			default:
			{
				dialog = super.onCreateDialog(id);
				break;
			}
		}
		return dialog;
	}
    public void FlowWarningDialog()
    {
        // A new warning is built only when none exists or the last one is no longer showing.
        if ((warningDialog == null) || (!warningDialog.isShowing()))
        {
            warningDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.set_Warning)//提示框标题  
                    .setMessage(R.string.traffic_overflow)//提示内容  
                    .setPositiveButton(R.string.to_playing, new DialogInterface.OnClickListener() 
                    {//确定按钮的响应事件  
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            // The positive button records in PlayManager that the warning has been
                            // shown.
                            PlayManager.getInstance().setHasShownWarnningDialog(true);
                        }

                    }).setNegativeButton(R.string.to_stop, new DialogInterface.OnClickListener() {//响应事件  
                      
                        public void onClick(DialogInterface dialog, int whichButton) 
                        {  
                            // The negative button pauses playback and drops the reference, so the
                            // next call builds a new dialog.
                            PlayManager.getInstance().pause();
                            warningDialog = null;
                        }
                      
                    }).show();
        }
    }    
    
    public void StopPlayDialog()
    {
    	// Any open traffic warning is closed first, so only the stop notice is on screen.
    	if(warningDialog != null){
    		if(warningDialog.isShowing()){
    			warningDialog.dismiss();
    		}
    		warningDialog = null;
    	}
        // Built only when no stop dialog exists or the last one is no longer showing.
        if ((stopDialog == null) || (!stopDialog.isShowing()))
        {
            stopDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.set_Warning) // 提示框标题
                    .setMessage(R.string.traffic_overflow_stop)// 提示内容
                    .setNegativeButton(R.string.Warn_Yes, new DialogInterface.OnClickListener()
                    {// 响应事件
                        public void onClick(DialogInterface dialog, int whichButton) 
                        {  
                        	stopDialog = null;
                        }
                      
                    }).show();
            // The listener runs on every dismissal, whether by button or otherwise. It reads the
            // global context rather than this, so it finishes whichever activity last became
            // current, and only if that is a NewPlayActivity.
            stopDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){

				@Override
				public void onDismiss(DialogInterface dialog)
				{
					BaseFragmentActivity activity = (BaseFragmentActivity) SolteTroApplication.mContext;
					if (activity instanceof NewPlayActivity)
                    {
						activity.finish();
                    }
				}
            	
            });
        }
    }    
    
	/******************************************************/
	
	public Handler fHandler = new Handler()
	{
		// Runs on the thread that built the activity, the main thread, so every branch below may
		// touch views.
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case MSG_WHAT_ACTION_LOAD:
				{
					// The bundle comes from actionLoadOnClick; each Action in the list gets the
					// window's decor view, in list order.
					Bundle bundle = msg.getData();
					if (bundle != null)
					{
						Serializable obj = bundle.getSerializable(MSG_PARAM_ACTION);
                        ArrayList<Action> actionList = (ArrayList<Action>) obj;
						if (actionList != null)
						{
						    for (int i = 0; i < actionList.size(); i++)
                            {
						        actionList.get(i).onLoad(getWindow().getDecorView());
                            }
						}
					}
					break;
				}
				case MSG_WHAT_SHOW_WAIT_DIALOG:
				{
					// Shows only while not finishing and while no wait dialog is flagged, so
					// duplicate show messages are no-ops.
					if ((!isFinishing()) && (dialogId == -1))
                    {
                        dialogId = DIALOG_WAIT;
                        showDialog(dialogId);
                    }
					break;
				}
				case MSG_WHAT_HIDE_WAIT_DIALOG:
				{
					// Hides only when the wait dialog is flagged as shown. dismissDialog can throw
					// for a dialog that was never shown through showDialog, and any exception is
					// ignored.
					if ((!isFinishing()) && (dialogId == DIALOG_WAIT))
                    {
                        dialogId = -1;
                        try
                        {
                            dismissDialog(DIALOG_WAIT);
                        }
                        catch (Exception e)
                        {
                            
                        }
                    }
					break;
				}	
				case PLAY_ANIM_OK:
				{
			        if (mPlayAnimPopWindow != null && mPlayAnimPopWindow.isShowing())
		            {
			        	mPlayAnimPopWindow.dismiss();
		            }
					break;
				}
				case HIDE_PLAY_LIST_ANIM_OK:
				{
					// The guard is cleared before the dismiss check, so a later hidePopupWindow
					// can start again even if the popup was already gone.
					hidePopupWindowing = false;
			        if (popupWindow != null && popupWindow.isShowing())
		            {
			        	popupWindow.dismiss();
		            }
					break;
				}
				case PLAY_LIST_ANIM:
				{
					// Posted from showPopupWindow, so it runs on a later pass of the queue than
					// showAtLocation. It makes the root visible and slides it up from its own
					// height: with h = 600 the view moves from 600 px below to its place over 300
					// ms.
					View animView = popupWindow.getContentView().findViewById(R.id.root_layout);
					animView.setVisibility(View.VISIBLE);
					int h = animView.getHeight();
					TranslateAnimation tla = new TranslateAnimation(0, 0, h, 0);
					tla.setDuration(POPWINDOW_DURATION);
					tla.setInterpolator(new AccelerateDecelerateInterpolator());
					tla.setFillAfter(true);
			        tla.setAnimationListener(new Animation.AnimationListener()
					{

						@Override
						public void onAnimationStart(Animation animation)
						{
							
						}

						@Override
						public void onAnimationEnd(Animation animation)
						{
							if (popupWindow != null && popupWindow.isShowing())
							{
                                PlayManager pManager = PlayManager.getInstance();
                                // 1: 电台直播
                                if (pManager.getPlayType() == 1)
                                {
                                    // For play type 1 the list is scrolled to three rows above the
                                    // current programme, clamped at 0: index 10 selects row 7, and
                                    // index 2 gives -1, which becomes 0.
                                    int index = CommUtils.getCurrentProgramIndex(pManager.getRadioDetails(0).getProgramList()) - 3;
                                    if (index < 0)
                                        index = 0;
                                    listView.setSelection(index);
                                }
                                else
                                {
                                    // For every other play type the row of the item now playing is
                                    // selected.
                                    listView.setSelection(PlayManager.getInstance().getPlayListData().playIndex);
                                }
							}
						}

						@Override
						public void onAnimationRepeat(Animation animation)
						{
							
						}
					});
					
					animView.startAnimation(tla);
					break;
				}
				case Menu_Show:
				{
					// Same slide-up as the play list, applied to the grid menu over 150 ms.
					View animView = menuWindow.getContentView().findViewById(R.id.listView);
					animView.setVisibility(View.VISIBLE);
					int h = animView.getHeight();
					TranslateAnimation tla = new TranslateAnimation(0, 0, h, 0);
					tla.setDuration(POPWINDOW_DURATION_MENU);
					tla.setInterpolator(new AccelerateDecelerateInterpolator());
					tla.setFillAfter(true);
					animView.startAnimation(tla);
					break;
				}
				case Menu_Hide:
				{
					// Clears the hide guard and dismisses the grid menu once its slide-down has
					// finished.
					hideMenuWindowing = false;
					if (menuWindow != null && menuWindow.isShowing())
					{
						menuWindow.dismiss();
					}
					break;
				}
				default:
				{
					break;
				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * A null list is ignored. The list travels in the message bundle, and each Action's onLoad
	 * runs later on fHandler.
	 */
	public void actionLoadOnClick(ArrayList<Action> actionList)
    {
        if (actionList != null)
        {
            Message msg = new Message();
            msg.what = MSG_WHAT_ACTION_LOAD;
            Bundle bundle = new Bundle();
            msg.setData(bundle);
            bundle.putSerializable(MSG_PARAM_ACTION, actionList);
            fHandler.sendMessage(msg);
            LogUtils.DebugLog("BaseFragmentActivity.actionLoadOnClick size: " + actionList.size());
        }
    }
    
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
        LogUtils.DebugLog(getClass().getCanonicalName() + " SaveInstance onSaveInstanceState");
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * 删除默认电台
	 */
	public void DeleteRadio()
	{
		// The file name is the app file path plus the system id plus "_radiolocal.dat"; for system
		// id 7 it ends in "7_radiolocal.dat". Saving null to it clears the stored default station.
		String pFilePath = SolteTroApplication.gFilePath + Integer.valueOf(SolteTroApplication.getSysID()).toString() + "_"
				+ "radiolocal.dat";
		ObjectUtils.saveObjectData(null, pFilePath);
		LogUtils.ShowToast(this, getString(R.string.radio_default_cancel),
				Toast.LENGTH_LONG);
	}
	/**
	 * 将当前电台添加到默认电台列表
	 */
	public void AddedRadioToDefault()
	{
		// Saves the whole current play list, not only the playing item, to the same file that
		// DeleteRadio clears.
		String pFilePath = SolteTroApplication.gFilePath + Integer.valueOf(SolteTroApplication.getSysID()).toString() + "_"
				+ "radiolocal.dat";
		ObjectUtils.saveObjectData(PlayManager.getInstance().getPlayListData(),
				pFilePath);
		LogUtils.ShowToast(this, PlayManager.getInstance().getPlayTitle()
				+ getString(R.string.radio_default), Toast.LENGTH_LONG);
	}
	
	/**
	 * 将指定电台添加到默认电台列表
	 */
	public void AddedRadioToDefault(RadioData radioData)
	{
		// Wraps one station in a new single-item list so the file always holds a RadioListData.
		RadioListData listData = new RadioListData();
		listData.mList.add(radioData);
		String pFilePath = SolteTroApplication.gFilePath + Integer.valueOf(SolteTroApplication.getSysID()).toString() + "_"
				+ "radiolocal.dat";
		ObjectUtils.saveObjectData(listData,
				pFilePath);
		LogUtils.ShowToast(this, radioData.name
				+ getString(R.string.radio_default), Toast.LENGTH_LONG);
	}
	
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * The menu is cleared and rebuilt on every opening, so the Home item follows mIsHome. Home has
	 * order 1 and sorts ahead of the rest, which share order 3.
	 */
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		if(menu != null)
			menu.clear();
        if(!mIsHome)
            menu.add(0, MenuHome, 1, getString(R.string.back_home)).setIcon(
                    R.drawable.home_normal);
		menu.add(0, MenuSet, 3, getString(R.string.set)).setIcon(
				R.drawable.set_icon);
		menu.add(0, MenuAlarm, 3, getString(R.string.alarm)).setIcon(
				R.drawable.alarm_icon);
		menu.add(0, MenuExit, 3, getString(R.string.exit)).setIcon(
				R.drawable.exit_icon);
		return true;
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
    
//    /**************************列表***********************************************/
    private PopupWindow popupWindow;
    private ListView listView;
    private LinearLayout listLayout;
    private TextView playBar;
    /**
     * Builds the bottom play-list popup and caches its list, title, count and play-bar views for
     * the init*Data methods. It must run before showPopupWindow or hidePopupWindow, which both
     * dereference popupWindow.
     */
    public void initPopuptWindow()
    {
        View popupWindow_view = (View) getLayoutInflater().inflate(R.layout.play_list_popup, null, false);
        listView = (ListView) popupWindow_view.findViewById(R.id.listView);
        listLayout = (LinearLayout) popupWindow_view.findViewById(R.id.listLayout);
        title = (TextView) popupWindow_view.findViewById(R.id.title);
        countItem = (TextView) popupWindow_view.findViewById(R.id.count);
        playBar = (TextView) popupWindow_view.findViewById(R.id.playBar);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The popup always starts closing. Only play types 2, 3 and 4 then play the tapped
                // row from the adapter's list; the other types just close.
                hidePopupWindow();
                PlayManager pm = PlayManager.getInstance();
                switch (pm.getPlayType())
                {
                case 2:
                case 3:
                case 4:
                {
                    PlayListPupupAdapter pca = (PlayListPupupAdapter)listView.getAdapter();
                    if (pca != null)
                    {
                        pm.play(pca.getDataList(), position, BaseFragmentActivity.this);
                    }
                    break;
                }
                default:
                    break;
                }
            }

        });
        playBar.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                PlayManager pm = PlayManager.getInstance();
                // The play bar toggles by state: when stopped it calls play with a null list and
                // index -1, when paused it resumes, otherwise it pauses.
                if (pm.isStop())
                {
                    pm.play(null, -1, BaseFragmentActivity.this);
                }
                else if (pm.isPause())
                {
                    pm.resume();
                }
                else
                {
                    pm.pause();
                }
            }
        });
        // Every key on the list layout, Back included, starts the hide animation and is consumed.
        listLayout.setOnKeyListener(new View.OnKeyListener()
        {
            
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                hidePopupWindow();
                return true;
            }
        });

        // A full-screen focusable popup, so it receives key events and covers the activity.
        popupWindow = new PopupWindow(popupWindow_view, FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT, true);
        popupWindow.setOutsideTouchable(true); // 重要
        // Touches that reach the content view itself start the hide; returning false leaves the
        // event unconsumed.
        popupWindow_view.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                hidePopupWindow();
                return false;
            }
        });

        // Focusable plus touchable lets the popup receive Back through the key listener above.
        popupWindow.setFocusable(true); // 这个和下面的这个命令必须要设置了，才能监听back事件。
        popupWindow.setTouchable(true);
    }

    private static final int PLAY_LIST_ANIM = 1006;
    private static final int POPWINDOW_DURATION = 300;
    public void showPopupWindow()
    {
        // Calling again while the popup is showing acts as a toggle and hides it.
        if (popupWindow.isShowing())
        {
            hidePopupWindow();
        }
        else
        {
            // The list is filled for the current play type, and the root is made invisible before
            // showing; the PLAY_LIST_ANIM message then makes it visible and slides it up.
            initUpListView();
            popupWindow.getContentView().findViewById(R.id.root_layout).setVisibility(View.INVISIBLE);
            popupWindow.showAtLocation(this.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            fHandler.sendEmptyMessageDelayed(PLAY_LIST_ANIM, 0);
        }
    }
    
    /**
     * True from the start of a slide-down until HIDE_PLAY_LIST_ANIM_OK dismisses the popup, so
     * repeated calls cannot stack animations and delayed dismiss messages.
     */
    private boolean hidePopupWindowing = false;
    public void hidePopupWindow()
    {
        if (popupWindow.isShowing() && !hidePopupWindowing)
        {
            hidePopupWindowing = true;
            
            View animView = popupWindow.getContentView().findViewById(R.id.root_layout);
            int h = animView.getHeight();
            // Slides the root down by its own height; fillAfter keeps it off-screen until the
            // delayed message dismisses the popup.
            TranslateAnimation tla = new TranslateAnimation(0, 0, 0, h);
            tla.setDuration(POPWINDOW_DURATION);
            tla.setInterpolator(new AccelerateDecelerateInterpolator());
            tla.setFillAfter(true);
            animView.startAnimation(tla);
            fHandler.sendEmptyMessageDelayed(HIDE_PLAY_LIST_ANIM_OK, POPWINDOW_DURATION);
        }
    }
    
    /** 初始化上拉列表 **/
    private void initUpListView()
    {
        // Play types 1 to 5 each pick a list builder; any other type leaves the previous adapter
        // in place.
        PlayManager pm = PlayManager.getInstance();
        int play_type = pm.getPlayType();
        switch (play_type)
        {
        case 1:
            initRadioData();
            break;
        case 2:
            initAlbumData();
            break;
        case 3:
            initAodListData();
            break;
        case 4:
            initRecordData();
            break;
        case 5:
            initProgramData();
            break;
        default:
            break;
        }

    }

    /*****************************电台直播****************************************/
    private void initProgramData()
    {
        // Only a RadioDetailsPageData play list is shown. The title is the station name or blank,
        // and the count is left blank.
        PlayManager pm = PlayManager.getInstance();
        BaseListData d = pm.getPlayListData();
        LogUtils.d("soltetro", "initAlbumData d: " + d);
        if (d instanceof RadioDetailsPageData)
        {
            RadioDetailsPageData ad = (RadioDetailsPageData) d;
            if (ad.radio != null)
            {
                title.setText(((RadioData)ad.radio).name);
            }
            else
            {
                title.setText("");
            }
            countItem.setText("");
            PlayListPupupAdapter_Radio chapterAdapter = new PlayListPupupAdapter_Radio(this, ad);
            listView.setAdapter(chapterAdapter);
        }
    }
    private void initAlbumData()
    {
        PlayManager pm = PlayManager.getInstance();
        BaseListData d = pm.getPlayListData();
        LogUtils.d("soltetro", "initAlbumData d: " + d);
        // The count reads "(共N项)". N is the album's chapters_count when it is non-empty, otherwise
        // the number of loaded items; with no album the count text is left as it was. For example,
        // chapters_count "120" with 20 items loaded shows 120.
        if (d instanceof AlbumChaptersListData)
        {
            AlbumChaptersListData ad = (AlbumChaptersListData) d;
            title.setText(ad.album != null ? ((AlbumData)ad.album).name : "");
            if (ad.album == null|| TextUtils.isEmpty(ad.album.chapters_count))
            {
                if (ad.album != null)
                {
                    countItem.setText("(共" + PlayManager.getInstance().getPlayListData().mList.size() + "项)");
                }
            }
            else
            {
                countItem.setText("(共" + ad.album.chapters_count + "项)");
            }
        }
        // The adapter is set for any list type, even when the album branch above did not apply.
        PlayListPupupAdapter chapterAdapter = new PlayListPupupAdapter(this, PlayManager.getInstance().getPlayListData());
        listView.setAdapter(chapterAdapter);
    }

    /**
     * Any exception is ignored, leaving the popup with its previous content. That includes a
     * ClassCastException when the current item is not AodData, or a null current item.
     */
    private void initAodListData()
    {
        try
        {
            PlayManager pm = PlayManager.getInstance();
            AodData d = (AodData) pm.getCurPlayData();
            // Remote items are titled with the list's djName and local files with its programName;
            // both use the same adapter.
            if (!d.isLocalFile())
            {
                BaseListData playListData = pm.getPlayListData();
                if (playListData instanceof AodListData)
                {
                    AodListData ad = (AodListData) playListData;
                    title.setText(ad.djName);
                }
                PlayListPupupAdapter chapterAdapter = new PlayListPupupAdapter(this, playListData);
                listView.setAdapter(chapterAdapter);
            }
            else
            {
                BaseListData playListData = pm.getPlayListData();
                if (playListData instanceof AodListData)
                {
                    AodListData ad = (AodListData) playListData;
                    title.setText(ad.programName);
                }
                PlayListPupupAdapter chapterAdapter = new PlayListPupupAdapter(this, playListData);
                listView.setAdapter(chapterAdapter);
            }
            
        }
        catch (Exception e)
        {
            
        }
    }
    
    private void initRadioData()
    {
        PlayManager pm = PlayManager.getInstance();
        // The title is the current station's name and the count is blank.
        RadioData d = (RadioData) pm.getCurPlayData();
        title.setText(d.name);
        countItem.setText("");
        RadioProgramSchedulePage mRadioDetailsPage = (RadioProgramSchedulePage) pm.getRadioDetails(0);
        // When the schedule page has data, the adapter uses its first entry, either because the
        // page's station id matches the playing station or because that station has its own
        // programme list. With no schedule data, the adapter gets null, but only when the station
        // has programmes.
        if (mRadioDetailsPage != null && mRadioDetailsPage.mData.size() > 0)
        {
            RadioDetailsPageData radioData = mRadioDetailsPage.mData.get(0);
            if (((RadioData)mRadioDetailsPage.getRadioData()).id.equals(d.id))
            {
                PlayListPupupAdapter_Radio chapterAdapter = new PlayListPupupAdapter_Radio(this, radioData);
                listView.setAdapter(chapterAdapter);
            }
            else if (d.programList != null && d.programList.size() > 0)
            {
                PlayListPupupAdapter_Radio chapterAdapter = new PlayListPupupAdapter_Radio(this, radioData);
                listView.setAdapter(chapterAdapter);
            }
        }
        else
        {
            if (d.programList != null && d.programList.size() > 0)
            {
                PlayListPupupAdapter_Radio chapterAdapter = new PlayListPupupAdapter_Radio(this, null);
                listView.setAdapter(chapterAdapter);
            }
        }
    }
    
    private void initRecordData()
    {
        PlayManager pm = PlayManager.getInstance();
        BaseListData playListData = pm.getPlayListData();
        PlayListPupupAdapter chapterAdapter = new PlayListPupupAdapter(this, playListData);
        listView.setAdapter(chapterAdapter);
        // An empty playbackPath marks a local recording; any other value is titled as a playback
        // download.
        RecordItemBean data = (RecordItemBean) playListData.getCurPlayData();
        if (data.playbackPath.equals(""))
        {
            title.setText("本地录音");
        }
        else
        {
            title.setText("回播下载");
        }
    }
    
    //播放状态栏
    private PlayStateFragment playStateFragment = null;
    //初始化播放状态栏
    protected void initPlayState()
    {
        
        // Nothing happens when the layout has no playbar_layout; the fragment is added only once
        // per activity instance.
        View v = findViewById(R.id.playbar_layout);
        if (v == null)
        {
            
        }
        else if (playStateFragment == null)
        {
            playStateFragment = new PlayStateFragment();
            FragmentManager fm = getSupportFragmentManager(); 

            //开启Fragment事务  
            FragmentTransaction ft = fm.beginTransaction();  

            //向容器内加入Fragment  
            ft.replace(R.id.playbar_layout, playStateFragment);
            // commitAllowingStateLoss does not throw when called after onSaveInstanceState; the
            // cost is that the change can be lost if state is restored.
            ft.commitAllowingStateLoss();
            //提交修改 
        }
    }
    
    /**
     * Subclasses set this to the menu row id of their own screen. refreshMenu hides that row, and
     * the default-station, programme-download and album rows are shown only when it equals
     * menu_defualt_radio. The default 0 matches no row.
     */
    protected int mCurActivityResId = 0;
    /**************************标题和菜单***********************************************/
    private FrameLayout wait_progress;
    public void initWaitGIF()
    {
    	// Must be called after setContentView; until then, or without that view in the layout,
    	// showWaitGIF and hideWaitGIF do nothing.
    	wait_progress = (FrameLayout) findViewById(R.id.wait_progress);
    }

    public void hideWaitGIF()
    {
    	if(wait_progress != null)
    		wait_progress.setVisibility(View.GONE);
    }

    public void showWaitGIF()
    {
    	if(wait_progress != null)
    		wait_progress.setVisibility(View.VISIBLE);
    }
    
    /** 初始化标题 **/
    public void initTitleBar()
    {
        // Must run after setContentView. Each title view is optional, so each listener is set only
        // when its view exists, and button clicks go to onClick.
        mTitleView = (TextView) findViewById(R.id.sec_title_tv);
        mLeftBtn = (ImageButton) findViewById(R.id.title_left_img);
        sec_title_layout = (RelativeLayout) findViewById(R.id.included_sec_title);
        if (mLeftBtn != null)
        {
        	mLeftBtn.setOnClickListener(this);
        	mLeftBtn.setContentDescription("点击返回上一页");
        }
        mRight1Btn = (ImageButton) findViewById(R.id.title_right_img_1);
        if (mRight1Btn != null)
        	mRight1Btn.setOnClickListener(this);
        mRight2Btn = (ImageButton) findViewById(R.id.title_right_img_2);
        if (mRight2Btn != null)
        {
        	mRight2Btn.setOnClickListener(this);
        	mRight2Btn.setContentDescription("点击展开下拉菜单");
        }
        mClientLayout = (RelativeLayout) findViewById(R.id.content_container);
    }

    public void setTitle(String text)
	{
        if (mTitleView != null)
        {
            mTitleView.setText(text);
        }
    }

    /**
     * Title buttons go to the overridable title*OnClick hooks; drop-down rows close the menu popup
     * and then act.
     */
    public void onClick(View v)
    {
    	Log.d("","xyz:onClick");
        int id = v.getId();
        switch (id)
        {
            case R.id.title_left_img:
                titleLeftOnClick(v);
                break;
            case R.id.title_right_img_1:
                titleRight1OnClick(v);
                break;
            case R.id.title_right_img_2:
                titleRight2OnClick(v);
                break;
            case R.id.menu_back_home:
            	mMenuPopWindow.dismiss();
                ActivityUtils.startMainActivity(v.getContext(), "");
                break;
            case R.id.menu_defualt_radio:
            	mMenuPopWindow.dismiss();
            	PlayManager pm = PlayManager.getInstance(); 
        		RadioListData rib = CommUtils.getRadioData();
        		// The default is cancelled when the saved default's current item equals
        		// PlayManager's current item, otherwise it is set; either change happens only
        		// after confirmation.
        		if (rib != null && rib.getCurPlayData() != null 
        				&& rib.getCurPlayData().equals(pm.getCurPlayData()))
        		{
        			new AlertDialog.Builder(this).setTitle("提示").setMessage("是否取消《" + ((GeneralBaseData)pm.getCurPlayData()).name + "》为默认播放电台？")
					  	.setPositiveButton("确定", new DialogInterface.OnClickListener()
					  	{
					   @Override
					   public void onClick(DialogInterface dialog, int which)
					   {
						   DeleteRadio();
					   }
					  	})
					  	.setNegativeButton("取消", new DialogInterface.OnClickListener()
					  	{
					   public void onClick(DialogInterface dialog, int which)
					   {
					   }
					  	}).show();
                }
        		else
        		{
        			new AlertDialog.Builder(this).setTitle("提示").setMessage("是否设置《" + ((GeneralBaseData)pm.getCurPlayData()).name + "》为默认播放电台？")
					  	.setPositiveButton("确定", new DialogInterface.OnClickListener()
					  	{
					   @Override
					   public void onClick(DialogInterface dialog, int which)
					   {
						   AddedRadioToDefault();
					   }
					  	})
					  	.setNegativeButton("取消", new DialogInterface.OnClickListener()
					  	{
					   public void onClick(DialogInterface dialog, int which)
					   {
					   }
					  	}).show();
        		}
                break;
            case R.id.menu_download_program:
            	// Started from the application context, not this activity.
            	ActivityUtils.startProgramDownLoadControlActivity(getApplicationContext(), "", "");
            	mMenuPopWindow.dismiss();
            	break;
            case R.id.menu_download_manager:
            	mMenuPopWindow.dismiss();
                ActivityUtils.startDownLoadActivity(v.getContext());
                break;
            case R.id.menu_history:
            	mMenuPopWindow.dismiss();
                ActivityUtils.startHistoryPlayActivity(v.getContext());
                break;
            case R.id.menu_alarm:
            	mMenuPopWindow.dismiss();
            	Dialog_ClockStop mDialog_ClockStop = new Dialog_ClockStop(this);
				mDialog_ClockStop.show();
                break;
            case R.id.menu_set:
            	mMenuPopWindow.dismiss();
                ActivityUtils.startMineSettingActivity(v.getContext());
                break;
            case R.id.menu_exit:
            	CommUtils.exitApp(this);
            	break;
            default:
                break;
        }
    }

    public void titleLeftOnClick(View v)
    {
        ActivityUtils.finishActivity(this);
    }

    /**
     * The default only shows a diagnostic toast; subclasses that use the first right button
     * override it.
     */
    public void titleRight1OnClick(View v)
    {
        CommUtils.showToast(this, "BaseFragmentActivity.titleRight1OnClick");
    }

    public void titleRight2OnClick(View v)
    {
        // The second right button toggles the drop-down menu.
        showOrHideMenu(v);
    }
    
    @Override
    public void setContentView(int layoutResID)
    {
        super.setContentView(layoutResID);
    }
    
    public void showOrHideMenu(View v)
    {
    	// The drop-down view and its rows are built once. Later calls only toggle it and refresh
    	// which rows are visible.
    	if (mMenuPopWindow == null)
    	{
			View view = LayoutInflater.from(this).inflate(R.layout.title_menu, null);
			LinearLayout menuLayout = (LinearLayout)view.findViewById(R.id.menuLayout);
            initMenuData(view, R.id.menu_back_home, R.string.title_menu_home, R.drawable.title_menu_home);
            initMenuData(view, R.id.menu_defualt_radio, R.string.title_menu_defualt, R.drawable.defualt_radio);
			initMenuData(view, R.id.menu_download_program, R.string.title_menu_program_download, R.drawable.title_menu_down_program);
			initMenuData(view, R.id.menu_download_album, R.string.title_menu_download_album, R.drawable.title_menu_down_program);
			initMenuData(view, R.id.menu_album_info, R.string.title_menu_album_info, R.drawable.title_menu_album_info);
            initMenuData(view, R.id.menu_download_manager, R.string.title_menu_download_manager, R.drawable.title_menu_down);
            initMenuData(view, R.id.menu_alarm, R.string.title_menu_alarm, R.drawable.title_menu_alarm);
            initMenuData(view, R.id.menu_set, R.string.title_menu_setting, R.drawable.title_menu_set);
            initMenuData(view, R.id.menu_history, R.string.title_menu_history, R.drawable.title_menu_history);
            initMenuData(view, R.id.menu_exit, R.string.title_menu_exit, R.drawable.title_menu_exit);
			// Built non-focusable, then made focusable and outside-touchable below. A non-null
			// background lets outside touches and Back dismiss a PopupWindow on older Android
			// versions.
			mMenuPopWindow = new PopupWindow(view, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, false);
			mMenuPopWindow.setBackgroundDrawable(new BitmapDrawable());
			// Every key on the menu layout, Back included, closes the menu and is consumed.
			menuLayout.setOnKeyListener(new View.OnKeyListener()
			{
				
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event)
				{
					if (mMenuPopWindow.isShowing())
					{
						mMenuPopWindow.dismiss();
					}
					return true;
				}
			});
            mMenuPopWindow.setOutsideTouchable(true);
            mMenuPopWindow.setFocusable(true);
    	}
        if (mMenuPopWindow.isShowing()) {
            mMenuPopWindow.dismiss();
        } else {
        	// Row visibility is recomputed on each opening from mCurActivityResId and the current
        	// play type, and the menu drops below the anchor view.
        	View view = mMenuPopWindow.getContentView();
    		refreshMenu(view,R.id.menu_back_home);
    		setPlayRadioMenu(view);
    		setPlayAlbumMenu(view);
    		refreshMenu(view, R.id.menu_download_manager);
    		refreshMenu(view, R.id.menu_history);
    		refreshMenu(view, R.id.menu_alarm);
    		refreshMenu(view, R.id.menu_set);
    		refreshMenu(view, R.id.menu_exit);
            mMenuPopWindow.showAsDropDown(v, 0, 0);
        }
    }
    
    private void setPlayAlbumMenu(View view)
    {
    	PlayManager pm = PlayManager.getInstance(); 
    	RelativeLayout rlAlbum = (RelativeLayout)view.findViewById(R.id.menu_download_album);
    	RelativeLayout rlInfo = (RelativeLayout)view.findViewById(R.id.menu_album_info);
    	// The album rows show only when the play type is 2 and the screen has set
    	// mCurActivityResId to menu_defualt_radio.
    	if (pm.getPlayType() != 2)
    	{//不是专辑
    		rlAlbum.setVisibility(View.GONE);
    		rlInfo.setVisibility(View.GONE);
    		return;
    	}
    	
    	if(mCurActivityResId ==  R.id.menu_defualt_radio)
		{
			rlAlbum.setVisibility(View.VISIBLE);
	    	rlInfo.setVisibility(View.VISIBLE);
		}
		else
		{
			rlAlbum.setVisibility(View.GONE);
	    	rlInfo.setVisibility(View.GONE);
		}
    }
    
    private void setPlayRadioMenu(View view)
    {
    	PlayManager pm = PlayManager.getInstance(); 
		RadioListData rib = CommUtils.getRadioData();
    	RelativeLayout rl = (RelativeLayout)view.findViewById(R.id.menu_defualt_radio);
    	RelativeLayout rlp = (RelativeLayout)view.findViewById(R.id.menu_download_program);
		// The default-station and programme-download rows show only for play types 1 and 5, and
		// then only when mCurActivityResId equals menu_defualt_radio.
		if (pm.getPlayType() != 1 && pm.getPlayType() != 5)
		{
			rl.setVisibility(View.GONE);
			rlp.setVisibility(View.GONE);
			return;
		}
		// The label reads "cancel default station" when the playing item is the saved default,
		// otherwise "set default station".
		if (rib != null && rib.getCurPlayData() != null 
				&& rib.getCurPlayData().equals(pm.getCurPlayData()))
        {
			TextView textView = (TextView)rl.findViewById(R.id.menu_tv);
			textView.setText("取消默认电台");
        }
		else
		{
			TextView textView = (TextView)rl.findViewById(R.id.menu_tv);
			textView.setText("设置默认电台");
		}
		if(mCurActivityResId ==  R.id.menu_defualt_radio)
		{
			rl.setVisibility(View.VISIBLE);
			rlp.setVisibility(View.VISIBLE);
		}
		else
		{
			rl.setVisibility(View.GONE);
			rlp.setVisibility(View.GONE);
		}
    }
    
    public void showPlayAnim(View v)
    {
        // Does nothing until the window has had focus once, because the popup needs an attached
        // window and measured sizes.
        if (isWindowShow)
        {
            int[] location = new int[2];
            View root = v.getRootView();
            v.getLocationOnScreen(location);
            int w = root.getWidth();
            int h = root.getHeight();
            LogUtils.d("PLAYANIM", "showPlayAnim x:" + location[0] + " y:" + location[1] + " w: " + v.getRootView().getWidth() + " h: "
                    + v.getRootView().getHeight());
            ImageView iv;
            // The transparent popup is created on the first call at the root view's size and
            // resized on later calls.
            if(mPlayAnimPopWindow == null )
            {
                View view = LayoutInflater.from(this).inflate(R.layout.pop_play_anim, null);
                iv = (ImageView)view.findViewById(R.id.anim_image);
                mPlayAnimPopWindow = new PopupWindow(view, w, h, false);
                mPlayAnimPopWindow.setBackgroundDrawable(new BitmapDrawable());
                mPlayAnimPopWindow.setOutsideTouchable(true);
            }
            else
            {
                mPlayAnimPopWindow.setWidth(w);
                mPlayAnimPopWindow.setHeight(h);
                iv = (ImageView) mPlayAnimPopWindow.getContentView().findViewById(R.id.anim_image);
            }
            
            // pop视图是背景透明的全屏视图，动画效果为渐隐／渐近缩小
            mPlayAnimPopWindow.showAtLocation(this.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
            int offX = CommUtils.dip2px(v.getContext(), 40);
            int offY = offX;
            LogUtils.d("PLAYANIM", "showPlayAnim w:" + w + " h:" + h + " off:" + offX);
    
            // 图片从控件所在位置移动到右下角
            AnimationSet animationSet = new AnimationSet(true);
            Animation anim = AnimationUtils.loadAnimation(v.getContext(), R.anim.alpha_scale_translate); // 先载入alpha/scale效果渐隐／渐近缩小
    
            animationSet.addAnimation(anim);
    
            // The image flies from the tapped view to the bottom right. If dip2px returns 80, with
            // the view at (100, 300) and a 720 x 1280 root, X goes from 140 to 640 and Y from 340
            // to 1180 (1280 - 80 - 20) over 800 ms.
            TranslateAnimation tla = new TranslateAnimation(offX / 2 + location[0], w - offX, location[1] + offY / 2,
                    h - offY - offY / 4);
            tla.setDuration(800);
            tla.setInterpolator(new AccelerateDecelerateInterpolator());
    
            animationSet.addAnimation(tla);
    
            tla.setFillAfter(true);
            iv.setAnimation(animationSet);
            // The popup is dismissed by PLAY_ANIM_OK 1000 ms later, after the 800 ms animation.
            fHandler.sendEmptyMessageDelayed(PLAY_ANIM_OK, 1000);
        }
    }
    
    /**
     * Hides the row that leads to the current screen and shows the others.
     */
    private void refreshMenu(View view,int rId)
    {
    	RelativeLayout rl = (RelativeLayout)view.findViewById(rId);
    	if(mCurActivityResId ==  rId)
    		rl.setVisibility(View.GONE);
    	else
    		rl.setVisibility(View.VISIBLE);
    }
    
    /**
     * Fills one drop-down row with its icon and label, routes its click to onClick and gives it a
     * spoken description. The label gets a no-break space as its own description, so the row
     * description is the one announced.
     */
    private void initMenuData(View view,int rId,int textId,int imgId)
    {
    	RelativeLayout rl = (RelativeLayout)view.findViewById(rId);
    	ImageView iv = (ImageView)rl.findViewById(R.id.menu_img);
    	TextView tv = (TextView)rl.findViewById(R.id.menu_tv);
    	ImageLoader.getInstance().displayImage("", iv);
    	iv.setImageResource(imgId);
    	tv.setText(textId);
    	tv.setContentDescription("\u00A0");
    	rl.setOnClickListener(this);
    	if (R.id.menu_exit == rId)
        {
        	rl.setContentDescription("点击退出优听客户端");
        }
		else if (R.id.menu_back_home == rId)
        {
			rl.setContentDescription("点击返回首页");
        }
		else if (R.id.menu_defualt_radio == rId)
        {
            rl.setContentDescription("点击设置默认电台");
        }
        else if (R.id.menu_download_program == rId)
        {
            rl.setContentDescription("点击添加回播下载");
        }
        else if (R.id.menu_alarm == rId)
        {
            rl.setContentDescription("点击设置睡眠时间");
        }
        else if (R.id.menu_download_album == rId)
        {
            rl.setContentDescription("点击添加专辑下载");
        }
        else if (R.id.menu_set == rId)
        {
            rl.setContentDescription("点击进入设置页面");
        }
        else if (R.id.menu_album_info == rId)
        {
            rl.setContentDescription("点击进入专辑详情页");
        }
		else
        {
        	// Rows without a fixed description are described as "点击进入" followed by their label.
        	rl.setContentDescription("点击进入" + getResources().getString(textId));
        }
    }
    
    /**
     * Unlike setTitle(String), this needs initTitleBar to have found the title view.
     */
    public void setTitle(int titleid)
	{
        mTitleView.setText(titleid);
    }

    /**
     * Showing the first right button is part of setting its image or its listener.
     */
    public void setEditBtnImage(int resId)
	{
        if (mRight1Btn != null)
        {
            mRight1Btn.setVisibility(View.VISIBLE);
            mRight1Btn.setImageResource(resId);
        }
    }
    
    public void setEditBtnClickListenser(android.view.View.OnClickListener listenser)
	{
        if (mRight1Btn != null)
        {
            mRight1Btn.setVisibility(View.VISIBLE);
            mRight1Btn.setOnClickListener(listenser);
        }
    }
    
    public void setContentDescription(String cd)
	{
        if (mRight1Btn != null)
        {
            mRight1Btn.setContentDescription(cd);
        }
    }
    
    /**
     * The value is passed on as a colour int, not a resource id.
     */
    public void setTitleBackgoundColor(int id)
	{
        if (sec_title_layout != null)
        {
            sec_title_layout.setBackgroundColor(id);
        }
    }
    
    /**
     * Opening the options menu shows or hides the drop-down under the second right button instead.
     * Returning false keeps the system menu from opening.
     */
    public boolean onMenuOpened(int featureId, Menu menu)
	{
    	if(mRight2Btn != null)
    	{
    		showOrHideMenu(mRight2Btn);
    	}
    	else
    	{
    		View v = findViewById(R.id.title_right_img_2);
    		if(v != null)
    		{
    			showOrHideMenu(v);
    		}
    	}
    	
    	return false;
    }

    /**
     * Grid menu built by initPopuptWindow(Menu); hideMenuWindow requires that it exists.
     */
    private PopupWindow menuWindow;
    private boolean hideMenuWindowing = false;
    private final int Menu_Show = 1007;
    private final int Menu_Hide = 1008;
    private final int POPWINDOW_DURATION_MENU = 150;
    private void hideMenuWindow()
    {
        // Same guard-and-slide pattern as hidePopupWindow, with a 150 ms duration and the
        // Menu_Hide message.
        if (menuWindow.isShowing() && !hideMenuWindowing)
        {
        	hideMenuWindowing = true;
            
            View animView = menuWindow.getContentView().findViewById(R.id.listView);
            int h = animView.getHeight();
            TranslateAnimation tla = new TranslateAnimation(0, 0, 0, h);
            tla.setDuration(POPWINDOW_DURATION_MENU);
            tla.setInterpolator(new AccelerateDecelerateInterpolator());
            tla.setFillAfter(true);
            animView.startAnimation(tla);
            fHandler.sendEmptyMessageDelayed(Menu_Hide, POPWINDOW_DURATION_MENU);
        }
    }
    
    /**
     * Builds a full-screen grid menu with one column per menu item. It starts invisible and is
     * revealed by the Menu_Show slide-up.
     */
    protected void initPopuptWindow(final Menu menu)
    {
        View popupWindow_view = (View) getLayoutInflater().inflate(R.layout.menu_layout, null, false);
        GridView listView = (GridView) popupWindow_view.findViewById(R.id.listView);
        int count = menu.size();
        listView.setNumColumns(count);
        MenuPopListAdapter adapter = new MenuPopListAdapter(this, menu);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
            	hideMenuWindow();
                // Closing starts first, and the position is checked against the menu size before
                // the item id is read.
                if (menu.size() > position)
                {
                	PlayManager pm = PlayManager.getInstance(); 
            		switch (menu.getItem(position).getItemId()) {
                	case MenuSetDefaultPlay: { // 设为默认电台事件
                		RadioListData rib = CommUtils.getRadioData();
                		// The same saved-default comparison as the drop-down row, but acted on at
                		// once without a confirmation dialog.
                		if (rib != null && rib.getCurPlayData() != null 
                				&& rib.getCurPlayData().equals(pm.getCurPlayData()))
	                        {
                            DeleteRadio();
                        }
                        else
                        {
                            AddedRadioToDefault();
                        }
                        break;
                    }
                    case MenuShare:
                        CommUtils.onClickShare(BaseFragmentActivity.this);
                        break;
                    case MenuHome:
                        ActivityUtils.startMainActivity(BaseFragmentActivity.this, "");
                        break;
                    case MenuBackgroundRun: { // 后台运行事件
                        CommUtils.startHome(BaseFragmentActivity.this);
                        break;
                    }
                    case MenuAlarm: { // 定时
                    	Dialog_ClockStop mDialog_ClockStop = new Dialog_ClockStop(BaseFragmentActivity.this);
                    	mDialog_ClockStop.show();
                        break;
                    }
                    case MenuSet: { // 设置
                        ActivityUtils.startMineSettingActivity(BaseFragmentActivity.this);
                        break;
                    }
                    case MenuExit: // 退出事件
                    {
                        // Exit goes to the main activity with CLEAR_TOP and NEW_TASK and an "Exit"
                        // extra set to true.
                        Intent intent = new Intent(BaseFragmentActivity.this, SolteTroMainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("Exit", true);
                        startActivity(intent);
                        break;
                    }
                    default:
                        break;
                }
                }
            }
        });
        listView.setOnKeyListener(new View.OnKeyListener()
        {
            
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
            	hideMenuWindow();
                return true;
            }
        });
        listView.setVisibility(View.INVISIBLE);
        menuWindow = new PopupWindow(popupWindow_view, FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT, true);
        // The literal is octal zero, so the background is fully transparent; having a background
        // lets outside touches dismiss the popup.
        ColorDrawable dw = new ColorDrawable(0000000000);
        menuWindow.setBackgroundDrawable(dw);
        menuWindow.setOutsideTouchable(true); // 重要
        popupWindow_view.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
            	// Touches on the backdrop close the menu only while it is showing; returning false
            	// leaves the event unconsumed.
            	if (menuWindow.isShowing())
                {
            		hideMenuWindow();
                }
                return false;
            }
        });

        menuWindow.setFocusable(true); // 这个和下面的这个命令必须要设置了，才能监听back事件。
        menuWindow.setTouchable(true);
    }

    /**
     * 隐藏软键盘
     */
    public void hideKeySoft()
    {
		// Does nothing when no view has focus or the focused view has no window token.
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if(inputMethodManager != null)
		{
        	View view = getCurrentFocus();
        	if(view != null)
        	{
        		IBinder iBinder = getCurrentFocus().getWindowToken();  
        		if (inputMethodManager.isActive() && iBinder != null)
        		{
        			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
        					InputMethodManager.HIDE_NOT_ALWAYS);
        		}
        	}
        }
    }
    
    /**************************升级***********************************************/
    private boolean isUpApk = false;

    /**
     * 升级UI
     * @param isAutoCheck 自动检测版本
     * @param isHome 是首页请求
     */
    public void CheckNewVersion(boolean isAutoCheck, boolean isHome)
    {        
        // Returns at once when the application does not support updates. An update is offered only
        // when the configured APK path is longer than 15 characters; a force flag of "1" shows the
        // dialog that cannot be declined.
        if (SolteTroApplication.supportUpdataVersion()) // 是否需要更新版本
        {
        	String apk = GetConf.getInstance().getApkFilePath();
        	String force = GetConf.getInstance().getForceUpdate();
        	if (!TextUtils.isEmpty(apk)
        			&& apk.length() > 15)
        	{
        		if (!TextUtils.isEmpty(force)
        				&& force.equals("1"))
        		{//强制更新
        			ShowForceInstallDialog();
        		}
        		else
        		{
        			ShowInstallDialog(isAutoCheck);
        		}
        	}
        	else
        	{//当前是最新版本,如果不是首页，则提示最新版本
        		// The "already latest" toast is shown only on manual checks from screens other
        		// than home.
        		if (!isHome)
        		{
        			CommUtils.showToast(this,
                			"当前已是最新版本");
        		}
        	}
        }
    }
    
    /**
     * 显示强制升级提示框
     */
    public void ShowForceInstallDialog()
    {
    	// There is no cancel button. Pressing install sets isUpApk before the dialog closes, so
    	// the dismiss listener only resets the flag; any other dismissal exits the app.
    	dialog = new AlertDialog.Builder(this).setMessage(
				getString(R.string.Install_msg) + "\n\n"
						+ SplitUpdateString()).setTitle(R.string.Install_title)
				.setPositiveButton(R.string.Install_OK,
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,
									int whichButton)
							{
								isUpApk = true;
								startService(new Intent(BaseFragmentActivity.this, UpdateService.class));
							}
						}).show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){

			@Override
			public void onDismiss(DialogInterface dialog)
			{
				if (isUpApk)
				{
					isUpApk = false;
				}
				else
				{
					CommUtils.Exit(BaseFragmentActivity.this);
				}
			}
        	
        });
    }
    
    /**
     * 显示升级提示框
     */
    public void ShowInstallDialog(final boolean isAutoCheck)
    {
        // The checkbox is checked when automatic update checks are off. Toggling it saves the
        // inverse to the settings, but only on manual checks; on automatic checks it is not saved.
        View textEntryView = LayoutInflater.from(this).inflate(R.layout.update, null);
        TextView textview = (TextView) textEntryView.findViewById(R.id.textView1);
        textview.setText(getString(R.string.Install_msg) + "\n\n"
				+ SplitUpdateString());
        CheckBox checkBox = (CheckBox) textEntryView.findViewById(R.id.checkBox1);
        SettingManager sManager = SettingManager.getInstance(); 
        if (sManager.isCheckUpdate())
        {
        	checkBox.setChecked(false);
        }
        else
        {
        	checkBox.setChecked(true);
        }
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked)
			{
				if (!isAutoCheck)
				{
					SettingManager sManager = SettingManager.getInstance(); 
					sManager.SetCheckUpdate(!isChecked);
				}
			}
        });
        AlertDialog.Builder build = new AlertDialog.Builder(this);
        build.setView(textEntryView).setTitle(R.string.Install_title).setPositiveButton(R.string.Install_OK,
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        startService(new Intent(BaseFragmentActivity.this, UpdateService.class));
                    }
                }).setNegativeButton(R.string.Install_Cancel,
                        new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
			}
		});
		// The built dialog replaces the shared dialog field; its dismiss listener does nothing.
		dialog = build.show();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			
			@Override
			public void onDismiss(DialogInterface dialog)
			{
			}
		});
    }
    
    /**
     * 分割升级提示，每项一行
     */
    private String SplitUpdateString()
    {
        // Puts each "|"-separated item on its own line: "a|b" gives "a\nb\n", and empty or missing
        // text gives "".
        String SplitStr ="";
        String updateContext = GetConf.getInstance().getUpdateContext();
    	if (!TextUtils.isEmpty(updateContext))
    	{
    		String[] pValues = updateContext.split("\\|");
    		if (pValues != null
    				&& pValues.length > 0)
    		{
    			for (int i = 0; i < pValues.length;i++)
                {
    				SplitStr +=pValues[i] + "\n";
                }
    			return SplitStr;
    		}
    	}
        return SplitStr;
    }

    /*****************************************************************/
    private PopupWindow mPlayAnimPopWindow;

    /**
     * Becomes true on the first window focus and is reset only in onCreate, so losing focus later
     * does not clear it.
     */
    private boolean isWindowShow = false;
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus)
		{
			isWindowShow = true;
		}
	}
}
