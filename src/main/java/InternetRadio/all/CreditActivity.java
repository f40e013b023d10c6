package InternetRadio.all;

import InternetRadio.all.lib.BaseSecondFragmentActivity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.soltetro.utils.LogUtils;

/**
 * 积分商城网页。extras："url" 商城地址，"navColor" 标题栏颜色，"titleColor" 标题文字颜色（#rrggbb）
 */
public class CreditActivity extends BaseSecondFragmentActivity {

	private WebView mWebView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		initTitleBar();
		setTitle(getString(R.string.mine_mall_str));

		String url = getIntent().getStringExtra("url");
		String navColor = getIntent().getStringExtra("navColor");
		String titleColor = getIntent().getStringExtra("titleColor");
		try {
			if (!TextUtils.isEmpty(navColor)) {
				// Color.parseColor throws on a bad format. The nav colour is applied first, so a
				// bad titleColor still keeps a valid nav colour.
				setTitleBackgoundColor(Color.parseColor(navColor));
			}
			if (!TextUtils.isEmpty(titleColor) && mTitleView != null) {
				mTitleView.setTextColor(Color.parseColor(titleColor));
			}
		} catch (IllegalArgumentException e) {
			// 颜色格式不对时用默认颜色
			LogUtils.PST(e);
		}

		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// The page gets no access to local files.
		mWebView.getSettings().setAllowFileAccess(false);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 商城内的链接都在本页打开
				view.loadUrl(url);
				// True because the URL was already loaded above.
				return true;
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				// An empty title keeps the current one.
				if (!TextUtils.isEmpty(title)) {
					setTitle(title);
				}
			}
		});
		// Without a url the page stays blank.
		if (!TextUtils.isEmpty(url)) {
			mWebView.loadUrl(url);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键先在商城页面里后退
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		if (mWebView != null) {
			// The WebView is destroyed before super.onDestroy.
			mWebView.destroy();
		}
		super.onDestroy();
	}
}
