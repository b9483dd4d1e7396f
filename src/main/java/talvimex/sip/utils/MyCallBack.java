/*
 * Implements the server operations of AbstractCallBack: fetching config, login, callback calls,
 * balance, registration, recharge, password handling and number location. Most methods call an
 * iNative method with an MD5 of the application's cert info, pass the raw reply through parseHtml,
 * and turn the reply's leading status code into a localized message string. Every method that
 * checks the parseHtml result treats null as an HTTP failure. init() stores the SIP flag and
 * address in CallBackPreferencesWrapper, may rewrite the SIP account through MyConfig.saveAccount,
 * and replaces the URL account row in DBAdapter. getLocal checks the local database first and
 * caches successful web lookups back into it.
 */
package talvimex.sip.utils;

import android.content.ContentValues;
import android.util.Log;

import talvimex.sanwubaocall.R;
import talvimex.sip.db.DBAdapter;
import talvimex.sip.models.AccountInfo;
import talvimex.sip.ui.ActivityLauncher;
import talvimex.sip.ui.MyApplication;

public class MyCallBack extends AbstractCallBack {

	@Override
	public String getMainUrl() {
		// The main URL is looked up by the native interface using the MD5 of the cert info.
		// rechargeAlipay passes this URL on unchanged.
		return new INativeInterface().getUrl(MD5.getMD5Str(MyApplication
				.getInstance().getCertInfo()));
	}

	@Override
	public boolean init() {
		boolean bResult = false;
		// The reply is read as semicolon-terminated key=value pairs. In a reply such as
		// "use_sip=1;sip_address=x;", each getValue call below takes a key and ";" as its end
		// marker.
		String v = doPostCheck("getconfig", "");

		if (!StringTools.isNull(v)) {
			String section0_string = "[URL_1_CONFIG]";

			// The database is opened only when a reply arrived, and it is closed at the end of
			// this branch whether or not the URL section exists.
			DBAdapter db = new DBAdapter(context);

			db.open();

			// Any non-empty reply counts as success, even when it has no URL section.
			bResult = true;

			// use sip config
			String sUseSip = StringTools.getValue(v, "use_sip=", ";");
			String sSipAddr = StringTools.getValue(v, "sip_address=", ";");
			Log.i("useSip", "v:" + sUseSip + ".");
			if (sUseSip.equals("1")) {

				CallBackPreferencesWrapper.getInstance()
						.setPreferenceBooleanValue("PREF_USE_SIP_KEY", true);
				if (!StringTools.isNull(sSipAddr)) {
					CallBackPreferencesWrapper.getInstance()
							.setPreferenceStringValue("PREF_SIP_ADDR_KEY",
									sSipAddr);
					String addr = CallBackPreferencesWrapper.getInstance()
							.getPreferenceStringValue("PREF_SIP_ADDR_KEY");
					String username = CallBackPreferencesWrapper.getInstance()
							.getUsername();
					String pwd = CallBackPreferencesWrapper.getInstance()
							.getPassword();
					// The account is rewritten only when the launcher activity exists, stored
					// credentials are present and the first-launch flag is set. Otherwise only the
					// address preference changes.
					if (ActivityLauncher.getInstance() != null
							&& !StringTools.isNull(username)
							&& !StringTools.isNull(pwd)) {
						if (CallBackPreferencesWrapper.getInstance()
								.getPreferenceBooleanValue(
										"first_launch_suceeded_once_key")) {
							MyConfig.saveAccount(
									ActivityLauncher.getInstance(), username,
									pwd, addr);
						}
					}
				}

			} else {
				CallBackPreferencesWrapper.getInstance()
						.setPreferenceBooleanValue("PREF_USE_SIP_KEY", false);
				// An account is written with empty credentials. Because the address is empty,
				// buildAccount fills it from the native domain lookup.
				MyConfig.saveAccount(ActivityLauncher.getInstance(), "", "", "");
			}

			// use url config
			int pos = v.indexOf(section0_string);
			// Only the text after the section header is searched. For
			// "use_sip=0;[URL_1_CONFIG]main_url=a;", contents is "main_url=a;", so keys before the
			// header never reach the account.
			if (pos >= 0) {
				String contents = v.substring(pos + section0_string.length());
				AccountInfo account = new AccountInfo();
				// The URL account always uses id 1, and the table is cleared before the insert, so
				// it holds exactly this one row.
				account.setAccId(1);
				account.setAccName("jiaxun");
				account.setMainUrl(StringTools.getValue(contents, "main_url=", ";"));
				account.setAboutParam(StringTools.getValue(contents, "about_param=",
						";"));
				account.setZifeiParam(StringTools.getValue(contents, "zifei_param=",
						";"));
				account.setNewsParam(StringTools.getValue(contents, "news_param=",
						";"));
				account.setUpdateParam(StringTools.getValue(contents,
						"update_param=", ";"));
				account.setHelpParam(StringTools.getValue(contents, "help_param=", ";"));

				// 先清理
				db.clearAccount();
				// 再添加
				db.addAccount(account);
			}
			db.close();
		} else {
			bResult = false;
		}
		return bResult;
	}

