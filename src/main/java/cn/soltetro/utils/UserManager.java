/*
 * Keeps the app's login, phone/QQ binding, third-party login and chat profile state in one shared
 * instance, and mirrors it to disk. The constructor loads a UserStateData snapshot from
 * userstate.dat under the app base path. Most setters write the whole snapshot back at once.
 * setLogin also tells registered LoginStateInterface observers. Profile fetch, profile upload and
 * third-party login each build a fresh page object that delivers its result through the caller's
 * Handler. userCancel resets the fields, clears the state file and the stored registration info,
 * and logs out of the chat service.
 */
package cn.soltetro.utils;

import InternetRadio.all.lib.BaseFragment;
import InternetRadio.all.lib.BaseFragmentActivity;
import InternetRadio.all.lib.LoginStateInterface;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import cn.soltetro.protocol.UpLoginByThirdPartyData;
import cn.soltetro.protocol.UpUserInfoPage;
import cn.soltetro.protocol.UploadUserInfoData;
import cn.soltetro.protocol.UserInfoData;
import cn.soltetro.protocol.UserInfoPage;
import cn.soltetro.protocol.UserLoginByThirdPartyPage;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

//用户状态管理类(单例)
public class UserManager {
	/**
	 * Created lazily by getInstance and replaceable through setInstance.
	 */
	private static UserManager gInstance = null;
	
	private  UpUserInfoPage mUpUserInfoPage;//用于上传用户信息的对象
	
	private  UserLoginByThirdPartyPage loginPage;//用户登录到网站并返回数据的对象
	public UserInfoPage mUserInfoPage;//用户信息(个人信息初始化到设置界面)
	public int count = 0;//记录数据条数
	
	
	private boolean isLogin = false;// 登录状态
	/**
	 * Field initialisers run in order, so this starts as false. readData may then overwrite both
	 * values from the file.
	 */
	private boolean oldLoginState = isLogin;// 用来存储登陆状态
	
	private boolean isBind = false;// 手机号是否绑定状态
	private boolean isBindQQ = false;//是否绑定了QQ
	private boolean oldBindState = isBind;// 用来存储绑定状态

	private boolean isLoginByThird = false;//是否通过第三方登陆
	private String Token = "";//接受登录时相关的标示
	private String uID = "";//接受登录时相关的标示ID
	private String expires_in = "";//接受返回数据中标示过期的时间
	
	private String userName = null;// 登录用户
	private String password = null;// 登录密码
	
	private boolean isQQLogin = false;//是否是qq登录
	private boolean isSinaLogin = false;//是否是sina登录
	private boolean isWXLogin = false;//是否是微信登录
	
	private boolean myLoginByThird = false;//手机是正常注册登录还是第三方方式
	
	/**
	 * Persisted by reference inside the snapshot. userCancel replaces the list rather than
	 * clearing it.
	 */
	private ArrayList<UserInfoData> userInfoData = new ArrayList<UserInfoData>();//第三方登陆后返回的相关用户信息
	
	/**
	 * Notification walks a clone of this vector, so an observer that attaches or detaches during
	 * update does not disturb the loop.
	 */
	private Vector<LoginStateInterface> observersVector = new Vector<LoginStateInterface>();//登录状态观察者
	
	private boolean isChangeUserInfo = false;//用于标记用户信息更改
	
	public String head="";//用户头像地址
	public String openid="";//QQ用户openid
	public String qqtoken="";//QQ用户token
	public String qqName="";//QQ用户名称
	public String sex="";//QQ用户性别
	
	public String wxhead="";//微信用户头像地址
	public String wxopenid="";//微信用户openid
	public String wxtoken="";//微信用户token
	public String wxName="";//微信用户名称
	public String wxsex="";//微信用户性别
	
	//环信
	public String ChatPhoto="";//头像地址
	public String ChatName="";//用户名
	public String ChatSex ="";//用户性别
	
	
	
	
	/**
	 * The constructor is public, so instances can also exist outside the singleton. Each one loads
	 * the persisted state and keeps the field defaults when no object is loaded.
	 */
	public UserManager() {
		// 读取用户状态的各种参数
		readData();
	}

