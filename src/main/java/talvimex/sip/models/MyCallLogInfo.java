/*
 * Builds one platform call-log entry from a number and a type that must be set beforehand, then
 * inserts it through the CallLog content provider.
 */
package talvimex.sip.models;

import android.content.ContentValues;
import android.content.Context;
import android.provider.CallLog;

/**
 * 写入系统通话记录的一条呼叫
 */
public class MyCallLogInfo {
	private final Context context;
	private String number;
	private int type;

	public MyCallLogInfo(Context context) {
		this.context = context;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * @param isNew 是否标为新记录
	 */
	public void insertCallLog(boolean isNew) {
		ContentValues values = new ContentValues();
		values.put(CallLog.Calls.NUMBER, number);
		values.put(CallLog.Calls.TYPE, type);
		// The entry is dated at the moment of insertion, and the next line gives it a fixed
		// duration of 0.
		values.put(CallLog.Calls.DATE, System.currentTimeMillis());
		values.put(CallLog.Calls.DURATION, 0);
		values.put(CallLog.Calls.NEW, isNew ? 1 : 0);
		context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
	}
}
