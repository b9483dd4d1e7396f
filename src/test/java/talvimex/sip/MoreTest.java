/*
 * Exercises the More settings screen and the screens it opens against StubServer: the balance
 * query, web pages, changing the number and the password, the calling-package choice, the SMS
 * invite, settings, exit and the SIP-only advanced settings. more() seeds a login and builds
 * TabHomeActivity before ActivityMoreSettings. It keeps the home screen in a field because several
 * More entries act on that screen rather than on their own.
 */
package talvimex.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.csipsimple.ui.prefs.PrefsMy;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import talvimex.sanwubaocall.R;
import talvimex.sip.api.SipProfile;
import talvimex.sip.ui.ActivityChangePwd;
import talvimex.sip.ui.ActivityLogin;
import talvimex.sip.ui.ActivityMoreSettings;
import talvimex.sip.ui.ActivityQueryBalance;
import talvimex.sip.ui.ActivitySettings;
import talvimex.sip.ui.ActivityWebView;
import talvimex.sip.ui.MyApplication;
import talvimex.sip.ui.TabHomeActivity;
import talvimex.sip.utils.AbstractCallBack;
import talvimex.sip.utils.CallBackPreferencesWrapper;
import talvimex.sip.utils.MyConfig;

public class MoreTest extends AppTest {
	/**
	 * Set by more(). The tests check the home screen for started logins, the recharges layout and
	 * finishing.
	 */
	private TabHomeActivity home;

	private ActivityMoreSettings more(String number, String pwd) {
		loggedIn(number, pwd);
		home = Robolectric.buildActivity(TabHomeActivity.class).setup().get();
		return Robolectric.buildActivity(ActivityMoreSettings.class).setup().get();
	}

	/** Clicks an entry and builds the screen it started. */
	private <T extends Activity> T open(Activity from, int id, Class<T> screen) {
		// The click must start exactly the given screen. That screen is then built from the
		// started intent, so it sees the same extras.
		from.findViewById(id).performClick();
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(screen, started).setup().get();
	}

	@Test
	public void balanceScreenShowsBalanceAndItsButtons() throws Exception {
		ActivityQueryBalance balance = open(more("13800000001", "123456"), R.id.tv_query, ActivityQueryBalance.class);
		// Waits for the expiry date, which comes with the balance in StubServer's answer for
		// 13800000001.
		settle(() -> text(balance, R.id.tv_validate).equals("2027-12-31"));
		assertEquals("20.00", text(balance, R.id.tv_balance));
		// btn_refresh_balance opens huadan.html in ActivityWebView instead of querying again.
		WebView web = open(balance, R.id.btn_refresh_balance, ActivityWebView.class).findViewById(R.id.webview);
		assertEquals("http://localhost:18080/webapi/huadan.html", shadowOf(web).getLastLoadedUrl());
		ActivityQueryBalance again = Robolectric.buildActivity(ActivityQueryBalance.class).setup().get();
		// btn_recharge closes the balance screen and shows the home screen's recharges layout.
		again.findViewById(R.id.btn_recharge).performClick();
		assertTrue(again.isFinishing());
		assertEquals(View.VISIBLE, home.findViewById(R.id.layout_recharges).getVisibility());

		// For an account StubServer refuses, tv_balance shows get_balance_fail with the server's
		// reason.
		loggedIn("13811111111", "x");
		ActivityQueryBalance unknown = Robolectric.buildActivity(ActivityQueryBalance.class).setup().get();
		String fail = MyApplication.getContext().getString(R.string.get_balance_fail, "帐号或密码不正确");
		settle(() -> text(unknown, R.id.tv_balance).equals(fail));
		assertEquals(fail, text(unknown, R.id.tv_balance));
	}

