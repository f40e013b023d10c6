/*
 * Shows five swipeable intro pages with a row of dot indicators that tracks the current page, and
 * a start button that appears only on the last page. onCreate loads a background image, then init
 * builds all five page views up front and hands them to a PagerAdapter that adds and removes those
 * same views. init also wires the page-change listener and the start button. Tapping start opens
 * the main activity, stores false under the Welcome.FIRST_RUN() preference key and finishes, while
 * the back key asks for confirmation before finishing.
 */
package InternetRadio.all;

import InternetRadio.all.lib.SolteTroApplication;
import InternetRadio.all.lib.BaseFragmentActivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.PrefUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 说明：引导页界面
 */
public class IntroduceActivity extends BaseFragmentActivity 
{

	private ViewPager pptPager;
	private TextView startMain;
	/**
	 * Page views built once in init and shared with MyAdapter; its size sets the number of
	 * indicator dots and the modulo in updatePageIndicator.
	 */
	private ArrayList<View> viewList = new ArrayList<View>();
	private MyAdapter adapter;
	/**
	 * Last index passed to updatePageIndicator.
	 */
	private int curIndex;
	
	private ViewGroup indicatorGroup;
	/**
	 * One dot per page, in the same order as viewList; it stays null until initPageIndicator runs,
	 * which is why updatePageIndicator checks it.
	 */
	private ImageView[] imageViewIndicators;
	protected void onCreate(android.os.Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.introduce_layout);
		