	/**
	 * Only the first call builds an instance and reads the file. Later calls return the same
	 * object.
	 */
	public static UserManager getInstance() {//(单例封装)
		if (gInstance == null) {
			gInstance = new UserManager();
		}
		return gInstance;
	}

	/**
	 * Passing null makes the next getInstance build a new instance and re-read the file.
	 */
	public static void setInstance(UserManager Instance) {
		gInstance = Instance;
	}
	
	/**
	 * Only the fields held in the snapshot are reloaded. isChangeUserInfo, count and the page
	 * objects keep their in-memory values.
	 */
	public void refreshData() {
		readData();
	}
	
	public boolean isLogin() {//用于登陆成功后更新手机UI用
		return isLogin;
	}
	
	
	public boolean isBind() {
		return isBind;
	}

	/**
	 * The previous value is saved before the overwrite so isLoginStateChange can compare. For
	 * example, true then setLogin(false) gives old=true, new=false, and a change. Observers are
	 * notified and the state is saved on every call, even when the value is unchanged.
	 */
	public void setLogin(boolean isLogin) {
		oldLoginState = this.isLogin;
		this.isLogin = isLogin;
		notifyObservers(isLogin);
		// 存储登录状态
		saveData();
	}
	
	/**
	 * 环信的退出
	 */
	public void setHXLogout(){
		if(EMChatManager.getInstance().isConnected()){//环信
			EMChatManager.getInstance().logout();
		}
	}
	/**
	 * 环信的登陆
	 */
	public void setHXLogin(final Context mContext){
		// Login runs only when both chat credentials are non-empty. The callback bodies are empty,
		// so success or failure has no effect here.
		if(!"".equals(CommUtils.getHXUserName())&&!"".equals(CommUtils.getHXUserPassword())){
			EMChatManager.getInstance().login(CommUtils.getHXUserName(), CommUtils.getHXUserPassword(), new EMCallBack() {//回调
				@Override
				public void onSuccess() {
				}

				@Override
				public void onProgress(int progress, String status) {

				}

				@Override
				public void onError(int code, String message) {
				}
			});
		}
	}
	
	/**
	 * oldBindState moves only on a real change. false→true sets old=false, and a repeated true
	 * leaves it false, so isBindStateChange stays true.
	 */
	public void setBind(boolean isBind) {
		if (isBind != this.isBind) {
			oldBindState = this.isBind;
			this.isBind = isBind;
			// 存储绑定状态
			saveData();
		}
	}

	/**
	 * oldLoginState is overwritten by every setLogin, so this reflects only the most recent call.
	 */
	public boolean isLoginStateChange() {
		return oldLoginState != isLogin;
	}

	public boolean isBindStateChange() {
		return oldBindState != isBind;
	}
	
	public boolean isMyLoginByThird() {
		return myLoginByThird;
	}

	public void setMyLoginByThird(boolean isMyLoginByThird) {
		this.myLoginByThird = isMyLoginByThird;
		// 存储绑定状态
		saveData();
	}
	
	/**
	 * 获取用户信息数据
	 * 
	 * @return
	 */
	public ArrayList<UserInfoData> getmUserInfoPageData() {
		// Never returns null. Before any getUserInfo call, a new empty list is returned.
		return (mUserInfoPage == null) ? new ArrayList<UserInfoData>()
				: mUserInfoPage.mData;
	}


	public ArrayList<UserInfoData> getUserInfoData() {
		return userInfoData;
	}

	public void setUserInfoData(ArrayList<UserInfoData> userInfoData) {
		this.userInfoData = userInfoData;
		// 存储
		saveData();
	}
	
	public boolean isQQLogin() {
		return isQQLogin;
	}

	public void setQQLogin(boolean isQQLogin) {
		this.isQQLogin = isQQLogin;
		// 存储
		saveData();
	}
	
	public boolean isWXLogin() {
		return isWXLogin;
	}

	public void setWXLogin(boolean b) {
		this.isWXLogin = b;
		// 存储绑定状态
		saveData();
	}

