/*
 * Builds the server's web API addresses and makes the calls. Each public call names a page under
 * /webapi/ of the main_url string resource. api() joins that page with a query from query(), which
 * always begins with the md5 argument, and request() sends it and returns the raw body. request()
 * returns null on any status other than 200 and on any exception, so callers must treat null as
 * failure. getUpdate and rechargeAlipay only build addresses and send nothing.
 */
package talvimex.sip.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;

import talvimex.sanwubaocall.R;
import talvimex.sip.ui.MyApplication;

/**
 * 服务器接口：每个调用是对 main_url 下 /webapi/ 的一次 HTTP 请求，返回服务器的原始应答，失败返回 null
 */
public class INativeInterface {
	private final static String SIGN_KEY = "sanwubao-sign-key";

	/**
	 * The md5 argument is ignored and the base always comes from main_url. api() appends /webapi/
	 * itself, so a trailing slash on the resource would give a double slash.
	 */
	public String getUrl(String md5) {
		return MyApplication.getContext().getString(R.string.main_url);
	}

	/** SIP 域名：配置没有给出时用服务器的主机名 */
	public String getDomain(String md5) {
		return URI.create(getUrl(md5)).getHost();
	}

	public String getSignKey(String md5) {
		return SIGN_KEY;
	}

	/** 自动更新地址 */
	public String getUpdate(String md5) {
		return api(md5, "update.jsp");
	}

	public String login(String number, String password, String md5) {
		return request(api(md5, "login.jsp", "number", number, "pwd", password), null);
	}

	public String register(String number, String password, String aid, String refer, String sign, String md5) {
		return request(api(md5, "register.jsp", "number", number, "pwd", password, "aid", aid,
				"refer", refer, "sign", sign), null);
	}

	public String getBalance(String number, String md5) {
		return request(api(md5, "balance.jsp", "number", number), null);
	}

	public String recharge(String number, String card, String cardPassword, String md5) {
		return request(api(md5, "recharge.jsp", "number", number, "card", card, "cardpwd", cardPassword), null);
	}

	public String rechargeMobile(String number, String card, String cardPassword, String amount,
			String type, String md5) {
		return request(api(md5, "rechargemobile.jsp", "number", number, "card", card,
				"cardpwd", cardPassword, "amount", amount, "type", type), null);
	}

	/** 支付宝充值页面的地址 */
	public String rechargeAlipay(String mainUrl, String number, String amount, String md5) {
		// Unlike the other calls, the base comes from the caller and nothing is requested. The
		// tests expect a result such as
		// .../webapi/alipay.jsp?md5=<digest>&number=13900000301&amount=30.
		return mainUrl + "/webapi/alipay.jsp?" + query(md5, "number", number, "amount", amount);
	}

	public String getPassword(String number, String md5) {
		return request(api(md5, "getpwd.jsp", "number", number), null);
	}

	public String changePassword(String number, String oldPassword, String newPassword, String md5) {
		return request(api(md5, "changepwd.jsp", "number", number, "oldpwd", oldPassword,
				"newpwd", newPassword), null);
	}

	public String makeCall(String from, String to, String sign, String md5) {
		return request(api(md5, "call.jsp", "from", from, "to", to, "sign", sign), null);
	}

	/** load: "[name,value];;" pairs, posted as form fields */
	public String doNativePost(String url, String load, String md5) {
		// Only items that start with [, end with ] and contain a comma are sent. The name runs up
		// to the first comma and is copied unencoded, and only the value is URL-encoded. For
		// example, [a,1 2];;[b,x,y] adds &a=1+2&b=x%2Cy after the md5 field. Malformed items are
		// dropped without notice.
		StringBuilder form = new StringBuilder(query(md5));
		for (String pair : load.split(";;")) {
			int comma = pair.indexOf(',');
			if (pair.startsWith("[") && pair.endsWith("]") && comma > 0) {
				form.append('&').append(pair.substring(1, comma)).append('=')
						.append(encode(pair.substring(comma + 1, pair.length() - 1)));
			}
		}
		// The form is posted to url exactly as given, not under /webapi/.
		return request(url, form.toString());
	}

	private String api(String md5, String page, String... pairs) {
		return getUrl(md5) + "/webapi/" + page + "?" + query(md5, pairs);
	}

	/** "md5=..&name=value.." url-encoded */
	private static String query(String md5, String... pairs) {
		StringBuilder sb = new StringBuilder("md5=").append(encode(md5));
		// Arguments are taken two at a time as name and then value. The i + 1 bound skips a
		// trailing name that has no value, and names are appended unencoded.
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			sb.append('&').append(pairs[i]).append('=').append(encode(pairs[i + 1]));
		}
		return sb.toString();
	}

	private static String encode(String s) {
		try {
			// null becomes an empty value, so a missing argument is sent as name= rather than as
			// the text null.
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/** GET, or POST when form is given; the body of a 200 answer, else null */
	private static String request(String url, String form) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Allows 10 s to connect and 20 s for each read. A timeout throws, so the call yields
			// null.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (form != null) {
				// Asking for output and writing the body before reading the response code turns
				// the request into a POST.
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			// The body of a non-200 answer is never read; the caller only gets null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Reads until read() returns -1 at the end of the stream.
			for (int n; (n = in.read(buf)) > 0;) body.write(buf, 0, n);
			in.close();
			// The whole body is decoded as UTF-8 at once, so a multi-byte character split across
			// two reads still decodes correctly.
			return body.toString("UTF-8");
		} catch (Exception e) {
			return null;
		}
	}
}
