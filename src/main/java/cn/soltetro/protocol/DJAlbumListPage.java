/*
 * Configures a page request for the getDjAlbumList action. The UpDjAlbumData parameter supplies
 * the extra request string, responses may be cached to file, and the base class receives message
 * codes 230, 231 and 232 for success, failure and unchanged data. parserJson turns the response's
 * JSON array into AlbumData objects, and setData stores that list as mData.
 */
package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DJAlbumListPage extends BaseProtocolPage{
	
	public static final int MSG_WHAT_OK = 230;
	public static final int MSG_WHAT_FAIL = 231;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 232;
	
	private static final long serialVersionUID = 1L;
	public ArrayList<GeneralBaseData> mData; // 列表数据。

	public DJAlbumListPage( String url, UpDjAlbumData param,  Handler handler, BaseFragmentActivity activity) {
		super(url, param, handler, activity);
		// mData has no initializer, so a list assigned while the super constructor runs is kept.
		// This check only creates an empty list when none was set.
		if (mData == null) {
			mData = new ArrayList<GeneralBaseData>();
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
	public String getActionName() {
		return "getDjAlbumList";
	}

	@Override
	public String getExtParam(Object param) {
		UpDjAlbumData upData = (UpDjAlbumData)param;
		// A null parameter produces an empty extra string.
		return upData != null ? upData.getUploadString() : "";
	}

	@Override
	public Object parserJson(byte[] result) {
		JSONArray jsonarr = getJsonArray(result);
		ArrayList<AlbumData> tmpData = null;
		// Returns null when the response has no JSON array. Otherwise it returns one AlbumData per
		// element, each added before parsing so positions match the array.
		if (jsonarr != null) {
			tmpData = new ArrayList<AlbumData>();
			for (int i = 0; i < jsonarr.length(); i++) {
				AlbumData data = new AlbumData();
				tmpData.add(data);
				JSONObject jsonObj = JsonUtils.getJsonArray(jsonarr, i);
				data.parse(jsonObj);
			}
		}
		return tmpData;
	}

	@Override
	void setData(Object result) {
		// Unchecked cast of the list from parserJson. A null result leaves mData null.
		mData = (ArrayList<GeneralBaseData>)result;
	}

	@Override
	public int getMsgWhatDataNotChange() {
		return MSG_WHAT_DATA_NOT_CHANGE;
	}
	
}
