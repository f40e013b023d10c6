/*
 * Builds and posts a Weibo status describing what is currently playing. sendWeiboMessage starts a
 * worker thread that calls initImageView, which picks an init method by PlayManager's play type to
 * fill the static name, intro, shareUrl and logo fields. getParams then reads those fields
 * together with the UserManager token and user id. openUrl encodes the parameters, POSTs them with
 * a client from getNewHttpClient and returns the body through read. Because the four fields are
 * static and shared between calls, the init step must run before getParams on the same path.
 */
package cn.soltetro.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.soltetro.protocol.ChaptersData;
import cn.soltetro.protocol.RadioDetailsPageData;

import com.weibo.android.ui.LoginSina;
import com.weibo.net.Utility;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboParameters;
import com.weibo.sdk.android.WeiboException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.IllegalFormatException;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享weibo工具类
 */
public class ShareWeiBoUtils {

	/**
	 * Endpoint for posting a status with a picture URL; sendWeiboMessage passes it to openUrl.
	 */
	public static String url = Weibo.SERVER + "statuses/upload_url_text.json";
	/**
	 * These four fields are written only by the init methods and read by getParams; they keep
	 * their last values between calls.
	 */
	private static String name;// 加载出来的名字	
	private static String intro;// 加载出来描述 
	private static String shareUrl;// 加载出来shareUrl
	private static String logo;// 加载出来的图片
	
	// 加载播放数据
	private static void initImageView() {
		PlayManager pm = PlayManager.getInstance();
		int play_type = pm.getPlayType();
		// Types 1 to 5 each select one init method; any other type leaves the fields as the
		// previous call set them.
		switch (play_type) {
		case 1: // 电台
			initRadioData();
			break;
		case 2: // 专辑
			initAlbumData();
			break;
		case 3: // 点播列表
			initAodListData();
			break;
		case 4: // 录音
			initRecordData();
			break;
		case 5: // 节目
			initProgramData();
			break;
		}
	}

	private static void initProgramData() {
		PlayManager pManager = PlayManager.getInstance();
		// The play list data is cast to RadioDetailsPageData, so this branch expects type 5 play
		// lists to hold that class; a missing radio entry blanks the text fields, but the share
		// link is still taken from the current item.
		RadioDetailsPageData rpd = (RadioDetailsPageData) pManager.getPlayListData();
		if (rpd.radio != null) {
			name = rpd.radio.name;
			logo = rpd.radio.logo;
			intro = rpd.radio.intro;
		} else {
			name = "";
			logo = "";
			intro = "";
		}
		shareUrl = pManager.getCurPlayData().share_play_url;;
	}
	private static void initRecordData() {		
		// Blank fields mean an empty name, so getParams returns null and nothing is posted for
		// recordings.
		name = "";		
		intro = "";
		logo = "";
		shareUrl = "";
	}
	private static void initAodListData() {		
		// As for recordings, the empty name stops the post in getParams.
		name = "";		
		intro = "";
		logo = "";
		shareUrl = "";		
	}

	private static void initAlbumData() {
		PlayManager pManager = PlayManager.getInstance();
		
		// The current item is cast to ChaptersData, so album playback is expected to hold that
		// class.
		ChaptersData cd = (ChaptersData) pManager.getCurPlayData();
		if (cd.album != null) {
			name = cd.album.name;
			logo = cd.album.logo;
			// The intro falls back to introduction only when intro is exactly the empty string,
			// then is shortened; e.g. intro "" and a 70-char introduction give its first 57 chars
			// plus "...".
			intro = getLenghtString("".equals(cd.album.intro) ? cd.album.introduction : cd.album.intro);
			shareUrl = cd.album.share_play_url;
		} else {
			name = "";
			intro = "";
			shareUrl = "";
			logo = "";
		}		
	}

	private static void initRadioData() {
		PlayManager pManager = PlayManager.getInstance();

		name = pManager.getCurPlayData().name;
		logo = pManager.getCurPlayData().logo;
		intro = getLenghtString(pManager.getCurPlayData().intro);
		shareUrl = pManager.getCurPlayData().share_play_url;
	}

	// 长度超过61时截取前57个字符并加省略号
	protected static String getLenghtString(String subTitle) {
		// Strings longer than 61 chars become their first 57 chars plus three dots, 60 in all;
		// e.g. length 62 gives 60, while length 61 comes back unchanged. A null argument throws
		// NullPointerException.
		return subTitle.length() > 61 ? subTitle.substring(0, 57) + "..." : subTitle;
	}
	
