/*
 * Runs each AbstractCallBack server call with inputs picked to draw one StubServer answer code
 * each, and compares the returned text with the app's string resources, with the reason text
 * filling the format argument. StubServer keeps registered users, used cards and recent calls for
 * as long as it runs. So each test registers numbers of its own, and some assertions rely on the
 * ones just before them.
 */
package talvimex.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;

import talvimex.sanwubaocall.R;
import talvimex.sip.ui.MyApplication;
import talvimex.sip.utils.AbstractCallBack;

/** MyCallBack's answer mapping, through the running stand-in. */
public class ServerCallsTest extends AppTest {
	private final Context ctx = MyApplication.getContext();
	private final AbstractCallBack cb = AbstractCallBack.getInstance();

	@Test
	public void loginAnswers() {
		assertEquals(ctx.getString(R.string.login_success), cb.login("13800000001", "123456"));
		// A wrong password is answered -1 and an unknown number -2; both show as login_fail, each
		// with its own reason.
		assertEquals(ctx.getString(R.string.login_fail, "密码错误"), cb.login("13800000001", "bad"));
		assertEquals(ctx.getString(R.string.login_fail, "用户不存在"), cb.login("13811111111", "123456"));
		assertEquals(ctx.getString(R.string.login_param_null), cb.login("", "123456"));
	}

	@Test
	public void registerAnswers() {
		assertEquals(ctx.getString(R.string.register_success), cb.register("13900000010", "abcdef", "", ""));
		// Relies on the registration just above: the same number a second time is answered -2.
		assertEquals(ctx.getString(R.string.register_fail, "用户已经存在"), cb.register("13900000010", "abcdef", "", ""));
		assertEquals(ctx.getString(R.string.register_fail, "归属代理ID 没找到"), cb.register("13900000011", "abcdef", "9", ""));
		assertEquals(ctx.getString(R.string.register_success), cb.register("13900000012", "abcdef", "1001", ""));
		// 12345 is not 1 followed by ten digits, so it is answered -5 before the signature or
		// agent ID is checked.
		assertEquals(ctx.getString(R.string.register_fail, "手机格式不对"), cb.register("12345", "abcdef", "", ""));
		assertEquals(ctx.getString(R.string.login_success), cb.login("13900000010", "abcdef"));
	}

	@Test
	public void passwordAnswers() {
		assertEquals(ctx.getString(R.string.getpwd_success), cb.getPassword("13800000001"));
		assertEquals(ctx.getString(R.string.getpwd_fail, "未知错误"), cb.getPassword("13811111111"));
		assertEquals(ctx.getString(R.string.getpwd_param_null), cb.getPassword(""));
		cb.register("13900000020", "oldpwd", "", "");
		assertEquals(ctx.getString(R.string.change_pwd_fail, "旧密码错误"), cb.changePassword("13900000020", "nope", "newpwd"));
		assertEquals(ctx.getString(R.string.change_pwd_success), cb.changePassword("13900000020", "oldpwd", "newpwd"));
		assertEquals(ctx.getString(R.string.login_success), cb.login("13900000020", "newpwd"));
		assertEquals(ctx.getString(R.string.change_pwd_param_null), cb.changePassword("13900000020", "", "x"));
	}

	@Test
	public void balanceAnswers() {
		// The server sends amount and valid-until date joined by a comma, and getBalanceOnly
		// returns them joined by |. Without a date, the second field is the no string.
		assertEquals("20.00|2027-12-31", cb.getBalanceOnly("13800000001"));
		assertEquals(ctx.getString(R.string.balance_success, "20.00"), cb.getBalance("13800000001"));
		assertEquals("0.00|" + ctx.getString(R.string.no), cb.getBalanceOnly("13800000002"));
		assertEquals(ctx.getString(R.string.get_balance_fail, "帐号或密码不正确"), cb.getBalanceOnly("13811111111"));
	}

	@Test
	public void rechargeAnswers() {
		cb.register("13900000030", "abcdef", "", "");
		assertEquals(ctx.getString(R.string.recharge_success1, "30.00"),
				cb.recharge("13900000030", "90000002", "222222", "SYSTEM", "30"));
		// The card was used just above, so it is refused with -1, and the balance stays 0.00 + 30
		// = 30.00.
		assertEquals(ctx.getString(R.string.recharge_fail, "卡号不对"),
				cb.recharge("13900000030", "90000002", "222222", "SYSTEM", "30"));
		assertEquals("30.00|" + ctx.getString(R.string.no), cb.getBalanceOnly("13900000030"));
		assertEquals(ctx.getString(R.string.recharge_success),
				cb.recharge("13900000030", "123456789012345", "1234567890123456789", "2", "50"));
		assertEquals(ctx.getString(R.string.recharge_fail, "参数不对"),
				cb.recharge("13900000030", "123456789012345", "1234567890123456789", "4", "50"));
		// A card the server does not hold is queued for later checking and answered 1; this text
		// is expected literally, not from a resource.
		assertEquals("充值信息已提交，请稍后留意话费是否到账！",
				cb.recharge("13900000030", "111111111111111", "2222222222222222222", "3", "50"));
		assertEquals(ctx.getString(R.string.recharge_param_null), cb.recharge("13900000030", "", "1", "SYSTEM", "30"));
		assertTrue(cb.rechargeAlipay("13900000030", "50").startsWith("http://localhost:18080/webapi/alipay.jsp?"));
	}

	@Test
	public void callAnswers() {
		assertEquals(ctx.getString(R.string.call_success), cb.call("13800000001", "01012345678"));
		// The same caller and callee within 10 seconds of the previous call count as a repeat and
		// get -100.
		assertEquals(ctx.getString(R.string.call_fail, "重复呼叫"), cb.call("13800000001", "01012345678"));
		assertEquals(ctx.getString(R.string.call_fail, "余额不足"), cb.call("13800000002", "01012345678"));
		assertEquals(ctx.getString(R.string.call_fail, "被叫格式不对"), cb.call("13800000001", "12"));
		assertEquals(ctx.getString(R.string.call_fail, "参数不对"), cb.call("13811111111", "01012345678"));
		// The server would answer abc with -3, like 12 above, yet the parameter message is
		// expected, so the callback class rejects it before asking.
		assertEquals(ctx.getString(R.string.call_param_null), cb.call("13800000001", "abc"));
	}
}
