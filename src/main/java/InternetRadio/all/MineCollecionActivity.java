/*
 * Runs a screen with one collection list page inside a ViewPager, plus a bottom area that switches
 * between the play bar and an edit bar for selecting and deleting items. onCreate registers the
 * activity with PlayManager, and onDestroy removes it; play-info and play-index changes are
 * forwarded to the single CollectionFragment_Child. The edit bar's delete button and select-all
 * checkbox act on that fragment only while page 0 is showing. The fragment also gets the checkbox
 * itself, and edit, inToEdit and exitEditState toggle the two bars depending on the fragment's
 * edit state. showPopMenu stores a radio id that the popup's second entry passes on when it starts
 * the custom radio screen.
 */
package InternetRadio.all;

import InternetRadio.all.lib.BaseSecondFragmentActivity;
import InternetRadio.all.lib.MyFavoriteAdapter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.PlayManager;
import cn.soltetro.widget.DiyRadioCustomMenu;

import java.util.ArrayList;

public class MineCollecionActivity extends BaseSecondFragmentActivity implements PlayManager.IPlayInfoChangeCallback {
	
	public static String DIY_RADIO_DATA = "diy_radio_data";
	private MyFavoriteAdapter mAdapter ;
	/**
	 * Pages for the pager adapter; initViewPager adds exactly one entry, so index 0 is always the
	 * collection fragment.
	 */
	private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
	
	private ViewPager mPager;
	private RelativeLayout playbar_layout;
	private RelativeLayout edit_bar;
	private CheckBox select_check;
	private TextView select_count;
	private Button delete_btn;
	
	/**
	 * Stays null until initViewPager runs, which happens after the PlayManager callback is
	 * registered.
	 */
	private CollectionFragment_Child collFra1;
	
