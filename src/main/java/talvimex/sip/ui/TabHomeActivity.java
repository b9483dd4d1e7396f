/*
 * Home screen of the callback app. On creation it dials the tel: data it was started with if a
 * first launch has already succeeded. Otherwise it opens the login screen for a result, dials only
 * after RESULT_OK, and finishes on any other result. Tab views open the recharge section or the
 * more-settings screen, and the latter's request code lets disconnect close it. A static instance
 * lets other code call exit, and a receiver registered for this activity's lifetime handles
 * update-check results while the login screen is not open.
 */
package talvimex.sip.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import talvimex.sanwubaocall.R;
import talvimex.sip.models.UpdateInfo;
import talvimex.sip.utils.CallBackPreferencesWrapper;
import talvimex.sip.utils.ConstValues;
import talvimex.sip.utils.MyConfig;

/**
 * 首页：自己的标签栏（充值、更多）；未登录时先登录；拨打交给它的 tel: 号码
 */
public class TabHomeActivity extends Activity implements View.OnClickListener {
	/**
	 * Set in onCreate and cleared in onDestroy, so exit() does nothing when no home screen exists.
	 */
	private static TabHomeActivity instance;
	private static final int REQUEST_LOGIN = 100;
	/**
	 * Kept so disconnect(true) can close the more-settings screen through finishActivity.
	 */
	private static final int REQUEST_MORE = 103;

	public static TabHomeActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_home);
		instance = this;
		((TextView) findViewById(R.id.sys_title_txt)).setText(getString(R.string.app_name));
		findViewById(R.id.tab_recharges).setOnClickListener(this);
		findViewById(R.id.tab_more).setOnClickListener(this);
		findViewById(R.id.tv_recharge_system).setOnClickListener(this);
		findViewById(R.id.tv_recharge_alipay).setOnClickListener(this);
		findViewById(R.id.tv_recharge_card).setOnClickListener(this);
		// Registered here and unregistered in onDestroy, so update results are only handled while
		// this screen exists.
		registerReceiver(updateReceiver, new IntentFilter(ConstValues.ACTION_UPDATE));

		// logout clears this flag, so the next launch goes through login again.
		if (CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue("first_launch_suceeded_once_key")) {
			dial(getIntent().getData());
		} else {
			startActivityForResult(new Intent(this, ActivityLogin.class), REQUEST_LOGIN);
		}
	}

	/** 回拨 tel: 号码 */
	private void dial(Uri data) {
		if (data != null) {
			// e.g. tel:123 opens the waiting page with that URI as its data; a launch without data
			// only shows the home screen.
			startActivity(new Intent(this, ActivityWaiting.class).setData(data));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_LOGIN) {
			if (resultCode == RESULT_OK) {
				// Uses the intent this activity was started with, so a number passed in before
				// login is dialed once login succeeds.
				dial(getIntent().getData());
			} else {
				// Also applies to the login started by logout, so leaving that login without
				// success closes the home screen.
				finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_recharges:
			selectRechargesTab();
			break;
		case R.id.tab_more:
			startActivityForResult(new Intent(this, ActivityMoreSettings.class), REQUEST_MORE);
			break;
		case R.id.tv_recharge_system:
			startActivity(new Intent(this, ActivityRecharge.class));
			break;
		case R.id.tv_recharge_alipay:
			startActivity(new Intent(this, ActivityRechargeAlipay.class));
			break;
		case R.id.tv_recharge_card:
			startActivity(new Intent(this, ActivityRechargeChooseMoney.class));
			break;
		}
	}

	/** 显示充值标签 */
	public void selectRechargesTab() {
		findViewById(R.id.layout_recharges).setVisibility(View.VISIBLE);
	}

	/**
	 * 断开帐号（SIP 账号清空）；quit 时关闭更多页面与首页
	 */
	public void disconnect(boolean quit) {
		MyConfig.saveAccount(this, "", "", "");
		if (quit) {
			// finishActivity closes only an activity this screen started with that request code.
			finishActivity(REQUEST_MORE);
			finish();
		}
	}

	/** 注销并退出 */
	public static void exit() {
		if (instance != null) {
			instance.disconnect(true);
		}
	}

	/** 注销后重新登录 */
	public void logout() {
		// Clearing the flag before starting login means a later launch also lands on login until a
		// login succeeds.
		CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue("first_launch_suceeded_once_key", false);
		disconnect(false);
		startActivityForResult(new Intent(this, ActivityLogin.class), REQUEST_LOGIN);
	}

	/** 登录页面关闭时由首页处理更新检查的结果 */
	private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (ActivityLogin.getInstance() != null) {
				return; // the login screen's own receiver answers while it is open
			}
			// A dialog held by the more-settings screen is dismissed before the result is shown.
			if (ActivityMoreSettings.getInstance() != null && ActivityMoreSettings.getInstance().dialog != null) {
				ActivityMoreSettings.getInstance().dialog.dismiss();
			}
			UpdateInfo info = (UpdateInfo) intent.getSerializableExtra(ConstValues.DATA_UPDATEINFO);
			// Defaults to true when the extra is missing.
			boolean bShowDialog = intent.getBooleanExtra(ConstValues.DATA_UPDATE_SHOW_RESULT_DIALOG, true);
			// A non-null UpdateInfo means a newer version exists. A null one shows a no-update
			// notice only when the dialog flag is on and stays silent otherwise.
			if (info != null) {
				new DownLoadManager(TabHomeActivity.this, info, bShowDialog).check(info);
			} else if (bShowDialog) {
				new TalvimexDialog(TabHomeActivity.this, null, getString(R.string.title_warning),
						getString(R.string.download_no_update), true, false, false).show();
			}
		}
	};

	@Override
	protected void onDestroy() {
		instance = null;
		// Pairs with registerReceiver in onCreate; unregistering a receiver that is not registered
		// throws.
		unregisterReceiver(updateReceiver);
		super.onDestroy();
	}
}
