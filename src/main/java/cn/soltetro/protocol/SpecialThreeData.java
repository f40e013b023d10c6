/*
 * One row of a special list: SpecialListData appends the parsed items of that row to contentList.
 */
package cn.soltetro.protocol;

import java.io.Serializable;
import java.util.ArrayList;

public class SpecialThreeData implements Serializable {

	private static final long serialVersionUID = 1L;
	public ArrayList<GeneralBaseData> contentList = new ArrayList<GeneralBaseData>();
}
