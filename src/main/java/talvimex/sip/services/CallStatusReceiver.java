/*
 * Closes the waiting page when the phone starts ringing, but only while the static bListen flag is
 * set.
 */
package talvimex.sip.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import talvimex.sip.ui.ActivityWaiting;

/**
 * 回拨受理后监听来电：回拨电话响铃时关闭等待页面
 */
public class CallStatusReceiver extends BroadcastReceiver {
	public static boolean bListen = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (bListen && TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))) {
			// Clearing the flag on the first ringing makes later ringing broadcasts do nothing
			// until it is set again.
			bListen = false;
			// getInstance is null when no waiting page exists.
			if (ActivityWaiting.getInstance() != null) {
				ActivityWaiting.getInstance().finish();
			}
		}
	}
}
