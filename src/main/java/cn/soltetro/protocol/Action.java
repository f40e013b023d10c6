/*
 * Models one action parsed from JSON: an event name, a "do" name mapped to an integer code, and a
 * typed data object built from the payload stored under that same name. parse must run first. It
 * sets event, _do and iData, and the onClick, onLoad and onLongClick methods then forward to iData
 * only when event matches. The static helpers run every action in a list against one view.
 */
package cn.soltetro.protocol;

import android.text.TextUtils;
import android.view.View;

import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class Action implements Serializable{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Compared against the JSON "event" field. The value "nothing" makes parse skip the "do" part
	 * entirely.
	 */
	public final static String EVENT_NOTHING = "nothing";
    public final static String EVENT_CLICK = "click";
    public final static String EVENT_LONG_CLICK = "long_click";
    public final static String EVENT_LOAD = "load";
    /**
     * These are the accepted "do" names. Each one is also the JSON key under which that action's
     * payload object is stored.
     */
    public final static String DO_GENERAL_LIST = "general_list";
    public final static String DO_RADIO_DETAILS = "radio_details";
    public final static String DO_PROGRAM_DETAILS = "program_details";
    public final static String DO_DJ_DETAILS = "dj_details";
    public final static String DO_AOD_DETAILS = "aod_details";
    public final static String DO_ALBUM_DETAILS = "album_details";
    public final static String DO_CHAPTER_DETAILS = "chapter_details";
    public final static String DO_CHAPTER_PLAY = "chapter_play";
    public final static String DO_RADIO_PLAY = "radio_play";
    public final static String DO_AOD_PLAY = "aod_play";
    public final static String DO_ALBUM_PLAY = "album_play";
    public final static String DO_OUT_LINK = "out_link";
    public final static String DO_IN_LINK = "in_link";
    public final static String DO_HIDE_LINK = "hide_link";
    public final static String DO_AUTO_APK_DOWNLOAD = "auto_apk_download";
    public final static String DO_MANUAL_APK_DOWNLOAD = "manual_apk_download";
    public final static String DO_RECOMMEND = "recommend";
    public final static String DO_ALBUM_LIST = "album_list";
    public final static String DO_RADIO_AREAS = "radio_areas";
    public final static String DO_RADIO_TYPES = "radio_types";
    public final static String DO_SPECIAL_LIST = "special_list";
    public final static String DO_DJ_LIST = "dj_list";

    /**
     * Codes returned by getActionDo. They are separate from the type values that parse assigns to
     * iData, which match these codes only for some actions.
     */
    public final static int I_DO_UNKNOW = 0;
    public final static int I_DO_GENERAL_LIST = 1;
    public final static int I_DO_RADIO_DETAILS = 2;
    public final static int I_DO_PROGRAM_DETAILS = 3;
    public final static int I_DO_DJ_DETAILS = 4;
    public final static int I_DO_AOD_DETAILS = 5;
    public final static int I_DO_ALBUM_DETAILS = 6;
    public final static int I_DO_CHAPTER_DETAILS = 7;
    public final static int I_DO_CHAPTER_PLAY = 8;
    public final static int I_DO_RADIO_PLAY = 9;
    public final static int I_DO_AOD_PLAY = 10;
    public final static int I_DO_ALBUM_PLAY = 11;
    public final static int I_DO_OUT_LINK = 12;
    public final static int I_DO_IN_LINK = 13;
    public final static int I_DO_HIDE_LINK = 14;
    public final static int I_DO_AUTO_APK_DOWNLOAD = 15;
    public final static int I_DO_MANUAL_APK_DOWNLOAD = 16;
    public final static int I_DO_RECOMMEND = 17;
    public final static int I_DO_ALBUM_LIST = 18;
    public final static int I_DO_RADIO_AREAS = 19;
    public final static int I_DO_RADIO_TYPES = 20;
    public final static int I_DO_SPECIAL_LIST = 21;
    public final static int I_DO_DJ_LIST = 22;

	/**
	 * The defaults mean an Action that was never parsed forwards nothing: event matches no
	 * constant and iData is null.
	 */
	public String event = "";
	public int _do = I_DO_UNKNOW;
	public GeneralBaseData iData = null;
	
	/**
	 * Returns true only when the call was forwarded to iData. A load event is forwarded here only
	 * for type 15, which parse assigns to auto APK downloads, so that download starts on load
	 * instead of waiting for a click.
	 */
	public boolean onClick(View v){
		boolean result = false;
        LogUtils.DebugLog("Action.onClick do: " + _do);
		if (null == iData) {
			return result;
		}
		if (event.equals(EVENT_CLICK)) {
			iData.onClick(v);
			result = true;
		} else if (event.equals(EVENT_LOAD)) {
			// 自动下载安装包在加载时即触发
			if (iData.type == 15) {
				iData.onClick(v);
				result = true;
			}
		}
		return result;
	}
	public void onLoad(View v) {
        LogUtils.DebugLog("Action.onLoad do: " + _do);
		if (event.equals(EVENT_LOAD) && iData != null) {
			iData.onLoad(v);
		}
	}
	/**
	 * A long-click event is forwarded to iData.onClick. The data object has no separate long-click
	 * entry in this code.
	 */
	public void onLongClick(View v) {
        LogUtils.DebugLog("Action.onLongClick do: " + _do);
		if (event.equals(EVENT_LONG_CLICK) && iData != null) {
			iData.onClick(v);
		}
	}
	
	/**
	 * When event is "nothing" or the do name is empty, _do and iData keep their previous values.
	 * An unrecognised name sets _do to 0 and iData to null.
	 */
	public void parse(JSONObject jo) {
		if (null != jo) {
			event = JsonUtils.getString(jo, "event");
			if (!event.equals(EVENT_NOTHING)) {
				String doName = JsonUtils.getString(jo, "do");
                LogUtils.DebugLog("Action do: " + doName);
				if (TextUtils.isEmpty(doName)) {
				} else {
					// The payload is read from a sibling key named after the action. For example,
					// {"event":"click","do":"radio_play","radio_play":{...}} parses the inner
					// object as RadioData.
					JSONObject doObj = JsonUtils.getJSONObject(jo, doName);
					_do = getActionDo(doName);
					switch (_do) {
					case I_DO_UNKNOW:
						iData = null;
						break;
					// Lists, areas and types all become CategoryData with type 1. Recommend, album
					// list, DJ list and special list get types 20, 30, 24 and 33, so these differ
					// from their _do codes.
					case I_DO_GENERAL_LIST:
					case I_DO_RADIO_AREAS:
					case I_DO_RADIO_TYPES:
						iData = new CategoryData();
						iData.parse(doObj);
						iData.type = 1;
						break;
					case I_DO_RADIO_DETAILS:
						iData = new RadioData();
						iData.parse(doObj);
						iData.type = 2;
						// For detail actions, the parsed url is copied into details_url so that
						// later code can find the detail page address there.
						iData.details_url = iData.url;
						break;
					case I_DO_PROGRAM_DETAILS:
						iData = new ProgramData();
						iData.parse(doObj);
						iData.type = 3;
						iData.details_url = iData.url;
						break;
					case I_DO_DJ_DETAILS:
						iData = new DjData();
						iData.parse(doObj);
						iData.type = 4;
						iData.details_url = iData.url;
						break;
					case I_DO_AOD_DETAILS:
						iData = new AodData();
						iData.parse(doObj);
						iData.type = 5;
						iData.details_url = iData.url;
						break;
					case I_DO_ALBUM_DETAILS:
						iData = new AlbumData();
						iData.parse(doObj);
						iData.type = 6;
						iData.details_url = iData.url;
						break;
					case I_DO_CHAPTER_DETAILS:
						iData = new ChaptersData();
						iData.parse(doObj);
						iData.type = 7;
						iData.details_url = iData.url;
						break;
					case I_DO_CHAPTER_PLAY:
						ChaptersData data2 =  new ChaptersData();
						data2.parse(doObj);
						iData = data2;
						iData.type = 8;
						break;
					case I_DO_RADIO_PLAY:
						RadioData data3 = new RadioData();
						data3.parse(doObj);
						iData = data3;
						iData.type = 9;
						break;
					case I_DO_AOD_PLAY:
						AodData data4 = new AodData();
						data4.parse(doObj);
						iData = data4;
						iData.type = 10;
						break;
					case I_DO_ALBUM_PLAY:
						AlbumDetailsPageData data5 = new AlbumDetailsPageData();
						data5.parse(doObj);
						iData = data5;
						iData.type = 11;
						break;	
					case I_DO_OUT_LINK:
						iData = new OutLinkData();
						iData.parse(doObj);
						iData.type = 12;
						break;
					case I_DO_IN_LINK:
						iData = new InLinkData();
						iData.parse(doObj);
						iData.type = 13;
						break;
					case I_DO_HIDE_LINK:
						iData = new HideLinkData();
						iData.parse(doObj);
						iData.type = 14;
						break;
					case I_DO_AUTO_APK_DOWNLOAD:
						AutoDownApkData data6 = new AutoDownApkData();
						data6.parse(doObj);
						iData = data6;
						iData.type = 15;
						iData.url = data6.url;
						break;
					case I_DO_MANUAL_APK_DOWNLOAD:
						ManualDownApkData data7 = new ManualDownApkData();
						data7.parse(doObj);
						iData = data7;
						iData.type = 16;
						iData.url = data7.url;
						break;
					case I_DO_RECOMMEND:
						CategoryRecommend data8 = new CategoryRecommend();
						data8.parse(doObj);
						iData = data8;
						iData.type = 20;
						iData.url = data8.url;
						break;
					case I_DO_ALBUM_LIST:
						iData = new AlbumListData();
						iData.parse(doObj);
						iData.type = 30;
						break;
					case I_DO_SPECIAL_LIST:
						CategoryRecommend data81 = new CategoryRecommend();
						data81.parse(doObj);
						iData = data81;
						iData.type = 33;
						iData.url = data81.url;
						break;
					case I_DO_DJ_LIST:
						iData = new DJListData();
						iData.parse(doObj);
						iData.type = 24;
						break;
					}
				}
			}
		}
        printMe();
	}
	
	/**
	 * Matching is exact and case-sensitive, and doName must not be null. An unmatched name is
	 * logged and yields I_DO_UNKNOW.
	 */
	public static int getActionDo(String doName){
		int ret = I_DO_UNKNOW;
		if (doName.equals(DO_GENERAL_LIST)) {
			ret = I_DO_GENERAL_LIST;
		} else if (doName.equals(DO_ALBUM_LIST)) {
			ret = I_DO_ALBUM_LIST;
		} else if (doName.equals(DO_RADIO_AREAS)) {
			ret = I_DO_RADIO_AREAS;
		} else if (doName.equals(DO_RADIO_TYPES)) {
			ret = I_DO_RADIO_TYPES;
		}else if (doName.equals(DO_RADIO_DETAILS)) {
			ret = I_DO_RADIO_DETAILS;
		} else if (doName.equals(DO_PROGRAM_DETAILS)) {
			ret = I_DO_PROGRAM_DETAILS;
		} else if (doName.equals(DO_DJ_DETAILS)) {
			ret = I_DO_DJ_DETAILS;
		} else if (doName.equals(DO_AOD_DETAILS)) {
			ret = I_DO_AOD_DETAILS;
		} else if (doName.equals(DO_ALBUM_DETAILS)) {
			ret = I_DO_ALBUM_DETAILS;
		} else if (doName.equals(DO_CHAPTER_DETAILS)) {
			ret = I_DO_CHAPTER_DETAILS;
		} else if (doName.equals(DO_CHAPTER_PLAY)) {
			ret = I_DO_CHAPTER_PLAY;
		} else if (doName.equals(DO_RADIO_PLAY)) {
			ret = I_DO_RADIO_PLAY;
		} else if (doName.equals(DO_AOD_PLAY)) {
			ret = I_DO_AOD_PLAY;
		} else if (doName.equals(DO_ALBUM_PLAY)) {
			ret = I_DO_ALBUM_PLAY;
		} else if (doName.equals(DO_OUT_LINK)) {
			ret = I_DO_OUT_LINK;
		} else if (doName.equals(DO_IN_LINK)) {
			ret = I_DO_IN_LINK;
		} else if (doName.equals(DO_HIDE_LINK)) {
			ret = I_DO_HIDE_LINK;
		} else if (doName.equals(DO_AUTO_APK_DOWNLOAD)) {
			ret = I_DO_AUTO_APK_DOWNLOAD;
		} else if (doName.equals(DO_MANUAL_APK_DOWNLOAD)) {
			ret = I_DO_MANUAL_APK_DOWNLOAD;
		} else if (doName.equals(DO_RECOMMEND)) {
			ret = I_DO_RECOMMEND;
		} else if (doName.equals(DO_SPECIAL_LIST)) {
			ret = I_DO_SPECIAL_LIST;
		} else if (doName.equals(DO_DJ_LIST)) {
			ret = I_DO_DJ_LIST;
		}
		else {
            LogUtils.DebugLog("getActionDo do: " + doName + " is not supported.");
		}
		return ret;
	}
	
	/**
	 * Every action is run, even after one returns true. The result is true if any action was
	 * forwarded, and false for a null list or a null view.
	 */
	public static boolean actionOnClick(ArrayList<Action> actionList, View v) {
		boolean result = false;
		if (null != actionList && v != null) {
            LogUtils.DebugLog("Action.actionOnClick size: " + actionList.size());
			for (int i = 0; i < actionList.size(); i++) {
				if (actionList.get(i).onClick(v)) {
					result = true;
				}
			}
		}
		return result;
	}
	public static void actionOnLoad(ArrayList<Action> actionList, View v) {
		if (null != actionList && v != null) {
            LogUtils.DebugLog("Action.actionOnLoad size: " + actionList.size());
			for (int i = 0; i < actionList.size(); i++) {
				actionList.get(i).onLoad(v);
			}
		}
	}
    
    private void printMe(){
        LogUtils.DebugLog("printMe " + this.getClass().getName());
		LogUtils.DebugLog("Action printMe event: " + this.event);
        LogUtils.DebugLog("Action printMe _do: " + this._do);
    }
}
