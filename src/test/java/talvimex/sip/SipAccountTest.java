/*
 * Checks what the app keeps on the device. This covers the SIP account row and codec settings that
 * MyConfig.saveAccount writes through the account provider, DBAdapter's seeded number-location
 * table, and the online lookup that ActivityWaiting caches into that table.
 */
package talvimex.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.csipsimple.db.DBProvider;
import com.csipsimple.utils.PreferencesWrapper;

import org.junit.Test;
import org.robolectric.Robolectric;

import talvimex.sanwubaocall.R;
import talvimex.sip.api.SipProfile;
import talvimex.sip.db.DBAdapter;
import talvimex.sip.ui.ActivityWaiting;
import talvimex.sip.ui.MyApplication;
import talvimex.sip.utils.AbstractCallBack;
import talvimex.sip.utils.MyConfig;

public class SipAccountTest extends AppTest {

	@Test
	public void saveAccountInsertsThenUpdatesTheRow() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MyConfig.saveAccount(activity, "13800000001", "123456", "");
		// Saving the same number twice must update the one row rather than add a second, so the
		// later password ends up in data.
		MyConfig.saveAccount(activity, "13800000001", "654321", "");
		try (Cursor c = activity.getContentResolver().query(SipProfile.ACCOUNT_URI, new String[] { "id" }, null, null, null)) {
			assertEquals(1, c.getCount());
			c.moveToFirst();
			SipProfile saved = SipProfile.getProfileFromDbId(activity, c.getLong(0), DBProvider.ACCOUNT_FULL_PROJECTION);
			assertEquals("<sip:13800000001@localhost>", saved.acc_id);
			assertEquals("sip:localhost", saved.proxies[0]);
			assertEquals("654321", saved.data);
			assertEquals(MyConfig.WIZARD_MY_TAG, saved.wizard);
		}
		// PreferencesWrapper stores codec priorities under codec_<band>_<codec>, so this reads
		// narrowband g729/8000/1 and expects priority 245.
		assertEquals("245", activity.getSharedPreferences(PreferencesWrapper.PREFS_NAME, Context.MODE_PRIVATE)
				.getString("codec_nb_g729/8000/1", null));
		assertTrue(org.robolectric.Shadows.shadowOf(activity.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "sanwubao.sip.service.ACTION_SIP_REQUEST_RESTART".equals(i.getAction())));
	}

	@Test
	public void numberLocationFromTheSeededTable() {
		// Seeding twice must still leave 8 rows, so insertData must not add duplicates.
		for (int i = 0; i < 2; i++) {
			DBAdapter db = new DBAdapter(MyApplication.getContext()).open();
			db.insertData();
			db.close();
		}
		try (SQLiteDatabase raw = SQLiteDatabase.openDatabase(
				MyApplication.getContext().getDatabasePath("callback.db").getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
			assertEquals(8, DatabaseUtils.queryNumEntries(raw, "local"));
		}
		AbstractCallBack cb = AbstractCallBack.getInstance();
		assertEquals("北京 中国移动", cb.getLocal("13800001234"));
		assertEquals("浙江杭州", cb.getLocal("057188886666"));
		assertEquals("北京", cb.getLocal("01012345678"));
		assertEquals("", cb.getLocal(""));
	}

	@Test
	public void unknownNumberIsAskedOnlineThenCached() throws Exception {
		ActivityWaiting waiting = Robolectric.buildActivity(ActivityWaiting.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("tel:13912345678"))).setup().get();
		// The location arrives after the activity is set up, so the check waits until the text
		// view is filled.
		settle(() -> text(waiting, R.id.tv_local).length() > 0);
		assertEquals("江苏南京 中国移动", text(waiting, R.id.tv_local));
		DBAdapter db = new DBAdapter(MyApplication.getContext()).open();
		// The answer is cached under the number's first 7 digits, the same prefix the server's
		// lookup keys on.
		assertEquals("江苏南京 中国移动", db.getLocal("1391234"));
		db.close();
		// A prefix that was neither seeded nor cached gives an empty string from getLocal.
		assertEquals("", AbstractCallBack.getInstance().getLocal("13700001234"));
	}
}