	// 获取用户信息(用户信息初始化到设置界面)
	public void getUserInfo(Handler handler,BaseFragmentActivity activity) {
		
		// Each call replaces the previous page. The result goes to the given handler, and
		// getmUserInfoPageData reads this page's mData.
		mUserInfoPage = new UserInfoPage(null, handler,activity);
		mUserInfoPage.setShowWaitDialogState(false);
		mUserInfoPage.refresh(null);
	}
	
	//修改用户信息(上传用户信息))
	public void UpUserInfo(Handler handler,UploadUserInfoData uploadData,BaseFragmentActivity activity) {
		
		// Replaces any earlier upload page. The outcome is delivered through the given handler.
		mUpUserInfoPage = new UpUserInfoPage(handler,activity);
		mUpUserInfoPage.setShowWaitDialogState(false);
		           mUpUserInfoPage.refresh(uploadData);
		
	}

	
	public String getToken() {
		return Token;
	}

	public void setToken(String token) {
		Token = token;
		// 存储绑定状态
		saveData();
	}
	public String getuID() {
		return uID;
	}

	public void setuID(String uID) {
		this.uID = uID;
		// 存储绑定状态
		saveData();
	}
	public String getExpires_in() {
		return expires_in;
	}

	public void setExpires_in(String expires_in) {
		this.expires_in = expires_in;
		// 存储绑定状态
		saveData();
	}

	
	/**
	 * Overrides the change-tracking baseline directly, so the next isBindStateChange compares
	 * against this value.
	 */
	public void setOldBindState(boolean oldBindState) {
		this.oldBindState = oldBindState;
		// 存储绑定状态
		saveData();
	}
	

	public void setOldLoginState(boolean oldLoginState) {
		this.oldLoginState = oldLoginState;
		// 存储绑定状态
		saveData();
	}
	
	
	
	public boolean isLoginByThird() {
		return isLoginByThird;
	}

	public void setLoginByThird(boolean isLoginByThird) {
		this.isLoginByThird = isLoginByThird;//标识是否是第三方登陆
		// 存储绑定状态
		saveData();
	}
	
	//用于标记用户信息更改
	public boolean isChangeUserInfo() {
		return isChangeUserInfo;
	}

	public void setChangeUserInfo(boolean isChangeUserInfo) {
		this.isChangeUserInfo = isChangeUserInfo;
		// 存储绑定状态
		saveData();
	}
	
	public boolean isSinaLogin() {
		return isSinaLogin;
	}

	public void setSinaLogin(boolean isSinaLogin) {
		this.isSinaLogin = isSinaLogin;
		// 存储
		saveData();
	}
	

	
	//从CommUtils中获得用户名
	public String getUserName() {
		// Credentials come from CommUtils. The userName and password fields are not read by this
		// method.
		return CommUtils.getUserName();
	}
	
	public String getUserPassword() {
		return CommUtils.getUserPassword();
	}

	
	public void userCancel() {//用户注销方法
		// Observers are notified and a snapshot is saved first. The remaining resets then happen
		// without saveData, and cancelData at the end replaces the file contents.
		setLogin(false);
		// Aligning the baseline with the new value makes isLoginStateChange return false after
		// logout.
		oldLoginState = isLogin;
		isBind = false;
		oldBindState = isBind;
		mUpUserInfoPage = new UpUserInfoPage(null, null);
		Token="";//接受登录时相关的标识
		uID = "";//接受登录时相关的标识ID
		expires_in = "";
		head = ""; openid = ""; qqtoken = ""; qqName = ""; sex = "";
		wxhead = ""; wxopenid = ""; wxtoken = ""; wxName = ""; wxsex = "";
		userInfoData = new ArrayList<UserInfoData>();//第三方登陆后返回的相关用户信息
		myLoginByThird = false;
		isQQLogin = false;
		isLoginByThird = false;
		isBindQQ = false;
		isSinaLogin = false;
		isWXLogin = false;
		ChatName="";
		ChatPhoto="";
		ChatSex="";
		cancelData();//清除状态文件
		CommUtils.WriteRegisterINFO("", "", "", "", "");//清除文件
		setHXLogout();
	}
	
