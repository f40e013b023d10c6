package InternetRadio.all.lib;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that keeps its picture's aspect ratio: the height follows the width, unless the layout
 * fixes the height exactly.
 */
public class AdaptiveImageView extends ImageView
{
	public AdaptiveImageView(Context context)
	{
		super(context);
	}

	public AdaptiveImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public AdaptiveImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		Drawable d = getDrawable();
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Falls back to normal measuring without a picture size or a width, or when the height is
		// fixed.
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || width == 0
				|| MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY)
		{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		// e.g. a 640x320 picture in a 1080 px wide view is 540 px high.
		int height = width * d.getIntrinsicHeight() / d.getIntrinsicWidth();
		// The width is kept as given, even from an AT_MOST spec.
		setMeasuredDimension(width, height);
	}
}
