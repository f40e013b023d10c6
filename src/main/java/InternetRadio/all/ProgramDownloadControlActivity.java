/*
 * Hosts two download-selection fragments in a ViewPager with matching radio tabs and a shared edit
 * bar. The bar's checkbox selects all items on the visible page, and its button queues the checked
 * programs for download. The pager and the tab group drive each other, and every page switch
 * clears the selection on both pages. The download button shows a wait dialog and runs a worker
 * thread that gathers the checked items from the current page and hands them to DownloadManager.
 * The thread posts result codes to mHandler, which hides the dialog on the UI thread, marks the
 * queued items and clears the selections.
 */
package InternetRadio.all;

import InternetRadio.all.downloadmanager.DownloadManager;
import InternetRadio.all.lib.BaseSecondFragmentActivity;

import android.app.Activity;
import android.content.Context;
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

import cn.soltetro.protocol.GeneralBaseData;

import java.util.ArrayList;

public class ProgramDownloadControlActivity extends BaseSecondFragmentActivity{

	private ViewPager mPager;
	private RadioGroup radGroup;
	private RelativeLayout edit_bar;
	private TextView select_count;
	private ArrayList<Fragment> fragments;
	
	/**
	 * Created once in init and read by the listeners, the worker thread and mHandler.
	 */
	public ProgramDownloadFragment_Child1 child1;
	public ProgramDownloadFragment_Child2 child2;
	
	
	public CheckBox select_check;
	private Button download_btn;
	
	/**
	 * Message codes posted by runDownloadThread and mapped from addNoToast results 1, -1, -10 and
	 * -11, in declaration order.
	 */
	private final int DownLoad_OK = 0;
	private final int DownLoad_Had = 2;

	private final int DownLoad_No_SDcard = 3;
	private final int DownLoad_No_Space = 5;


