/*
 * AlertDialog set up from flags: an optional OK button, an optional cancel button and an optional
 * progress spinner. Button clicks reach the listener when one is given; with a null listener the
 * buttons only close the dialog.
 */
package talvimex.sip.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ProgressBar;

import talvimex.sanwubaocall.R;

/**
 * 提示对话框：确定/取消按钮，或等待中的进度条
 */
public class TalvimexDialog extends AlertDialog {

	public interface TalvimexDialogListener {
		void onOkClick();

		void onCancelClick();
	}

	public TalvimexDialog(Context context, TalvimexDialogListener listener, String title, String message,
			boolean showOk, boolean showProgress) {
		// The six-argument form never shows a cancel button.
		this(context, listener, title, message, showOk, showProgress, false);
	}

	public TalvimexDialog(Context context, final TalvimexDialogListener listener, String title, String message,
			boolean showOk, boolean showProgress, boolean showCancel) {
		super(context);
		setTitle(title);
		setMessage(message);
		if (showProgress) {
			setView(new ProgressBar(context));
			// A progress dialog cannot be closed by back or an outside touch, so its owner must
			// dismiss it.
			setCancelable(false);
		}
		if (showOk) {
			setButton(BUTTON_POSITIVE, context.getString(R.string.ok), new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The null check lets callers pass no listener for plain notices.
					if (listener != null) listener.onOkClick();
				}
			});
		}
		if (showCancel) {
			setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel), new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (listener != null) listener.onCancelClick();
				}
			});
		}
	}
}
