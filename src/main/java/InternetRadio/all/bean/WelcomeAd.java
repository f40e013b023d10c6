package InternetRadio.all.bean;

import java.io.Serializable;

/**
 * 欢迎页广告：show_type 2 外链(系统浏览器)，4 内链(内置网页)，其余无广告。
 */
public class WelcomeAd implements Serializable {

	/**
	 * Kept fixed so stored copies still deserialize after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	public int show_type = 0;
	public String title = "";
	public String welcome_message = "";
	public String welcome_click = ""; // 点击广告打开的地址
	public String pic_url = ""; // 广告图片
}
