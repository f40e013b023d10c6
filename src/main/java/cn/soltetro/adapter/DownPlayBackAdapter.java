package cn.soltetro.adapter;

import InternetRadio.all.ProgramDownloadControlActivity;
import InternetRadio.all.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.ProgramData;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * 回播下载列表（昨天）的适配器：每行节目名、时间和勾选框。点一行勾选或取消；已加入下载队列的
 * 节目显示“已添加”，不能再选。
 * The flags of getIsDownload() are index-aligned with the data list; the host screen downloads the
 * rows whose flag is true.
 */
public class DownPlayBackAdapter extends BaseAdapter
{
	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<ProgramData> mList;
	private CheckBox mSelectCheck; // 全选框，跟着全选状态走
	private ArrayList<Boolean> isDownload = new ArrayList<Boolean>(); // 每行是否选中下载
	private HashSet<String> mAddedIds = new HashSet<String>(); // 已加入下载队列的节目（按回听地址：节目 id 每天相同）

	public DownPlayBackAdapter(ArrayList<ProgramData> list, Context context, CheckBox selectCheck)
	{
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mSelectCheck = selectCheck;
		setDataSource(list);
	}

	/**
	 * New data clears every selection.
	 */
	public void setDataSource(ArrayList<ProgramData> list)
	{
		mList = list != null ? list : new ArrayList<ProgramData>();
		// Cleared and refilled so there is exactly one flag per row. The added ids survive new
		// data.
		isDownload.clear();
		for (int i = 0; i < mList.size(); i++)
		{
			isDownload.add(false);
		}
	}

	public ArrayList<Boolean> getIsDownload()
	{
		return isDownload;
	}

	/**
	 * Marks the programs just put in the download queue: their rows show as added and drop out of
	 * the selection.
	 */
	public void setIsDownload(ArrayList<GeneralBaseData> downList)
	{
		for (int i = 0; i < downList.size(); i++)
		{
			// Every entry must be a ProgramData, or the cast throws.
			mAddedIds.add(((ProgramData) downList.get(i)).playback_url);
		}
		for (int i = 0; i < mList.size(); i++)
		{
			if (isAdded(i))
			{
				// Added rows lose their flag so the host screen does not download them a second
				// time.
				isDownload.set(i, false);
			}
		}
		notifyDataSetChanged();
		updateSelectCount();
	}

	/**
	 * 全选或全不选（已添加的不选）
	 */
	public void selectAll(boolean select)
	{
		for (int i = 0; i < isDownload.size(); i++)
		{
			// Rows already added stay unselected even when selecting all.
			isDownload.set(i, select && !isAdded(i));
		}
		updateSelectCount();
	}

	/**
	 * True when there is a row that can be chosen and every such row is chosen.
	 */
	public boolean isSelectAll()
	{
		boolean any = false;
		for (int i = 0; i < isDownload.size(); i++)
		{
			if (isAdded(i))
			{
				continue;
			}
			if (!isDownload.get(i))
			{
				return false;
			}
			any = true;
		}
		// When every row is added nothing can be chosen, so the select-all box shows unchecked.
		return any;
	}

	private boolean isAdded(int position)
	{
		return mAddedIds.contains(mList.get(position).playback_url);
	}

	private int getSelectCount()
	{
		int count = 0;
		for (int i = 0; i < isDownload.size(); i++)
		{
			if (isDownload.get(i))
			{
				count++;
			}
		}
		return count;
	}

	private void updateSelectCount()
	{
		// Only that activity hears the count; any other context is not told.
		if (mContext instanceof ProgramDownloadControlActivity)
		{
			((ProgramDownloadControlActivity) mContext).updateSelectCount(getSelectCount());
		}
	}

	@Override
	public int getCount()
	{
		return mList.size();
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
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.program_download_control_item, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.programName);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.state = (TextView) convertView.findViewById(R.id.down_state);
			holder.check = (CheckBox) convertView.findViewById(R.id.item_cb);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		ProgramData data = mList.get(position);
		holder.name.setText(data.name);
		holder.time.setText(data.start_time + "-" + data.end_time);
		if (isAdded(position))
		{
			holder.state.setVisibility(View.VISIBLE);
			holder.check.setVisibility(View.GONE);
			// setOnClickListener makes the view clickable even when given null, so
			// setClickable(false) must come after it.
			convertView.setOnClickListener(null);
			convertView.setClickable(false);
		}
		else
		{
			holder.state.setVisibility(View.GONE);
			holder.check.setVisibility(View.VISIBLE);
			// Set on each bind because a reused box may still show another row's state.
			holder.check.setChecked(isDownload.get(position));
			// A new listener on each bind, since a reused view would otherwise toggle the position
			// it showed before.
			convertView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					toggle(position);
				}
			});
		}
		return convertView;
	}

	/**
	 * A tap flips the row; the select-all box then shows whether every row is chosen.
	 */
	void toggle(int position)
	{
		isDownload.set(position, !isDownload.get(position));
		// Redraws the row so its box shows the new state.
		notifyDataSetChanged();
		updateSelectCount();
		if (mSelectCheck != null)
		{
			mSelectCheck.setChecked(isSelectAll());
		}
	}

	private static class ViewHolder
	{
		TextView name;
		TextView time;
		TextView state;
		CheckBox check;
	}
}
