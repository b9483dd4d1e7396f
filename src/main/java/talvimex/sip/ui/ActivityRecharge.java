/*
 * Collects a phone number, card number and card password, plus an amount chosen from a resource
 * array, and submits them as a system-type recharge. onClick checks the three text fields in order
 * and stops at the first empty one with a prompt dialog. Otherwise it shows a progress dialog and
 * calls AbstractCallBack.recharge on a worker thread. The returned message is sent through handler
 * back to the main thread and shown in a dialog.
 */
package talvimex.sip.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import talvimex.sanwubaocall.R;
import talvimex.sip.utils.AbstractCallBack;
import talvimex.sip.utils.CallBackPreferencesWrapper;
import talvimex.sip.utils.MyConfig;
import talvimex.sip.utils.StringTools;

/**
 * 描述：系统充值<br/>
 */
public class ActivityRecharge extends Activity implements View.OnClickListener {

	private EditText etUser;
	private EditText etCardNum;
	private EditText etCardPwd;
	private Spinner sp_card_amount;
	/**
	 * Backing list for the spinner, filled once from array_amount_system in initView.
	 */
	ArrayList<String> card_amount_list = new ArrayList<String>();
	ArrayAdapter<String> adapter_card_amount;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);
		initView();
	}

	public void initView() {
		etUser=(EditText) findViewById(R.id.et_number);
		etCardNum=(EditText) findViewById(R.id.et_card_number);
		etCardPwd=(EditText) findViewById(R.id.et_card_pwd);
		etUser.setText(CallBackPreferencesWrapper.getInstance().getPhoneNumber());
		sp_card_amount = (Spinner) findViewById(R.id.spinner_amount);
		// The spinner's entries are the raw strings from this array, and the selected one is sent
		// unchanged as the amount.
		String[] amounts = getResources().getStringArray(R.array.array_amount_system);
		for(int i = 0; i < amounts.length; i++){
			card_amount_list.add(amounts[i]);
		}
		//为下拉列表定义一个适配器
		adapter_card_amount = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, card_amount_list);
		adapter_card_amount
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_card_amount.setAdapter(adapter_card_amount);
		sp_card_amount.setPrompt("充值金额");
		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		((TextView)findViewById(R.id.sys_title_txt)).setText(getString(R.string.recharge_title));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			finish();
			break;
		case R.id.btn_ok:
			final String user=etUser.getText().toString();
			final String cardNum=etCardNum.getText().toString();
			final String cardPassword=etCardPwd.getText().toString();
			// getSelectedItem is read without a null check, so array_amount_system must not be
			// empty.
			final String amount=sp_card_amount.getSelectedItem().toString();
			// Each break leaves the switch, so only the first empty field gets a prompt and
			// nothing is sent.
			if (StringTools.isNull(user)) {
				new TalvimexDialog(ActivityRecharge.this, null,
						getString(R.string.recharge_dg_title),
						getString(R.string.recharge_user_null), true, false, false).show();
				etUser.requestFocus();
				break;
			} else if (StringTools.isNull(cardNum)) {
				new TalvimexDialog(ActivityRecharge.this, null,
						getString(R.string.recharge_dg_title),
						getString(R.string.recharge_card_number_null), true, false, false).show();
				etCardNum.requestFocus();
				break;
			} else if (StringTools.isNull(cardPassword)) {
				new TalvimexDialog(ActivityRecharge.this, null,
						getString(R.string.recharge_dg_title),
						getString(R.string.recharge_card_password_null), true, false, false).show();
				etCardPwd.requestFocus();
				break;
			}
			final TalvimexDialog mDialog = new TalvimexDialog(ActivityRecharge.this, null,
					getString(R.string.recharge_title),
					getString(R.string.recharge_recharging), false, true);
			mDialog.show();
			new Thread("recharge") {
				@Override
				public void run() {
					super.run();
					// recharge waits on the server, so it runs here rather than on the main
					// thread; on this screen the type is always MyConfig.RECHARGE_TYPE_SYSTEM.
					String msg = AbstractCallBack.getInstance().recharge(user, cardNum, cardPassword, MyConfig.RECHARGE_TYPE_SYSTEM, amount);
					Message message = Message.obtain();
					message.what = RECHARGE_RESULT;
					Bundle bundle = new Bundle();
					bundle.putString(DATA_RECHARGE_RESULT, msg);
					message.setData(bundle);
					// The result string crosses to the main thread through handler under
					// DATA_RECHARGE_RESULT.
					handler.sendMessage(message);
					if (mDialog != null) {
						mDialog.dismiss();
					}
				}
			}.start();
			break;
		}
	}

	/**
	 * The message code and bundle key are private to this activity's handler, so their values only
	 * need to match each other here.
	 */
	private final int RECHARGE_RESULT = 0;
	private final String DATA_RECHARGE_RESULT = "data.recharge.result";
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case RECHARGE_RESULT:
				// The worker can finish after the user has left, and a dialog cannot be shown for
				// an activity that is finishing or destroyed, so the result is dropped.
				if (isFinishing() || isDestroyed()) break;
				String result = msg.getData().getString(DATA_RECHARGE_RESULT);
				new TalvimexDialog(ActivityRecharge.this, null, getString(R.string.recharge_dg_title),result, true, false, false).show();
				break;
			default:
				break;
			}
		}
	};

}
