package InternetRadio.all.lib;

import InternetRadio.all.R;
import InternetRadio.all.bean.CollectionBean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 收藏电台列表的适配器：每行显示电台名
 */
public class MyFavoriteAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;
	private ArrayList<CollectionBean> mList;

	public MyFavoriteAdapter(Context context, ArrayList<CollectionBean> list)
	{
		mInflater = LayoutInflater.from(context);
		mList = list;
	}

	@Override
	public int getCount()
	{
		// A null list shows as empty, so getItem and getView are not reached.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.favoritelistitem, parent, false);
		}
		// Looked up on every call, recycled or not.
		TextView name = (TextView) convertView.findViewById(R.id.item_tv);
		name.setText(mList.get(position).ChannelName);
		return convertView;
	}
}
