/*
 * Checks a drawn gesture against the one saved in shared preferences for the current user id and
 * routes the user according to the intent's "type" extra. A correct gesture resets the attempt
 * counter. A wrong one uses up one of the persisted attempts, and at zero the saved login data is
 * cleared and the login screen opens. The two links under the pattern open a confirmation dialog
 * that logs the user out in much the same way. On create, the screen also asks the server for
 * account basics to load the avatar. The back key either leaves this screen or needs a double
 * press to kill the app, depending on the flow.
 */
package com.rd.gjd.guesture;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.rd.gjd.R;
import com.rd.gjd.act.LoginAct;
import com.rd.gjd.act.MainAct;
import com.rd.gjd.adapter.ImageAsyncTask;
import com.rd.gjd.custom.MyActivity;
import com.rd.gjd.custom.MyApplication;
import com.rd.gjd.popup.GetDialog;
import com.rd.gjd.tools.AppTools;
import com.rd.gjd.tools.HttpApi;
import com.rd.gjd.tools.HttpApi.HttpRequestListener;
import com.zenrelor.vo.BaseParam;
import com.zenrelor.vo.BasicVo;
import com.wheelProgress.lib.RoundImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

@SuppressLint({ "HandlerLeak", "ShowToast" })
public class LockAct extends MyActivity {

