/*
 * Binds a QQ account to the app user. The activity gets a QQ session, reads the QQ profile,
 * uploads the QQ token to the app server and, on success, stores the account in UserManager.
 * onCreate creates the QQAuth and Tencent clients, starts a login when no session is valid, and
 * calls updateUserInfo. updateUserInfo turns the profile JSON into a QQData and posts it to
 * handler as getQQMessageSuccess, or posts getQQMessageFailed. The success case calls UpToken,
 * whose bindhandler handles the server reply and finishes the activity. handler must exist before
 * updateUserInfo runs, because the profile listener posts to it.
 */
package InternetRadio.all;

import InternetRadio.all.lib.SolteTroApplication;
import InternetRadio.all.lib.BaseSecondFragmentActivity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import cn.soltetro.protocol.FirstQQData;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.UserManager;

import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.weibo.android.api.StatusesAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class QQBind extends BaseSecondFragmentActivity {
	private static final String APP_ID="YOUR_QQ_APP_ID";
	private final String SCOPE = "get_simple_userinfo,get_info,add_weibo,add_t del_t,add_pic_t,get_repost_list,get_other_info get_fanslistget_idollist,add_idol,del_idol,add_share,check_page_fans";
	public	QQAuth mQQAuth;
	private SharedPreferences preferences;
	 private Tencent mTencent;
	 private Handler handler;
	 private UserInfo mInfo;
	/**
	 * Private what codes for handler. updateUserInfo posts exactly one of them after trying to
	 * parse the profile.
	 */
	private final int getQQMessageSuccess =	-103;
	private final int getQQMessageFailed = -104;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qq_activity);
		preferences = SolteTroApplication.mContext.getSharedPreferences("SolteTro", MODE_PRIVATE);
		mQQAuth = QQAuth.createInstance(APP_ID, this);
		 mTencent = Tencent.createInstance(APP_ID, QQBind.this);
		// With no valid session it logs in with scope "all", and success goes on to
		// updateUserInfo. With a valid session the updateUserInfo call below reads the profile.
		if(!mQQAuth.isSessionValid())//判断是否已经登录QQ
		{
			IUiListener listener = new IUiListener() {
				
				@Override
				public void onError(UiError arg0) {
					// A login error only shows a toast. onCancel does nothing, so the activity
					// stays open in both cases.
					LogUtils.ShowToast(QQBind.this, getString(R.string.LoginFaild), Toast.LENGTH_LONG);
				}
				
				@Override
				public void onComplete(Object arg0) {
					updateUserInfo();

				}
				
				@Override
				public void onCancel() {
					
				}
			};// 建立监听对象
			  mTencent.login(QQBind.this, "all", listener);// 登录
		}
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Drops messages once the activity is finishing, so no toast appears and no bind
				// starts after finish.
				if(QQBind.this == null || QQBind.this.isFinishing())
					return;
				switch (msg.what) {

		
				case getQQMessageFailed:
					LogUtils.ShowToast(QQBind.this, getString(R.string.LoginFaild), Toast.LENGTH_LONG);
					break;
				case getQQMessageSuccess:
					// msg.obj is the QQData built from the profile in updateUserInfo.
					UpToken((QQData)msg.obj);
					
					break;

				}
			}
		};
		

		updateUserInfo();
	}
	private void updateUserInfo() {
	    // Does nothing without a valid session. The login listener calls this method again once
	    // login completes.
	    if (mQQAuth != null && mQQAuth.isSessionValid()) {
	      IUiListener listener = new IUiListener() {

	        @Override
	        public void onError(UiError e) {
	         
	        }

	        @Override
	        public void onComplete(final Object response) {
	        	Message msg = new Message();
	          msg.obj = response;
	          msg.what = 0;
	        	handler.sendMessage(msg);

	  	        
	  			try {
	  				// The avatar uses figureurl_qq_2 and falls back to figureurl_qq_1 when that is
	  				// empty. getString throws when a key is missing, and that path posts
	  				// getQQMessageFailed instead.
	  				JSONObject json = (JSONObject)response;
	  				QQData data = new QQData();
	  				data.head = json.getString("figureurl_qq_2"); 
	  				if(TextUtils.isEmpty(data.head))
	  					data.head = json.getString("figureurl_qq_1"); 
	  				data.qqName = json.getString("nickname"); 
	  				// Every gender value other than 男 is stored as female.
	  				if(json.getString("gender")
	  						.equals("男"))
	  					data.sex = "male";
	  				else
	  					data.sex = "female"; 
	  			    Message msg1=	handler.obtainMessage();
	  			       msg1.obj = data; 
	  			      msg1.what = getQQMessageSuccess; 
	  			    handler.sendMessage(msg1);
	  			} catch (JSONException e) {
	  				LogUtils.PST(e);
	  				Message msg1=	handler.obtainMessage(); 
	  			      msg1.what = getQQMessageFailed; 
	  			    handler.sendMessage(msg1);
	  			}
	        }

	        @Override
	        public void onCancel() {

	        }
	      };
	      // The profile request uses mQQAuth's token, which the session check above guarantees is
	      // valid.
	      mInfo = new UserInfo(this, mQQAuth.getQQToken());
	      mInfo.getUserInfo(listener); 
	    }
	  }
	 
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Passes activity results to the Tencent SDK so it can finish the login started in
			// onCreate and call its listener.
			if (mTencent != null) {
				mTencent.onActivityResult(requestCode, resultCode, data);
			}
		}
		
		private boolean ready() {
			// Returns true only with a valid Tencent session and a non-null open id. When it
			// returns false it also shows a toast.
			boolean ready = mTencent.isSessionValid()
					&& mTencent.getOpenId() != null;
			if (!ready)
				Toast.makeText(this, "login and get openId first, please!",
						Toast.LENGTH_SHORT).show();
			return ready;
		}
	private void UpToken(final QQData data ) 
	{
		// The dialog is hidden only when bindhandler receives what 4.
		showWaitDialog("正在绑定...");

	    Handler bindhandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Only what 4 is acted on. arg1 0 means bound and -1 means failed; any other arg1
				// hides the dialog but leaves the activity open.
				if(msg.what == 4)
				{
					hideWaitDialog();
		        	if(msg.arg1==0)
		        	{
		            	CommUtils.showToast(QQBind.this, "绑定成功");
		            	// Copies the open id, access token and expiry seconds from the current QQ
		            	// token, and the profile fields from data, before marking QQ as bound.
		            	UserManager.getInstance(). openid= mQQAuth.getQQToken().getOpenId();
		    			UserManager.getInstance(). qqtoken = mQQAuth.getQQToken().getAccessToken();
		    			UserManager.getInstance(). setExpires_in(Long.toString(mQQAuth.getQQToken().getExpireTimeInSecond()));
		    			UserManager.getInstance(). head = data.head;
		    			UserManager.getInstance(). qqName = data.qqName;
		    			UserManager.getInstance(). sex = data.sex;
		    			// Optional extras in the reply: sina_friend_ids goes to
		    			// CommUtils.add_idol, and first_qqzone is parsed into a local FirstQQData.
		    			// A parse error only prints its stack trace.
		    			Bundle bundle = msg.getData();
		    			if(bundle != null)
		    			{
		    				String first_qqzone = bundle.getString("first_qqzone");
		    				String sina_friend_ids = bundle.getString("sina_friend_ids");
		    				if(!TextUtils.isEmpty(sina_friend_ids))
		    					CommUtils.add_idol(sina_friend_ids);
		    				if(!TextUtils.isEmpty(first_qqzone))
		    				{
		    					FirstQQData data = new FirstQQData();
		    					 try {
									data.parse(new JSONObject(first_qqzone));
								} catch (JSONException e) {
									e.printStackTrace();
								}
		    				}
		    			}
		    			UserManager.getInstance().setBindQQ(true);
		    			finish();
		            }
		        	else if(msg.arg1==-1)
		        	{
		        		// On failure the activity finishes first and the toast still shows, using
		        		// QQBind.this as its context.
		        		finish();
		        		 CommUtils.showToast(QQBind.this, "绑定失败,请重试");
		        	}
				}
			}
	    	
	    };
	    
	    String para1 = CommUtils.GetCommonParameter();
    	StatusesAPI statusApi = new StatusesAPI(null);
    	// Builds wpf=qq with ats, eid and uid taken from the access token, expiry seconds and open
    	// id, each passed through CommUtils.ToEncoder, followed by the common parameters.
    	String paraUpToken = "wpf=qq&ats="+(CommUtils.ToEncoder(mQQAuth.getQQToken().getAccessToken()))+"&eid="+(CommUtils.ToEncoder(Long.toString(mQQAuth.getQQToken().getExpireTimeInSecond())))+
    	"&uid="+(CommUtils.ToEncoder(mQQAuth.getQQToken().getOpenId()))+"&"+para1;
    	// Only this string goes through GetEncryptPara. The action and format parameters are added
    	// afterwards, outside the encrypted part.
    	String paraRealToken = CommUtils.GetEncryptPara(paraUpToken);
    	paraRealToken = "action=upUserWeiboAccessToken&"+paraRealToken+"&format=json";
    	LogUtils.DebugLog("up paraRealToken length ="+paraRealToken.length());
    	// bindhandler is created on the thread running UpToken, which is the thread handler
    	// delivers on, so the reply is handled there.
    	statusApi.userWeiboAccessToken(paraRealToken, bindhandler);
	}
}
