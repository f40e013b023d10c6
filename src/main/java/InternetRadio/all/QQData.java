package InternetRadio.all;

/**
 * QQ用户信息，QQBind取到后随绑定一起保存
 */
public class QQData {
	/**
	 * Fields default to empty strings, not null, until filled.
	 */
	public String head = "";// 头像地址
	public String qqName = "";// 昵称
	public String sex = "";// male / female
}
