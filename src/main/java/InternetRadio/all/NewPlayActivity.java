/*
 * Runs the full-screen player: it wires transport buttons, a percent seek bar, share, collection,
 * sleep-timer and sign-in controls to the singleton PlayManager, and redraws them from messages
 * that PlayManager and network pages post to mHandler. Nearly every branch keys on the play type:
 * 1 uses the radio program schedule and can record, 2 uses album chapters, 3 uses AodData items, 4
 * uses record items, and 5 replays past programs. onCreate runs init() to build views and
 * listeners, then posts RrfreshUIMSG after delayrefresh ms; that message registers mHandler with
 * PlayManager and fills titles, buttons and the pager. onResume posts RrfreshResumeMSG. During
 * live radio a java.util.Timer posts SHOWTIME every second. The timer shares program_startTime,
 * program_endTime, program_durTime, current_PlaybackTime, seekToPlace and seekbarTouching with the
 * seek-bar listeners.
 */
package InternetRadio.all;

import InternetRadio.all.bean.CollectionBean;
import InternetRadio.all.bean.RecordItemBean;
import InternetRadio.all.lib.AdaptiveImageView;
import InternetRadio.all.lib.SolteTroApplication;
import InternetRadio.all.lib.BaseFragment;
import InternetRadio.all.lib.BaseSecondFragmentActivity;
import InternetRadio.all.lib.SDCardStateInterface;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import cn.soltetro.protocol.ActivityItem;
import cn.soltetro.protocol.AlbumChaptersListData;
import cn.soltetro.protocol.AlbumData;
import cn.soltetro.protocol.AlbumDetailsPage;
import cn.soltetro.protocol.AodData;
import cn.soltetro.protocol.BaseListData;
import cn.soltetro.protocol.ChapterDetailsPage;
import cn.soltetro.protocol.ChapterDetailsPageData;
import cn.soltetro.protocol.ChaptersData;
import cn.soltetro.protocol.ChatUserInfoPage;
import cn.soltetro.protocol.CommentData;
import cn.soltetro.protocol.CommentPage;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.GetTaskDetailPage;
import cn.soltetro.protocol.ProgramData;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.protocol.RadioDetailsPageData;
import cn.soltetro.protocol.RadioListData;
import cn.soltetro.protocol.RadioProgramSchedulePage;
import cn.soltetro.protocol.SubmitResultData;
import cn.soltetro.protocol.SubmitTaskPage;
import cn.soltetro.protocol.TaskDetailData;
import cn.soltetro.protocol.UmengData;
import cn.soltetro.protocol.UserInfoData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.AutoLoadManager;
import cn.soltetro.utils.CollectionManager;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.DatabaseHelper;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.PlayManager;
import cn.soltetro.utils.PrefUtils;
import cn.soltetro.utils.SettingManager;
import cn.soltetro.utils.ShareWeiBoUtils;
import cn.soltetro.utils.TaskManager;
import cn.soltetro.utils.UserManager;
import cn.soltetro.widget.CustomMenu;
import cn.soltetro.widget.Dialog_ClockStop;

