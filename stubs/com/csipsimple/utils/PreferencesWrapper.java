/*
 * Stand-in for the SIP library's preferences wrapper (the library itself is not part of this
 * project): stores the values the app sets in a SharedPreferences file of its own.
 */
package com.csipsimple.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesWrapper {
	public static final String PREFS_NAME = "sip_prefs";

	private final SharedPreferences prefs;
	private SharedPreferences.Editor editor;

	public PreferencesWrapper(Context context) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public void startEditing() {
		editor = prefs.edit();
	}

	public void endEditing() {
		editor.commit();
		editor = null;
	}

	private SharedPreferences.Editor edit() {
		return editor != null ? editor : prefs.edit();
	}

	public void setCodecPriority(String codec, String band, String priority) {
		SharedPreferences.Editor e = edit().putString("codec_" + band + "_" + codec, priority);
		if (e != editor) e.commit();
	}

	public void setPreferenceBooleanValue(String key, boolean value) {
		SharedPreferences.Editor e = edit().putBoolean(key, value);
		if (e != editor) e.commit();
	}
}
