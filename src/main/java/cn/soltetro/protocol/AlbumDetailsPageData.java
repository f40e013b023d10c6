/*
 * Represents an album play target. parse passes the same JSON to the base parser and to an
 * AlbumChaptersListData, then copies the album's id, name, url, intro, details URL and logo onto
 * itself. getPlayIndex delegates to that list to find where a chapter sits.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.LogUtils;

import org.json.JSONObject;

public class AlbumDetailsPageData extends GeneralBaseData {
    private static final long serialVersionUID = 2L;
    public AlbumChaptersListData mData = new AlbumChaptersListData();
	public void parse(JSONObject jo) {
		if (jo != null) {
			super.parse(jo);
			mData.parse(jo);
			AlbumData album = mData.album;
			id = album.id;
            name = album.name;
            url = album.url;
            intro = album.intro;
            introduction = album.introduction;
            details_url = album.details_url;
            logo = album.logo;
		}
		printMe();
	}

    private void printMe() {
        LogUtils.DebugLog("printMe " + this.getClass().getName());
    }
	
	public int getPlayIndex(ChaptersData d) {
		return mData.getPlayIndex(d);
	}
	
	@Override
	public String getKey() {
		return null;
	}

}
