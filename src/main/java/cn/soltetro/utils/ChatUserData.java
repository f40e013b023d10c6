package cn.soltetro.utils;

import java.io.Serializable;

/**
 * 聊天室成员资料，传给ChatUserDetailActivity显示
 */
public class ChatUserData implements Serializable {

	/**
	 * Kept fixed so serialized copies stay compatible after field edits.
	 */
	private static final long serialVersionUID = 1L;

	public String userHead = "";// 头像地址
	public String userName = "";
	public String userSex = "";// "male" 或 "female"
}
