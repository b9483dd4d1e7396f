/*
 * Shows the stored phone number and fetches that number's balance and a second value off the main
 * thread as soon as the screen opens. onCreate fills the views, then query sets placeholder text
 * and starts AsyncGetBalanceInfo. Its background step asks AbstractCallBack.getBalanceOnly for a
 * single string. onPostExecute turns that string into a two-element array and posts it to handler,
 * which writes element 0 into the balance view and element 1 into the validity view. Both buttons
 * close this screen: one opens a web page, the other switches the home tab.
 */
package talvimex.sip.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import talvimex.sanwubaocall.R;
import talvimex.sip.utils.AbstractCallBack;
import talvimex.sip.utils.CallBackPreferencesWrapper;
import talvimex.sip.utils.ConstValues;

/**
 * 描述：查询余额界面<br/>
 */
public class ActivityQueryBalance extends Activity implements View.OnClickListener {

    /** 获取充值余额成功 */
    public static final int GET_BALANCE_SUCCESS = 10001;
    /** 获取充值余额失败 */
    public static final int GET_BALANCE_FAIL = 10002;
    /**
     * tvBalance and tvValidate show the two halves of the query result; they must be bound in
     * initView before query or the handler runs.
     */
    private TextView tvNumber, tvBalance, tvValidate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myinfo);
        initView();
        query();
    }

    private void initView() {
        tvNumber = (TextView) findViewById(R.id.tv_number);
        // The number comes from the stored preferences, the same value the background task later
        // queries.
        tvNumber.setText(CallBackPreferencesWrapper.getInstance().getPhoneNumber());
        tvBalance = (TextView) findViewById(R.id.tv_balance);
        tvValidate = (TextView) findViewById(R.id.tv_validate);
        findViewById(R.id.btn_recharge).setOnClickListener(this);
        findViewById(R.id.btn_refresh_balance).setOnClickListener(this);
        ((TextView) findViewById(R.id.sys_title_txt)).setText(getString(R.string.title_myinfo));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_refresh_balance:
                // finish is called before starting the next screen, so this one is not left on the
                // back stack.
                finish();
                ActivityWebView.startWebActivity(this, this.getString(R.string.fun_get_calllog), AbstractCallBack.getInstance().getHuadanUrl());
                break;
            case R.id.btn_recharge:
                finish();
                // getInstance can return null when the home screen is not running; in that case
                // this screen just closes.
                if (TabHomeActivity.getInstance() != null) {
                    TabHomeActivity.getInstance().selectRechargesTab();
                }
                break;
        }
    }

    /** 查询余额 */
    private void query() {
        tvBalance.setText("正在加载...");
        tvValidate.setText("正在加载...");
        new AsyncGetBalanceInfo().execute();
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Both cases read the same way because onPostExecute builds a two-element array in
            // either branch, so index 1 is always present.
            switch (msg.what) {
                case GET_BALANCE_SUCCESS:
                    Bundle bundle1 = msg.getData();
                    String[] ls = bundle1.getStringArray(ConstValues.BALANCE_VALUES);
                    tvBalance.setText(ls[0]);
                    tvValidate.setText(ls[1]);
                    break;
                case GET_BALANCE_FAIL:
                    Bundle bundle2 = msg.getData();
                    String[] strs = bundle2.getStringArray(ConstValues.BALANCE_VALUES);
                    tvBalance.setText(strs[0]);
                    tvValidate.setText(strs[1]);
                    break;
            }
        }
    };

    /** 异步获取余额 */
    class AsyncGetBalanceInfo extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            String username = CallBackPreferencesWrapper.getInstance()
                    .getPhoneNumber();
            return AbstractCallBack.getInstance().getBalanceOnly(username);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Message message = new Message();
            // A failure is a null result or one equal to either of the two resource error strings;
            // the error text itself is then shown as the balance, with text_none as the second
            // value.
            if (result == null || result.equals(getString(R.string.get_balance_param_null)) ||
                    result.equals(getString(R.string.get_balance_http_get_error))) {
                //数据查询失败
                message.what = GET_BALANCE_FAIL;
                Bundle bundle2 = new Bundle();
                String[] strs = {result, getString(R.string.text_none)};
                bundle2.putStringArray(ConstValues.BALANCE_VALUES, strs);
                message.setData(bundle2);
            } else {
                //查询成功
                message.what = GET_BALANCE_SUCCESS;
                Bundle bundle = new Bundle();
                String[] ls = new String[2];
                // Splits on the first "|": "35.00|X" gives {"35.00", "X"}. If there is no bar, or
                // the bar is the last character as in "35.00|", the whole string becomes the
                // balance and text_none the second value.
                int index = result.indexOf("|");
                if (index > -1 && result.length() > index + 1) {
                    ls[0] = result.substring(0, index);
                    ls[1] = result.substring(index + 1);
                } else {
                    ls[0] = result;
                    ls[1] = getString(R.string.text_none);
                }
                bundle.putStringArray(ConstValues.BALANCE_VALUES, ls);
                message.setData(bundle);
            }
            // handler was created on the main thread, so the views are updated there.
            handler.sendMessage(message);
        }
    }
}