	@Override
	public String login(String phoneNumber, String password) {
		String result;
		// A blank phone number or password returns the param-null message without any network
		// request.
		if (StringTools.isNull(phoneNumber) || StringTools.isNull(password)) {
			result = context.getString(R.string.login_param_null);
		} else {
			String v = iNative.login(phoneNumber, password,
					MD5.getMD5Str(MyApplication.getInstance().getCertInfo()));
			v = parseHtml(v);
			if (v == null) {
				result = context.getString(R.string.login_http_get_error);
			} else {
				v = v.trim();
				// A reply starting with "0" means success. The prefixes -1, -2 and -3 map to fixed
				// failure reasons, and anything else maps to an unknown error.
				if (v.startsWith("0")) {
					result = context.getString(R.string.login_success);
				} else if (v.startsWith("-1")) {
					result = context.getString(R.string.login_fail, "密码错误");
				} else if (v.startsWith("-2")) {
					result = context.getString(R.string.login_fail, "用户不存在");
				} else if (v.startsWith("-3")) {
					result = context.getString(R.string.login_fail, "参数错误");
				} else {
					result = context.getString(R.string.login_fail, "未知错误");
				}
			}
		}
		return result;
	}

	@Override
	public String call(String fromNumber, String toNumber) {
		String result;

		// The number is normalized first. Then it is passed through Add9ToPhoneNumber when
		// pref_tc_key is set, or through Add0ToPhoneNumber when it is not. The null check below
		// tests the converted result.
		toNumber = StringTools.convertToCallPhoneNumber(toNumber);
		if (CallBackPreferencesWrapper.getInstance()
				.getPreferenceBooleanValue("pref_tc_key")) {
			toNumber = StringTools.Add9ToPhoneNumber(toNumber);
		} else {
			toNumber = StringTools.Add0ToPhoneNumber(toNumber);
		}
		if (StringTools.isNull(toNumber)) {
			result = context.getString(R.string.call_param_null);
		} else {
			String md5_old = CallBackPreferencesWrapper.getInstance()
					.getPreferenceStringValue("pref_call_md5_key");
			// The signature hashes the caller, the callee, the current time in milliseconds and
			// the sign key. It can equal the stored value only if the inputs and the millisecond
			// match, and it is also sent to makeCall.
			String md5_now = MD5.getMD5Str(fromNumber + toNumber
					+ System.currentTimeMillis()
					+ iNative.getSignKey(MD5.getMD5Str(MyApplication
							.getInstance().getCertInfo())));
			if (md5_now.equals(md5_old)) {
				result = context.getString(R.string.call_fail,
						context.getString(R.string.call_fail_more));
			} else {
				// The new hash is stored before the request runs, so a failed or null reply still
				// replaces the previous one.
				CallBackPreferencesWrapper.getInstance()
						.setPreferenceStringValue("pref_call_md5_key",
								md5_now);
				String v = iNative.makeCall(fromNumber, toNumber, md5_now,
						MD5.getMD5Str(MyApplication.getInstance()
								.getCertInfo()));
				v = parseHtml(v);
				if (v == null) {
					result = context.getString(R.string.call_http_get_error);
				} else {
					v = v.trim();
					// "-100" must be tested before "-1" because it also starts with "-1". A reply
					// starting with "-4" is reported as success.
					if (v.startsWith("0") || v.startsWith("-4")) {
						result = context.getString(R.string.call_success);
					} else if (v.startsWith("-100")) {
						result = context.getString(R.string.call_fail, "重复呼叫");
					} else if (v.startsWith("-1")) {
						result = context.getString(R.string.call_fail, "余额不足");
					} else if (v.startsWith("-2")) {
						result = context.getString(R.string.call_fail, "参数不对");
					} else if (v.startsWith("-3")) {
						result = context.getString(R.string.call_fail, "被叫格式不对");
					} else {
						result = context.getString(R.string.call_fail, "未知错误");
					}
				}
			}
		}

		return result;
	}

