/*
 * Builds play lists of on-demand audio items, either from a server JSON object or from local file
 * listings. parse reads one logo and one presenter name, then turns each entry of the "aod" array
 * into an AodData appended to the inherited mList, stamping every item with those two values. The
 * static converters work on FileUtils.FileData entries: directory entries name the program, and
 * file entries become playable items. convertRecordListData instead yields a RecordListData of
 * RecordItemBean whose durations come from the file name or the media file.
 */
package cn.soltetro.protocol;

import InternetRadio.all.bean.RecordItemBean;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.FileUtils;
import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AodListData extends BaseListData {

	private static final long serialVersionUID = 2L;
	
	public String djName = "";
	public String programName = "";
	
	public ArrayList<DjData> dj = new ArrayList<DjData>();
	public DjData djData = new DjData();
	
	public AodListData() {
		this.type = 3;
	}
	
	public void parse(JSONObject jo){
		if(jo != null){
			String logo = JsonUtils.getString(jo, "logo");
			// Starts from the top-level name; when the first element of the "dj" array can be
			// read, its name replaces this one.
			String djName = JsonUtils.getString(jo, "name");
			//it is right that dj json object is jsonarray
			try {
				JSONArray jsonArray = JsonUtils.getJSONArray(jo, "dj");
				JSONObject jo1 = jsonArray.getJSONObject(0);
				djName = JsonUtils.getString(jo1, "name");
			} catch (JSONException djEx) {
				// A failed dj lookup is only logged, so the aod items below are still parsed.
				LogUtils.PST(djEx);
			}
			try {
				JSONArray jsonArray = JsonUtils.getJSONArray(jo, "aod");
				if(jsonArray != null && jsonArray.length() > 0){
					for(int i = 0; i < jsonArray.length(); i++){
						AodData item = new AodData();
						// The item is added before it is parsed, so an entry whose get throws
						// leaves an unfilled item in mList and ends the loop for the remaining
						// entries.
						mList.add(item);
						item.parse((JSONObject)jsonArray.get(i));
						// logo and djname are assigned after parse, so they override any values
						// parse itself set.
						item.logo = logo;
						item.djname = djName;
					}
				}
			} catch (JSONException ex) {
				LogUtils.PST(ex);
			}
		}
		printMe();
	}
	
	@Override
	public boolean equals(Object object) {
		boolean ret = false;
		if(object instanceof AodListData){
			AodListData tmp = (AodListData)object;
			// Two lists count as equal when their current items are equal, whatever their other
			// items are; getCurPlayData may reset playIndex on either side.
			ret = getCurPlayData().equals(tmp.getCurPlayData());
		}
		LogUtils.DebugLog(getClass().getName() + ".equals() " + ret);
		return ret;
	}
	
	private void printMe(){
		LogUtils.DebugLog("printMe " + getClass().getName());
	}
	
	/**
	 * Wraps a single item in a new list whose playIndex stays 0, so that item is current.
	 */
	public static BaseListData createListData(GeneralBaseData item){
		AodListData r = new AodListData();
		r.mList.add(item);
		return r;
	}
	
	/**
	 * 转换	ArrayList<FileUtils.FileData> 为 AodListData
	 * @param fileList 还原的数据
	 * @return 转换后的数据结构
	 */
	public static AodListData convertListData(ArrayList<FileUtils.FileData> fileList){
		AodListData aodListData = new AodListData();
		for (int i = 0; i < fileList.size(); i++) {
			FileUtils.FileData fileData = fileList.get(i);
			if(fileData.isPath){
				// Keeps the text after the last separator, so "/sdcard/radio/news" gives "news";
				// with several directory entries, the last one wins.
				aodListData.programName = fileData.filePath.substring(fileData.filePath.lastIndexOf(File.separator) + File.separator.length());
			}else {
				AodData data = new AodData();
				data.id = "";
				data.url = fileData.filePath;
				data.name = fileData.fileName;
				aodListData.mList.add(data);
			}
		}

		return aodListData;
	}
	
	public static RecordListData convertRecordListData(ArrayList<FileUtils.FileData> fileList){
		RecordListData aodListData = new RecordListData();
		for (int i = 0; i < fileList.size(); i++) {
			FileUtils.FileData fileData = fileList.get(i);
			// Directory entries are skipped here, so the record list holds only files.
			if(!fileData.isPath){
				RecordItemBean data = new RecordItemBean();
				data.id = fileData.filePath;
				data.name = CommUtils.getBackPlayName(fileData.fileName);
				data.showName = CommUtils.getBackPlayName(fileData.fileName);
				data.fileName = CommUtils.getBackPlayName(fileData.fileName);
				data.url = fileData.filePath;
				data.playbackPath = fileData.filePath;
				
				LogUtils.x("record data.url: " + data.url + " data.playbackPath " + data.playbackPath);
				if(CommUtils.existIgnoreCase(data.playbackPath, ".aac")){
					// the duration may be stored after the last '_' in the file name
					int num = data.playbackPath.lastIndexOf("_");
					// num > 0 excludes both "no underscore" (-1) and an underscore at index 0;
					// both fall back to reading the AAC file itself.
					if(num > 0){
						data.durationSec = CommUtils.convert2int(data.playbackPath.substring(num + 1, data.playbackPath.length()));
					}else{
						data.durationSec = CommUtils.getAACDuration(data.playbackPath);
					}
					
				}else if(CommUtils.existIgnoreCase(data.playbackPath, ".flv")){
					// Files that are neither .aac nor .flv keep the default durationSec.
					data.durationSec = CommUtils.getFlvDuration(data.playbackPath);
				}
				aodListData.mList.add(data);
			}
		}
		
		return aodListData;
	}
}
