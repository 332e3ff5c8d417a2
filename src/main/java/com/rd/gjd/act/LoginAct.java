/*
 * Runs the login screen: it checks the typed name and password, posts them to the OAuth token
 * endpoint through HttpApi, and on res_code 1 stores the returned tokens, uid, name and encrypted
 * password in preferences and on myApp. The "lock" and "type" extras read in onCreate decide what
 * the back controls do and where a successful login goes. Registration is started for a result,
 * and its reply calls requestLogin again with the credentials it hands back. The register flag
 * then sends the user to RegisterSuccess.
 */
package com.rd.gjd.act;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.rd.gjd.R;
import com.rd.gjd.custom.MyActivity;
import com.rd.gjd.guesture.LockPatternUtils;
import com.rd.gjd.tools.AppTools;
import com.rd.gjd.tools.HttpApi;
import com.zenrelor.vo.BaseParam;
import com.zenrelor.vo.UseInfoVo;

import org.json.JSONObject;

/**
 * 登录界面
 * 
 */
@SuppressLint({ "ShowToast", "CommitPrefEdits" })
public class LoginAct extends MyActivity {
	private static final String TAG = "LoginAct";
	private Button btn_login;
	private EditText et_usename, et_pwd;
	private TextView tv_forgot;
	private Context context = this;
	private String pwd, usename;
	// Routing code from the intent, 0 when absent: 1 means back and success both open MainAct, 2
	// and 3 finish with that result code, and any other value just finishes.
	private int lock = 0;
	private Toast toast;
	// mName comes from the saved preferences and pre-fills the username field unless lock is 2.
	private String mName, mPwd;
	private LockPatternUtils utils;
	// When "overdue", back clears the stored session instead of returning normally.
	private String type;
	// Set only by a successful registration result, so the next login success goes to
	// RegisterSuccess whatever lock says.
	private boolean register = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_login);
		// Registers this instance on the shared application object so other screens can reach it.
		myApp.loginAct = this;
		type = getIntent().getStringExtra("type");
		// 判断执行跳转类型
		lock = getIntent().getIntExtra("lock", 0);
		initToast();
		initBarView();
		initView();
	}

	private void initBarView() {
		ImageView btn_left = (ImageView) findViewById(R.id.actionbar_btn_left);
		btn_left.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.actionbar_btn_left));
		btn_left.setVisibility(View.VISIBLE);
		// actionbar返回键
		if (lock == 1) {
			btn_left.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent intent = new Intent(LoginAct.this, MainAct.class);
					startActivity(intent);
					finish();

				}
			});

		} else {
			btn_left.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (!"overdue".equals(type)) {
						onBackPressed();

					} else {
						// Overdue path: drops the in-memory user, nulls every stored token key and
						// resets "time", then shows the first main tab before closing.
						myApp.setUseInfoVo(null);
						// 删除本地的登录信息
						SharedPreferences.Editor editor = preferences.edit();
						editor.putString(
								BaseParam.PREFERENCES_OAUTH_TOKEN, null);
						editor.putString(
								BaseParam.PREFERENCES_REFRESH_OKEN, null);
						editor.putString(
								BaseParam.PREFERENCES_EXPIRES_IN, null);
						editor.putString(BaseParam.PREFERENCES_UID, null);
						editor.putInt("time", 0);
						editor.commit();
						// Depends on MainAct having registered itself through setMianTab in its
						// onCreate; if it has not, getMianTab has nothing to return.
						myApp.getMianTab().getTabHost()
								.setCurrentTab(0);
						finish();

					}

				}

			});
		}

		TextView left = (TextView) findViewById(R.id.actionbar_tv_left);
		left.setText(getString(R.string.act_return));
		// The text label repeats the icon's behaviour so both back controls act the same for every
		// lock and type.
		if (lock == 1) {
			left.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent intent = new Intent(LoginAct.this, MainAct.class);

					startActivity(intent);
					finish();

				}
			});

		} else {
			left.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (!"overdue".equals(type)) {
						onBackPressed();

					} else {
						myApp.setUseInfoVo(null);
						// 删除本地的登录信息
						SharedPreferences.Editor editor = preferences.edit();
						editor.putString(
								BaseParam.PREFERENCES_OAUTH_TOKEN, null);
						editor.putString(
								BaseParam.PREFERENCES_REFRESH_OKEN, null);
						editor.putString(
								BaseParam.PREFERENCES_EXPIRES_IN, null);
						editor.putString(BaseParam.PREFERENCES_UID, null);
						editor.putInt("time", 0);
						editor.commit();
						myApp.getMianTab().getTabHost()
								.setCurrentTab(0);
						finish();

					}

				}
			});
		}

		TextView tv_barname = (TextView) findViewById(R.id.actionbar_tv_name);
		tv_barname.setText(getString(R.string.act_login));

		// 注册
		TextView tv_right = (TextView) findViewById(R.id.actionbar_tv_right);
		tv_right.setText(getString(R.string.login_register));
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The reply comes back through onActivityResult under this request code.
				Intent intent = new Intent(context, RegisterAct.class);
				intent.putExtra("type", "name");
				startActivityForResult(
						intent,
						BaseParam.ACT_FORRESULT_REQUESTCODE_TOREGISTER);
			}
		});

	}

	@SuppressLint("ShowToast")
	private void initView() {
		utils = new LockPatternUtils(context);
		et_usename = (EditText) findViewById(R.id.login_et_usename);
		et_pwd = (EditText) findViewById(R.id.login_et_pwd);
		mName = preferences.getString(
				BaseParam.PREFERENCES_NAME, null);
		mPwd = preferences.getString(BaseParam.PREFERENCES_PWD,
				null);

		btn_login = (Button) findViewById(R.id.login_btn);
		// lock 2 starts with an empty username instead of the remembered one.
		if (lock == 2) {
			et_usename.setText("");
		} else {
			et_usename.setText(mName);
		}

		btn_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				usename = et_usename.getText().toString();
				pwd = et_pwd.getText().toString();
				// The username is checked before the password; each empty field shows its own
				// message and sends nothing.
				if (usename != null && !usename.equals("")) {
					if (pwd != null && !pwd.equals("")) {
						requestLogin();
					} else {
						Toast.makeText(context,
								getString(R.string.login_et_err_pwd), 3000)
								.show();
					}
				} else {
					Toast.makeText(context,
							getString(R.string.login_et_err_usename), 3000)
							.show();
				}
			}
		});

		tv_forgot = (TextView) findViewById(R.id.login_tv_forgot);
		tv_forgot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, ForgotAct.class));

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * 请求登录
	 */
	private void requestLogin() {
		// Without a network connection only a toast is shown and no request is made.
		if (!AppTools.hasInternet(context)) {
			Toast.makeText(context, getString(R.string.network_err), 3000)
					.show();
		} else {
			initArray();
			// param and value are parallel lists, so each name must be added at the same index as
			// its value.
			param.add("username");
			value.add(usename);
			param.add("password");
			value.add(pwd);
			// The dialog is shown before the call and is dismissed first in the callback, whatever
			// the result.
			progressDialog = dia.getLoginDialog(context,
					getString(R.string.dialog_msg));
			progressDialog.show();
			HttpApi.generalRequest("oauth/oauth_token.html",
					new HttpApi.HttpRequestListener<String>() {

						@SuppressWarnings("deprecation")
						@Override
						public void requestListener(String result) {
							if (progressDialog != null
									&& progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							AppTools.debug("login", result);
							try {
								// The body is read twice: as a JSONObject for res_code and
								// res_msg, and through Gson into UseInfoVo for the tokens and uid.
								JSONObject rootObject = new JSONObject(result);
								Gson gson = new Gson();
								UseInfoVo json = gson.fromJson(result,
										UseInfoVo.class);
								// Only res_code 1 counts as success; a missing code reads as 0 and
								// goes to the error branch.
								if (rootObject
										.optInt("res_code") == 1) {
									json.setUsername(usename);
									myApp.setUseInfoVo(json);

									// 保存登录信息
									SharedPreferences settings = getSharedPreferences(
											BaseParam.APP, MODE_PRIVATE);
									SharedPreferences.Editor editor = settings.edit();
									
									// PREFERENCES_TIMES is reset to 5 on every successful login.
									editor.putInt(
											BaseParam.PREFERENCES_TIMES, 5);
									editor.putString(
											BaseParam.PREFERENCES_OAUTH_TOKEN,
											json.getOauth_token());
									editor.putString(
											BaseParam.PREFERENCES_REFRESH_OKEN,
											json.getRefresh_token());
									editor.putString(
											BaseParam.PREFERENCES_EXPIRES_IN,
											json.getExpires_in());
									editor.putString(
											BaseParam.PREFERENCES_UID,
											json.getUid());
									editor.putString(BaseParam.PREFERENCES_NAME,
											usename);
									// 加密密码
									editor.putString(
											BaseParam.PREFERENCES_PWD,
											AppTools.encryption(pwd));
									editor.putString("checkpwd", pwd);
									// The global UID set here is what LoginingAct uses to build
									// its "lock_key_" preference key on the next start.
									BaseParam.UID = json.getUid();
									editor.commit();
									// After registration the success screen takes priority, and
									// the return skips the lock routing below.
									if (register) {
										startActivity(new Intent(context,
												RegisterSuccess.class));
										finish();
										return;
									}
									// Example: opened with lock 2 from another screen, success
									// finishes with result code 2 so the caller can react.
									if(lock == 1) {
										startActivity(new Intent(context,
												MainAct.class));
										finish();
									}else if (lock == 2) {
										setResult(2);
										finish();
									} else if (lock == 3) {
										setResult(3);
										finish();
									} else {
										finish();
									}

								} else {
									String err = rootObject
											.getString("res_msg");
									// An empty res_msg falls back to the generic http_err text. A
									// missing res_msg makes getString throw, which lands in the
									// catch below.
									if (!AppTools.checkStringNoNull(err)) {
										Toast.makeText(
												context,
												getString(R.string.http_err),
												3000).show();
									} else {
										Toast.makeText(context, err, 3000)
												.show();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								AppTools.getToast(context,
										getString(R.string.network_err));
							}
						}
					}, param, value, true, false);
		}

	}


	private void initToast() {
		View layout = getLayoutInflater().inflate(
				R.layout.toast_gesture_finish, null);
		((TextView) layout.findViewById(R.id.toast_tv))
				.setText(R.string.login_success);
		toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(layout);
		toast.setDuration(2000);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// 返回键监听
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK && lock == 1) {
			Intent intent = new Intent(this, MainAct.class);
			startActivity(intent);
			finish();
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the registration request with the from-register result code is handled. The
		// credentials come back under the same key names used in preferences.
		if (requestCode == BaseParam.ACT_FORRESULT_REQUESTCODE_TOREGISTER
				&& resultCode == BaseParam.ACT_FORRESULT_RESULTCODE_FROMREGISTER) {
			usename = data.getStringExtra(BaseParam.PREFERENCES_NAME);
			pwd = data.getStringExtra(BaseParam.PREFERENCES_PWD);
			// register must be set before requestLogin so the success branch routes to
			// RegisterSuccess.
			register = true;
			requestLogin();

		}

	}	
	
}
