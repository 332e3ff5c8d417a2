/*
 * Hosts two tabs whose content are separate activities: DuemoneyRecard for the due list and
 * ReceiverRecard for the received list. A custom header of two text buttons sits above them.
 * Clicking either button stores its index in tabHostId and switches the TabHost to it, and the
 * tab-change listener then restyles both buttons so the chosen one looks pressed with red text.
 * The activity registers with ExitAppUtils on create and deregisters on destroy, and the
 * action-bar back controls finish it.
 */
package com.rd.gjd.act.account;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.rd.gjd.R;
import com.rd.gjd.view.CrashHandler;
import com.rd.gjd.view.ExitAppUtils;

/**
 * 我的待收的tab
 */
public class DuemoneyTabAct extends TabActivity {

	private TabHost tabHost;
	
	/**当前选中的tab（0表示待收款；1表示已收款）*/
	private int tabHostId=0;

	private TextView tv_due,tv_received;

	/** Activity管理类 */
	private ExitAppUtils exitAppUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listitem_record);

		/** 添加activity */
		exitAppUtils = ExitAppUtils.getInstance();
		exitAppUtils.addActivity(this);

		/** 初始化异常 */
		CrashHandler crash = CrashHandler.getInstance();
		crash.setCustomCrashHanler(this.getApplication());

		// prepareView runs first so tv_due and tv_received exist before setupIntent's listener and
		// the styling below use them.
		prepareView();
		setupIntent();
		initBarView();
		// The starting look for tab 0 is set here because the change listener is attached after
		// the tabs are added and only fires on later changes.
		tv_due.setBackgroundResource(R.drawable.btn_financing_style);
		tv_due.setTextColor(getResources().getColor(R.color.btn_red));
		tv_received.setBackgroundResource(R.drawable.btn_financing_normal);
		tv_received.setTextColor(getResources().getColor(R.color.app_white));
	}

	private void initBarView() {
		ImageView btn_left = (ImageView) findViewById(R.id.actionbar_btn_left);
		btn_left.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.actionbar_btn_left));
		btn_left.setVisibility(View.VISIBLE);
		TextView tv_left = (TextView) findViewById(R.id.actionbar_tv_left);
		tv_left.setVisibility(View.VISIBLE);
		tv_left.setText(getString(R.string.act_return));
		btn_left.setOnClickListener(new MyListener());
		tv_left.setOnClickListener(new MyListener());
	}

	private void prepareView() {

		tv_due = (TextView) findViewById(R.id.tv_due);
		tv_received = (TextView) findViewById(R.id.tv_received);
	
		
		tv_due.setOnClickListener(new MyListener());
		tv_received.setOnClickListener(new MyListener());
		
	}

	private void setupIntent() {
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost = this.getTabHost();
		// setup is called before any addTab, as TabHost needs.
		tabHost.setup();

		TabHost.TabSpec dueTab = tabHost
				.newTabSpec(getString(R.string.Duemonty_tv_due))
				.setIndicator(getString(R.string.Duemonty_tv_due))
				.setContent(new Intent(this, DuemoneyRecard.class));
		TabHost.TabSpec receivedTab = tabHost
				.newTabSpec(getString(R.string.Duemoney_tv_received))
				.setIndicator(getString(R.string.Duemoney_tv_received))
				.setContent(new Intent(this, ReceiverRecard.class));

		tabHost.addTab(dueTab);
		tabHost.addTab(receivedTab);

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// Both buttons get a base background first; cases 0 and 1 overwrite it, while the
				// default case keeps it.
				tv_due.setBackgroundResource(R.drawable.btn_financing_style);
				tv_received.setBackgroundResource(R.drawable.btn_financing_success_style);
				
				// Indexes follow the order of addTab: 0 is the due tab, 1 the received tab.
				switch (tabHost.getCurrentTab()) {
				
				case 0:
					tv_due.setBackgroundResource(R.drawable.btn_financing_press);
					tv_due.setTextColor(getResources().getColor(R.color.btn_red));
					tv_received.setBackgroundResource(R.drawable.btn_financing_success_normal);
					tv_received.setTextColor(getResources().getColor(R.color.app_white));

					break;
				case 1:
					tv_due.setBackgroundResource(R.drawable.btn_financing_normal);
					tv_due.setTextColor(getResources().getColor(R.color.app_white));
					
					tv_received.setBackgroundResource(R.drawable.btn_financing_success_press);
					tv_received.setTextColor(getResources().getColor(R.color.btn_red));

					break;

				default:
					break;
				}

			}
		});
	}

	private class MyListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Both back controls finish the activity; setCurrentTab below still runs for them with
			// tabHostId unchanged.
			switch (v.getId()) {
			case R.id.actionbar_btn_left:
				finish();
				break;
			case R.id.actionbar_tv_left:
				finish();
				break;

			/**
			 * 标记跳转页面
			 * */
			
			case R.id.tv_due: {
				tabHostId=0;
			}
				break;
			case R.id.tv_received: {
				tabHostId=1;
			}
				break;
		
			default:
				break;
			}
			// Runs after every click, so the tab-change listener restyles the buttons whenever the
			// tab really changes.
			tabHost.setCurrentTab(tabHostId);
		
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		/** 删除activity */
		exitAppUtils.delActivity(this);
	}
}
