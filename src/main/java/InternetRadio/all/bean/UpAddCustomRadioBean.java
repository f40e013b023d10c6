package InternetRadio.all.bean;

/**
 * 用户自建电台，以gson转为JSON上传。
 */
public class UpAddCustomRadioBean {

	/**
	 * Field names become the JSON keys, so renaming one changes what is uploaded.
	 */
	public String id = "";
	public String name = "";
	public String url = "";
}
