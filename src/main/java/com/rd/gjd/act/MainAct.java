/*
 * Hosts four child screens in a TabHost, tagged ONE to FOUR (home, invest list, account, more).
 * The tabs are switched by four custom bottom layouts whose icons and texts are re-highlighted on
 * every tab change. onCreate registers this activity and its tab host on MyApplication so other
 * screens can switch tabs, and picks the first tab from the "invest" extra. The account tab needs
 * user info on myApp; without it a hint dialog leads to LoginAct. The back key goes through a
 * two-press exit that clears the session and kills the process.
 */
package com.rd.gjd.act;

import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.pgyersdk.update.PgyUpdateManager;
import com.rd.gjd.R;
import com.rd.gjd.act.account.MyAccountAct;
import com.rd.gjd.act.invset.HomeAct;
import com.rd.gjd.act.invset.InvestListAct;
import com.rd.gjd.act.more.MoreAct;
import com.rd.gjd.custom.MyActivity;
import com.rd.gjd.custom.MyApplication;
import com.rd.gjd.popup.GetDialog;
import com.rd.gjd.view.CrashHandler;
import com.rd.gjd.view.ExitAppUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 主界面
 * 
 */
public class MainAct extends TabActivity implements View.OnClickListener {
	private Context context = this;
	private TabHost mHost;
	private LinearLayout main_home, main_invest, main_account, main_more;
	private TextView tv_home, tv_invest, tv_account, tv_more;
	private ImageView iv_home, iv_invest, iv_account, iv_more;
	/**
	 * From the "invest" extra: 1 opens the account tab, 2 or any other value shows the home tab.
	 */
	private int invest = 0;
	private Dialog hintDialog = null;
	private ExitAppUtils exitAppUtils;
	public MyApplication myApp;
	public GetDialog dia = null;
	/**
	 * Static, so it is shared by every instance; the exit timer resets it to false.
	 */
	private static Boolean isExit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_main);

		// 蒲公英
		PgyUpdateManager.register(this); 
		// 初始化退出模块
		this.exitAppUtils = ExitAppUtils.getInstance();
		// Paired with delActivity in onDestroy.
		this.exitAppUtils.addActivity(this);
		
		// crash
		CrashHandler crash = CrashHandler.getInstance();
		crash.setCustomCrashHanler(getApplication());
		// 判断从跳转过来的界面,初始化界面
		invest = getIntent().getIntExtra("invest", 0);
		myApp = (MyApplication) getApplication();
		myApp.setMianTab(this);

		// Added to MyActivity's list so MyActivity.closeApp also reaches this activity.
		MyActivity.activityList.add(this);
		dia = new GetDialog();
		// initView must run first because it creates mHost and the tab views that the selection
		// below uses.
		initView();
		// Example: invest 1 switches to THREE, and here the account tab opens without the login
		// check onClick makes. The last branch only highlights home, since the first added tab is
		// already current.
		if ("1".equals(String.valueOf(invest))) {
			mHost.setCurrentTabByTag("THREE");
			iv_account.setBackgroundResource(R.drawable.tab_account_pressed);
			tv_account
					.setTextColor(getResources().getColor(R.color.button));
		} else if ("2".equals(String.valueOf(invest))) {

			mHost.setCurrentTabByTag("ONE");
			iv_home.setBackgroundResource(R.drawable.tab_home_pressed);
			tv_home.setTextColor(getResources().getColor(R.color.button));
		} else {
			iv_home.setBackgroundResource(R.drawable.tab_home_pressed);
			tv_home.setTextColor(getResources().getColor(R.color.button));
		}
		initDialog();

	}

	private void initView() {
		tv_account = (TextView) findViewById(R.id.main_tv_account);
		tv_home = (TextView) findViewById(R.id.main_tv_home);

		tv_invest = (TextView) findViewById(R.id.main_tv_invest);
		tv_more = (TextView) findViewById(R.id.main_tv_more);

		mHost = getTabHost();
		myApp.setTabHost(mHost);
		mHost.addTab(mHost
				.newTabSpec("ONE")
				.setIndicator("ONE")
				.setContent(
						new Intent(this, HomeAct.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));

		mHost.addTab(mHost
				.newTabSpec("TWO")
				.setIndicator("TWO")
				.setContent(
						new Intent(this, InvestListAct.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));

		mHost.addTab(mHost
				.newTabSpec("THREE")
				.setIndicator("THREE")
				.setContent(
						new Intent(this, MyAccountAct.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));

		mHost.addTab(mHost.newTabSpec("FOUR").setIndicator("FOUR")
				.setContent(new Intent(this, MoreAct.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));

		// Each change first resets all four icons and texts to normal, then highlights only the
		// current tag.
		mHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				iv_home.setBackgroundResource(R.drawable.tab_home_normal);
				iv_invest.setBackgroundResource(R.drawable.tab_list_normal);
				iv_account.setBackgroundResource(R.drawable.tab_account_normal);
				iv_more.setBackgroundResource(R.drawable.tab_more_normal);

				tv_account.setTextColor(getResources().getColor(
						R.color.tab_color));
				tv_home.setTextColor(getResources()
						.getColor(R.color.tab_color));
				tv_invest.setTextColor(getResources().getColor(
						R.color.tab_color));
				tv_more.setTextColor(getResources().getColor(R.color.tab_color));

				if (mHost.getCurrentTabTag().equals("ONE")) {
					iv_home.setBackgroundResource(R.drawable.tab_home_pressed);
					tv_home
							.setTextColor(getResources().getColor(
									R.color.button));
				} else if (mHost.getCurrentTabTag().equals("TWO")) {
					iv_invest
							.setBackgroundResource(R.drawable.tab_list_preesed);
					tv_invest.setTextColor(getResources().getColor(
							R.color.button));
				} else if (mHost.getCurrentTabTag().equals("THREE")) {

					iv_account
							.setBackgroundResource(R.drawable.tab_account_pressed);
					tv_account.setTextColor(getResources().getColor(
							R.color.button));

				} else if (mHost.getCurrentTabTag().equals("FOUR")) {
					iv_more.setBackgroundResource(R.drawable.tab_more_preesed);
					tv_more
							.setTextColor(getResources()
									.getColor(R.color.button));

				}

			}
		});

		// The image views are looked up after the listener is installed. onCreate changes tabs
		// only after initView returns, so they are set by the time the listener fires.
		main_home = (LinearLayout) findViewById(R.id.main_home);
		main_home.setOnClickListener(this);
		main_invest = (LinearLayout) findViewById(R.id.main_invest);
		main_invest.setOnClickListener(this);
		main_account = (LinearLayout) findViewById(R.id.main_account);
		main_account.setOnClickListener(this);
		main_more = (LinearLayout) findViewById(R.id.main_more);
		main_more.setOnClickListener(this);

		iv_home = (ImageView) findViewById(R.id.main_iv_hone);
		iv_invest = (ImageView) findViewById(R.id.main_iv_invest);

		iv_account = (ImageView) findViewById(R.id.main_iv_account);

		iv_more = (ImageView) findViewById(R.id.main_iv_more);

	}

	private void initDialog() {
		// The dialog is built once and reused; its button opens LoginAct and dismisses it.
		hintDialog = dia.getLoginDialog(context, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, LoginAct.class));
				hintDialog.dismiss();
			}
		}, getString(R.string.home_err_login), true);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_home:
			mHost.setCurrentTabByTag("ONE");
			break;
		case R.id.main_invest:
			mHost.setCurrentTabByTag("TWO");
			break;
		case R.id.main_account:
			// Without user info on myApp the tab stays unchanged and the login hint appears
			// instead.
			if (myApp.getUseInfoVo() == null) {
				hintDialog.show();
			} else {
				mHost.setCurrentTabByTag("THREE");
			}
			break;
		case R.id.main_more:
			mHost.setCurrentTabByTag("FOUR");
			break;
		default:
			break;
		}
	}

	/**
	 * The first press sets isExit, shows a toast and schedules a reset 2000 ms later; a second
	 * press before the reset closes the app. Example: presses at 0 s and 1.5 s exit; presses at 0
	 * s and 2.5 s only show the toast again.
	 */
	private void exitBy2Click() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(this, getString(R.string.home_exit),
					Toast.LENGTH_SHORT).show();
			Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false;
				}
			}, 2000);
		} else {
			closeApp();
		}
	}

	/**
	 * Clears the logged-in user and isLand, closes the activities MyActivity tracks, finishes this
	 * one and ends the process.
	 */
	public void closeApp() {
		myApp.setUseInfoVo(null);
		myApp.isLand = false;
		MyActivity.closeApp();
		finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * 屏蔽相应按键
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled;
		// 返回键监听
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			exitBy2Click();
			handled = true;
		} else {
			handled = super.dispatchKeyEvent(event);
		}
		return handled;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.exitAppUtils.delActivity(this);
	}

}
