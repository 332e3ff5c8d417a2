/*
 * Shows a splash screen, then a background thread waits 1.5 seconds, sets the "istop" flag and
 * opens either the gesture unlock screen (LockAct with type "open") or MainAct before finishing.
 * The choice depends on a pattern saved under "lock_key_" plus BaseParam.UID together with the
 * "has_key" flag.
 */
package com.rd.gjd.act;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.rd.gjd.R;
import com.rd.gjd.custom.MyApplication;
import com.rd.gjd.guesture.LockAct;
import com.zenrelor.vo.BaseParam;

public class LoginingAct extends Activity {
	private MyApplication myApp;
	private SharedPreferences preferences;
	private String patternString;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_logining);
		preferences = getSharedPreferences(BaseParam.APP, MODE_PRIVATE);
		myApp = (MyApplication) getApplication();
		// 1. 启动线程，延时后跳转
		MyThread myThread = new MyThread();
		new Thread(myThread).start();

	}

	// 启动页延时线程
	public class MyThread implements Runnable {
		@Override
		public void run() {
			try {
				// The wait runs off the main thread, so the splash layout stays drawn during it.
				Thread.sleep(1500);

				// 2. 切换界面
				// 已设置并开启手势密码时进入手势解锁界面，否则进入主界面
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean("istop", true);
				editor.commit();
				patternString = preferences.getString("lock_key_"
						+ BaseParam.UID, null);
				// Both a saved pattern for the current UID and has_key true are needed for the
				// unlock screen. With a null UID the key read is "lock_key_null".
				if (patternString == null||!preferences.getBoolean("has_key", false) ) {
					Intent intent = new Intent(LoginingAct.this, MainAct.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(LoginingAct.this,
							LockAct.class);
					intent.putExtra("type", "open");
					startActivity(intent);
				}
				finish();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
}
