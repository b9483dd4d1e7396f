/*
 * Runs an update check on a background thread for each start. It downloads a text body from the
 * update address and extracts version_code and the other fields. It broadcasts ACTION_UPDATE
 * within this package, carrying an UpdateInfo only if the remote code is higher than the installed
 * one. The broadcast goes out even when the check fails, so receivers always get an answer; then
 * only this start is stopped.
 */
package talvimex.sip.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.net.URL;
import java.util.Scanner;

import talvimex.sip.models.UpdateInfo;
import talvimex.sip.utils.AbstractCallBack;
import talvimex.sip.utils.ConstValues;
import talvimex.sip.utils.StringTools;

/**
 * 检查更新：读取更新地址，广播 ACTION_UPDATE（没有新版本时 UpdateInfo 为 null）
 */
public class UpdateService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// A null intent counts as asking for the result dialog.
		final boolean showDialog = intent == null
				|| intent.getBooleanExtra(ConstValues.DATA_UPDATE_SHOW_RESULT_DIALOG, true);
		new Thread("update") {
			@Override
			public void run() {
				UpdateInfo info = null;
				try (Scanner scanner = new Scanner(new URL(AbstractCallBack.getInstance().getUpdate()).openStream(),
						"UTF-8")) {
					// The \A delimiter matches only at the start of input, so next() returns the
					// whole body as one string.
					String v = scanner.useDelimiter("\\A").next();
					// A missing or non-numeric field, or any network failure, jumps to the catch
					// and leaves info null, so a failed check looks the same as no update.
					int versionCode = Integer.parseInt(StringTools.getValue(v, "version_code=", ";").trim());
					// e.g. remote 12 against installed 11 builds an UpdateInfo, while 11 or lower
					// leaves it null.
					if (versionCode > getPackageManager().getPackageInfo(getPackageName(), 0).versionCode) {
						info = new UpdateInfo();
						info.versionCode = versionCode;
						info.versionName = StringTools.getValue(v, "version_name=", ";");
						info.url = StringTools.getValue(v, "url=", ";");
						info.description = StringTools.getValue(v, "description=", ";");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				sendBroadcast(new Intent(ConstValues.ACTION_UPDATE).setPackage(getPackageName())
						.putExtra(ConstValues.DATA_UPDATEINFO, info)
						.putExtra(ConstValues.DATA_UPDATE_SHOW_RESULT_DIALOG, showDialog));
				// stopSelf with this startId stops the service only if no later start has arrived.
				stopSelf(startId);
			}
		}.start();
		return START_NOT_STICKY;
	}
}
