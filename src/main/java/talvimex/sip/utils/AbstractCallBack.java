/*
 * Base for the service client: a lazily created singleton, built as MyCallBack, that reads the
 * active account through DBAdapter, derives web page addresses from it, and talks to the server
 * over HTTP. Each address getter prefers a value stored on the account. Otherwise it falls back to
 * getMainUrl() plus a fixed path, or to iNative for update and logo data, keyed by the MD5 of the
 * certificate info. Subclasses supply the operations such as login, call and recharge.
 * doPostCheck, doGet, doPost and parseHtml are the shared transport and reply cleanup.
 */
package talvimex.sip.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import talvimex.sanwubaocall.R;
import talvimex.sip.db.DBAdapter;
import talvimex.sip.models.AccountInfo;
import talvimex.sip.ui.MyApplication;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 服务接口
 */
public abstract class AbstractCallBack {
	/**
	 * Shared by all callers; created on the first getInstance call and reused afterwards.
	 */
	protected static AbstractCallBack instance = null;
	
	protected Context context;
	
	protected INativeInterface iNative;
	
	protected final static boolean useLocal = true;//是否使用本地（底层接口）
	
	/**
	 * 构造函数
	 */
	protected AbstractCallBack() {
		// Application context, used for database access in getAccount and for resource strings in
		// doPostCheck.
		context = MyApplication.getContext();
		iNative = new INativeInterface();
	}
	
	/**
	 * 获得唯一实例
	 * @return
	 */
	public static AbstractCallBack getInstance() {
		// The concrete type is always MyCallBack; every later call returns the same object.
		if(instance == null){
			instance = new MyCallBack();
		}
		return instance;
	}
	
	/**
	 * 获得账户信息
	 * @return
	 */
	public AccountInfo getAccount(){
		// A new DBAdapter is opened and closed on every call, so each URL getter reads the account
		// afresh.
		DBAdapter db = new DBAdapter(context);
		db.open();
		AccountInfo account = db.getActiveAccount();
		db.close();
		// Never returns null: with no active account a new AccountInfo is returned, so callers can
		// use its getters without a null check.
		if(account == null) account = new AccountInfo();
		return account;
	}
	
	
	/**
	 * 获得资费地址
	 * @return
	 */
	public String getZifeiUrl() {
		AccountInfo account = getAccount();
		// Example: if StringTools.isNull reports the account's zifei param as unset, the result is
		// getMainUrl() followed by /webapi/zifei.jsp; otherwise the stored value is used whole,
		// not appended to anything.
		return StringTools.isNull(account.getZifeiParam()) ? getMainUrl() + "/webapi/zifei.jsp" : account.getZifeiParam();
	}

	/**
	 * 获得帮助地址
	 * @return
	 */
	public String getHelpUrl() {
		AccountInfo account = getAccount();
		return StringTools.isNull(account.getHelpParam()) ? getMainUrl() + "/webapi/help.jsp" : account.getHelpParam();
	}

	/**
	 * 获得提示信息地址
	 * @return
	 */
	public String getNewsUrl() {
		AccountInfo account = getAccount();
		return StringTools.isNull(account.getNewsParam()) ? getMainUrl() + "/webapi/news.jsp" : account.getNewsParam();
	}

	/**
	 * 返回关于地址
	 * @return
	 */
	public String getAboutUrl() {
		AccountInfo account = getAccount();
		return StringTools.isNull(account.getAboutParam()) ? getMainUrl() + "/webapi/about.jsp" : account.getAboutParam();
	}
	
	/**
	 * 获得通话记录地址
	 * @return
	 */
	public String getCalllogsUrl() {
		// Unlike the getters above, this ignores the account and appends the phone number from
		// CallBackPreferencesWrapper as the userid query value, with no URL encoding.
		return getMainUrl() + "/webapi/listcdr.jsp?userid="+CallBackPreferencesWrapper.getInstance().getPhoneNumber();
	}
	
	/**
	 * 获得话单查询地址
	 * @return
	 */
	public String getHuadanUrl() {
		return getMainUrl() + "/webapi/huadan.html";
	}

	/**
	 * 获得自动更新地址
	 * @return
	 */
	public String getUpdate() {
		AccountInfo account = getAccount();
		// With no stored update param, iNative builds the address from the MD5 of the certificate
		// info.
		return StringTools.isNull(account.getUpdateParam()) ? iNative.getUpdate(MD5.getMD5Str(MyApplication.getInstance().getCertInfo())) : account.getUpdateParam();
	}
	
	/**
	 * 获得主页图标信息
	 * @return
	 */
	public String getLogoStart() {
		AccountInfo account = getAccount();
		// Both branches append /webapi/logo.xml; only the base differs, either the account's main
		// URL or the one iNative derives from the certificate MD5.
		return StringTools.isNull(account.getMainUrl()) ? iNative.getUrl(MD5.getMD5Str(MyApplication.getInstance().getCertInfo())) + "/webapi/logo.xml" : account.getMainUrl() + "/webapi/logo.xml";
	}
	
	
	/**
	 * 初始化
	 * @return
	 */
	public abstract boolean init();
	
	/**
	 * 登陆
	 * @param username
	 * @param password
	 * @return
	 */
	public abstract String login(String username, String password);
	
	/**
	 * 获得本地拨号
	 * @param number
	 * @return
	 */
	public abstract String getLocal(String number);
	
