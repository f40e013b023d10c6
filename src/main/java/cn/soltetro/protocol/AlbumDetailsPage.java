package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 专辑详情的一页：专辑信息和该页章节（末尾可有"more"项）。
 * uptime is the album's last update time.
 */
public class AlbumDetailsPage extends BaseProtocolPage {

	private static final long serialVersionUID = 1L;

	public static final int MSG_WHAT_OK = 200;
	public static final int MSG_WHAT_FAIL = 201;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 202;

	public ArrayList<AlbumDetailsPageData> mData;
	public String uptime; // set during the super constructor too, so no initializer

	public AlbumDetailsPage(String url, UploadAlbumData upData, Handler handler,
			BaseFragmentActivity activity, boolean loadCache) {
		super(url, upData, handler, activity, loadCache);
		// No initializer, so the cached list set in the super constructor is kept; null means
		// there was no cache.
		if (mData == null) {
			mData = new ArrayList<AlbumDetailsPageData>();
		}
	}

	@Override
	public boolean supportCacheFile() {
		return true;
	}

	@Override
	public int getMsgWhatOk() {
		return MSG_WHAT_OK;
	}

	@Override
	public int getMsgWhatError() {
		return MSG_WHAT_FAIL;
	}

	@Override
	public int getMsgWhatDataNotChange() {
		return MSG_WHAT_DATA_NOT_CHANGE;
	}

	@Override
	public String getActionName() {
		return "getAlbumDetails";
	}

	@Override
	public String getExtParam(Object o) {
		return o != null ? ((UploadAlbumData) o).getUploadString() : "";
	}

	@Override
	public Object parserJson(byte[] bytes) {
		JSONArray array = getJsonArray(bytes);
		if (array == null) {
			return null;
		}
		ArrayList<AlbumDetailsPageData> ret = new ArrayList<AlbumDetailsPageData>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject jo = JsonUtils.getJsonArray(array, i);
			AlbumDetailsPageData item = new AlbumDetailsPageData();
			item.parse(jo);
			// uptime is read from each entry's top level and kept on its album, so setData can
			// take it from the first entry.
			item.mData.album.uptime = JsonUtils.getString(jo, "uptime");
			ret.add(item);
		}
		return ret;
	}

	@SuppressWarnings("unchecked")
	@Override
	void setData(Object o) {
		mData = (ArrayList<AlbumDetailsPageData>) o;
		// An empty page gives an empty uptime, not the previous one.
		uptime = (mData.size() > 0) ? mData.get(0).mData.album.uptime : "";
	}
}
