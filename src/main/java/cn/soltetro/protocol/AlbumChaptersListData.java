/*
 * Parses an album's chapter list from one JSON object. The object itself fills the album header,
 * and its "chapters" array becomes ChaptersData entries that all point to that same album. An
 * entry whose type is "more" becomes moreData instead of a list item. Equality is decided by
 * comparing current play items.
 */
package cn.soltetro.protocol;

import android.text.TextUtils;

import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumChaptersListData extends BaseListData{
	private static final long serialVersionUID = 3L;
	
	public AlbumData album = new AlbumData();
    
	public String refreshUrl = "";
	
	public AlbumChaptersListData() {
		super();
		type = 2;
	}
	
    public void parse(JSONObject jo)
    {
        if (jo != null){
			album.parse(jo);
			
			// moreData is reset on each parse, but mList is not cleared, so parsing twice appends
			// the chapters again. If several "more" entries appear, the last one wins.
			moreData = null;
			try {
				JSONArray jsonArray = JsonUtils.getJSONArray(jo, "chapters");
				if(null != jsonArray && jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject j = (JSONObject) jsonArray.get(i);
						String type = JsonUtils.getString(j, "type");
						if (!TextUtils.isEmpty(type) && type.equals("more")) {
            				moreData = new MoreData();
            				moreData.parse(j);
            			} else {
            				ChaptersData item = new ChaptersData();
            				mList.add(item);
            				item.parse(j);
            				item.album = album;
            			}
					}
				}
			} catch (JSONException e) {  
                LogUtils.PST(e);
			}
       }  
        printMe();
    }
	
	/**
	 * Two lists are equal when their current play items are equal, whatever else they contain.
	 */
	@Override
	public boolean equals(Object o) {
		boolean ret = false;
		if (o instanceof AlbumChaptersListData) {
			AlbumChaptersListData other = (AlbumChaptersListData)o;
			ret = getCurPlayData().equals(other.getCurPlayData());
		}
		LogUtils.DebugLog(getClass().getName() + ".equals() " + ret);
		return ret;
	}
	/**
	 * Wraps a single item in a new list, with the album left at its empty default.
	 */
	public static AlbumChaptersListData createListData(GeneralBaseData d) {
		AlbumChaptersListData result = new AlbumChaptersListData();
		result.mList.add(d);
		return result;
	}

    private void printMe(){
        LogUtils.DebugLog("printMe " + this.getClass().getName());
    }
}
