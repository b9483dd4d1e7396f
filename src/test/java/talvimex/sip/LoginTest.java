/*
 * Exercises the login screen and the update check against StubServer: input checks, login and
 * registration with what they store, password recovery, the registration broadcast that fills the
 * fields, and the update offer reached from the More screen. Each action is a click followed by
 * nextDialogMessage or settle, because server answers come back on the main looper.
 */
package talvimex.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import talvimex.sanwubaocall.R;
import talvimex.sip.api.SipProfile;
import talvimex.sip.services.UpdateService;
import talvimex.sip.ui.ActivityLogin;
import talvimex.sip.ui.ActivityMoreSettings;
import talvimex.sip.ui.MyApplication;
import talvimex.sip.ui.TabHomeActivity;
import talvimex.sip.utils.CallBackPreferencesWrapper;
import talvimex.sip.utils.ConstValues;

public class LoginTest extends AppTest {

	private ActivityLogin open(String number, String pwd) {
		// setup() takes the screen through create, start and resume, so the fields exist before
		// they are filled.
		ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		((EditText) login.findViewById(R.id.et_number)).setText(number);
		((EditText) login.findViewById(R.id.et_pwd)).setText(pwd);
		return login;
	}

	private String click(Activity activity, int id) throws InterruptedException {
		// Remembering the latest dialog first makes nextDialogMessage wait for a new one instead
		// of returning an older dialog.
		Dialog before = ShadowDialog.getLatestDialog();
		activity.findViewById(id).performClick();
		return nextDialogMessage(before);
	}

	@Test
	public void inputChecksShowTheirDialogs() throws Exception {
		// Login refuses an empty number, a number that is not an 11-digit mobile such as 12345,
		// and an empty password, each with its own message.
		assertEquals(getString(R.string.login_number_null), click(open("", "x"), R.id.bt_login));
		assertEquals(getString(R.string.login_number_not_invalid), click(open("12345", "x"), R.id.bt_login));
		assertEquals(getString(R.string.login_password_null), click(open("13800000001", ""), R.id.bt_login));
		assertEquals(getString(R.string.register_number_null), click(open("", "abcdef"), R.id.bt_register));
		assertEquals(getString(R.string.register_pwd_null), click(open("13900000100", ""), R.id.bt_register));
		// Registration accepts a 6-character password (abcdef) and refuses 3 characters (abc) and
		// 13 characters (abcdefghijklm). These cases do not fix the exact bounds in between.
		assertEquals(getString(R.string.register_pwd_length_error), click(open("13900000100", "abc"), R.id.bt_register));
		assertEquals(getString(R.string.register_pwd_length_error), click(open("13900000100", "abcdefghijklm"), R.id.bt_register));
	}

