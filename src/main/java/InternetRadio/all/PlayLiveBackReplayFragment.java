/*
 * Hosts a three-page pager of yesterday, today and tomorrow replay fragments, with three tab
 * labels kept in step with it. A label tap or a swipe both end in changeSelected. changeSelected
 * stores the chosen label id in pageNum, moves the pager and restyles every label.
 * MyPagerAdapter.instantiateItem repoints the day fields at the fragments the pager actually
 * holds. refresh() can then reach the live pages and reapply the stored selection. The close
 * button hands back to the hosting NewPlayActivity.
 */
package InternetRadio.all;

import InternetRadio.all.lib.BackReplayViewpager;
import InternetRadio.all.lib.BaseFragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.PlayManager;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class PlayLiveBackReplayFragment extends BaseFragment {

    private ArrayList<BaseFragment> fragments;
    private BackReplayViewpager mViewPager;
    private TextView mToday, mYestoday, mTomorrow;
    /**
     * Holds a label view id (R.id.yesterday, today or tomorrow), not a page index. While it is
     * still 0, changeSelected moves no page and styles all three labels as normal.
     */
    private int pageNum = 0;
    private ImageView backImage;
    private TextView titleName, subTitleName;
    private TextView close;
    private PlayBackReplayYesterday yesterdayFragment;
    private PlayBackReplayToday todayFragment;
    private PlayBackReplayTomorrow tomorrowFragment;

    /**
     * Drawable ids filled in onCreate, which runs before onCreateView, so they are ready when
     * changeSelected first uses them.
     */
    private int hightLight;
    private int normal;
    
    private View mView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hightLight = R.drawable.play_live_day_hight_light;
        normal = R.drawable.play_live_day_hight_normal;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
        mView = inflater.inflate(R.layout.play_live_back_replay, null);
        init(mView);
        // Return today
        mViewPager.setCurrentItem(1);
        // Also records today in pageNum and highlights its label, since setCurrentItem alone
        // styles nothing.
        changeSelected(R.id.today);
        return mView;
    }

    /**
     * Reads playIndex from PlayManager's current play list and logs it before returning it.
     */
    private int getPlayIndex() {
        PlayManager pm = PlayManager.getInstance();
        int index = pm.getPlayListData().playIndex;
        Log.e("www", "PlayLiveRadioListFragment ==playindex:" + index);
        return index;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // After detach, the support Fragment's private child manager field is nulled through
            // reflection, so a later attach does not reuse the old manager. A missing field or
            // denied access is rethrown unchecked.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private void init(View mView) {
        mViewPager = (BackReplayViewpager)mView.findViewById(R.id.viewpager);
        // With a limit of 2, all three pages stay alive from any position, so the day fields and
        // refresh() reach every page.
        mViewPager.setOffscreenPageLimit(2);
        mToday = (TextView)mView.findViewById(R.id.today);
        mYestoday = (TextView)mView.findViewById(R.id.yesterday);
        mTomorrow = (TextView)mView.findViewById(R.id.tomorrow);
        titleName = (TextView) mView.findViewById(R.id.titleName);
        subTitleName = (TextView) mView.findViewById(R.id.subTitleName);
        close = (TextView)mView.findViewById(R.id.close);
        mToday.setOnClickListener(new ViewClickListner());
        mYestoday.setOnClickListener(new ViewClickListner());
        mTomorrow.setOnClickListener(new ViewClickListner());
        backImage = (ImageView)mView.findViewById(R.id.backImage);
        try {
            // The host is assumed to be a NewPlayActivity. A null bitmap or an OutOfMemoryError
            // while fetching or setting it both fall back to the default colour.
            Bitmap bg = ((NewPlayActivity)getActivity()).getBg();
            if (bg != null)
                backImage.setImageBitmap(bg);
            else
            {
                backImage.setBackgroundColor(getResources().getColor(R.color.play_bg_default));
            }
        }
        catch (OutOfMemoryError e) {
            backImage.setBackgroundColor(getResources().getColor(R.color.play_bg_default));
        }
        

        // Insertion order fixes the page indices: 0 yesterday, 1 today, 2 tomorrow, which
        // changeSelected and onPageSelected rely on.
        fragments = new ArrayList<BaseFragment>();
        yesterdayFragment = new PlayBackReplayYesterday();
        todayFragment = new PlayBackReplayToday();
        tomorrowFragment = new PlayBackReplayTomorrow();
        fragments.add(yesterdayFragment);
        fragments.add(todayFragment);
        fragments.add(tomorrowFragment);
        // The child manager is used because these pages live inside this fragment, not directly in
        // the activity.
        MyPagerAdapter adapter = new MyPagerAdapter(getChildFragmentManager(), fragments);
        mViewPager.setAdapter(adapter);
        mViewPager.setPagingEnabled(true);
        mViewPager.setOnPageChangeListener(new PagerChangeListener());
        
        close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FragmentActivity act = getActivity();
				if(act != null && act instanceof NewPlayActivity)
					((NewPlayActivity)act).closeFragment();
			}
		});
    }

    /**
     * For example, id R.id.today sets pageNum to it and shows page 1. mToday then gets 16sp with
     * the highlight, and the other two labels 14sp with the normal drawable. Today's label is
     * always 16sp; only the background tracks the selection.
     */
    private void changeSelected(int id)
    {
        switch (id) {
        case R.id.yesterday:
            pageNum = R.id.yesterday;
            mViewPager.setCurrentItem(0);
            break;
        case R.id.today:
            pageNum = R.id.today;
            mViewPager.setCurrentItem(1);
            break;
        case R.id.tomorrow:
            pageNum = R.id.tomorrow;
            mViewPager.setCurrentItem(2);
            break;
        default:
            break;
        }

        // Null checks allow a call before init has found the labels; the styling is simply skipped
        // then.
        if (null != mToday) {
            mToday.setTextSize(16);
            CommUtils.setViewBackgroundResource(mToday, id == R.id.today ? hightLight : normal);
        }
        if (null != mTomorrow) {
            mTomorrow.setTextSize(14);
            CommUtils.setViewBackgroundResource(mTomorrow, id == R.id.tomorrow ? hightLight : normal);
        }
        if (null != mYestoday) {
            mYestoday.setTextSize(14);
            CommUtils.setViewBackgroundResource(mYestoday, id == R.id.yesterday ? hightLight : normal);
        }
    }

    public void refresh()
    {
    	// Each day fragment refreshes itself if it exists. The stored selection is then reapplied,
    	// with any exception logged together with whether the root view exists.
    	if(yesterdayFragment != null){
    		yesterdayFragment.refresh();
    	}
    	
    	if(todayFragment != null){
        	todayFragment.refresh();
    	}
    	
    	if(tomorrowFragment != null){
        	tomorrowFragment.refresh();
    	}
    	try{
	    	changeSelected(pageNum);
	    }catch(Exception e){
	    	LogUtils.DebugLog("PlayLiveBackReplayFragment refresh get Exception "+e.toString()+", mView is "+(mView != null ? mView.toString() : "null"));
	    	e.printStackTrace();
	    }
    }

    private class ViewClickListner implements View.OnClickListener {

        @Override
        public void onClick(View v)
        {

            changeSelected(v.getId());
        }

    }

    /**
     * Hands back the prebuilt page instances; instantiateItem points the day fields in the outer
     * class at the pages actually shown, including pages restored from saved state.
     */
    private class MyPagerAdapter extends FragmentStatePagerAdapter {

        private ArrayList<BaseFragment> fragments;

        public MyPagerAdapter(FragmentManager fm, ArrayList<BaseFragment> fragments)
        {
            super(fm);
            this.fragments = fragments;
        }

        /**
         * Return the Fragment associated with a specified position.
         */
        @Override
        public Fragment getItem(int position)
        {

            return fragments.get(position);
        }

        /**
         * After a restore, the pager can bring back saved fragments without calling getItem. The
         * outer day fields are therefore reassigned to whatever instance is really attached at
         * this position.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            Object item = super.instantiateItem(container, position);
            if (item instanceof PlayBackReplayYesterday) {
                yesterdayFragment = (PlayBackReplayYesterday) item;
            } else if (item instanceof PlayBackReplayToday) {
                todayFragment = (PlayBackReplayToday) item;
            } else if (item instanceof PlayBackReplayTomorrow) {
                tomorrowFragment = (PlayBackReplayTomorrow) item;
            }
            return item;
        }

        /**
         * Return the number of views available.
         */
        @Override
        public int getCount()
        {

            return fragments.size();
        }

    }

    private class PagerChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0)
        {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2)
        {

        }

        @Override
        public void onPageSelected(int arg0)
        {

            // Maps the new page index back to its label id. The resulting setCurrentItem targets
            // the page already showing, so the pager does not report it again.
            switch (arg0) {
            case 0:
                changeSelected(mYestoday.getId());
                break;
            case 1:
                changeSelected(mToday.getId());
                break;
            case 2:
                changeSelected(mTomorrow.getId());
                break;
            default:
                break;
            }
        }

    }

    @Override
    public void onDestroyView()
    {
        // Clears the background resource, such as the fallback colour, before the view hierarchy
        // is torn down.
        if (backImage != null)
            backImage.setBackgroundResource(0);
        super.onDestroyView();
    }

    /**
     * Does nothing until onCreateView has found the title view.
     */
    public void setTitle(String name) {
        if (titleName != null) {
            titleName.setText(name);
        }
    }

    /**
     * A null or empty text hides the subtitle and anything else shows it. Before onCreateView the
     * call is ignored.
     */
    public void setSubTitle(String population) {
        if (subTitleName != null) {
            if (TextUtils.isEmpty(population)) {
                subTitleName.setVisibility(View.GONE);
            } else {
                subTitleName.setVisibility(View.VISIBLE);
                subTitleName.setText(population);
            }
        }
    }
}
