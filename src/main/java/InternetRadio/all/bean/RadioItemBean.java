/*
 * Plain data holder for one station or programme entry. Every String field defaults to empty, so
 * callers can trim, lowercase or compare them without null checks; only index starts as null, and
 * play_type starts at 0. Conversion to RadioData copies id, name, address and logo, and conversion
 * back fills only those four.
 */
package InternetRadio.all.bean;

import android.view.View;

import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.RadioData;

public class RadioItemBean extends GeneralBaseData {

	private static final long serialVersionUID = 1L;
	
	/** 频道ID */
	public String ChannelID = "";

	/** 频道名称 */
	public String ChannelName = "";
	
	/** 频道英文名称 */
	public String ChannelEnName = "";

	/** 频道歌曲信息 */
	public String ChannelContent = "";

	/** 频道地区 */
	public String ChannelAreas = "";

	/** 频道URL */
	public String ChannelAddress = "";

	/** 频道类型 */
	public String ChannelType = "";

	/** 频道人气 */
	public String ChannelHeat = "";

	/** 频道描述 */
	public String ChannelDesc = "";

	/** 采样率 */
	public String ChannelSampleRate = "";

	/** 比特率 */
	public String ChannelBitRate = "";

	/** 标记频道新老状态 */
	public String ChannelAreasNew = "";

	/** 频道分类信息 */
	public String ChannelSubName = "";

	/** 频道是否可用 */
	public String ChannelAvailable = "";

	/** 频道分类名称 */
	public String FMChannelName = "";

	/** 频道图标 */
	public String RadioLogo = "";

	/** 类型 */
	public String Type = "";


	/** 节目ID */
	public String ProgrammeID = "";

	/** 节目名称 */
	public String ProgrammeName = "";
	
	/** 节目英文名称 */
	public String ProgrammeEname = "";
	
	/** 节目开始时间 */
	public String ProgrammeStartTime = "";

	/** 节目结束时间 */
	public String ProgrammeEndTime = "";

	/** 当前日期 */
	public String CurrentDate = "";
	
	/**节目介绍*/
	public String program_intro = "";
	
	/**主持人信息 photo,intro name id*/
	public String dj_photo = "";
	
	public String dj_intro = "";

	public String dj_name = "";

	public String dj_id = "";
	
	public String RadioNum = "";
	
	public String show_type = "";
	public String pic_url = ""; //大图片
	public String link_url = "";//跳转连接
	public String hint_text = "";//提示文字
	public String author = ""; // 专辑作者
	public String intro = "";// 专辑介绍
	
	public String playTime = "";// 播放量
	
	public String isChat = "";// 是否是Chat
	
	public int play_type; // 播放的类型
	
	public String index;
    
    /**
	 * 电台信息 转 RadioData
	 */
	public static RadioData convert2RadioData(RadioItemBean ridBean) {
		// Delegates to the instance method, so ridBean must not be null.
		return ridBean.convert2RadioData();
	}

	/**
	 * 电台信息 转 RadioData
	 */
	public RadioData convert2RadioData() {
		RadioData dData = null;
		// The logo string doubles as a flag: a value ending in "true" also sets is_getgame_info on
		// the result.
		if (RadioLogo.endsWith("true")) {
			dData = new RadioData();
			dData.id = ChannelID;
			dData.name = ChannelName;
			dData.url = ChannelAddress;
			dData.logo = RadioLogo;
			dData.is_getgame_info = true;
		} else {
			dData = new RadioData();
			dData.id = ChannelID;
			dData.name = ChannelName;
			dData.url = ChannelAddress;
			dData.logo = RadioLogo;
		}
		return dData;
	}
	
	/**
	 * RadioData转电台信息
	 */
	public static RadioItemBean convert2RadioItemBean(
			RadioData dData) {
		// Only id, name, address and logo are filled; every other field keeps its empty default.
		RadioItemBean dbDate = null;
		dbDate = new RadioItemBean();
		dbDate.ChannelID = dData.id;
		
		dbDate.ChannelName = dData.name;	
		
		dbDate.ChannelAddress = dData.url;
		
		dbDate.RadioLogo = dData.logo;
		return dbDate;
	}

	@Override
	public String getKey() {
		// Returns no key, unlike RecordItemBean, which builds one from its path.
		return null;
	}
	
	@Override
	public void onClick(View v) {
		
	}
}
