/*
 * Places a callback call off the UI thread. doInBackground may log the dialed number in the
 * phone's call log, then asks the AbstractCallBack singleton to call. onPostExecute compares the
 * returned message with string resources to choose between a logout prompt, a status update on
 * ActivityWaiting, or a dialog or toast, and clears the cache in every case.
 */
package talvimex.sip.utils;

import android.os.AsyncTask;
import android.provider.CallLog;
import android.widget.Toast;

import talvimex.sanwubaocall.R;
import talvimex.sip.models.MyCallLogInfo;
import talvimex.sip.services.CallStatusReceiver;
import talvimex.sip.ui.ActivityWaiting;
import talvimex.sip.ui.TalvimexDialog;
import talvimex.sip.ui.MyApplication;
import talvimex.sip.ui.TabHomeActivity;

/**
 * 异步回拨
 */
public class AsyncCallBack extends AsyncTask<String, String, String>{
	private String my_number = "";
	private String dial_number = "";
	
		
		@Override
		protected String doInBackground(String... numbers) {
			// Only the first argument is used, as the number to dial; the caller's own number
			// comes from preferences.
			my_number = CallBackPreferencesWrapper.getInstance().getPhoneNumber();
			dial_number = numbers[0];
			// The outgoing entry is written before the call request, so it is logged even when the
			// request fails.
			if(CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue("integrate_with_native_calllogs")){
				MyCallLogInfo cl = new MyCallLogInfo(MyApplication.getContext());
				cl.setNumber(dial_number);
				cl.setType(CallLog.Calls.OUTGOING_TYPE);
				cl.insertCallLog(true);
			}
			return AbstractCallBack.getInstance().call(my_number, dial_number);
		}
		
	    @Override
	    protected void onPostExecute(String result) {
	            super.onPostExecute(result);
	        	// The call_caller_null message brings up a warning whose OK button logs out
	        	// through TabHomeActivity; without that activity a toast is shown instead.
	        	if(result.equals(MyApplication.getContext().getString(R.string.call_caller_null))){
	        		if(TabHomeActivity.getInstance()!=null){
	        			new TalvimexDialog(TabHomeActivity.getInstance(), new TalvimexDialog.TalvimexDialogListener() {
							
							@Override
							public void onOkClick() {
								TabHomeActivity.getInstance().logout();
							}
							
							@Override
							public void onCancelClick() {
							}
						}, MyApplication.getContext().getString(R.string.title_warning), result, true, false, false).show();
	        		}else{
	        			Toast.makeText(MyApplication.getContext(), result, Toast.LENGTH_LONG).show();
	        		}
	        	}else if(result.equals(MyApplication.getContext().getString(R.string.call_success))){
	        		// The flag is raised only for the success message; other results leave it
	        		// unchanged.
	        		CallStatusReceiver.bListen = true;
	        		if(ActivityWaiting.getInstance()!=null){
	        			ActivityWaiting.getInstance().tvStatus.setText(result);
	        		}
	        	}else{
	        		// Failure messages go to the waiting screen first, then to a home dialog, then
	        		// to a toast, depending on which activity instance exists.
	        		if(ActivityWaiting.getInstance()!=null ){
	        			ActivityWaiting.getInstance().tvStatus.setText(result);
	        		}else if(TabHomeActivity.getInstance()!=null){
	        			new TalvimexDialog(TabHomeActivity.getInstance(), null, MyApplication.getContext().getString(R.string.title_warning), result, true, false, false).show();
	        		}else{
	        			Toast.makeText(MyApplication.getContext(), result, Toast.LENGTH_LONG).show();
	        		}
	        	}
	        	// Runs after every branch, whatever the result.
	        	MyCacheManager.clearCache(MyApplication.getContext());
	        }	
}
