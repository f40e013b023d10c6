/*
 * Compound image button that inflates its own layout and offers setters for the image resource,
 * its size in dp, the background, and hiding the comment count area.
 */
package InternetRadio.all;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soltetro.utils.CommUtils;

public class MyImageBtn extends RelativeLayout
{
	private ImageView imageView;
	public TextView comment_count=null;
    public LinearLayout comment_layout;
    private RelativeLayout reaLayout;
	public static final float[] BT_SELECTED = new float[] { 1, 0, 0, 0, 0, 0,
		0.47f, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0 };
	public MyImageBtn(Context context)
	{
		super(context);
	}

	/**
	 * Only this constructor, used when the view is created with attributes such as from XML,
	 * inflates my_image_view into this layout and looks up the child views.
	 */
	public MyImageBtn(Context context, AttributeSet attrs){
		super(context, attrs);
		String inflater = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater layoutinflater = (LayoutInflater) context.getSystemService(inflater);
		layoutinflater.inflate(R.layout.my_image_view, this);
		imageView = (ImageView) findViewById(R.id.play_btn_real);
		
		comment_count=(TextView) findViewById(R.id.comment_count_btn);
		comment_layout=(LinearLayout) findViewById(R.id.comment_layout_btn);
		reaLayout=(RelativeLayout) findViewById(R.id.btn_layout);
	}
	public void setImageResource(Context context,int resId){
		CommUtils.setCacheImageResource(context,imageView, resId);
	}
    
	/**
	 * Width and height are given in dp and converted with CommUtils.dip2px; the new layout params
	 * replace any the image had from XML.
	 */
	public void setWidthAndHeight(Context context,int width,int height){
		imageView.setLayoutParams(new RelativeLayout.LayoutParams(CommUtils.dip2px(context,width), CommUtils.dip2px(context,height)));
	}
	
	public void setBackGround(int resId){
		// A value of -1 removes the background; any other value is applied as a resource.
		if(resId==-1){
			reaLayout.setBackgroundDrawable(null);
		}else{
			CommUtils.setViewBackgroundResource(reaLayout,resId);
		}
	}
	public void setTextCount(String count){
	}
	public void setCountGo(){
		// GONE also frees the area's space in the layout, unlike INVISIBLE.
		comment_layout.setVisibility(View.GONE);
	}
	
}