	private PopupWindow pop;
	private View.OnClickListener diyMenuListener;
	/**
	 * Written by showPopMenu and read when the diylayout2 menu entry is tapped; empty until a menu
	 * has been shown.
	 */
	private String radio_id = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtils.DebugLog("Welcome.onCreate " + this);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_collection_listview);
        // Registered before collFra1 exists, which is why both callbacks check it for null.
        PlayManager.getInstance().addPlayInfoChangeCallback(this);
		initTitleBar();
		initPlayState();
		// initView must come before initViewPager and initDeleteLiestener, because they use
		// mPager, select_check and delete_btn looked up there.
		initView();
		initViewPager();
		initLiestener();
		initDeleteLiestener();
		initWaitGIF();
		hideWaitGIF();
	}

	private void initDeleteLiestener() {
		delete_btn.setContentDescription("点击删除所选专辑");
		delete_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Only page 0 has a fragment, so delete is forwarded only while that page is
				// current.
				if(mPager.getCurrentItem() == 0){
					collFra1.delete();
				}
			}});
		
		select_check.setContentDescription("选择所有专辑");
		// Runs for user taps and also for setChecked calls made through updateSelectCheck, but
		// only when the checked state actually changes.
		select_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					if(mPager.getCurrentItem() == 0){
						select_check.setContentDescription("取消全选");
						collFra1.select(true);
					}
				}
				else{
					if(mPager.getCurrentItem() == 0){
						select_check.setContentDescription("选择所有专辑");
						// Unchecking clears the selection only when every item is selected; a
						// partial selection is left as it is.
						if(collFra1.isAllSelect()){
							collFra1.select(false);
						}
					}
				}
			}});
	}
	
	/**
	 * Toggles edit mode: when setEdit returns true, the play bar is swapped for the edit bar; when
	 * it returns false, the play bar comes back and the select-all box and the count are reset to
	 * false and 0.
	 */
	public void edit(){
		if(mPager.getCurrentItem() == 0){
			if(collFra1.setEdit()){
				playbar_layout.setVisibility(View.GONE);
				edit_bar.setVisibility(View.VISIBLE);
			}
			else{
				playbar_layout.setVisibility(View.VISIBLE);
				edit_bar.setVisibility(View.GONE);
				updateSelectCheck(false);
				updateSelectCount(0);
			}
		}
	}
	
	/**
	 * 判断是否有被标记为删除的节目
	 */
	private boolean isHaveDelete(ArrayList<Boolean> isDelete){
		// Returns at the first true entry; an empty list gives false.
		for(int i = 0; i < isDelete.size(); i ++){
			if(isDelete.get(i)){
				return true;
			}
		}
		return false;
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	
	private void initLiestener() {
		
	}
	
	private void initView(){
		this.setTitle(R.string.activty_title_collection_radio);
		
		mPager = (ViewPager) findViewById(R.id.mPager);
		playbar_layout = (RelativeLayout) findViewById(R.id.playbar_layout);
		edit_bar = (RelativeLayout) findViewById(R.id.edit_bar);
		select_check = (CheckBox) findViewById(R.id.select_check);
		select_count = (TextView) findViewById(R.id.select_count);
		delete_btn = (Button) findViewById(R.id.delete_btn);
		
		//Menu菜单
        diyMenuListener = new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // diylayout only closes the popup; diylayout2 first opens the custom radio screen
                // for the stored radio_id and then closes it.
                switch (v.getId()) {
                    case R.id.diylayout:
                    {
                        pop.dismiss();
                    }
                    break;
                    case R.id.diylayout2:
                    {
                        ActivityUtils.startCustomRadioActivity(getApplicationContext(), radio_id);
                        pop.dismiss();
                    }
                    break;
                    default:
                        break;
                }
            }
        };
        
        // Any key event on the popup closes it and returns true, so the event counts as handled.
        View.OnKeyListener onKeyListener =  new View.OnKeyListener() {
            
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                pop.dismiss();
                return true;
            }
        };
        // Built once here and reused by every showPopMenu call.
        pop = DiyRadioCustomMenu.getMenu(this, diyMenuListener,
                null, onKeyListener);
	}
	
	private void initViewPager(){
		// The fragment receives the select-all checkbox directly, so it can read or change it.
		collFra1 = new CollectionFragment_Child(select_check);
		fragmentList.add(collFra1);
		MyPagerAdapter adapter = new MyPagerAdapter(this.getSupportFragmentManager(), this,fragmentList);
		mPager.setAdapter(adapter);
	}
	
	/**
	 * Goes through setChecked, so the listener set in initDeleteLiestener reacts when the state
	 * changes.
	 */
	public void updateSelectCheck(boolean flag){
		select_check.setChecked(flag);
	}
	
	public void updateSelectCount(int count){
		// For example, a count of 3 shows 已选3.
		select_count.setText("已选" + count);
	}
	
	/**
	 * Unlike edit, this leaves edit mode unconditionally and does not check which page is showing.
	 */
	public void exitEditState(){
		playbar_layout.setVisibility(View.VISIBLE);
		edit_bar.setVisibility(View.GONE);
		collFra1.edite(false);
		updateSelectCheck(false);
		updateSelectCount(0);
	}
	
	/**
	 * Serves pages straight from the list passed in, the activity's fragmentList, with empty page
	 * titles.
	 */
	private class MyPagerAdapter extends FragmentStatePagerAdapter {

		ArrayList<Fragment> fragmentList;

		public MyPagerAdapter(FragmentManager fm, Activity mActivity,
				ArrayList<Fragment> list) {
			super(fm);
			this.fragmentList = list;
		}

		@Override
		public Fragment getItem(int index) {
			return fragmentList.get(index);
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
	
	@Override
	public void onDestroy(){
		super.onDestroy();
        // Matches the registration in onCreate, so PlayManager no longer calls back into this
        // destroyed activity.
        PlayManager.getInstance().removePlayInfoChangeCallback(this);
	}

    public void showPopMenu(String id) {
        // Shown at the bottom of the root layout; radio_id is set right after, before any menu tap
        // can read it.
        pop.showAtLocation((View) findViewById(R.id.all_layout),  
              Gravity.BOTTOM, 0, 0);
        radio_id = id;
    }
    
    @Override
    public void playInfoChanged() {
        if(collFra1 != null){
            collFra1.notifyDataSetChanged();
        }
    }

	@Override
	public void playIndexChanged() {
		if(collFra1 != null){
			collFra1.playIndexChanged();
		}		
	}

	/**
	 * One-way form of edit: it enters edit mode when setEdit returns true and otherwise changes
	 * nothing.
	 */
	public void inToEdit() {
		if(mPager.getCurrentItem() == 0){
			if(collFra1.setEdit()){
				playbar_layout.setVisibility(View.GONE);
				edit_bar.setVisibility(View.VISIBLE);
			}
		}
	}
}
