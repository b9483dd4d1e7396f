/*
 * Builds a recharge URL from a phone number and a spinner amount and opens it in ActivityWebView.
 * initView prefills the number from stored preferences and fills the spinner from
 * array_amount_alipay. onClick either closes the screen or, if the trimmed number is not empty,
 * passes the number and amount to AbstractCallBack.rechargeAlipay and shows the returned URL. No
 * request runs on this screen itself, so it needs no thread or handler.
 */
package talvimex.sip.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import talvimex.sanwubaocall.R;
import talvimex.sip.utils.AbstractCallBack;
import talvimex.sip.utils.CallBackPreferencesWrapper;
import talvimex.sip.utils.StringTools;

/**
 * 描述：支付宝充值<br/>
 */
public class ActivityRechargeAlipay extends Activity implements View.OnClickListener {

    private EditText etNumber;
    private Spinner sp_card_amount;
    ArrayList<String> card_amount_list = new ArrayList<String>();
    ArrayAdapter<String> adapter_card_amount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_alipay);
        initView();
    }

    public void initView() {
        etNumber = (EditText) findViewById(R.id.recharge_number_edit);
        etNumber.setText(CallBackPreferencesWrapper.getInstance()
                .getPhoneNumber());
        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        sp_card_amount = (Spinner) findViewById(R.id.spinner_amount);
        // This array is separate from the system recharge screen's array, so the two screens can
        // offer different amounts.
        String[] amounts = getResources().getStringArray(R.array.array_amount_alipay);
        for (int i = 0; i < amounts.length; i++) {
            card_amount_list.add(amounts[i]);
        }
        // 为下拉列表定义一个适配器
        adapter_card_amount = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, card_amount_list);
        adapter_card_amount
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_card_amount.setAdapter(adapter_card_amount);
        sp_card_amount.setPrompt("充值金额");
        ((TextView)findViewById(R.id.sys_title_txt)).setText(getString(R.string.fun_recharge_zhifubao));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_ok:
                // The number is trimmed, so a number of only spaces counts as empty; the other
                // recharge screens send the raw text.
                String number = etNumber.getText().toString().trim();
                String amount = sp_card_amount.getSelectedItem().toString();
                if (StringTools.isNull(number)) {
                    new TalvimexDialog(ActivityRechargeAlipay.this, null,
                            getString(R.string.recharge_dg_title),
                            getString(R.string.recharge_user_null), true, false, false)
                            .show();
                    etNumber.requestFocus();
                    break;
                }
                // finish is not called, so returning from the web page lands back on this screen.
                ActivityWebView.startWebActivity(ActivityRechargeAlipay.this,
                        getString(R.string.fun_recharge_zhifubao),
                        AbstractCallBack.getInstance().rechargeAlipay(number, amount));
                break;
        }
    }


}
