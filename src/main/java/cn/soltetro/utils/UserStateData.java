package cn.soltetro.utils;

import cn.soltetro.protocol.UserInfoData;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 用户登录状态，由UserManager整体存入 userstate.dat
 */
public class UserStateData implements Serializable {

	/**
	 * UserManager stores this object whole. Removing or retyping a field can leave userstate.dat
	 * unreadable despite the fixed UID.
	 */
	private static final long serialVersionUID = 1L;

	public boolean isLogin = false;// 登录状态
	public boolean oldLoginState = false;
	public boolean isBind = false;// 手机号是否绑定
	public boolean isBindQQ = false;// 是否绑定了QQ
	public boolean oldBindState = false;
	public boolean isLoginByThird = false;// 是否通过第三方登录
	public String Token = "";
	public String uID = "";
	public String expires_in = "";
	public boolean isQQLogin = false;
	public boolean isSinaLogin = false;
	public boolean isWXLogin = false;
	public boolean myLoginByThird = false;

	// QQ
	public String head = "";
	public String openid = "";
	public String qqtoken = "";
	public String qqName = "";
	public String sex = "";

	/**
	 * Elements are serialized with the object, so UserInfoData must be Serializable whenever the
	 * list is non-empty.
	 */
	public ArrayList<UserInfoData> userInfoData = new ArrayList<UserInfoData>();

	// 微信
	public String wxhead = "";
	public String wxopenid = "";
	public String wxtoken = "";
	public String wxName = "";
	public String wxsex = "";

	// 环信聊天
	public String ChatName = "";
	public String ChatPhoto = "";
	public String ChatSex = "";
}
