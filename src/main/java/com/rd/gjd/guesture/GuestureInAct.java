/*
 * Gesture unlock screen. It shows the saved user name, passed through AppTools.hideMiddleChar, and
 * checks each drawn pattern with LockPatternUtils. A match closes the screen and writes isCheck
 * false. Each miss spends one of the tries counted down in count, and running out clears the
 * session, the has_key flag and the stored pattern before opening LoginAct. The forgot and
 * other-login links clear the session the same way, keep the pattern, and open LoginAct with type
 * "overdue". Back must be pressed twice within two seconds to close, which drops the tokens but
 * keeps has_key.
 */
package com.rd.gjd.guesture;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.rd.gjd.R;
import com.rd.gjd.act.LoginAct;
import com.rd.gjd.custom.MyActivity;
import com.rd.gjd.custom.MyApplication;
import com.rd.gjd.tools.AppTools;
import com.zenrelor.vo.BaseParam;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GuestureInAct extends MyActivity {
	
	private LockPatternView lockPatternView;
	private LockPatternUtils lockPatternUtils;
	private TextView tv_errormsg, tv_login, tv_forgot,tv_phone;
	/**
	 * Tries left as shown to the user; 4 is also the value the first prompt checks for.
	 */
	private int count = 4;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	/**
	 * Static, so the double-press window is shared by every instance of this screen.
	 */
	private static Boolean isExit = false;
	private MyApplication myApp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guesture_in);
		lockPatternView = (LockPatternView) findViewById(R.id.lpv1);
		tv_phone = (TextView) findViewById(R.id.guesture_tv_phone);
		// This class declares its own preferences and editor, opened on the BaseParam.APP file;
		// every write below goes through this editor.
		preferences = this.getSharedPreferences(BaseParam.APP, MODE_PRIVATE);
		editor = preferences.edit();
		String usename=preferences.getString(BaseParam.PREFERENCES_NAME, "");
		tv_phone.setText(AppTools.hideMiddleChar(usename, 3, 4));
		tv_forgot = (TextView) findViewById(R.id.forgot_guesture);
		tv_errormsg = (TextView) findViewById(R.id.guesture_tv_errormsg);
		tv_login = (TextView) findViewById(R.id.other_login);
		lockPatternUtils = new LockPatternUtils(this);
		if( count == 4 ){
			tv_errormsg.setText("请输入您的手势密码解锁");
		}
		myApp=(MyApplication) getApplication();
		
		tv_forgot.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				myApp.setUseInfoVo(null);
				editor.putString(BaseParam.PREFERENCES_OAUTH_TOKEN, "");
				editor.putString(BaseParam.PREFERENCES_REFRESH_OKEN, "");
				editor.putString(BaseParam.PREFERENCES_EXPIRES_IN, "");
				editor.putString(BaseParam.PREFERENCES_UID, "");
				editor.putInt("time", 0);
				editor.putBoolean("has_key", false);
				editor.commit();
				Intent intent = new Intent(GuestureInAct.this, LoginAct.class);
				intent.putExtra("type", "overdue");
				startActivity(intent);
				
				finish();
			}
		});
		
		tv_login.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				myApp.setUseInfoVo(null);
				editor.putString(BaseParam.PREFERENCES_OAUTH_TOKEN, "");
				editor.putString(BaseParam.PREFERENCES_REFRESH_OKEN, "");
				editor.putString(BaseParam.PREFERENCES_EXPIRES_IN, "");
				editor.putString(BaseParam.PREFERENCES_UID, "");
				editor.putInt("time", 0);
				editor.putBoolean("has_key", false);
				editor.commit();
				Intent intent = new Intent(GuestureInAct.this, LoginAct.class);
				intent.putExtra("type", "overdue");
				startActivity(intent);
				finish();
			}
		});
		
		lockPatternView.setOnPatternListener(new LockPatternView.OnPatternListener() {

			@Override
			public void onPatternStart() {

			}

			@Override
			public void onPatternDetected(List<LockPatternView.Cell> pattern) {
				int checkResult = lockPatternUtils.checkPattern(pattern);
				if (checkResult == 1){
					finish();
					// finish() only schedules the close, so these lines still run, and count is
					// back at 4 before the limit check below.
					count = 4;
					editor.putBoolean("isCheck", false);
					editor.commit();
				}else if (checkResult == 0) {
					// The message shows count before the decrement, so wrong tries report 4, 3, 2,
					// 1 and then 0, and the fifth leaves count at -1.
					tv_errormsg.setText("手势密码错误,还剩" + count + "次机会");
					count -= 1;
					lockPatternView.clearPattern();
				} else {
					lockPatternView.clearPattern();
					tv_errormsg.setText("手势密码错误,还剩" + count + "次机会");
					count -= 1;
				}
				// The fifth failure drops the session as the links above do, and the pattern too,
				// so the lock does not come back with fresh tries. LoginAct is opened without the
				// "overdue" extra.
				if( count == -1 ){
					myApp.setUseInfoVo(null);
					editor.putString(BaseParam.PREFERENCES_OAUTH_TOKEN, "");
					editor.putString(BaseParam.PREFERENCES_REFRESH_OKEN, "");
					editor.putString(BaseParam.PREFERENCES_EXPIRES_IN, "");
					editor.putString(BaseParam.PREFERENCES_UID, "");
					editor.putInt("time", 0);
					editor.putBoolean("has_key", false);
					editor.commit();
					lockPatternUtils.clearLock();
					startActivity(new Intent(GuestureInAct.this, LoginAct.class));
					finish();
				}
			}

			@Override
			public void onPatternCleared() {

			}

			@Override
			public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

			}
		});
	}
	
	protected void onResume() {
		super.onResume();
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if( keyCode == KeyEvent.KEYCODE_BACK ){
			exitBy2Click();
			//返回真表示返回键被屏蔽掉否则继续传递
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void exitBy2Click() {
		if (isExit == false) {
			isExit = true; // 准备退出
			Toast.makeText(this,getString(R.string.home_exit),Toast.LENGTH_SHORT).show();
			// A new timer is made on each first press. After 2000 ms it reopens the window, so the
			// second press must come within that time, and ends its thread.
			final Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
					tExit.cancel();
				}
			}, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务

		} else {
			// Unlike the links and the try limit, this clears the tokens and time but not has_key,
			// and opens no other screen.
			myApp.setUseInfoVo(null);
			editor.putString(BaseParam.PREFERENCES_OAUTH_TOKEN, "");
			editor.putString(BaseParam.PREFERENCES_REFRESH_OKEN, "");
			editor.putString(BaseParam.PREFERENCES_EXPIRES_IN, "");
			editor.putString(BaseParam.PREFERENCES_UID, "");
			editor.putInt("time", 0);
			editor.commit();
			finish();
		}
	}
}