	//根据第三方用户名密码等相关数据新建UpLoginByThirdPartyData对象,并新建UserLoginByThirdPartyPage
	//根据上面的UserLoginByThirdPartyPage对象发起刷新
	public void userLoginByThirdParty(SharedPreferences sp, Handler handler,
			BaseFragment context, String tpf, String ats, String uid) {
		// The fragment's activity is cast, so a host that is not a BaseFragmentActivity throws
		// ClassCastException here.
		loginPage = new UserLoginByThirdPartyPage(null, handler,
					(BaseFragmentActivity) context.getActivity());//实例化对象（其中包含有很多上传参数AccessPage）
				loginPage.setShowWaitDialogState(false);
				UpLoginByThirdPartyData param = new UpLoginByThirdPartyData();//定义上传的参数信息对象
				//将第三方数据保存到sp文件中。
				sp.edit().putString("tpf", tpf).commit();
				sp.edit().putString("ats", ats).commit();
				sp.edit().putString("uid", uid).commit();
				param.tpf = tpf;
				param.ats = ats;
				param.uid = uid;
				loginPage.refresh(param);//定义上传参数
	}

	/**
	 * Same flow as the fragment overload, but it takes the activity directly, so no cast is
	 * needed.
	 */
	public void userLoginByThirdParty(SharedPreferences sp, Handler handler,
			BaseFragmentActivity context, String tpf, String ats, String uid) {
		loginPage = new UserLoginByThirdPartyPage(null, handler,
				context);//实例化对象（其中包含有很多上传参数AccessPage）
			loginPage.setShowWaitDialogState(false);
			UpLoginByThirdPartyData param = new UpLoginByThirdPartyData();//定义上传的参数信息对象
			//将第三方数据保存到sp文件中。
			sp.edit().putString("tpf", tpf).commit();
			sp.edit().putString("ats", ats).commit();
			sp.edit().putString("uid", uid).commit();
			param.tpf = tpf;
			param.ats = ats;
			param.uid = uid;
			loginPage.refresh(param);//定义上传参数
}
	// 添加观察者
	public void attach(LoginStateInterface observer) {
		// Vector does not reject duplicates, so an observer attached twice is notified twice.
		// detach removes only one occurrence.
		observersVector.addElement(observer);
	}
	// 删除观察者
	public void detach(LoginStateInterface observer) {
		observersVector.removeElement(observer);
	}
	// 通知所有观察者
	public void notifyObservers(boolean islogin) {
		Enumeration<LoginStateInterface> enumeration = observers();
		while (enumeration.hasMoreElements()) {
			( enumeration.nextElement()).update(islogin);
		}
	}
	
	public Enumeration<LoginStateInterface> observers() {
		// The clone fixes the observer list at the moment notification starts.
		return ((Vector<LoginStateInterface>) observersVector.clone()).elements();
	}
	
	/**
	 * 获取登录返回的数据
	 * 
	 * @return
	 */
	public ArrayList<UserInfoData> getLoginPageData() {
		// Returns null before any third-party login, unlike getmUserInfoPageData, which returns an
		// empty list.
		return (loginPage == null) ? null
				: loginPage.mData;
	}
	public boolean isBindQQ() {
		return isBindQQ;
	}

