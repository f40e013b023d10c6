package InternetRadio.all.lib;

/**
 * 列表数据刷新完成的回调（下拉刷新据此收起头部）
 */
public interface refreshComplete
{
	/**
	 * Called when a refresh ends; the pull-down header collapses in response.
	 */
	public void complete();
}
