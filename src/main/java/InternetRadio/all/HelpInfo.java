/*
 * Shows the FAQ page in a WebView with JavaScript enabled, added to the RelativeLayoutAdView
 * container. The address comes from GetConf's FAQ setting, and the bundled help.html asset is
 * loaded instead when that setting is empty or when loading reports an error.
 */
package InternetRadio.all;

import InternetRadio.all.lib.BaseSecondFragmentActivity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import cn.soltetro.utils.GetConf;

public class HelpInfo extends BaseSecondFragmentActivity
{
	WebView HelpWebView = null;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_info);
		mCurActivityResId = R.id.menu_set;
		initTitleBar();
		
		HelpWebView = new WebView(this);
		HelpWebView.getSettings().setJavaScriptEnabled(true);
		HelpWebView.setHorizontalScrollBarEnabled(false);
		HelpWebView.setBackgroundColor(Color.TRANSPARENT);
		HelpWebView.setVerticalScrollBarEnabled(false);
		HelpWebView.requestFocusFromTouch();
		HelpWebView.setWebViewClient(new MyWebViewClient());
		
		String url = GetConf.getInstance().getFaq_pages();
		// An empty or null address falls back to the bundled asset.
		if (TextUtils.isEmpty(url)) {
			url = "file:///android_asset/help.html";
		}
		
		HelpWebView.loadUrl(url);
		
		
		RelativeLayout adlayout = (RelativeLayout)findViewById(R.id.RelativeLayoutAdView);
		adlayout.addView(HelpWebView);
		HelpWebView.setOnTouchListener(this); 
		setTitle("常见问题");
	}
	
	final class MyWebViewClient extends WebViewClient
	{
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Any load error replaces the page with the bundled asset.
			HelpWebView.loadUrl("file:///android_asset/help.html");
		}
	}
}
