package InternetRadio.all.lib;

/**
 * SD卡状态观察者，SD卡插入或拔出时通知
 */
public interface SDCardStateInterface
{
	/**
	 * isAvailable gives the card's new state; true when it can be used.
	 */
	public void update(boolean isAvailable);
}
