/*
 * Feeds a ViewPager with an endless carousel of slide images. The constructor inflates one page
 * per slide up front. instantiateItem maps any pager position onto those pages and slides by
 * modulo, so with more than one slide getCount reports Integer.MAX_VALUE. A tap on a page goes to
 * the slide object stored in its click view's tag.
 */
package InternetRadio.all.lib;

import InternetRadio.all.R;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.soltetro.protocol.RecommendSlideItem;
import cn.soltetro.protocol.RecommendSlideProtocol;
import cn.soltetro.utils.CommUtils;

public class ImagePagerAdapter extends PagerAdapter {

	private BaseFragmentActivity mActivity;
	private RelativeLayout[] mImageViews;
	
	private RecommendSlideProtocol mProtocol;
	
	ImagePagerAdapter(RecommendSlideProtocol mProtocol,
			BaseFragmentActivity mActivity) {
		super();
		this.mProtocol = mProtocol;
		this.mActivity = mActivity;
		
		// 两个也走4屏
		int size = mProtocol.mData.size();
		// With two slides, four pages alternate between them, so the current page and its
		// neighbours on each side map to different views.
		if (size == 2) {
			size *= 2;
		}
		mImageViews = new RelativeLayout[size];
		for (int i = 0; i < size; i++) {
			RelativeLayout rl = (RelativeLayout)mActivity.getLayoutInflater().inflate(R.layout.slide_image_layout, null);
			ImageView imageView = (ImageView)rl.findViewById(R.id.image);
			ImageView clickview = (ImageView)rl.findViewById(R.id.clickview);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			
			// Page i shows slide i % slide count, e.g. with 2 slides, pages 0..3 show slides
			// 0,1,0,1.
			RecommendSlideItem item = mProtocol.mData.get(i%mProtocol.mData.size());
			clickview.setTag(item);
			clickview.setContentDescription(CommUtils.getCDString(item.action_type, item.hint_text));
			clickview.setOnClickListener(slideClick);
			mActivity.imageLoader.displayImage(item.pic_url, imageView, SolteTroApplication.getSecHeadOption());
			
			mImageViews[i] = rl;
		}
	}

	public View.OnClickListener slideClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			RecommendSlideItem rsd = (RecommendSlideItem)v.getTag();
			rsd.OnClick(v);
		}
	};
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {

	}

	@Override
	public int getCount() {
		// Zero slides give no pages and one slide gives a single page; only two or more make the
		// pager endless.
		return mProtocol.mData.size() <= 1 ? mProtocol.mData.size() : Integer.MAX_VALUE;
	}

	@Override
	public Object instantiateItem(ViewGroup view, int position) {
		
		// With no slides, nothing is added and null is returned.
		if (mImageViews.length == 0) {
			return null;
		} else {
			// Any exception from adding the page or loading its image is swallowed, and the cached
			// page for this index is returned either way.
			try {
				((ViewPager)view).addView(mImageViews[position % mImageViews.length], 0);
				
				View v = mImageViews[position % mImageViews.length];
				// E.g. position 5 with four pages and two slides uses page 1 and slide 1; the
				// image is loaded again each time the page is instantiated.
				RecommendSlideItem item = mProtocol.mData.get(position % mProtocol.mData.size());
				ImageView iv = (ImageView)v.findViewById(R.id.image);
				mActivity.imageLoader.displayImage(item.pic_url, iv, SolteTroApplication.getSecHeadOption());
			} catch (Exception e) {
				
			}
			return mImageViews[position
		                            % mImageViews.length];
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Works because instantiateItem returns the page view itself as the key.
		return view.equals(object);
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

}
