/*
 * Stand-in for the SIP library's settings screen (the library itself is not part of this
 * project): lists what PreferencesWrapper stored.
 */
package com.csipsimple.ui.prefs;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.csipsimple.utils.PreferencesWrapper;

import java.util.Map;
import java.util.TreeMap;

public class PrefsMy extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, ?> e : new TreeMap<String, Object>(
				getSharedPreferences(PreferencesWrapper.PREFS_NAME, MODE_PRIVATE).getAll()).entrySet()) {
			text.append(e.getKey()).append(" = ").append(e.getValue()).append('\n');
		}
		TextView view = new TextView(this);
		view.setText(text);
		ScrollView scroll = new ScrollView(this);
		scroll.addView(view);
		setContentView(scroll);
	}
}
