/*
 * Drives outgoing callbacks end to end against StubServer. A tel: intent reaches ActivityWaiting,
 * which asks the server for the callback. The tests check the status text, the place shown, the
 * number the server logged, the system call-log entry and the call-status receiver. Each test
 * seeds the login in the preferences before opening any screen.
 */
package talvimex.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.provider.CallLog;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.net.URL;
import java.util.Scanner;

import talvimex.sanwubaocall.R;
import talvimex.sip.services.CallStatusReceiver;
import talvimex.sip.ui.ActivityLauncher;
import talvimex.sip.ui.ActivityWaiting;
import talvimex.sip.ui.MyApplication;
import talvimex.sip.ui.TabHomeActivity;
import talvimex.sip.utils.AbstractCallBack;
import talvimex.sip.utils.CallBackPreferencesWrapper;

public class CallBackTest extends AppTest {

	private static String s(int id, Object... args) {
		return MyApplication.getContext().getString(id, args);
	}

	/** The stand-in's call-log page of the logged-in user. */
	private static String callLogPage() throws Exception {
		// Fetches the page at getCalllogsUrl straight from the server. The \A delimiter makes
		// next() return the whole stream as one token.
		try (Scanner in = new Scanner(new URL(AbstractCallBack.getInstance().getCalllogsUrl()).openStream(), "UTF-8")) {
			return in.useDelimiter("\\A").next();
		}
	}

	/** The waiting screen for a number, once the callback has answered. */
	private static ActivityWaiting waitFor(String tel) throws Exception {
		ActivityWaiting waiting = Robolectric.buildActivity(ActivityWaiting.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse(tel))).setup().get();
		// Done once the status no longer shows text_calling, whether the answer was a success or
		// an error.
		settle(() -> !waiting.tvStatus.getText().toString().equals(s(R.string.text_calling)));
		return waiting;
	}

	@Test
	public void telStartIsCalledBack() throws Exception {
		loggedIn("13800000001", "123456");
		ActivityController<ActivityLauncher> launcher = Robolectric.buildActivity(ActivityLauncher.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("tel:0571-88886666"))).setup();
		// The launcher finishes after passing the tel: intent on. Its next started activity is the
		// home screen, which in turn starts ActivityWaiting.
		settle(() -> launcher.get().isFinishing());
		TabHomeActivity home = Robolectric.buildActivity(TabHomeActivity.class,
				shadowOf(launcher.get()).getNextStartedActivity()).setup().get();
		Intent call = shadowOf(home).getNextStartedActivity();
		assertEquals(ActivityWaiting.class.getName(), call.getComponent().getClassName());
		ActivityWaiting waiting = Robolectric.buildActivity(ActivityWaiting.class, call).setup().get();
		// Waits for both the status and the place shown in tv_local.
		settle(() -> waiting.tvStatus.getText().toString().equals(s(R.string.call_success))
				&& text(waiting, R.id.tv_local).length() > 0);
		assertEquals(s(R.string.call_success), waiting.tvStatus.getText().toString());
		assertEquals("浙江杭州", text(waiting, R.id.tv_local));
		// 0571-88886666 is reduced to 057188886666. With pref_tc_key unset it gets a leading 0,
		// and that is the number the server logged.
		assertTrue(callLogPage().contains("<td>0057188886666</td>"));
		// The receiver is listening once the callback has succeeded.
		assertTrue(CallStatusReceiver.bListen);

		// A RINGING phone-state broadcast closes the waiting screen and clears bListen.
		MyApplication.getContext().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(waiting.isFinishing());
		assertFalse(CallStatusReceiver.bListen);
	}

	@Test
	public void prefixRefusalsAndCallLog() throws Exception {
		loggedIn("13800000001", "123456");
		// pref_tc_key selects the 9 prefix, so the server logs 902155556666. The system call-log
		// entry requested by integrate_with_native_calllogs keeps the number as dialled, dash
		// included.
		CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue("pref_tc_key", true);
		CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue("integrate_with_native_calllogs", true);
		assertEquals(s(R.string.call_success), waitFor("tel:021-55556666").tvStatus.getText().toString());
		assertTrue(callLogPage().contains("<td>902155556666</td>"));
		android.content.ContentValues logged = shadowOf(MyApplication.getContext().getContentResolver())
				.getInsertStatements().get(0).getContentValues();
		assertEquals("021-55556666", logged.getAsString(CallLog.Calls.NUMBER));

		// A tel: with no digits ends in call_param_null.
		assertEquals(s(R.string.call_param_null), waitFor("tel:abc").tvStatus.getText().toString());
		// StubServer refuses 13800000002, and its reason is formatted into call_fail.
		loggedIn("13800000002", "123456");
		assertEquals(s(R.string.call_fail, "余额不足"), waitFor("tel:021-55556666").tvStatus.getText().toString());
	}
}
