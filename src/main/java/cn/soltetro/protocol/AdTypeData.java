package cn.soltetro.protocol;

import android.graphics.Bitmap;

/**
 * 广告图片（欢迎页用）。
 */
public class AdTypeData {

	public Bitmap ad_pic_no = null;
}
