package cn.soltetro.utils;

import android.content.Context;

import java.io.File;

import cn.soltetro.protocol.UmengData;

/**
 * Not built on purpose: the server-given screen chain run while the phone is locked makes
 * analytics sessions that no user had. The members the screens call exist and do nothing;
 * nothing ever saves a chain (see README, "Not built").
 */
public class uMengShow {

	private static uMengShow gInstance = null;

	/**
	 * The context is neither used nor kept. This is not synchronized, but the instance has no
	 * state.
	 */
	public static uMengShow getInstance(Context context) {
		if (gInstance == null) {
			gInstance = new uMengShow();
		}
		return gInstance;
	}

	/**
	 * Does nothing for any data, null included.
	 */
	public void ShowUmeng(Context context, UmengData data) {
	}

	public void changeProp(Context context, UmengData data) {
	}

	public String getsavepath() {
		return FileUtils.getAppBasePath() + File.separator + "umeng.dat";
	}
}
