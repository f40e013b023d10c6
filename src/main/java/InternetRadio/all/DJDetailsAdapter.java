package InternetRadio.all;

import InternetRadio.all.lib.SolteTroApplication;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soltetro.protocol.AlbumData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.utils.CommUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 主播详情页的列表：showType 0 为一行简介，1 为主播的专辑。
 * 加载状态：-1 加载中，1 成功，其余失败；没有内容时显示一行状态。
 */
public class DJDetailsAdapter extends BaseAdapter {

	public static final int SHOW_INTRO = 0;
	public static final int SHOW_ALBUM = 1;

	private DJDetailsActivity mContext;
	private int showType = SHOW_INTRO;
	private ArrayList<GeneralBaseData> mDataList = new ArrayList<GeneralBaseData>();
	private String djMsg = "";
	/**
	 * Both load flags start at -1, so the status row shows the wait spinner until a setter reports
	 * a result.
	 */
	private int djLoadSuccess = -1;
	private int albumLoadSuccess = -1;

	public DJDetailsAdapter(DJDetailsActivity context) {
		mContext = context;
	}

	public void setShowType(int type) {
		showType = type;
	}

	public void setmDataList(ArrayList<GeneralBaseData> list) {
		// A null list becomes an empty one, so getCount and getItemViewType can call size()
		// without a null check.
		mDataList = list != null ? list : new ArrayList<GeneralBaseData>();
	}

	public void setDjMsg(String msg) {
		djMsg = msg;
	}

	public void setDjLoadSuccess(int success) {
		djLoadSuccess = success;
	}

	public void setAlbumLoadSuccess(int success) {
		albumLoadSuccess = success;
	}

	@Override
	public int getCount() {
		// Album rows appear only when album data exists; otherwise one row carries the intro or
		// the album load status.
		if (showType == SHOW_ALBUM && mDataList.size() > 0) {
			return mDataList.size();
		}
		// 简介，或专辑的加载状态
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Must agree with getCount: type 1 is only for real album rows, so the single status row
		// always uses the intro layout.
		return (showType == SHOW_ALBUM && mDataList.size() > 0) ? 1 : 0;
	}

	@Override
	public int getViewTypeCount() {
		// Both layouts are declared so a recycled view always carries the holder type that getView
		// casts its tag to.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == 1) {
			return getAlbumView(position, convertView);
		}
		IntroHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.dj_list_info_intro, null);
			holder = new IntroHolder();
			holder.intro = (TextView) convertView.findViewById(R.id.intro);
			holder.wait = (FrameLayout) convertView.findViewById(R.id.wait);
			convertView.setTag(holder);
		} else {
			holder = (IntroHolder) convertView.getTag();
		}
		// A non-empty intro counts as loaded even if the flag still says loading or failed.
		int state = showType == SHOW_INTRO ? djLoadSuccess : albumLoadSuccess;
		if (showType == SHOW_INTRO && !TextUtils.isEmpty(djMsg)) {
			state = 1;
		}
		if (state == -1) {
			holder.wait.setVisibility(View.VISIBLE);
			holder.intro.setText("");
		} else {
			holder.wait.setVisibility(View.GONE);
			if (showType == SHOW_INTRO) {
				if (state == 1) {
					holder.intro.setText(TextUtils.isEmpty(djMsg) ? "暂时没有简介信息" : djMsg);
				} else {
					holder.intro.setText("主播信息加载失败");
				}
			} else {
				holder.intro.setText(state == 1 ? "暂时没有专辑" : "专辑加载失败");
			}
		}
		return convertView;
	}

	private View getAlbumView(int position, View convertView) {
		AlbumHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.dj_album_item, null);
			holder = new AlbumHolder();
			holder.headImage = (ImageView) convertView.findViewById(R.id.headImage);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.subTitle = (TextView) convertView.findViewById(R.id.subTitle);
			holder.listened_count = (TextView) convertView.findViewById(R.id.listened_count);
			convertView.setTag(holder);
		} else {
			holder = (AlbumHolder) convertView.getTag();
		}
		// Position is inside mDataList here, since type 1 is only returned for a non-empty list
		// and getCount then equals its size.
		final GeneralBaseData data = mDataList.get(position);
		ImageLoader.getInstance().displayImage(data.logo, holder.headImage, SolteTroApplication.getAlbumOption());
		holder.title.setText(data.name);
		if (data instanceof AlbumData) {
			AlbumData album = (AlbumData) data;
			holder.subTitle.setText(album.intro);
			holder.listened_count.setText(CommUtils.getCount(album.listened_count));
		} else {
			holder.subTitle.setText(data.intro);
			holder.listened_count.setText("");
		}
		convertView.setContentDescription("点击进入专辑" + data.name);
		// Set on every bind because the view is recycled; the listener captures this row's data.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				data.onClick(v);
			}
		});
		return convertView;
	}

	private class IntroHolder {
		TextView intro;
		FrameLayout wait;
	}

	private class AlbumHolder {
		ImageView headImage;
		TextView title;
		TextView subTitle;
		TextView listened_count;
	}
}
