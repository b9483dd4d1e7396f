/*
 * Card recharge screen whose amount and card type arrive in the intent extras under DATA_MONEY and
 * DATA_MONEY_TYPE. onCreate reads both, then sets the title, description and input hints for one
 * of four types: RECHARGE_TYPE_SYSTEM, _YD, _LT or _DX. On confirm, onClick checks that the
 * number, card number and password are non-empty, then checks exact lengths for the YD, LT and DX
 * types. It stops at the first failure with a dialog and puts focus on that field. A form that
 * passes is sent to AbstractCallBack.recharge on a worker thread with the stored type and amount,
 * and the reply is shown through handler on the main thread.
 */
package talvimex.sip.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import talvimex.sanwubaocall.R;
import talvimex.sip.utils.AbstractCallBack;
import talvimex.sip.utils.CallBackPreferencesWrapper;
import talvimex.sip.utils.ConstValues;
import talvimex.sip.utils.MyConfig;
import talvimex.sip.utils.StringTools;

/**
 * 描述：系统充值 联通 移动 电信 充值<br/>
 */
public class ActivityRechargeAll extends Activity implements View.OnClickListener {

    private TextView vTitle, vDescription;
    /**
     * Both values come from the intent and stay fixed for the life of the screen; they decide the
     * length rules and are sent with every recharge.
     */
    private String money = "", type = "";
    private EditText etNumber;
    private EditText etCardNum;
    private EditText etCardPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_all);
        // getExtras is used without a null check, so the caller must always pass extras.
        money = getIntent().getExtras().getString(ConstValues.DATA_MONEY);
        if (StringTools.isNull(money)) {
            finish();
        }
        type = getIntent().getExtras().getString(ConstValues.DATA_MONEY_TYPE);
        if (StringTools.isNull(type)) {
            finish();
        }
        // The views must be bound before the type branch below writes to vTitle, vDescription and
        // the hints.
        initView();
        // type is compared against the MyConfig constants; a type matching none of them keeps the
        // layout defaults and skips the length checks in onClick.
        if (type.equals(MyConfig.RECHARGE_TYPE_SYSTEM)) {
            vTitle.setText(R.string.fun_recharge);
            // System cards get no fixed length, so the hints are cleared and no length check
            // applies on submit.
            etCardNum.setHint("");
            etCardPwd.setHint("");
        } else if (type.equals(MyConfig.RECHARGE_TYPE_YD)) {
            vTitle.setText(R.string.fun_recharge_cmcc);
            vDescription.setText("提示：\n此卡必须为中国移动公司发行的全国卡，卡号为17位，密码18位，所填的金额必须与充值卡面额一致，否则由此带来的损失，本公司概不负责。");
            etCardNum.setHint("请输入17位卡号");
            etCardPwd.setHint("请输入18位密码");
        } else if (type.equals(MyConfig.RECHARGE_TYPE_LT)) {
            vTitle.setText(R.string.fun_recharge_unicom);
            vDescription.setText("提示：\n此卡必须为中国联通公司发行的全国卡，卡号为15位，密码19位，所填的金额必须与充值卡面额一致，否则由此带来的损失，本公司概不负责。");
            etCardNum.setHint("请输入15位卡号");
            etCardPwd.setHint("请输入19位密码");
        } else if (type.equals(MyConfig.RECHARGE_TYPE_DX)) {
            vTitle.setText(R.string.fun_recharge_telcom);
            vDescription.setText("提示：\n此卡必须为中国电信公司发行的全国卡，面值只支持50元、100元才能充值，卡号为15位，密码19位，所填的金额必须与充值卡面额一致，否则由此带来的损失，本公司概不负责。");
            etCardNum.setHint("请输入15位卡号");
            etCardPwd.setHint("请输入19位密码");
        }
    }

    public void initView() {
        vTitle = (TextView) findViewById(R.id.recharge_title);
        vDescription = (TextView) findViewById(R.id.tv_description);
        etNumber = (EditText) findViewById(R.id.et_number);
        etCardNum = (EditText) findViewById(R.id.recharge_card_number_edit);
        etCardPwd = (EditText) findViewById(R.id.recharge_card_password_edit);
        etNumber.setText(CallBackPreferencesWrapper.getInstance()
                .getPhoneNumber());
        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_ok:
                final String number = etNumber.getText().toString();
                final String cardNum = etCardNum.getText().toString();
                final String cardPassword = etCardPwd.getText().toString();
                // The empty checks come first and in field order; each break ends onClick with
                // only one dialog shown.
                if (StringTools.isNull(number)) {
                    new TalvimexDialog(ActivityRechargeAll.this, null,
                            getString(R.string.recharge_dg_title),
                            getString(R.string.recharge_number_null), true, false, false).show();
                    etNumber.requestFocus();
                    break;
                } else if (StringTools.isNull(cardNum)) {
                    new TalvimexDialog(ActivityRechargeAll.this, null,
                            getString(R.string.recharge_dg_title),
                            getString(R.string.recharge_card_number_null), true, false, false).show();
                    etCardNum.requestFocus();
                    break;
                } else if (StringTools.isNull(cardPassword)) {
                    new TalvimexDialog(ActivityRechargeAll.this, null,
                            getString(R.string.recharge_dg_title),
                            getString(R.string.recharge_card_password_null), true, false, false).show();
                    etCardPwd.requestFocus();
                    break;
                }
                //3种卡充值被输入卡号和密码的位数
                if (type.equals(MyConfig.RECHARGE_TYPE_YD)) {
                    if (cardNum.length() != 17) {
                        new TalvimexDialog(ActivityRechargeAll.this, null,
                                getString(R.string.recharge_dg_title),
                                "卡号位数不对！", true, false, false).show();
                        etCardNum.requestFocus();
                        break;
                    } else if (cardPassword.length() != 18) {
                        new TalvimexDialog(ActivityRechargeAll.this, null,
                                getString(R.string.recharge_dg_title),
                                "密码位数不对！", true, false, false).show();
                        etCardPwd.requestFocus();
                        break;
                    }
                } else if (type.equals(MyConfig.RECHARGE_TYPE_LT)) {
                    if (cardNum.length() != 15) {
                        new TalvimexDialog(ActivityRechargeAll.this, null,
                                getString(R.string.recharge_dg_title),
                                "卡号位数不对！", true, false, false).show();
                        etCardNum.requestFocus();
                        break;
                    } else if (cardPassword.length() != 19) {
                        new TalvimexDialog(ActivityRechargeAll.this, null,
                                getString(R.string.recharge_dg_title),
                                "密码位数不对！", true, false, false).show();
                        etCardPwd.requestFocus();
                        break;
                    }
                } else if (type.equals(MyConfig.RECHARGE_TYPE_DX)) {
                    if (cardNum.length() != 15) {
                        new TalvimexDialog(ActivityRechargeAll.this, null,
                                getString(R.string.recharge_dg_title),
                                "卡号位数不对！", true, false, false).show();
                        etCardNum.requestFocus();
                        break;
                    } else if (cardPassword.length() != 19) {
                        new TalvimexDialog(ActivityRechargeAll.this, null,
                                getString(R.string.recharge_dg_title),
                                "密码位数不对！", true, false, false).show();
                        etCardPwd.requestFocus();
                        break;
                    }
                }
                // Reached only when every check passes; the progress dialog stays up until the
                // worker thread dismisses it.
                final TalvimexDialog mDialog = new TalvimexDialog(ActivityRechargeAll.this, null,
                        getString(R.string.recharge_title),
                        getString(R.string.recharge_recharging), false, true);
                mDialog.show();
                new Thread("recharge") {
                    @Override
                    public void run() {
                        super.run();
                        // money and type are the intent values, not anything typed on this screen;
                        // only the number, card number and password come from the form.
                        String msg = AbstractCallBack.getInstance().recharge(number, cardNum,
                                cardPassword, type, money);
                        Message message = Message.obtain();
                        message.what = RECHARGE_RESULT;
                        Bundle bundle = new Bundle();
                        bundle.putString(DATA_RECHARGE_RESULT, msg);
                        message.setData(bundle);
                        // The result is posted before the progress dialog is dismissed and travels
                        // through handler to the main thread.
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
     * Any value works as long as the thread and handleMessage use this same constant.
     */
    private final int RECHARGE_RESULT = 670;
    private final String DATA_RECHARGE_RESULT = "data.recharge.result";
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case RECHARGE_RESULT:
                    // The worker may finish after the user has left the screen, and a dialog would
                    // then have no window to attach to, so the result is dropped.
                    if (isFinishing() || isDestroyed()) break;
                    String result = msg.getData().getString(DATA_RECHARGE_RESULT);
                    new TalvimexDialog(ActivityRechargeAll.this, null,
                            getString(R.string.recharge_dg_title),
                            result, true, false, false).show();
                    break;
            }
        }
    };

}
