package cn.soltetro.adapter;

import InternetRadio.all.R;
import InternetRadio.all.bean.CollectionBean;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 选择电台（定时播放）列表的适配器：每行电台名，下面是它的频率名（没有则是英文名）。
 */
public class Adapter_Search extends BaseAdapter
{
	private LayoutInflater mInflater;
	private ArrayList<CollectionBean> mData = new ArrayList<CollectionBean>();

	public Adapter_Search(Context context)
	{
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * The list is used as given, not copied; null shows an empty list.
	 */
	public void setData(ArrayList<CollectionBean> data)
	{
		// Nothing is redrawn here, so the caller must call notifyDataSetChanged after setting
		// data.
		mData = data != null ? data : new ArrayList<CollectionBean>();
	}

	@Override
	public int getCount()
	{
		return mData.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mData.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.adapter_search_item, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.radio_name);
			holder.subName = (TextView) convertView.findViewById(R.id.subTitleName);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		CollectionBean bean = mData.get(position);
		holder.name.setText(bean.ChannelName);
		// FMChannelName is preferred; ChannelEnName is used only when FMChannelName is null or
		// empty.
		String sub = !TextUtils.isEmpty(bean.FMChannelName) ? bean.FMChannelName : bean.ChannelEnName;
		holder.subName.setText(sub);
		// Set on every bind because a reused row keeps the last item's visibility. With both names
		// empty the second line collapses.
		holder.subName.setVisibility(TextUtils.isEmpty(sub) ? View.GONE : View.VISIBLE);
		return convertView;
	}

	private static class ViewHolder
	{
		TextView name;
		TextView subName;
	}
}