	/**
	 * 在子线程中发送一条微博
	 */
	public static void sendWeiboMessage(final Context context){
		
		// The network call runs off the calling thread; openUrl's result is discarded and a
		// WeiboException is only printed, so the caller gets neither a result nor an error.
		new Thread() {
			public void run() {
				super.run();				
				try {
					initImageView();
					WeiboParameters params = getParams();
					if (params != null){						
						openUrl(context, url, params);					
					}
				} catch (WeiboException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	/**
	 * 获取微博要发送的参数集
	 * @return 未登录或没有名字时为null
	 */
	private static WeiboParameters getParams(){
		WeiboParameters parameters = null;
		String token = UserManager.getInstance().getToken();
		String uId = UserManager.getInstance().getuID();
		// Only whether the token is empty shows in the log; its value is masked.
		Log.d("", "yhj:token:" + (TextUtils.isEmpty(token) ? "" : "***"));
		Log.d("", "yhj:uId:" + uId);
		Log.d("", "yhj:name:" + name);
		// Token, user id and name must all be non-empty, otherwise null is returned and no request
		// is made.
		if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(uId) && !TextUtils.isEmpty(name)) {
			parameters = new WeiboParameters();
			
			parameters.add("source", LoginSina.CONSUMER_KEY);
			parameters.add("access_token", token);
			Date currentDate = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String time = sdf.format(currentDate); 
			Log.d("", "yhj:name:" + name);
			Log.d("", "yhj:intro:" + intro);
			Log.d("", "yhj:shareUrl:" + shareUrl);
			Log.d("", "yhj:logo:" + logo);
			// The status joins a fixed prefix, the title between hash signs, the intro, a fixed
			// suffix and the share link, with no separator before the link.
			parameters.add("status", "我正在用#优听Radio#手机客户端收听#" + name + "#" + intro + "（分享自@优听Radio）" + shareUrl);// 要发布的微博文本内容
			parameters.add("visible", "0");
			// The picture URL is added only when a logo exists, because encodeParameters returns
			// an empty string if any value is empty, which would drop every parameter.
			if (!TextUtils.isEmpty(logo)){
				parameters.add("url", logo);
			}
		}		
		return parameters;
	}
	
	/** 
     * 以POST方式提交微博参数
     */  
    public static String openUrl(Context context, String url, WeiboParameters params) throws WeiboException {  
        String rlt = "";  
        try {
            HttpClient client = getNewHttpClient(context);  
            LogUtils.DebugLog("weibo POST :" + url);                     
            HttpPost post = new HttpPost(url);  
            HttpUriRequest request = post;  
            ByteArrayOutputStream bos = new ByteArrayOutputStream();  
            post.setHeader("Content-Type", "application/x-www-form-urlencoded");  
            // encodeParameters yields key=value pairs joined by & or an empty string; the token is
            // appended in both cases, so the body always ends with access_token.
            String postParam = encodeParameters(params);  
            if (postParam.length() > 0) {  
                postParam = postParam + "&access_token=" + UserManager.getInstance().getToken();
            } else {  
                postParam = "access_token=" + UserManager.getInstance().getToken();
            }  
            LogUtils.DebugLog("weibo Utility postParam length: "+ postParam.length());  
            // The body is encoded as UTF-8 bytes to match the form content type set above.
            byte[] data = postParam.getBytes("utf-8");  

            bos.write(data);    
            data = bos.toByteArray();  
            bos.close();
          
            ByteArrayEntity formEntity = new ByteArrayEntity(data);  
            post.setEntity(formEntity); 
            
            //执行http request
            HttpResponse response = client.execute(request);   
            StatusLine status = response.getStatusLine();  
            int statusCode = status.getStatusCode();
            Log.d("", "yhj:statusCode:" + statusCode);
            // On a non-200 status the body is read and parsed for error and error_code; a
            // JSONException is only logged and leaves err null.
            if (statusCode != 200) {
            	String result = read(response);
                LogUtils.DebugLog("weibo openUrl response: "+ result);
                Log.d("", "yhj:result:" + result);
                String err = null;
                int errCode = 0;
                try {
                	JSONObject json = new JSONObject(result);
                	err = json.getString("error");
                	errCode = json.getInt("error_code");
                	Log.d("", "yhj:err:" + err);
                	Log.d("", "yhj:errCode:" + errCode);
                } catch (JSONException e) {
                	LogUtils.PST(e);
                }
                
                // Only a non-empty error message raises a WeiboException carrying the server's
                // code; otherwise execution falls through to the read below. err is used as a
                // format string, so a percent sign in it can raise IllegalFormatException, which
                // the outer catch wraps.
                if (!TextUtils.isEmpty(err)) {
                	throw new WeiboException(String.format(err), errCode);
                }
            }
            rlt = read(response);  
  
        } catch (IOException e) {  
            throw new WeiboException(e);  
        } catch (IllegalFormatException e) {  
            throw new WeiboException(e);  
        }  
        return rlt;  
    }  
    /** 
     * 读取流
     */  
    public static String read(HttpResponse response) throws WeiboException {  
        String result = "";  
        HttpEntity entity = response.getEntity();   
        InputStream inputStream;  
        try {  
            inputStream = entity.getContent();  
            ByteArrayOutputStream content = new ByteArrayOutputStream();  

            Header header = response.getFirstHeader("Content-Encoding");  
            // Gzip is detected by a case-insensitive substring match on Content-Encoding, so
            // values such as "GZIP" also unwrap the stream.
            if (header != null && header.getValue().toLowerCase().indexOf("gzip") > -1) {  
                inputStream = new GZIPInputStream(inputStream);  
            }  
            // Read response into a buffered stream  
            int readBytes = 0;  
            // The body is copied in 512-byte chunks until read returns -1.
            byte[] sBuffer = new byte[512];  
            while ((readBytes = inputStream.read(sBuffer)) != -1) {  
                content.write(sBuffer, 0, readBytes);  
            }  
            // Bytes are decoded with the platform default charset, not a charset declared by the
            // response.
            result = new String(content.toByteArray());  
            return result;  
        }catch (IllegalStateException e) {  
            throw new WeiboException(e);  
        }catch (IOException e) {  
            throw new WeiboException(e);  
        }  
    }  


    /** 
     * 获取一个新的httpClient 
     */  
    public static HttpClient getNewHttpClient(Context context){  
        DefaultHttpClient client=null;  
        try {  
            // The client gets its own thread-safe connection manager, with http on port 80 and
            // https on 443.
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();  

            HttpParams params = new BasicHttpParams();  
            HttpConnectionParams.setConnectionTimeout(params, 10000);  
            HttpConnectionParams.setSoTimeout(params, 10000);  

            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);  
            HttpProtocolParams.setContentCharset(params, "UTF-8");  
            SchemeRegistry registry = new SchemeRegistry();  
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));  
            registry.register(new Scheme("https", sf, 443));  

            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);  

            // params is the same object later given to the client, so these values replace the
            // 10-second timeouts set above: 50 s to connect and 300 s per read.
            HttpConnectionParams.setConnectionTimeout(params, 50000);//连接超时  
            HttpConnectionParams.setSoTimeout(params, 300000);//读取超时 五分钟  
            client=new DefaultHttpClient(ccm, params);  
        } catch (Exception e) {  
            // Any setup failure falls back to a default client without these timeouts or schemes.
            client =new DefaultHttpClient();  
        }  
        return client;  
    }  

	/**
	 * Encode parameters to HTTPGet's parameters
	 * 
	 * @param httpParams
	 * @return e.g k1=v1&k2=v2
	 */
    public static String encodeParameters(WeiboParameters httpParams) {  
        // A null or empty set gives an empty string, which openUrl turns into a body holding only
        // the access token.
        if (null == httpParams || Utility.isBundleEmpty(httpParams)) {  
            return "";  
        }  
  
        StringBuilder buf = new StringBuilder();  
        int j = 0;  
        for (int loc = 0; loc < httpParams.size(); loc++) {  
            String key = httpParams.getKey(loc);  
            // j counts the pairs already written so & goes only between them; e.g. source=k and
            // visible=0 give source=k&visible=0.
            if (j != 0) {  
                buf.append("&");  
            }  
            try {  
                String p = httpParams.getValue(key);  
                // One empty value discards the whole result, not just its own pair.
                if (TextUtils.isEmpty(p)) {  
                    return "";  
                }  
                // Keys and values are URL-encoded as UTF-8, a charset every Java platform must
                // support, so the catch below is not expected to run.
                buf.append(URLEncoder.encode(key, "utf-8")) .append("=").append(URLEncoder.encode(p, "utf-8"));  
            } catch (java.io.UnsupportedEncodingException neverHappen) {  
            }  
            j++;  
        }  
        return buf.toString();  
    }  
}
