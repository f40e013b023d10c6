/*
 * Download-management screen that shows three download lists in a swipeable pager and shares one
 * title-bar edit button, one bottom edit bar and a storage meter among them. The lists are, by
 * their content descriptions, playback downloads, album downloads and in-progress downloads.
 * onCreate wires the views first, then the pager fragments, then the listeners, because the
 * listeners use those fields. Every edit, select-all and delete action is sent to the fragment at
 * the pager's current index. The public update, exit and refresh methods let outside code drive
 * the edit bar and reload lists.
 */
package InternetRadio.all;

import InternetRadio.all.lib.BaseSecondFragmentActivity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.DownLoadPositonManager;
import cn.soltetro.utils.FileUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.widget.FoolSeekBar;

import java.io.File;
import java.util.ArrayList;

/**
 * 下载管理页,带有TitleBar、ViewPager
 */
public class MineDownLoadActivity extends BaseSecondFragmentActivity {
    private ViewPager mPager;// 页卡内容
    /**
     * The list order fixes the page index: 0 is the playback fragment, 1 the album fragment, 2 the
     * in-progress fragment. The adapter holds this same list, so clearing it here also empties the
     * adapter.
     */
    private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
    private RadioGroup radGroup;
    private RelativeLayout playbar_layout, edit_bar;
    private CheckBox select_check;
    private TextView select_count ;
    private Button delete_btn;

    /**
     * These three fields are the same instances placed in fragmentList. clearData sets them to
     * null, which is why the handler and the refresh methods check for null.
     */
    private DownloadFragment_BackPlay downFragPlayBackPlay;
    private DownLondFragment_Child1 downFra1;
    private DownLondFragment_Child2 downFra2;
    private FoolSeekBar seekBar;
    private TextView progressTxt;
    /**
     * Formatted size strings that feed the seek bar and the text; they stay "0" when nothing is
     * measured.
     */
    private String totalStorage = "0", soltetroStorage = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.DebugLog("Welcome.onCreate " + this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        // Inherited field, set to the download-manager menu id for this screen.
        mCurActivityResId = R.id.menu_download_manager;
        initTitleBar();
        initPlayState();

        // initView must run before initViewPager and the listener setup, since both dereference
        // mPager, radGroup and the edit-bar views right away.
        initView();
        initViewPager();
        initLiestener();
        initDeleteLiestener();

        DownLoadPositonManager dm = new DownLoadPositonManager();
        // Free space at the download location, formatted to a string by convertFileSizeFromDouble.
        totalStorage =  CommUtils.convertFileSizeFromDouble(CommUtils.getAvailableInternalMemorySize(dm.getPath()));

        File file = new File(FileUtils.getDownloadPath());
        File file1 = new File(FileUtils.getProgramDownloadPath());
        // The used size is measured only when the album download folder exists. Otherwise
        // soltetroStorage keeps its "0" default.
        if (file.exists()) {
            double sizeAlbum = CommUtils.getDocumentSize(file);
            double sizeProgram = CommUtils.getDocumentSize(file1);
            soltetroStorage = CommUtils.convertFileSizeFromDouble(sizeAlbum+sizeProgram);
        }
        if (!"".equals(totalStorage)) {
            // The bar's maximum is free plus used space, so the progress shows the used share. For
            // example, if convert2int yields 800 free and 200 used, max is 1000 and the bar sits
            // at 20%.
            seekBar.setMax(CommUtils.convert2int(totalStorage) + CommUtils.convert2int(soltetroStorage));
        }
        if (!"".equals(soltetroStorage)) {
            seekBar.setProgress(CommUtils.convert2int(soltetroStorage));
        }
        if(!"".equals(totalStorage) && !"".equals(soltetroStorage)){
            // The unit "M" is hard-coded here and is not taken from the formatter.
            progressTxt.setText("占用" + soltetroStorage + "M/" + "可用" + totalStorage + "M");

        }

    }


