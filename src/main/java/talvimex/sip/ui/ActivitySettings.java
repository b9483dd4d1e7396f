/*
 * A single checkbox that stores whether callback calls are written into the system call log, under
 * the integrate_with_native_calllogs preference.
 */
package talvimex.sip.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import talvimex.sanwubaocall.R;
import talvimex.sip.utils.CallBackPreferencesWrapper;

/**
 * 设置：回拨写入系统通话记录
 */
public class ActivitySettings extends Activity {
	private static final String KEY_CALLLOGS = "integrate_with_native_calllogs";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		((TextView) findViewById(R.id.sys_title_txt)).setText(getString(R.string.title_settings));
		CheckBox cbCalllogs = (CheckBox) findViewById(R.id.cb_calllogs);
		// Set before the listener is attached, so loading the saved value does not write it back.
		cbCalllogs.setChecked(CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue(KEY_CALLLOGS));
		cbCalllogs.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Written on every change, so the setting is saved at once without a separate save
				// step.
				CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue(KEY_CALLLOGS, isChecked);
			}
		});
	}
}
