/*
 * Displays one notice from intent extras: the title, a millisecond timestamp shown as a date, and
 * HTML content rendered in a WebView, under an action bar with a back button and a fixed heading.
 */
package com.rd.gjd.act.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.rd.gjd.R;
import com.rd.gjd.custom.MyActivity;
import com.rd.gjd.tools.AppTools;

public class webContent extends MyActivity {

	private String titleText,content;
	private Long addtime;
	private TextView title,time;
	private WebView web;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_notice_content);
		Intent intent=getIntent();
		titleText=intent.getStringExtra("title");
		// A missing time extra gives -1.
		addtime=intent.getLongExtra("time", -1);
		content=intent.getStringExtra("content");
		initBarView();
		initView();
	}
	private void initBarView() {
		ImageView btn_left = (ImageView) findViewById(R.id.actionbar_btn_left);
		btn_left.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_btn_left));
		btn_left.setVisibility(View.VISIBLE);

		TextView tv_barname=(TextView)findViewById(R.id.actionbar_tv_name);
		tv_barname.setText("站内详情");
		TextView tv_left=(TextView) findViewById(R.id.actionbar_tv_left);
		tv_left.setVisibility(View.VISIBLE);
		tv_left.setText(getString(R.string.act_return));
	}
	private void initView() {
		title=(TextView) findViewById(R.id.noticecontent_tv_title);
		time=(TextView)findViewById(R.id.noticecontent_tv_addtime);
		web=(WebView)findViewById(R.id.noticecontent_web);
		title.setText(titleText);
		// The millisecond time is divided by 1000 before formatting; the -1 default becomes 0
		// through long division.
		time.setText(AppTools.timestampToDate7(addtime/1000));
		// With a null base URL, the content is loaded as UTF-8 HTML.
		web.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
	}

}
