/*
 * Shows one web page under a title. startWebActivity packs the title and the URL into intent
 * extras, and onCreate reads them back.
 */
package talvimex.sip.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import talvimex.sanwubaocall.R;

/**
 * 带标题的网页
 */
public class ActivityWebView extends Activity {
	/**
	 * Private keys, so only startWebActivity builds an intent this screen can read.
	 */
	private static final String DATA_TITLE = "data.web.title";
	private static final String DATA_URL = "data.web.url";

	public static void startWebActivity(Context context, String title, String url) {
		context.startActivity(new Intent(context, ActivityWebView.class).putExtra(DATA_TITLE, title)
				.putExtra(DATA_URL, url));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		((TextView) findViewById(R.id.sys_title_txt)).setText(getIntent().getStringExtra(DATA_TITLE));
		WebView webView = (WebView) findViewById(R.id.webview);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra(DATA_URL));
	}
}
