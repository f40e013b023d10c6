package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;

import java.io.Serializable;

/**
 * 聊天室成员：聊天室id、操作(query)。
 */
public class UpChatRoomMemberData implements Serializable {

	private static final long serialVersionUID = 1L;

	public String crd = "";
	public String cra = "";

	public String getUploadString() {
		// Both values pass through ToEncoder. Empty ones still appear, as "crd=".
		return "crd=" + CommUtils.ToEncoder(crd) + "&cra=" + CommUtils.ToEncoder(cra);
	}
}
