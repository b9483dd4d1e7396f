/*
 * Exercises the recharge screens reached from the home screen's recharges tab against StubServer:
 * a card recharge into the account, the payment page address, and phone-card recharges with their
 * per-type length checks. fromHome seeds a login with password abcdef and opens one tab entry.
 * next follows one click to the screen it starts. submit fills the fields in order, presses OK and
 * returns the message of the next dialog.
 */
package talvimex.sip;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import talvimex.sanwubaocall.R;
import talvimex.sip.ui.ActivityQueryBalance;
import talvimex.sip.ui.ActivityRecharge;
import talvimex.sip.ui.ActivityRechargeAlipay;
import talvimex.sip.ui.ActivityRechargeAll;
import talvimex.sip.ui.ActivityRechargeChooseMoney;
import talvimex.sip.ui.ActivityRechargeChooseType;
import talvimex.sip.ui.ActivityWebView;
import talvimex.sip.ui.MyApplication;
import talvimex.sip.ui.TabHomeActivity;
import talvimex.sip.utils.AbstractCallBack;

public class RechargeTest extends AppTest {

	/** The home screen's recharges tab, then one of its entries. */
	private <T extends Activity> T fromHome(String number, int entry, Class<T> screen) {
		loggedIn(number, "abcdef");
		TabHomeActivity home = Robolectric.buildActivity(TabHomeActivity.class).setup().get();
		home.findViewById(R.id.tab_recharges).performClick();
		return next(home, entry, screen);
	}

	private <T extends Activity> T next(Activity from, int id, Class<T> screen) {
		from.findViewById(id).performClick();
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(screen, started).setup().get();
	}

	/** Fills the three fields and presses OK; the dialog shown. */
	private String submit(Activity screen, int[] fields, String... values) throws InterruptedException {
		// fields and values pair by index. values may be longer than fields but not shorter, or
		// the loop throws.
		for (int i = 0; i < fields.length; i++) ((EditText) screen.findViewById(fields[i])).setText(values[i]);
		Dialog before = ShadowDialog.getLatestDialog();
		screen.findViewById(R.id.btn_ok).performClick();
		return nextDialogMessage(before);
	}

	@Test
	public void systemCardCreditsTheAccount() throws Exception {
		// Registers the number first so that the credit goes to an account StubServer holds.
		AbstractCallBack.getInstance().register("13900000300", "abcdef", "", "");
		ActivityRecharge screen = fromHome("13900000300", R.id.tv_recharge_system, ActivityRecharge.class);
		int[] fields = { R.id.et_number, R.id.et_card_number, R.id.et_card_pwd };
		// Each empty field gets its own message: user, card number, card password.
		assertEquals(s(R.string.recharge_user_null), submit(screen, fields, "", "1", "1"));
		assertEquals(s(R.string.recharge_card_number_null), submit(screen, fields, "13900000300", "", "1"));
		assertEquals(s(R.string.recharge_card_password_null), submit(screen, fields, "13900000300", "1", ""));
		// StubServer refuses card 90000001 with 000000, then accepts it with 111111 and credits
		// 50.00.
		assertEquals(s(R.string.recharge_fail, "卡号不对"), submit(screen, fields, "13900000300", "90000001", "000000"));
		assertEquals(s(R.string.recharge_success1, "50.00"), submit(screen, fields, "13900000300", "90000001", "111111"));
		// A new balance screen reads the credited 50.00 back from the server.
		ActivityQueryBalance balance = Robolectric.buildActivity(ActivityQueryBalance.class).setup().get();
		settle(() -> text(balance, R.id.tv_balance).equals("50.00"));
		assertEquals("50.00", text(balance, R.id.tv_balance));
	}

