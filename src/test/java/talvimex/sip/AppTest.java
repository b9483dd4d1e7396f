/*
 * Base class for the Robolectric tests. It starts StubServer once per test class from its
 * properties file and clears the singletons' and screens' instance fields before each test. Its
 * helpers seed a logged-in account, pump the main looper while worker threads finish, and read or
 * answer dialogs. Tests call settle or nextDialogMessage after any action that reaches the server,
 * because results arrive as messages posted to the main looper.
 */
package talvimex.sip;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;
import talvimex.sip.ui.ActivityLauncher;
import talvimex.sip.ui.ActivityLogin;
import talvimex.sip.ui.ActivityMoreSettings;
import talvimex.sip.ui.ActivityWaiting;
import talvimex.sip.ui.TabHomeActivity;
import talvimex.sip.utils.AbstractCallBack;
import talvimex.sip.utils.CallBackPreferencesWrapper;

/** Runs the app against the server stand-in, started as the README starts it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@BeforeClass
	public static void startServer() throws Exception {
		// Runs before the tests of each subclass. INativeInterface takes its base address from
		// main_url, so the server must answer there.
		StubServer.main(new String[] { "stubs/stubserver/server.properties" });
	}

	/** The app's singletons and screens of the test before are gone: each test starts anew. */
	@Before
	public void resetCallBack() throws Exception {
		// getDeclaredField also reaches non-public fields. Each listed class must declare a static
		// field named instance, or setup throws and the test fails before it starts.
		for (Class<?> c : new Class<?>[] { AbstractCallBack.class, ActivityLauncher.class, ActivityLogin.class,
				ActivityMoreSettings.class, ActivityWaiting.class, TabHomeActivity.class }) {
			java.lang.reflect.Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	/** A logged-in user, as a successful login leaves the preferences. */
	public static void loggedIn(String number, String password) {
		CallBackPreferencesWrapper.getInstance().setPhoneNumber(number);
		CallBackPreferencesWrapper.getInstance().setPassword(password);
		// LoginTest asserts that a successful login sets this same flag along with the number and
		// password.
		CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue("first_launch_suceeded_once_key", true);
	}

	/** Lets worker threads finish and their messages run on the main looper. */
	public static void settle(java.util.function.BooleanSupplier done) throws InterruptedException {
		// Polls up to 200 times with a 25 ms sleep each, about 5 s, idling the main looper on
		// every round so posted results run. On timeout it returns quietly and leaves the failure
		// to the assertion that follows.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		// One last idle runs anything posted after done became true.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for a shown dialog other than the given one and returns its message. */
	public static String nextDialogMessage(Dialog previous) throws InterruptedException {
		// Waits until the newest dialog differs from previous, is showing, and has a message that
		// does not begin with 正在. Such dialogs are passed over, so a waiting dialog is never
		// returned as the result.
		settle(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing()
				&& !messageOf(ShadowDialog.getLatestDialog()).startsWith("正在"));
		// After a timeout the latest message is returned anyway, so a wrong message shows up in
		// the failing assertion.
		return messageOf(ShadowDialog.getLatestDialog());
	}

	public static String messageOf(Dialog dialog) {
		TextView view = dialog.findViewById(android.R.id.message);
		// A dialog without the standard message view gives an empty string.
		return view == null ? "" : view.getText().toString();
	}

	public static void clickOk(Dialog dialog) {
		((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
