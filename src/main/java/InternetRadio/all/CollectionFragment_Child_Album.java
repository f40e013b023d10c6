package InternetRadio.all;

import InternetRadio.all.bean.CollectionBean;
import InternetRadio.all.lib.BaseFragment;
import InternetRadio.all.lib.SolteTroApplication;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.soltetro.protocol.AlbumChaptersListData;
import cn.soltetro.protocol.BaseListData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CollectionManager;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.DatabaseHelper;
import cn.soltetro.utils.PlayManager;
import cn.soltetro.utils.UserManager;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 订阅的专辑列表：点击进入专辑详情，正在播放的专辑高亮；可批量删除。
 * 宿主是MineCollectionAlbumActivity，编辑栏和全选框在宿主上。
 */
@SuppressLint("ValidFragment")
public class CollectionFragment_Child_Album extends BaseFragment {

	private Context mContext;
	private ListView listView;
	private LinearLayout failLayout;
	private LinearLayout deleteLayout;
	private TextView deleteText;
	private ImageView deleteImage;
	private CheckBox selectAllBt;
	private CollectionManager cManager;
	private DatabaseHelper dbHelper;
	private ArrayList<CollectionBean> collectionLists = new ArrayList<CollectionBean>();
	/**
	 * Index-aligned with collectionLists. Both are rebuilt together in updateCollectionList.
	 */
	private ArrayList<Boolean> isDelete = new ArrayList<Boolean>();
	private AlbumAdapter mAdapter;
	private boolean mIsOperate = false;

	public CollectionFragment_Child_Album() {
	}

	/**
	 * Takes the host's select-all box. With the no-arg constructor selectAllBt stays null, which
	 * updateSelectState checks for.
	 */
	public CollectionFragment_Child_Album(CheckBox checkBox) {
		selectAllBt = checkBox;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.collection_center_child_3_album, null);
		mContext = view.getContext();
		dbHelper = DatabaseHelper.getInstance(getActivity().getApplicationContext());
		cManager = CollectionManager.getInstance();
		listView = (ListView) view.findViewById(R.id.listView);
		failLayout = (LinearLayout) view.findViewById(R.id.failLayout);
		deleteLayout = (LinearLayout) view.findViewById(R.id.deleteLayout);
		deleteText = (TextView) view.findViewById(R.id.deleteText);
		deleteImage = (ImageView) view.findViewById(R.id.deleteImage);

