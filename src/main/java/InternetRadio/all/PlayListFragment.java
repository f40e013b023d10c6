package InternetRadio.all;

import InternetRadio.all.lib.BaseFragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soltetro.protocol.BaseListData;
import cn.soltetro.utils.PlayManager;

/**
 * 播放页上盖着的播放列表（专辑章节、点播、录音），点一项播放并关闭列表。
 * 宿主是NewPlayActivity。
 */
public class PlayListFragment extends BaseFragment {

	private ListView listView;
	private TextView titleName, subTitleName;
	private TextView close;
	private ImageView backImage;
	private PlayListPupupAdapter mAdapter;
	/**
	 * Kept so values set before the view exists are applied in onCreateView.
	 */
	private String title = "";
	private String subTitle = "";
	// 列表是否在前台，在前台时刷新要滚到正在播放的一项
	private boolean isShow = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.play_list_frament, null);
		listView = (ListView) view.findViewById(R.id.listView);
		titleName = (TextView) view.findViewById(R.id.titleName);
		subTitleName = (TextView) view.findViewById(R.id.subTitleName);
		close = (TextView) view.findViewById(R.id.close);
		backImage = (ImageView) view.findViewById(R.id.backImage);

		FragmentActivity act = getActivity();
		if (act instanceof NewPlayActivity) {
			// The host's bitmap when it has one, else the default play colour.
			Bitmap bg = ((NewPlayActivity) act).getBg();
			if (bg != null) {
				backImage.setImageBitmap(bg);
			} else {
				backImage.setBackgroundColor(getResources().getColor(R.color.play_bg_default));
			}
		}
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentActivity act = getActivity();
				if (act instanceof NewPlayActivity) {
					((NewPlayActivity) act).closeFragment();
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Taps before any playlist has been shown are ignored.
				if (mAdapter == null) {
					return;
				}
				// Plays the tapped position in the adapter's own list, then closes the overlay.
				PlayManager.getInstance().play(mAdapter.getDataList(), position, getActivity());
				FragmentActivity act = getActivity();
				if (act instanceof NewPlayActivity) {
					((NewPlayActivity) act).closeFragment();
				}
			}
		});
		setTitle(title);
		setSubTitle(subTitle);
		refreshAdapter();
		return view;
	}

	/**
	 * 播放列表换了就换adapter，否则只重画（正在播放项的颜色）
	 */
	public void refreshAdapter() {
		if (listView == null) {
			return;
		}
		BaseListData data = PlayManager.getInstance().getPlayListData();
		if (data == null) {
			// With no playlist the current adapter, if any, stays as it is.
			return;
		}
		// Compared by identity: only a different list object from PlayManager gets a new adapter;
		// changes inside the same object just redraw.
		if (mAdapter == null || mAdapter.getDataList() != data) {
			mAdapter = new PlayListPupupAdapter(getActivity(), data);
			listView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
		if (isShow) {
			// Scrolls only while shown; a hidden list keeps its position and setShow(true) catches
			// up.
			listView.setSelection(data.playIndex);
		}
	}

	/**
	 * Called by the host when the overlay is shown or hidden.
	 */
	public void setShow(boolean show) {
		isShow = show;
		if (show) {
			refreshAdapter();
		}
	}

	public void setTitle(String name) {
		title = name;
		if (titleName != null) {
			titleName.setText(name);
		}
	}

	public void setSubTitle(String name) {
		subTitle = name;
		if (subTitleName != null) {
			// 没有副标题就不占一行
			if (TextUtils.isEmpty(name)) {
				subTitleName.setVisibility(View.GONE);
			} else {
				subTitleName.setVisibility(View.VISIBLE);
				subTitleName.setText(name);
			}
		}
	}

	@Override
	public void onDestroyView() {
		if (backImage != null) {
			// Removes the background colour set in onCreateView.
			backImage.setBackgroundResource(0);
		}
		// Makes refreshAdapter() a no-op until the view is rebuilt.
		listView = null;
		super.onDestroyView();
	}
}