	@Override
	public String getBalance(String phoneNumber) {
		String result;
		if (StringTools.isNull(phoneNumber)) {
			result = context.getString(R.string.get_balance_param_null);
		} else {
			String v = iNative.getBalance(phoneNumber,
					MD5.getMD5Str(MyApplication.getInstance().getCertInfo()));
			v = parseHtml(v);
			if (v == null) {
				result = context
						.getString(R.string.get_balance_http_get_error);
			} else {
				if (v.trim().startsWith("-1")) {
					result = context.getString(R.string.get_balance_fail,
							"帐号或密码不正确");
				} else {
					// The balance is the text before the first comma. For example, "12.50,30"
					// gives "12.50".
					v = StringTools.getValue(v, "", ",");
					result = context.getString(R.string.balance_success, v);
				}
			}
		}
		return result;
	}

	@Override
	public String getBalanceOnly(String phoneNumber) {
		String result;
		if (StringTools.isNull(phoneNumber)) {
			result = context.getString(R.string.get_balance_param_null);
		} else {
			String v = iNative.getBalance(phoneNumber,
					MD5.getMD5Str(MyApplication.getInstance().getCertInfo()));
			v = parseHtml(v);
			if (v == null) {
				result = context
						.getString(R.string.get_balance_http_get_error);
			} else {
				String str = v.trim();
				if (str.startsWith("-1")) {
					result = context.getString(R.string.get_balance_fail,
							"帐号或密码不正确");
				} else {
					// The result is "balance|validity". For "8.00,90" it is "8.00|90". The comma
					// position is taken from the trimmed text, but the values come from the
					// untrimmed reply.
					String balance = StringTools.getValue(v, "", ",");
					String validity = StringTools.getValue(v, ",", "");

					// 等于为不需要验证，大于为有验证
					int n = str.indexOf(",");
					// If the trimmed reply has no comma (n is -1) or starts with one (n is 0), the
					// validity part is replaced by the R.string.no text.
					if (n < 1) {
						validity = context.getString(R.string.no);
					}
					result = balance + "|" + validity;
				}
			}
		}
		return result;
	}

	@Override
	public String register(String phoneNumber, String password,
			String aid, String refer) {
		String result;
		if (StringTools.isNull(phoneNumber) || StringTools.isNull(password)) {
			result = context.getString(R.string.register_param_null);
		} else {
			// The fifth argument is an MD5 of the sign key followed by the phone number. The sign
			// key itself is fetched with the cert-info MD5.
			String v = iNative.register(
					phoneNumber,
					password,
					aid,
					refer,
					MD5.getMD5Str(iNative.getSignKey(MD5.getMD5Str(MyApplication.getInstance().getCertInfo()))+phoneNumber),
					MD5.getMD5Str(MyApplication.getInstance().getCertInfo()));
			v = parseHtml(v);
			if (v == null) {
				result = context.getString(R.string.register_http_get_error);
			} else {
				v = v.trim();
				if (v.startsWith("0")) {
					result = context.getString(R.string.register_success);
				} else if (v.startsWith("-1")) {
					result = context.getString(R.string.register_fail, "归属代理ID 没找到");
				} else if (v.startsWith("-2")) {
					result = context.getString(R.string.register_fail, "用户已经存在");
				} else if (v.startsWith("-3")) {
					result = context.getString(R.string.register_fail, "参数不对");
				} else if (v.startsWith("-4")) {
					result = context.getString(R.string.register_fail, "验证码错误");
				} else if (v.startsWith("-5")) {
					result = context.getString(R.string.register_fail, "手机格式不对");
				} else {
					// For an unrecognized code, a reply containing the success phrase still counts
					// as registered. Any other reply is shown verbatim as the failure reason.
					int pos = v.indexOf("注册成功");
					if (pos > -1) {
						result = context.getString(R.string.register_success);
					} else {
						result = context.getString(R.string.register_fail, v);
					}
				}
			}
		}
		return result;
	}