		ImageView iv = (ImageView)findViewById(R.id.bg_image);
		startMain = (TextView)findViewById(R.id.startMain);
		indicatorGroup = (ViewGroup)findViewById(R.id.page_indicator);
		
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		// The background goes through the shared ImageLoader as a drawable URI with the
		// application's empty display options, not through setImageResource.
		ImageLoader.getInstance().displayImage("drawable://2130838014", iv, SolteTroApplication.getEmptyOption(this.getApplicationContext()));
		init();
	};
	
	private void setBgImage(View v, int resId)
	{
		ImageView iv = (ImageView)v.findViewById(R.id.bg_image);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		ImageLoader.getInstance().displayImage("drawable://" + resId, iv, SolteTroApplication.getEmptyOption(this.getApplicationContext()));
	}
	
	/**
	 * Maps index 0 to 4 onto one page layout and its top image; any other index returns null, so
	 * callers must stay within those five.
	 */
	private View createPageView(LayoutInflater inflater, int index)
	{
		View v = null;
		if(index == 0)
		{
			v = inflater.inflate(R.layout.ppt_layout1, null);
			setBgImage(v, R.drawable.ppt1_top);
		}
		else if(index == 1)
		{
			v = inflater.inflate(R.layout.ppt_layout2, null);
			setBgImage(v, R.drawable.ppt2_top);
		}
		else if(index == 2)
		{
			v = inflater.inflate(R.layout.ppt_layout3, null);
			setBgImage(v, R.drawable.ppt3_top);
		}
		else if(index == 3)
		{
			v = inflater.inflate(R.layout.ppt_layout4, null);
			setBgImage(v, R.drawable.ppt4_top);
		}
		else if(index == 4)
		{
			v = inflater.inflate(R.layout.ppt_layout5, null);
			setBgImage(v, R.drawable.ppt5_top);
		}
		
		return v;
	}
	
	public void init()
	{
		pptPager =(ViewPager)findViewById(R.id.ppt_pager);
		LayoutInflater inflater = LayoutInflater.from(this);
        // The order of these adds is the page order; index 4 is the page that onPageSelected
        // treats as the last one.
        viewList.add(createPageView(inflater, 0));
        viewList.add(createPageView(inflater, 1));
        viewList.add(createPageView(inflater, 2));
        viewList.add(createPageView(inflater, 3));
        viewList.add(createPageView(inflater, 4));
        adapter = new MyAdapter(viewList);
        pptPager.setAdapter(adapter);
        pptPager.setOnPageChangeListener(mListener);
        
        // Must run after viewList is filled, because the number of dots is taken from its size.
        initPageIndicator();
        startMain.setOnClickListener(new View.OnClickListener() 
        {
			
			@Override
			public void onClick(View v) 
			{
				ActivityUtils.startMainActivity(v.getContext(), "", null, true);
				// From now on the Welcome.FIRST_RUN() preference reads false.
				PrefUtils.setPrefBoolean(IntroduceActivity.this, Welcome.FIRST_RUN(), false);
				IntroduceActivity.this.finish();
			}
		});
	}
	
	private void initPageIndicator()
	{
		// Clearing first keeps a repeated call from adding a second set of dots.
		indicatorGroup.removeAllViews();
		int count = viewList.size();
		imageViewIndicators = new ImageView[count];
		// 3dp of padding on each side, converted to pixels for the screen density, so neighbouring
		// dots sit 6dp apart.
		int offX = CommUtils.dip2px(this, 3.0F);
		for (int i = 0; i < count; i++) 
		{
			ImageView imageViewIndicator = new ImageView(this);
			imageViewIndicator.setPadding(offX, 0, offX, 0);
			imageViewIndicators[i] = imageViewIndicator;
			indicatorGroup.addView(imageViewIndicators[i]);
		}
		// The pager starts on page 0, so the first dot is highlighted.
		updatePageIndicator(0);
	}
	
	private void updatePageIndicator(int index)
	{
		curIndex = index;
		if(imageViewIndicators != null)
		{
			for (int i = 0; i < imageViewIndicators.length; i++) 
			{
				// The modulo keeps the highlighted dot within the page count; with 5 pages an
				// index of 6 would highlight dot 1.
				if (i == (index % viewList.size())) 
				{
					imageViewIndicators[i]
							.setImageResource(R.drawable.ppt_page_indicator_focused);
				} 
				else 
				{
					imageViewIndicators[i]
							.setImageResource(R.drawable.ppt_page_indicator);
				}
			}
		}
	}
	
	/**
	 * Keeps no views of its own. Each position maps to one prebuilt view: instantiateItem adds it
	 * to the container and returns the view itself as the page key, and isViewFromObject matches
	 * by identity.
	 */
	public class MyAdapter extends PagerAdapter
	{
		private ArrayList<View> viewList;
    	
    	public MyAdapter(ArrayList<View> viewList)
    	{
    		this.viewList = viewList;
    	}
    	
		@Override
		public int getCount() 
		{
			return viewList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) 
		{
			return arg0 == arg1;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			// Removing the view lets it be added again when the page comes back into range,
			// because a view that still has a parent cannot be added to another container.
			container.removeView(viewList.get(position));
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) 
		{
			// The view is inserted at child index 0, and the same view is returned so that the
			// identity check in isViewFromObject matches it.
			container.addView(viewList.get(position), 0);
			return viewList.get(position);
		}
		
	}
	
	private ViewPager.OnPageChangeListener mListener = new ViewPager.OnPageChangeListener() 
    {
		public void onPageSelected(int position) 
		{
			updatePageIndicator(position);
			// Index 4 is the last of the five pages, so the dots hide and the start button shows
			// there. Any other page reverses this, so swiping back from the last page hides the
			// button again.
			if(position == 4)
			{
				indicatorGroup.setVisibility(View.GONE);
				startMain.setVisibility(View.VISIBLE);
			}
			else 
			{
				indicatorGroup.setVisibility(View.VISIBLE);
				startMain.setVisibility(View.GONE);
			}
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

		public void onPageScrollStateChanged(int state) {}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Only the positive button finishes the activity; the negative button has an empty
		// handler, so the dialog just closes.
		if(keyCode == KeyEvent.KEYCODE_BACK) 
		{
			new AlertDialog.Builder(this)
			.setTitle("提示")
		    .setMessage("确定要退出吗?")
		    .setPositiveButton("确定", new DialogInterface.OnClickListener() 
		    {
		        public void onClick(DialogInterface dialog, int which) 
		        {
		        	IntroduceActivity.this.finish();
		        }
		     })
		     .setNegativeButton("取消",new DialogInterface.OnClickListener()
			 {  
	            public void onClick(DialogInterface dialog, int which)
	            {  
	            }  
	        })
	        .show();
		}
		// Returns true for every key code, not just back, so no key press reaches the default
		// handling.
		return true;
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// The adapter is detached before the pager reference is dropped; the null check covers a
		// repeated call.
		if(pptPager != null)
		{
			pptPager.setAdapter(null);
			pptPager = null;
		}

	}
	
}
