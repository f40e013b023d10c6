package cn.soltetro.stickylist;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Wraps a CustomStickyListHeadersAdapter for the inner ListView: every row comes in a
 * WrapperView, and the first row of each section also carries that section's header.
 */
class AdapterWrapper extends BaseAdapter
{
	final CustomStickyListHeadersAdapter mDelegate;
	private final Context mContext;

	private final DataSetObserver mObserver = new DataSetObserver()
	{
		@Override
		public void onChanged()
		{
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated()
		{
			notifyDataSetInvalidated();
		}
	};

	AdapterWrapper(Context context, CustomStickyListHeadersAdapter delegate)
	{
		mContext = context;
		mDelegate = delegate;
		// The observer is an inner object holding this wrapper. release() must run when the
		// wrapper is dropped, or the delegate keeps it alive and keeps notifying it.
		mDelegate.registerDataSetObserver(mObserver);
	}

	void release()
	{
		mDelegate.unregisterDataSetObserver(mObserver);
	}

	/**
	 * A row starts a section when it is the first row or its header id differs from the row
	 * above.
	 */
	boolean isSectionStart(int position)
	{
		return position == 0 || mDelegate.getHeaderId(position) != mDelegate.getHeaderId(position - 1);
	}

	@Override
	public int getCount()
	{
		return mDelegate.getCount();
	}

	@Override
	public Object getItem(int position)
	{
		return mDelegate.getItem(position);
	}

	@Override
	public long getItemId(int position)
	{
		return mDelegate.getItemId(position);
	}

	@Override
	public boolean hasStableIds()
	{
		return mDelegate.hasStableIds();
	}

	@Override
	public int getItemViewType(int position)
	{
		return mDelegate.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount()
	{
		return mDelegate.getViewTypeCount();
	}

	@Override
	public boolean areAllItemsEnabled()
	{
		return mDelegate.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position)
	{
		return mDelegate.isEnabled(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Only a WrapperView can be reused; any other convert view is dropped and a new wrapper
		// made.
		WrapperView wv = convertView instanceof WrapperView ? (WrapperView) convertView : new WrapperView(mContext);
		// The delegate gets its own earlier row view back as its convert view, not the wrapper.
		View item = mDelegate.getView(position, wv.mItem, wv);
		View header = null;
		// Other rows pass null, so update() removes any header left from the row this wrapper
		// showed before.
		if (isSectionStart(position))
		{
			header = mDelegate.getHeaderView(position, wv.mHeader, wv);
		}
		wv.update(item, header);
		return wv;
	}
}
