/*
 * A title bar fragment for secondary screens, with a back button, a title, and optional top-right
 * comment and edit buttons. onCreateView looks the views up, so every setter needs the view to be
 * created first. By default the back button finishes the host activity, and setBackBtnListener
 * replaces that handler.
 */
package InternetRadio.all.lib;

import InternetRadio.all.R;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;

public class SecondActivityTitleFragment extends BaseFragment {

	private ImageButton backBtn;
	private TextView titleText;

	// 当点击评论时，是否需要右上角收藏按钮
	private ImageButton commentBtn;

	private ImageButton mImageButton_edit;
	/**
	 * Set by setBackBtnListener; if it is already true at onActivityCreated, the default finish
	 * handler is not installed.
	 */
	private boolean isHaveClickListener = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.secondactivity_title, null);
		backBtn = (ImageButton)view.findViewById(R.id.backBtn);
		titleText = (TextView) view.findViewById(R.id.titleText);
		commentBtn = (ImageButton) view.findViewById(R.id.all_comments);
		mImageButton_edit = (ImageButton) view.findViewById(R.id.all_edit);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		backListener();
	}
	
	/**
	 * 返回按钮监听事件
	 */
	private void backListener(){
		//返回按钮的触摸事件（未设置到任何按钮上）
		View.OnTouchListener touchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					CommUtils.setViewBackgroundResource(v, R.drawable.comm_pressed);
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					CommUtils.setViewBackgroundResource(v, R.drawable.comm_unpressed);
				}
				return false;
			}
		};

		// This runs from onActivityCreated, so a listener set earlier through setBackBtnListener
		// is kept, and one set later replaces this default anyway.
		if(!isHaveClickListener){
			backBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {

					ActivityUtils.finishActivity(getActivity());
				}
			});
		}

	}

	public void setCommentBtnVisible() {

		commentBtn.setVisibility(View.VISIBLE);
	}

	/**
	 * 给收藏按钮添加点击事件（评论详情页）
	 * 
	 * @param listener
	 */
	public void setCommentBtnListener(android.view.View.OnClickListener listener) {

		// Attaching a listener also shows the button, as setImageButtonResource does.
		commentBtn.setVisibility(View.VISIBLE);
		commentBtn.setOnClickListener(listener);
	}

	public void setBackBtnListener(android.view.View.OnClickListener listener) {
		isHaveClickListener = true;
		backBtn.setOnClickListener(listener);
	}

	/**
	 * 设置Title的名字
	 * 
	 * @param title
	 */
	public void setTitleText(String title) {

		titleText.setText(title);
	}
	
	public void setImageButtonResource(int resId){
		commentBtn.setVisibility(View.VISIBLE);
		commentBtn.setImageResource(resId);
	}
	
	public void setEditBtnVisible(){
		mImageButton_edit.setVisibility(View.VISIBLE);
	}
	
	public void setEditBtnGone(){
		mImageButton_edit.setVisibility(View.GONE);
	}
	
	public void setEditBtnClickListen(View.OnClickListener listener){
		mImageButton_edit.setOnClickListener(listener);
	}
	
	public int getHeight(){
		// Reports the back button's height, which is 0 until layout has run.
		return backBtn.getHeight();
	}
}
