/*
 * Stand-in for the callback service's server, which cannot be had here. A small HTTP server
 * (the JDK's own) that answers the app's calls under /webapi/ from its own stored users,
 * recharge cards and callback requests, and the number-location service (GB2312) from its own
 * number prefixes. Users, cards, prefixes and settings come from the data file named as the
 * first argument (server.properties beside this file). Placing the phone call of
 * a callback and taking Alipay payments are not rebuilt: a callback is recorded and answered.
 *
 * Start: java -cp target/classes stubserver.StubServer stubs/stubserver/server.properties
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class StubServer {
	private static StubServer running;

	private final Properties conf = new Properties();
	/** number -> {password, balance, valid until} */
	private final Map<String, String[]> users = new HashMap<>();
	/** "type.card" -> {password, value, used} */
	private final Map<String, String[]> cards = new HashMap<>();
	/** {from, to, time} */
	private final List<String[]> calls = new ArrayList<>();
	/** phone cards taken for later checking: {number, type, card, password, amount} */
	private final List<String[]> pendingCards = new ArrayList<>();

	/** Starts the server once; a second call in the same process leaves the first running. */
	public static synchronized void main(String[] args) throws IOException {
		if (running != null) return;
		StubServer s = new StubServer();
		try (InputStreamReader in = new InputStreamReader(new FileInputStream(args[0]), "UTF-8")) {
			s.conf.load(in);
		}
		for (String key : s.conf.stringPropertyNames()) {
			if (key.startsWith("user.")) s.users.put(key.substring(5), (s.conf.getProperty(key) + ",,").split(",", -1));
			if (key.startsWith("card.")) s.cards.put(key.substring(5), (s.conf.getProperty(key) + ",").split(",", -1));
		}
		HttpServer http = HttpServer.create(new InetSocketAddress("localhost",
				Integer.parseInt(s.conf.getProperty("port"))), 0);
		http.createContext("/webapi/", s::handle);
		http.start();
		running = s;
		System.out.println("stand-in server on port " + s.conf.getProperty("port"));
	}

	private void handle(HttpExchange ex) throws IOException {
		String page = ex.getRequestURI().getPath().substring("/webapi/".length());
		Map<String, String> p = parse(ex.getRequestURI().getRawQuery());
		if ("POST".equals(ex.getRequestMethod())) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = ex.getRequestBody();
			for (int b; (b = in.read()) >= 0;) body.write(b);
			p.putAll(parse(body.toString("UTF-8")));
		}
		String answer;
		boolean html = page.endsWith(".html");
		String charset = "UTF-8";
		synchronized (this) {
			switch (page) {
			case "login.jsp": answer = login(p); break;
			case "register.jsp": answer = register(p); break;
			case "getpwd.jsp": answer = empty(p.get("number")) ? "-3" : users.containsKey(p.get("number")) ? "0" : "-1"; break;
			case "changepwd.jsp": answer = changePassword(p); break;
			case "balance.jsp": answer = balance(p.get("number")); break;
			case "recharge.jsp": answer = recharge(p); break;
			case "rechargemobile.jsp": answer = rechargeMobile(p); break;
			case "call.jsp": answer = call(p); break;
			case "config.jsp": answer = config(p.get("params")); break;
			case "update.jsp":
				answer = "version_code=" + conf.getProperty("version_code") + ";version_name=" + conf.getProperty("version_name")
						+ ";url=" + conf.getProperty("version_url") + ";description=" + conf.getProperty("version_description") + ";";
				break;
			case "location.jsp":
				answer = location(p.get("chgmobile"));
				charset = "GB2312";
				break;
			case "listcdr.jsp": answer = callList(p.get("userid")); html = true; break;
			case "alipay.jsp":
				answer = "支付宝充值 号码 " + p.get("number") + " 金额 " + p.get("amount") + " 元";
				html = true;
				break;
			default:
				String name = page.replaceAll("\\.(jsp|html)$", "");
				answer = conf.getProperty("page." + name);
				html = true;
			}
		}
		if (answer == null) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		if (html) answer = "<html><body>" + answer + "</body></html>";
		byte[] bytes = answer.getBytes(charset);
		ex.getResponseHeaders().set("Content-Type", (html ? "text/html" : "text/plain") + "; charset=" + charset);
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private String login(Map<String, String> p) {
		String number = p.get("number"), pwd = p.get("pwd");
		if (empty(number) || empty(pwd)) return "-3";
		String[] user = users.get(number);
		if (user == null) return "-2";
		return user[0].equals(pwd) ? "0" : "-1";
	}

	private String register(Map<String, String> p) {
		String number = p.get("number"), pwd = p.get("pwd"), aid = p.get("aid");
		if (empty(number) || empty(pwd)) return "-3";
		if (!number.matches("1\\d{10}")) return "-5";
		if (!md5(conf.getProperty("sign_key") + number).equals(p.get("sign"))) return "-4";
		if (!empty(aid) && !("," + conf.getProperty("agents") + ",").contains("," + aid + ",")) return "-1";
		if (users.containsKey(number)) return "-2";
		users.put(number, new String[] { pwd, "0.00", "" });
		return "0";
	}

	private String changePassword(Map<String, String> p) {
		String number = p.get("number"), oldPwd = p.get("oldpwd"), newPwd = p.get("newpwd");
		if (empty(number) || empty(oldPwd) || empty(newPwd)) return "-3";
		String[] user = users.get(number);
		if (user == null || !user[0].equals(oldPwd)) return "-1";
		user[0] = newPwd;
		return "0";
	}

	private String balance(String number) {
		String[] user = users.get(number);
		if (user == null) return "-1";
		return empty(user[2]) ? user[1] : user[1] + "," + user[2];
	}

	/** credits the user with an unused card's value; the value, or null for a wrong card */
	private String useCard(String number, String type, String card, String pwd) {
		String[] c = cards.get(type + "." + card);
		String[] user = users.get(number);
		if (c == null || user == null || !c[0].equals(pwd) || "used".equals(c[2])) return null;
		c[2] = "used";
		user[1] = String.format("%.2f", Double.parseDouble(user[1]) + Double.parseDouble(c[1]));
		return c[1];
	}

	private String recharge(Map<String, String> p) {
		if (empty(p.get("number")) || empty(p.get("card")) || empty(p.get("cardpwd"))) return "-2";
		String value = useCard(p.get("number"), "SYSTEM", p.get("card"), p.get("cardpwd"));
		return value == null ? "-1" : value;
	}

	private String rechargeMobile(Map<String, String> p) {
		String number = p.get("number"), card = p.get("card"), pwd = p.get("cardpwd"), amount = p.get("amount"),
				type = p.get("type");
		if (empty(number) || empty(card) || empty(pwd) || empty(amount) || empty(type) || !type.matches("[123]")) return "-2";
		String[] c = cards.get(type + "." + card);
		if (c == null) {
			pendingCards.add(new String[] { number, type, card, pwd, amount });
			return "1";
		}
		if (Double.parseDouble(c[1]) != Double.parseDouble(amount)) return "-1";
		return useCard(number, type, card, pwd) == null ? "-1" : "0";
	}

	private String call(Map<String, String> p) {
		String from = p.get("from"), to = p.get("to");
		if (empty(from) || empty(p.get("sign")) || !users.containsKey(from)) return "-2";
		if (!to.matches("\\d{5,}")) return "-3";
		if (Double.parseDouble(users.get(from)[1]) <= 0) return "-1";
		long now = System.currentTimeMillis();
		for (String[] c : calls) {
			if (c[0].equals(from) && c[1].equals(to) && now - Long.parseLong(c[2]) < 10000) return "-100";
		}
		calls.add(new String[] { from, to, String.valueOf(now) });
		return "0";
	}

	/** the location of a number, known by its 7-digit prefix: "province,city,supplier" */
	private String location(String number) {
		String known = number == null || number.length() < 7 ? null : conf.getProperty("location." + number.substring(0, 7));
		if (known == null) return "<retmsg>error</retmsg>";
		String[] l = known.split(",", -1);
		return "<retmsg>OK</retmsg><province>" + l[0] + "</province><city>" + l[1] + "</city><supplier>" + l[2] + "</supplier>";
	}

	private String callList(String userid) {
		StringBuilder sb = new StringBuilder("<table>");
		for (String[] c : calls) {
			if (c[0].equals(userid)) sb.append("<tr><td>").append(c[1]).append("</td><td>").append(c[2]).append("</td></tr>");
		}
		return sb.append("</table>").toString();
	}

	/** the DES3 params "type=..;..;md5=.." of the config POST */
	private String config(String params) {
		String plain;
		try {
			Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(conf.getProperty("des3_key").getBytes("UTF-8"), "DESede"));
			plain = new String(cipher.doFinal(Base64.getDecoder().decode(params)), "UTF-8");
		} catch (Exception e) {
			return "-3";
		}
		if (!(";" + plain).contains(";type=getconfig;")) return "-3";
		StringBuilder sb = new StringBuilder("use_sip=" + conf.getProperty("use_sip") + ";sip_address="
				+ conf.getProperty("sip_address") + ";[URL_1_CONFIG]");
		for (String key : new String[] { "main_url", "about_param", "zifei_param", "news_param", "update_param", "help_param" }) {
			sb.append(key).append('=').append(conf.getProperty(key, "")).append(';');
		}
		return sb.toString();
	}

	private static Map<String, String> parse(String query) {
		Map<String, String> map = new HashMap<>();
		if (query == null) return map;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq < 0) continue;
			try {
				map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			} catch (Exception e) {
				// leave the pair out
			}
		}
		return map;
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	private static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
