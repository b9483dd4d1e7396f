/*
 * Lazily created singleton that opens the platform SMS composer for a number, with a prefilled
 * body, through an ACTION_SENDTO smsto: intent.
 */
package talvimex.sip.contacts;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class ContactsWrapper {
	private static ContactsWrapper instance;

	public static synchronized ContactsWrapper getInstance() {
		if (instance == null) {
			instance = new ContactsWrapper();
		}
		return instance;
	}

	/** 打开短信编辑 */
	public void startSmsActivity(Context context, String number, String text) {
		context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number)).putExtra("sms_body", text));
	}
}