import com.baidu.mobstat.StatService;
import com.easemob.chat.EMChatManager;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.connect.auth.QQAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXMusicObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.weibo.android.api.StatusesAPI;
import com.weibo.android.model.Status;
import com.weibo.android.ui.Values;
import com.weibo.net.WeiboUtils;
import com.weibo.org.json.JSONArray;
import com.weibo.org.json.JSONException;
import com.weibo.org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint({ "SetJavaScriptEnabled", "HandlerLeak" })
public class NewPlayActivity extends BaseSecondFragmentActivity implements
		View.OnClickListener, View.OnTouchListener, TimePickerDialog.OnTimeSetListener,
		Dialog_ClockStop.UpStopTimeInterface, SDCardStateInterface, IWeiboHandler.Response {
	// Holds the my_praise value from the first result of the appraise response handled in message
	// 9. It stays "-1" until such a response arrives.
	private String praise_status_flag = "-1"; // 我是否已经点赞
	public static String PLAY_DATA = "PlayData";
	public static String PLAY_INDEX = "PlayIndex";
	// Message code that is only removed from mHandler's queue, in continueDownTopicAndWeibo and
	// initCommentData; handleMessage has no case for it.
	public final int hideCommoutLayout = 10215;
	// The progress bar works in percent: setMax(100) in init, and every ratio below is computed as
	// value * 100 / duration.
	private static final int MSG_WHAT_PLAY_IMAGE = 123;
	private static final int PROGRESS_INDICATOR_MAX = 100;
	private WeiboAuth mWeiboAuth; // WeiboAuth 类提供 Weibo web授权。
	private SsoHandler mSsoHandler;
	private RelativeLayout play_main_frame;
	private ViewPager mPager;
	private ViewGroup indicatorGroup;
	private ImageView[] imageViewIndicators;
	private ImageView imageViewIndicator;
	private PopupWindow pop;
	private MyImageBtn stopClockButton, shareButton, goodButton;
	private LinearLayout goodLayout, shareLayout, clockLayout;
	private TextView collection_text, stopTimeText;
	private ImageButton backBtn;
	private TextView signButton;
	private MyImageBtn iv_weibo_comment;
	private MyImageBtn iv_entry_chatroom;
	private MyImageBtn iv_first, iv_third, iv_five;
	private ProgramData programData;
	private ImageButton voiceButton;
	// Returned by the seek bar's touch listener. When true the listener consumes every touch, so
	// the user cannot drag the bar. updateState sets it for state 17 and clears it for 18. Because
	// it is static, the value carries over to the next instance of this activity.
	public static boolean enableSeekbar = false;
	private CommentPage commPage;
	private GetTaskDetailPage taskPage;
	private SubmitTaskPage submitPage;
	private AlbumDetailsPage albumPage;
	private ChapterDetailsPage mChapterDetailsPage;
	private StatusesAPI statusApi;
	private RelativeLayout rl_progress_indicator_wrapper;
	private SeekBar sb_progress_indicator;
	private TextView title, subTitle;
	// Static list of statuses merged by continueDownTopicAndWeibo. It skips entries that
	// WeiboUtils.isExist already finds in the list, and it outlives any one activity instance.
	public static ArrayList<Status> weiboTopicItem = new ArrayList<Status>();
	public final static int downImageOK = 10001, downImageFail = 10002;
	public static QQAuth mQQAuth;
	private Tencent tencent;
	private String radioProgramName = "";
	private boolean isUrlValid = false;
	private int shareType = 1;
	private Dialog_ClockStop mDialog_ClockStop;
	// seekbarTouching is 1 only between onStartTrackingTouch and onStopTrackingTouch; while it is
	// 1, timer ticks neither move the bar nor rewrite the time label. m_DownDJIndex indexes
	// Values.ids.currentIDS during the status download walk, and DJWeiBoCount is the count passed
	// to each request.
	private int volume_bar_max = 15, seekbarTouching = 0, m_DownDJIndex = 0,
			DJWeiBoCount = 1;
	public ArrayList<Status> weiboItem = new ArrayList<Status>();
	// Fraction from 0 to 1 of the last user seek, with 0 meaning no seek. Each progress update
	// raises a computed ratio up to this value: after a seek to 0.7, a ratio of 40 is shown as 70,
	// so the bar does not jump back while playback catches up. Only the type-5 path of
	// initSeekbar, the skip buttons, state -9 and initSeek reset it.
	private double seekToPlace = 0;
	private TextView tv_play_length;
	private TextView current_time;
	private ProgressBar loadingCircle;
	// Codes for mHandler: image download results become toasts, RrfreshUIMSG runs the deferred
	// full refresh and RrfreshResumeMSG the lighter refresh after resume.
	public final static int DownImageSucess = 100001, DownImageFail = 100002,
			RrfreshUIMSG = 100003, RrfreshResumeMSG = 100004;
	protected static final int SHOWTIME = 2001;
	// The same list instance is handed to MyPagerAdapter, so the clear and add calls in
	// initFragmentViewPager change what the pager serves.
	private ArrayList<BaseFragment> fragments = new ArrayList<BaseFragment>();
	// fragment1 is added on demand as the "album" overlay, and liveFragment1 as the "live" overlay
	// for types 1 and 5. fragment2 is the only pager page, and liveFragment2 receives the
	// playing/stopped animation calls and restart.
	private PlayListFragment fragment1 = new PlayListFragment();
	private PlayImageFragment fragment2 = new PlayImageFragment();
	private PlayLiveBackReplayFragment liveFragment1 = new PlayLiveBackReplayFragment();
	private PlayLiveFragment liveFragment2 = new PlayLiveFragment();
	private ImageView backImageView, iv_four, iv_second;
	private IWeiboShareAPI mWeiboShareAPI = null;
	private WeiboMultiMessage weiboMessage = null;
	private AdaptiveImageView allLayout;
	private IWXAPI api;
	// Message codes for urlHandler that run the slide-in and the deferred dismiss of the share
	// popup.
	private final int Share_Show = 100, Share_Hide = 101;
	public final int POPWINDOW_DURATION_Share = 300,
			UPMENUWINDOW_DURATION_Share = 300;
	private MyPagerAdapter adapter = null;
	private ChatUserInfoPage chatInfoPage = null;
	private String chatting_room_id;
	private String chatting_room_state;
	private Bitmap bg = null;
	// Set from the wifi prompt's checkbox when the user taps continue.
	boolean select = false;
	// 直播进度的定时器
	private Timer timer_playback = null;
	// Seconds elapsed since the current live program began; SHOWTIME adds one per tick, and a seek
	// on the bar overwrites it.
	private int current_PlaybackTime = 0;
	// Program start, end and length, in seconds since midnight; they are filled from "HH:mm"
	// schedule strings.
	private int program_startTime = 0;
	private int program_endTime = 0;
	private int program_durTime = 0;
	// Delay in milliseconds before RrfreshUIMSG and RrfreshResumeMSG run, so their work happens
	// after onCreate or onResume returns.
	private int delayrefresh = 150;
	private int showVolume = 0;
	Runnable run = new Runnable() {

		@Override
		public void run() {
			CommUtils.setThreadPriorityNormal();
		}
	};

	// Main UI dispatcher. PlayManager posts player events here after RrfreshUIMSG registers it,
	// and the comment, task, appraise and status requests post their results here too. Messages
	// that arrive while the activity is finishing are logged and dropped.
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isFinishing()) {
				LogUtils.DebugLog("PlayActivity handleMessage isFinishing what: " + msg.what);
				return;
			}
			switch (msg.what) {
			// Reply to SendRaise2Server1. A negative arg1 is ignored. A JSON errcode other than
			// "100000" stops processing, and otherwise my_praise of the first result element is
			// kept.
			case 9: // 点赞结果
				if (msg.arg1 >= 0) {
					try {
						JSONObject jsonObj = new JSONObject(msg.getData().getString("praise"));
						if (jsonObj.has("errcode") && !jsonObj.getString("errcode").equals("100000")) {
							break;
						}
						JSONArray array = jsonObj.getJSONArray("result");
						LogUtils.DebugLog("raiseHandler = " + msg.getData());
						JSONObject jsonObjRadio = array.getJSONObject(0);
						praise_status_flag = jsonObjRadio.getString("my_praise");
						praise_status_flag.equals("0");
					} catch (JSONException e) {
						LogUtils.PST(e);
					}
				}
				break;
			// Sleep-timer text updates. "" + msg.obj turns a null object into the string "null"
			// rather than throwing.
			case 104: {
				String s = "" + msg.obj;
				updataStopTimeText(s);
				break;
			}
			case 105: {
				String s1 = "" + msg.obj;
				updataStopTimeText(s1);
				break;
			}
			case 200:
				setAlbumCommentCount();
				break;
			case 230:
				LogUtils.DebugLog("Comment 获取评论成功");
				initCommentData();
				break;
			case 231:
				LogUtils.DebugLog("Comment 获取评论失败");
				break;
			case 370:
				initChapterData();
				break;
			// Reply to the task-detail request for "1001" sent at the end of RrfreshUIMSG. The
			// first entry's isFinish decides whether the sign button reads as already signed.
			case 680:
			case 682: // 签到任务状态
				if (taskPage != null && taskPage.mData != null
						&& taskPage.mData.size() > 0) {
					TaskDetailData data = taskPage.mData.get(0);
					if (data.isFinish()) {
						setSignButtonState(true);
					} else {
						setSignButtonState(false);
					}
				}
				break;
			// Player status. arg1 0 or 3 refreshes the seek bar; 1 is a state change whose code in
			// arg2 goes to updateState; 5 is a recording result, with arg2 19 success and 20
			// failure; 12 shows a network-speed toast only while logging is on.
			case 1000: // 播放器状态
				if (msg.arg1 == 0 || msg.arg1 == 3) {
					initSeekbar();
				} else if (msg.arg1 == 1) {
					BaseListData dd = PlayManager.getInstance().getPlayListData();
					if (dd instanceof AlbumChaptersListData) {
						AlbumChaptersListData add = (AlbumChaptersListData) dd;
						subTitle.setVisibility(View.VISIBLE);
						subTitle.setText(add.album.name);
						setSubTitle(add.album.name);
					}
					// Type 5 is skipped here, so the playback title keeps the radio name that the
					// 1200 and RrfreshUIMSG branches set from RadioDetailsPageData.
					if (PlayManager.getInstance().getPlayType() != 5 && title != null) {
						String programNameString = PlayManager.getInstance().getCurPlayData().name;
						title.setText(toSubString(programNameString));
						setTitle(toSubString(programNameString));
					}
					if (liveFragment1 != null)
						liveFragment1.refresh();
					if (liveFragment2 != null)
						liveFragment2.refresh();
					updateState(msg.arg2);
				} else if (msg.arg1 == 5) {
					if (msg.arg2 == 19) {
						Toast.makeText(NewPlayActivity.this, R.string.record_success,
								Toast.LENGTH_LONG).show();
					} else if (msg.arg2 == 20) {
						Toast.makeText(NewPlayActivity.this, R.string.record_fial,
								Toast.LENGTH_LONG).show();
					}
					updateButtonState();
				} else if (msg.arg1 == 12 && LogUtils.LOG_ON) {
					CommUtils.showToast(NewPlayActivity.this, "网速：" + msg.arg2 + " K/S");
				}
				break;
			case 1001:
				initSeekbar();
				break;
			case 1105:
				fragment1.refreshAdapter();
				break;
			// Program changed. It clears the good state and re-titles the page. For type 1 it
			// reloads the current schedule entry, and initProgromData restarts the live timer for
			// it.
			case 1200: { // 节目变化
				LogUtils.d("record dev:MSG_WHAT_PROGRAM_CHANGED");
				PlayManager pManager = PlayManager.getInstance();
				pManager.setGoodState(false);
				BaseListData dd = PlayManager.getInstance().getPlayListData();
				if (dd instanceof AlbumChaptersListData) {
					AlbumChaptersListData add = (AlbumChaptersListData) dd;
					subTitle.setVisibility(View.VISIBLE);
					subTitle.setText(add.album.name);
					setSubTitle(add.album.name);
				}
				if (title != null) {
					// The radio name is preferred over the item name. For a RadioDetailsPageData
					// whose radio is set, the title shows that radio's name; otherwise it shows
					// the current item's name with its file extension stripped.
					if (dd instanceof RadioDetailsPageData) {
						RadioDetailsPageData add = (RadioDetailsPageData) dd;
						if (add.radio != null) {
							title.setText(toSubString(add.radio.name));
							setTitle(toSubString(add.radio.name));
						} else {
							String programString = PlayManager.getInstance().getCurPlayData().name;
							title.setText(toSubString(programString));
							setTitle(toSubString(programString));
						}
					} else {
						String programString = PlayManager.getInstance().getCurPlayData().name;
						title.setText(toSubString(programString));
						setTitle(toSubString(programString));
					}
				}
				if (pManager.getPlayType() == 1) {
					programData = pManager.getRadioDetails(0).getCurProgram();
					initProgromData();
					if (PlayManager.getInstance().Recording()) {
						iv_five.setImageResource(NewPlayActivity.this, R.drawable.play_record_mode);
					} else {
						iv_five.setImageResource(NewPlayActivity.this, R.drawable.new_play_record);
					}
					SetSaveBtnState();
					subTitle.setText(radioProgramName);
				} else if (pManager.getPlayType() == 5) {
					iv_five.setImageResource(NewPlayActivity.this, R.drawable.play_button_false_click);
					subTitle.setText(radioProgramName);
				}
				liveFragment1.refresh();
				liveFragment2.refresh();
				break;
			}
			// Play data changed, so the previous and next icons are redrawn. Types 2–4 test
			// PlayManager's neighbours, type 5 searches for a neighbouring program with a
			// playback_url, and the remaining types (type 1) always show both buttons enabled.
			case 1201: { // 播放数据变化，刷新上一个/下一个按钮
				PlayManager pm = PlayManager.getInstance();
				if (iv_second != null) {
					if (pm.getPlayType() == 2 || pm.getPlayType() == 3 || pm.getPlayType() == 4) {
						if (pm.getPrePlayData() != null) {
							iv_second.setImageResource(R.drawable.action_btn_player_prior_normal);
						} else {
							iv_second.setImageResource(R.drawable.pre_playbtn_false);
						}
					} else if (pm.getPlayType() == 5) {
						if (getPrePlayBackProgram() >= 0) {
							iv_second.setImageResource(R.drawable.action_btn_player_prior_normal);
						} else {
							iv_second.setImageResource(R.drawable.pre_playbtn_false);
						}
						subTitle.setText(radioProgramName);
					} else {
						iv_second.setImageResource(R.drawable.action_btn_player_prior_normal);
						subTitle.setText(radioProgramName);
					}
				}
				if (iv_four != null) {
					if (pm.getPlayType() == 2 || pm.getPlayType() == 3 || pm.getPlayType() == 4) {
						if (pm.getNextPlayData() != null) {
							iv_four.setImageResource(R.drawable.action_btn_player_next_normal);
						} else {
							iv_four.setImageResource(R.drawable.next_playbtn_false);
						}
					} else if (pm.getPlayType() == 5) {
						if (getNextPlayBackProgram() >= 0) {
							iv_four.setImageResource(R.drawable.action_btn_player_next_normal);
						} else {
							iv_four.setImageResource(R.drawable.next_playbtn_false);
						}
					} else {
						iv_four.setImageResource(R.drawable.action_btn_player_next_normal);
					}
				}
				// Type 1 restarts liveFragment2 and redraws the record icon, type 5 shows iv_five
				// disabled, and the other types show the current play mode.
				int play_type = PlayManager.getInstance().getPlayType();
				if (play_type == 1) {
					liveFragment2.restart();
					if (PlayManager.getInstance().Recording()) {
						iv_five.setImageResource(NewPlayActivity.this, R.drawable.play_record_mode);
					} else {
						iv_five.setImageResource(NewPlayActivity.this, R.drawable.new_play_record);
					}
					if (liveFragment1 != null)
						liveFragment1.refresh();
					if (liveFragment2 != null)
						liveFragment2.refresh();
				} else if (play_type == 5) {
					iv_five.setImageResource(NewPlayActivity.this, R.drawable.play_button_false_click);
				} else {
					showPlayModeState();
				}
				break;
			}
			// One-second tick for live radio. For a program from 08:00 to 09:00, start is 28800,
			// end 32400 and duration 3600, so at 08:30:00 current_PlaybackTime is 1800 and the bar
			// shows 50. Once start plus elapsed reaches the end, the fragments refresh and
			// initProgromData moves to the next program and restarts the timer.
			case SHOWTIME: { // 直播进度每秒刷新
				current_PlaybackTime++;
				if (program_startTime + current_PlaybackTime >= program_endTime) {
					liveFragment1.refresh();
					liveFragment2.refresh();
					initProgromData();
				}
				int ratio = 0;
				if (program_durTime != 0) {
					ratio = current_PlaybackTime * 100 / program_durTime;
				}
				// A pending user seek sets a floor for the ratio, so the bar does not fall back
				// below the point that was just chosen.
				if (ratio <= seekToPlace * 100 && seekToPlace != 0) {
					ratio = (int) (seekToPlace * 100);
				}
				if (seekbarTouching == 0) {
					sb_progress_indicator.setProgress(ratio);
				}
				// The label shows wall-clock time within the program: start plus elapsed seconds,
				// split into hours, minutes and seconds.
				setSeekTimeText(current_time, current_PlaybackTime + program_startTime);
				break;
			}
			// Reply to the sign-in submit sent from signButton. The first entry's task_points go
			// into the result dialog, and the button switches to the signed state even when the
			// page is empty.
			case 6825: // 签到提交成功
				if (submitPage != null && submitPage.mData != null
						&& submitPage.mData.size() > 0) {
					SubmitResultData data = submitPage.mData.get(0);
					DialogTask.showTaskResult(NewPlayActivity.this, data.task_points, "签到成功");
				}
				setSignButtonState(true);
				break;
			case DownImageSucess:
				CommUtils.showToast(NewPlayActivity.this, "图片下载完成，下载路径为:"
						+ SolteTroApplication.gFileFolderDownImage);
				break;
			case DownImageFail:
				CommUtils.showToast(NewPlayActivity.this, "图片下载失败");
				break;
			// Deferred first fill, posted by preparePlayData. It registers mHandler with
			// PlayManager, warns when offline, runs wifiCheck for types 1 and 2, sets visibility
			// and titles, builds the pager, applies PlayManager's last state, reflects the
			// collection state and requests the sign-in task state.
			case RrfreshUIMSG: {
				PlayManager pm = PlayManager.getInstance();
				LogUtils.DebugLog("*** preparePlayData add mHandler");
				pm.addHandler(mHandler, true);
				PlayManager.getInstance().getStopJi();
				int playType = pm.getPlayType();
				if (playType == 1) {
					SetSaveBtnState();
					if (!CommUtils.isNetworkConnected(getApplicationContext())) {
						CommUtils.showToast(getApplicationContext(), "无网络链接");
					}
					subTitle.setText(radioProgramName);
					wifiCheck();
				} else if (playType == 2) {
					if (!CommUtils.isNetworkConnected(getApplicationContext())) {
						CommUtils.showToast(getApplicationContext(), "无网络链接");
					}
					wifiCheck();
					SetSaveBtnState();
					BaseListData d = pm.getPlayListData();
					if (d != null && d instanceof AlbumChaptersListData) {
						showPlayModeState();
					}
				} else {
					showPlayModeState();
					goodButton.setImageResource(NewPlayActivity.this, R.drawable.savechannel);
				}
				iv_third.setBackGround(R.drawable.play_btn_background);
				updateButtonState();
				checkTypeToVisibleOrGone();
				checkTypeToVisibleOrGone();
				initUpListView();
				BaseListData dd = pm.getPlayListData();
				if (dd instanceof AlbumChaptersListData) {
					AlbumChaptersListData add = (AlbumChaptersListData) dd;
					subTitle.setVisibility(View.VISIBLE);
					subTitle.setText(add.album.name);
					setSubTitle(add.album.name);
				}
				if (title != null) {
					if (dd instanceof RadioDetailsPageData) {
						RadioDetailsPageData add = (RadioDetailsPageData) dd;
						if (add.radio != null) {
							title.setText(toSubString(add.radio.name));
							setTitle(toSubString(add.radio.name));
						} else {
							String programString = PlayManager.getInstance().getCurPlayData().name;
							title.setText(toSubString(programString));
							setTitle(toSubString(programString));
						}
					} else {
						String programString = PlayManager.getInstance().getCurPlayData().name;
						title.setText(toSubString(programString));
						setTitle(toSubString(programString));
					}
				}
				initFragmentViewPager();
				// Replays the state PlayManager last reported, so a state that arrived before
				// mHandler was registered still shows.
				updateState(pm.getLastState());
				initCommentCount();
				if (PlayManager.getInstance().getPlayType() == 1) {
					SetSaveBtnState();
				} else if (PlayManager.getInstance().getPlayType() == 2) {
					BaseListData d = pm.getPlayListData();
					if (d != null && d instanceof AlbumChaptersListData) {
						AlbumChaptersListData ad = (AlbumChaptersListData) d;
						if (CollectionManager.getInstance().isHaveCollection(
								DatabaseHelper.getInstance(getApplicationContext()),
								ad.album.id) == CollectionManager.CollType.COLL_HAVE) {
							goodButton.setImageResource(NewPlayActivity.this, R.drawable.havesavechannel);
						} else {
							goodButton.setImageResource(NewPlayActivity.this, R.drawable.savechannel);
						}
					}
				}
				// The reply comes back to mHandler as message 680 or 682.
				taskPage = new GetTaskDetailPage(null, null, mHandler, null);
				taskPage.setShowWaitDialogState(false);
				taskPage.refresh("1001");
				break;
			}
			// Posted by onResume: it redraws the play and record buttons and clears the sleep
			// label through initSleep.
			case RrfreshResumeMSG:
				updateButtonState();
				initSleep();
				break;
			default:
				break;
			}
		}
	};

	// When the intent carries ClearState=true, it posts message 12 after 500 ms with the UmengData
	// attached, but only if the current activity entry's name is newplayactivity. It then returns
	// before setContentView, so no view is bound; onResume and onPause return early for the same
	// extra so they never touch the missing views.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		count = 0;
		Bundle b = this.getIntent().getExtras();
		if (b != null) {
			boolean clearState = b.getBoolean("ClearState", false);
			LogUtils.DebugLog("Umeng NewPlayActivity clearState " + clearState);
			if (clearState == true)// 有任务要结束
			{
				UmengData data = (UmengData) this.getIntent().getSerializableExtra(
						"ClearData");
				Message message = new Message();
				message.what = 12;
				// Reads the entry that data.index points at in the UmengData's activity list.
				ActivityItem item = data.mActivityList.get(data.index);
				if (item.activityName.toLowerCase().equals("newplayactivity")) {
					message.arg1 = item.showTime;
					LogUtils.DebugLog("Umeng NewPlayActivity message.arg1 "
							+ message.arg1);
					Bundle bBundle = new Bundle();
					bBundle.putSerializable("UmengData", data);
					message.setData(bBundle);
					mHandler.sendMessageDelayed(message, 500);
				}
				return;
			}
		}
		setContentView(R.layout.new_play);
        mCurActivityResId = R.id.menu_defualt_radio;
		// After a recreation the restored overlays are the ones shown, so refresh must reach them.
		Fragment restored = getSupportFragmentManager().findFragmentByTag("live");
		if (restored != null)
			liveFragment1 = (PlayLiveBackReplayFragment) restored;
		restored = getSupportFragmentManager().findFragmentByTag("album");
		if (restored != null)
			fragment1 = (PlayListFragment) restored;
		backImageView = (ImageView) findViewById(R.id.backImageView);
		// The cached background bitmap is used when available; a null result or an
		// OutOfMemoryError while decoding falls back to the plain default colour.
		try {
			bg = getBg();
			if (bg != null)
				backImageView.setImageBitmap(bg);
			else
				backImageView.setBackgroundColor(getResources().getColor(
						R.color.play_bg_default));
		} catch (OutOfMemoryError e) {
			backImageView.setBackgroundColor(getResources().getColor(
					R.color.play_bg_default));
		}
		// Hardware volume keys on this screen adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		SDCardBroadcastReceiver.getInstance().attach(this);
		// Must run after setContentView, because init() looks up every view of new_play.
		preparePlayData(getIntent(), savedInstanceState);
		SolteTroApplication app = (SolteTroApplication) this
				.getApplicationContext();
		// Registers this activity in the application's activity list.
		app.addActivity(this);
	}

	// Formats seconds as hours, minutes and seconds, each passed through CommUtils.getDoubleTime.
	// For example 3725 splits into 1, 2 and 5. Nothing is written while the user drags the bar, so
	// timer ticks cannot overwrite the label the drag is driving.
	private void setSeekTimeText(TextView tv, int time) {
		if (seekbarTouching != 1) {
			int hour = time / 3600;
			int minute = (time - hour * 3600) / 60;
			int second = time - hour * 3600 - minute * 60;
			tv.setText(CommUtils.getDoubleTime(String.valueOf(hour)) + ":"
					+ CommUtils.getDoubleTime(String.valueOf(minute)) + ":"
					+ CommUtils.getDoubleTime(String.valueOf(second)));
		}
	}

	// 拖动进度条时显示时间，不受拖动状态限制
	private void setSeekTimeText1(TextView tv, int time) {
		LogUtils.d("record setSeekTimeText1 ");
		int hour = time / 3600;
		int minute = (time - hour * 3600) / 60;
		int second = time - hour * 3600 - minute * 60;
		tv.setText(CommUtils.getDoubleTime(String.valueOf(hour)) + ":"
				+ CommUtils.getDoubleTime(String.valueOf(minute)) + ":"
				+ CommUtils.getDoubleTime(String.valueOf(second)));
	}

	// Asks about metered data only while SettingManager.isServiceProvider is true. With no
	// connection it warns with Warn_isp, on wifi it returns silently, and on other networks it
	// uses Warn_Message.
	private void wifiCheck() {
		boolean pr = SettingManager.getInstance().isServiceProvider();
		String temp;
		if (!CommUtils.isConnect(this)) {
			temp = getString(R.string.Warn_isp);
		} else {
			if (CommUtils.CheckNetworkType(this).equals("wifi")) {
				return;
			}
			temp = getString(R.string.Warn_Message);
		}
		if (pr) {
			View textEntryView = LayoutInflater.from(this).inflate(R.layout.wifi_prompt, null);
			final CheckBox checkBox = (CheckBox) textEntryView.findViewById(R.id.checkBox1);
			checkBox.setChecked(pr);
			AlertDialog.Builder build = new AlertDialog.Builder(this);
			build.setView(textEntryView).setTitle(R.string.Warn_Title).setMessage(temp)
					.setPositiveButton(R.string.Warn_Continue, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							select = checkBox.isChecked();
							SettingManager.getInstance().setServiceProvider(!select);
						}
					}).setNegativeButton(R.string.Warn_No1, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							CommUtils.Exit(NewPlayActivity.this);
							ActivityUtils.finishActivity(NewPlayActivity.this);
						}
					}).show();
		}
	}

	// 节目开始时间（秒）
	private int computeProgramStartTime() {
		// Converts programData.start_time from "HH:mm" to seconds and stores it in
		// program_startTime; "19:30" gives 70200. A string with fewer than two parts yields 0 and
		// still overwrites the field. A null programData returns 0 and leaves the field untouched.
		int time = 0;
		if (programData != null) {
			LogUtils.d("当前节目的时间 programData.start_time " + programData.start_time);
			String[] valueStrings = programData.start_time.split(":");
			int startHours = 0;
			int startMins = 0;
			if (valueStrings.length >= 2) {
				startHours = CommUtils.convert2int(valueStrings[0]);
				startMins = CommUtils.convert2int(valueStrings[1]);
			}
			time = startHours * 3600 + startMins * 60;
			program_startTime = time;
		}
		return time;
	}

	// 节目结束时间（秒）
	private int computeProgramEndTime() {
		// Same conversion for end_time into program_endTime. Seconds in the string are ignored, so
		// "21:00" gives 75600.
		int time = 0;
		if (programData != null) {
			String[] valueStrings = programData.end_time.split(":");
			int endHours = 0;
			int endMins = 0;
			if (valueStrings.length >= 2) {
				endHours = CommUtils.convert2int(valueStrings[0]);
				endMins = CommUtils.convert2int(valueStrings[1]);
			}
			time = endHours * 3600 + endMins * 60;
			program_endTime = time;
		}
		return time;
	}

	// Starts the live-progress clock. It needs a non-null programData, which every caller checks
	// first. Any earlier timer is cancelled first, so only one task ever posts SHOWTIME.
	private void startTimerForPlayback() {
		LogUtils.d("record startTimerForPlayback");
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = SHOWTIME;
				// The task runs on the Timer's own thread and only posts to mHandler, so the UI
				// work stays on the main thread. The null check covers the window after onDestroy
				// sets mHandler to null.
				if (mHandler != null) {
					mHandler.sendMessage(message);
				}
			}
		};
		if (timer_playback != null) {
			timer_playback.cancel();
			timer_playback = null;
		}
		Calendar c = Calendar.getInstance();
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		int sec = c.get(Calendar.SECOND);
		// Seconds since midnight: at 20:15:10 this gives 72910.
		int curSencond = hour * 3600 + minute * 60 + sec;
		String[] valueStrings = programData.start_time.split(":");
		if (valueStrings.length >= 2) {
			int startHours = CommUtils.convert2int(valueStrings[0]);
			int startMins = CommUtils.convert2int(valueStrings[1]);
			valueStrings = programData.end_time.split(":");
			int endHours = 0;
			int endMins = 0;
			if (valueStrings.length >= 2) {
				endHours = CommUtils.convert2int(valueStrings[0]);
				endMins = CommUtils.convert2int(valueStrings[1]);
			}
			// For a program from 20:00 to 21:00 at 20:15:10, the duration is 3600, the elapsed
			// time 910, and the ratio 910*100/3600 = 25.
			program_durTime = endHours * 3600 + endMins * 60 - startHours * 3600 - startMins * 60;
			current_PlaybackTime = curSencond - startHours * 3600 - startMins * 60;
			// A program that has not begun yet gives a negative elapsed time. In that case no
			// timer starts and the bounds keep their previous values.
			if (current_PlaybackTime >= 0) {
				program_startTime = startHours * 3600 + startMins * 60;
				program_endTime = endHours * 3600 + endMins * 60;
				int ratio = 0;
				if (program_durTime != 0) {
					ratio = current_PlaybackTime * 100 / program_durTime;
				}
				if (ratio <= seekToPlace * 100 && seekToPlace != 0) {
					ratio = (int) (seekToPlace * 100);
				}
				if (seekbarTouching == 0) {
					sb_progress_indicator.setProgress(ratio);
				}
				setSeekTimeText(current_time, current_PlaybackTime + program_startTime);
				timer_playback = new Timer();
				timer_playback.schedule(task, 1000, 1000);
			}
		}
	}

	// Type 1 returns at once, because SHOWTIME ticks drive live progress. Type 5 stops the live
	// timer, takes the bounds from the current ProgramData and measures position from program
	// start. The other types use PlayManager's last duration and position. Positions and durations
	// are treated as seconds.
	private void initSeekbar() {
		PlayManager pm = PlayManager.getInstance();
		if (pm.getPlayType() == 1) {
			return;
		}
		if (pm.getPlayType() == 5) {
			if (timer_playback != null) {
				timer_playback.cancel();
				timer_playback = null;
			}
			if (PlayManager.getInstance().getCurPlayData() instanceof ProgramData) {
				programData = (ProgramData) PlayManager.getInstance().getCurPlayData();
				int start = computeProgramStartTime();
				int end = computeProgramEndTime();
				program_durTime = end - start;
				LogUtils.d("回播开始时间 " + start + " 结束时间 ：" + end);
			}
			int current_progress = pm.getLastPlayPosition();
			// Equivalent to current_progress <= program_durTime: the position label is left
			// unchanged once the reported position runs past the program length.
			if (program_startTime + current_progress <= program_startTime + program_durTime) {
				setSeekTimeText(current_time, program_startTime + current_progress);
			}
			setSeekTimeText(tv_play_length, program_startTime + program_durTime);
			int ratio = 0;
			if (program_durTime != 0) {
				ratio = current_progress * 100 / program_durTime;
			}
			if (ratio <= seekToPlace * 100 && seekToPlace != 0) {
				// For playback the seek floor is used once and then cleared, unlike the other
				// branches.
				ratio = (int) (seekToPlace * 100);
				seekToPlace = 0;
			}
			if (seekbarTouching == 0) {
				sb_progress_indicator.setProgress(ratio);
			}
		} else {
			int total_length = pm.getLastPlayDuration();
			int current_progress = pm.getLastPlayPosition();
			setSeekTimeText(current_time, current_progress);
			setSeekTimeText(tv_play_length, total_length);
			int ratio = 0;
			if (total_length != 0) {
				ratio = current_progress * 100 / total_length;
			}
			if (ratio <= seekToPlace * 100 && seekToPlace != 0) {
				ratio = (int) (seekToPlace * 100);
			}
			if (seekbarTouching == 0) {
				sb_progress_indicator.setProgress(ratio);
			}
		}
	}

	// Returns the current item only when it is a RadioData, otherwise null; SetSaveBtnState and
	// the collect button use it for type 1.
	private RadioData getPlayRadioData() {
		GeneralBaseData data = PlayManager.getInstance().getCurPlayData();
		if (data != null && data instanceof RadioData) {
			return (RadioData) data;
		}
		return null;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// A new intent re-runs init() and schedules another RrfreshUIMSG, so listeners, the share
		// popup and the captured share values are rebuilt for whatever is playing now.
		preparePlayData(intent, null);
		super.onNewIntent(intent);

		// 从当前应用唤起微博并进行分享后，返回到当前应用时，需要在此处调用该函数
		// 来接收微博客户端返回的数据；执行成功，返回 true，并调用
		// {@link IWeiboHandler.Response#onResponse}；失败返回 false，不调用上述回调
		if (mWeiboShareAPI != null)
			mWeiboShareAPI.handleWeiboResponse(intent, this); // 当前应用唤起微博分享后，返回相应的数据

	}

	// Builds the screen for the item that is current at call time. It registers the WeChat API,
	// binds every view, builds the share popup and its listener, wires the seek bar, and sets the
	// initial button icons per play type.
	private void init() {
		api = WXAPIFactory.createWXAPI(this, Values.WECHAT_CONSUMER_APPID, true);
		api.registerApp(Values.WECHAT_CONSUMER_APPID);
		final PlayManager pManager = PlayManager.getInstance();
		allLayout = (AdaptiveImageView) this.findViewById(R.id.backImage);
		play_main_frame = (RelativeLayout) this
				.findViewById(R.id.play_main_frame);
		mPager = (ViewPager) this.findViewById(R.id.mPager);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				// Highlights the indicator of the selected page and resets the others. An index
				// past the array is ignored.
				if (imageViewIndicators != null
						&& arg0 < imageViewIndicators.length) {
					int itemCount = imageViewIndicators.length;
					for (int i = 0; i < itemCount; i++) {
						imageViewIndicators[arg0]
								.setImageResource(R.drawable.page_indicator_focused);
						if (arg0 != i) {
							imageViewIndicators[i]
									.setImageResource(R.drawable.page_indicator);
						}
					}
				}

				// fragment1 is told whether page 0 is on screen.
				if (arg0 == 0 && fragment1 != null)
					fragment1.setShow(true);
				else if (arg0 != 0 && fragment1 != null)
					fragment1.setShow(false);
			}
		});
		// Fills the simplePlay* fields that the WeChat and QQ shares read at click time. Each
		// description uses intro unless it is "", and then introduction. For type 2 an empty album
		// share URL falls back to the chapter's own.
		switch (pManager.getPlayType()) {
		case 1:
			simplePlayShareTitle = pManager.getCurPlayData().name;
			simplePlayShareDescription = getLenghtString("".equals(pManager
					.getCurPlayData().intro) ? pManager.getCurPlayData().introduction
					: pManager.getCurPlayData().intro);
			RadioProgramSchedulePage p = pManager.getRadioDetails(0);
			if (p != null && p.mData != null && p.mData.size() > 0) {
				ProgramData data = p.getCurProgram();
				if (data != null)
					simplePlayShareSubTitle = data.name;
			}
			simplePlayShareUrl = pManager.getCurPlayData().share_play_url;
			simplePlayUrl = pManager.getCurPlayData().url;
			break;
		case 2:
			ChaptersData cd = ((ChaptersData) pManager.getCurPlayData());
			simplePlayShareTitle = cd.name;
			simplePlayShareSubTitle = cd.album.name;
			simplePlayShareDescription = getLenghtString("".equals(cd.album.intro) ? cd.album.introduction
					: cd.album.intro);
			simplePlayUrl = cd.url;
			simplePlayShareUrl = cd.album.share_play_url;
			if (simplePlayShareUrl.equals(""))
				simplePlayShareUrl = cd.share_play_url;
			break;
		case 5:
			RadioDetailsPageData rpd = (RadioDetailsPageData) pManager
					.getPlayListData();
			simplePlayShareTitle = rpd.radio.name;
			simplePlayShareSubTitle = pManager.getCurPlayData().name;
			simplePlayShareDescription = getLenghtString("".equals(rpd.radio.intro) ? rpd.radio.introduction
					: rpd.radio.intro);
			simplePlayUrl = pManager.getCurPlayData().url;
			simplePlayShareUrl = pManager.getCurPlayData().share_play_url;
			break;
		}
		// These finals are captured when init() runs, so the QQ zone and both weibo shares keep
		// describing this item until init() runs again.
		final String play_share_url = pManager.getCurPlayData().share_play_url;
		final String url = pManager.getCurPlayData().url;
		final String play_share_name = pManager.getCurPlayData().name;
		String album_name = "";
		String intro = "";
		if ("".equals(pManager.getCurPlayData().intro)) {
			intro = pManager.getCurPlayData().introduction;
		} else
			intro = pManager.getCurPlayData().intro;
		String play_logo = "";
		GeneralBaseData data = PlayManager.getInstance().getCurPlayData();
		// For chapters the logo comes from the album, and the literal string "null" maps to the
		// common share logo. A blank album intro is replaced by the album introduction.
		if (data instanceof ChaptersData) {
			ChaptersData cData = (ChaptersData) data;
			if(cData.album != null) {
				if("null".equals(cData.album.logo)) {
					play_logo = Values.COMM_SHARE_LOGO;
				}else
					play_logo = cData.album.logo;
				album_name = cData.album.name;
				if (TextUtils.isEmpty(intro.trim())) {
					intro = cData.album.introduction;
				}
			}
		} else {
			play_logo = data.logo;
		}
		ProgramData program =  PlayManager.getInstance().getRadioDetails(0).getCurProgram();
		String prgramName = "";
		if(program != null) {
			prgramName = program.name;
		}
		// Any logo that is blank after trimming becomes the common share logo, so the image fields
		// below are never empty.
		if (TextUtils.isEmpty(play_logo.trim())) {
			play_logo = Values.COMM_SHARE_LOGO;
		}
		final String play_share_logo = play_logo;
		final String play_album_name = album_name;
		final String play_program_name = prgramName;
		final StatusesAPI status = new StatusesAPI(null);
		// Checks the logo URL asynchronously; urlHandler stores the answer in isUrlValid (0 valid,
		// 1 or 2 not).
		status.isUrlValid(play_share_logo, urlHandler);
		final String play_share_introduction = getLenghtString(intro);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {

				case R.id.menu_item_txt_cancel:

					hideShareWindow();

					break;
				// WeChat friend share. With no client installed it shows a toast and closes the
				// popup. A non-empty simplePlayUrl sends a music card, otherwise a webpage card.
				case R.id.livelayout1: // 微信好友
					if (pManager.getPlayType() == 1) {
						StatService.onEvent(getApplicationContext(),
								"radio_ply_share_weixin_fre", "电台播放页分享微信", 1);
					} else {
						StatService.onEvent(getApplicationContext(),
								"audio_ply_share_weixin_fre", "专辑播放页分享微信", 1);
					}
					if (!api.isWXAppInstalled()) {
						CommUtils.showToast(getApplicationContext(),
								"您没有安装微信客户端，请下载后使用！");
						hideShareWindow();
						return;
					}
					// An empty share URL falls back to the download page.
					String share_url = play_share_url;
					if (TextUtils.isEmpty(share_url)) {
						share_url = "http://download.example/website/wap/zdown.html";
					}
					if(!"".equals(simplePlayUrl)) {
						WXMusicObject music = new WXMusicObject();
						// Live radio and program playback link only the share page, while the
						// other types also put the direct stream URL into the data URL fields.
						if(PlayManager.getInstance().getPlayType() == 1 || PlayManager.getInstance().getPlayType() == 5) {
								music.musicUrl = simplePlayShareUrl;
						}else {
							music.musicDataUrl = simplePlayUrl;
							music.musicLowBandDataUrl = simplePlayUrl;
							music.musicUrl = share_url;
							music.musicLowBandUrl = share_url;
						}
						WXMediaMessage msg = new WXMediaMessage();
						msg.mediaObject = music;
						msg.title = "《" + simplePlayShareTitle+"》 " + simplePlayShareSubTitle;
						msg.description = simplePlayShareDescription;
						// Both card types use the launcher icon as the thumbnail.
						byte[] array = CommUtils.bmpToByteArray(BitmapFactory.decodeResource(getResources(),R.drawable.ic_launcher), true);
						msg.thumbData = array;
						SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.transaction = buildTransaction("music");
						req.message = msg;
						req.scene = SendMessageToWX.Req.WXSceneSession;
				        api.sendReq(req);
				        
					} else {
						WXWebpageObject webpage = new WXWebpageObject();
						webpage.webpageUrl = ("".equals(simplePlayShareUrl) ? Values.COMM_SHARE_URL
								: simplePlayShareUrl);
						WXMediaMessage msg = new WXMediaMessage(webpage);
						msg.title = "《" + simplePlayShareTitle+"》 " + simplePlayShareSubTitle;
						msg.description = simplePlayShareDescription;
						byte[] array = CommUtils.bmpToByteArray(BitmapFactory.decodeResource(getResources(),R.drawable.ic_launcher), true);
						
						msg.thumbData = array;
						
						SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.transaction = buildTransaction("webpage");
						req.message = msg;
						req.scene = SendMessageToWX.Req.WXSceneSession;
						api.sendReq(req);
					}
					hideShareWindow();
					break;
				// Timeline share. It builds the same cards as the friend share and only changes
				// the scene.
				case R.id.livelayout3: // 微信朋友圈
					if (!api.isWXAppInstalled()) {
						CommUtils.showToast(getApplicationContext(),
								"您没有安装微信客户端，请下载后使用！");
						hideShareWindow();
						return;
					}
					if(!"".equals(simplePlayUrl)) {
						String share_url1 = play_share_url;
						if (TextUtils.isEmpty(share_url1)) {
							share_url1 = "http://download.example/website/wap/zdown.html";
						}
						WXMusicObject music = new WXMusicObject();
						if(PlayManager.getInstance().getPlayType() == 1 || PlayManager.getInstance().getPlayType() == 5) {
							music.musicUrl = simplePlayShareUrl;
						}else {
							music.musicDataUrl = simplePlayUrl;
							music.musicLowBandDataUrl = simplePlayUrl;
							music.musicUrl = share_url1;
							music.musicLowBandUrl = share_url1;
						}
						WXMediaMessage msg = new WXMediaMessage();
						msg.mediaObject = music;
						msg.title = "《" + simplePlayShareTitle+"》 " + simplePlayShareSubTitle;
						msg.description = simplePlayShareDescription;
						byte[] array = CommUtils.bmpToByteArray(BitmapFactory.decodeResource(getResources(),R.drawable.ic_launcher), true);
						
						msg.thumbData = array;
						SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.transaction = buildTransaction("music");
						req.message = msg;
						req.scene = SendMessageToWX.Req.WXSceneTimeline;
				        api.sendReq(req);
				        
					} else {
						WXWebpageObject webpage = new WXWebpageObject();
						webpage.webpageUrl = ("".equals(simplePlayShareUrl) ? Values.COMM_SHARE_URL
								: simplePlayShareUrl);
						WXMediaMessage msg = new WXMediaMessage(webpage);
						msg.title = "《" + simplePlayShareTitle+"》 " + simplePlayShareSubTitle;
						msg.description = simplePlayShareDescription;
						byte[] array = CommUtils.bmpToByteArray(BitmapFactory.decodeResource(getResources(),R.drawable.ic_launcher), true);
						
						msg.thumbData = array;
						
						SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.transaction = buildTransaction("webpage");
						req.message = msg;
						req.scene = SendMessageToWX.Req.WXSceneTimeline;
						api.sendReq(req);
					}
					hideShareWindow();
					break;
				// QQ share. A playable URL sends req_type 2 with audio_url; otherwise req_type 1
				// is sent without audio. The image URL falls back to the common logo, and the
				// target URL to the common share URL.
				case R.id.livelayout10: // QQ
					tencent = Tencent.createInstance("YOUR_QQ_APP_ID",
							NewPlayActivity.this
									.getApplicationContext());
					if(!"".equals(simplePlayUrl)) {
						Bundle params1 = new Bundle();
						params1.putInt("req_type", 2);
						params1.putString("audio_url", simplePlayUrl);
						params1.putString("title",
								"《" + simplePlayShareTitle+"》 " + simplePlayShareSubTitle);
						params1.putString("summary",
								simplePlayShareDescription);
						if ("".equals(play_share_logo)) {
							params1.putString("imageUrl",
									Values.COMM_SHARE_LOGO);
						} else {
							params1.putString("imageUrl",
									play_share_logo);
						}
						if(simplePlayShareUrl != null && !"".equals(simplePlayShareUrl)) {
							params1.putString("targetUrl",
									simplePlayShareUrl);
						} else {
							params1.putString("targetUrl",
									Values.COMM_SHARE_URL);
						}
						params1.putInt("cflag", 0);
						doShareToQQ(params1);
					}else {
						Bundle params1 = new Bundle();
						params1.putInt("req_type", 1);
						params1.putString("title",
								"《" + simplePlayShareTitle+"》 " + simplePlayShareSubTitle);
						params1.putString("summary",
								simplePlayShareDescription);
						if ("".equals(play_share_logo)) {
							params1.putString("imageUrl",
									Values.COMM_SHARE_LOGO);
						} else {
							params1.putString("imageUrl",
									play_share_logo);
						}
						if (play_share_url != null
								&& !"".equals(play_share_url)) {
							params1.putString("targetUrl",
									simplePlayShareUrl);
						} else {
							params1.putString("targetUrl",
									Values.COMM_SHARE_URL);
						}
						params1.putInt("cflag", 0);
						doShareToQQ(params1);
					}
					hideShareWindow();
					break;
				// QQ zone share always uses req_type 1. Live radio titles read as radio then
				// program, and other types read as item then album, or the item alone when there
				// is no album name.
				case R.id.livelayout2: // QQ空间
					tencent = Tencent.createInstance("YOUR_QQ_APP_ID",
							NewPlayActivity.this
									.getApplicationContext());
					shareType = 1;
					Bundle params = new Bundle();
					params.putInt("req_type", shareType);
					if (pManager.getPlayType() == 1) {
						StatService.onEvent(getApplicationContext(),
								"radio_ply_share_qzone", "电台播放页分享QQ空间", 1);
						params.putString("title",
								"《" + play_share_name + "》"
										+ play_program_name + ".");
					} else {
						StatService.onEvent(getApplicationContext(),
								"audio_ply_share_qzone", "专辑播放页分享QQ空间", 1);
						if(TextUtils.isEmpty(play_album_name)){
							params.putString("title",
									play_share_name);
						}else
						params.putString("title",
								play_share_name + "《"
										+ play_album_name + "》");
					}
					if(TextUtils.isEmpty(play_album_name)) {
						params.putString("summary",
								"优听Radio为您推荐：" + play_share_introduction + "\n点击查看更多>>");
					}else {
						params.putString("summary",
								"优听Radio为您推荐：" + play_share_introduction + "\n点击查看更多>>");
					}
					// The link is the share URL captured at init, or the common share URL when
					// that is empty.
					if (play_share_url != null && !"".equals(play_share_url)) {
						params.putString("targetUrl",
								play_share_url);
					} else {
						params.putString("targetUrl",
								Values.COMM_SHARE_URL);
					}
					// QQ zone takes a list of image URLs; this builds one with a single entry.
					ArrayList<String> imageUrls = new ArrayList<String>();
					if ("".equals(play_share_logo)) {
						imageUrls
								.add("http://pics.example/webView/weibo/first_qqzone.jpg?5");
					} else {
						imageUrls.add(play_share_logo);
					}

					params.putStringArrayList("imageUrl",
							imageUrls);
					doShareToQzone(params);
					hideShareWindow();
					break;
				// Tencent weibo share: the text (name, program or album, intro, link and a
				// signature) is passed to ActivityUtils.startShareToPlatformActivity.
				case R.id.livelayout4: // 腾讯微博
					String content = "";
					if (pManager.getPlayType() == 1) {
						StatService.onEvent(getApplicationContext(),
								"radio_ply_share_weibo_tx", "电台播放页分享腾讯微博", 1);
						content = "《" + play_share_name + "》 "
								+ play_program_name + "。"
								+ play_share_introduction + play_share_url
								+ "（分享自@优听Radio）";
					} else {
						StatService.onEvent(getApplicationContext(),
								"audio_ply_share_weibo_tx", "专辑播放页分享腾讯微博", 1);
						if (TextUtils.isEmpty(play_album_name)) {
							content = play_share_name + "." + play_share_introduction + play_share_url
									+ "（分享自@优听Radio）";
						} else
							content = play_share_name + "《" + play_album_name + "》。" + play_share_introduction + play_share_url
									+ "（分享自@优听Radio）";
					}
					String name = Values.TencentName;
					ActivityUtils.startShareToPlatformActivity(
							NewPlayActivity.this
									.getApplicationContext(), name, content);
					hideShareWindow();
					break;
				
				// Sina weibo share. The share task is credited before anything is sent.
				// mWeiboShareAPI is kept in a field so onNewIntent can pass the client's reply to
				// onResponse.
				case R.id.livelayout7: // 新浪微博
					TaskManager.doShareTask(NewPlayActivity.this);
					mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(
							NewPlayActivity.this,
							Values.SINA_CONSUMER_KEY);
					mWeiboShareAPI.registerApp(); // 将应用注册到微博客户端
					weiboMessage = new WeiboMultiMessage();
					WebpageObject mediaObject = new WebpageObject();
					mediaObject.identify = Utility.generateGUID();
					mediaObject.title = play_share_name;
					mediaObject.description = "我正在用#优听Radio#手机客户端收听#"+play_share_name+"#"+play_share_introduction + "（分享自@优听Radio）";
					mediaObject.title = play_share_name;
					// The generic description set above is always replaced here: radio then
					// program for type 1, otherwise item plus album when there is one.
					if (pManager.getPlayType() == 1) {
						StatService.onEvent(getApplicationContext(),
								"radio_ply_share_weibo_sina", "电台播放页分享新浪微博", 1);
						mediaObject.description = "《" + play_share_name + "》"
								+ play_program_name + "。"+play_share_introduction + "（分享自@优听Radio）";
					} else {
						StatService.onEvent(getApplicationContext(),
								"audio_ply_share_weibo_sina", "专辑播放页分享新浪微博", 1);
						if (TextUtils.isEmpty(play_album_name)) {
							mediaObject.description = play_share_name
									 + play_share_introduction
									+ "（分享自@优听Radio）";
						} else {
							mediaObject.description = play_share_name
									+ "《" + play_album_name + "》"
									+ play_share_introduction
									+ "（分享自@优听Radio）";
						}
					}
					Bitmap bmp = BitmapFactory.decodeResource(
							getResources(), R.drawable.ic_launcher);
					mediaObject.setThumbImage(bmp);
					mediaObject.actionUrl = play_share_url;
					if (pManager.getPlayType() == 1) {
						mediaObject.defaultText = "《" + play_share_name + "》"
								+ play_program_name + "。"
								+ play_share_introduction + "（分享自@优听Radio）";
					} else {
						if (TextUtils.isEmpty(play_album_name)) {
							mediaObject.defaultText =  play_share_name
									+ "." + play_share_introduction
									+ "（分享自@优听Radio）";
						} else

							mediaObject.defaultText = play_share_name + "《"
									+ play_album_name + "》"
									+ play_share_introduction
									+ "（分享自@优听Radio）";
					}
					weiboMessage.mediaObject = mediaObject;
					SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
					// The current time in milliseconds serves as the request's transaction id.
					request.transaction = String.valueOf(System
							.currentTimeMillis());
					request.multiMessage = weiboMessage;
					mWeiboShareAPI.sendRequest(request);
					hideShareWindow();
					break;
				default:
					break;
				}
			}
		};

		// Any key while the popup has focus starts the hide animation and is consumed.
		final View.OnKeyListener onKeyListener = new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				hideShareWindow();
				return true;
			}
		};

		// Touches close the popup when it is open, but false is returned so the touch is not
		// consumed.
		final View.OnTouchListener onTouchListenser = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (pop.isShowing()) {
					hideShareWindow();
				}
				return false;
			}
		};
		pop = CustomMenu.getMenu(this, listener, onTouchListenser,
				onKeyListener);
		stopClockButton = (MyImageBtn) this.findViewById(R.id.clockBtn);
		stopClockButton.setImageResource(getApplicationContext(),
				R.drawable.new_play_clock_button);

		shareButton = (MyImageBtn) this.findViewById(R.id.shareButtonTool);
		shareButton.setImageResource(getApplicationContext(),
				R.drawable.new_play_share);

		goodButton = (MyImageBtn) this.findViewById(R.id.radioGoodButton);
		goodButton.setImageResource(getApplicationContext(),
				R.drawable.savechannel);

		goodLayout = (LinearLayout) this.findViewById(R.id.goodLayout);
		collection_text = (TextView) this.findViewById(R.id.collection_text);
		shareLayout = (LinearLayout) this.findViewById(R.id.shareLayout);
		shareLayout.setContentDescription("点击后弹出分享菜单,并在屏幕下方选择您要分享的平台");
		clockLayout = (LinearLayout) this.findViewById(R.id.clockLayout);
		clockLayout.setContentDescription("点击设置睡眠时间 并在屏幕下方选择睡眠时间");

		goodLayout.setOnClickListener(this);

		stopTimeText = (TextView) this.findViewById(R.id.stopTimeText);

		voiceButton = (ImageButton) this
				.findViewById(R.id.iv_volume_controler_show);
		backBtn = (ImageButton) this.findViewById(R.id.backBtn);
		signButton = (TextView) this.findViewById(R.id.signButton);
		signButton.setContentDescription("点击签到");
		// A button that reads "已签到" only shows a toast. A logged-in user submits task "1001",
		// whose reply is message 6825, and with a Sina login, token and uid also posts a weibo
		// message. A user who is not logged in gets no feedback.
		signButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (signButton.getText().equals("已签到")) {
					Toast.makeText(NewPlayActivity.this, "您今天已经签到了",
							Toast.LENGTH_SHORT).show();
				} else if (UserManager.getInstance().isLogin()) {
					submitPage = new SubmitTaskPage(null, null,mHandler, null);
					submitPage.setShowWaitDialogState(false);
					submitPage.refresh("1001");

					if (UserManager.getInstance().isSinaLogin()) {
						String token = UserManager.getInstance().getToken();
						String uId = UserManager.getInstance().getuID();
						if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(uId)) {
							ShareWeiBoUtils.sendWeiboMessage(NewPlayActivity.this);
						}
					}
				}
			}
		});
		iv_weibo_comment = (MyImageBtn) this
				.findViewById(R.id.iv_weibo_comment);
		iv_entry_chatroom = (MyImageBtn) this
				.findViewById(R.id.iv_entry_chatroom);
		GeneralBaseData gdata = PlayManager.getInstance().getCurPlayData();
		if(gdata != null) {
			iv_entry_chatroom.setContentDescription("点击进入"+gdata.name+"聊天室");
		}else {
			iv_entry_chatroom.setContentDescription("点击进入聊天室");
		}
		title = (TextView) this.findViewById(R.id.albumName);
		subTitle = (TextView) this.findViewById(R.id.programName);
		title.setTextColor(Color.WHITE);
		subTitle.setTextColor(Color.WHITE);
		// A long press on the title opens onCreateContextMenu.
		registerForContextMenu(title);
		voiceButton.setImageResource(R.drawable.volume_controler_hide);

		rl_progress_indicator_wrapper = (RelativeLayout) this
				.findViewById(R.id.ll_progress_indicator_wrapper);
		tv_play_length = (TextView) this.findViewById(R.id.tv_play_length);
		current_time = (TextView) this.findViewById(R.id.current_time);
		sb_progress_indicator = (SeekBar) this
				.findViewById(R.id.sb_progress_indicator);

		// The percent scale that every ratio computed in this class assumes.
		sb_progress_indicator.setMax(100);
		// 进度条改变时的事件
		sb_progress_indicator
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					// Release after a drag. The position becomes a fraction of the bar, for
					// example 40/100 = 0.4, and seekbarTouching is cleared so timer ticks update
					// the bar again.
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						/**
						 * bar 停止滑动时 Stops sliding
						 */
						int max = sb_progress_indicator.getMax();
						int dest = seekBar.getProgress();
						// 百分比 percentage
						double persent = dest / (double) max;
						LogUtils.d("MediaPlay persent: " + persent);
						seekbarTouching = 0;
						// Live radio. The target is duration times fraction; a target after the
						// current time of day is ignored. Otherwise the timer stops and the
						// current program is replayed at seekPos divided by the elapsed part.
						// Example: start 20:00 (72000), now 20:30 (73800), drag to 0.25: seekPos
						// 900, seek 900/1800 = 0.5.
						if (PlayManager.getInstance().getPlayType() == 1) {
							double seekPos = (program_durTime) * persent;
							LogUtils.d("拖动的时间 seekPos"
									+ seekPos);
							Calendar c = Calendar.getInstance();
							int hour = c.get(Calendar.HOUR_OF_DAY);
							int minute = c.get(Calendar.MINUTE);
							int sec = c.get(Calendar.SECOND);
							int curSencond = hour * 3600 + minute * 60 + sec;
							if ((program_startTime + seekPos) >= curSencond) {
								LogUtils.d("向后拖动过时间");
							} else {
								// 暂停定时器
								if (timer_playback != null) {
									timer_playback.cancel();
									timer_playback = null;
								}
								seekToPlace = persent;
								current_PlaybackTime = (int) seekPos;
								LogUtils.d("当前的时间 current_PlaybackTime"
										+ current_PlaybackTime);
								PlayManager pm = PlayManager.getInstance();
								RadioProgramSchedulePage page = pm
										.getRadioDetails(0);
								// The replay goes through the schedule's first page entry, at the
								// index CommUtils.getCurrentProgramIndex finds for the program
								// list.
								if (page.mData.size() > 0) {
									RadioDetailsPageData listData = page.mData
											.get(0);
									if (listData.mList.size() > 0) {
										int programIndex = CommUtils
												.getCurrentProgramIndex(page
														.getProgramList());
										double seek = seekPos
												/ (curSencond - program_startTime);
										PlayManager.getInstance().play(
												listData, programIndex,
												NewPlayActivity.this,
												seek);
									}
								}
							}
						} else if (PlayManager.getInstance().getPlayType() == 5) {
							ProgramData programData = ((ProgramData) PlayManager
									.getInstance().getCurPlayData());
							try {
								LogUtils.d("hls programData.start_time"
										+ programData.start_time + " programData.end_time "
										+ programData.end_time+" programData.backDate "+programData.backDate);
								if (CommUtils.isCurrentTimeBetween(
										programData.start_time,
										programData.end_time)&& "0".equals(programData.backDate)) {
									double seekPos = (program_durTime)
											* persent;
									Calendar c = Calendar.getInstance();
									int hour = c.get(Calendar.HOUR_OF_DAY);
									int minute = c.get(Calendar.MINUTE);
									int sec = c.get(Calendar.SECOND);
									int curSencond = hour * 3600 + minute * 60
											+ sec;
									LogUtils.d("hls 拖动的时间 program_startTime "
											+ program_startTime +" curSencond "+curSencond);
									if ((program_startTime + seekPos) >= curSencond) {
										RadioDetailsPageData programListData = (RadioDetailsPageData) PlayManager
												.getInstance().getPlayListData();
										RadioListData radioListData = new RadioListData();
										radioListData.mList
												.add(programListData.radio);
										LogUtils.d("hls 切换到直播 url "
												+ radioListData.getCurPlayData().url);
										PlayManager.getInstance().play(
												radioListData, 0,
												NewPlayActivity.this);
									} else {
										seekToPlace = persent;
										double seek = seekPos
												/ (curSencond - program_startTime);
										LogUtils.d("hls 回播的比例 seek"+seek);
										PlayManager pm = PlayManager
												.getInstance();
										if (!pm.isPause()) {
											setLoadingCircleVisibility(View.VISIBLE);
										}
										PlayManager.getInstance().seek(seek);
									}
								} else {
									seekToPlace = persent;
									PlayManager pm = PlayManager.getInstance();
									if (!pm.isPause()) {
										setLoadingCircleVisibility(View.VISIBLE);
									}
									PlayManager.getInstance().seek(persent);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							seekToPlace = persent;
							PlayManager pm = PlayManager.getInstance();
							if (!pm.isPause()) {
								setLoadingCircleVisibility(View.VISIBLE);
							}
							PlayManager.getInstance().seek(persent);
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						// bar 开始滑动时
						// Starts sliding
						seekbarTouching = 1;
					}

					// Called during the drag, so it uses setSeekTimeText1, which ignores
					// seekbarTouching, to preview the target. Types 1 and 5 show wall-clock time
					// from program start, types 2 and 3 a position within the duration, and type 4
					// leaves the label unchanged.
					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						/**
						 * bar滑动时
						 */
						// max 进度条最长刻度
						int max = sb_progress_indicator.getMax();
						// dest 当前刻度
						int dest = seekBar.getProgress();
						// 百分比 percentage
						double persent = dest / (double) max;
						int playType = PlayManager.getInstance().getPlayType();
						if (playType == 5 || playType == 1) {
							double seekPos = (program_durTime) * persent;
							setSeekTimeText1(
									current_time,
									(int) seekPos + program_startTime);
						} else if (playType == 3
								|| playType == 2) {
							int total_length = PlayManager.getInstance()
									.getLastPlayDuration();
							setSeekTimeText1(current_time,(int) (total_length * persent));

						}
					}
				});
		// Returning enableSeekbar decides whether the SeekBar ever sees the touch: true blocks
		// dragging.
		sb_progress_indicator.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return enableSeekbar;
			}

		});
		iv_first = (MyImageBtn) this.findViewById(R.id.iv_fist);
		iv_first.setWidthAndHeight(getApplicationContext(), 28, 28);
		iv_first.setImageResource(NewPlayActivity.this,
				R.drawable.program_menu_uplistview);
		iv_first.setContentDescription("点击展开播放节目列表");
		this.SetSaveBtnState();
		final PlayManager pm = PlayManager.getInstance();
		iv_second = (ImageView) this.findViewById(R.id.iv_second);
		iv_second.setImageResource(R.drawable.action_btn_player_prior_normal);
		
		iv_second.setContentDescription("点击播放上一个节目");
		iv_third = (MyImageBtn) this.findViewById(R.id.iv_third);
		iv_third.setBackGround(R.drawable.play_btn_background);
		iv_third.setImageResource(NewPlayActivity.this,R.drawable.play_play);

		iv_four = (ImageView) this.findViewById(R.id.iv_four);
		iv_four.setImageResource(R.drawable.action_btn_player_next_normal);
		iv_four.setContentDescription("点击播放下一个节");
		iv_five = (MyImageBtn) this.findViewById(R.id.iv_five);
		iv_five.setWidthAndHeight(getApplicationContext(), 26, 26);
		iv_five.setContentDescription("播放模式");
		// Live radio keeps up to two pages on each side alive.
		if (pm.getPlayType() == 1) {
			mPager.setOffscreenPageLimit(2);
			iv_five.setImageResource(NewPlayActivity.this,	R.drawable.new_play_record);
		} else if (pm.getPlayType() == 2) {
			this.showPlayModeState();
		} else if (pm.getPlayType() == 5) {
			iv_five.setImageResource(NewPlayActivity.this,R.drawable.play_button_false_click);
		}
		loadingCircle = (ProgressBar) this.findViewById(R.id.roundbar_isloading);
		this.InterceptPageView();
		this.setClickListener();
		this.setOnTouchListener();
		// Draws the initial progress and times for the item now playing.
		initSeekbar();
	}

	// Shares through the Tencent instance created by the click handler just before this call. Only
	// a completed share credits the share task; cancel and error do nothing.
	private void doShareToQzone(final Bundle params) {

		tencent.shareToQzone(NewPlayActivity.this, params,
				new IUiListener() {

					@Override
					public void onCancel() {

					}

					@Override
					public void onError(UiError arg0) {

					}

					@Override
					public void onComplete(Object arg0) {
						TaskManager.doShareTask(NewPlayActivity.this);
					}
				});
	}

	// A clickable wrapper consumes taps, so taps on the progress area do not reach the views
	// behind it.
	private void InterceptPageView() {
		rl_progress_indicator_wrapper.setClickable(true);
	}

	// 设置按钮的OnTouchListener接口 method (1)
	private void setOnTouchListener() {
		// Every transport button reports to onTouch, which returns false, so their click listeners
		// still run.
		iv_first.setOnTouchListener(this);
		iv_first.comment_count.setOnTouchListener(this);
		iv_second.setOnTouchListener(this);
		iv_third.setOnTouchListener(this);
		iv_four.setOnTouchListener(this);
		iv_five.setOnTouchListener(this);
	}

	public void setIvFourState(boolean flag) {
		if (flag)
			iv_four.setImageResource(R.drawable.action_btn_player_next_normal);
		else
			iv_four.setImageResource(R.drawable.next_playbtn_false);
	}

	// Writes the bar's progress directly, skipping the seekToPlace floor and the seekbarTouching
	// check that the internal updates apply; a null bar is ignored.
	public void setProgressBarState(int i) {
		if (sb_progress_indicator != null)
			sb_progress_indicator.setProgress(i);
	}

	// Maps a PlayManager state code onto the spinner, the animation and the bar. Titles, buttons
	// and the album list are refreshed first for every code. One group shows the spinner and stops
	// the animation, -9 zeroes the bar and labels, -8 and -3 stop the player if it is not already
	// stopped, 4 and 6 start the animation, 11 warns about the network, and 17 and 18 lock and
	// unlock seeking.
	private void updateState(int playState) {
		updateTitle();
		updateButtonState();

		if (fragment1 != null)
			fragment1.refreshAdapter();

		LogUtils.DebugLog("PlayActivity updateState playState: " + playState);
		PlayManager pm = PlayManager.getInstance();

		switch (playState) {
		case -10:
		case -7:
		case -6:
		case -5:
		case -2:
		case -1:
		case 1:
		case 3:
		case 14:
		case 16:
			setLoadingCircleVisibility(View.VISIBLE);
			setAnimationPlayOrStop(false);
			break;
		case -9:
			sb_progress_indicator.setProgress(0);
			seekToPlace = 0;
			setSeekTimeText(current_time, 0);
			setSeekTimeText(tv_play_length, 0);
			break;
		case -8:
		case -3:
			// The stopped check keeps stop() from being called twice.
			if (!pm.isStop()) {
				pm.stop();
			}
			break;
		case 0:
			setAnimationPlayOrStop(false);
			break;
		case 2:
			setAnimationPlayOrStop(false);
			setLoadingCircleVisibility(View.VISIBLE);
			break;
		case 4:
			setLoadingCircleVisibility(View.GONE);
			setAnimationPlayOrStop(true);
			break;
		case 5:
		case 8:
			setLoadingCircleVisibility(View.GONE);
			setAnimationPlayOrStop(false);
			break;
		case 6:
			setLoadingCircleVisibility(View.GONE);
			setAnimationPlayOrStop(true);
			sb_progress_indicator.setProgress(0);
			current_time.setText("00:00:00");
			break;
		case 11:
			CommUtils.showToast(this, "网络不稳定");
			break;
		case 15:
			setLoadingCircleVisibility(View.GONE);
			break;
		case 17:
			enableSeekbar = true;
			LogUtils.DebugLog("MediaPlay seek set disable enableSeekbar "
					+ enableSeekbar);
			break;
		case 18:
			enableSeekbar = false;
			LogUtils.DebugLog("MediaPlay seek set disable enableSeekbar "
					+ enableSeekbar);
			break;
		default:
			break;
		}
	}

	private void updateTitle() {
	}

	// Type 1 shows the record icon according to whether a recording is running, and type 5 shows
	// it disabled. The centre button shows pause only while PlayManager is neither stopped nor
	// paused.
	private void updateButtonState() {
		final PlayManager pm = PlayManager.getInstance();
		if (pm.getPlayType() == 1) {
			if (pm.Recording()) {
				iv_five.setImageResource(NewPlayActivity.this, R.drawable.play_record_mode);
				iv_five.setContentDescription("点击结束录音");
			} else {
				iv_five.setImageResource(NewPlayActivity.this, R.drawable.new_play_record);
				iv_five.setContentDescription("点击开始录音");
			}
		} else if (pm.getPlayType() == 5) {
			iv_five.setImageResource(NewPlayActivity.this,
					R.drawable.play_button_false_click);
			iv_five.setContentDescription("按钮不可用");
		}
		if (!pm.isStop() && !pm.isPause()) {
			iv_third.setImageResource(NewPlayActivity.this, R.drawable.play_pause);
			iv_third.setContentDescription("暂停");
		} else {
			iv_third.setImageResource(NewPlayActivity.this, R.drawable.play_play);
			iv_third.setContentDescription("播放");
		}
	}

	// init() runs synchronously; the heavier refresh is deferred by delayrefresh (150 ms) through
	// RrfreshUIMSG, so it runs after onCreate or onNewIntent returns.
	@SuppressLint("HandlerLeak")
	private void preparePlayData(Intent intent, Bundle savedInstanceState) {
		init();
		Message msg = new Message();
		msg.what = RrfreshUIMSG;
		mHandler.sendMessageDelayed(msg, delayrefresh);
	}

	// Resets the comment badge; types 2 and 3 also blank its text.
	private void initCommentCount() {
		this.iv_weibo_comment.setCountGo();
		final PlayManager pm = PlayManager.getInstance();
		switch (pm.getPlayType()) {
		case 2:
		case 3:
			this.iv_weibo_comment.setTextCount("");
			break;
		default:
			break;
		}
	}

	// Runs on message 200. It reads comment_count from the album of the first album page entry,
	// and any value above zero blanks the badge text.
	private void setAlbumCommentCount() {
		if (albumPage != null && albumPage.mData != null
				&& albumPage.mData.size() > 0) {
			AlbumChaptersListData data = albumPage.mData.get(0).mData;
			if (data != null && data.album != null) {
				int count = CommUtils.IntegerObject(data.album.comment_count);
				if (count <= 99 && count > 0) {
					this.iv_weibo_comment.setTextCount("");
				} else if (count > 99) {
					this.iv_weibo_comment.setTextCount("");
				}
			}
		}
	}

	// Searches weiboTopicItem from the newest end for a status whose user uid equals the id at
	// m_DownDJIndex and returns that status id. It returns "0" when nothing matches or Values.ids
	// is null.
	private String getDJMaxID() {
		if (Values.ids != null) {
			String dJId = Values.ids.currentIDS.get(m_DownDJIndex).ID;
			for (int loop = weiboTopicItem.size() - 1; loop >= 0; loop--) {
				if (weiboTopicItem.get(loop).getUser().getUid().equals(dJId)) {
					return weiboTopicItem.get(loop).getId();
				}
			}
		}
		return "0";
	}

	// Walks Values.ids.currentIDS from m_DownDJIndex. Names containing sina_dj, sina_program or
	// sina_radio request a user timeline, sina_topic requests topic data, and any other name
	// advances straight to the next entry. Replies go to mHandler.
	private void startDownWeiboAndTopic() {
		if (Values.ids != null) {
			if (m_DownDJIndex >= Values.ids.currentIDS.size()) {
				continueDownTopicAndWeibo();
			} else {
				if (Values.ids.currentIDS.get(m_DownDJIndex).Name
						.indexOf("sina_dj") >= 0) {
					statusApi.userTimeline_withoutaccesstoken(
							Values.SINA_CONSUMER_KEY,
							Values.ids.currentIDS.get(m_DownDJIndex).ID, "0",
							getDJMaxID(), DJWeiBoCount, 1, 0, 0, 0, mHandler);
				} else if (Values.ids.currentIDS.get(m_DownDJIndex).Name
						.indexOf("sina_program") >= 0) {
					statusApi.userTimeline_withoutaccesstoken(
							Values.SINA_CONSUMER_KEY,
							Values.ids.currentIDS.get(m_DownDJIndex).ID, "0",
							getDJMaxID(), DJWeiBoCount, 1, 0, 0, 0, mHandler);
				} else if (Values.ids.currentIDS.get(m_DownDJIndex).Name
						.indexOf("sina_radio") >= 0) {
					statusApi.userTimeline_withoutaccesstoken(
							Values.SINA_CONSUMER_KEY,
							Values.ids.currentIDS.get(m_DownDJIndex).ID, "0",
							getDJMaxID(), DJWeiBoCount, 1, 0, 0, 0, mHandler);
				} else if (Values.ids.currentIDS.get(m_DownDJIndex).Name
						.indexOf("sina_topic") >= 0) {
					statusApi.getTopicsData_withoutaccesstoken(Values.SINA_CONSUMER_KEY,
							Values.ids.currentIDS.get(m_DownDJIndex).ID, DJWeiBoCount,
							DJWeiBoCount, mHandler);
				} else {
					continueDownTopicAndWeibo();
				}
			}
		}
	}

	// At the last id the batch is sorted, statuses not already present are merged into
	// weiboTopicItem, and the batch is cleared. Otherwise the index advances and the next request
	// starts, which makes the walk a chain of calls.
	private void continueDownTopicAndWeibo() {
		if (m_DownDJIndex >= Values.ids.currentIDS.size() - 1) {
			CommUtils.WeiboSort(weiboItem);
			for (int i = 0; i < weiboItem.size(); i++) {
				if (WeiboUtils.isExist(weiboTopicItem, weiboItem.get(i)) == false)
					weiboTopicItem.add(weiboItem.get(i));
			}
			weiboItem.clear();
			if (weiboTopicItem.size() > 0) {
				mHandler.removeMessages(hideCommoutLayout);
			}
		} else {
			m_DownDJIndex++;
			startDownWeiboAndTopic();
		}
	}

	// Sets per-type visibility of the progress bar, the comment and chat buttons and the collect
	// control, and labels the collect control "订阅" for albums and "收藏" for radio.
	private void checkTypeToVisibleOrGone() {
		int play_type = PlayManager.getInstance().getPlayType();
		switch (play_type) {
		case 2:
			rl_progress_indicator_wrapper.setVisibility(View.VISIBLE);
			this.iv_weibo_comment.setVisibility(View.VISIBLE);
			this.iv_entry_chatroom.setVisibility(View.GONE);
			goodLayout.setVisibility(View.VISIBLE);
			collection_text.setText("订阅");
			break;
		case 3:
			// A local AodData hides collection. A cast or null failure is swallowed, and the
			// progress bar is shown anyway.
			try {
				PlayManager pm = PlayManager.getInstance();
				AodData d = (AodData) pm.getCurPlayData();
				if (!d.isLocalFile()) {
					this.iv_weibo_comment.setVisibility(View.VISIBLE);
					this.iv_entry_chatroom.setVisibility(View.GONE);
					goodLayout.setVisibility(View.VISIBLE);
				} else {
					goodLayout.setVisibility(View.GONE);
				}
			} catch (Exception ex) {
			}
			rl_progress_indicator_wrapper.setVisibility(View.VISIBLE);
			break;
		case 1:
			this.iv_weibo_comment.setVisibility(View.VISIBLE);
			this.iv_entry_chatroom.setVisibility(View.GONE);
			rl_progress_indicator_wrapper.setVisibility(View.VISIBLE);
			goodLayout.setVisibility(View.VISIBLE);
			collection_text.setText("收藏");
			this.SetSaveBtnState();
			break;
		case 4:
			rl_progress_indicator_wrapper.setVisibility(View.VISIBLE);
			this.iv_weibo_comment.setVisibility(View.INVISIBLE);
			this.iv_entry_chatroom.setVisibility(View.GONE);
			goodLayout.setVisibility(View.GONE);
			break;
			case 5:{
				this.iv_weibo_comment.setVisibility(View.VISIBLE);
				this.iv_entry_chatroom.setVisibility(View.GONE);
				rl_progress_indicator_wrapper.setVisibility(View.VISIBLE);
				goodLayout.setVisibility(View.VISIBLE);
				collection_text.setText("收藏");
				this.SetSaveBtnState();
			}
			break;
		}
	}

	private void setClickListener() {
		iv_first.setOnClickListener(this);
		iv_second.setOnClickListener(this);
		iv_third.setOnClickListener(this);
		iv_four.setOnClickListener(this);
		iv_five.setOnClickListener(this);
		shareLayout.setOnClickListener(this);
		clockLayout.setOnClickListener(this);
		SetBtn();
	}

	// Back uses the same exit as the back key. Chat needs a login and otherwise opens the login
	// dialog. The comment button opens the menu for types 1, 2 and 5.
	private void SetBtn() {
		// 设置OnClickListener接口 method (1)
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ActivityUtils.finishUpToBottomActivity(NewPlayActivity.this);
			}
		});
		iv_entry_chatroom.setOnTouchListener(this);
		iv_entry_chatroom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (UserManager.getInstance().isLogin() == false) {
					CommUtils.showToast(
							NewPlayActivity.this
									.getApplicationContext(),
							"您还没有登录,请先登录");
					CommUtils.LoginDialog(NewPlayActivity.this,
							getString(R.string.send_comment_no_login));
				} else {
					enterChatRoom();
				}
			}

		});
		iv_weibo_comment.setOnTouchListener(this);
		iv_weibo_comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				final PlayManager pm = PlayManager.getInstance();
				if (pm.getPlayType() == 2) {
					showOrHideMenu(iv_weibo_comment);
				}
				if (pm.getPlayType() == 1 || pm.getPlayType() == 5) {
					showOrHideMenu(iv_weibo_comment);
				}
			}
		});
		voiceButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// With showVolume 0 this finds the index of the current item, for types 2–4, or of
				// the current program, for type 1. The search stops at the list size when nothing
				// matches.
				InterceptPageView();
				int WhichCellselest = 0;
				if (showVolume == 0) {
					final PlayManager pm = PlayManager.getInstance();
					int play_type = pm.getPlayType();
					switch (play_type) {
					case 2:
					case 3:
					case 4: {
						BaseListData mDataList = PlayManager.getInstance()
								.getPlayListData();
						WhichCellselest = 0;
						for (; WhichCellselest < mDataList.mList.size()
								&& !mDataList.mList.get(WhichCellselest)
										.equals(PlayManager.getInstance()
												.getCurPlayData()); WhichCellselest++) {
						}
					}
						break;
					case 1: {
						RadioProgramSchedulePage page = pm.getRadioDetails(0);
						ArrayList<ProgramData> mDataList = page
								.getProgramList();
						WhichCellselest = 0;
						for (; WhichCellselest < mDataList.size(); WhichCellselest++) {
							ProgramData data = mDataList.get(WhichCellselest);
							if (data.isCurProgram()) {
								break;
							}
						}
					}
						break;
					}
				}
			}
		});
	}

	// Modes 0–3 map to order, single-loop, loop and random icons with matching descriptions; any
	// other value leaves the icon unchanged.
	private void showPlayModeState() {
		int playMode = PlayManager.getInstance().getPlayMode();
		switch (playMode) {
		case 0: // 顺序播放
			iv_five.setImageResource(this, R.drawable.order_play);
			iv_five.setContentDescription("点击更改播放顺序 当前为顺序播放");
			break;
		case 1: // 单曲循环
			iv_five.setImageResource(this, R.drawable.loop_play);
			iv_five.setContentDescription("点击更改播放顺序 当前为单曲循环播放");
			break;
		case 2: // 循环播放
			iv_five.setImageResource(this, R.drawable.loop_play2);
			iv_five.setContentDescription("点击更改播放顺序 当前为循环播放");
			break;
		case 3: // 随机播放
			iv_five.setImageResource(this, R.drawable.random_play);
			iv_five.setContentDescription("点击更改播放顺序 当前为随机播放播放");
			break;
		}
	}

	// Reads the collection database to choose the collect icon and description. Type 1 matches on
	// the playing RadioData's ChannelID, type 2 on the album id, and type 5 on the replayed
	// radio's ChannelID. Other types, or missing data, leave the button unchanged.
	private void SetSaveBtnState() {
		PlayManager pm = PlayManager.getInstance();
		DatabaseHelper dbHelper = DatabaseHelper
				.getInstance(getApplicationContext());
		CollectionManager cManager = CollectionManager.getInstance();
		if (pm.getPlayType() == 1) {
			RadioData dataObject = getPlayRadioData();
			if (dataObject != null) {
				CollectionBean cb = CollectionBean
						.convertRadio2CollectionBean(dataObject);
				if (cManager.isHaveCollection(dbHelper, cb.ChannelID) == CollectionManager.CollType.COLL_HAVE) {
					goodButton.setImageResource(NewPlayActivity.this, R.drawable.havesavechannel);
					goodLayout.setContentDescription("点击取消收藏电台");
				} else {
					goodLayout.setContentDescription("点击收藏电台");					
					goodButton.setImageResource(NewPlayActivity.this, R.drawable.savechannel);
				}
			}
		} else if (pm.getPlayType() == 2) {
			BaseListData d = pm.getPlayListData();
			if (d != null && d instanceof AlbumChaptersListData) {
				AlbumChaptersListData ad = (AlbumChaptersListData) d;
				if (cManager.isHaveCollection(dbHelper, ad.album.id) == CollectionManager.CollType.COLL_HAVE) {
					goodLayout.setContentDescription("点击取消订阅专辑");
					goodButton.setImageResource(NewPlayActivity.this, R.drawable.havesavechannel);
				} else {
					goodLayout.setContentDescription("点击订阅专辑");
					goodButton.setImageResource(NewPlayActivity.this,
							R.drawable.savechannel);
				}
			}
		} else if (pm.getPlayType() == 5) { //如果是回播
			RadioDetailsPageData data = (RadioDetailsPageData) pm.getPlayListData();
			if (data.radio != null) {
				CollectionBean cb = CollectionBean  .convertRadio2CollectionBean(data.radio);
				if (cManager.isHaveCollection(dbHelper, cb.ChannelID) == CollectionManager.CollType.COLL_HAVE) {
					goodLayout.setContentDescription("点击取消收藏电台");
					goodButton.setImageResource(NewPlayActivity.this, R.drawable.havesavechannel);
				} else {
					goodLayout.setContentDescription("点击收藏电台");
					goodButton.setImageResource(NewPlayActivity.this, R.drawable.savechannel);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		final PlayManager pm = PlayManager.getInstance();
		final int playType = pm.getPlayType();
		switch (v.getId()) {
		// Program-schedule download for types 1 and 5; it opens the download screen only when the
		// schedule has at least one page entry.
		case -2000000: { // 节目单下载
			if (PlayManager.getInstance().getPlayType() == 1
					|| (PlayManager.getInstance().getPlayType() == 5)) {
				RadioProgramSchedulePage page = PlayManager.getInstance()
						.getRadioDetails(0);
				if (page != null && page.mData != null
						&& page.mData.size() > 0) {
					ActivityUtils.startProgramDownLoadControlActivity(
							NewPlayActivity.this,
							"", "");
				}
			}
		}
			break;
		// 分享到第三方应用
		case R.id.shareLayout:
			// Type 4 and local type-3 files never open the popup. For type 4 a RecordItemBean with
			// a non-empty playbackPath shows one warning, any other item shows another, and a
			// RecordItemBean with an empty path leaves silently.
			if (pm.getPlayType() == 1) {
				StatService.onEvent(getApplicationContext(),
						"radio_ply_clk_share", "电台播放页点击分享", 1);
			} else if (pm.getPlayType() == 2) {
				StatService.onEvent(getApplicationContext(),
						"audio_ply_clk_share", "专辑播放页点击分享", 1);
			} else if(pm.getPlayType() == 4) {
				if(pm.getCurPlayData() instanceof RecordItemBean) {
					if(!TextUtils.isEmpty(((RecordItemBean)pm.getCurPlayData()).playbackPath)) {
						CommUtils.showToast(getApplicationContext(),getResources().getString(R.string.Warn_playback_cannot_share));
					}
				}else {
					CommUtils.showToast(getApplicationContext(),getResources().getString(R.string.Warn_record_cannot_share));
				}
				break;
			}else if(pm.getPlayType() == 3){
				AodData d = (AodData) pm.getCurPlayData();
				if(d.isLocalFile()) {
					CommUtils.showToast(getApplicationContext(),getResources().getString(R.string.Warn_dfile_cannot_share));
					break;
				}
			}
			// With no connection the popup is not opened at all.
			if (!CommUtils.isConnect(this.getApplicationContext())) {
					LogUtils.ShowToast(this.getApplicationContext(),
							getString(R.string.Warn_isp), 1);
					 return;
			}

			if (pop.isShowing()) {
				hideShareWindow();
			} else {
				// The content starts invisible and Share_Show is posted rather than run inline, so
				// the slide-in reads the content height from a later message, after the window has
				// been shown.
				pop.showAtLocation((View) findViewById(R.id.allLayout), Gravity.BOTTOM,
						0, 0);
				View animView = pop.getContentView().findViewById(R.id.contentLayout);
				animView.setVisibility(View.INVISIBLE);
				urlHandler.sendEmptyMessageDelayed(Share_Show, 0);
			}
			break;
		case R.id.iv_third:
			Log.v("soltetro", "iv_third onclick!");
			if (pm.getPlayType() == 1) {
				StatService.onEvent(getApplicationContext(),
						"radio_ply_clk_play", "电台播放页点击播放/暂停按钮", 1);
			} else if (pm.getPlayType() == 2) {
				StatService.onEvent(getApplicationContext(),
						"audio_ply_clk_play", "专辑播放页点击播放/暂停按钮", 1);
			} 
			// At 100% the button restarts from the beginning instead of toggling play and pause.
			if(sb_progress_indicator.getProgress() == 100) {
				PlayManager.getInstance().seek(0.0);
			}else {
				play_or_pause_click();
				this.updateButtonState();
			}
			break;
		case R.id.iv_fist:
			// Types 1 and 5 open the "live" schedule overlay, and other types open the "album"
			// list overlay. A tagged fragment already present is shown, otherwise the field
			// instance is added. executePendingTransactions runs before the main frame is hidden,
			// so the overlay is attached first.
			if (playType == 1 || playType == 5) {
				// Custom radios, those for which CommUtils.isFromSrvRadio is false, get a toast
				// instead of a schedule.
				if (playType == 1) {
					GeneralBaseData gdata = pm.getCurPlayData();
					if (!CommUtils.isFromSrvRadio(gdata.id)) {
						Toast.makeText(NewPlayActivity.this, "自定义电台不支持节目单功能", Toast.LENGTH_SHORT).show();
						break;
					}
				} else {
					RadioDetailsPageData data = (RadioDetailsPageData) pm.getPlayListData();
					if (data.radio != null && !CommUtils.isFromSrvRadio(data.radio.id)) {
						Toast.makeText(NewPlayActivity.this, "自定义电台不支持节目单功能", Toast.LENGTH_SHORT).show();
						break;
					}
				}
				FragmentManager fm = getSupportFragmentManager();
				PlayLiveBackReplayFragment fragment = (PlayLiveBackReplayFragment) fm
						.findFragmentByTag("live");
				FragmentTransaction tm = fm.beginTransaction();
				if (fragment == null) {
					tm.add(R.id.fragmentContent, liveFragment1, "live");
				} else {
					tm.show(fragment);
				}
				tm.commit();
				getSupportFragmentManager().executePendingTransactions();
				play_main_frame.setVisibility(View.GONE);
			} else {
				FragmentManager fm = getSupportFragmentManager();
				PlayListFragment fragment = (PlayListFragment) fm
						.findFragmentByTag("album");
				FragmentTransaction tm = fm.beginTransaction();
				if (fragment == null) {
					tm.add(R.id.fragmentContent, fragment1, "album");
				} else {
					tm.show(fragment);
				}
				tm.commit();
				getSupportFragmentManager().executePendingTransactions();
				fragment1.setTitle(title.getText().toString());
				fragment1.setSubTitle(subTitle.getText().toString());
				play_main_frame.setVisibility(View.GONE);
			}
			break;
		case R.id.iv_second:
			// Live radio steps to the previous schedule entry, index minus one. At index 0 the
			// button is dimmed and a toast says it is the first.
			if (PlayManager.getInstance().getPlayType() == 1) {
				StatService.onEvent(getApplicationContext(),
						"radio_ply_clk_prev", "电台播放页点击上一首", 1);
				RadioProgramSchedulePage page = pm.getRadioDetails(0);
				if (page != null && page.mData != null
						&& page.mData.size() > 0) {
					RadioDetailsPageData listData = page.mData
							.get(0);
					int curIndex = listData.getCurProgramIndex();
					if (curIndex > 0) {
						PlayManager.getInstance().play(listData, curIndex - 1,
								NewPlayActivity.this);
						iv_four.setImageResource(R.drawable.action_btn_player_next_normal);
					} else {
						iv_second.setImageResource(R.drawable.pre_playbtn_false);
						CommUtils.showToast(this,"已经到第一个");
					}

				}
			} else if (PlayManager.getInstance().getPlayType() == 2
					|| PlayManager.getInstance().getPlayType() == 3) {
				StatService.onEvent(getApplicationContext(),
						"audio_ply_clk_prev", "专辑播放页点击前一首", 1);
				// Lists step to playIndex - 1, and the bar and time labels are zeroed first so
				// stale progress does not show during loading.
				if (pm.getPrePlayData() != null) {
					sb_progress_indicator.setProgress(0);
					seekToPlace = 0;
					setSeekTimeText(current_time, 0);
					setSeekTimeText(tv_play_length, 0);
					PlayManager.getInstance().play(null,
							pm.getPlayListData().playIndex - 1, this);
					iv_four.setImageResource(R.drawable.action_btn_player_next_normal);	
				} else {
					iv_second.setImageResource(R.drawable.pre_playbtn_false);
	  				CommUtils.showToast(this,"已经到第一个");
				}
			} else if (PlayManager.getInstance().getPlayType() == 4) {

				if (pm.getPrePlayData() != null) {
					sb_progress_indicator.setProgress(0);
					seekToPlace = 0;
					setSeekTimeText(current_time, 0);
					setSeekTimeText(tv_play_length, 0);
					PlayManager.getInstance().play(null,
							pm.getPlayListData().playIndex - 1, this);
					iv_four.setImageResource(R.drawable.action_btn_player_next_normal);
				} else {
	  				iv_second.setImageResource(R.drawable.pre_playbtn_false);
	  				CommUtils.showToast(this,"已经到第一个");
				}
			} else if (PlayManager.getInstance().getPlayType() == 5) {
			// Playback jumps to the nearest earlier program with a playback_url, then asks again
			// to decide whether the previous button stays enabled.
			int index = getPrePlayBackProgram();
			if (index >= 0) {
				sb_progress_indicator.setProgress(0);
				seekToPlace = 0;
				setSeekTimeText(current_time, 0);
				setSeekTimeText(tv_play_length, 0);
				PlayManager.getInstance().play(null, index, this);
				iv_four.setImageResource(R.drawable.action_btn_player_next_normal);
				int index1 = getPrePlayBackProgram();
				if(index1 >= 0) {
					iv_second.setImageResource(R.drawable.action_btn_player_prior_normal);
				}else {
	  				iv_second.setImageResource(R.drawable.pre_playbtn_false);
				}
			} else {
  				iv_second.setImageResource(R.drawable.pre_playbtn_false);
  				CommUtils.showToast(this,"已经到第一个");
			}
		}
			break;
		// Types 2–4 step to playIndex + 1 when a next item exists. Type 5 jumps to the next
		// program with a playback_url. Live radio only shows the last-item toast.
		case R.id.iv_four:// 下一首
			switch (playType) {
			case 2:
				StatService.onEvent(getApplicationContext(),
						"audio_ply_clk_next", "专辑播放页点击下一首", 1);
				if (pm.getNextPlayData() != null) {
					sb_progress_indicator.setProgress(0);
					seekToPlace = 0;
					setSeekTimeText(current_time, 0);
					setSeekTimeText(tv_play_length, 0);
					pm.play(null, pm.getPlayListData().playIndex + 1, this);
				} else {
	  				CommUtils.showToast(this,"已经到最后一个");
				}
				break;
			case 1:
				StatService.onEvent(getApplicationContext(),
						"radio_ply_clk_next", "电台播放页点击下一首", 1);
				 CommUtils.showToast(this,"已经到最后一个");
				break;
			case 3:
				StatService.onEvent(getApplicationContext(),
						"audio_ply_clk_next", "专辑播放页点击下一首", 1);
				if (pm.getNextPlayData() != null) {
					sb_progress_indicator.setProgress(0);
					seekToPlace = 0;
					setSeekTimeText(current_time, 0);
					setSeekTimeText(tv_play_length, 0);
					pm.play(null, pm.getPlayListData().playIndex + 1, this);
				} else {
	  				CommUtils.showToast(this,"已经到最后一个");
				}
				break;
			case 4:
				if (pm.getNextPlayData() != null) {
					sb_progress_indicator.setProgress(0);
					seekToPlace = 0;
					setSeekTimeText(current_time, 0);
					setSeekTimeText(tv_play_length, 0);
					pm.play(null, pm.getPlayListData().playIndex + 1, this);
					iv_second.setImageResource(R.drawable.action_btn_player_prior_normal);
				} else {
					iv_four.setImageResource(R.drawable.next_playbtn_false);
					CommUtils.showToast(this,"已经到最后一个");
				}
				break;
			case 5: {
				int index = getNextPlayBackProgram();
				
				if (index >= 0) {
					
					sb_progress_indicator.setProgress(0);
					seekToPlace = 0;
					setSeekTimeText(current_time, 0);
					setSeekTimeText(tv_play_length, 0);
					pm.play(null, index, this);
					iv_second.setImageResource(R.drawable.action_btn_player_prior_normal);
					int index1 = getNextPlayBackProgram();
					if(index1 >= 0) {
						iv_four.setImageResource(R.drawable.action_btn_player_next_normal);
					}else {
						iv_four.setImageResource(R.drawable.next_playbtn_false);
					}
				} else {
  					iv_four.setImageResource(R.drawable.next_playbtn_false);
  					CommUtils.showToast(this,"已经到最后一个");
				}
			}
				break;
			}
			break;
		// Live radio toggles recording, but only while playing and with an SD card present. Types
		// 2, 3 and 4 cycle the play mode, and type 5 shows a toast instead.
		case R.id.iv_five: // 录音或更改播放顺序
			if (PlayManager.getInstance().getPlayType() == 1) {
				StatService.onEvent(getApplicationContext(),
						"radio_ply_clk_rec", "电台播放页点击录音", 1);
				if(!pm.isPause() && !pm.isStop()) {
					if (CommUtils.HaveSdcard()) {
						if (pm.Recording()) {
							pm.StopToRecord();
							iv_five.setImageResource(NewPlayActivity.this, R.drawable.new_play_record);
							iv_five.setContentDescription("点击开始录音");
						} else {
							pm.StartToRecord();
							CommUtils.showToast(getApplicationContext(), getResources().getString(R.string.record_start));
							iv_five.setImageResource(NewPlayActivity.this, R.drawable.play_record_mode);
							iv_five.setContentDescription("点击结束录音");
						}
					} else {
						CommUtils.showToast(this, R.string.no_sdcard_or_size);
					}
				}else {
					CommUtils.showToast(getApplicationContext(), "请先播放电台");
				}
			} else if (PlayManager.getInstance().getPlayType() == 2) {
				StatService.onEvent(getApplicationContext(),
						"audio_ply_clk_dl", "专辑播放页点击下载", 1);
				PlayManager.getInstance().changePlayMode();
				this.showPlayModeState();
			} else if (PlayManager.getInstance().getPlayType() == 3) {
				StatService.onEvent(getApplicationContext(),
						"audio_ply_clk_dl", "专辑播放页点击下载", 1);
				PlayManager.getInstance().changePlayMode();
				this.showPlayModeState();
			} else if (PlayManager.getInstance().getPlayType() == 5) {
				CommUtils.showToast(getApplicationContext(), "回播文件不支持录音功能");
			}else {
				PlayManager.getInstance().changePlayMode();
				this.showPlayModeState();
			}

			break;
		// Toggles the collection. For removals a return above 0 counts as success, for additions a
		// negative return counts as failure. Removing a type-1 radio also removes its rid from
		// AutoLoadManager. SetSaveBtnState then re-reads the database to settle the icon.
		case R.id.goodLayout: // 收藏专辑/电台
			CollectionManager cManager = CollectionManager.getInstance();
			DatabaseHelper dbHelper = DatabaseHelper
					.getInstance(getApplicationContext());
			if (playType == 1) {
				StatService.onEvent(getApplicationContext(),
						"radio_ply_clk_fav", "电台播放页点击收藏", 1);
				RadioData dataObject = getPlayRadioData();
				if (dataObject != null) {
					CollectionBean cb = CollectionBean
							.convertRadio2CollectionBean(dataObject);
					if (cManager.isHaveCollection(dbHelper, cb.ChannelID) == CollectionManager.CollType.COLL_HAVE) {
						int ret = cManager.add(dbHelper, cb, "delete");
						AutoLoadManager autoManager = AutoLoadManager
								.getInstance();
						autoManager.deleteAlbum(cb.rid);
						if (ret > 0) {
							CommUtils.showToast(this, "已取消收藏");
						}
					} else {
						int ret = cManager.add(dbHelper, cb, "add");
						if (ret < 0)
							CommUtils.showToast(this, "收藏失败"); // Failed to favorite
						else
							CommUtils.showToast(this, "已收藏");
					}

					this.SetSaveBtnState();
				}
			} else if (playType == 2) {
				StatService.onEvent(getApplicationContext(),
						"audio_ply_clk_fav", "专辑播放页点击收藏", 1);
				BaseListData d = pm.getPlayListData();
				if (d != null && d instanceof AlbumChaptersListData) {
					AlbumChaptersListData ad = (AlbumChaptersListData) d;
					CollectionBean cb = CollectionBean
							.convertAlbum2CollectionBean(ad);
					if (cManager.isHaveCollection(dbHelper, ad.album.id) == CollectionManager.CollType.COLL_HAVE) {
						int ret = cManager.add(dbHelper, cb, "delete");
						if (ret > 0) {
							CommUtils
									.showToast(this, R.string.Select_Save_delete);
							goodButton.setImageResource(NewPlayActivity.this, R.drawable.savechannel);
						}
					} else {
						int ret = cManager.add(dbHelper, cb, "add");
						if (ret < 0){
							CommUtils.showToast(this, R.string.Select_Save_Failed);
							goodButton.setImageResource(NewPlayActivity.this, R.drawable.savechannel);
						}
						else{
							CommUtils.showToast(this, R.string.Select_Save_Succeed);
							goodButton.setImageResource(NewPlayActivity.this, R.drawable.havesavechannel);
						}
					}
				}
				this.SetSaveBtnState();
			} else if (playType == 5) {
				RadioDetailsPageData data = (RadioDetailsPageData) pm.getPlayListData();
				if (data.radio != null) {
					CollectionBean cb = CollectionBean.convertRadio2CollectionBean(data.radio);
					if (cManager.isHaveCollection(dbHelper, cb.ChannelID) == CollectionManager.CollType.COLL_HAVE) {
						int ret = cManager.add(dbHelper, cb, "delete");
						if (ret > 0) {
							CommUtils.showToast(this, "已取消收藏");
							goodButton.setImageResource(NewPlayActivity.this, R.drawable.savechannel);
						}
					} else {
						int ret = cManager.add(dbHelper, cb, "add");
						if (ret < 0)
							CommUtils.showToast(this, "收藏失败"); // Failed to favorite
						else{
							CommUtils.showToast(this, "已收藏");
							goodButton.setImageResource(NewPlayActivity.this, R.drawable.havesavechannel);
						}
					}

					this.SetSaveBtnState();
				}
			}
			break;

		// The sleep dialog is created once and reused. This activity is passed as its
		// UpStopTimeInterface, so its countdown arrives at updataStopTimeText.
		case R.id.clockLayout: // 定时关闭
			if (PlayManager.getInstance().getPlayType() == 1) {
				StatService.onEvent(getApplicationContext(),
						"radio_ply_clk_sleep", "电台播放页点击定时睡眠", 1);
			} else if (PlayManager.getInstance().getPlayType() == 2) {
				StatService.onEvent(getApplicationContext(),
						"audio_ply_clk_sleep", "专辑播放页点击定时睡眠", 1);
			}
			if (mDialog_ClockStop == null)
				mDialog_ClockStop = new Dialog_ClockStop(NewPlayActivity.this,
						this);
			mDialog_ClockStop.show();
			break;
		case R.id.menu_back_home:
			mMenuPopWindow.dismiss();
			ActivityUtils.startMainActivity(NewPlayActivity.this, "");
			break;
		// Boot-time radio. When the current radio (type 1) or the replayed radio (type 5) equals
		// the one CommUtils.getRadioData holds, it offers to remove it; otherwise it offers to
		// enable the setting and store it.
		case R.id.menu_defualt_radio:
			mMenuPopWindow.dismiss();
			final RadioListData rib = CommUtils.getRadioData();
			RadioData curRadioData = null;
			if (pm.getPlayType() == 1) {
				curRadioData = (RadioData) pm.getCurPlayData();
			} else if (pm.getPlayType() == 5) {
				curRadioData = ((RadioDetailsPageData)pm.getPlayListData()).radio;
			}
			final RadioData radioData =curRadioData; 
			if (rib != null && rib.getCurPlayData() != null
					&& rib.getCurPlayData().equals(radioData)) {
				new AlertDialog.Builder(NewPlayActivity.this)
						.setTitle("提示")
						.setMessage(
								"取消" + curRadioData.name + "为开机启动播放电台？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										DeleteRadio();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).show();

			} else {
 			   new AlertDialog.Builder(this).setTitle("提示").setMessage("设置" + curRadioData.name + "为开机启动播放电台？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) { 
				         SettingManager.getInstance().setDefualtEnable(true);
				         AddedRadioToDefault(radioData);
				      }
			   }).setNegativeButton("取消",new DialogInterface.OnClickListener() { 	public void onClick(DialogInterface dialog, int which) { 	 } }).show(); 			
			}
			break;
		case R.id.menu_download_program:
			ActivityUtils.startProgramDownLoadControlActivity(NewPlayActivity.this, "", "");
			mMenuPopWindow.dismiss();
			break;
		case R.id.menu_download_album:
			mMenuPopWindow.dismiss();
			BaseListData downList = PlayManager.getInstance().getPlayListData();
			// Without an SD card the method returns before the album download screen opens.
			if (!CommUtils.HaveSdcard()) {
				CommUtils.showToast(this, "请插入SD卡");
				return;
			}
			if (downList != null) {
				AlbumChaptersListData data = null;
				if (downList instanceof AlbumChaptersListData) {
					data = (AlbumChaptersListData)downList;
				}
				ActivityUtils.startAlbumDownLoadControlActivity(NewPlayActivity.this,data.album.id,data.album.url);
			}
			break;
		case R.id.menu_album_info:
			mMenuPopWindow.dismiss();
			if (pm.getPlayType() == 2) {
				ChaptersData data = (ChaptersData) pm.getCurPlayData();
				if (data.album != null) {
					ActivityUtils.startAlbumDetailsActivity(
							getApplicationContext(), data.album.url,
							data.album.id,false,data.album.name);
				}
			}
			break;
		case R.id.menu_download_manager:
			mMenuPopWindow.dismiss();
			ActivityUtils.startDownLoadActivity(NewPlayActivity.this);
			break;
		case R.id.menu_history:
			mMenuPopWindow.dismiss();
			ActivityUtils.startHistoryPlayActivity(this);
			break;
		case R.id.menu_alarm:
			mMenuPopWindow.dismiss();
			new Dialog_ClockStop(NewPlayActivity.this).show();
			break;
		case R.id.menu_set:
			mMenuPopWindow.dismiss();
			ActivityUtils.startMineSettingActivity(this);
			break;
		case R.id.menu_exit:
			CommUtils.exitApp(this);
			break;
		}
	}

	// Paused resumes. Playing ends an active recording and resets the record button before
	// pausing. Stopped starts again through play(null, -1, this).
	private void play_or_pause_click() {
		final PlayManager pm = PlayManager.getInstance();
		if (pm.isPause()) {
			LogUtils.DebugLogPlay("PlayActivity 继续播放");
			pm.resume();
		} else if (!pm.isStop()) { // 非停止模式则 暂停播放
			LogUtils.DebugLogPlay("PlayActivity 暂停播放");
			if (pm.Recording()) {
				pm.StopToRecord();
				iv_five.setImageResource(NewPlayActivity.this,
						R.drawable.new_play_record);
				iv_five.setContentDescription("点击开始录音");
			}
			pm.pause();
		} else if (pm.isStop()) {
			LogUtils.DebugLogPlay("PlayActivity 处于停止状态，开始播放");
			pm.play(null, -1, this);
		}
	}

	// Back first closes an open overlay, the "live" one for types 1 and 5 and the "album" one
	// otherwise, and leaves the screen only when the main frame is already visible. Back is always
	// consumed; other keys go to the base class.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			final PlayManager pm = PlayManager.getInstance();
			if (pm.getPlayType() == 1 || pm.getPlayType() == 5) {
				if (play_main_frame.getVisibility() == View.VISIBLE) {
					ActivityUtils.finishUpToBottomActivity(this);
				} else {
					play_main_frame.setVisibility(View.VISIBLE);
					FragmentManager fm = getSupportFragmentManager();
					PlayLiveBackReplayFragment fragment = (PlayLiveBackReplayFragment) fm
							.findFragmentByTag("live");
					FragmentTransaction tm = fm.beginTransaction();
					tm.hide(fragment);
					tm.commit();
					getSupportFragmentManager().executePendingTransactions();
				}
			} else {
				if (play_main_frame.getVisibility() == View.VISIBLE) {
					ActivityUtils.finishUpToBottomActivity(this);
				} else {
					play_main_frame.setVisibility(View.VISIBLE);

					FragmentManager fm = getSupportFragmentManager();
					PlayListFragment fragment = (PlayListFragment) fm
							.findFragmentByTag("album");
					FragmentTransaction tm = fm.beginTransaction();
					tm.hide(fragment);
					tm.commit();
					getSupportFragmentManager().executePendingTransactions();
				}
			}

			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	// When needClear is set, CommUtils.clear runs and the method returns before the rest of the
	// cleanup. Otherwise the SD receiver is detached, mHandler is removed from PlayManager and
	// emptied, then nulled so the timer task stops posting. Any exception in this part is
	// swallowed.
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (needClear) {
			needClear = false;
			CommUtils.clear(this);
			return;
		}
		try {
			SDCardBroadcastReceiver.getInstance().detach(this);
			PlayManager pm = SolteTroApplication.gPlayManager;
			if (pm != null) {
				pm.removeHandler(mHandler);
			}
			if (commPage != null) {
				commPage.delAllActivity();
				commPage.delAllHandler();
				commPage = null;
			}

			if (mHandler != null) {
				mHandler.removeCallbacksAndMessages(null);
				mHandler = null;
			}

		} catch (Exception e) {
		}
		if (backImageView != null)
			backImageView.setBackgroundResource(0);
		// The cached background bitmap is recycled after the view's background is cleared.
		if (bg != null && !bg.isRecycled())
			bg.recycle();

		// The live timer thread is cancelled last.
		if(timer_playback != null) {
			timer_playback.cancel();
			timer_playback = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Bundle b = this.getIntent().getExtras();
		if (b != null) {
			boolean clearState = b.getBoolean("ClearState", false);
			if (clearState == true)// 有任务要结束
			{
				return;
			}
		}
	}

	// 设置按钮的OnTouchListener接口 method (2)
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		PlayManager pm = PlayManager.getInstance();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:

			switch (v.getId()) {
			case R.id.iv_second:
				if (pm.getPlayType() != 4 && pm.getPlayType() != 3) {
					pm.getPlayType();
				}
				break;
			case R.id.iv_four:
				if (pm.getPlayType() != 4 && pm.getPlayType() != 3) {
					pm.getPlayType();
				}
				break;
			}
			break;
		case MotionEvent.ACTION_UP:
			switch (v.getId()) {
			case R.id.iv_second:
				if (pm.getPlayType() != 4 && pm.getPlayType() != 3) {
					pm.getPlayType();
				}
				break;
			case R.id.iv_four:
				if (pm.getPlayType() != 4 && pm.getPlayType() != 3) {
					pm.getPlayType();
				}
				break;

			}
			break;

		default:
			break;
		}
		return false;
	}

	// Applies the show-on-lock-screen setting. It stops at the ClearState early return, like
	// onCreate. It then re-titles, asks the server for the radio's appraise state on type 1 (reply
	// in message 9), refreshes the collect icon and defers the button refresh.
	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();
		// 设置里的"锁屏时显示播放界面"
		int lockFlag = android.view.WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
		if (SettingManager.getInstance().isShowLockScreen()) {
			getWindow().addFlags(lockFlag);
		} else {
			getWindow().clearFlags(lockFlag);
		}
		Bundle b = this.getIntent().getExtras();
		if (b != null) {
			boolean clearState = b.getBoolean("ClearState", false);
			if (clearState == true)// 有任务要结束
			{
				return;
			}
		}
		upPlayTitle();
		if (PlayManager.getInstance().getPlayType() == 1) {
			SendRaise2Server1(PlayManager.getInstance().getCurPlayData().id, 0);
		}
		SetSaveBtnState();
		Message msg = new Message();
		msg.what = RrfreshResumeMSG;
		mHandler.sendMessageDelayed(msg, delayrefresh);
	}

	private void initSleep() {
		updataStopTimeText("");
	}

	// "", "01" and "-1" hide the sleep label. If only the pref stopSeconds is set, the text is
	// shown as is. If only stopJis is set, a positive number gets "集" appended, so "3" becomes
	// "3集". When both or neither are set, the label stays visible with empty text.
	@Override
	public void updataStopTimeText(String text) {
		if (stopTimeText != null) {
			String temp = "";
			if (text.equals("") || text.equals("01") || text.equals("-1")) {
				stopTimeText.setVisibility(View.GONE);
			} else {
				stopTimeText.setVisibility(View.VISIBLE);
				String seconds = PrefUtils.getPrefString(this, "stopSeconds","");
				String ji = PrefUtils.getPrefString(this, "stopJis", "");
				if (!seconds.equals("") && ji.equals("")) {
					temp = temp + text;
				} else if (seconds.equals("") && !ji.equals("")) {
					if(CommUtils.IntegerObject(text) > 0)
						temp = text + "集";
				}
			}
			stopTimeText.setText(temp);
		}
	}

	// Runs the per-type data load from RrfreshUIMSG: SD card warnings for types 2 and 3, the
	// schedule and timer for type 1, cancelling the live timer for type 4, and the program name
	// for type 5.
	private void initUpListView() {
		final PlayManager pm = PlayManager.getInstance();
		int play_type = pm.getPlayType();
		switch (play_type) {
		case 2:
			if (!CommUtils.HaveSdcard())
				CommUtils.showToast(this, "专辑播放需要安装SDcard才能播放!");
			initAlbumData();
			break;
		case 3:
			if(!CommUtils.HaveSdcard()) {
				CommUtils.showToast(this, "点播播放需要安装SDcard才能播放!");
			}
			break;
		case 1:
			LogUtils.d("record initUpListView");
			initProgromData();
			break;
		case 4:
			if (timer_playback != null) {
				timer_playback.cancel();
				timer_playback = null;
			}
			initRecordData();
			break;
		case 5:
			initBackPlayData();
	break;
		}
	}

	private void initRecordData() {
	}

	private void initAlbumData() {
	}

	// Reads the chat room state of the schedule's radio; the chat button is made visible when the
	// state is "open" and is never hidden here. It then takes the current program as subtitle. For
	// type 1 it sets the start and end labels and restarts the live timer.
	private void initProgromData() {
		LogUtils.d("record initProgromData");
		RadioProgramSchedulePage page = PlayManager.getInstance()
				.getRadioDetails(0);
		if (page != null && page.mData != null && page.mData.size() > 0) {
			chatting_room_id = page.getRadioData().chat_room_id;
			chatting_room_state = page.getRadioData().chat_room_enable;
			if(iv_entry_chatroom != null) {
				if("open".equals(chatting_room_state)) {
					iv_entry_chatroom.setVisibility(View.VISIBLE);
				}
			}
			programData = page.getCurProgram();
			if(programData != null) {
				radioProgramName = programData.name;
			}
			subTitle.setText(radioProgramName);
		}
			if (PlayManager.getInstance()
					.getPlayType() == 1) {
				if (programData != null) {
					current_time.setText(programData.start_time);
					tv_play_length.setText(formatTime(programData.end_time));
					startTimerForPlayback();
				}
			}

	}

	// Appends seconds to an "HH:mm" time, so "21:00" becomes "21:00:00"; strings with any other
	// number of parts are returned unchanged.
	private String formatTime(String time) {
		String[] array = time.split(":");
		if (array != null && array.length == 2) {
			return time + ":00";
		}
		return time;
	}

	// A time equal to the current hour and minute is refused. Otherwise PlayManager gets the stop
	// time, the label resets and a toast confirms the chosen time.
	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

		Date dt = new Date(System.currentTimeMillis());
		if (dt.getHours() == hourOfDay && dt.getMinutes() == minute) {
			CommUtils.showToast(view.getContext(),"请设定和当前时间不一样的时间");
			return;
		}

		PlayManager.getInstance().setTimerStop(hourOfDay, minute);
		initSleep();
		String message = getString(R.string.Warn_FixedTimeMessage1)
				+ CommUtils.getDoubleTime(hourOfDay + "") + ":"
				+ CommUtils.getDoubleTime(minute + "");

		LogUtils.ShowToast(this, message, 1);
	}

	// For playback the current program's name becomes both the subtitle and the share subtitle.
	private void initBackPlayData() {
		simplePlayShareSubTitle = PlayManager.getInstance().getCurPlayData().name;
		radioProgramName = simplePlayShareSubTitle;
		subTitle.setText(radioProgramName);
	}

	private void initChapterData() {
		if (mChapterDetailsPage.mData.size() > 0) {
			LogUtils.DebugLog("process initData");
			ChapterDetailsPageData data = mChapterDetailsPage.mData.get(0);
			LogUtils.DebugLog("process initData data.aod.name="
					+ data.chapter.name);
		}
	}

	// On comments loaded, it cancels any queued hideCommoutLayout message and sets the shared
	// static CommUtils.PIXELS_Defined to 3.
	private void initCommentData() {
		LogUtils.DebugLog("CommentData commPage.mData size" + commPage.mData.size());
		if (commPage.mData.size() > 0) {
			LogUtils.DebugLog("CommentData initData");
			CommentData data = commPage.mData.get(0);
			mHandler.removeMessages(hideCommoutLayout);
			CommUtils.PIXELS_Defined = 3;
			LogUtils.DebugLog("CommentData initData data.nickname=" + data.nickname);
		}
	}

	// Callback for SD card state changes. Any change, available or not, ends a running recording.
	@Override
	public void update(boolean isAvailable) {
		PlayManager pm = PlayManager.getInstance();
		if (pm.Recording()) {
			pm.StopToRecord();
		}
	}

	// Acts only when the visibility actually changes. While the spinner is visible the play
	// button's background is switched off with -1, and it is restored when the spinner hides.
	private void setLoadingCircleVisibility(int isShow) {
		if (isShow != loadingCircle.getVisibility()) {
			loadingCircle.setVisibility(isShow);

			if (isShow == View.VISIBLE) {
				iv_third.setBackGround(-1);
			} else {
				iv_third.setBackGround(R.drawable.play_btn_background);
			}

		}
	}
	
	
	private void setAnimationPlayOrStop(boolean flag) {
		if(flag) {//播放动画
			if(liveFragment2 !=null)
				liveFragment2.playAnimation();
		}else {
			if(liveFragment2 !=null)
				liveFragment2.stopAnimation();
		}
	}

	// Serves the shared fragments list by position; as a FragmentStatePagerAdapter it can destroy
	// pages that are off screen and save their state.
	private class MyPagerAdapter extends FragmentStatePagerAdapter {
		private ArrayList<BaseFragment> fragments;

		public MyPagerAdapter(FragmentManager fm,
				ArrayList<BaseFragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}

	// Both branches add only fragment2, so the pager has one page. The indicator row is built to
	// match and then hidden. ViewPager clamps setCurrentItem(1) to the last page, which here is
	// page 0. The adapter is created once and set again on each call.
	private void initFragmentViewPager() {
		PlayManager pManager = PlayManager.getInstance();
		int play_type = pManager.getPlayType();
		fragments.clear();
		if (play_type == 1 || play_type == 5) {
			fragments.add(fragment2);
			iv_weibo_comment.setImageResource(this, R.drawable.home_title_more);
			iv_entry_chatroom.setImageResource(this, R.drawable.icon_play_enter_chatroom);
		} else {
			iv_entry_chatroom.setVisibility(View.GONE);
			if (play_type == 2) {
				iv_weibo_comment.setImageResource(this, R.drawable.home_title_more);
			}
			fragments.add(fragment2);
			fragment2.setmPager(mPager);
			fragment2.setAllLayout(allLayout);
			iv_weibo_comment.setImageResource(this, R.drawable.home_title_more);
		}

		int pageCount = fragments.size();
		indicatorGroup = (ViewGroup) findViewById(R.id.viewGroupIndicator);
		indicatorGroup.removeAllViews();
		imageViewIndicators = new ImageView[pageCount];
		for (int i = 0; i < pageCount; i++) {
			imageViewIndicator = new ImageView(this);
			imageViewIndicator.setPadding(
					CommUtils.px2dip(getApplicationContext(), 5), 0,
					CommUtils.px2dip(getApplicationContext(), 5), 0);
			imageViewIndicators[i] = imageViewIndicator;
			// Index 1 is marked focused; with a single page no indicator gets the focused image.
			if (i == 1) {
				imageViewIndicators[i]
						.setImageResource(R.drawable.page_indicator_focused);
			} else {
				imageViewIndicators[i]
						.setImageResource(R.drawable.page_indicator);
			}
			indicatorGroup.addView(imageViewIndicators[i]);
		}
		indicatorGroup.setVisibility(View.GONE);
		if (adapter == null) {
			adapter = new MyPagerAdapter(getSupportFragmentManager(), fragments);
		}
		if (mPager != null && adapter != null) {
			mPager.setAdapter(adapter);
			mPager.setCurrentItem(1);
		}
	}

	// Long-pressing the title offers the items onContextItemSelected handles.
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		menu.add(0, 0, 0, "查看详情");
		menu.add(0, 1, 1, R.string.alarm);
		menu.add(0, 2, 2, R.string.flow_monitor);
	}

	// Item 0 opens details per type: albums for type 2, remote AodData for type 3, a toast for
	// type 4, and for type 1 a toast when the radio is custom. Item 1 opens the shared sleep
	// dialog, and item 2 opens FlowMonitor. Every path ends in the base implementation.
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		PlayManager pm = null;
		if (item.getItemId() == 0) {
			// 到达电台页面
			pm = PlayManager.getInstance();
			if (pm.getPlayType() == 1) {
				if (!pm.isFromSrvRadio()) {
					CommUtils.showToast(this, R.string.self_radio_not_supported);
					return super.onContextItemSelected(item);
				}
			} else {
				int key = pm.getPlayType();
				switch(key) {
				case 2:
					ChaptersData d = (ChaptersData) pm.getCurPlayData();
					ActivityUtils.startAlbumDetailsActivity(this, d.album);
					break;
				case 3:
					AodData aodData = (AodData) pm.getCurPlayData();
					if(aodData.isLocalFile()) {
						CommUtils.showToast(this, R.string.local_play_not_supported);
					}else{
						ActivityUtils.startAodDetailsActivity(this,pm.getCurPlayData());
					}
					break;
				case 4:
					CommUtils.showToast(this, R.string.record_play_not_supported);
					break;
				}
			}

		}
		if (item.getItemId() == 1) {
			if (mDialog_ClockStop == null)
				mDialog_ClockStop = new Dialog_ClockStop(NewPlayActivity.this,
						this);
			mDialog_ClockStop.show();
		}
		if (item.getItemId() == 2) {
			ActivityUtils.startActivity(this, FlowMonitor.class);
		}

		return super.onContextItemSelected(item);
	}

	class AuthListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onWeiboException(WeiboException e) {
		}
	}

	// Builds the appraise query from ari (id), aro ("radio") and arv (flag) plus the common
	// parameters. GetEncryptPara encrypts it, and only then are the action and format=json wrapped
	// around it. The reply goes to mHandler message 9.
	private void SendRaise2Server1(String id, int flag) {
		StatusesAPI statusApi = new StatusesAPI(null);
		String para1 = CommUtils.GetCommonParameter();
		String raiseType = "radio";
		String paraRaise = "ari=" + CommUtils.ToEncoder(id) + "&aro="
				+ CommUtils.ToEncoder(raiseType) + "&arv="
				+ CommUtils.ToEncoder(Integer.toString(flag)) + "&" + para1;
		paraRaise = CommUtils.GetEncryptPara(paraRaise);
		paraRaise = "action=appraiseRadio&" + paraRaise + "&format=json";
		LogUtils.DebugLog("paraRaise = " + paraRaise);
		statusApi.appRaiseRadio(paraRaise, mHandler);
	}

	// Removes these extensions anywhere in the name, so "news.mp3" becomes "news"; the caller must
	// pass a non-null name.
	private String toSubString(String str) {
		return str.replace(".mp3", "").replace(".flv", "").replace(".wma", "")
				.replace(".wav", "").replace(".rm", "");
	}

	public void setSaveState() {
		SetSaveBtnState();
	}

	// The weibo client's reply, passed in through onNewIntent: codes 0, 1 and 2 each show a toast
	// and finish this screen.
	@Override
	public void onResponse(BaseResponse baseResp) {
		switch (baseResp.errCode) {
		case 0: // 成功
			CommUtils.showToast(this, "发布成功");
			finish();
			break;
		case 1: // 取消
			CommUtils.showToast(this, "发布取消");
			finish();
			break;
		case 2: // 失败
			CommUtils.showToast(this, "发布失败");
			finish();
			break;
		}
	}

	// A blank text becomes the default invitation sentence. A text longer than 61 characters is
	// cut to its first 57 plus "...", so 80 characters become 60 and 61 stay as they are. The
	// input must not be null.
	protected String getLenghtString(String subTitle) {
		if (TextUtils.isEmpty(subTitle.trim())) {
			subTitle = "我正在使用优听Radio收听哦，一起来听吧！";
		} else if (subTitle.length() > 61) {
			subTitle = subTitle.substring(0, 57) + "...";
		}
		return subTitle;
	}

	// Second handler for the logo URL check, the share popup animations and the chat login reply.
	// Nothing is handled once the activity is finishing.
	private Handler urlHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (!isFinishing()) {
				switch (msg.what) {
				case 0:
					isUrlValid = true;
					break;

				case 1:
					isUrlValid = false;
					break;
				case 2:
					isUrlValid = false;
					break;
				// Slides the content up from its own height to 0 over POPWINDOW_DURATION_Share ms,
				// and setFillAfter keeps it in place.
				case Share_Show:
					View animView = pop.getContentView().findViewById(R.id.contentLayout);
					animView.setVisibility(View.VISIBLE);
					int h = animView.getHeight();
					TranslateAnimation tla = new TranslateAnimation(0, 0, h, 0);
					tla.setDuration(POPWINDOW_DURATION_Share);
					tla.setInterpolator(new AccelerateDecelerateInterpolator());
					tla.setFillAfter(true);
					animView.startAnimation(tla);
					break;
				case Share_Hide:
					// The dismiss lands after the slide-down has had its full duration, and it
					// clears the guard so the popup can be hidden again.
					hideShareWindowing = false;
					if (pop != null && pop.isShowing()) {
						pop.dismiss();
					}
					break;
				// Chat user info reply. It stores the chat room credentials and sets the chat
				// login on the UI thread. The room opens only if EMChatManager already reports a
				// connection; otherwise a toast says the account is not logged in.
				case 1340: // 聊天室用户信息返回
					hideWaitDialog();
					if (chatInfoPage != null && chatInfoPage.mData != null
							&& chatInfoPage.mData.size() > 0) {
						UserInfoData info = chatInfoPage.mData.get(0);
						String uname = info.chatroom_username;
						String upwd = info.chatroom_password;
						CommUtils.writeHuanXinINFO(uname, upwd, "0", "0", "1");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								UserManager.getInstance().setHXLogin(getApplicationContext());
							}
						});
						if (EMChatManager.getInstance().isConnected()) {
							enterChatRoom();
							break;
						}
						CommUtils.showToast(getApplicationContext(), "没有登录环信账号");
					}
					break;
				}
			}
		}
	};

	// Set while a slide-down is pending, so repeated taps or keys do not start a second animation
	// or queue a second dismiss.
	private boolean hideShareWindowing = false;
	private void hideShareWindow() {
		if (pop.isShowing() && hideShareWindowing == false) {
			hideShareWindowing = true;
			View animView = pop.getContentView().findViewById(R.id.contentLayout);
			int h = animView.getHeight();
			TranslateAnimation tla = new TranslateAnimation(0, 0, 0, h);
			tla.setDuration(POPWINDOW_DURATION_Share);
			tla.setInterpolator(new AccelerateDecelerateInterpolator());
			tla.setFillAfter(true);
			animView.startAnimation(tla);
			urlHandler.sendEmptyMessageDelayed(Share_Hide, POPWINDOW_DURATION_Share);
		}
	}

	// Returning false keeps the system menu closed; for live radio the custom menu is toggled
	// instead.
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		PlayManager pm = PlayManager.getInstance();
		if(pm.getPlayType() == 1) {
			showOrHideMenu(iv_weibo_comment);
		}
		return false;
	}
	
	// Scans forward from playIndex + 1 for the first program with a non-empty playback_url and
	// returns -1 when none exists. With items a(url), b(none), c(url) and playIndex 0, it returns
	// 2. Every item is cast to ProgramData, so this is only for type 5 lists.
	public int getNextPlayBackProgram() {
		int playIndex = -1;
		BaseListData baseListData = PlayManager.getInstance().getPlayListData();
		int index = baseListData.playIndex;
		for (int i = index + 1 ; i < baseListData.mList.size();i++) {
			GeneralBaseData data = baseListData.mList.get(i);
			ProgramData program = (ProgramData) data;
			if (!TextUtils.isEmpty(program.playback_url)) {
				playIndex = i;
				break;
			}
		}
		return playIndex;
	}
	
	public void showSeekbarOrNot(int i) {
		rl_progress_indicator_wrapper.setVisibility(i);
	}

	// Scans backward from playIndex - 1 in the same way. Before the scan it also sets
	// radioProgramName from the item at playIndex, which the 1201 handler then shows as the
	// subtitle.
	public int getPrePlayBackProgram() {
		int playIndex = -1;
		BaseListData baseListData = PlayManager.getInstance().getPlayListData();
		int index = baseListData.playIndex;
		if (index < baseListData.mList.size()) {
		radioProgramName = ((ProgramData) baseListData.mList.get(index)).name; 
		}
		for (int i = index - 1 ; i >= 0 ; i--) {
			GeneralBaseData data = baseListData.mList.get(i);
			ProgramData program = (ProgramData) data;
			if (!TextUtils.isEmpty(program.playback_url)) {
				playIndex = i;
				break;
			}
		}
		return playIndex;
	}
	
	// Sets both the icon and clickability, unlike the internal icon swaps; a null button is
	// ignored.
	public void setSecondBtn(boolean flag) {
		if(iv_second !=null ) {
			if(flag) {
				iv_second.setImageResource(R.drawable.action_btn_player_prior_normal);
			}else {
				iv_second.setImageResource(R.drawable.pre_playbtn_false);
			}
			iv_second.setClickable(flag);
		}
	}
	
	public void setFourthBtn(boolean flag) {
		if(flag) {
		iv_four.setImageResource(R.drawable.action_btn_player_next_normal);
		}else {
			iv_four.setImageResource(R.drawable.next_playbtn_false);
		}
		iv_four.setClickable(flag);
	}
	
	// Closes whichever overlay the play type uses, the same way the back key does, but never
	// leaves the screen.
	public void closeFragment() {
					play_main_frame.setVisibility(View.VISIBLE);
					final PlayManager pm = PlayManager.getInstance();
					if (pm.getPlayType() != 1 && pm.getPlayType() != 5) {
						FragmentManager fm = getSupportFragmentManager();
						PlayListFragment fragment = (PlayListFragment) fm
								.findFragmentByTag("album");
						FragmentTransaction tm = fm.beginTransaction();
						tm.hide(fragment);
						tm.commit();
						getSupportFragmentManager().executePendingTransactions();
					} else {

						FragmentManager fm = getSupportFragmentManager();
						PlayLiveBackReplayFragment fragment = (PlayLiveBackReplayFragment) fm
								.findFragmentByTag("live");
						FragmentTransaction tm = fm.beginTransaction();
						tm.hide(fragment);
						tm.commit();
						getSupportFragmentManager().executePendingTransactions();
					}
	}
	
	// Clears the seek floor, so the next progress update shows the real ratio.
	public void initSeek() {
		seekToPlace = 0;
	}
	
	// Forwards the text to both overlays rather than to the window title.
	@Override
	public void setTitle(String str) {
		if(fragment1!=null)
			fragment1.setTitle(str);
		if(liveFragment1 != null)
			liveFragment1.setTitle(str);			
	}
	
	public void setSubTitle(String str) {
		if(fragment1!=null)
			fragment1.setSubTitle(str);
		if(liveFragment1 != null)
			liveFragment1.setSubTitle(str);

	}
	
	// Prefixes the current time in milliseconds with the type, for example "music" followed by the
	// milliseconds, so each WeChat request gets its own id.
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
	
	// Decodes the page background once and caches it; onDestroy recycles it.
	public Bitmap getBg() {
		if (null == bg) {
			bg = CommUtils.getImageResource(NewPlayActivity.this,
					R.drawable.newplay_mainpage_background);
		}
		return bg;
	}
	
	// Opens the chat room only for types 1 and 5, and only when the schedule has data and the
	// radio's chat_room_enable is "open".
	private void enterChatRoom() {
		PlayManager pm = PlayManager.getInstance();
		if(pm.getPlayType() == 5 || pm.getPlayType() == 1) {
			RadioProgramSchedulePage page = pm
					.getRadioDetails(0);
			if (page != null && page.mData != null
					&& page.mData.size() > 0) {
				String chat_room_id = page.getRadioData().chat_room_id;
				String chat_room_state = page.getRadioData().chat_room_enable;
				if("open".equals(chat_room_state)) {
					ActivityUtils.startEntryChatRoomActivity(
							NewPlayActivity.this, page.getRadioData());
				}
			}
		}
	}
	
	// Same pattern as doShareToQzone: only a completed share credits the share task.
	private void doShareToQQ(final Bundle params) {

		tencent.shareToQQ(NewPlayActivity.this, params,
				new IUiListener() {

					@Override
					public void onCancel() {

					}

					@Override
					public void onError(UiError arg0) {

					}

					@Override
					public void onComplete(Object arg0) {
						TaskManager.doShareTask(NewPlayActivity.this);
					}
				});
	}
	
	// Album lists show the album name as subtitle. Every type except 5 takes its title from the
	// current item's name with extensions stripped.
	private void upPlayTitle() {
		BaseListData dd = PlayManager.getInstance().getPlayListData();
		if (dd instanceof AlbumChaptersListData) {
			AlbumChaptersListData add = (AlbumChaptersListData) dd;
			subTitle.setVisibility(View.VISIBLE);
			subTitle.setText(((AlbumChaptersListData) add).album.name);
			setSubTitle(((AlbumChaptersListData) add).album.name);
		}

		if (PlayManager.getInstance()
				.getPlayType() != 5) {
			if (title != null) {
				String programNameString = PlayManager.getInstance().getCurPlayData().name;
				title.setText(toSubString(programNameString));
				setTitle(toSubString(programNameString));
			}
		}
	}

	// Both states keep the button visible and differ only in its text, which the sign button's
	// click handler compares against "已签到".
	private void setSignButtonState(boolean isSign) {
		if (isSign) {
			signButton.setVisibility(View.VISIBLE);
			signButton.setText("已签到");
		} else {
			signButton.setVisibility(View.VISIBLE);
			signButton.setText("签到");
		}
	}
	
	// Filled by init() per play type and read at click time by the WeChat and QQ shares;
	// initBackPlayData also overwrites the subtitle.
	private String simplePlayShareTitle = "";
	private String simplePlayShareSubTitle = "";
	private String simplePlayShareDescription = "";
	private String simplePlayShareUrl = "";
	private String simplePlayUrl = "";
	
}
