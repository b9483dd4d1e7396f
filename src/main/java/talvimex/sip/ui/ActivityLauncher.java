/*
 * Shows a start screen while a background thread prepares the local database and the shared
 * AbstractCallBack instance, then hands off to TabHomeActivity. The worker thread reports back
 * through mHandler, whose handler on the main thread opens the home screen and closes this one.
 */
package talvimex.sip.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import talvimex.sanwubaocall.R;
import talvimex.sip.db.DBAdapter;
import talvimex.sip.utils.AbstractCallBack;
import talvimex.sip.utils.StringTools;

/**
 * 起始页面
 * 
 */
public class ActivityLauncher extends Activity {
	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null whenever no launcher
	 * is alive.
	 */
	private static ActivityLauncher instance;
	public static boolean isValid = true;

	public static final ActivityLauncher getInstance() {
		
		return instance;
	}

	private final int INIT_SUCCESS = 0;
	private final int INIT_ERROR = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launcher);
		instance = this;
		
		Thread initThread = new Thread("init"){
			@Override
			public void run() {
				super.run();			
				
				DBAdapter db = new DBAdapter(ActivityLauncher.this);
				db.open();
				db.insertData();
				db.close(); 
				AbstractCallBack.getInstance().init();
				

				// 在线程中初始化数据
				StringTools.getSpanNameString("hello", "h");
				// Both messages lead to onServiceReady, so the home screen opens either way.
				if (isValid) {
					mHandler.sendEmptyMessage(INIT_SUCCESS);
				} else {
					mHandler.sendEmptyMessage(INIT_ERROR);
				}
			}
		};
		initThread.start();

	}

	@Override
	protected void onDestroy() {
		instance = null;
		super.onDestroy();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case INIT_SUCCESS:
				onServiceReady();
				break;
			case INIT_ERROR:
				onServiceReady();
				break;
			}
		}
	};

	/**
	 * 完成初始化
	 */
	protected void onServiceReady() {

		// Passes on the data URI this activity was started with, and finish removes the launcher
		// from the back stack.
		startActivity(new Intent(this, TabHomeActivity.class).setData(getIntent().getData()));
		finish();

	}

	
}
