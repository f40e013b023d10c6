package cn.soltetro.protocol;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 章节详情。
 */
public class ChapterDetailsPageData implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * chapter starts non-null, so readers need no null check even before parse runs.
	 */
	public ChaptersData chapter = new ChaptersData();

	public void parse(JSONObject jo) {
		chapter.parse(jo);
	}
}
