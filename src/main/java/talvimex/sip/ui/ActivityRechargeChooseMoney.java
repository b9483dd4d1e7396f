/*
 * Lets the user pick one of five fixed amounts and passes the choice on to
 * ActivityRechargeChooseType. A click on an amount row maps its layout id to an amount string. A
 * non-empty amount starts the next screen with the amount in the intent under
 * ConstValues.DATA_MONEY, the same key ActivityRechargeAll reads its amount from.
 */
package talvimex.sip.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import talvimex.sanwubaocall.R;
import talvimex.sip.utils.ConstValues;
import talvimex.sip.utils.StringTools;

/**
 * 描述：选择金额<br/>
 */
public class ActivityRechargeChooseMoney extends Activity implements View.OnClickListener {

    private TextView vAmount100, vAmount200, vAmount300, vAmount30, vAmount50;
    /**
     * Overwritten on every click; it holds the amount only for the intent being built.
     */
    private String money;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_choose_money);
        initView();
    }

    private void initView() {
        vAmount100 = (TextView) findViewById(R.id.tv_amount100);
        vAmount200 = (TextView) findViewById(R.id.tv_amount200);
        vAmount300 = (TextView) findViewById(R.id.tv_amount300);
        vAmount30 = (TextView) findViewById(R.id.tv_amount30);
        vAmount50 = (TextView) findViewById(R.id.tv_amount50);
        findViewById(R.id.layout_amount100).setOnClickListener(this);
        findViewById(R.id.layout_amount200).setOnClickListener(this);
        findViewById(R.id.layout_amount300).setOnClickListener(this);
        findViewById(R.id.layout_amount30).setOnClickListener(this);
        findViewById(R.id.layout_amount50).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_amount100:
                money = "100";
                break;
            case R.id.layout_amount200:
                money = "200";
                break;
            case R.id.layout_amount300:
                money = "300";
                break;
            case R.id.layout_amount30:
                money = "30";
                break;
            case R.id.layout_amount50:
                money = "50";
                break;
            // Any other view sets an empty amount, which the check below treats as no choice, so
            // no screen starts.
            default:
                money = "";
        }
        if (!StringTools.isNull(money)) {
            Intent intent = new Intent(ActivityRechargeChooseMoney.this, ActivityRechargeChooseType.class);
            intent.putExtra(ConstValues.DATA_MONEY, money);
            // This screen is not finished, so going back returns here to pick a different amount.
            startActivity(intent);
        }
    }
}
