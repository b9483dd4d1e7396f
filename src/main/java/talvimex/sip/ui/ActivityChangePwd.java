/*
 * Screen that changes the user's password on the server. A click shows a non-cancelable progress
 * dialog. A background task then sends the stored phone number, the old password given as the task
 * argument, and the new password. Afterwards it dismisses the dialog and shows the server's reply,
 * saving the new password locally only when the reply equals the success text.
 */
package talvimex.sip.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import talvimex.sanwubaocall.R;
import talvimex.sip.utils.AbstractCallBack;
import talvimex.sip.utils.CallBackPreferencesWrapper;

/**
 * 修改密码
 */
public class ActivityChangePwd extends Activity implements View.OnClickListener {
	private EditText etOldPwd;
	private EditText etNewPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pwd);
		etOldPwd = (EditText) findViewById(R.id.et_old_pwd);
		etNewPwd = (EditText) findViewById(R.id.et_new_pwd);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		((TextView) findViewById(R.id.sys_title_txt)).setText(getString(R.string.title_change_pwd));
	}

	@Override
	public void onClick(View v) {
		// showProgress true makes the dialog non-cancelable, so it stays until onPostExecute
		// dismisses it.
		final TalvimexDialog mDialog = new TalvimexDialog(this, null, getString(R.string.title_warning),
				getString(R.string.text_changing_pwd), false, true);
		mDialog.show();
		// Both passwords are read here on the UI thread; the background method only uses the
		// captured strings.
		final String newPwd = etNewPwd.getText().toString();
		new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... args) {
				return AbstractCallBack.getInstance().changePassword(
						CallBackPreferencesWrapper.getInstance().getPhoneNumber(), args[0], newPwd);
			}

			@Override
			protected void onPostExecute(String result) {
				mDialog.dismiss();
				// Success is decided by an exact match of the reply against the localized success
				// text.
				if (result.equals(getString(R.string.change_pwd_success))) {
					CallBackPreferencesWrapper.getInstance().setPassword(newPwd);
				}
				new TalvimexDialog(ActivityChangePwd.this, null, getString(R.string.title_change_pwd), result, true,
						false, false).show();
			}
		}.execute(etOldPwd.getText().toString());
	}
}
