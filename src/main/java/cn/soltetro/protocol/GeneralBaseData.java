package cn.soltetro.protocol;

import InternetRadio.all.AlbumListActivity;
import InternetRadio.all.DJListActivity;
import InternetRadio.all.SecRecommendActivity;
import InternetRadio.all.SecSpecialListActivity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.NetUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Base of every list item the server sends. type tells the item kind (the values Action and the
 * subclasses set), and onClick opens the screen that kind leads to.
 */
public abstract class GeneralBaseData extends BaseData {

	/**
	 * Change only when the serialized form changes incompatibly; instances written under a
	 * different value fail to deserialize.
	 */
	private static final long serialVersionUID = 3L;

	public int type = 0;
	public int show_type = 0; // 非0为带图的分类项(NewCategoryData)
	public String logo = "";
	public String details_url = "";
	public String type_id = ""; // 所属分类id
	public String whereComeFrom = ""; // 点击统计的来源标记，如"SS"

	/**
	 * type and show_type are not read here; a subclass has to set type, as DJListData does, or
	 * onClick falls to the default and opens nothing.
	 */
	@Override
	public void parse(JSONObject jo) {
		if (jo != null) {
			super.parse(jo);
			logo = JsonUtils.getString(jo, "logo");
			details_url = JsonUtils.getString(jo, "details_url");
			type_id = JsonUtils.getString(jo, "type_id");
		}
	}

	public abstract String getKey();

	/**
	 * Opens what the item type leads to. Kinds with nothing to open do nothing.
	 */
	public void onClick(View v) {
		// Every branch needs a Context taken from the view, so a null view does nothing.
		if (v == null) {
			return;
		}
		Context context = v.getContext();
		LogUtils.DebugLog("GeneralBaseData.onClick type: " + type + " " + getClass().getName());
		// Where a branch checks the class, an item of another class with that type does nothing.
		switch (type) {
		case 1: // 分类：列出分类下的内容
		{
			// A fresh AlbumListData is built from this item's id, name and url, so any item kind
			// with type 1 can open the album list.
			AlbumListData d = new AlbumListData();
			d.id = id;
			d.name = name;
			d.url = url;
			startList(context, AlbumListActivity.class, AlbumListActivity.S_DATA, d);
			break;
		}
		case 2: // 电台
		case 9:
			if (this instanceof RadioData) {
				ActivityUtils.startPlayActivity(context, RadioListData.createListData((RadioData) this), 0, v, true);
			}
			break;
		case 3: // 节目：收听所属电台
			if (this instanceof ProgramData && ((ProgramData) this).radio != null) {
				ActivityUtils.startPlayActivity(context, RadioListData.createListData(((ProgramData) this).radio), 0, v, true);
			}
			break;
		case 4: // 主播
			if (this instanceof DjData) {
				ActivityUtils.startDjDetailsActivity(context, (DjData) this);
			}
			break;
		case 5: // 点播详情
			ActivityUtils.startAodDetailsActivity(context, this);
			break;
		case 6: // 专辑
			if (this instanceof AlbumData) {
				ActivityUtils.startAlbumDetailsActivity(context, (AlbumData) this);
			}
			break;
		case 7: // 章节详情：没有单独的详情页，在播放界面播放该章节
		case 8: // 播放章节
		{
			AlbumChaptersListData l = AlbumChaptersListData.createListData(this);
			// Only a ChaptersData with a non-null album replaces l.album; otherwise l keeps what
			// createListData gave it.
			if (this instanceof ChaptersData && ((ChaptersData) this).album != null) {
				l.album = ((ChaptersData) this).album;
			}
			ActivityUtils.startPlayActivity(context, l, 0, v, true);
			break;
		}
		case 10: // 播放点播
			ActivityUtils.startPlayActivity(context, AodListData.createListData(this), 0, v, true);
			break;
		case 11: // 播放专辑
			if (this instanceof AlbumDetailsPageData) {
				ActivityUtils.startPlayActivity(context, ((AlbumDetailsPageData) this).mData, 0, v, true);
			}
			break;
		case 12: // 外链：系统浏览器
			ActivityUtils.startWapBrowser(context, url);
			break;
		case 13: // 内链：内置网页
			ActivityUtils.startWebView(context, url, name);
			break;
		case 14: // 隐藏链接：后台访问一次
			hideRequest(url);
			break;
		case 15: // 自动下载安装包
			// Handled exactly like type 12: the url goes to the system browser.
			ActivityUtils.startWapBrowser(context, url);
			break;
		case 16: // 手动下载安装包：先确认
			confirmDownload(context, url, name);
			break;
		case 20: // 推荐页
		{
			UpRecommendTripleData d = new UpRecommendTripleData();
			// The item's id is sent as rtp for the recommend page.
			d.rtp = id;
			d.name = name;
			startList(context, SecRecommendActivity.class, SecRecommendActivity.RECOM_DATA, d);
			break;
		}
		case 24: // 主播列表
			// This item itself is the extra, with its tag when it is a DJListData.
			startList(context, DJListActivity.class, DJListActivity.S_DATA, this);
			break;
		case 30: // 专辑列表
			// Unlike type 1, the item itself is sent, not a rebuilt AlbumListData.
			startList(context, AlbumListActivity.class, AlbumListActivity.S_DATA, this);
			break;
		case 33: // 专题列表
		{
			Intent intent = new Intent(context, SecSpecialListActivity.class);
			intent.putExtra(SecSpecialListActivity.SID_DATA, id);
			intent.putExtra(SecSpecialListActivity.SID_Title, name);
			ActivityUtils.startActivity(context, intent);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * A "load" event runs the item's action when the page loads, as a tap would.
	 */
	public void onLoad(View v) {
		onClick(v);
	}

	/**
	 * The started activity has to read data back under the same key.
	 */
	private static void startList(Context context, Class<?> cls, String key, Serializable data) {
		Intent intent = new Intent(context, cls);
		intent.putExtra(key, data);
		ActivityUtils.startActivity(context, intent);
	}

	private static void hideRequest(final String url) {
		// An empty url sends nothing.
		if (TextUtils.isEmpty(url)) {
			return;
		}
		// Runs on its own thread because Android forbids network calls on the main thread; the
		// response is discarded.
		new Thread() {
			public void run() {
				NetUtils.GetHttpData(url, 10000, false);
			}
		}.start();
	}

	private static void confirmDownload(final Context context, final String url, String name) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		// Showing a dialog needs an Activity context; the view's context from onClick serves that.
		// Cancel only dismisses.
		new AlertDialog.Builder(context)
				.setTitle(TextUtils.isEmpty(name) ? "下载" : name)
				.setMessage("是否下载安装？")
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						ActivityUtils.startWapBrowser(context, url);
					}
				})
				.setNegativeButton("取消", null)
				.create().show();
	}
}
