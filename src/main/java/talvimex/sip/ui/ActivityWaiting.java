/*
 * Waiting page for a callback. It shows the dialed number, looks up its location on a worker
 * thread, and starts AsyncCallBack with the number. It keeps itself in a static field from
 * onCreate to onDestroy so other code, such as CallStatusReceiver, can close it or reach tvStatus.
 */
package talvimex.sip.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import talvimex.sanwubaocall.R;
import talvimex.sip.utils.AbstractCallBack;
import talvimex.sip.utils.AsyncCallBack;
import talvimex.sip.utils.StringTools;

/**
 * 回拨等待页面：显示被叫号码、归属地与回拨状态
 */
public class ActivityWaiting extends Activity {
	private static ActivityWaiting instance;
	public TextView tvStatus;

	public static ActivityWaiting getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_waiting);
		instance = this;
		// Requires intent data such as tel:123, whose scheme-specific part 123 is the number.
		final String number = getIntent().getData().getSchemeSpecificPart();
		((TextView) findViewById(R.id.sys_title_txt)).setText(getString(R.string.title_waiting));
		((TextView) findViewById(R.id.tv_number)).setText(number);
		tvStatus = (TextView) findViewById(R.id.tv_status);
		final TextView tvLocal = (TextView) findViewById(R.id.tv_local);
		new Thread("local") {
			@Override
			public void run() {
				final String local = AbstractCallBack.getInstance().getLocal(
						StringTools.convertToCallPhoneNumber(number));
				// TextView changes have to run on the UI thread, hence runOnUiThread from the
				// worker.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						tvLocal.setText(local);
					}
				});
			}
		}.start();
		new AsyncCallBack().execute(number);
	}

	@Override
	protected void onDestroy() {
		// Cleared so getInstance returns null once the page is gone.
		instance = null;
		super.onDestroy();
	}
}
