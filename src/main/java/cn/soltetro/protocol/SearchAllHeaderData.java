package cn.soltetro.protocol;

/**
 * 搜索汇总列表的栏目头：栏目名和该栏目的结果数。
 */
public class SearchAllHeaderData extends GeneralBaseData {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts at 0 until set.
	 */
	public int HowManyPigs = 0; // 结果数

	@Override
	public String getKey() {
		return null;
	}
}
