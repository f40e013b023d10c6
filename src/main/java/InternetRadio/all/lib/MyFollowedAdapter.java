/*
 * Lists followed DJs and, in edit mode, lets the user mark rows for removal. isDelete holds one
 * flag per row position. A row click toggles its flag, keeps the external select-all CheckBox in
 * sync and reports the selected count to a MineAttentionActivity host. Outside edit mode, a row
 * click opens the DJ's detail page. deleteSelectedItem or deleteSelectedItemNoLogin then sends
 * removals for the flagged DJs through PlayHeartBeatManager.
 */
package InternetRadio.all.lib;

import InternetRadio.all.MineAttentionActivity;
import InternetRadio.all.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soltetro.protocol.DjData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.PlayHeartBeatManager;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 关注的dj的适配器
 */

public class MyFollowedAdapter extends BaseAdapter {


	private LayoutInflater inflater = null;
	private ArrayList<DjData> list;
	// 用来控制CheckBox的选中状况
	private static HashMap<Integer, Boolean> isSelected;
	private Context context;
	private boolean isEditState = false;

	/**
	 * Selection flags by row position; they must stay the same size as list, which the constructor
	 * and setAdapter ensure.
	 */
	private ArrayList<Boolean> isDelete = null;
	private CheckBox check;

	public MyFollowedAdapter(ArrayList<DjData> list, Context context,
			CheckBox check) {
		this.context = context;
		this.list = list;
		this.check = check;
		inflater = LayoutInflater.from(context);
		// isSelected is static, so each new adapter replaces the map all instances see; initDate
		// fills it with one false entry per row.
		isSelected = new HashMap<Integer, Boolean>();
		isDelete = new ArrayList<Boolean>();
		for (int i = 0; i < list.size(); i++)
			isDelete.add(false);
		initDate();
	}

	public void setAdapter(ArrayList<DjData> dList) {

		// Replacing the data clears every selection, since old positions no longer match the new
		// rows.
		if (isDelete != null) {
			isDelete.clear();
			for (int i = 0; i < dList.size(); i++)
				isDelete.add(false);
		}
		list = dList;
	}

	public void setEditState(boolean flag) {
		isEditState = flag;
	}

