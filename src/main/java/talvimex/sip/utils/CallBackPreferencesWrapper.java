/*
 * Reads and writes the app's settings and the logged-in account in the application's default
 * SharedPreferences, through one lazily created shared instance. Every getter and setter looks the
 * preferences up again through MyApplication's context, so the wrapper keeps no state of its own
 * beyond the singleton. Setters commit synchronously, so a value written is seen by the next read.
 */
package talvimex.sip.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import talvimex.sip.ui.MyApplication;

/**
 * 回拨的共享参数（应用默认的 SharedPreferences）
 */
public class CallBackPreferencesWrapper {
	private static CallBackPreferencesWrapper instance;
	private CallBackPreferencesWrapper() {
	}

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
	}

	/**
	 * Synchronized so that two threads calling it first at the same time still create only one
	 * instance.
	 */
	public static synchronized CallBackPreferencesWrapper getInstance() {
		if (instance == null) {
			instance = new CallBackPreferencesWrapper();
		}
		return instance;
	}

	/** "pre_is_frist_run" is true until the first run clears it; every other flag starts false. */
	public boolean getPreferenceBooleanValue(String key) {
		return prefs().getBoolean(key, "pre_is_frist_run".equals(key));
	}

	public void setPreferenceBooleanValue(String key, boolean value) {
		// commit() writes before returning, so a read straight after, from any screen, sees the
		// new value.
		prefs().edit().putBoolean(key, value).commit();
	}

	public String getPreferenceStringValue(String key) {
		// A key that was never written reads as the empty string, so callers can test the result
		// with StringTools.isNull.
		return prefs().getString(key, "");
	}

	public void setPreferenceStringValue(String key, String value) {
		prefs().edit().putString(key, value).commit();
	}

	public String getPhoneNumber() {
		return getPreferenceStringValue("phone_number");
	}

	public void setPhoneNumber(String number) {
		setPreferenceStringValue("phone_number", number);
	}

	public String getPassword() {
		return getPreferenceStringValue("password");
	}

	public void setPassword(String password) {
		setPreferenceStringValue("password", password);
	}

	/** The login name is the phone number that logged in. */
	public String getUsername() {
		return getPhoneNumber();
	}
}
