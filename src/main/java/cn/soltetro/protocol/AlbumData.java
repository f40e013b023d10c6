/*
 * Holds an album record. Base fields come from GeneralBaseData, then album fields are read and
 * type is set to 6. Counts are kept as strings. listened_count_ keeps the raw listen count, and
 * listened_count and favorites_count are then replaced by CommUtils.getCount output for display.
 * collectionCount is the integer taken from the raw favorites count.
 */
package cn.soltetro.protocol;

import android.text.TextUtils;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;

import org.json.JSONObject;

/**
 * 专辑数据
 */
public class AlbumData extends GeneralBaseData {

    private static final long serialVersionUID = 1L;
    //author表示作者名
    public String author = "";
    public String comment_count = "0";
    public String listened_count = "0";
    //同 listened_count， 用于保存原始数据
    public String listened_count_ = "0";
    public String favorites_count = "0";
    public String chapters_count = "0";
    public String chapter_type = "";
    public String play_pic = "";

    public String sort_by = "";

    public int collectionCount = 0;
    
    public String uptime = "";
    public String upStatus = "";
    public String writer = "";

    @Override
    public void parse(JSONObject jo) {
        if (jo != null) {
            super.parse(jo);
            type = 6;
            author = JsonUtils.getString(jo, "author");
            chapter_type = JsonUtils.getString(jo, "chapter_type");
            comment_count = JsonUtils.getString(jo, "comment_count");
            listened_count = JsonUtils.getString(jo, "listened_count");
            favorites_count = JsonUtils.getString(jo, "favorites_count");
            chapters_count = JsonUtils.getString(jo, "chapters_count");
            play_pic = JsonUtils.getString(jo, "play_pic");
            
            // This copy must be taken before listened_count is reformatted below, or the raw value
            // would be lost.
            listened_count_ = listened_count;
            upStatus = JsonUtils.getString(jo, "up_status");
            writer = JsonUtils.getString(jo, "writer");
            // An empty up_status is replaced by a fixed default label, so upStatus is never empty
            // after parsing a non-null object.
            if (TextUtils.isEmpty(upStatus)) {
            	upStatus = "更新中";
            }
            sort_by = JsonUtils.getString(jo, "sort_by");
            // This must run before favorites_count is reformatted on the next lines, because the
            // display form may no longer parse as an integer.
            collectionCount = CommUtils.IntegerObject(favorites_count);

            listened_count = CommUtils.getCount(listened_count);
            favorites_count = CommUtils.getCount(favorites_count);
        }
        printMe();
    }

    private void printMe() {
        LogUtils.DebugLog("printMe " + this.getClass().getName());
        LogUtils.DebugLog("printMe author: " + author);
    }

	@Override
	public String getKey() {
		return null;
	}
}
