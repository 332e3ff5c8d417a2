/*
 * Shows one web page under a title bar, both taken from the launching intent. onCreate sets the
 * bar and then the WebView, and the WebViewClient keeps every followed link in this same WebView.
 * Each address passes through HttpApi.getUrl before it loads, and onKeyDown steps back through the
 * WebView's history before the screen itself closes.
 */
package com.rd.gjd.act.account;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.rd.gjd.R;
import com.rd.gjd.custom.MyActivity;
import com.rd.gjd.tools.HttpApi;
import com.zenrelor.vo.BaseParam;

/**
 * Web page screen (e.g. the 服务协议 from RegisterAct). Extras: BaseParam.ACT_INTENT_PARAM_BARNAME
 * is the title, BaseParam.ACT_INTENT_PARAM_URL the page. Every address, the first and the links
 * followed inside the page, goes through HttpApi.getUrl, so the site's own pages come from the
 * configured server. Back goes back in the page history first.
 */
public class ThirdPartyPaymentAct extends MyActivity {

	/**
	 * Set in initWebView during onCreate; onKeyDown reads it for the back key.
	 */
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_third_web);
		initBarView(getIntent().getStringExtra(BaseParam.ACT_INTENT_PARAM_BARNAME));
		initWebView(getIntent().getStringExtra(BaseParam.ACT_INTENT_PARAM_URL));
	}

	private void initBarView(String title) {
		ImageView btn_left = (ImageView) findViewById(R.id.actionbar_btn_left);
		btn_left.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_btn_left));
		btn_left.setVisibility(View.VISIBLE);
		TextView tv_left = (TextView) findViewById(R.id.actionbar_tv_left);
		tv_left.setVisibility(View.VISIBLE);
		tv_left.setText(getString(R.string.act_return));
		((TextView) findViewById(R.id.actionbar_tv_name)).setText(title);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView(String url) {
		webView = (WebView) findViewById(R.id.third_web);
		// Pages may run JavaScript; the lint warning for this is suppressed on the method.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String link) {
				// Returning true tells the WebView the app handled the navigation, so the
				// rewritten address loads instead of the link as given.
				view.loadUrl(HttpApi.getUrl(link));
				return true;
			}
		});
		webView.loadUrl(HttpApi.getUrl(url));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed only while the page has history; on the first page, or for any other
		// key, the activity's normal handling runs and back closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
