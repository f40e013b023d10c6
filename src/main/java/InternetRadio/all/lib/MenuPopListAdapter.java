package InternetRadio.all.lib;

import InternetRadio.all.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 底部菜单（GridView）的适配器：每格显示一个菜单项的图标和文字
 */
public class MenuPopListAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;
	private Menu mMenu;

	public MenuPopListAdapter(Context context, Menu menu)
	{
		mInflater = LayoutInflater.from(context);
		mMenu = menu;
	}

	@Override
	public int getCount()
	{
		return mMenu.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mMenu.getItem(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Ids come from the menu items, so clicks can be matched against menu ids.
		return mMenu.getItem(position).getItemId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		// Cells are recycled; the holder saves the findViewById calls on reuse.
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.menu_item, parent, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.menu_img);
			holder.title = (TextView) convertView.findViewById(R.id.menu_tv);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		MenuItem item = mMenu.getItem(position);
		// Both are set on every call, since a reused cell still shows its previous item.
		holder.icon.setImageDrawable(item.getIcon());
		holder.title.setText(item.getTitle());
		return convertView;
	}

	private static class ViewHolder
	{
		ImageView icon;
		TextView title;
	}
}
