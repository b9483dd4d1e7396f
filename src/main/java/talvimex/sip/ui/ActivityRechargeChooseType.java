/*
 * Lets the user pick a recharge card type and forwards it to ActivityRechargeAll, together with
 * the money extra this screen received. Each of the four views maps to one MyConfig type constant.
 */
package talvimex.sip.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import talvimex.sanwubaocall.R;
import talvimex.sip.utils.ConstValues;
import talvimex.sip.utils.MyConfig;

/**
 * 描述：选择充值卡类型<br/>
 */
public class ActivityRechargeChooseType extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge_choose_type);
		findViewById(R.id.tv_type_system).setOnClickListener(this);
		findViewById(R.id.tv_type_cmcc).setOnClickListener(this);
		findViewById(R.id.tv_type_unicom).setOnClickListener(this);
		findViewById(R.id.tv_type_telcom).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String type;
		switch (v.getId()) {
		case R.id.tv_type_cmcc:
			type = MyConfig.RECHARGE_TYPE_YD;
			break;
		case R.id.tv_type_unicom:
			type = MyConfig.RECHARGE_TYPE_LT;
			break;
		case R.id.tv_type_telcom:
			type = MyConfig.RECHARGE_TYPE_DX;
			break;
		// Any other view id, including tv_type_system, gets the system type.
		default:
			type = MyConfig.RECHARGE_TYPE_SYSTEM;
		}
		Intent intent = new Intent(this, ActivityRechargeAll.class);
		// Passed through unchanged, so it is null if the caller did not supply DATA_MONEY.
		intent.putExtra(ConstValues.DATA_MONEY, getIntent().getStringExtra(ConstValues.DATA_MONEY));
		intent.putExtra(ConstValues.DATA_MONEY_TYPE, type);
		startActivity(intent);
	}
}