	@Test
	public void loginSavesAccountAndSipProfile() throws Exception {
		// A wrong password shows the server's reason inside login_fail.
		assertEquals(getString(R.string.login_fail, "密码错误"), click(open("13800000001", "wrong"), R.id.bt_login));

		// With PREF_USE_SIP_KEY on and a SIP address set, a successful login also writes a SIP
		// account. Its acc_id is <sip:number@address> and its data column holds the password.
		CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue("PREF_USE_SIP_KEY", true);
		CallBackPreferencesWrapper.getInstance().setPreferenceStringValue("PREF_SIP_ADDR_KEY", "sip.localhost");
		ActivityLogin login = open("13800000001", "123456");
		login.findViewById(R.id.bt_login).performClick();
		// A successful login finishes the screen with RESULT_OK, so isFinishing marks the end of
		// the server round trip.
		settle(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals("13800000001", CallBackPreferencesWrapper.getInstance().getPhoneNumber());
		assertEquals("123456", CallBackPreferencesWrapper.getInstance().getPassword());
		assertTrue(CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue("first_launch_suceeded_once_key"));
		try (Cursor c = login.getContentResolver().query(SipProfile.ACCOUNT_URI, new String[] { "acc_id", "data" }, null, null, null)) {
			assertTrue(c.moveToFirst());
			assertEquals("<sip:13800000001@sip.localhost>", c.getString(0));
			assertEquals("123456", c.getString(1));
		}
	}

	@Test
	public void registerThenOkSavesLogin() throws Exception {
		ActivityLogin login = open("13900000101", "abcdef");
		// Registration first shows register_success. Only pressing OK on that dialog finishes the
		// screen with RESULT_OK and stores the number and password.
		assertEquals(getString(R.string.register_success), click(login, R.id.bt_register));
		clickOk(ShadowDialog.getLatestDialog());
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals("13900000101", CallBackPreferencesWrapper.getInstance().getPhoneNumber());
		assertEquals("abcdef", CallBackPreferencesWrapper.getInstance().getPassword());

		// Registering the same number again is refused, with the server's reason placed in
		// register_fail.
		assertEquals(getString(R.string.register_fail, "用户已经存在"), click(open("13900000101", "abcdef"), R.id.bt_register));
	}

	@Test
	public void findPasswordAsksNumberAndShowsAnswer() throws Exception {
		ActivityLogin login = open("", "");
		login.findViewById(R.id.bt_forget_pwd).performClick();
		// The forgotten-password button opens an input dialog with its own et_number field. OK
		// sends the number, and the answer arrives as a new dialog.
		Dialog ask = ShadowDialog.getLatestDialog();
		((EditText) ask.findViewById(R.id.et_number)).setText("13800000001");
		clickOk(ask);
		assertEquals(getString(R.string.getpwd_success), nextDialogMessage(ask));
	}

	@Test
	public void registrationBroadcastFillsFields() {
		ActivityLogin login = open("", "");
		// ACTION_REGISTER_DATA carries the number and then the password as a two-element array.
		login.sendBroadcast(new Intent(ConstValues.ACTION_REGISTER)
				.putExtra(ConstValues.ACTION_REGISTER_DATA, new String[] { "13900000102", "secret1" }));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("13900000102", text(login, R.id.et_number));
		assertEquals("secret1", text(login, R.id.et_pwd));
	}

	/** More › tv_update: the service asks the stand-in, the waiting dialog closes, one offer shows. */
	private void checkUpdate(boolean loginOpen) throws Exception {
		loggedIn("13800000001", "123456");
		TabHomeActivity home = Robolectric.buildActivity(TabHomeActivity.class).setup().get();
		// Optionally keeps a login screen alive as well, so the offer count below is also checked
		// with two screens open.
		if (loginOpen) Robolectric.buildActivity(ActivityLogin.class).setup();
		ActivityMoreSettings more = Robolectric.buildActivity(ActivityMoreSettings.class).setup().get();
		more.findViewById(R.id.tv_update).performClick();
		Dialog waiting = ShadowDialog.getLatestDialog();
		// The click only starts UpdateService. Robolectric does not run started services, so the
		// test builds it and delivers the start command itself.
		Intent start = shadowOf(MyApplication.getInstance()).getNextStartedService();
		assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
		Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
		// The offer formats the version 1.1 and its notes from StubServer into
		// download_new_version.
		assertEquals(getString(R.string.download_new_version, "1.1", "更稳定的回拨"), nextDialogMessage(waiting));
		assertTrue(!waiting.isShowing());
		// Exactly two dialogs are shown, the waiting dialog and one offer, so an offer shown twice
		// fails the count.
		assertEquals(2, ShadowDialog.getShownDialogs().size());
		assertNotNull(home);
	}

	@Test
	public void updateCheckWithLoginOpen() throws Exception {
		checkUpdate(true);
	}

	@Test
	public void updateCheckWithLoginClosed() throws Exception {
		checkUpdate(false);
	}

	@Test
	public void noUpdateShowsItsDialog() throws Exception {
		Robolectric.buildActivity(TabHomeActivity.class).setup();
		Dialog before = ShadowDialog.getLatestDialog();
		// A bare ACTION_UPDATE broadcast without update data brings download_no_update.
		MyApplication.getContext().sendBroadcast(new Intent(ConstValues.ACTION_UPDATE));
		assertEquals(getString(R.string.download_no_update), nextDialogMessage(before));
	}

	/**
	 * Formats a string resource with the application context.
	 */
	private static String getString(int id, Object... args) {
		return MyApplication.getContext().getString(id, args);
	}
}
