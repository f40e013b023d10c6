/*
 * Shows a forum web page whose URL and title arrive as intent extras. An empty URL is replaced by
 * the bundled 404 page, and a user who is not logged in gets a toast saying that posting and
 * replying need a login. onCreate configures the WebView, looks up the back and forward buttons,
 * loads the page and wires the buttons, and each step uses fields set before it. The hardware back
 * key walks the WebView history and closes the activity only when no history is left.
 */
package InternetRadio.all;

import InternetRadio.all.lib.BaseSecondFragmentActivity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.GetConf;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.PlayManager;
import cn.soltetro.utils.UserManager;

/**
 * 论坛网页页面
 */
public class SolteTro_Forum extends BaseSecondFragmentActivity {
    /** 当前页面对象 */
    SolteTro_Forum pList = this;

    private String actionPageURL ="";
    private String title = "";
    WebView ActionwebView;
    
    Button prevButton;
    Button nextButton;
    
	/**
	 * Skips the superclass call, so nothing is written to the bundle and a recreated page starts
	 * again from the intent extras.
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
        actionPageURL = getIntent().getStringExtra("internetradio.all.action_page");
        title = getIntent().getStringExtra("internetradio.all.action_title");
        // equals needs the extra to be present; an empty string selects the local error page
        // instead.
        if(actionPageURL.equals("")){
        	actionPageURL = "file:///android_asset/404.html";
        }
        initTitleBar();
        initWebView();
        initTitle();
        RunLoadWebView();
        // ListenerButton must follow initTitle, which assigns prevButton and nextButton.
        ListenerButton();
        if(UserManager.getInstance().isLogin() == false){
        	CommUtils.showToast(this, "您还没有登录,登录后可发帖、回复。");
        }
    }

    /**
     * 
     *初始化页面title
     */
    public void initTitle(){
    	setTitle(title);
    	
    	setEditBtnImage(R.drawable.collection_flush_1);
    	setEditBtnClickListenser(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActionwebView.reload();
				
			}
		});
        // The buttons keep their layout visibility; this class never hides or reveals them.
        prevButton = (Button)findViewById(R.id.ButtonPrev);

        nextButton = (Button)findViewById(R.id.ButtonNext);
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
					// With no history in that direction the tap does nothing, and no toast is
					// shown.
					if(ActionwebView.canGoBack()){
						ActionwebView.goBack();
					}
    		}
    	});

    	nextButton
    	.setOnClickListener(new Button.OnClickListener() {
    		@Override
    		public void onClick(View arg0) {
				if(ActionwebView.canGoForward()){
					ActionwebView.goForward();
				}
    		}
    	});

    }    
    
    @SuppressLint("SetJavaScriptEnabled")
	private void initWebView(){
        ActionwebView = (WebView)this.findViewById(R.id.webview);
        ActionwebView.getSettings().setJavaScriptEnabled(true);
        // Asset URLs are exempt from this setting, so the bundled 404 page still loads.
        ActionwebView.getSettings().setAllowFileAccess(false);
        ActionwebView.setHorizontalScrollBarEnabled(true);// 水平滚动条
        ActionwebView.setVerticalScrollBarEnabled(true); // 垂直滚动条
        ActionwebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        ActionwebView.setBackgroundColor(Color.TRANSPARENT);
        ActionwebView.setDownloadListener(new MyWebViewDownLoadListener());
        ActionwebView.setOnTouchListener(this) ;
    }

    public void RunLoadWebView (){
    	if(ActionwebView != null){
    		ActionwebView.loadUrl(actionPageURL);
    		// The WebViewClient is installed here rather than in initWebView. No WebChromeClient
    		// is set, so the title stays the one from the intent.
    		ActionwebView.setWebViewClient(new MyWebViewClient());
    	}
    	LogUtils.DebugLog("SolteTro_Action url: " + actionPageURL);
    }

    private String getUrl(){
    	String id = ((GeneralBaseData)PlayManager.getInstance().getCurPlayData()).id;
    	String para = null;
        try{
    		// The query carries the common parameters, chi from the current play item's id, an
    		// empty kwd, plt=android and log=1, with each value encoded. It is then passed through
    		// GetEncryptPara, and any exception yields null.
    		String params =  CommUtils.GetCommonParameter() + "&chi=" + CommUtils.ToEncoder(id) +
    		"&kwd="+CommUtils.ToEncoder("") + "&plt="+ CommUtils.ToEncoder("android") + "&log=" + CommUtils.ToEncoder("1");
            para = CommUtils.GetEncryptPara(params);
            
        }catch(Exception e){
            LogUtils.PST(e);
            return null;
        }
        String url = GetConf.getInstance().getDiscussAddress() + "?" + para;
        LogUtils.DebugLog("soltetro discuss url:" + url);
        return url;
    }

	public void ClearHistory() {
		if (ActionwebView != null) {
			LogUtils.d("*", "清除缓存");
			ActionwebView.clearHistory();
			// Passing true clears disk files as well as the memory cache, and clearHistory leaves
			// canGoBack false until the next navigation.
			ActionwebView.clearCache(true);
		}
	}	  
	
	
	@Override
	public boolean onDown(MotionEvent e) {
		return super.onDown(e);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed by returning true, either stepping back in the page history or
		// finishing; other keys go to the superclass.
		boolean Ret_ = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (ActionwebView.canGoBack()) {
            	ActionwebView.goBack();
            } else {
            	finish();
            }
		} else {
			Ret_ = super.onKeyDown(keyCode, event);
		}
		return Ret_;
	}
	
	 final class MyWebViewClient extends WebViewClient {
		/*
		 * 在加载要显示的url前会走到这里,每次准备转向都会走到这里,所以在这里处理比较合适.
		 * 返回true表示需要重新转向到url;返回false表示使用现在这个url进行加载.
		 */
		@Override
		 public boolean shouldOverrideUrlLoading(WebView view, String url) {
			 LogUtils.DebugLog("shouldOverrideUrlLoading:" + url);
			 // Loading here and returning true keeps every link inside this WebView.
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
			 // Unlike the activity page, a finished load changes no button visibility.
			 LogUtils.DebugLog("onPageFinished:" + url);			
		 }
		 @Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Any load error shows 404.html, whatever the screen orientation.
			ActionwebView.loadUrl("file:///android_asset/404.html");
		}
	 }

	private class MyWebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			Uri uri = Uri.parse(url);
			// Downloads are handed to another app through an ACTION_VIEW intent.
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}

	}
	
	 
}