	/**
	 * 注册
	 * @param number
	 * @param password
	 * @param aid
	 * @param refer
	 * @return
	 */
	public abstract String register(String number, String password, String aid, String refer);
	/**
	 * 取回密码
	 * @param number
	 * @return
	 */
	public abstract String getPassword(String number);
	/**
	 * 修改密码
	 * @param number
	 * @param oldPassword
	 * @param newPassword
	 * @return
	 */
	public abstract String changePassword(String number, String oldPassword, String newPassword);
	
	/**
	 * 电话声音回拨
	 * @param callerNumber
	 * @param calledNumber
	 * @return
	 */
	public abstract String call(String callerNumber, String calledNumber);
	
	/**
	 * 充值
	 * @param number
	 * @param cardNumber
	 * @param cardPassword
	 * @param type
	 * @param amount
	 * @return
	 */
	public abstract String recharge(String number, String cardNumber, String cardPassword, String type, String amount);
	
	/**
	 * 获得余额
	 * @param number
	 * @return
	 */
	public abstract String getBalance(String number);
	
	/**
	 * 获得余额,无效期
	 * @param number
	 * @return
	 */
	public abstract String getBalanceOnly(String number);
	
	/**
	 * 获得MainURL地址
	 * @return
	 */
	public abstract String getMainUrl();
	
	/**
	 * 支付宝充值
	 * @param number
	 * @param amount
	 * @return
	 */
	public abstract String rechargeAlipay(String number, String amount);
	
	
	/**
	 * 调用SOA接口进行认证
	 * @param code	代码
	 * @param buff	参数
	 * @return
	 */
	public String doPostCheck(String code, String buff){
		String strResult = null;
		// Builds a semicolon separated string: the type code, the caller's buff as given, a
		// millisecond timestamp, the platform, the app version and the certificate MD5.
		String params = String.format("type=%s;%s;date=%s;p=%s;v=%s;md5=%s", code, buff, System.currentTimeMillis(), "android", MyApplication.getInstance().getVersionName(), MD5.getMD5Str(MyApplication.getInstance().getCertInfo()));
		Log.i("params", "params:" + params);
		try {
			// DES3 encoding replaces params, and the encoded form is what gets wrapped and sent.
			params = DES3.encode(params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i("doPostCheck", "params:" + params);
		// Wraps the encoded string in the [params,...];; envelope that doNativePost receives.
		String load = "[params," + params + "];;";
		// The native call posts to the address in the post_url string resource, and parseHtml
		// strips any body tags from its reply.
		strResult = parseHtml(iNative.doNativePost(context.getString(R.string.post_url), load, MD5.getMD5Str(MyApplication.getInstance().getCertInfo())));

		Log.i("doPostCheck", "strResult:" + strResult); 
		return strResult;
	}
	
	/**
	 * get请求接口
	 * @param urlString
	 * @return
	 */
	protected String doGet(String urlString) {
		// Defaults to gb2312 for decoding the reply body.
		return doGet(urlString, "gb2312");
	}
	
	/**
	 * get请求接口
	 * @param urlString
	 * @return
	 */
	protected String doGet(String urlString, String encoding) {
		HttpClient httpClient = null;
		HttpGet httpRequest = null;
		HttpResponse httpResponse = null;

		BufferedReader bReader = null;
		String resultStr = null;
		try {
			httpClient = new DefaultHttpClient();
			httpRequest = new HttpGet(urlString);
			httpResponse = httpClient.execute(httpRequest);
			// Only a 200 reply yields a body; any other status, or an exception, leaves the result
			// null.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				bReader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent(), encoding));
				String line;
				resultStr = "";
				while ((line = bReader.readLine()) != null) {
					// readLine drops line breaks, so the lines are joined with nothing between
					// them.
					resultStr = resultStr + line;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bReader != null)
				try {
					bReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			// Shutting down the connection manager releases the connections of this call's own
			// client.
			httpClient.getConnectionManager().shutdown();
		}
		return resultStr;
	}
	
	/**
	 * post请求接口 
	 * @param urlString
	 * @param pairs
	 * @return
	 */
	protected String doPost(String urlString, HashMap<String, String> pairs){
		String strResult = null;
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpRequest = new HttpPost(urlString);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        
        // Each map entry becomes one form field, in the HashMap's iteration order rather than
        // insertion order.
        for(String str : pairs.keySet()){
        	params.add(new BasicNameValuePair(str, pairs.get(str)));
        }
        try {
			// Fields are URL encoded as UTF-8, while doGet decodes replies as gb2312 by default.
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// A non-200 status or an IOException leaves the result null.
				strResult = EntityUtils.toString(httpResponse.getEntity());
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally{
			// Aborting and then shutting down runs whether or not the request succeeded, so the
			// connection is always released.
			httpRequest.abort();
			httpClient.getConnectionManager().shutdown();
		}
		return strResult;
	}
	
	/**
	 * 解析返回内容
	 * @param data
	 * @return
	 */
	public String parseHtml(String data){
		String strReturn = data;
		// Null or empty input is returned unchanged.
		if(data == null || data.length() < 1) return data;
		strReturn = data.trim();
		// Example: "x<body>ok</body>y" becomes "ok". Each tag is cut on its own, so text with only
		// one tag is trimmed on that side alone. Matching is case sensitive.
		if(strReturn.indexOf("<body>") > -1) strReturn = strReturn.substring(strReturn.indexOf("<body>") + "<body>".length());
		if(strReturn.indexOf("</body>") > -1) strReturn = strReturn.substring(0, (strReturn.indexOf("</body>")));
		return strReturn;
	}
	
}