	@Test
	public void alipayOpensThePaymentPage() throws Exception {
		ActivityRechargeAlipay screen = fromHome("13900000301", R.id.tv_recharge_alipay, ActivityRechargeAlipay.class);
		// A number made only of spaces counts as empty and brings recharge_user_null.
		assertEquals(s(R.string.recharge_user_null), submit(screen, new int[] { R.id.recharge_number_edit }, "  "));
		((EditText) screen.findViewById(R.id.recharge_number_edit)).setText("13900000301");
		// OK opens ActivityWebView on the address rechargeAlipay builds, carrying amount 30 though
		// no amount was entered.
		WebView web = next(screen, R.id.btn_ok, ActivityWebView.class).findViewById(R.id.webview);
		assertEquals("http://localhost:18080/webapi/alipay.jsp?md5=" + md5Arg() + "&number=13900000301&amount=30",
				shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void phoneCardChecksLengthsAndSendsAmountAndType() throws Exception {
		AbstractCallBack.getInstance().register("13900000302", "abcdef", "", "");
		ActivityRechargeChooseMoney money = fromHome("13900000302", R.id.tv_recharge_card, ActivityRechargeChooseMoney.class);
		// Picking the 100 amount and then a card type leads to ActivityRechargeAll, whose title
		// follows the type.
		ActivityRechargeChooseType type = next(money, R.id.layout_amount100, ActivityRechargeChooseType.class);
		ActivityRechargeAll cmcc = next(type, R.id.tv_type_cmcc, ActivityRechargeAll.class);
		assertEquals(s(R.string.fun_recharge_cmcc), text(cmcc, R.id.recharge_title));
		int[] fields = { R.id.et_number, R.id.recharge_card_number_edit, R.id.recharge_card_password_edit };
		assertEquals(s(R.string.recharge_number_null), submit(cmcc, fields, "", "1", "1"));
		// For this type a 17-digit card and an 18-digit password are accepted. A 16-digit card is
		// refused, and then a 17-digit password; the success credits 100.00.
		assertEquals("卡号位数不对！", submit(cmcc, fields, "13900000302", "1234567890123456", "123456789012345678"));
		assertEquals("密码位数不对！", submit(cmcc, fields, "13900000302", "12345678901234567", "12345678901234567"));
		assertEquals(s(R.string.recharge_success), submit(cmcc, fields, "13900000302", "12345678901234567", "123456789012345678"));
		// getBalanceOnly answers the balance, a bar and then the no string.
		assertEquals("100.00|" + s(R.string.no), AbstractCallBack.getInstance().getBalanceOnly("13900000302"));

		// For the other two types a 17-digit card is refused while a 15-digit one passes, and an
		// 18-digit password is then refused.
		for (int id : new int[] { R.id.tv_type_unicom, R.id.tv_type_telcom }) {
			ActivityRechargeAll card = next(type, id, ActivityRechargeAll.class);
			assertEquals("卡号位数不对！", submit(card, fields, "13900000302", "12345678901234567", "1234567890123456789"));
			assertEquals("密码位数不对！", submit(card, fields, "13900000302", "123456789012345", "123456789012345678"));
		}
		ActivityRechargeAll system = next(type, R.id.tv_type_system, ActivityRechargeAll.class);
		// This type goes on to the server with card 1 and password 2, and the server refuses them
		// with its reason.
		assertEquals(s(R.string.recharge_fail, "卡号不对"), submit(system, fields, "13900000302", "1", "2"));
		// Closed while the recharge runs: its result is shown on no closed screen.
		system.findViewById(R.id.btn_ok).performClick();
		Dialog waiting = ShadowDialog.getLatestDialog();
		// Finishing the screen mid-request must close the waiting dialog and show no result, so
		// the latest dialog stays the waiting one.
		system.finish();
		settle(() -> !waiting.isShowing());
		assertEquals(waiting, ShadowDialog.getLatestDialog());
	}

	private static String md5Arg() {
		// The md5 argument is the MD5 of the app's certificate info, which the payment address
		// carries.
		return talvimex.sip.utils.MD5.getMD5Str(MyApplication.getInstance().getCertInfo());
	}

	private static String s(int id, Object... args) {
		return MyApplication.getContext().getString(id, args);
	}
}