	@Override
	public String recharge(String phoneNumber, String cardNumber, String cardPassword,
			String type, String amount) {
		String result;
		if (StringTools.isNull(phoneNumber) || StringTools.isNull(cardNumber)
				|| StringTools.isNull(cardPassword) || StringTools.isNull(type)
				|| StringTools.isNull(amount)) {
			result = context.getString(R.string.recharge_param_null);
		} else {
			// Only the SYSTEM type uses the card recharge call. Every other type, such as the "1",
			// "2" and "3" constants in MyConfig, goes to rechargeMobile together with the amount.
			if (type.equals(MyConfig.RECHARGE_TYPE_SYSTEM)) {
				String v = iNative.recharge(phoneNumber, cardNumber, cardPassword,
						MD5.getMD5Str(MyApplication.getInstance()
								.getCertInfo()));
				v = parseHtml(v);
				if (v == null) {
					result = context
							.getString(R.string.recharge_http_get_error);
				} else {
					v = v.trim();
					if (v.startsWith("0")) {
						result = context.getString(R.string.recharge_success);
					} else if (v.startsWith("-1")) {
						result = context.getString(R.string.recharge_fail,
								"卡号不对");
					} else if (v.startsWith("-2")) {
						result = context.getString(R.string.recharge_fail,
								"参数不对");
					} else {
						// A reply that is a positive number is shown as the credited amount; for
						// example, "50" produces recharge_success1 with "50". Because "0" prefixes
						// are matched earlier, "0.5" gets the plain success text. Non-numeric text
						// throws and becomes an unknown error.
						try {
							if (Float.parseFloat(v) > 0.00f) {
								result = context.getString(
										R.string.recharge_success1, v);
							} else {
								result = context.getString(R.string.recharge_fail,
										"未知错误");
							}
						} catch (Exception e) {
							result = context.getString(R.string.recharge_fail,
									"未知错误");
						}
					}
				}
			} else {
				String v = iNative.rechargeMobile(phoneNumber, cardNumber, cardPassword,
						amount, type, MD5.getMD5Str(MyApplication.getInstance()
								.getCertInfo()));
				v = parseHtml(v);
				if (v == null) {
					result = context
							.getString(R.string.recharge_http_get_error);
				} else {
					v = v.trim();
					if (v.startsWith("0")) {
						result = context.getString(R.string.recharge_success);
					} else if (v.startsWith("-1")) {
						result = context.getString(R.string.recharge_fail,
								"卡号不对");
					} else if (v.startsWith("-2")) {
						result = context.getString(R.string.recharge_fail,
								"参数不对");
					} else {
						// Any other reply on the mobile path is reported as submitted and pending.
						// This message is fixed text, not a resource string.
						result = "充值信息已提交，请稍后留意话费是否到账！";
					}
				}
			}
		}
		return result;
	}

	@Override
	public String rechargeAlipay(String phoneNumber, String amount) {
		String result;
		if (StringTools.isNull(phoneNumber) || StringTools.isNull(amount)) {
			result = context.getString(R.string.recharge_param_null);
		} else {
			// The native result is returned as is, with no parseHtml step and no status mapping.
			result = iNative.rechargeAlipay(getMainUrl(), phoneNumber, amount,
					MD5.getMD5Str(MyApplication.getInstance().getCertInfo()));
		}
		return result;
	}

	@Override
	public String getPassword(String phoneNumber) {
		String result;
		if (StringTools.isNull(phoneNumber)) {
			result = context.getString(R.string.getpwd_param_null);
		} else {
			String v = iNative.getPassword(phoneNumber,
					MD5.getMD5Str(MyApplication.getInstance().getCertInfo()));
			v = parseHtml(v);
			if (v == null) {
				result = context.getString(R.string.getpwd_http_get_error);
			} else {
				v = v.trim();
				// Only "0" and "-3" are told apart; every other reply is an unknown error.
				if (v.startsWith("0")) {
					result = context.getString(R.string.getpwd_success);
				} else if (v.startsWith("-3")) {
					result = context.getString(R.string.getpwd_fail, "参数不对");
				} else {
					result = context.getString(R.string.getpwd_fail, "未知错误");
				}
			}
		}
		return result;
	}