	// 初始化isSelected的数据
	private void initDate() {
		for (int i = 0; i < list.size(); i++) {
			getIsSelected().put(i, false);
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final DjData data = (DjData) list.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.followedlistitem, null);
			holder.mainLayout = (RelativeLayout) convertView.findViewById(R.id.collMainLayout);
			holder.checkImage = (ImageView) convertView.findViewById(R.id.selectCheck);
			holder.headImage = (ImageView) convertView.findViewById(R.id.collImage);
			holder.item_img_num = (ImageView) convertView.findViewById(R.id.item_img_num);
			holder.tv = (TextView) convertView.findViewById(R.id.item_tv);
			holder.con = (TextView) convertView.findViewById(R.id.item_con);
			holder.num = (TextView) convertView.findViewById(R.id.item_num);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ImageLoader.getInstance().displayImage(data.logo
				, holder.headImage, SolteTroApplication.getDjOption());
		holder.tv.setText(data.name);
		holder.tv.setContentDescription("\u00A0");
		holder.con.setText(data.intro);
		holder.con.setContentDescription("\u00A0");
		holder.num.setText(data.followers_count);
		holder.num.setContentDescription("\u00A0");
		// A follower count of exactly "0" is shown as "10"; any other value is shown as given.
		if(data.followers_count.equals("0")){
			holder.num.setText("10");
		}

		// Each state sets its own fixed description prefix followed by the DJ name: selected,
		// unselected, or browsing.
		if (isEditState) {
			holder.checkImage.setVisibility(View.VISIBLE);
			if (isDelete.get(position)) {
				holder.mainLayout.setContentDescription("\u70B9\u51FB\u53D6\u6D88\u9009\u4E2D\u4E3B\u64AD" + data.name);
				CommUtils.setViewBackgroundResource(holder.checkImage, R.drawable.comm_checkbox_checked);
			} else {
				holder.mainLayout.setContentDescription("\u70B9\u51FB\u9009\u4E2D\u4E3B\u64AD" + data.name);
				CommUtils.setViewBackgroundResource(holder.checkImage, R.drawable.comm_checkbox_unchecked);
			}
		} else {
			holder.mainLayout.setContentDescription("\u70B9\u51FB\u67E5\u770B\u4E3B\u64AD" + data.name);
			holder.checkImage.setVisibility(View.GONE);
		}
		
		holder.mainLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				// In edit mode the click toggles this row and redraws every row's check image. It
				// ticks the external CheckBox only when all rows are selected, then reports the
				// new count.
				if (isEditState) {
					selectOneItem(position);
					notifyDataSetChanged();
					if (isSelectAll()) {
						check.setChecked(true);
					} else {
						check.setChecked(false);
					}
					updateSelectCount(getSelectCount());
				} else {
					ActivityUtils.startDjDetailsActivity(context, data);
				}
				
			}
		});
		
		return convertView;
	} 

	public static class ViewHolder {
		RelativeLayout  mainLayout;
		ImageView checkImage;
		ImageView 	headImage;
		ImageView 	item_img_num;
		TextView 	tv;
		TextView 	con;
		TextView 	num;
	}

	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		MyFollowedAdapter.isSelected = isSelected;
	}

	/**
	 * Sets every flag but, unlike isSelectAll(boolean), neither redraws nor reports the count.
	 */
	public void selectAll(boolean isAll) {
		for (int i = 0; i < isDelete.size(); i++)
			isDelete.set(i, isAll);
	}

	/**
	 * An empty list counts as all selected.
	 */
	public boolean isSelectAll() {
		boolean isAll = true;
		for (int i = 0; i < isDelete.size(); i++) {
			if (!isDelete.get(i)) {
				isAll = false;
				break;
			}
		}
		return isAll;
	}

	public void selectOneItem(int position) {
		boolean f = isDelete.get(position);
		isDelete.set(position, !f);
	}

	/**
	 * Returns the adapter's own list after logging each flag, so changes made by the caller alter
	 * the selection.
	 */
	public ArrayList<Boolean> getIsDelete() {
		for (int i = 0; i < isDelete.size(); i++) {
			LogUtils.DebugLog("isDelete:getIsDelete" + i + "-" + isDelete.get(i));
		}
		return isDelete;
	}

	/**
	 * E.g. flags true, false, true give 2.
	 */
	public int getSelectCount() {
		int count = 0;
		for (int i = 0; i < isDelete.size(); i++) {
			if (isDelete.get(i)) {
				count++;
			}
		}
		
		return count;
	} 

	//删除选中的item
	public void deleteSelectedItem(){
		// Runs only when flags and rows line up and sends a delete request for each flagged DJ;
		// neither list nor flags change here, so rows stay until the data is replaced.
		if(list.size() == isDelete.size()){
			for(int i = 0; i < list.size(); i++){
				Object o = list.get(i);
				if(o instanceof DjData && isDelete.get(i)){
					PlayHeartBeatManager.getInstance(context).addFriends((DjData)list.get(i), PlayHeartBeatManager.FRIEND_RTP, "", PlayHeartBeatManager.FRIEND_DELETE);
				}
			}
		}
	}
	public void deleteSelectedItemNoLogin(){
		if(list.size() == isDelete.size()){
			for(int i = 0; i < list.size(); i++){
				Object o = list.get(i);
				if(o instanceof DjData && isDelete.get(i)){
					// Same selection rule, but each flagged DJ is removed by id through
					// deleteFriend.
					PlayHeartBeatManager.getInstance(context).deleteFriend(((DjData)list.get(i)).id);
				}
			}
		}
	}

	protected void updateSelectCount(int selectCount) {
		// Only a MineAttentionActivity host is told the count; any other context gets no update.
		if (context != null && context instanceof MineAttentionActivity) {
			((MineAttentionActivity)context).updateSelectCount(selectCount);
		}
	}
	
	/**
	 * 全选或全部取消选中
	 */
	public void isSelectAll(boolean flag) {
		// Loops over list.size(), so isDelete must be at least as long as the list.
		for(int i = 0; i<list.size(); i++){
			isDelete.set(i, flag);
		}
		updateSelectCount(getSelectCount());
	}
}
