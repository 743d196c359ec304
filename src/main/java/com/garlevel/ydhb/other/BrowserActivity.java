/*
 * Shows a web page in an in-app WebView, with the wbName extra as the title and the url extra as
 * the page. The back key steps through page history before it leaves the screen.
 */
package com.garlevel.ydhb.other;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldemex.tiennews.hebei.R;

/**
 * 浏览器：标题为 wbName，打开 url
 */
public class BrowserActivity extends Activity {
	WebView webView;
	TextView title;
	LinearLayout backBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_browser);
		title = (TextView) findViewById(R.id.title);
		title.setText(getIntent().getStringExtra("wbName"));
		backBtn = (LinearLayout) findViewById(R.id.back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// Setting a plain WebViewClient keeps links opening inside this WebView instead of handing
		// them to another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onBackPressed() {
		// Back goes through earlier pages first and closes the screen only when no history is
		// left.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