	@Override
	public String changePassword(String phoneNumber, String oldPwd,
			String newPwd) {
		String result;
		if (StringTools.isNull(phoneNumber) || StringTools.isNull(oldPwd)
				|| StringTools.isNull(newPwd)) {
			result = context.getString(R.string.change_pwd_param_null);
		} else {
			String v = iNative.changePassword(phoneNumber, oldPwd, newPwd,
					MD5.getMD5Str(MyApplication.getInstance().getCertInfo()));
			v = parseHtml(v);
			if (v == null) {
				result = context
						.getString(R.string.change_pwd_http_get_error);
			} else {
				v = v.trim();
				if (v.startsWith("0")) {
					result = context.getString(R.string.change_pwd_success);
				} else if (v.startsWith("-1")) {
					result = context.getString(R.string.change_pwd_fail,
							"旧密码错误");
				} else if (v.startsWith("-3")) {
					result = context.getString(R.string.change_pwd_fail,
							"参数不对");
				} else {
					result = context
							.getString(R.string.change_pwd_fail, "未知错误");
				}
			}
		}
		return result;
	}

	@Override
	public String getLocal(String phoneNumber) {
		String result = "";

		if (StringTools.isNull(phoneNumber)) {
			return result;
		}

		try {
			DBAdapter db = new DBAdapter(context);
			db.open();

			String areacode = phoneNumber;
			// A mobile number is looked up by its first 7 digits. A landline starting with "0" and
			// longer than 8 digits tries a 4-digit prefix, then 3 digits; for example,
			// "01012345678" tries "0101", then "010". Other numbers skip the database.
			if (StringTools.isChinaMobilePhoneNumber(areacode)) {
				areacode = areacode.substring(0, 7);
				result = db.getLocal(areacode);
			} else if (areacode.startsWith("0") && areacode.length() > 8) {
				areacode = areacode.substring(0, 4);
				result = db.getLocal(areacode);

				// fall back to a three-digit area code
				if (StringTools.isNull(result)) {
					areacode = areacode.substring(0, 3);
					result = db.getLocal(areacode);
				}
			}
			// The database is closed before the network lookup and reopened only to save a result.
			db.close();

			if (!StringTools.isNull(result)) {
				return result;
			}

			// The full number is formatted into the local_url resource, and the page is fetched
			// using the gb2312 charset.
			String sUrlGot = String
					.format(context.getString(R.string.local_url),
							phoneNumber);
			String v = doGet(sUrlGot, "gb2312");
			v = parseHtml(v);
			if (v == null) {
				return "";
			}

			String str = v.trim();
			String errorTag = "<retmsg>error</retmsg>";
			String okTag = "<retmsg>OK</retmsg>";
			// The error tag is checked first. A reply with neither tag falls through and returns
			// an empty string.
			int n = str.indexOf(errorTag);
			if (n > -1) {
				return "";
			}
			n = str.indexOf(okTag);
			if (n > -1) {
				String province = StringTools.getValue(v, "<province>",
						"</province>");
				String city = StringTools.getValue(v, "<city>", "</city>");
				// service provider
				String supplier = StringTools.getValue(v, "<supplier>",
						"</supplier>");

				// save
				db.open();
				ContentValues newValues = new ContentValues();
				// The cache key is recomputed from the full number, so a landline is cached under
				// its 4-digit prefix. For a number that is neither kind, areacode still holds the
				// whole number from its initial assignment.
				if (StringTools.isChinaMobilePhoneNumber(phoneNumber)) {
					areacode = phoneNumber.substring(0, 7);
				} else if (phoneNumber.startsWith("0")
						&& phoneNumber.length() > 8) {
					areacode = phoneNumber.substring(0, 4);
				}
				newValues
						.put(DBAdapter.local_projection[1], areacode);
				// The stored text and the return value are the same: province and city joined
				// directly, then a space and the supplier.
				newValues.put(DBAdapter.local_projection[2], province + city
						+ " " + supplier);
				db.insertLocal(newValues);
				db.close();
				return province + city + " " + supplier;
			}
		} catch (Exception e) {
			// Any exception, including database errors, returns an empty string.
			return "";
		}

		return "";
	}

}
