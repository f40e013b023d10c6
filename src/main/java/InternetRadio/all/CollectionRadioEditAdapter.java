package InternetRadio.all;

import InternetRadio.all.bean.CollectionBean;
import InternetRadio.all.lib.SolteTroApplication;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.RadioListData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.PlayManager;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 收藏电台列表（竖屏为可拖动排序的列表，横屏为网格）。
 * 普通状态点击播放，编辑状态点击选中（isDelete与列表一一对应），排序状态显示拖动把手。
 * 自定义电台带一个菜单按钮，可进入修改。
 */
public class CollectionRadioEditAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<CollectionBean> mList;
	private CheckBox selectAllBt;
	/** 每一项是否被选中删除，与列表位置一一对应 */
	public ArrayList<Boolean> isDelete = new ArrayList<Boolean>();
	private boolean isEdite = false;
	private boolean isOrder = false;

	public CollectionRadioEditAdapter(Context context, ArrayList<CollectionBean> list, CheckBox selectAllBt) {
		mContext = context;
		this.selectAllBt = selectAllBt;
		setData(list);
	}

	public void setData(ArrayList<CollectionBean> list) {
		// A null list is treated as empty. isDelete is rebuilt to the same size so positions stay
		// aligned, so a change in the list's size needs another setData.
		mList = list != null ? list : new ArrayList<CollectionBean>();
		isDelete = new ArrayList<Boolean>();
		for (int i = 0; i < mList.size(); i++) {
			isDelete.add(false);
		}
	}

	public void setIsEdite(boolean isEdite) {
		this.isEdite = isEdite;
	}

	public void setOrder(boolean isOrder) {
		this.isOrder = isOrder;
	}

	public void selectAll(boolean isSelect) {
		for (int i = 0; i < isDelete.size(); i++) {
			isDelete.set(i, isSelect);
		}
	}

	public boolean isSelectAll() {
		// An empty list never counts as all selected.
		if (isDelete.size() == 0) {
			return false;
		}
		for (int i = 0; i < isDelete.size(); i++) {
			if (!isDelete.get(i)) {
				return false;
			}
		}
		return true;
	}

	public int getSelectCount() {
		int count = 0;
		for (int i = 0; i < isDelete.size(); i++) {
			if (isDelete.get(i)) {
				count++;
			}
		}
		return count;
	}

	/**
	 * 播放的电台变了，重画以更新高亮
	 */
	public void notifyPlayIndexChanged() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.coll_radio_edit_item, null);
			holder = new ViewHolder();
			holder.headImage = (ImageView) convertView.findViewById(R.id.headImage);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.select = (ImageView) convertView.findViewById(R.id.select_button);
			holder.drag = (ImageView) convertView.findViewById(R.id.drag_list_item_image);
			holder.diy = (ImageView) convertView.findViewById(R.id.radio_diy_mark);
			holder.diyLabel = convertView.findViewById(R.id.radio_diy_label);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final CollectionBean bean = mList.get(position);
		ImageLoader.getInstance().displayImage(bean.RadioLogo, holder.headImage, SolteTroApplication.getRadioOption());
		// Shows ChannelName when it is non-empty, else name.
		holder.title.setText(bean.ChannelName.length() > 0 ? bean.ChannelName : bean.name);
		GeneralBaseData cur = PlayManager.getInstance().getCurPlayData();
		// Highlighted when its rid equals the id of the item now playing.
		if (cur != null && bean.rid.equals(cur.id)) {
			holder.title.setTextColor(mContext.getResources().getColor(R.color.tab_sel));
		} else {
			holder.title.setTextColor(mContext.getResources().getColor(R.color.comm_list_title_text));
		}
		holder.drag.setVisibility(isOrder ? View.VISIBLE : View.GONE);
		// 自定义电台可以在菜单里修改
		if (!isEdite && !isOrder && !CommUtils.isFromSrvRadio(bean.rid) && mContext instanceof MineCollecionActivity) {
			holder.diy.setVisibility(View.VISIBLE);
			holder.diy.setContentDescription("点击修改自定义电台" + bean.name);
			holder.diy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((MineCollecionActivity) mContext).showPopMenu(bean.rid);
				}
			});
		} else {
			holder.diy.setVisibility(View.GONE);
		}
		// 菜单按钮旁的文字，点它同点按钮
		holder.diyLabel.setVisibility(holder.diy.getVisibility());
		holder.diyLabel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MineCollecionActivity) mContext).showPopMenu(bean.rid);
			}
		});
		// The checkbox shows only in edit state and reflects isDelete at this position.
		if (isEdite) {
			holder.select.setVisibility(View.VISIBLE);
			holder.select.setImageResource(isDelete.get(position) ? R.drawable.comm_checkbox_checked
					: R.drawable.comm_checkbox_unchecked);
		} else {
			holder.select.setVisibility(View.GONE);
		}

		// 横屏网格不在编辑时由网格自己处理点击和长按菜单
		if (isEdite || SolteTroApplication.getScreenOrientation()) {
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onItemClick(position, v);
				}
			});
		} else {
			// Recycled rows may carry an old listener. It is removed and the row made unclickable
			// so the touch reaches the parent's own handling.
			convertView.setOnClickListener(null);
			convertView.setClickable(false);
		}
		return convertView;
	}

	private void onItemClick(int position, View v) {
		// Clicks are ignored while sorting.
		if (isOrder) {
			return;
		}
		if (isEdite) {
			// Toggles the row, then syncs the host's select-all box and count.
			isDelete.set(position, !isDelete.get(position));
			if (selectAllBt != null) {
				selectAllBt.setChecked(isSelectAll());
			}
			if (mContext instanceof MineCollecionActivity) {
				((MineCollecionActivity) mContext).updateSelectCount(getSelectCount());
			}
			notifyDataSetChanged();
			return;
		}
		CollectionBean bean = mList.get(position);
		// Plays a one-item list built from this radio, starting at index 0.
		ActivityUtils.startPlayActivity(mContext, RadioListData.createListData(bean.convert2RadioData()), 0, v);
	}

	private class ViewHolder {
		ImageView headImage;
		TextView title;
		ImageView select;
		ImageView drag;
		ImageView diy;
		View diyLabel;
	}
}