	@Test
	public void webPagesOpenTheirAddresses() {
		ActivityMoreSettings more = more("13800000001", "123456");
		int[] entries = { R.id.tv_calllog, R.id.tv_news, R.id.tv_help, R.id.tv_about };
		// Pages in the same order as entries. The call-log page carries the logged-in number as
		// userid, and each web screen takes its title from the entry that was clicked.
		String[] pages = { "listcdr.jsp?userid=13800000001", "news.jsp", "help.jsp", "about.jsp" };
		for (int i = 0; i < entries.length; i++) {
			ActivityWebView page = open(more, entries[i], ActivityWebView.class);
			assertEquals(text(more, entries[i]), text(page, R.id.sys_title_txt));
			assertEquals("http://localhost:18080/webapi/" + pages[i],
					shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
		}
	}

	@Test
	public void changeNumberOpensLoginAndDisconnects() {
		ActivityMoreSettings more = more("13800000001", "123456");
		// A saved SIP account lets the test see that changing the number blanks its username.
		MyConfig.saveAccount(home, "13800000001", "123456", "localhost");
		more.findViewById(R.id.tv_change_number).performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult login = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(ActivityLogin.class.getName(), login.intent.getComponent().getClassName());
		// Login is started from home for a result with request code 101, and the first-launch flag
		// is cleared.
		assertEquals(101, login.requestCode);
		assertFalse(CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue("first_launch_suceeded_once_key"));
		try (Cursor c = home.getContentResolver().query(SipProfile.ACCOUNT_URI, new String[] { "username" }, null, null, null)) {
			assertTrue(c.moveToFirst());
			assertEquals("", c.getString(0));
		}
	}

	@Test
	public void changePasswordChecksAndSaves() throws Exception {
		// Registers the account first so that StubServer holds oldpwd for it.
		AbstractCallBack.getInstance().register("13900000200", "oldpwd", "", "");
		ActivityChangePwd screen = open(more("13900000200", "oldpwd"), R.id.tv_change_pwd, ActivityChangePwd.class);
		// The cases run in order on one screen. An empty old password is refused, a wrong one
		// brings the server's reason, and the right one succeeds. Only the last case changes the
		// stored password.
		String[][] cases = { { "", "newpwd", getString(R.string.change_pwd_param_null) },
				{ "wrong", "newpwd", getString(R.string.change_pwd_fail, "旧密码错误") },
				{ "oldpwd", "newpwd", getString(R.string.change_pwd_success) } };
		for (String[] c : cases) {
			((EditText) screen.findViewById(R.id.et_old_pwd)).setText(c[0]);
			((EditText) screen.findViewById(R.id.et_new_pwd)).setText(c[1]);
			Dialog before = ShadowDialog.getLatestDialog();
			screen.findViewById(R.id.btn_ok).performClick();
			assertEquals(c[2], nextDialogMessage(before));
		}
		assertEquals("newpwd", CallBackPreferencesWrapper.getInstance().getPassword());
	}

	@Test
	public void callingPackageInviteSettingsAndExit() {
		ActivityMoreSettings more = more("13800000001", "123456");
		more.findViewById(R.id.tv_set_tc).performClick();
		// Item 1 of the package dialog sets pref_tc_key, the choice that dials with the 9 prefix.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		assertTrue(CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue("pref_tc_key"));

		more.findViewById(R.id.tv_invite).performClick();
		Intent sms = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The invite is an SMS whose body formats the logged-in number into sms_spread_text.
		assertEquals(getString(R.string.sms_spread_text, "13800000001"), sms.getStringExtra("sms_body"));

		// Ticking cb_calllogs in ActivitySettings turns on integrate_with_native_calllogs.
		open(more, R.id.tv_settings, ActivitySettings.class).findViewById(R.id.cb_calllogs).performClick();
		assertTrue(CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue("integrate_with_native_calllogs"));

		// Exit finishes the home screen, not only the More screen.
		more.findViewById(R.id.tv_exit).performClick();
		assertTrue(home.isFinishing());
	}

	@Test
	public void advancedSettingsOnlyWithSip() {
		// Advanced settings stay hidden until PREF_USE_SIP_KEY is on. A More screen built after
		// the flag is set shows them.
		assertEquals(View.GONE, more("13800000001", "123456").findViewById(R.id.tv_advance_settings).getVisibility());
		CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue("PREF_USE_SIP_KEY", true);
		ActivityMoreSettings more = Robolectric.buildActivity(ActivityMoreSettings.class).setup().get();
		assertEquals(View.VISIBLE, more.findViewById(R.id.tv_advance_settings).getVisibility());
		MyConfig.saveAccount(more, "13800000001", "123456", "localhost");
		// PrefsMy shows the saved account's settings as text, and the check looks for the
		// codec_nb_g729/8000/1 line with its value.
		PrefsMy prefs = open(more, R.id.tv_advance_settings, PrefsMy.class);
		ViewGroup content = prefs.findViewById(android.R.id.content);
		// The text sits in the first child of the first view group under content.
		TextView shown = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		assertTrue(shown.getText().toString().contains("codec_nb_g729/8000/1 = 245"));
	}

	private static String getString(int id, Object... args) {
		return MyApplication.getContext().getString(id, args);
	}
}
