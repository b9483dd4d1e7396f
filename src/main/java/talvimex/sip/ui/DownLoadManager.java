/*
 * Asks the user to confirm a newer version. On OK it queues the download of info.url with the
 * platform DownloadManager, titled with the app name and with a notification that stays after
 * completion.
 */
package talvimex.sip.ui;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import talvimex.sanwubaocall.R;
import talvimex.sip.models.UpdateInfo;

/**
 * 提示新版本，确认后交给系统下载
 */
public class DownLoadManager {
	private final Context context;

	public DownLoadManager(Context context, UpdateInfo info, boolean showDialog) {
		this.context = context;
	}

	public void check(final UpdateInfo info) {
		new TalvimexDialog(context, new TalvimexDialog.TalvimexDialogListener() {
			@Override
			public void onOkClick() {
				DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
				// Only queues the request; the system service does the transfer and shows the
				// notification.
				dm.enqueue(new DownloadManager.Request(Uri.parse(info.url))
						.setTitle(context.getString(R.string.app_name))
						.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED));
			}

			@Override
			public void onCancelClick() {
			}
		}, context.getString(R.string.title_warning),
				context.getString(R.string.download_new_version, info.versionName, info.description),
				true, false, true).show();
	}
}