    /**************************** 编辑框部分 ***************************************/
    private void initDeleteLiestener() {
        // The button starts with the delete icon and the page-0 description, which matches the
        // pager's initial item 0.
        setEditBtnImage(R.drawable.title_delete_btn);
        setContentDescription("点击批量删除回播下载");
		setEditBtnClickListenser(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // The fragment toggles its own edit mode. A true result is treated as having
                // entered edit mode: the play bar is swapped for the edit bar and the icon changes
                // to "ok".
                if (mPager.getCurrentItem() == 0) {
                    if(downFragPlayBackPlay.setEdit()){
                        setContentDescription("点击退出编辑状态");
                        playbar_layout.setVisibility(View.GONE);
                        edit_bar.setVisibility(View.VISIBLE);
                        setEditBtnImage(R.drawable.title_delete_btn_ok);
                    }else{
                        setContentDescription("点击批量删除回播下载");
                        playbar_layout.setVisibility(View.VISIBLE);
                        setEditBtnImage(R.drawable.title_delete_btn);
                        edit_bar.setVisibility(View.GONE);
                        // On leaving edit mode, the select-all box and count are reset so the next
                        // edit session starts with nothing selected.
                        updateSelectCheck(false);
                        updateSelectCount(0);
                    }
                } else if (mPager.getCurrentItem() == 1) {
                    if(downFra1.setEdit()){
                        setContentDescription("点击退出编辑状态");
                        playbar_layout.setVisibility(View.GONE);
                        edit_bar.setVisibility(View.VISIBLE);
                        setEditBtnImage(R.drawable.title_delete_btn_ok);
                    }else{
                        setContentDescription("点击批量删除专辑下载");
                        playbar_layout.setVisibility(View.VISIBLE);
                        setEditBtnImage(R.drawable.title_delete_btn);
                        edit_bar.setVisibility(View.GONE);
                        updateSelectCheck(false);
                        updateSelectCount(0);
                    }
                }else{
                    if(downFra2.setEdit()){
                        setContentDescription("点击退出编辑状态");
                        playbar_layout.setVisibility(View.GONE);
                        edit_bar.setVisibility(View.VISIBLE);
                        setEditBtnImage(R.drawable.title_delete_btn_ok);
                    }else{
                        setContentDescription("点击批量删除下载中内容");
                        playbar_layout.setVisibility(View.VISIBLE);
                        setEditBtnImage(R.drawable.title_delete_btn);
                        edit_bar.setVisibility(View.GONE);
                        updateSelectCheck(false);
                        updateSelectCount(0);
                    }
                }
            }
		});
        delete_btn.setContentDescription("删除所选回播内容");
        delete_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete goes only to the fragment of the visible page.
                if (mPager.getCurrentItem() == 0) {
                    downFragPlayBackPlay.delete();
                } else if (mPager.getCurrentItem() == 1) {
                    downFra1.delete();
                } else {
                    downFra2.delete();
                }
            }
        });
        select_check.setContentDescription("点击选择所有回播内容");
        select_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (mPager.getCurrentItem() == 0) {
                        select_check.setContentDescription("取消全选回播内容");
                        downFragPlayBackPlay.select(true);
                    }else if (mPager.getCurrentItem() == 1) {
                        downFra1.select(true);
                        select_check.setContentDescription("取消全选专辑内容");
                    }else{
                        // On the in-progress page, downloads are paused first. Select-all is then
                        // done 500 ms later through handler message 0 instead of at once.
                        downFra2.pause();
                        select_check.setContentDescription("取消全选下载中内容");
                        handler.sendEmptyMessageDelayed(0, 500);
                    }
                } else {
                    if (mPager.getCurrentItem() == 0) {
                        // Items are cleared only when the fragment reports that all are selected.
                        // So updateSelectCheck(false) after a single item is deselected leaves the
                        // remaining partial selection in place.
                        if(downFragPlayBackPlay.isAllSelect()){
                            select_check.setContentDescription("点击选择所有回播内容");
                            downFragPlayBackPlay.select(false);
                        }
                    } else if (mPager.getCurrentItem() == 1) {
                        if(downFra1.isAllSelect()){
                            select_check.setContentDescription("点击选择所有专辑内容");
                            downFra1.select(false);
                        }
                    }else{
                        if(downFra2.isAllSelect()){
                            select_check.setContentDescription("点击选择所有下载中内容");
                            downFra2.select(false);
                        }
                    }
                }
            }
        });
	}
    //延时全选下载中内容
    private Handler handler = new Handler(){
        // The no-argument Handler binds to the looper of the thread that creates the activity.
        // msg.what is ignored, so any message triggers select-all. The null check covers a delayed
        // message that arrives after clearData.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (downFra2 != null) {
                downFra2.select(true);
            }
        }
    };

    /**************************** 初始化 ***************************************/	
    private void initView(){
    	setTitle(R.string.activty_title_download);
    	
    	mPager = (ViewPager) findViewById(R.id.mPager);// 页卡内容
    	radGroup = (RadioGroup) findViewById(R.id.tabGroup);
        playbar_layout = (RelativeLayout) findViewById(R.id.playbar_layout);
        edit_bar = (RelativeLayout) findViewById(R.id.edit_bar);

        select_check = (CheckBox) findViewById(R.id.select_check);
        select_count = (TextView) findViewById(R.id.select_count);
        delete_btn = (Button) findViewById(R.id.delete_btn);

        seekBar = (FoolSeekBar) findViewById(R.id.sb_progress_indicator);
        progressTxt = (TextView) findViewById(R.id.progressTxt);

    }

    private void initLiestener() {
        // Only onPageSelected does work; the scroll callbacks are empty.
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // Accessibility descriptions are switched to match the newly shown page.
                if(arg0 == 0){
                    setContentDescription("点击批量删除回播下载");
                    delete_btn.setContentDescription("删除所选回播内容");
                    select_check.setContentDescription("选择所有回播内容");
                }else if(arg0 == 1){
                    setContentDescription("点击批量删除专辑下载");
                    delete_btn.setContentDescription("删除所选专辑内容");
                    select_check.setContentDescription("选择所有专辑内容");
                }else{
                    delete_btn.setContentDescription("删除所选下载中内容");                    setContentDescription("点击批量删除下载中的内容");
                    select_check.setContentDescription("选择所有下载中内容");
                }
				((RadioButton) radGroup.getChildAt(arg0)).setChecked(true);
                // Leaving a page turns off edit mode on all three fragments, so no page is left in
                // edit mode off screen.
                exitEditState();

			}
        });
        radGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Button ids do not follow page order: tabBtn3 opens page 0, tabBtn0 page 1 and
                // tabBtn1 page 2. onPageSelected checks the radio child by position, so the child
                // order in the layout must match this mapping.
                switch (checkedId) {
                    case R.id.tabBtn3:
                        mPager.setCurrentItem(0, true);
                        break;
                    case R.id.tabBtn0:
                        mPager.setCurrentItem(1, true);
                        break;
                    case R.id.tabBtn1:
                        mPager.setCurrentItem(2, true);
                        break;
                }

            }
        });

    }

    
    private void initViewPager() {
        downFragPlayBackPlay = new DownloadFragment_BackPlay();
        downFra1 = new DownLondFragment_Child1();
        downFra2 = new DownLondFragment_Child2();
        fragmentList.add(downFragPlayBackPlay);
        fragmentList.add(downFra1);
        fragmentList.add(downFra2);
        MyPagerAdapter  adapter = new MyPagerAdapter(getSupportFragmentManager(), this,
                fragmentList);
        mPager.setAdapter(adapter);
        // With three pages, a limit of 2 keeps every page instantiated from any position.
        mPager.setOffscreenPageLimit(2);
        mPager.setCurrentItem(0);
    }

    /**
     * getItem returns the prebuilt instances from the shared list instead of creating new ones.
     * This is what lets the activity call methods on its fragment fields directly.
     */
    private class MyPagerAdapter extends FragmentStatePagerAdapter {
        ArrayList<Fragment> fragmentList;

        public MyPagerAdapter(FragmentManager fm, Activity mActivity,
                              ArrayList<Fragment> list) {
            super(fm);
            this.fragmentList = list;
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return this.fragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are empty because the radio group serves as the tab strip.
            return "";
        }


    }
    /**************************** Titlebar接口、编辑框接口 ***************************************/
    /**
     *设置是否全选
     * @param isAll
     */
    public void updateSelectCheck(boolean isAll) {
        // setChecked fires select_check's change listener when the state changes. So this can also
        // select all items, or clear them, on the current page.
        select_check.setChecked(isAll);
    }
    /**
     *设置所选条数
     * @param count
     */
    public void updateSelectCount(int count){
        // Shown as "已选" followed by the number, for example "已选3".
        select_count.setText("已选"+count);
    }
    /**
     * 退出编辑状态
     */
    public void exitEditState(){
        // Resets all three fragments whatever page is shown. It does not restore the title
        // button's content description.
        playbar_layout.setVisibility(View.VISIBLE);
        edit_bar.setVisibility(View.GONE);
        downFragPlayBackPlay.edite(false);
        downFra1.edite(false);
        downFra2.edite(false);
        updateSelectCheck(false);
        updateSelectCount(0);
        setEditBtnImage(R.drawable.title_delete_btn);
    }
    public void refreshLoading(){
        // Reloads the in-progress page list; it does nothing once clearData has run.
        if(downFra2!=null){
            downFra2.refreshListData();
        }
    }

    @Override
    protected void onDestroy() {
        // Cleanup runs before super.onDestroy, while mPager is still valid.
        clearData();
        super.onDestroy();
    }

    private void clearData(){
        if(fragmentList != null){
            fragmentList.clear();
            if(mPager != null){
                // Views are removed and the adapter detached before the fragment fields are set to
                // null.
                mPager.removeAllViews();
                mPager.setAdapter(null);
            }
        }
        downFragPlayBackPlay = null;
        downFra1 = null;
        downFra2 = null;
    }

    /**
     * Same as the edit button's enter path, but without the content-description change. If setEdit
     * returns false, the activity's bars and icon are left unchanged.
     */
    public void inToEdit() {
        if (mPager.getCurrentItem() == 0) {
            if(downFragPlayBackPlay.setEdit()){
                playbar_layout.setVisibility(View.GONE);
                edit_bar.setVisibility(View.VISIBLE);
                setEditBtnImage(R.drawable.title_delete_btn_ok);
            }
        } else if (mPager.getCurrentItem() == 1) {
            if(downFra1.setEdit()){
                playbar_layout.setVisibility(View.GONE);
                edit_bar.setVisibility(View.VISIBLE);
                setEditBtnImage(R.drawable.title_delete_btn_ok);
            }
        }else{
            if(downFra2.setEdit()){
                playbar_layout.setVisibility(View.GONE);
                edit_bar.setVisibility(View.VISIBLE);
                setEditBtnImage(R.drawable.title_delete_btn_ok);
            }
        }
    }

    public void refreshFinishCount() {
        // Reloads the album page list (index 1); it does nothing after clearData.
        if(downFra1!=null){
            downFra1.refreshList();
        }
    }
}
