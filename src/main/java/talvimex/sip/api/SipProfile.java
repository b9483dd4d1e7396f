/*
 * Maps a SIP account between its row in the accounts content provider and a plain object with
 * public fields. getProfileFromDbId reads one row by id through a URI built from
 * ACCOUNT_ID_URI_BASE. getDbContentValues turns the object back into column values for the
 * provider. The two methods agree on column names and on storing the proxy list as one pipe-joined
 * string.
 */
package talvimex.sip.api;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import talvimex.sip.utils.MyConfig;

/**
 * SIP 账号，存放在 SIP 库的账号 ContentProvider 中
 */
public class SipProfile {
	public static final Uri ACCOUNT_URI = Uri.parse("content://" + MyConfig.AUTHORITY_NAME + "/accounts");
	/**
	 * Row URIs are formed from this base with ContentUris.withAppendedId, which adds the id as the
	 * last path segment, e.g. id 5 for the row with id 5.
	 */
	public static final Uri ACCOUNT_ID_URI_BASE = Uri.parse("content://" + MyConfig.AUTHORITY_NAME + "/accounts/");

	/**
	 * -1 marks a profile that has no stored row, either newly built or not found by
	 * getProfileFromDbId.
	 */
	public long id = -1;
	public String display_name;
	public String wizard;
	public String acc_id;
	public String reg_uri;
	public String[] proxies;
	public String realm;
	public String username;
	public String data;
	public String scheme;
	public int datatype;
	public int transport;

	/**
	 * 按数据库 id 读取账号；id 为 -1 或没有该行时返回 id 为 -1 的新账号
	 */
	public static SipProfile getProfileFromDbId(Context ctx, long id, String[] projection) {
		SipProfile profile = new SipProfile();
		if (id < 0) return profile;
		Cursor c = ctx.getContentResolver().query(ContentUris.withAppendedId(ACCOUNT_ID_URI_BASE, id),
				projection, null, null, null);
		if (c != null) {
			if (c.moveToFirst()) {
				profile.id = c.getLong(c.getColumnIndexOrThrow("id"));
				profile.display_name = c.getString(c.getColumnIndexOrThrow("display_name"));
				profile.wizard = c.getString(c.getColumnIndexOrThrow("wizard"));
				profile.acc_id = c.getString(c.getColumnIndexOrThrow("acc_id"));
				profile.reg_uri = c.getString(c.getColumnIndexOrThrow("reg_uri"));
				String proxy = c.getString(c.getColumnIndexOrThrow("proxy"));
				// An empty or null proxy column gives null rather than an empty array, and "a|b"
				// gives {"a", "b"}. The pipe is escaped because split takes a regular expression.
				profile.proxies = TextUtils.isEmpty(proxy) ? null : proxy.split("\\|");
				profile.realm = c.getString(c.getColumnIndexOrThrow("realm"));
				profile.username = c.getString(c.getColumnIndexOrThrow("username"));
				profile.data = c.getString(c.getColumnIndexOrThrow("data"));
				profile.scheme = c.getString(c.getColumnIndexOrThrow("scheme"));
				profile.datatype = c.getInt(c.getColumnIndexOrThrow("datatype"));
				profile.transport = c.getInt(c.getColumnIndexOrThrow("transport"));
			}
			c.close();
		}
		return profile;
	}

	public ContentValues getDbContentValues() {
		ContentValues values = new ContentValues();
		// With id -1 the id column is left out entirely, so the values never carry -1 as a row id.
		if (id != -1) values.put("id", id);
		values.put("display_name", display_name);
		values.put("wizard", wizard);
		values.put("acc_id", acc_id);
		values.put("reg_uri", reg_uri);
		// Inverse of the split in getProfileFromDbId: {"a", "b"} is stored as "a|b" and a null
		// array as null.
		values.put("proxy", proxies == null ? null : TextUtils.join("|", proxies));
		values.put("realm", realm);
		values.put("username", username);
		values.put("data", data);
		values.put("scheme", scheme);
		values.put("datatype", datatype);
		values.put("transport", transport);
		return values;
	}
}
