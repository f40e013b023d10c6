package InternetRadio.all.lib;

/**
 * 列表头部滚动时通知标题栏的接口
 * alpha runs from 0 (header fully shown) to 1 (header scrolled away); the title bar fades with it.
 */
public interface ListViewHeaderInterface
{
	public void upDateTitleLayoutBack(float alpha);
}
