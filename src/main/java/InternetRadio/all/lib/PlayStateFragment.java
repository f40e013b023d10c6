/*
 * Shows a compact play-state bar for whatever PlayManager is playing: a title, a subtitle, a logo,
 * a play/pause toggle and a round progress indicator. onCreateView builds the views and registers
 * a Handler and this fragment as a callback with PlayManager. From then on, state changes arrive
 * either as Handler messages or as callback calls, and both end in updateText. updateText
 * refreshes the logo and subtitle for the current play type, the tip text and spinner for the play
 * state, and the toggle button. For play type 1 a one-second Timer posts SHOWTIME ticks that
 * advance the progress through the current program's scheduled time window. Other play types take
 * their progress from PlayManager's last position and duration. The Timer is cancelled in onPause
 * and onDestroyView, and onResume and onActivityCreated post a delayed refresh that can start it
 * again.
 */
package InternetRadio.all.lib;

import InternetRadio.all.MyImageBtn;
import InternetRadio.all.R;
import InternetRadio.all.bean.RecordItemBean;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soltetro.protocol.AlbumChaptersListData;
import cn.soltetro.protocol.AlbumData;
import cn.soltetro.protocol.AodData;
import cn.soltetro.protocol.AodListData;
import cn.soltetro.protocol.BaseListData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.ProgramData;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.protocol.RadioDetailsPageData;
import cn.soltetro.protocol.RadioProgramSchedulePage;
import cn.soltetro.protocol.RecordListData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.AlbumMessageData;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.PlayManager;
import cn.soltetro.utils.RecordLogoData;
import cn.soltetro.utils.RecordLogoManager;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements PlayManager.IPlayInfoChangeCallback so PlayManager can call playInfoChanged and
 * playIndexChanged directly, alongside the messages it sends to mHandler.
 */
@SuppressLint("HandlerLeak")
public class PlayStateFragment extends Fragment implements PlayManager.IPlayInfoChangeCallback
{
    /**
     * Created in onCreateView and registered with PlayManager. The Timer thread posts SHOWTIME
     * here, so every progress update runs on the main thread. onActivityCreated and onResume post
     * to it, so it must exist before those run.
     */
    private Handler mHandler;
    
    private RelativeLayout stateLayout;
    
    private TextView title;
    
    private TextView subtitle;
    
    private ProgressBar loadingCircle;
    
    private ImageView logo;
    
    private MyImageBtn stateControlImage;
    
    private RelativeLayout stateControlImagelayout;
    
    private RelativeLayout playHistoryLayout;
    
    private ImageView imagebackground;
    
    /**
     * Last title read from PlayManager.getPlayTitle(). setTips compares against it and rewrites
     * the title view only when the title has changed.
     */
    private String mText = "";
    
    /**
     * Program whose start_time and end_time define the progress window. initSeekbar sets it for
     * play type 5, and initProgromProgress sets it from the schedule page.
     */
    private ProgramData programData;
    
    /**
     * One shared instance per process. getInstance creates it lazily without synchronization and
     * returns the same object on every later call.
     */
    private static PlayStateFragment gPlayStateFragment = null;
    
