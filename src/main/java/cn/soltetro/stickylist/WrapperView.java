package cn.soltetro.stickylist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * One row of the list: the adapter's row view, with its section header above it when the row
 * starts a section.
 */
class WrapperView extends LinearLayout
{
	View mItem;
	View mHeader;

	WrapperView(Context context)
	{
		super(context);
		setOrientation(VERTICAL);
	}

	/**
	 * Views already in place are kept, so rebinding the same views removes and adds nothing.
	 */
	void update(View item, View header)
	{
		if (mHeader != header)
		{
			if (mHeader != null)
			{
				removeView(mHeader);
			}
			mHeader = header;
			if (header != null)
			{
				detach(header);
				// Index 0 keeps the header above the item, whichever of the two is replaced first.
				addView(header, 0);
			}
		}
		if (mItem != item)
		{
			if (mItem != null)
			{
				removeView(mItem);
			}
			mItem = item;
			detach(item);
			addView(item);
		}
	}

	boolean hasHeader()
	{
		return mHeader != null;
	}

	/**
	 * An adapter may hand back a view that still sits in another row.
	 */
	private static void detach(View v)
	{
		if (v.getParent() instanceof ViewGroup)
		{
			((ViewGroup) v.getParent()).removeView(v);
		}
	}
}
