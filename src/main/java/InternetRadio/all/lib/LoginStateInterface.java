package InternetRadio.all.lib;

/**
 * 登录状态观察者，UserManager 在登录或注销后通知
 */
public interface LoginStateInterface
{
	public void update(boolean islogin);
}