		mAdapter = new AlbumAdapter();
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Positions past the list are ignored.
				if (position >= collectionLists.size()) {
					return;
				}
				if (mIsOperate) {
					isDelete.set(position, !isDelete.get(position));
					updateSelectState();
					mAdapter.notifyDataSetChanged();
				} else {
					CollectionBean bean = collectionLists.get(position);
					ActivityUtils.startAlbumDetailsActivity(getActivity(), bean.url, bean.rid);
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
				// A long press asks the host to enter edit mode. Returning true consumes it, so no
				// click follows.
				if (!mIsOperate && getActivity() instanceof MineCollectionAlbumActivity) {
					((MineCollectionAlbumActivity) getActivity()).inToEdit();
				}
				return true;
			}
		});
		deleteLayout.setContentDescription("点击进行批量删除操作");
		deleteLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() instanceof MineCollectionAlbumActivity) {
					((MineCollectionAlbumActivity) getActivity()).edit();
				}
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume picks up changes made elsewhere and clears all selections.
		updateCollectionList();
	}

	private void updateCollectionList() {
		collectionLists = cManager.getCollList(dbHelper, "album");
		// A null list from getCollList is treated as empty.
		if (collectionLists == null) {
			collectionLists = new ArrayList<CollectionBean>();
		}
		isDelete = new ArrayList<Boolean>();
		for (int i = 0; i < collectionLists.size(); i++) {
			isDelete.add(false);
		}
		if (collectionLists.size() > 0) {
			failLayout.setVisibility(View.GONE);
		} else {
			failLayout.setVisibility(View.VISIBLE);
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 切换编辑状态，返回调用后是否在编辑状态；没有订阅时不进入
	 */
	public boolean setEdit() {
		// Leaving edit mode is always allowed. Entering needs at least one subscription.
		if (mIsOperate) {
			edite(false);
			return false;
		}
		if (collectionLists.size() <= 0) {
			CommUtils.showToast(getActivity(), "没有可编辑文件");
			return false;
		}
		edite(true);
		return true;
	}

	public void edite(boolean isEdite) {
		// Does nothing when already in the requested state.
		if (mIsOperate != isEdite) {
			// Entering edit mode starts with nothing selected.
			if (!mIsOperate) {
				select(false);
			}
			if (isEdite) {
				deleteText.setText("完成");
				deleteLayout.setContentDescription("点击退出编辑状态");
				deleteImage.setImageResource(R.drawable.edit_ok);
			} else {
				deleteText.setText("编辑");
				deleteLayout.setContentDescription("点击进行批量删除操作");
				deleteImage.setImageResource(R.drawable.col_delete);
			}
			mIsOperate = isEdite;
			mAdapter.notifyDataSetChanged();
		}
	}

	public void select(boolean isSelect) {
		for (int i = 0; i < isDelete.size(); i++) {
			isDelete.set(i, isSelect);
		}
		updateSelectState();
		mAdapter.notifyDataSetChanged();
	}

	public boolean isAllSelect() {
		// An empty list never counts as all selected, so the host's box stays unchecked.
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

	private int getSelectCount() {
		int count = 0;
		for (int i = 0; i < isDelete.size(); i++) {
			if (isDelete.get(i)) {
				count++;
			}
		}
		return count;
	}

	// 全选框和已选数在宿主上
	private void updateSelectState() {
		if (selectAllBt != null) {
			selectAllBt.setChecked(isAllSelect());
		}
		if (getActivity() instanceof MineCollectionAlbumActivity) {
			((MineCollectionAlbumActivity) getActivity()).updateSelectCount(getSelectCount());
		}
	}

	public void delete() {
		if (getSelectCount() <= 0) {
			CommUtils.showToast(getActivity(), getActivity().getResources().getString(R.string.mypage_nodata_edit));
			return;
		}
		new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("是否要删除所选的订阅")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						for (int i = 0; i < isDelete.size(); i++) {
							if (isDelete.get(i)) {
								CollectionBean bean = collectionLists.get(i);
								// 登录时记成待删除，同步时再删服务器上的
								if (UserManager.getInstance().isLogin()) {
									cManager.add(dbHelper, bean, "delete");
								} else {
									cManager.delete(dbHelper, bean.rid);
								}
							}
						}
						// Reloaded only after the loop, because the loop's indices refer to the
						// old list.
						updateCollectionList();
						CommUtils.showToast(getActivity(), R.string.Select_Del_Success);
						if (getActivity() instanceof MineCollectionAlbumActivity) {
							((MineCollectionAlbumActivity) getActivity()).exitEditState();
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	public void notifyDataSetChanged() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	// 当前播放的是否这个专辑的章节
	private boolean isPlaying(CollectionBean bean) {
		BaseListData data = PlayManager.getInstance().getPlayListData();
		if (data instanceof AlbumChaptersListData) {
			AlbumChaptersListData ad = (AlbumChaptersListData) data;
			// Matched by album id, so bean.rid must be non-null.
			return ad.album != null && bean.rid.equals(ad.album.id);
		}
		return false;
	}

	private class AlbumAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return collectionLists.size();
		}

		@Override
		public Object getItem(int position) {
			return collectionLists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.coll_album_edit_item, null);
				holder = new ViewHolder();
				holder.headImage = (ImageView) convertView.findViewById(R.id.headImage);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.subTitle = (TextView) convertView.findViewById(R.id.subTitle);
				holder.select = (ImageView) convertView.findViewById(R.id.select_button);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			CollectionBean bean = collectionLists.get(position);
			ImageLoader.getInstance().displayImage(bean.RadioLogo, holder.headImage, SolteTroApplication.getAlbumOption());
			holder.title.setText(bean.name);
			if (isPlaying(bean)) {
				holder.title.setTextColor(getResources().getColor(R.color.tab_sel));
			} else {
				holder.title.setTextColor(getResources().getColor(R.color.comm_list_title_text));
			}
			// Shows the author when it is non-empty, else the intro. author must be non-null.
			holder.subTitle.setText(bean.author.length() > 0 ? bean.author : bean.intro);
			if (mIsOperate) {
				holder.select.setVisibility(View.VISIBLE);
				holder.select.setImageResource(isDelete.get(position) ? R.drawable.comm_checkbox_checked
						: R.drawable.comm_checkbox_unchecked);
				holder.title.setContentDescription((isDelete.get(position) ? "点击取消选中" : "点击选中") + bean.name);
			} else {
				holder.select.setVisibility(View.GONE);
				holder.title.setContentDescription("点击进入专辑" + bean.name);
			}
			return convertView;
		}
	}

	private class ViewHolder {
		ImageView headImage;
		TextView title;
		TextView subTitle;
		ImageView select;
	}
}
