/*
 * Holds fixed branding values and feature switches, and writes the app's SIP account. saveAccount
 * reads the first row id from the accounts provider and loads that profile, using id -1 when there
 * are no rows. It fills the profile through buildAccount and applies setMyDefaultParams to the
 * preferences. It then inserts or updates the provider row and broadcasts a restart request to the
 * SIP service.
 */
package talvimex.sip.utils;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.csipsimple.db.DBProvider;
import com.csipsimple.utils.PreferencesWrapper;

import talvimex.sanwubaocall.R;
import talvimex.sip.api.SipProfile;
import talvimex.sip.ui.MyApplication;

public class MyConfig {

	public final static String SOFT_NAME = "sanwubao.sip";
	public final static String AUTHORITY_NAME = "sanwubao.sip";
	public final static String KEFU_NUMBER = "4000000000";
	/**
	 * MyCallBack.recharge compares the recharge type with this value to choose the card path over
	 * the mobile path.
	 */
	public final static String RECHARGE_TYPE_SYSTEM = "SYSTEM";
	public final static String RECHARGE_TYPE_YD = "1";
	public final static String RECHARGE_TYPE_LT = "2";
	public final static String RECHARGE_TYPE_DX = "3";

	/**
	 * These private flags are read only through the accessor methods below.
	 */
	private static final boolean useFirstLoginActivity = true;
	private static final boolean useMenuAbout = false;
	private static final boolean useMenuSettings = true;

	public static boolean useFirstLoginActivity() {
		return useFirstLoginActivity;
	}

	public static boolean useMenuSettings() {
		return useMenuSettings;
	}

	public static boolean useMenuAbout() {
		return useMenuAbout;
	}

	// SIP 客户端的User-Agent请求头的标识
	public static String getUserAgent() {
		return "sanwubao";
	}

	public static String getSDCardFolder() {
		return "sanwubao";
	}

	public static boolean showFirstSettingScreen() {
		return false;
	}

	public static boolean supportCallRecord() {
		return true;
	}

	public static boolean forceNoMultipleCalls() {
		return false;
	}

	public static String getSupportEmail() {
		return "support@mail.example";
	}

	public static final String WIZARD_MY_TAG = "sanwubao";

	public static void saveAccount(Activity activity, String username,
			String pwd, String addr) {

		Cursor accountsCursor = activity.getContentResolver().query(
				SipProfile.ACCOUNT_URI, new String[] { "id" },
				null, null, null);

		// accountId stays null if reading the cursor throws, and is -1 when there are no rows.
		Long accountId = null;
		if (accountsCursor != null && accountsCursor.getCount() > 0) {
			try {
				// Only the first row's id is used; any other account rows are left untouched.
				accountsCursor.moveToFirst();
				accountId = accountsCursor.getLong(accountsCursor
						.getColumnIndex("id"));
			} catch (Exception e) {
				// Nothing to do here
			} finally {
				accountsCursor.close();
			}
		} else {
			if (accountsCursor != null) accountsCursor.close();
			accountId = -1L;
		}

		PreferencesWrapper prefWrapper = new PreferencesWrapper(
				MyApplication.getContext());
		SipProfile account = SipProfile.getProfileFromDbId(
				MyApplication.getContext(), accountId,
				DBProvider.ACCOUNT_FULL_PROJECTION);
		// The new-account branch below runs when the loaded profile's id is -1. Otherwise the
		// existing row is updated by its id.
		account = buildAccount(account, username, pwd, addr);
		account.wizard = WIZARD_MY_TAG;
		if (account.id == -1L) {
			// it's a new account
			prefWrapper.startEditing();
			// The default preferences are applied in both branches, between startEditing and
			// endEditing.
			setMyDefaultParams(prefWrapper);
			prefWrapper.endEditing();
			Uri uri = activity.getContentResolver().insert(
					SipProfile.ACCOUNT_URI, account.getDbContentValues());
			// The id of the inserted row is read back from the returned URI and written into
			// account.id.
			account.id = ContentUris.parseId(uri);
		} else {
			prefWrapper.startEditing();
			setMyDefaultParams(prefWrapper);
			prefWrapper.endEditing();

			activity.getContentResolver().update(
					ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE,
							account.id), account.getDbContentValues(), null,
					null);
		}

		// Ask the SIP service to restart with the new account
		Intent intent = new Intent(
				"sanwubao.sip.service.ACTION_SIP_REQUEST_RESTART");
		activity.sendBroadcast(intent);
	}

	public static SipProfile buildAccount(SipProfile account, String username,
			String pwd, String addr) {
		if (StringTools.isNull(addr)) {
			// An empty address falls back to the native domain lookup, so a call with empty values
			// still gets a domain.
			addr = new INativeInterface().getDomain(MD5.getMD5Str(MyApplication
					.getInstance().getCertInfo()));
		}
		account.display_name = MyApplication.getContext().getString(
				R.string.app_name);
		// For username "1001" and address "host", acc_id becomes "<sip:1001@host>", and "sip:host"
		// is both the registration URI and the only proxy.
		account.acc_id = "<sip:" + username + "@" + addr + ">";

		String regUri = "sip:" + addr;
		account.reg_uri = regUri;
		account.proxies = new String[] { regUri };
		account.realm = "*";
		account.username = username;
		// The password is stored in data with datatype 0, uses the Digest scheme and realm "*",
		// and transport is set to 1.
		account.data = pwd;
		account.scheme = "Digest";
		account.datatype = 0;
		account.transport = 1;
		return account;
	}

	public static void setMyDefaultParams(PreferencesWrapper prefWrapper) {
		// Narrowband priorities are g729 245, PCMA 208 and PCMU 207. Wideband priorities are PCMA
		// 245, PCMU 244 and g729 243.
		prefWrapper.setCodecPriority("g729/8000/1", "nb", "245");
		prefWrapper.setCodecPriority("PCMA/8000/1", "nb", "208");
		prefWrapper.setCodecPriority("PCMU/8000/1", "nb", "207");
		prefWrapper.setCodecPriority("PCMA/8000/1", "wb", "245");
		prefWrapper.setCodecPriority("PCMU/8000/1", "wb", "244");
		prefWrapper.setCodecPriority("g729/8000/1", "wb", "243");
		prefWrapper.setPreferenceBooleanValue("integrate_with_native_dialer",
				false);

		// The 3G, GPRS and EDGE in/out flags are set to false, and use_anyway in/out is set to
		// true.
		prefWrapper.setPreferenceBooleanValue(
				"use_3g_in", false);
		prefWrapper.setPreferenceBooleanValue(
				"use_3g_out", false);

		prefWrapper.setPreferenceBooleanValue(
				"use_gprs_in", false);
		prefWrapper.setPreferenceBooleanValue(
				"use_gprs_out", false);

		prefWrapper.setPreferenceBooleanValue(
				"use_edge_in", false);
		prefWrapper.setPreferenceBooleanValue(
				"use_edge_out", false);

		prefWrapper.setPreferenceBooleanValue(
				"use_anyway_in", true);
		prefWrapper.setPreferenceBooleanValue(
				"use_anyway_out", true);

		prefWrapper.setPreferenceBooleanValue(
				"use_alternate_unlocker", false);

		// Multiple calls are switched off in preferences, independent of what forceNoMultipleCalls
		// returns.
		prefWrapper.setPreferenceBooleanValue(
				"support_multiple_calls", false);
	}

}
