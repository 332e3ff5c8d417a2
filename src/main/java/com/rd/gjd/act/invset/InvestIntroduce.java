/*
 * Shows an HTML string passed in the content extra inside a WebView, under an action bar whose
 * back label behaves like the back key.
 */
package com.rd.gjd.act.invset;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.rd.gjd.R;
import com.rd.gjd.custom.MyActivity;

public class InvestIntroduce extends MyActivity{
	private String content;
	private WebView tv_introduce;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_investintroduce);
		// content is read before initView, which loads it; it is null when the extra is absent.
		content = getIntent().getStringExtra("content");
		initBarView();
		initView();
	}
	
	private void initBarView() {
		ImageView btn_left = (ImageView) findViewById(R.id.actionbar_btn_left);
		btn_left.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.actionbar_btn_left));
		btn_left.setVisibility(View.VISIBLE);
		TextView tv_left = (TextView) findViewById(R.id.actionbar_tv_left);
		tv_left.setVisibility(View.VISIBLE);
		tv_left.setText(getString(R.string.act_return));
		tv_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Same as pressing the back key, which closes this screen by default.
				onBackPressed();
			}
		});
		TextView tv_barname = (TextView) findViewById(R.id.actionbar_tv_name);
		tv_barname.setText(getString(R.string.act_investintroduce));
	}

	private void initView(){
		tv_introduce = (WebView) findViewById(R.id.invest_web_introduce);
		// With a null base URL the string is rendered as a text/html page decoded as UTF-8.
		tv_introduce.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
	}
}
