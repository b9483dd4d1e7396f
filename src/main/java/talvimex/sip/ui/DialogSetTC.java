/*
 * Single-choice dialog that stores the chosen row of array_tc as a boolean under pref_tc_key: row
 * 1 becomes true and row 0 becomes false.
 */
package talvimex.sip.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import talvimex.sanwubaocall.R;
import talvimex.sip.utils.CallBackPreferencesWrapper;

/**
 * 设置套餐：pref_tc_key 选择回拨时号码的前缀
 */
public class DialogSetTC {
	private final AlertDialog dialog;

	public DialogSetTC(Context context) {
		boolean checked = CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue("pref_tc_key");
		dialog = new AlertDialog.Builder(context).setTitle(R.string.title_set_tc)
				.setSingleChoiceItems(R.array.array_tc, checked ? 1 : 0, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue("pref_tc_key", which == 1);
						// Dismissed after any choice, so one tap saves and closes.
						d.dismiss();
					}
				}).create();
	}

	public void show() {
		dialog.show();
	}
}
