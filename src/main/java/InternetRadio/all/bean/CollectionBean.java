/*
 * Collection entry that adds short-key fields (rid, rne, rtp and the like) to the inherited radio
 * item and converts to and from the protocol's RadioData and album data. The two factory methods
 * write the same id, name and logo into both the inherited Channel fields and the short fields, so
 * readers of either set get matching values.
 */
package InternetRadio.all.bean;

import cn.soltetro.protocol.AlbumChaptersListData;
import cn.soltetro.protocol.AlbumData;
import cn.soltetro.protocol.RadioData;

/**
 * 定栏目数据类需要和RadioData转换
 */
public class CollectionBean extends RadioItemBean {

	private static final long serialVersionUID = 1L;
	public String _id = "";
	public String id = "";
	/** 频道ID */
	public String rid = "";

	/** 频道名称 */
	public String rne = "";

	/** 频道URL */
	public String rul = "";

	/** 频道类型 radio album */
	public String rtp = "";
	
	/** 所属activity */
	public String act = "";
	
	/** 名称信息 */
	public String name = "";
	public String ename = "";
	/** 当前节目 */
	public String curact = "";
	
	/** 集数信息 */
	public String sn = "";// 最新集数
	public String lstact = "";// 上次查看的集数
	

	/**
	 * 定栏目数据类转RadioData
	 */
	public RadioData convertCollection2RadioData() {
		RadioData dData = null;
		// The id comes from rid, not the inherited ChannelID. A RadioLogo ending in "true" also
		// sets is_getgame_info; otherwise the same fields are copied.
		if (RadioLogo.endsWith("true")) {
			dData = new RadioData();
			dData.id = rid;
			dData.name = ChannelName;
			dData.url = ChannelAddress;
			dData.logo = RadioLogo;
			dData.is_getgame_info = true;
		} else {
			dData = new RadioData();
			dData.id = rid;
			dData.name = ChannelName;
			dData.url = ChannelAddress;
			dData.logo = RadioLogo;
		}
		return dData;
	}
	
	/**
	 * RadioData转定栏目数据类
	 */
	public static CollectionBean convertRadio2CollectionBean(
			RadioData dData) {
		CollectionBean dbDate = null;
		dbDate = new CollectionBean();
		// rtp records the source as "radio"; the album converter sets "album", so the two kinds
		// can be told apart.
		dbDate.rtp = "radio";
		dbDate.ChannelID = dData.id;
		dbDate.rid = dData.id;
		
		dbDate.ChannelName = dData.name;	
		dbDate.name = dData.name;
		
		dbDate.url = dData.url;
		dbDate.ChannelAddress = dData.url;
		
		dbDate.RadioLogo = dData.logo;
		return dbDate;
	}
	/**
	 * 专辑信息 转 定栏目数据类
	 */
	public static CollectionBean convertAlbum2CollectionBean(AlbumChaptersListData ad) {
		CollectionBean dbDate = new CollectionBean();
		// ad.album is cast to AlbumData for id, name, url and intro, while details_url, logo and
		// author are read without the cast. ChannelAddress gets the album's url and url gets its
		// details_url.
		dbDate.ChannelID = ((AlbumData) ad.album).id;
		dbDate.rtp = "album";
		
		dbDate.rid = ((AlbumData) ad.album).id;
		
		dbDate.name = ((AlbumData) ad.album).name;
		dbDate.ChannelName = ((AlbumData) ad.album).name;
		
		dbDate.ChannelAddress = ((AlbumData) ad.album).url;
		dbDate.url = ad.album.details_url;
		
		dbDate.RadioLogo = ad.album.logo;
		dbDate.Type = "album";
		
		dbDate.author = ad.album.author;
		
		dbDate.intro = ((AlbumData) ad.album).intro;
		return dbDate;
	}
	
}
