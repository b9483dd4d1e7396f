/*
 * Starts the app as a user would. ActivityLauncher fetches the server config, stores it in the
 * account and the preferences, finishes, and opens TabHomeActivity, which then asks for
 * ActivityLogin.
 */
package talvimex.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import talvimex.sip.models.AccountInfo;
import talvimex.sip.ui.ActivityLauncher;
import talvimex.sip.ui.ActivityLogin;
import talvimex.sip.ui.TabHomeActivity;
import talvimex.sip.utils.AbstractCallBack;
import talvimex.sip.utils.CallBackPreferencesWrapper;

public class StartTest extends AppTest {

	@Test
	public void launcherFetchesConfigAndOpensHomeThenLogin() throws Exception {
		ActivityController<ActivityLauncher> launcher = Robolectric.buildActivity(ActivityLauncher.class).setup();
		// The test waits for the launcher to finish before reading what it stored from the config.
		settle(() -> launcher.get().isFinishing());
		assertTrue(launcher.get().isFinishing());
		AccountInfo account = AbstractCallBack.getInstance().getAccount();
		assertEquals("http://localhost:18080", account.getMainUrl());
		assertTrue(CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue("PREF_USE_SIP_KEY"));

		Intent home = shadowOf(launcher.get()).getNextStartedActivity();
		assertEquals(TabHomeActivity.class.getName(), home.getComponent().getClassName());
		TabHomeActivity tab = Robolectric.buildActivity(TabHomeActivity.class, home).setup().get();
		// Tab home starts the login screen for a result, so it is read from the started-for-result
		// intents rather than getNextStartedActivity.
		Intent login = shadowOf(tab).getNextStartedActivityForResult().intent;
		assertNotNull(login);
		assertEquals(ActivityLogin.class.getName(), login.getComponent().getClassName());
	}
}
