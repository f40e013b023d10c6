/*
 * A list with a stretchable header. A downward drag that starts below the header's bottom, while
 * the header is at or below the list's top, grows the header by half the drag distance. On release
 * a Scroller shrinks it back over 200 ms, with computeScroll applying each step.
 * onInterceptTouchEvent decides whether to claim the pull and shares flag, startY and bottom with
 * onTouchEvent. A scroll listener installed by addHeaderView(View) reports a fade value to a
 * ListViewHeaderInterface as the header scrolls away.
 */
package InternetRadio.all.lib;

import InternetRadio.all.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import cn.soltetro.stickylist.CustomStickyListHeadersListView;

public class HeaderListView1 extends CustomStickyListHeadersListView{
	

	private int len = 200;
	/**
	 * True only while the release animation runs; computeScroll resizes the header only when it is
	 * set, and a new move clears it.
	 */
	private boolean scrollerType = false;
	
	public HeaderListView1(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scroller = new Scroller(context);
	}

	public HeaderListView1(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
	}

	public HeaderListView1(Context context) {
		super(context);
		scroller = new Scroller(context);
	}
	
	@Override
	public void addHeaderView (View v, Object data, boolean isSelectable) {
		
		// headView is the R.id.headerView child that gets stretched.
		headView = v.findViewById(R.id.headerView);
		super.addHeaderView(v, data, isSelectable);
	}
	
	public void setHeadView (View v) {
		
		headView = v;
	}
	
	@Override
	public void addHeaderView (View v) {
		
		headView = v.findViewById(R.id.headerView);
		// headLayout is the whole header, and its screen position drives the fade value.
		headLayout = v;
		super.addHeaderView(v);
		setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
				if (headView != null) {
					// A hidden header counts as fully scrolled away, so the listener receives 1.
					if (!headView.isShown()) {
						if (titleBackInterface != null) {
							titleBackInterface.upDateTitleLayoutBack(1);
						}
						return;
					}
					
					float alpha = 0;
				    int location[] = new int[2];
				    if (headLayout != null) {
				    	headLayout.getLocationOnScreen(location);
					    int height = headLayout.getMeasuredHeight();
				    	if (height > 0) {
				    		// Fraction of the header above the screen top, e.g. top at -150 with
				    		// height 300 gives 0.5; capped at 1 but not floored, and left at 0
				    		// while the height is 0.
				    		alpha = (float)-location[1]/(float)height;
				    	}
				    }
					if (alpha >= 1) {
						alpha = 1;
					}
					if (titleBackInterface != null) {
						titleBackInterface.upDateTitleLayoutBack(alpha);
					}
				}
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}
	private View headView;
	private View headLayout;
	private Scroller scroller ;
	float startY;
	/**
	 * Header bottom at ACTION_DOWN; both the stretch and the release animation measure from it.
	 */
	int bottom;
	private boolean flag = false; // 是否拦截下拉
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {  
		
		if(headView==null){
			return 	super.onInterceptTouchEvent(ev);
		}
		float currentY = ev.getY();//记录当前按下时的Y
		boolean b = false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Each gesture starts unclaimed, so taps and normal scrolling reach the children and
			// the list.
			flag = false;
			startY = currentY;
			bottom = headView.getBottom();//记录一开始headView底边Y的位置
			break;
		case MotionEvent.ACTION_MOVE:
							
			int top_location[] = new int[2];
			headView.getLocationOnScreen(top_location);
					
			int top_view_location[] = new int[2];
			getLocationOnScreen(top_view_location);	
					
			if(top_location!=null&&top_location.length>1&&
					top_view_location!=null&&top_location.length>1&&
					startY>bottom&&headView.isShown()){
							
				if(top_location[1]>=top_view_location[1]){
						
					// Claims the gesture once the finger moves more than 10 px down from where it
					// started.
					if( (currentY - startY) > 10)
					{ 
						flag = true;
					}	
				}		
			}					
			break;
		case MotionEvent.ACTION_UP: 	
				 flag = false;
				break;
		}
		b = flag;
		return b;
	}  
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		if(headView==null){
			return super.onTouchEvent(event);
		}
		
		boolean b = false;
		
		// Until the intercept has claimed a pull, events get the normal list handling.
		if(!flag)
		{
			b = super.onTouchEvent(event);
			return b;
		}
		int bottomMargin = 0;//记录底边距变化的值
		float currentY = event.getY();//记录当前按下时的Y

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = currentY;
			bottom = headView.getBottom();
			break;
		case MotionEvent.ACTION_MOVE:
			if(startY>bottom&&headView.isShown()&&headView.getTop()>=0){
				// Half the drag is added, e.g. bottom 300 and a 100 px drag give 350; results at
				// or above half the list height, or below the starting bottom, are ignored.
				bottomMargin = (int) (bottom + (currentY - startY)/2);//获得底边间距
				if(bottomMargin<(getHeight()*1/2)&&bottomMargin>=bottom){//底边间距超出限定的位置，就不在修改
					RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(headView.getWidth(), bottomMargin);
					headView.setLayoutParams(l);
				}
				scrollerType = false;
			}
			break;
		case MotionEvent.ACTION_UP: 
			scrollerType = true;
			// Animates from the current header bottom back to the saved one, with x moving back to
			// 0.
			scroller.startScroll(headView.getLeft(), headView.getBottom(), 0 - headView.getLeft(), bottom - headView.getBottom(), 200);
			invalidate();
			break;
		}
		b = super.onTouchEvent(event);
		return b;
	}
	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int x = scroller.getCurrX();
			int y = scroller.getCurrY();
			// Each frame re-lays the header at top 0 with the animated bottom; the layout params
			// change only while y is above the saved bottom, and invalidate keeps frames coming
			// until the scroller finishes.
			headView.layout(0, 0, headView.getWidth()+x, y);
			
			if (!scroller.isFinished()&&scrollerType) {
				if(y>bottom)
				{
					RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(headView.getWidth() , y);
					headView.setLayoutParams(l);
				}				
			}
			
			invalidate();
		}		
	}   
	
	private ListViewHeaderInterface titleBackInterface = null;
	public void setTitleBackInterface(ListViewHeaderInterface titleInterface) {
		this.titleBackInterface = titleInterface;
	}
	
	private boolean isToFoot = false;
	
}
