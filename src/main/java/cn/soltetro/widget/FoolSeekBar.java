package cn.soltetro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * 只用来显示的进度条（如存储占用），不能用手指拖动。
 */
public class FoolSeekBar extends SeekBar
{
	public FoolSeekBar(Context context)
	{
		super(context);
	}

	public FoolSeekBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public FoolSeekBar(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Returning false consumes no touch, so dragging never changes progress; setProgress still
		// works from code.
		return false;
	}
}
