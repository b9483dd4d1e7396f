/*
 * Collects a phone number and password, then logs in, registers or asks for a forgotten password
 * by running the matching AbstractCallBack call on a worker thread. Each worker shows a progress
 * dialog, dismisses it, and posts the returned text to the main-thread handler under its own
 * message code and bundle key. That text decides between storing the credentials and finishing
 * with RESULT_OK, or showing the text in a dialog. A broadcast receiver, live from onCreate to
 * onDestroy, fills in credentials sent by registration broadcasts and handles update-check results
 * started from ActivityMoreSettings.
 */
package talvimex.sip.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import talvimex.sanwubaocall.R;
import talvimex.sip.models.UpdateInfo;
import talvimex.sip.utils.AbstractCallBack;
import talvimex.sip.utils.CallBackPreferencesWrapper;
import talvimex.sip.utils.ConstValues;
import talvimex.sip.utils.MyConfig;
import talvimex.sip.utils.StringTools;

/**
 * 登录页面
 * 
 */
public class ActivityLogin extends Activity implements View.OnClickListener {
	/**
	 * Static handle to the live screen, assigned in onCreate and reset to null in onDestroy.
	 */
	private static ActivityLogin instance;
	/**
	 * Request code for ActivityRegister; onActivityResult logs in automatically when that request
	 * returns RESULT_OK. It shares the value 102 with REGISTER_RESULT, but one is a request code
	 * and the other a handler message code, so they never meet.
	 */
	public static final int REG_ACTIVITY = 102;

	/**
	 * Each worker thread pairs a message code with a bundle key, and the handler reads the result
	 * back with the same key, so a code and its key must change together.
	 */
	private final int LOGIN_RESULT = 100;
	private final String DATA_LOGIN_RESULT = "data.login.result";

	private final int FINDPWD_RESULT = 101;
	private final String DATA_FINDPWD_RESULT = "data.findpwd.result";

	private final int REGISTER_RESULT = 102;
	/**
	 * Unlike the other two keys, this one carries the ConstValues prefix; the register worker and
	 * the REGISTER_RESULT branch both read this field, so they stay in step.
	 */
	private final String DATA_REGISTER_RESULT = ConstValues.getPrefix()
			+ "data.register.result";

	private EditText etNumber;
	private EditText etPwd;
	private EditText etAid;

	public static ActivityLogin getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		instance = this;
		
		// 首次运行,拦截短信设置
		if (CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue(
				"pre_is_frist_run")) {
			CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue(
					"intercept_set_key", false);
			CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue(
					"pre_is_frist_run", false);
		}
		
		initView();
		
