/*
 * Registration screen that sends the entered number and password to the server from a background
 * task. When the reply equals the success text, it stores both in preferences and broadcasts
 * ACTION_REGISTER within this package carrying {number, password}. It then returns RESULT_OK and
 * closes. Any other reply is shown in a dialog, and the user stays on the form.
 */
package talvimex.sip.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import talvimex.sanwubaocall.R;
import talvimex.sip.utils.AbstractCallBack;
import talvimex.sip.utils.CallBackPreferencesWrapper;
import talvimex.sip.utils.ConstValues;

/**
 * 注册页面：成功后保存账号，广播给登录页面并返回 RESULT_OK
 */
public class ActivityRegister extends Activity implements View.OnClickListener {
	private EditText etNumber;
	private EditText etPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		etNumber = (EditText) findViewById(R.id.et_number);
		etPwd = (EditText) findViewById(R.id.et_pwd);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		((TextView) findViewById(R.id.sys_title_txt)).setText(getString(R.string.register_dg_title));
	}

	@Override
	public void onClick(View v) {
		// Captured on the UI thread so doInBackground only uses final strings.
		final String number = etNumber.getText().toString();
		final String pwd = etPwd.getText().toString();
		new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... args) {
				return AbstractCallBack.getInstance().register(number, pwd, "", "");
			}

			@Override
			protected void onPostExecute(String result) {
				if (result.equals(getString(R.string.register_success))) {
					CallBackPreferencesWrapper.getInstance().setPhoneNumber(number);
					CallBackPreferencesWrapper.getInstance().setPassword(pwd);
					// setPackage limits delivery to receivers inside this app.
					sendBroadcast(new Intent(ConstValues.ACTION_REGISTER).setPackage(getPackageName())
							.putExtra(ConstValues.ACTION_REGISTER_DATA, new String[] { number, pwd }));
					// RESULT_OK is set before finish so a caller that started this screen for a
					// result sees the success.
					setResult(RESULT_OK);
					finish();
				} else {
					new TalvimexDialog(ActivityRegister.this, null, getString(R.string.register_dg_title), result,
							true, false, false).show();
				}
			}
		}.execute();
	}
}
