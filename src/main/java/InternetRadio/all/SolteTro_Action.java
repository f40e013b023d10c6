/*
 * Shows an activity web page whose URL and title arrive as intent extras. onCreate reads the
 * extras, builds the title bar, configures the WebView, looks up the back and forward buttons,
 * loads the page and wires the buttons, and each step uses fields set by an earlier one.
 * MyWebViewClient keeps navigation inside the view, shows the back and forward buttons only when
 * history allows once a page finishes, and swaps in a bundled error page when a load fails.
 * MyWebChromeClient replaces the title with the page's own title.
 */
package InternetRadio.all;

import InternetRadio.all.lib.SolteTroApplication;
import InternetRadio.all.lib.BaseSecondFragmentActivity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.GetConf;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.PlayManager;

/**
 * 活动网页页面
 */
public class SolteTro_Action extends BaseSecondFragmentActivity {
    /** 当前页面对象 */
    SolteTro_Action pList = this;
    private String actionPageURL ="";
    private String title = "";
    ProgressWebView ActionwebView;

    Button prevButton;
    Button nextButton;
    
	/**
	 * Skips the superclass call, so nothing is written to the bundle and a recreated page is
	 * rebuilt from the intent extras.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState){
		// 不保存状态
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_action_main);
        mCurActivityResId = R.id.menu_set;
        // getStringExtra yields null for an absent extra.
        actionPageURL = getIntent().getStringExtra("internetradio.all.action_page");
        title = getIntent().getStringExtra("internetradio.all.action_title");
        initTitleBar();
        initWebView();
        initTitle();
        // ListenerButton must follow initTitle because it attaches listeners to the buttons that
        // initTitle looks up.
        RunLoadWebView();
        ListenerButton();
    }

    /**
     * 
     *初始化页面title
     */
    public void initTitle(){
    	// This is only the initial title; MyWebChromeClient overwrites it once the page reports
    	// its own title.
    	setTitle(title);
    	
    	setEditBtnImage(R.drawable.collection_flush_1);
    	setEditBtnClickListenser(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActionwebView.reload();
				
			}
		});
        prevButton = (Button)findViewById(R.id.ButtonPrev);

        nextButton = (Button)findViewById(R.id.ButtonNext);

        // Both buttons start hidden; onPageFinished reveals each one when the history allows.
        prevButton.setVisibility(View.GONE);

        nextButton.setVisibility(View.GONE);
    }
    	    
    private void ListenerButton()  {
    	View.OnTouchListener buttonOntouch = new View.OnTouchListener() {
    		@Override
    		public boolean onTouch(View v, MotionEvent event) {
    			switch(v.getId()){
    			case R.id.BtnBack:
    				if(event.getAction() == MotionEvent.ACTION_DOWN) {
    					CommUtils.setViewBackgroundResource(v, R.drawable.playbutton_ground);
    				}else if (event.getAction() == MotionEvent.ACTION_UP)
    				{
    					CommUtils.setViewBackgroundResource(v, R.drawable.background);
    				}
    				
    				break;
    			
    			}
    			return false;
    		}
    	};

    	prevButton
    	.setOnClickListener(new Button.OnClickListener() {
    		@Override
    		public void onClick(View arg0) {
					if(ActionwebView.canGoBack()){
						// Both buttons are hidden while the current page is left, and
						// onPageFinished restores them for the page that loads.
						prevButton.setVisibility(View.GONE);
						nextButton.setVisibility(View.GONE);
						ActionwebView.goBack();
					}else{
						CommUtils.showToast(SolteTro_Action.this, getString(R.string.back_Go_End));
					}
    		}
    	});

    	nextButton
    	.setOnClickListener(new Button.OnClickListener() {
    		@Override
    		public void onClick(View arg0) {
				if(ActionwebView.canGoForward()){
					prevButton.setVisibility(View.GONE);
					nextButton.setVisibility(View.GONE);
					ActionwebView.goForward();
				}else{
					CommUtils.showToast(SolteTro_Action.this, getString(R.string.next_Go_End));
				}
    		}
    	});

    }    
    
    @SuppressLint("SetJavaScriptEnabled")
	private void initWebView(){
        ActionwebView = (ProgressWebView)this.findViewById(R.id.webview);
        ActionwebView.getSettings().setJavaScriptEnabled(true);
        ActionwebView.getSettings().setAllowFileAccess(false);
        ActionwebView.setHorizontalScrollBarEnabled(true);// 水平滚动条
        ActionwebView.setVerticalScrollBarEnabled(true); // 垂直滚动条
        ActionwebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        ActionwebView.setBackgroundColor(Color.TRANSPARENT);
        ActionwebView.setDownloadListener(new MyWebViewDownLoadListener());
        ActionwebView.setOnTouchListener(this) ;

        ActionwebView.setWebViewClient(new MyWebViewClient());
        ActionwebView.setWebChromeClient(new MyWebChromeClient());

    }

    public void RunLoadWebView (){
    	if(ActionwebView != null){
    		// The decorated URL replaces actionPageURL, so the log below shows the address
    		// actually requested; a null view skips the load but still logs.
    		actionPageURL = CommUtils.addCommonParameter2Url(actionPageURL);
    		ActionwebView.loadUrl(actionPageURL);
    	}
    	LogUtils.DebugLog("SolteTro_Action url: " + actionPageURL);
    }

    private String getUrl(){
    	String id = ((GeneralBaseData)PlayManager.getInstance().getCurPlayData()).id;
    	String para = null;
        try{
    		// Builds the common parameters plus chi from the current play item's id, an empty kwd,
    		// plt=android and log=1, with each value encoded. The string is then passed through
    		// GetEncryptPara; any exception is logged and the method returns null.
    		String params =  CommUtils.GetCommonParameter() + "&chi=" + CommUtils.ToEncoder(id) +
    		"&kwd="+CommUtils.ToEncoder("") + "&plt="+ CommUtils.ToEncoder("android") + "&log=" + CommUtils.ToEncoder("1");
            para = CommUtils.GetEncryptPara(params);
            
        }catch(Exception e){
            LogUtils.PST(e);
            return null;
        }
        // Result has the form discussAddress?encrypted.
        String url = GetConf.getInstance().getDiscussAddress() + "?" + para;
        LogUtils.DebugLog("soltetro discuss url:" + url);
        return url;
    }

	public void ClearHistory() {
		if (ActionwebView != null) {
			LogUtils.d("*", "清除缓存");
			ActionwebView.clearHistory();
			// Passing true clears disk files as well as the memory cache.
			ActionwebView.clearCache(true);
		}
	}	  

	private  class MyWebChromeClient extends WebChromeClient  {
	
	    // 用网页标题作为页面标题
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// Runs each time a page reports a title, including the bundled error pages.
			setTitle(title);
		}
	
	 }	
	
	 final class MyWebViewClient extends WebViewClient {
		/*
		 * 在加载要显示的url前会走到这里,每次准备转向都会走到这里,所以在这里处理比较合适.
		 * 返回true表示需要重新转向到url;返回false表示使用现在这个url进行加载.
		 */
		@Override
		 public boolean shouldOverrideUrlLoading(WebView view, String url) {
			 LogUtils.DebugLog("shouldOverrideUrlLoading:" + url);
			 // Loading the URL here and returning true keeps every link inside this WebView
			 // instead of handing it to another app.
			 view.loadUrl(url);
			 return true;
		 }
		 @Override
		 public void onPageStarted(WebView view, String url, Bitmap favicon) {
			 LogUtils.DebugLog("onPageStarted:" + url);

			 super.onPageStarted(view, url, favicon);
		 }
		 
		 @Override
		 public void onPageFinished(WebView view, String url) {
			 super.onPageFinished(view, url);
			 LogUtils.DebugLog("onPageFinished:" + url);	
			 // Visibility follows the history when each page finishes: after following one link,
			 // back shows and forward hides; after going back once, forward shows too.
			 if(ActionwebView.canGoBack()){
					prevButton.setVisibility(View.VISIBLE);
				}else{
					prevButton.setVisibility(View.GONE);
				}
				if(ActionwebView.canGoForward()){
					nextButton.setVisibility(View.VISIBLE);
				}else{
					nextButton.setVisibility(View.GONE);
				}
		 }
		 
		 @Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);

			// false from getScreenOrientation loads 404_l.html, and true loads 404.html.
			if(!SolteTroApplication.getScreenOrientation()){
				ActionwebView.loadUrl("file:///android_asset/404_l.html");
			}else{
				ActionwebView.loadUrl("file:///android_asset/404.html");
			}
		}
	 }

	private class MyWebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// Downloads are not handled in-app; the URL goes out as an ACTION_VIEW intent for
			// another app to open.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}

	}
	
	 
}