		// 注册广播接收器
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// A registration broadcast fills the form only when it carries exactly two
				// non-empty strings, number first and password second.
				if (action.equals(ConstValues.ACTION_REGISTER)) {
					String[] values = intent
							.getStringArrayExtra(ConstValues.ACTION_REGISTER_DATA);
					if (values.length == 2 && !StringTools.isNull(values[0])
							&& !StringTools.isNull(values[1])) {
						etNumber.setText(values[0]);
						etPwd.setText(values[1]);
					}

				} else if (action.equals(ConstValues.ACTION_UPDATE)) {
					
					try {
						UpdateInfo info = (UpdateInfo) intent
								.getSerializableExtra(ConstValues.DATA_UPDATEINFO);
						boolean bShowDialog = intent.getBooleanExtra(
								ConstValues.DATA_UPDATE_SHOW_RESULT_DIALOG,
								true);
						// 如果是手动更新监测，那么取消进度条
						if (ActivityMoreSettings.getInstance() != null
								&& ActivityMoreSettings.getInstance().dialog != null) {
							// A manual check from ActivityMoreSettings left its progress dialog
							// open; its public dialog field is dismissed here once the result
							// arrives.
							ActivityMoreSettings.getInstance().dialog.dismiss();
						}
						// A null UpdateInfo means there is no update; the no-update dialog appears
						// only when the sender asked for result dialogs, which defaults to true.
						if (info == null) {
							// 没有更新信息，如果弹出对话框，则提示"无更新"
							if (bShowDialog) {
								new TalvimexDialog(ActivityLogin.this, null,
										ActivityLogin.this
												.getString(R.string.title_warning),
										ActivityLogin.this
												.getString(R.string.download_no_update),
										true, false, false).show();
							}
						} else {
							// Otherwise DownLoadManager takes over with the same show-dialog flag.
							DownLoadManager dm = new DownLoadManager(
									ActivityLogin.this, info, bShowDialog);
							dm.check(info);
						}

					} catch (Exception e) {
						// Any failure while reading or acting on the update extras is only
						// printed, so it never propagates out of onReceive.
						e.printStackTrace();
					}
				}
			}
		};
		CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue(
				"has_been_quit", true);
		IntentFilter filter = new IntentFilter(ConstValues.ACTION_REGISTER);
		filter.addAction(ConstValues.ACTION_UPDATE);
		// The receiver handles both actions from here until onDestroy unregisters it.
		registerReceiver(receiver, filter);
	}

	private BroadcastReceiver receiver;

	/**
	 * 界面初始化
	 */
	private void initView() {

		etNumber = (EditText) findViewById(R.id.et_number);
		etNumber.setText(CallBackPreferencesWrapper.getInstance()
				.getPhoneNumber());
		// The saved login number is preferred; if none is stored, the number reported by
		// MyApplication is used.
		if (StringTools.isNull(etNumber.getText().toString())) {
			etNumber.setText(MyApplication.getInstance().getPhoneNumber());
		}
		etPwd = (EditText) findViewById(R.id.et_pwd);
		etPwd.setText(CallBackPreferencesWrapper.getInstance().getPassword());
		etAid = (EditText) findViewById(R.id.et_aid);
		// The aid field always starts empty and is read only by the register branch.
		etAid.setText("");
		
		
		findViewById(R.id.bt_login).setOnClickListener(this);
		findViewById(R.id.bt_register).setOnClickListener(this);
		findViewById(R.id.bt_forget_pwd).setOnClickListener(this);
		findViewById(R.id.bt_return).setOnClickListener(this);
		// 显示版本号
		((TextView) findViewById(R.id.version)).setText(MyApplication
				.getInstance().getVersionInfo());

		// 标题
		((TextView) findViewById(R.id.sys_title_txt))
				.setText(getString(R.string.title_login));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// 返回
		case R.id.bt_return:
			finish();
			break;
		// 忘记密码
		case R.id.bt_forget_pwd:
			// The find-password dialog hands back the entered number; the reply is shown later by
			// the FINDPWD_RESULT branch.
			DialogFindPwd dialog = new DialogFindPwd(this,
					new DialogFindPwd.DialogFindPwdListener() {

						@Override
						public void onOkClick(String text) {
							final TalvimexDialog mFindPwdDialog = new TalvimexDialog(
									ActivityLogin.this,
									null,
									ActivityLogin.this
											.getString(R.string.title_warning),
									"正在找回密码...", false, true);
							mFindPwdDialog.show();

							final String number = text;
							Thread findpwdThread = new Thread("findpwd") {
								@Override
								public void run() {
									super.run();

									// Runs off the main thread, and whatever text getPassword
									// returns is exactly what the user sees.
									String msg = AbstractCallBack.getInstance()
											.getPassword(number);
									Message message = Message.obtain();
									message.what = FINDPWD_RESULT;

									Bundle data = new Bundle();
									data.putString(DATA_FINDPWD_RESULT, msg);
									message.setData(data);

									// The progress dialog is dismissed before the result is
									// posted, so it is gone by the time the result dialog appears.
									if (mFindPwdDialog != null) {
										mFindPwdDialog.dismiss();
									}

									handler.sendMessage(message);
								}
							};
							findpwdThread.start();
						}

						@Override
						public void onCancelClick() {

						}
					});
			dialog.show();
			break;
		// 登录
		case R.id.bt_login:
			login();
			break;
		// 注册
		case R.id.bt_register:
			// Registration checks only emptiness and length, not the mobile-number format that
			// login() applies.
			final String number = etNumber.getText().toString();
			final String pwd = etPwd.getText().toString();
			final String aid = etAid.getText().toString();
			// 判断号码
			if (StringTools.isNull(number)) {
				new TalvimexDialog(this, null,
						getString(R.string.register_dg_title),
						getString(R.string.register_number_null), true, false,
						false).show();
				etNumber.requestFocus();
				break;
			}

			// 密码不为空
			if (StringTools.isNull(pwd)) {
				new TalvimexDialog(this, null,
						getString(R.string.register_dg_title),
						getString(R.string.register_pwd_null), true, false,
						false).show();
				etPwd.requestFocus();
				break;
			}

			// 密码长度
			if (pwd.length() < 6 || pwd.length() > 12) {
				new TalvimexDialog(this, null,
						getString(R.string.register_dg_title),
						getString(R.string.register_pwd_length_error), true,
						false, false).show();
				etPwd.requestFocus();
				break;
			}

			final TalvimexDialog mRegisterDialog = new TalvimexDialog(this, null,
					getString(R.string.title_warning),
					getString(R.string.register_registing), false, true);
			mRegisterDialog.show();

			// The thread uses the final copies captured above, so it sends the values that passed
			// the checks even if the form is edited meanwhile.
			Thread registerThread = new Thread("register") {

				@Override
				public void run() {
					super.run();

					String msg = AbstractCallBack.getInstance().register(
							number, pwd, aid, "");

					Message message = Message.obtain();
					message.what = REGISTER_RESULT;

					Bundle data = new Bundle();
					data.putString(DATA_REGISTER_RESULT, msg);
					message.setData(data);

					if (mRegisterDialog != null) {
						mRegisterDialog.dismiss();
					}

					handler.sendMessage(message);
				}

			};
			registerThread.start();
			break;
		}
	}

	/**
	 * Checks run in order and stop at the first failure, focusing the field at fault: empty
	 * number, then number format through isChinaMobilePhoneNumber, then empty password. Only when
	 * all three pass does the login worker start.
	 */
	private void login() {
		// 获取帐号和密码
		final String number = etNumber.getText().toString();
		final String pwd = etPwd.getText().toString();
		// 判断号码
		if (StringTools.isNull(number)) {
			new TalvimexDialog(this, null,
					getString(R.string.title_warning),
					getString(R.string.login_number_null), true, false,
					false).show();
			etNumber.requestFocus();
		} else if (!StringTools.isChinaMobilePhoneNumber(number)) {
			new TalvimexDialog(this, null,
					getString(R.string.title_warning),
					getString(R.string.login_number_not_invalid), true,
					false, false).show();
			etNumber.requestFocus();
		} else if (StringTools.isNull(pwd)) {
			new TalvimexDialog(this, null,
					getString(R.string.title_warning),
					getString(R.string.login_password_null), true, false,
					false).show();
			etPwd.requestFocus();
		} else {
			final TalvimexDialog mLoginDialog = new TalvimexDialog(this, null,
					getString(R.string.title_warning),
					getString(R.string.text_login_loging), false, true);
			mLoginDialog.show();
			Thread loginThread = new Thread("login") {
				@Override
				public void run() {
					super.run();

					String msg = AbstractCallBack.getInstance().login(number,
							pwd);
					Message message = Message.obtain();
					message.what = LOGIN_RESULT;

					Bundle data = new Bundle();
					data.putString(DATA_LOGIN_RESULT, msg);
					message.setData(data);

					if (mLoginDialog != null) {
						mLoginDialog.dismiss();
					}

					handler.sendMessage(message);
				}
			};
			loginThread.start();
		}
	}

	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs
	 * there and may touch views and dialogs.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			// 登录结果
			case LOGIN_RESULT: {
				// Login succeeds only when the returned text equals the login_success string
				// exactly; any other text is shown as it is. On success, when PREF_USE_SIP_KEY is
				// on, the credentials are also saved as a SIP account with the stored server
				// address before they go into the preferences.
				String result = msg.getData().getString(DATA_LOGIN_RESULT);
				// 成功登录
				if (result.equals(getString(R.string.login_success))) {
					// 判断是否启用SIP
					if (CallBackPreferencesWrapper.getInstance()
							.getPreferenceBooleanValue(
									"PREF_USE_SIP_KEY")) {
						// 服务器地址
						String address = CallBackPreferencesWrapper
								.getInstance().getPreferenceStringValue(
										"PREF_SIP_ADDR_KEY");
						// 保存sip账号
						MyConfig.saveAccount(ActivityLogin.this, etNumber
								.getText().toString(), etPwd.getText()
								.toString(), address);
					}
					// 保存登录账号到共享参数
					CallBackPreferencesWrapper.getInstance().setPhoneNumber(
							etNumber.getText().toString());
					// 保存登录密码到共享参数
					CallBackPreferencesWrapper.getInstance().setPassword(
							etPwd.getText().toString());

					// Marks that a login has succeeded; ActivityMoreSettings clears this flag when
					// the user switches account.
					CallBackPreferencesWrapper.getInstance()
							.setPreferenceBooleanValue(
									"first_launch_suceeded_once_key",
									true);

					// Callers such as TabHomeActivity start this screen for a result, and
					// RESULT_OK tells them the credentials are now stored.
					setResult(RESULT_OK);
					finish();

				} else {
					new TalvimexDialog(ActivityLogin.this, null,
							getString(R.string.login_bg_title), result, true,
							false, false).show();
				}
			}
				break;
			// 找回密码结果
			case FINDPWD_RESULT: {
				String result = msg.getData().getString(DATA_FINDPWD_RESULT);
				new TalvimexDialog(ActivityLogin.this, null,
						getString(R.string.title_warning), result, true,
						false, false).show();
			}
				break;
			case REGISTER_RESULT: {
				Bundle bundle = msg.getData();
				String result = bundle.getString(DATA_REGISTER_RESULT);
				// Unlike login, registration success is a substring test: any reply containing
				// register_success counts, even with extra text around it.
				if (result.indexOf(getString(R.string.register_success)) > -1) {
					// The listener's cancel does nothing, so the credentials are stored and the
					// screen closed only from onOkClick.
					TalvimexDialog.TalvimexDialogListener dialogListener = new TalvimexDialog.TalvimexDialogListener() {

						@Override
						public void onOkClick() {
							CallBackPreferencesWrapper.getInstance()
									.setPhoneNumber(
											etNumber.getText().toString());
							CallBackPreferencesWrapper.getInstance()
									.setPassword(etPwd.getText().toString());
							CallBackPreferencesWrapper.getInstance()
									.setPreferenceBooleanValue(
											"first_launch_suceeded_once_key",
											true);

							setResult(RESULT_OK);
							finish();
						}

						@Override
						public void onCancelClick() {

						}

					};

					new TalvimexDialog(ActivityLogin.this, dialogListener,
							getString(R.string.register_dg_title), result,
							true, false, false).show();

				} else {
					new TalvimexDialog(ActivityLogin.this, null,
							getString(R.string.register_dg_title), result,
							true, false, false).show();
				}
			}
				break;
			}

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REG_ACTIVITY:
			if (resultCode == RESULT_OK) {
				etNumber.setText(CallBackPreferencesWrapper.getInstance()
						.getPhoneNumber());

				etPwd.setText(CallBackPreferencesWrapper.getInstance()
						.getPassword());
				// The registration screen left the new credentials in preferences; they are loaded
				// into the form, and login() runs the usual checks before logging in.
				login();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	protected void onDestroy() {
		instance = null;
		// Pairs with registerReceiver in onCreate, so the receiver lives exactly as long as this
		// screen.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * Starts ActivityRegister with REG_ACTIVITY so its result comes back to onActivityResult.
	 */
	private void startRegisterActivity() {
		Intent intent = new Intent(this, ActivityRegister.class);
		startActivityForResult(intent, REG_ACTIVITY);
	}

}