	/**
	 * Sent right after addNoToast returns, so the queued items are marked before the result
	 * message clears the selection.
	 */
	private final int ISADDED = 6;
	
	
	private final int ADD_Down = 100;
	
	
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_download_program_controller);
		initTitleBar();
		setTitle(R.string.activty_title_program_download);
		init();
	}

	private void init(){
		fragments = new ArrayList<Fragment>();
		child1 = new ProgramDownloadFragment_Child1();
		child2 = new ProgramDownloadFragment_Child2();
		
		edit_bar = (RelativeLayout)findViewById(R.id.edit_bar);
		// The layout's delete_btn is reused here and relabelled as the download button.
		download_btn = (Button) findViewById(R.id.delete_btn);
		select_count = (TextView) findViewById(R.id.select_count);
		select_check = (CheckBox)findViewById(R.id.select_check);
		select_check.setContentDescription("点击选择所有节目");
		select_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				// Checking selects everything on the visible page only, while unchecking clears
				// that page only when its adapter reports all items selected, so an uncheck with a
				// partial selection leaves that selection in place.
				if(isChecked){
					select_check.setContentDescription("点击取消全选");
					if(mPager.getCurrentItem() == 0){
						child1.mAdapter.selectAll(true);
					}else{
						child2.mAdapter.selectAll(true);
					}
				} else {
					if(mPager.getCurrentItem() == 0){
						if(child1.mAdapter.isSelectAll()){
							select_check.setContentDescription("点击选择所有节目");
							child1.mAdapter.selectAll(false);
						}
					}else{
						if(child2.mAdapter.isSelectAll()){
							select_check.setContentDescription("点击选择所有节目");
							child2.mAdapter.selectAll(false);
						}
					}
				}
				// Both adapters are refreshed, whichever page changed.
				child1.mAdapter.notifyDataSetChanged();
				child2.mAdapter.notifyDataSetChanged();
			}
		});
		download_btn.setText("下载");
		download_btn.setContentDescription("点击下载已选节目");
		download_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showWaitDialog("正在添加到下载队列,请稍后");
				runDownloadThread();
			}
		});
		edit_bar.setVisibility(View.VISIBLE);
		
		fragments.add(child1);
		fragments.add(child2);

		MyPagerAdapter mAdapter = new MyPagerAdapter(getSupportFragmentManager(), this, fragments);

		radGroup = (RadioGroup) findViewById(R.id.tabGroup);
		mPager = (ViewPager) findViewById(R.id.mPager);
		mPager.setAdapter(mAdapter);
		// With two pages and a limit of 1, the adjacent page stays loaded; the pager opens on the
		// second page.
		mPager.setOffscreenPageLimit(1);
		mPager.setCurrentItem(1);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				((RadioButton) radGroup.getChildAt(arg0)).setChecked(true);
				// Switching pages drops every selection, so the count, the checkbox and the
				// adapters start fresh on the new page.
				updateSelectCount(0);
				child1.mAdapter.selectAll(false);
				child1.mAdapter.notifyDataSetChanged();
				child2.mAdapter.selectAll(false);
				child2.mAdapter.notifyDataSetChanged();
				select_check.setChecked(false);
				select_check.setContentDescription("点击选择所有节目");
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		radGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch(checkedId){
				case R.id.tabBtn0:
					mPager.setCurrentItem(0, true);
					break;
				case R.id.tabBtn1:
					mPager.setCurrentItem(1, true);
					break;
				}
			}
		});
	}
	
	public Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			// Skips UI work once the activity is finishing; every handled message first hides the
			// wait dialog.
			if (!isFinishing()) {
				hideWaitDialog();
				switch(msg.what){
					case DownLoad_OK:
					resetList();
					
					break;

					case DownLoad_No_SDcard:
						resetList();
					break;
					
					case DownLoad_No_Space:
						resetList();
					break;
							
					case DownLoad_Had:
						resetList();
						
						break;
						
					// Marks the just-queued downList items in both adapters, and an empty list
					// changes nothing.
					case ISADDED:
						if(downList != null && downList.size() > 0){
							child1.mAdapter.setIsDownload(downList);
							child2.mAdapter.setIsDownload(downList);
						}
					break;
					
				}
			}
		}
	};
	
	/**
	 * Written by the worker thread and read by mHandler after the ISADDED message that the thread
	 * posts.
	 */
	private ArrayList<GeneralBaseData> downList = null;
	private void runDownloadThread(){
		DownloadManager.getInstance();
		final Context context = this;
		new Thread(){
			public void run() {
				super.run();
				downList = new ArrayList<GeneralBaseData>();
				if(mPager.getCurrentItem() == 0){
					// Collects items only when the data list and the adapter's per-row flags have
					// the same size, so that index i names the same program in both; otherwise
					// downList stays empty.
					if(child1.mDatas != null && child1.mDatas.size() > 0 && child1.mDatas.size() == child1.mAdapter.getIsDownload().size()){
						for(int i = 0; i < child1.mDatas.size(); i++){
							if(child1.mAdapter.getIsDownload().get(i)){
								downList.add(child1.mDatas.get(i));
							}
						}
					}
				}else{
					if(child2.mDatas != null && child2.mDatas.size() > 0 && child2.mDatas.size() == child2.mAdapter.getIsDownload().size()){
						for(int i = 0; i < child2.mDatas.size(); i++){
							if(child2.mAdapter.getIsDownload().get(i)){
								downList.add(child2.mDatas.get(i));
							}
						}
					}
				}
				
				// Uses child2.radioData as the station whatever page is current; a result other
				// than 1, -1, -11 or -10 posts only ISADDED, so the selections are not reset.
				int isadd = DownloadManager.getInstance().addNoToast(downList, context, child2.radioData);
				//添加后是否可显示在下载列表
				mHandler.sendEmptyMessage(ISADDED);
				if (isadd == 1) {
					mHandler.sendEmptyMessage(DownLoad_OK);
				} else if (isadd == -1) {
					mHandler.sendEmptyMessage(DownLoad_Had);
				} else if (isadd == -11) {
					mHandler.sendEmptyMessage(DownLoad_No_Space);
				} else if (isadd == -10) {
					mHandler.sendEmptyMessage(DownLoad_No_SDcard);
				}
			};
		}.start();
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
    public void updateSelectCount(int count) {
    	// Shows the selection count after a fixed prefix.
    	select_count.setText("已选" + count);
    }
    
    /**
     * Clears the selection on both pages but leaves the select-all checkbox as it is.
     */
    public void resetList(){
		child1.mAdapter.selectAll(false);
		child1.mAdapter.notifyDataSetChanged();
		
		child2.mAdapter.selectAll(false);
		child2.mAdapter.notifyDataSetChanged();
	}
	

	private class MyPagerAdapter extends FragmentStatePagerAdapter {
		ArrayList<Fragment> fragmentList;

		public MyPagerAdapter(FragmentManager fm, Activity mActivity, ArrayList<Fragment> list) {
			super(fm);
			fragmentList = list;
		}

		@Override
		public Fragment getItem(int arg0) {
			// The list holds child1 then child2, so positions 0 and 1 map to them; titles are
			// blank because the radio tabs label the pages.
			return fragmentList.get(arg0);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "";

		}
	}
}