    public static PlayStateFragment getInstance()
    {
        if (gPlayStateFragment == null)
        {
            gPlayStateFragment = new PlayStateFragment();
            LogUtils.DebugLog("PlayStateFragment.getInstance() " + gPlayStateFragment);
        }
        return gPlayStateFragment;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {        
        View view = inflater.inflate(R.layout.playstatebar, null);
        stateLayout = (RelativeLayout) view.findViewById(R.id.stateLayout);
        title = (TextView) view.findViewById(R.id.title);
        subtitle = (TextView) view.findViewById(R.id.subtitle);
        loadingCircle = (ProgressBar) view.findViewById(R.id.state_roundbar_loading);
        logo = (ImageView) view.findViewById(R.id.logo);
        stateControlImage = (MyImageBtn) view.findViewById(R.id.stateControlImage);
        stateControlImagelayout = (RelativeLayout) view.findViewById(R.id.stateControlImagelayout);
        playHistoryLayout = (RelativeLayout) view.findViewById(R.id.playHistoryLayout);
        imagebackground = (ImageView) view.findViewById(R.id.imagebackground);
        round_progress = (CusImage) view.findViewById(R.id.round_progress);
        // Opening the play activity is followed by a refresh 150 ms later, so program progress is
        // recomputed once the click has been handled.
        stateLayout.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View arg0)
            {
                ActivityUtils.startPlayActivity(getActivity(), null, -1, null);
                Message msg = new Message();
                msg.what = RrfreshUIMSG;
                mHandler.sendMessageDelayed(msg, delayrefresh); 
            }
        });

        // Installs a touch listener on the root view that swaps the background on press and
        // release.
        backListener(view);
        
        // The toggle works in three ways. When stopped it starts playback, and when paused it
        // resumes, both followed by a delayed refresh. Otherwise it pauses and at once shows state
        // 8 (the paused tip) instead of waiting for PlayManager to report it.
        stateControlImagelayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                PlayManager pm = PlayManager.getInstance();
                if (pm.isStop())
                {
                    pm.play(null, -1, getActivity());
                    showAnim();
                    setTips("");
                    Message msg = new Message();
                    msg.what = RrfreshUIMSG;
                    mHandler.sendMessageDelayed(msg, delayrefresh);                    
                }
                else if (pm.isPause())
                {
                    pm.resume();
                    showAnim();
                    setTips("");
                    Message msg = new Message();
                    msg.what = RrfreshUIMSG;
                    mHandler.sendMessageDelayed(msg, delayrefresh);                   
                }
                else
                {
                    pm.pause();
                    updateText(8);
                }
            }
        });
        
        playHistoryLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {                
                ((BaseFragmentActivity)getActivity()).showPopupWindow();
            }
        });
        
        // Handler messages route as follows. 1000 with arg1 == 1 carries a play state in arg2.
        // 1001 recomputes the seek progress. -3 stops playback and shows a toast. 1200 and
        // RrfreshUIMSG restart program progress. SHOWTIME is a timer tick, and 11106 reloads radio
        // data.
        mHandler = new Handler()
        {
            public void handleMessage(Message msg)
            {
                switch (msg.what)
                {
                case 1000:
                    if (msg.arg1 == 1)
                    {
                        updateText(msg.arg2);
                    }
                    break;
                case 1001:
                    initSeekbar();
                    break;
                // Stops playback only if it is not already stopped. The UI then redraws with
                // whatever state PlayManager now reports, and the toast uses the
                // RecordChannel_Empty string.
                case -3:
                    PlayManager pm = PlayManager.getInstance();
                    if (!pm.isStop())
                    {
                        pm.stop();
                    }
                    updateText(pm.getPlayState());
                    LogUtils.ShowToast(getActivity(), getString(R.string.RecordChannel_Empty),
                            1);
                    break;
                case 1200:
                    initProgromProgress();
                    break;
                // Each tick adds one second of elapsed time. When start plus elapsed reaches the
                // end, the schedule is read again so the timer restarts on the next program.
                // Example: in an 1800 s program after 450 ticks the percent is 450*100/1800 = 25.
                case SHOWTIME:
                	current_PlaybackTime = current_PlaybackTime + 1;
                	if(program_startTime + current_PlaybackTime >= program_endTime){
                		initProgromProgress();
                		
                	}
                	
                    int cur_progress_percent = 0;
                	// A zero duration (missing or unparsable times) leaves the progress at 0
                	// instead of dividing by zero.
                	if(program_durTime!=0)
                		cur_progress_percent = (current_PlaybackTime * 100)/program_durTime;
                	
                	round_progress.setupprogress(cur_progress_percent);
                	break;
                case RrfreshUIMSG:
                    initProgromProgress();
                	break;
                case 11106:
                    initRadioData();
                    break;
                }
            }
        };
        // Registration must come after mHandler is created. The initial updateText draws the
        // current state right away rather than waiting for the first change notification.
        PlayManager pm = PlayManager.getInstance();
        pm.addHandler(mHandler, true);
        pm.addPlayInfoChangeCallback(this);
        updateText(pm.getPlayState());        
        return view;
    }
    
    /**
     * Delay in milliseconds for every RrfreshUIMSG posted by clicks, onActivityCreated and
     * onResume.
     */
    private int delayrefresh = 150;
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // The host activity is cast to BaseFragmentActivity. Its popup window is initialized here,
        // before the history button's click can call showPopupWindow.
        super.onActivityCreated(savedInstanceState);
        ((BaseFragmentActivity)getActivity()).initPopuptWindow();
        Message msg = new Message();
        msg.what = RrfreshUIMSG;
        mHandler.sendMessageDelayed(msg, delayrefresh);
    }
    
    @Override
    public void onDestroyView()
    {
                      
        // Unregisters through the application's gPlayManager field and skips unregistering when
        // that field is null. The timer is cancelled so that ticks stop posting to a handler whose
        // views are gone.
        if (SolteTroApplication.gPlayManager != null)
        {
            SolteTroApplication.gPlayManager.removeHandler(mHandler);
            SolteTroApplication.gPlayManager.removePlayInfoChangeCallback(this);
        }
        if (timer_playback != null)
        {
        	timer_playback.cancel();
        	timer_playback = null;
        }
        
        super.onDestroyView();
    }
    
    /**
     * Sets the toggle icon and accessibility descriptions for the given playing flag. When not
     * playing it also hides the spinner. For play type 5 it also rewrites the title with the radio
     * name. Local AOD and record items (URL not an HTTP address) describe the title with extra
     * name parts removed by getDeleteExtraName.
     */
    public void updatePlayStateBtn(boolean playing)
    {
        if (!playing)
        {
            stateControlImage.setImageResource(getActivity(), R.drawable.comm_0020);
            stateControlImagelayout.setContentDescription("播放" + title.getText().toString());
            setLoadingCircleVisibility(View.GONE);
            stopAll();
        }
        else
        {
            stateControlImage.setImageResource(getActivity(), R.drawable.comm_0021);
            stateControlImagelayout.setContentDescription("暂停当前节目");
        }
        PlayManager pm = PlayManager.getInstance();
        GeneralBaseData data = pm.getCurPlayData();        
        if (pm.getPlayType() == 5)
        {
            // For play type 5 the play list data is cast to RadioDetailsPageData, so that type is
            // required here.
            BaseListData d = pm.getPlayListData();
            RadioDetailsPageData ad = (RadioDetailsPageData)d;
            if (ad.radio != null)
            {
                CommUtils.autoAdjustSetText(title,((RadioData)ad.radio).name,0,16);
                if (!playing)
                {
                    stateLayout.setContentDescription("进入播放页播放" + ((RadioData)ad.radio).name);
                }
                else
                {
                    stateLayout.setContentDescription("进入播放页");
                }
            }
        }
        else if (data!=null&&data instanceof AodData&&!CommUtils.isHttpAddress(data.url))
        {
            if (!playing)
            {
                stateLayout.setContentDescription("点击进入播放页播放" +CommUtils.getDeleteExtraName(mText));
            }
            else
            {
                stateLayout.setContentDescription("进入播放页");
            }
        }
        else
        {
        	if(data!=null&&data instanceof RecordItemBean&&!CommUtils.isHttpAddress(data.url)){
        		if (!playing)
                {
                    stateLayout.setContentDescription("点击进入播放页播放" +CommUtils.getDeleteExtraName(mText));
                }
                else
                {
                    stateLayout.setContentDescription("进入播放页");
                }
        	}else if (!playing)
            {
                stateLayout.setContentDescription("进入播放页播放" + mText);
            }
            else
            {
                stateLayout.setContentDescription("进入播放页");
            }
        }
    }
    
    private void showError()
    {
        stopAnim();
    }
    
    private void stopError()
    {

    }
    
    private void showAnim()
    {
        stopError();
    }
    
    private void stopAnim()
    {

    }
    
    private void stopAll()
    {
        stopError();
        stopAnim();
    }
    
    /**
     * Runs in three steps. initImageView refreshes the logo and subtitle for the play type. The
     * switch then sets the tip and spinner for the play state. updatePlayStateBtn sets the button
     * from PlayManager.isPlaying. States that do not touch the spinner leave it unchanged here,
     * though updatePlayStateBtn hides it whenever the state is not playing.
     */
    private void updateText(int playState)
    {        
        initImageView();
        switch (playState)
        {
        case -1:
            showError();
            setTips("连接失败，重试中");
            setLoadingCircleVisibility(View.VISIBLE);
            break;
        case -5:
            showError();
            setTips("解码器出现错误");
            break;
        case -6:
            showError();
            setTips("录音播放错误");
            break;
        case -7:
            showError();
            break;
        case -2:
            showError();
            setTips("不支持的媒体格式");
            break;
        case -3:
            stopAll();
            setTips("录音文件未找到");
            break;
        case -8:
                stopAll();
                setTips("播放文件未找到");
            break;            
        case 1:
            showAnim();
            setTips("连接中");
            setLoadingCircleVisibility(View.VISIBLE);
            break;
        case 2:
            showAnim();
            setTips("交互中");
            break;
        case 10:
            showAnim();
            setTips("定位中");
            break;
        case 3:
            showAnim();
            setTips("缓冲中");
            setLoadingCircleVisibility(View.VISIBLE);
            break;
        case 4:
            stopAll();
            setTips("播放中");
            setLoadingCircleVisibility(View.GONE);
            break;
        case 5:
            showAnim();
            setTips("停止中");
            setLoadingCircleVisibility(View.GONE);
            break;
        case -9:
            stopAll();
            setTips("已停止");
            setLoadingCircleVisibility(View.GONE);
            // Both stop states (-9 and 6) clear the round progress. The paused state 8 keeps it,
            // so resuming continues from the shown position.
            round_progress.reset();
            break;
        case 6:
            stopAll();
            setTips("已停止");
            setLoadingCircleVisibility(View.GONE);
            round_progress.reset();
            break;
        case 8:
            stopAll();
            setTips("已暂停");
            setLoadingCircleVisibility(View.GONE);
            break;
        // State 11 leaves the title and tip exactly as they are.
        case 11:
            break;     
        default:
            setTips("");
            break;
        }
        updatePlayStateBtn(PlayManager.isPlaying(playState));
    }
    
    /**
     * The title shown comes from PlayManager.getPlayTitle(), not from the argument. Nothing is
     * redrawn when it equals mText. Play type 5 shows the radio name. Local AOD or record items
     * show the title with extra name parts removed. All other items show the raw title.
     */
    private void setTips(String playState)
    {        
        String text = PlayManager.getInstance().getPlayTitle();
        if (!text.equals(mText))
        {
            mText = text;
            int textWidth = 90;
            textWidth = CommUtils.dip2px(getActivity(),textWidth);
            int i=CommUtils.getScreenWidth() - textWidth;
            
            PlayManager pm = PlayManager.getInstance();
            GeneralBaseData data = pm.getCurPlayData();
            
            if (pm.getPlayType() == 5)
            {
                BaseListData d = pm.getPlayListData();
                RadioDetailsPageData ad = (RadioDetailsPageData)d;
                if (ad.radio != null)
                {
                    CommUtils.autoAdjustSetText(title,((RadioData)ad.radio).name, 0, 16);
                }
            }
            else if (data!=null&&data instanceof AodData&&!CommUtils.isHttpAddress(data.url))
            {
                CommUtils.autoAdjustSetText(title,CommUtils.getDeleteExtraName(mText), 0, 16);
            }
            else if(data!=null&&data instanceof RecordItemBean&&!CommUtils.isHttpAddress(data.url)){
            	CommUtils.autoAdjustSetText(title,CommUtils.getDeleteExtraName(mText), 0, 16);
            }
            else
            {                
                CommUtils.autoAdjustSetText(title,mText, 0, 16);
            }
        }
    }
    
    /**
     * Switches the background to the dark image on ACTION_DOWN and back to the grey image on
     * ACTION_UP. Returning false leaves the event unconsumed, so the click listeners still fire.
     */
    private void backListener(View view)
    {
        View.OnTouchListener listener = new View.OnTouchListener()
        {
            
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    CommUtils.setCacheImageResource(
                            getActivity(), imagebackground,
                            R.drawable.playbar_bg_blk);
                }
                else if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    CommUtils.setCacheImageResource(
                            getActivity(), imagebackground,
                            R.drawable.playbar_bg_gry);
                }
                return false;
            }
        };
        view.setOnTouchListener(listener);
        
    }
    
    /**
     * Lets other code hide the history button. INVISIBLE keeps its layout space.
     */
    public void hideHistroy()
    {
        playHistoryLayout.setVisibility(View.INVISIBLE);
    }
    /**
     * Play types 1 to 5 each make the history button visible and fill in the logo and subtitle
     * from their own data. Any other type leaves these views as they were. For type 1,
     * initRadioData may hide the button again.
     */
    private void initImageView()
    {
        PlayManager pm = PlayManager.getInstance();
        int play_type = pm.getPlayType();
        switch (play_type)
        {
        case 1:
            playHistoryLayout.setVisibility(View.VISIBLE);
            initRadioData();
            break;
        case 2:
            playHistoryLayout.setVisibility(View.VISIBLE);
            initAlbumData();
            break;
        case 3:
            playHistoryLayout.setVisibility(View.VISIBLE);
            initAodListData();
            break;
        case 4:
            playHistoryLayout.setVisibility(View.VISIBLE);
            initRecordData();
            break;
        case 5:
            playHistoryLayout.setVisibility(View.VISIBLE);
            initProgramData();
            break;
        default:
            break;
        }
    }
    /**
     * With a radio, it shows that radio's logo and the current item's name. Without one, it shows
     * the default logo and a fixed replay label. Play list data of any other type changes nothing.
     */
    private void initProgramData()
    {
        PlayManager pm = PlayManager.getInstance();
        BaseListData d = pm.getPlayListData();
        if (d instanceof RadioDetailsPageData)
        {
            RadioDetailsPageData ad = (RadioDetailsPageData)d;
            if (ad.radio != null)
            {
                GeneralBaseData data = ad.getCurPlayData();
                ImageLoader.getInstance().displayImage(ad.radio.logo,
                        logo,
                        SolteTroApplication.getPlayStateOption(getActivity()));
                if (data != null)
                {
                    subtitle.setText(data.name);
                }     
            }
            else
            {                
                logo.setImageResource(R.drawable.playbar_defualt);
                subtitle.setText("电台回播");
            }
        }
    }

    /**
     * Acts only for play type 1, where the current data is cast to RadioData. Radios not from the
     * server get the default logo, a fixed subtitle and a hidden history button. Otherwise the
     * logo is chosen in order: the radio's own logo, then the logo of schedule page 0 if that page
     * is for the same radio id, then the default image.
     */
    private void initRadioData()
    {
        PlayManager pm = PlayManager.getInstance();
        if (pm.getPlayType() == 1)
        {
            RadioData d = (RadioData)pm.getCurPlayData();
            playHistoryLayout.setContentDescription("点击展开电台 "+d.name+"节目列表");
            if (!CommUtils.isFromSrvRadio(d.id))
            {
                logo.setImageResource(R.drawable.playbar_defualt);
                 subtitle.setText("自定义电台");
                playHistoryLayout.setVisibility(View.INVISIBLE);
            }
            else
            {
                RadioProgramSchedulePage mRadioDetailsPage = pm.getRadioDetails(0);
                
                if (!TextUtils.isEmpty(d.logo))
                {
                    ImageLoader.getInstance().displayImage(d.logo,
                            logo,
                            SolteTroApplication.getPlayStateOption(getActivity()));
                }
                else if (mRadioDetailsPage != null)
                {
                    if (((RadioData)mRadioDetailsPage.getRadioData()).id.equals(d.id))
                    {
                        if (!TextUtils.isEmpty(((RadioData)mRadioDetailsPage.getRadioData()).logo))
                        {
                            ImageLoader.getInstance().displayImage(((RadioData)mRadioDetailsPage.getRadioData()).logo,
                                    logo,
                                    SolteTroApplication.getPlayStateOption(getActivity()));
                        }
                        else
                        {
                            logo.setImageResource(R.drawable.playbar_defualt);
                        }
                    }
                    else
                    {
                        logo.setImageResource(R.drawable.playbar_defualt);
                    }
                }
                else
                {
                    logo.setImageResource(R.drawable.playbar_defualt);
                }
                
                // The subtitle is chosen in order: the schedule page's current program when the
                // page matches this radio, then the first entry of the radio's programList, then
                // the program_no string.
                if (mRadioDetailsPage != null)
                {
                    ProgramData programData = mRadioDetailsPage.getCurProgram();
                    if (((RadioData)mRadioDetailsPage.getRadioData()).id.equals(d.id)
                            && programData != null)
                    {
                        subtitle.setText(programData.name);
                    }
                    else if(d.programList!=null&&d.programList.size()>0){
                        subtitle.setText(((ProgramData)d.programList.get(0)).name);
                    }
                    else
                    {
                        subtitle.setText(R.string.program_no);
                    }
                }
                else if(d.programList!=null&&d.programList.size()>0){
                    subtitle.setText(((ProgramData)d.programList.get(0)).name);
                }
                else
                {
                    subtitle.setText(R.string.program_no);
                }
            }
        }
    }

    /**
     * Only AlbumChaptersListData is handled. The album's logo and name fill the logo and subtitle,
     * and the history button's description names the album.
     */
    private void initAlbumData()
    {
        PlayManager pm = PlayManager.getInstance();
        BaseListData d = pm.getPlayListData();        
        if (d instanceof AlbumChaptersListData)
        {
            AlbumChaptersListData ad = (AlbumChaptersListData)d;
            ImageLoader.getInstance().displayImage(ad.album.logo,
                    logo,
                    SolteTroApplication.getPlayStateOption(getActivity()));
            subtitle.setText(((AlbumData)ad.album).name);
            playHistoryLayout.setContentDescription("点击展开专辑 "+((AlbumData)ad.album).name+"节目列表");
        }
    }
    
    /**
     * Any exception here, including a current item that is not AodData, is caught and ignored, and
     * the views keep their previous content. A remote item uses its own logo or the default, and
     * takes the DJ name as subtitle when the list is AodListData.
     */
    private void initAodListData()
    {
    	try{
            PlayManager pm = PlayManager.getInstance();
            AodData d = (AodData)pm.getCurPlayData();
            if(!d.isLocalFile()){
            	if (!TextUtils.isEmpty(d.logo))
                {
                    ImageLoader.getInstance().displayImage(d.logo,
                            logo,
                            SolteTroApplication.getPlayStateOption(getActivity()));
                }
                else{
                	logo.setImageResource(R.drawable.playbar_defualt);
                }
                BaseListData playListData = pm.getPlayListData();
                if(playListData instanceof AodListData){
                	AodListData ad = (AodListData)playListData;
	                subtitle.setText(ad.djName);
                }
            }
            else{
            	playHistoryLayout.setContentDescription("点击展开下载播放列表");
            	subtitle.setText("本地音频");
            	String path = d.url;
            	// The album message is looked up by the file's directory, including the trailing
            	// separator. For example, "/music/a/b.mp3" gives the key "/music/a/". Without a
            	// match the logo stays as it was.
            	AlbumMessageData albumMsg = AlbumMessageData.getMessage(path.substring(0,path.lastIndexOf(File.separator)+1));
            	if(albumMsg!=null){
            		ImageLoader.getInstance().displayImage(albumMsg.logo,
                            logo,
                            SolteTroApplication.getPlayStateOption(getActivity()));
            	}
            }
        }catch(Exception ex){
    		
    	}
    }

    /**
     * Unlike the AOD case this has no try block, so the play list data must be a RecordListData.
     * An empty playbackPath marks a recording, whose logo comes from getLogo. Any other path is
     * treated like a downloaded file and looked up by its directory.
     */
    private void initRecordData()
    {
        RecordListData data = (RecordListData)PlayManager.getInstance().getPlayListData();
        subtitle.setText("本地音频");
        
        RecordItemBean record = data.getCurRecordItemBean();
        if (record != null)
        {
            if (record.playbackPath.equals(""))
            {
            	playHistoryLayout.setContentDescription("点击展开录音播放列表");
                String logoUrl = getLogo(record.fileName);
                if (!logoUrl.equals(""))
                {
                    ImageLoader.getInstance().displayImage(logoUrl,
                            logo,
                            SolteTroApplication.getPlayStateOption(getActivity()));
                }
                else
                {
                    logo.setImageResource(R.drawable.playbar_defualt);
                }
            }
            else
            {            	
            	playHistoryLayout.setContentDescription("点击展开下载播放列表");
            	String path = record.playbackPath;
            	AlbumMessageData albumMsg = AlbumMessageData.getMessage(path.substring(0,path.lastIndexOf(File.separator)+1));
            	if(albumMsg!=null){
            		ImageLoader.getInstance().displayImage(albumMsg.logo,
                            logo,
                            SolteTroApplication.getPlayStateOption(getActivity()));
            	}
            }
        }
    }
    
    private void initProgromData(){
    	
    }
    
    /**
     * Builds the full path from the audio folder and the given name, then scans every entry of
     * RecordLogoManager.mData. The last entry with that path wins, and an empty string is returned
     * when none matches.
     */
    public String  getLogo(String filePath){
        RecordLogoManager rlManager = new RecordLogoManager();
        String logo = "";
        String s = SolteTroApplication.gFileFolderAudio +File.separator+filePath;
        ArrayList<RecordLogoData> data = rlManager.mData;
        for(int i=0;i<data.size();i++){
            if(data.get(i).fileName.equals(s)){
                logo = data.get(i).logoUrl;
            }
        }
        return logo;
    }
    
    /**
     * Keeps the spinner and the round progress mutually exclusive: a visible spinner hides the
     * progress, and any other spinner state shows it. Visibility is set only when it changes.
     */
    private void setLoadingCircleVisibility(int isShow)
    {
        if (isShow != loadingCircle.getVisibility())
        {
            loadingCircle.setVisibility(isShow);
        }
        if(loadingCircle.getVisibility() == View.VISIBLE){
            round_progress.setVisibility(View.GONE);
        }
        else{
            round_progress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both callbacks redraw from PlayManager's current state instead of trusting any passed
     * values.
     */
    @Override
    public void playInfoChanged()
    {
        updateText(PlayManager.getInstance().getPlayState());
    }

    @Override
    public void playIndexChanged()
    {
        updateText(PlayManager.getInstance().getPlayState());
        
    }
    
    /**
     * Converts start_time in "HH:mm" form to seconds since midnight and stores the result in
     * program_startTime. For example, "08:30" gives 8*3600 + 30*60 = 30600. Fewer than two parts
     * gives 0, and with no program the field is left untouched.
     */
    private int computeProgramStartTime()
    {
    	
    	int time = 0;
    	if(programData == null) return time;
    	
    	LogUtils.d("当前节目的时间 programData.start_time " +programData.start_time);
    	String[] valueStrings = programData.start_time.split(":");
    	int startHours = 0;
    	int startMins = 0;
    	if(valueStrings.length >= 2)
    	{
    		startHours = CommUtils.convert2int(valueStrings[0]);
    		startMins = CommUtils.convert2int(valueStrings[1]);
    	}    	
    	
    	time = startHours*3600 + startMins*60;  
    	
    	program_startTime = time;
    	
    	return time;
    	
    }
    
    
    /**
     * Converts end_time the same way into program_endTime. For example, "09:00" gives 32400, so an
     * 08:30 to 09:00 program lasts 1800 s.
     */
    private int computeProgramEndTime()
    {
    	
    	int time = 0;
    	if(programData == null) return time;

    	String[] valueStrings = programData.end_time.split(":");
    	int endHours = 0;
    	int endMins = 0;
    	if(valueStrings.length >= 2)
    	{
    		endHours = CommUtils.convert2int(valueStrings[0]);
    		endMins = CommUtils.convert2int(valueStrings[1]);
    	}    	
      	
    	time = endHours*3600 + endMins*60;    	
    	
    	program_endTime = time;
    	
    	return time;
    	
    }
    
    /**
     * Play type 1 is skipped here because its progress comes from the Timer. Play type 5 cancels
     * the Timer and recomputes the window when the current item is ProgramData; otherwise the
     * previous duration stays. The percent is last position *100 / duration.
     */
    private void initSeekbar()
    {
        PlayManager pm = PlayManager.getInstance();
        if (pm.getPlayType() != 1)
        {   
        	if(pm.getPlayType() == 5)
        	{
        		
        		if(timer_playback != null){
        			timer_playback.cancel();
        			timer_playback = null;
        		}
        		
        		if(PlayManager.getInstance().getCurPlayData() instanceof ProgramData)
        		{
        			programData = (ProgramData) PlayManager.getInstance().getCurPlayData();
        			int start = computeProgramStartTime();
        			int end = computeProgramEndTime();
        			program_durTime = end - start;
        			
        			LogUtils.d("回播开始时间 "+start+" 结束时间 ：" + end);
        		}        		
        		
        		int current_progress = pm.getLastPlayPosition();
        		
        		int ratio = 0;
            	if(program_durTime!=0)
            		ratio = current_progress * 100/program_durTime;
            	
            	round_progress.setupprogress(ratio);	
        		
        	}
        	else
        	{
        		 // Other play types use PlayManager's last duration. For example, position 45 of
        		 // 180 gives 25, and a zero duration gives 0.
        		 int total_length = pm.getLastPlayDuration();
                 int current_progress = pm.getLastPlayPosition();
                 int ratio = 0;
                 if(total_length!=0)
                	 ratio = current_progress * 100/total_length;

                 round_progress.setupprogress(ratio);
        	}
           
        }
    }
    
	/**
	 * Message code posted once per second by the playback Timer.
	 */
	protected static final int SHOWTIME = 2001;
	
	/**
	 * The Timer runs on its own thread. Only one is kept: each start cancels the previous one, and
	 * onPause and onDestroyView cancel it.
	 */
	private Timer timer_playback = null;
	/**
	 * Seconds elapsed since the program's start. Ticks increment it and startTimerForPlayback
	 * resets it from the wall clock.
	 */
	private int current_PlaybackTime = 0;
	private int program_startTime = 0;
	private int program_endTime = 0;
	private int program_durTime = 0;
	
	/**
	 * Requires programData to be non-null. Cancels any running timer, then measures the time of
	 * day in seconds against the program's start. Example: start 08:30 (30600), now 08:45:10
	 * (31510), so elapsed is 910. With end 09:00 the duration is 1800, and integer division gives
	 * 910*100/1800 = 50.
	 */
	private void startTimerForPlayback(){
		
		TimerTask task = new TimerTask(){
			    public void run() {
			       Message message = new Message();
			       message.what = SHOWTIME;			       
			       if(mHandler!=null){
			    	   mHandler.sendMessage(message);
			       }
			}
		};	
		
		if(timer_playback!=null){
			
			timer_playback.cancel();
			timer_playback = null;
		}
		
		Calendar c = Calendar.getInstance();
		
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		int sec = c.get(Calendar.SECOND);
		
		int curSencond = hour * 3600 + minute *60 + sec;
    	
    	String[] valueStrings = programData.start_time.split(":");
    	
    	if(valueStrings.length >= 2)
    	{
    		int startHours = CommUtils.convert2int(valueStrings[0]);;
        	int startMins = CommUtils.convert2int(valueStrings[1]);;

        	valueStrings = programData.end_time.split(":");
        	int endHours = 0;
        	int endMins = 0;
        	if(valueStrings.length >= 2)
        	{
        		endHours = CommUtils.convert2int(valueStrings[0]);
        		endMins = CommUtils.convert2int(valueStrings[1]);
        	}     
        	
    		program_durTime = (endHours * 3600 + endMins*60)  - (startHours *3600 + startMins*60);
    		current_PlaybackTime = curSencond - (startHours *3600 + startMins*60);
    		// Before the program's start the method returns without a new timer. The duration has
    		// already been updated by then, but start, end and the shown progress have not.
    		if(current_PlaybackTime < 0)
    			return;
    		
    		program_startTime = startHours *3600 + startMins*60;
        	program_endTime =  endHours*3600 + endMins*60;
        	
        	int cur_progress_percent = 0;
        	if(program_durTime!=0)
        		cur_progress_percent = (current_PlaybackTime * 100)/program_durTime;
        	
        	round_progress.setupprogress(cur_progress_percent);
    		timer_playback=new Timer();
    		// The first tick comes one second after scheduling, then one every second.
    		timer_playback.schedule(task, 1000, 1000);
    		
    	}        
		
	}
	
	/**
	 * Reads the current program from schedule page 0, or null when there is no page. Only play
	 * type 1 with a current program starts the timer. In every other case progress is left to
	 * initSeekbar.
	 */
	protected void initProgromProgress()
    {
        
        RadioProgramSchedulePage page = PlayManager.getInstance().getRadioDetails(0);    
        programData = page != null ? page.getCurProgram() : null;
        if(PlayManager.getInstance().getPlayType() == 1 && programData != null)		
        {

        	startTimerForPlayback();
        }

    }
    
    private  static final int PROGRESS_INDICATOR_MAX = 100;
    /**
     * Round progress view found in onCreateView. setupprogress takes a percentage and reset clears
     * it.
     */
    private CusImage round_progress;
    
    /**
     * Stops ticks while the fragment is not in the foreground. The refresh posted in onResume
     * restarts them for play type 1.
     */
    @Override
    public void onPause()
    {    	
    	super.onPause();
    	if(timer_playback != null){
			timer_playback.cancel();
			timer_playback = null;
		}
    	
    }
    @Override
    public void onResume(){
    	super.onResume();
    	Message msg = new Message();
        msg.what = RrfreshUIMSG;
        mHandler.sendMessageDelayed(msg, delayrefresh); 
    }
    /**
     * Message code for a delayed progress refresh. The handler answers it by calling
     * initProgromProgress.
     */
    public static final int RrfreshUIMSG = 100003;
}