	public void setBindQQ(boolean isBindQQ) {
		this.isBindQQ = isBindQQ;
		// 存储绑定状态
		saveData();
	}
	

	
	// 储存用户的状态
	public void saveData() {

		// A full snapshot is written on each call. isChangeUserInfo, count, userName, password and
		// the page objects are not part of it, so they do not survive a restart.
		UserStateData mStateData = new UserStateData();
		mStateData.isLogin = isLogin;
		mStateData.oldLoginState = oldLoginState;
		mStateData.isBind = isBind;
		mStateData.isBindQQ = isBindQQ;
		mStateData.oldBindState = oldBindState;
		mStateData.isLoginByThird=isLoginByThird;
		mStateData.Token=Token;
		mStateData.uID=uID;//接受登录时相关的标示ID
		mStateData.expires_in=expires_in;//接受登录时相关的接受返回数据中标示过期的时间
		mStateData.isQQLogin = isQQLogin;
		mStateData.isSinaLogin = isSinaLogin;
		mStateData.myLoginByThird = myLoginByThird;
		
		mStateData.head = head;
		mStateData.openid = openid;
		mStateData.qqtoken = qqtoken;
		mStateData.qqName = qqName;
		mStateData.sex = sex;
		
		
		mStateData.userInfoData = userInfoData;
		
		mStateData.wxhead = wxhead;
		mStateData.wxopenid = wxopenid;
		mStateData.wxtoken = wxtoken;
		mStateData.wxName = wxName;
		mStateData.wxsex = wxsex;
		mStateData.isWXLogin = isWXLogin;

		//环信
		mStateData.ChatName = ChatName;
		mStateData.ChatPhoto = ChatPhoto;
		mStateData.ChatSex = ChatSex;
		
		// The same file name is built in readData and cancelData, so all three must stay in step.
		String basepath = FileUtils.getAppBasePath();
		String fname = basepath + "userstate.dat";
		ObjectUtils.saveObjectData(mStateData, fname);
	}

	// 以对象的形式读取用户的状态
	public void readData() {
		String basepath = FileUtils.getAppBasePath();
		String fname = basepath + "userstate.dat";
		Object obj = ObjectUtils.loadObjectData(fname);
		// When the load returns null, every field keeps its current value. A non-null result is
		// cast to UserStateData.
		if (obj != null) {
			UserStateData mStateData = (UserStateData) obj;
			isLogin = mStateData.isLogin;
			oldLoginState = mStateData.oldLoginState;
			isBind = mStateData.isBind;
			isBindQQ = mStateData.isBindQQ;
			oldBindState = mStateData.oldBindState;
			isLoginByThird = mStateData.isLoginByThird;
			Token = mStateData.Token;
			uID = mStateData.uID;
			expires_in = mStateData.expires_in;
			isQQLogin = mStateData.isQQLogin;
			isSinaLogin = mStateData.isSinaLogin;
			myLoginByThird = mStateData.myLoginByThird;
			head = mStateData.head;
			openid = mStateData.openid;
			qqtoken = mStateData.qqtoken;
			qqName = mStateData.qqName;
			sex = mStateData.sex;
			userInfoData = mStateData.userInfoData;
			wxhead = mStateData.wxhead;
			wxopenid = mStateData.wxopenid;
			wxtoken = mStateData.wxtoken;
			wxName = mStateData.wxName;
			wxsex = mStateData.wxsex;
			ChatName=mStateData.ChatName;
			ChatPhoto=mStateData.ChatPhoto;
			ChatSex=mStateData.ChatSex;
			isWXLogin = mStateData.isWXLogin;
		}
	}
	//清除所有的状态
	public void cancelData() {
		String basepath = FileUtils.getAppBasePath();
		String fname = basepath + "userstate.dat";
		// Writes null to the state file, so a later readData loads nothing and keeps the current
		// field values.
		ObjectUtils.saveObjectData(null, fname);
	}

	public void setWxhead(String wxhead) {
		this.wxhead = wxhead;
		// 存储绑定状态
		saveData();
	}

	public void setWxopenid(String wxopenid) {
		this.wxopenid = wxopenid;
		// 存储绑定状态
		saveData();
	}

	public void setWxtoken(String wxtoken) {
		this.wxtoken = wxtoken;
		// 存储绑定状态
		saveData();
	}

	public void setWxName(String wxName) {
		this.wxName = wxName;
		// 存储绑定状态
		saveData();
	}

	public void setWxsex(String wxsex) {
		this.wxsex = wxsex;
		// 存储绑定状态
		saveData();
	}

	public void setChatPhoto(String chatPhoto) {
		ChatPhoto = chatPhoto;
		saveData();
	}

	public void setChatName(String chatName) {
		ChatName = chatName;
		saveData();
	}
	
	public void setChatSex(String chatSex) {
		// An empty string is ignored and keeps the previous value. A null argument throws
		// NullPointerException at equals.
		if(!chatSex.equals("")){
		ChatSex = chatSex;
		saveData();
		}
	}
}
