/*
 * Groups a card's background, title, subtitle and two corner items, each parsed from the JSON
 * child with the same name. After parsing, the corner_ne text passes through CommUtils.getCount.
 * When the background's first action has do code 17 or 21 and carries data, that data's name is
 * overwritten with the subtitle text.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class Content implements Serializable {

	private static final long serialVersionUID = 3L;
	
	public ContentBackground background = new ContentBackground();
	public ContentItem title = new ContentItem();
	public ContentItem subtitle1 = new ContentItem();
	public ContentItem corner_sw = new ContentItem();
	public ContentItem corner_ne = new ContentItem();

	public Content() {
		
	}

	public void parse(JSONObject jsonobj) {
		if (jsonobj != null) {
			background.parse(JsonUtils.getJSONObject(jsonobj, "background"));
			title.parse(JsonUtils.getJSONObject(jsonobj, "title"));
			subtitle1.parse(JsonUtils.getJSONObject(jsonobj, "subtitle1"));
			corner_sw.parse(JsonUtils.getJSONObject(jsonobj, "corner_sw"));
			corner_ne.parse(JsonUtils.getJSONObject(jsonobj, "corner_ne"));
			corner_ne.text = CommUtils.getCount(corner_ne.text);
			
			// Only the first background action is examined. This runs after subtitle1 is parsed so
			// its text is current, and the cast expects iData to be a GeneralBaseData for those
			// codes.
			if (background.actionList.size() > 0) {
				Action d = background.actionList.get(0);
				if (d.iData != null 
				&& (d._do == 17 || d._do == 21)) {
					((GeneralBaseData) d.iData).name = subtitle1.text;
				}
			}
			
			// Unlike the item parsers, this logs only for non-null input.
			printMe();
		}
	}
	
	private void printMe() {
		LogUtils.DebugLog("printMe " + this.getClass().getName());
	}

}
