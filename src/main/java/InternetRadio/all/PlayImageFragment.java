package InternetRadio.all;

import InternetRadio.all.lib.AdaptiveImageView;
import InternetRadio.all.lib.BaseFragment;
import InternetRadio.all.lib.SolteTroApplication;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.soltetro.protocol.AlbumChaptersListData;
import cn.soltetro.protocol.BaseListData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.utils.PlayManager;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 播放页中间的大图：当前播放内容的封面（章节没有图时用专辑图），
 * 同时把封面铺到播放页的背景图上。播放内容变化时自动刷新。
 */
public class PlayImageFragment extends BaseFragment implements PlayManager.IPlayInfoChangeCallback {

	private ImageView playLogo;
	private ViewPager mPager;
	private AdaptiveImageView allLayout;
	private String curLogo = null;

	public void setmPager(ViewPager pager) {
		mPager = pager;
	}

	/**
	 * Optional; while null only the centre image is updated.
	 */
	public void setAllLayout(AdaptiveImageView allLayout) {
		this.allLayout = allLayout;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.play_image_frament, null);
		playLogo = (ImageView) view.findViewById(R.id.play_logo);
		// Registered here and removed in onDestroyView, so callbacks arrive only while the view
		// exists.
		PlayManager.getInstance().addPlayInfoChangeCallback(this);
		// Reset so a new ImageView gets the image even when the logo has not changed.
		curLogo = null;
		refresh();
		return view;
	}

	private void refresh() {
		if (playLogo == null) {
			return;
		}
		GeneralBaseData cur = PlayManager.getInstance().getCurPlayData();
		if (cur != null) {
			// Read out by accessibility services in place of the image.
			playLogo.setContentDescription(cur.name);
		}
		String logo = getLogo();
		// 同一张图不重复加载
		if (logo.equals(curLogo)) {
			return;
		}
		curLogo = logo;
		ImageLoader.getInstance().displayImage(logo, playLogo, SolteTroApplication.getPlayImageOption());
		// The background is only replaced by a real logo, so an empty logo leaves the previous
		// background.
		if (allLayout != null && !TextUtils.isEmpty(logo)) {
			ImageLoader.getInstance().displayImage(logo, allLayout, SolteTroApplication.getPlayBackOption(getActivity()));
		}
	}

	/**
	 * The current item's logo, else the album logo when the list is an album's chapters, else "".
	 * Never null.
	 */
	private String getLogo() {
		PlayManager pm = PlayManager.getInstance();
		GeneralBaseData cur = pm.getCurPlayData();
		String logo = cur != null ? cur.logo : "";
		if (TextUtils.isEmpty(logo)) {
			BaseListData list = pm.getPlayListData();
			if (list instanceof AlbumChaptersListData && ((AlbumChaptersListData) list).album != null) {
				logo = ((AlbumChaptersListData) list).album.logo;
			}
		}
		return logo == null ? "" : logo;
	}

	@Override
	public void playInfoChanged() {
		refresh();
	}

	@Override
	public void playIndexChanged() {
		refresh();
	}

	@Override
	public void onDestroyView() {
		PlayManager.getInstance().removePlayInfoChangeCallback(this);
		// Makes refresh() a no-op for callbacks that arrive during teardown.
		playLogo = null;
		super.onDestroyView();
	}
}
