/*
 * Row model for the search list: type selects one of the three row kinds declared below, and
 * title1 to title8 hold that row's text, all empty by default.
 */
package InternetRadio.all.bean;

/**
 *  搜索列表的item数据
 */
public class SearchListItemData {
	
	public static final int HotSeach = 0 ;
	public static final int Title = 1 ;
	public static final int History = 2 ;
	
	public int type = 0 ;
	
	public String title1 = "" ;
	public String title2 = "" ;
	public String title3 = "" ;
	public String title4 = "" ;
	public String title5 = "" ;
	public String title6 = "" ;
	public String title7 = "" ;
	public String title8 = "" ;
	
}
