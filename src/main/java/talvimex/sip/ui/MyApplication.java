/*
 * Application subclass that stores itself in a static field in onCreate so non-UI code can get a
 * Context. It also offers helpers that read the device's line number, the package version and the
 * signing certificate. Each helper returns an empty string instead of failing.
 */
package talvimex.sip.ui;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import talvimex.sanwubaocall.R;

public class MyApplication extends Application {
	private static MyApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		// Application.onCreate runs before any activity or service is created; getInstance and
		// getContext return null before this point.
		instance = this;
	}

	public static MyApplication getInstance() {
		return instance;
	}

	public static Context getContext() {
		return instance;
	}

	/** 本机号码，读不到时为 "" */
	public String getPhoneNumber() {
		try {
			// getLine1Number may throw without phone permission or return null, and both cases end
			// as "".
			String number = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getLine1Number();
			return number == null ? "" : number;
		} catch (Exception e) {
			return "";
		}
	}

	public String getVersionName() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public String getVersionInfo() {
		return getString(R.string.text_version, getVersionName());
	}

	/** 签名证书，没有时为 "" */
	public String getCertInfo() {
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// Only the first signature is used, as its hex character string.
			return info.signatures == null || info.signatures.length == 0 ? "" : info.signatures[0].toCharsString();
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
