/*
 * Presents the account and app menu and routes each tapped entry to another screen, a web page
 * whose address comes from AbstractCallBack, an SMS invite, the update service or the exit path.
 * The static instance and the public dialog field are shared with ActivityLogin, whose broadcast
 * receiver dismisses the update-check progress dialog once an update broadcast arrives. Switching
 * account and exiting go through TabHomeActivity, which must already be running for getInstance to
 * return it.
 */
package talvimex.sip.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.csipsimple.ui.prefs.PrefsMy;

import talvimex.sanwubaocall.R;
import talvimex.sip.contacts.ContactsWrapper;
import talvimex.sip.services.UpdateService;
import talvimex.sip.utils.AbstractCallBack;
import talvimex.sip.utils.CallBackPreferencesWrapper;

/**
 * 更多
 * 
 */
public class ActivityMoreSettings extends Activity implements View.OnClickListener {
	/**
	 * Assigned after initView in onCreate and cleared in onDestroy; ActivityLogin checks it for
	 * null before use.
	 */
	private static ActivityMoreSettings instance;

	public static ActivityMoreSettings getInstance() {
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_settings);
		initView();
		instance = this;
	}

	/**
	 * Progress dialog of the latest manual update check, public so ActivityLogin can dismiss it;
	 * it stays null until that entry is tapped.
	 */
	public TalvimexDialog dialog;

	private void initView() {
		findViewById(R.id.tv_query).setOnClickListener(this);
		findViewById(R.id.tv_calllog).setOnClickListener(this);
		findViewById(R.id.tv_change_number).setOnClickListener(this);
		findViewById(R.id.tv_change_pwd).setOnClickListener(this);

		findViewById(R.id.tv_set_tc).setOnClickListener(this);
		findViewById(R.id.tv_news).setOnClickListener(this);
		findViewById(R.id.tv_help).setOnClickListener(this);
		findViewById(R.id.tv_advice).setOnClickListener(this);
		findViewById(R.id.tv_about).setOnClickListener(this);

		findViewById(R.id.tv_invite).setOnClickListener(this);
		findViewById(R.id.tv_settings).setOnClickListener(this);
		findViewById(R.id.tv_advance_settings).setOnClickListener(this);
		findViewById(R.id.tv_update).setOnClickListener(this);
		findViewById(R.id.tv_exit).setOnClickListener(this);

		// The advanced SIP settings entry is hidden unless PREF_USE_SIP_KEY is on, the same flag
		// under which login saves a SIP account.
		if (!CallBackPreferencesWrapper.getInstance()
				.getPreferenceBooleanValue("PREF_USE_SIP_KEY")) {
			findViewById(R.id.tv_advance_settings).setVisibility(View.GONE);
		}

		((TextView) findViewById(R.id.sys_title_txt))
				.setText(getString(R.string.title_more));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 查询
		case R.id.tv_query:
			startActivity(new Intent(this, ActivityQueryBalance.class));
			break;
		// 通话记录
		case R.id.tv_calllog:
			ActivityWebView.startWebActivity(
					this,
					getString(R.string.fun_sipcalllog),
					AbstractCallBack.getInstance().getCalllogsUrl());
			break;
		// 切换账号
		case R.id.tv_change_number:
			// The flag that a successful login sets is cleared first. The login screen is then
			// started from TabHomeActivity with request code 101, so the result goes there, and
			// the current account is disconnected afterwards.
			CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue(
					"first_launch_suceeded_once_key",
					false);
			TabHomeActivity
					.getInstance()
					.startActivityForResult(
							new Intent(TabHomeActivity.getInstance(),
									ActivityLogin.class),
							101);
			TabHomeActivity.getInstance().disconnect(false); // 断开帐号
			break;
		// 修改密码
		case R.id.tv_change_pwd:
			startActivity(new Intent(this, ActivityChangePwd.class));
			break;

		// 设置套餐
		case R.id.tv_set_tc:
			new DialogSetTC(this).show();
			break;
		// 最新信息
		case R.id.tv_news:
			ActivityWebView.startWebActivity(this, getString(R.string.fun_news),
					AbstractCallBack.getInstance().getNewsUrl());
			break;
		// 帮助中心
		case R.id.tv_help:
			ActivityWebView.startWebActivity(this, getString(R.string.fun_help),
					AbstractCallBack.getInstance().getHelpUrl());
			break;
		// 关于
		case R.id.tv_about:
			ActivityWebView.startWebActivity(this,
					getString(R.string.fun_about),
					AbstractCallBack.getInstance().getAboutUrl());
			break;
		// 邀请好友
		case R.id.tv_invite:
			// The invite text is the sms_spread_text string formatted with the saved phone number,
			// sent with an empty recipient.
			ContactsWrapper
					.getInstance()
					.startSmsActivity(
							this,
							"",
							getString(
									R.string.sms_spread_text,
									CallBackPreferencesWrapper.getInstance()
											.getPhoneNumber()));
			break;
		// SP设置
		case R.id.tv_settings:
			startActivity(new Intent(this, ActivitySettings.class));
			break;
		// 高级设置
		case R.id.tv_advance_settings:
			startActivity(new Intent(this, PrefsMy.class));
			break;

		// 检查更新
		case R.id.tv_update:
			// The progress dialog stays open until ActivityLogin's receiver handles the update
			// broadcast, which happens only while an ActivityLogin is alive.
			startService(new Intent(this, UpdateService.class));
			dialog = new TalvimexDialog(this, null,
					getString(R.string.title_warning),
					getString(R.string.text_checking_update), false, true);
			dialog.show();
			break;
		// 注销并退出
		case R.id.tv_exit:
			TabHomeActivity.exit();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		instance = null;
		super.onDestroy();
	}
}
