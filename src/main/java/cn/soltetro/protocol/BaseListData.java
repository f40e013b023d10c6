/*
 * Base for play lists: keeps the items in mList with the cursor playIndex and answers which item
 * is current, previous and next around that cursor.
 */
package cn.soltetro.protocol;

import java.io.Serializable;
import java.util.ArrayList;

public abstract class BaseListData implements Serializable {

	private static final long serialVersionUID = 2L;
	public int type;
	public ArrayList<GeneralBaseData> mList = new ArrayList<GeneralBaseData>();
	public int playIndex = 0;
	
	public MoreData moreData = null;
	
	public GeneralBaseData getCurPlayData() {
		GeneralBaseData r;
		// An out-of-range index is reset to 0 when items exist; an empty list yields a new
		// RadioData that is not added to mList.
		if(playIndex >= 0 && playIndex < mList.size()){
			r = mList.get(playIndex);
		}else if(mList.size() > 0){
			playIndex = 0;
			r = mList.get(playIndex);
		}else{
			r = new RadioData();
		}
		
		return r;
	}
	
	public GeneralBaseData getPrePlayData() {
		GeneralBaseData r = null;
		
		// At the first item i is -1, so null comes back; neither neighbour wraps around.
		int i = playIndex - 1;
		
		if(i >= 0 && i < mList.size()){
			r = mList.get(i);
		} 
		
		return r;
	}
	
	public GeneralBaseData getNextPlayData() {
		GeneralBaseData r = null;
		int i = playIndex + 1;
		if(i >= 0 && i < mList.size()){
			r = mList.get(i);
		} 
		
		return r;
	}
	
	public int getPlayIndex(GeneralBaseData data){
		// Uses the items' equals and returns the first match, or -1 when none matches.
		for(int i = 0; i < mList.size(); i++){
			if(mList.get(i).equals(data)){
				return i;
			}
		}
		return -1;
	}
}
