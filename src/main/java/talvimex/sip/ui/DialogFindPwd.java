/*
 * Password-recovery dialog with one phone-number field prefilled from the saved number. It reports
 * the trimmed entry, or a cancel, to the listener passed in.
 */
package talvimex.sip.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import talvimex.sanwubaocall.R;
import talvimex.sip.utils.CallBackPreferencesWrapper;

/**
 * 找回密码：输入号码
 */
public class DialogFindPwd extends AlertDialog {

	public interface DialogFindPwdListener {
		void onOkClick(String number);

		void onCancelClick();
	}

	public DialogFindPwd(Context context, final DialogFindPwdListener listener) {
		super(context);
		final EditText etNumber = new EditText(context);
		etNumber.setId(R.id.et_number);
		etNumber.setInputType(InputType.TYPE_CLASS_PHONE);
		etNumber.setHint(R.string.login_number_hint);
		etNumber.setText(CallBackPreferencesWrapper.getInstance().getPhoneNumber());
		setTitle(R.string.title_find_pwd);
		setView(etNumber);
		setButton(BUTTON_POSITIVE, context.getString(R.string.ok), new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Trimmed, so " 123 " is reported as "123"; an empty field reports an empty
				// string.
				listener.onOkClick(etNumber.getText().toString().trim());
			}
		});
		setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel), new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Each button also closes the dialog, as AlertDialog buttons do by default.
				listener.onCancelClick();
			}
		});
	}
}