	private Context context = this;
	// Flow chosen by the launching intent: "open", "update", "colsed" or "op". It decides where a
	// correct gesture leads, the hint text and how back behaves.
	private String type;
	// Saved gesture decoded in onCreate; it stays null when no gesture is stored, and then no
	// drawn pattern can equal it.
	private List<LockPatternView.Cell> lockPattern;// 保存手势
	private Dialog overdueDialog;
	private TextView fanhui ,tv_name, tv_user, tv_msg, tv_forgot;
	private Dialog pwdDialog = null;
	private String patternString;
	private GetDialog dia;
	private LockPatternView lockPatternView;
	private SharedPreferences settings;
	private SharedPreferences.Editor editor;
	private MyApplication myApp;
	private String usename, tag;
	private Dialog progressDialog = null;
	// Static, so the double-back window is shared by every instance of this screen; it is set by
	// the first back press and cleared by a timer.
	private static Boolean isExit = false;
	private ImageView[] pointers =  new ImageView[9];
	private BasicVo vo = new BasicVo();
	private RoundImageView iv_pic;
	// Remaining attempts, read from preferences with a default of 5 and written back after each
	// miss, so reopening the screen does not restore them.
	private int times;
	private List<LockPatternView.Cell> choosePattern = new ArrayList<LockPatternView.Cell>();
	// Set to 1 by the other-account link and 2 by the forgot link; initDialog uses it to pick the
	// dialog text.
	private int use = 0;
	private List<AsyncTask<Object[], Void, Bitmap>> listAsyncTask = new ArrayList<AsyncTask<Object[], Void, Bitmap>>();
	private Toast toast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_lock);
		iv_pic = (RoundImageView) findViewById(R.id.account_iv_pic);
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		fanhui = (TextView) findViewById(R.id.fanhui);
		type = getIntent().getStringExtra("type");
		// The return label is shown only in the "update" flow.
		if ("update".equals(type)) {
			fanhui.setVisibility(View.VISIBLE);
		} else {
			fanhui.setVisibility(View.INVISIBLE);
		}
		dia = new GetDialog();
		myApp = (MyApplication) getApplication();
		myApp.stopTime();
		settings = getSharedPreferences(BaseParam.APP, MODE_PRIVATE);
		editor = settings.edit();
		// The key ends in BaseParam.UID, so each user id has its own saved gesture; LockSetupAct
		// writes the same key.
		patternString =settings.getString("lock_key_" + BaseParam.UID,null);
		if (patternString != null)
			lockPattern = LockPatternUtils.stringToPattern( patternString);
		SharedPreferences pre = getSharedPreferences(BaseParam.APP, MODE_PRIVATE);
		usename = pre.getString(BaseParam.PREFERENCES_NAME, "");
		times =pre.getInt(BaseParam.PREFERENCES_TIMES, 5);
		initToast();
		// initView has to run before any gesture arrives, because the listener writes to tv_msg.
		initView();
		requestBasic();
		lockPatternView = (LockPatternView) findViewById(R.id.lock_pattern);
		lockPatternView.setMargin(50);
		lockPatternView.setLineColor( getResources().getColor(R.color.line_color));
		lockPatternView
				.setOnPatternListener(new LockPatternView.OnPatternListener() {

					@Override
					public void onPatternStart() {

					}

					@Override
					public void onPatternCleared() {

					}

					@Override
					public void onPatternDetected(
							List<LockPatternView.Cell> pattern) {
						choosePattern = new ArrayList<LockPatternView.Cell>(pattern);
						// List.equals compares element by element in order, so the same cells
						// drawn in a different order do not match.
						boolean matched = pattern.equals(lockPattern);
						// Patterns of fewer than 4 cells are rejected without using up an attempt.
						if (pattern.size() < 4) {
							tv_msg.setText(getResources()
									.getString(
											R.string.lockpattern_recording_incorrect_too_short));
							tv_msg.setTextColor(getResources().getColor(
									R.color.app_white));
							lockPatternView
									.setDisplayMode(LockPatternView.DisplayMode.Wrong);
							lockPatternView.clearPattern();
						} else {
							lockPatternView.clearPattern();
							if (matched) {
								// A correct gesture puts the counter back to 5 before leaving.
								editor.putBoolean("istop", true);
								editor.putInt(BaseParam.PREFERENCES_TIMES,5);
								editor.commit();
								if ("open".equals(type)) {
									Intent intent = new Intent(LockAct.this,
											MainAct.class);
									startActivity(intent);

								} else if ("update".equals(type)) {
									Intent intent = new Intent(LockAct.this,
											LockSetupAct.class);
									startActivity(intent);

								} else if ("colsed".equals(type)) {
									editor.putBoolean("has_key", false);
									editor.commit();
								} else  if ("op".equals(type)) {
									finish();
									return;
								}
								finish();
							} else {
								// For example, with 5 saved, the first miss writes 4 and the
								// message shows 4; the fifth miss reaches 0 and takes the logout
								// branch.
								times--;
								editor.putInt(BaseParam.PREFERENCES_TIMES,times);
								editor.commit();
								if (times > 0) {
									lockPatternView
											.setDisplayMode(LockPatternView.DisplayMode.Wrong);
									lockPatternView.clearPattern();
									tv_msg.setText(getResources().getString(
											R.string.lockpattern_error)
											+ times
											+ getResources().getString(
													R.string.lockpattern_error1));
								} else {
									// These locals shadow the fields but point at the same
									// preferences file.
									SharedPreferences settings = getSharedPreferences(BaseParam.APP, MODE_PRIVATE);
									SharedPreferences.Editor editor = settings.edit();
									editor.putString(BaseParam.PREFERENCES_OAUTH_TOKEN, "");
									editor.putString(BaseParam.PREFERENCES_REFRESH_OKEN, "");
									editor.putString(BaseParam.PREFERENCES_EXPIRES_IN, "");
									editor.putString(BaseParam.PREFERENCES_UID, "");
									// Putting null for a key in a SharedPreferences editor removes
									// it. The key is built while BaseParam.UID still holds the old
									// id, which is blanked a few lines below.
									editor.putString( "lock_key_" + BaseParam.UID, null);
									editor.putBoolean("has_key", false);
									editor.putBoolean("istop", true);
									editor.commit();
									myApp.setUseInfoVo(null);
									myApp.isLand = false;
									BaseParam.UID = "";
									Intent intent = new Intent(context,
											LoginAct.class);
									// Only the "open" flow passes lock=1 to the login screen.
									if ("open".equals(type)) {
										intent.putExtra("lock", 1);
									}
									startActivity(intent);
									finish();
								}
							}
						}
					}

					@Override
					public void onPatternCellAdded(
							List<LockPatternView.Cell> pattern) {
						
					}
				});
	}

	private void initView() {

		tv_name = (TextView) findViewById(R.id.lock_tv_name);
		tv_name.setText(getString(R.string.lockpattern_user_hello)
				+ AppTools.hideMiddleChar(usename));
		tv_forgot = (TextView) findViewById(R.id.lock_forgot);
		tv_forgot.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				use = 2;
				initDialog();
			}
		});
		tv_user = (TextView) findViewById(R.id.other_tv_user);
		tv_user.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				use = 1;
				initDialog();
			}
		});
		tv_msg = (TextView) findViewById(R.id.lock_tv_msg);
		if ("update".equals(type) || "colsed".equals(type)) {
			tv_msg.setText(getString(R.string.account_set_tv_show_pwd_again));
		}
	}

	// Shows a confirmation dialog titled by use. Confirming clears tokens, uid and the saved
	// gesture, sets istop to false and opens the login screen with lock=1 in every case.
	private void initDialog() {
		if (use == 1) {
			tag = getString(R.string.use_login_pwd);
		} else if (use == 2) {
			tag = getString(R.string.forget_login_pwd);
		}
		pwdDialog = dia.getHintDialog(context, new OnClickListener() {
			@Override
			public void onClick(View v) {
				pwdDialog.dismiss();
				SharedPreferences settings = getSharedPreferences(
						BaseParam.APP, MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString(BaseParam.PREFERENCES_OAUTH_TOKEN, "");
				editor.putString(BaseParam.PREFERENCES_REFRESH_OKEN, "");
				editor.putString(BaseParam.PREFERENCES_EXPIRES_IN, "");
				editor.putString(BaseParam.PREFERENCES_UID, "");
				editor.putString( "lock_key_" + BaseParam.UID,null);
				editor.putBoolean("istop", false);
				editor.putBoolean("has_key", false);
				editor.commit();
				myApp.setUseInfoVo(null);
				myApp.isLand = false;
				BaseParam.UID = "";
				Intent intent = new Intent(context,LoginAct.class);
				intent.putExtra("lock", 1);
				startActivity(intent);
				finish();
			}
		}, tag, true);
		pwdDialog.show();
	}

	// Builds a centred custom toast from toast_gesture_finish with the pwd_error text.
	private void initToast() {
		LayoutInflater inflater = getLayoutInflater();
		View toastRoot = inflater.inflate(R.layout.toast_gesture_finish, null);
		TextView tv = (TextView) toastRoot.findViewById(R.id.toast_tv);
		tv.setText(R.string.pwd_error);
		toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(toastRoot);
		toast.setDuration(3000);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// In these two flows, a back key press (its down event) calls onBackPressed once and is
		// consumed; the other key events reach super.
		if ("update".equals(type) || "colsed".equals(type)) {
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				onBackPressed();
				return true;
			}
		} else {
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				exitBy2Click();
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * 双击退出函数
	 */

	private void exitBy2Click() {

		// The first back press shows the exit hint and arms isExit for 2 seconds. A second press
		// inside that window closes all activities and kills the process.
		if (!isExit) {
			isExit = true;
			Toast.makeText(this, getString(R.string.home_exit),
					Toast.LENGTH_SHORT).show();
			final Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
					// Cancelling the Timer after its single run lets its background thread end.
					tExit.cancel();
				}
			}, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务

		} else {
			MyActivity.closeApp();
			myApp.onTerminate();
			finish();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	// 账户总览
	private void requestBasic() {
		// Without a connection the request is skipped and the avatar keeps its layout image.
		if (!AppTools.hasInternet(context)) {
			Toast.makeText(context, getString(R.string.network_err),
					3000).show();
			return;
		} else {
			// param and value are parallel lists: each name is added just before its value, so
			// their indices must stay in step.
			initArray();
			param.add("oauth_token");
			value.add(myApp.getUseInfoVo().getOauth_token());
			param.add("uid");
			value.add(myApp.getUseInfoVo().getUid());
			param.add("fields");
			value.add("detail,bank_num,treasure");
			HttpApi.generalRequest("account/basic.html",
					new HttpRequestListener<String>() {
						@Override
						public void requestListener(String result) {
							try {
								JSONObject rootObject = new JSONObject(result);
								int resCode = rootObject.optInt("res_code");
								// Any result other than success dismisses a showing progress
								// dialog.
								if (resCode != 1) {
									if (progressDialog != null
											&& progressDialog.isShowing()) {
										progressDialog.dismiss();
									}
								}
								// 请求成功
								if (resCode == 1) {
									Gson gson = new Gson();
									vo = gson.fromJson(result,
											BasicVo.class);
									// On success the whole reply is mapped to BasicVo and the
									// avatar URL is loaded into iv_pic by an async task kept in
									// listAsyncTask.
									listAsyncTask.add(new ImageAsyncTask(context, false).execute(new Object[][] { { iv_pic,vo.getAvatar_url()} }));
								}
								// 需要刷新TOKEN
								else if (resCode == 3) {
									// Code 3 refreshes the token and then repeats this same
									// request from the start.
									requestRefresh(context,
											new RefreshListener() {
												@Override
												public void refreshListener() {
													requestBasic();
												}
											});
								}
								// 重新登录
								else if (resCode == 4) {
								}
								// 错误
								else if (resCode == 0) {
									// Code 0 shows the server's res_msg, or the generic HTTP error
									// text when it is empty.
									String resMsg = rootObject
											.getString("res_msg");
									if (!AppTools.checkStringNoNull(resMsg)) {
										resMsg = getString(R.string.http_err);
									}
									Toast.makeText(context, resMsg,
											3000).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(context,
										getString(R.string.http_err),
										3000).show();
							}
						}
					}, param, value, true, true);
		}
	}
	
	// Fills pointers with a 3x3 grid of dot images indexed row * 3 + column; for example, row 1,
	// column 2 is pointers[5].
	private void smallView() {
		for(int i = 0; i < 3; i++) {
			LinearLayout ll = new LinearLayout(context);
			ll.setOrientation(LinearLayout.HORIZONTAL);
			for(int j = 0; j < 3; j++) {
				ImageView iv = new ImageView(context);
				iv.setScaleType(ImageView.ScaleType.CENTER);
				iv.setPadding(4, 4, 4, 4);
				iv.setImageDrawable(getResources().getDrawable(R.drawable.lock_small_default));
				ll.addView(iv);
				pointers[i * 3 + j] = iv;
			}
		}
	}
	
	// Resets every dot, then highlights each cell in choosePattern with the same row * 3 + column
	// index, so rows and columns must be in 0..2.
	private void changeSmall() {
		for(ImageView iv : pointers) {
			iv.setImageDrawable(getResources().getDrawable(R.drawable.lock_small_default));
		}
		for(LockPatternView.Cell cell : choosePattern) {
			pointers[cell.getRow() * 3 + cell.getColumn()].setImageDrawable(getResources().getDrawable(R.drawable.lock_small_bule));
		}
	}

	// Any message sent to this handler only dismisses the progress dialog if it is showing.
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request and result code 2 lead to the main screen. Code 3 reopens gesture setup with
		// shoushi "ss", so that LockSetupAct goes on to MainAct after saving.
		if (requestCode == 2 && resultCode == 2) {
			Intent mIntent = new Intent(context, MainAct.class);
			startActivity(mIntent);
			finish();
		}
		if (requestCode == 3 && resultCode == 3) {
			Intent mIntent = new Intent(context, LockSetupAct.class);
			mIntent.putExtra("shoushi", "ss");
			startActivity(mIntent);
			finish();
		}
	}

}
