/*
 * Fills the about screen once, in onCreate: the standard title bar with back arrow and 返回, the app
 * name, and a version line made of the about_v string followed by BaseParam.versionName. Nothing
 * on it is updated later.
 */
package com.rd.gjd.act.more;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rd.gjd.R;
import com.rd.gjd.custom.MyActivity;
import com.zenrelor.vo.BaseParam;

/**
 * 关于我们 (MoreAct): the app name, its version (BaseParam.versionName, read by MyApplication) and a
 * short text about the service.
 */
public class AboutAct extends MyActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_about);
		initBarView();
		((TextView) findViewById(R.id.tv_name)).setText(getString(R.string.app_name));
		((TextView) findViewById(R.id.tv_text)).setText(getString(R.string.about_v) + BaseParam.versionName);
	}

	private void initBarView() {
		ImageView btn_left = (ImageView) findViewById(R.id.actionbar_btn_left);
		btn_left.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_btn_left));
		btn_left.setVisibility(View.VISIBLE);
		TextView tv_left = (TextView) findViewById(R.id.actionbar_tv_left);
		tv_left.setVisibility(View.VISIBLE);
		tv_left.setText(getString(R.string.act_return));
		((TextView) findViewById(R.id.actionbar_tv_name)).setText(getString(R.string.act_about));
	}
}
