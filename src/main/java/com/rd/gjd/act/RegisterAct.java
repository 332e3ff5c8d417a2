/*
 * Runs a two-step sign-up screen. The first panel collects a username, password, confirmation and
 * optional inviter, checks them locally, then asks the server to check the username and inviter;
 * on success it is hidden and the phone and SMS code panel is shown. Requesting a code starts a
 * 60-second countdown on the code button, driven by a Timer whose ticks reach the main thread
 * through a Handler. Finishing sends code, phone, password, username and, if given, inviter to the
 * register endpoint, saves the login in preferences and returns username and password to the
 * calling screen as the activity result.
 */
package com.rd.gjd.act;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.rd.gjd.R;
import com.rd.gjd.act.account.ThirdPartyPaymentAct;
import com.rd.gjd.custom.MyActivity;
import com.rd.gjd.tools.AppTools;
import com.rd.gjd.tools.HttpApi;
import com.zenrelor.vo.BaseParam;
import com.zenrelor.vo.CommonParam;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

@SuppressLint("ShowToast")
public class RegisterAct extends MyActivity {
	private Context context = this;
	private String TAG = "RegisterAct";
	/**
	 * True while a countdown is in progress; requestCode checks it so a second successful code
	 * request does not start another timer, and setLavetime clears it when the count ends.
	 */
	private boolean isTimerRun = false;
	/**
	 * Seconds left in the countdown; lowered on the timer's thread and read on the main thread
	 * when each tick message arrives.
	 */
	private int time;
	private CheckBox agreed;
	/**
	 * Form values captured in onClick and read later by the request methods, so requestCreate
	 * sends the username, password and inviter that passed step one.
	 */
	private String referee, usename, pwd, email, pwdagain, code, phone,
			phoneCode, type;
	private LinearLayout ll_register, ll_register_finish;
	private EditText et_usename, et_email, et_pwd, et_againpwd, et_referrer,
			et_phone, et_code;
	private Button btn_code, btn_finish, registerStepsbtn;// 下一步
	private ImageView backBtn;
	private TextView service, title;

	private Timer timer = null;
	/**
	 * Receives one empty message per timer tick on the main thread, where the button may be
	 * changed, and redraws it from the current value of time.
	 */
	Handler iniTime = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			setLavetime(time);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_register);
		type = getIntent().getStringExtra("type");
		initRegisterView();
	}

	/**
	 * Binds the views of both panels and the action bar and gives each clickable view its own
	 * MyListener; both panels come from the same layout, and only their visibility changes later.
	 */
	private void initRegisterView() {

		agreed = (CheckBox) findViewById(R.id.ib_protocol);
		ll_register = (LinearLayout) findViewById(R.id.register_ll);

		ll_register_finish = (LinearLayout) findViewById(R.id.register_ll_finish);
		et_usename = (EditText) findViewById(R.id.register_et_usename);
		et_email = (EditText) findViewById(R.id.register_et_email);
		et_pwd = (EditText) findViewById(R.id.register_et_pwd);
		et_againpwd = (EditText) findViewById(R.id.register_et_againpwd);
		et_referrer = (EditText) findViewById(R.id.register_et_referrer);
		et_phone = (EditText) findViewById(R.id.register_ed_phone);
		registerStepsbtn = (Button) findViewById(R.id.register_btn_next);
		service = (TextView) findViewById(R.id.registered_tv_service);

		et_code = (EditText) findViewById(R.id.register_et_card);
		btn_code = (Button) findViewById(R.id.registe_btn_code);

		btn_finish = (Button) findViewById(R.id.rigister_btn_finish);

		title = (TextView) findViewById(R.id.actionbar_tv_name);
		backBtn = (ImageView) findViewById(R.id.actionbar_btn_left);
		backBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_btn_left));
		backBtn.setVisibility(View.VISIBLE);


		TextView left = (TextView) findViewById(R.id.actionbar_tv_left);
		left.setText(getString(R.string.act_return));

		title = (TextView) findViewById(R.id.actionbar_tv_name);
		title.setText(getString(R.string.act_register));

		service.setOnClickListener(new MyListener());
		btn_code.setOnClickListener(new MyListener());

		btn_finish.setOnClickListener(new MyListener());

		agreed.setOnClickListener(new MyListener());
		registerStepsbtn.setOnClickListener(new MyListener());

	}

	private class MyListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The phone field is read on every click, so the code and finish buttons always use
			// its current text.
			phone = et_phone.getText().toString();
			switch (v.getId()) {
			case R.id.registered_tv_service:
				Intent intent = new Intent();
				intent.putExtra(BaseParam.ACT_INTENT_PARAM_BARNAME,
						getString(R.string.tems_service));
				intent.putExtra(BaseParam.ACT_INTENT_PARAM_URL,
						"http://www.lender.example/mobile/webview/legalB.html");
				intent.setClass(context, ThirdPartyPaymentAct.class);
				startActivity(intent);
				break;
			// Step one: the checks run in order and the first failure shows a message and returns,
			// so the server is asked only once every local rule holds.
			case R.id.register_btn_next:
				referee = et_referrer.getText().toString();
				usename = et_usename.getText().toString();
				pwdagain = et_againpwd.getText().toString();
				pwd = et_pwd.getText().toString();
				email = et_email.getText().toString();
				// 验证
				if (!AppTools.checkStringNoNull(usename)) {

					AppTools.getToast(context, getString(R.string.register_account1));
					return;
				} else if (!usename.matches("^(?![0-9]+$)(?![a-zA-Z]+$)(?![.~!@#$%^&*?]+$)[a-zA-Z0-9.~!@#$%^&*?]{4,15}$")) {
					Toast.makeText(context, "用户名由4-15位字母、数字组合", 3000).show();
					return;
				} else if (!AppTools.checkStringNoNull(pwd)) {
					AppTools.getToast(context, getString(R.string.register_pswd));
					return;
				} else {
					// count tallies how many of three character classes appear (letters, digits,
					// anything else), and each loop stops at its first hit, so count ends between
					// 0 and 3.
					int count = 0;

					for (int i = 0; i < pwd.length(); i++) {
						char c = pwd.charAt(i);
						if (String.valueOf(c).matches("^[A-Za-z]+$")) {
							count++;
							break;
						}

					}

					for (int i = 0; i < pwd.length(); i++) {
						char c = pwd.charAt(i);
						if (String.valueOf(c).matches("^[0-9]*$")) {
							count++;
							break;
						}

					}

					for (int i = 0; i < pwd.length(); i++) {
						char c = pwd.charAt(i);
						if (!String.valueOf(c).matches("^[A-Za-z]+$")
								&& !String.valueOf(c).matches("^[0-9]*$")) {
							count++;
							break;
						}
					}

					// At least two classes and 8 to 16 characters are needed: "abcdefg1" gives
					// count 2 and length 8 and passes, while "abcdefgh" gives count 1 and is
					// rejected.
					if (count < 2 || pwd.length() < 8 || pwd.length() > 16) {
						Toast.makeText(context, "密码为8-16位字母加数字或特殊符号", 3000)
								.show();
						return;
					}

				}

				if (!AppTools.checkStringNoNull(pwdagain)) {
					AppTools.getToast(context, getString(R.string.register_pswdagain));
					return;
				}
				if (!pwdagain.equals(pwd)) {

					AppTools.getToast(context, getString(R.string.hint_pwd_error3));
					return;
				}
				// The agreement box must be ticked before the username check is requested.
				if (!agreed.isChecked()) {
					Toast.makeText(context, "请勾选同意协议", 3000).show();
					return;
				}
				requestCheckUser();
				break;
			// A code is requested only for a non-empty number that AppTools.chekPhone accepts.
			case R.id.registe_btn_code:
				if (AppTools.checkStringNoNull(phone) && AppTools.chekPhone(phone)) {
					requestCode();
				} else {
					Toast.makeText(context, getString(R.string.register_et_err_phone), 3000)
							.show();
				}
				break;

			// Step two needs the same phone check plus a non-empty code before registering.
			case R.id.rigister_btn_finish:
				code = et_code.getText().toString();
				if (AppTools.checkStringNoNull(phone) && AppTools.chekPhone(phone)) {
					if (!AppTools.checkStringNoNull(code)) {
						Toast.makeText(context, getString(R.string.register_et_err_code), 3000).show();
						return;
					}
					/*
					 * 调用创建方法
					 */
					requestCreate();
				} else {
					Toast.makeText(context, getString(R.string.register_et_err_phone), 3000).show();
				}
				break;
			}
		}

	}

	/**
	 * 检查用户信息
	 */
	private void requestCheckUser() {
		// With no connection, only a message is shown and nothing is sent.
		if (!AppTools.hasInternet(context)) {
			Toast.makeText(context, getString(R.string.network_err),
					3000).show(); // 检查网络是否可用
		} else {
			// param and value are filled in matching order, with each name at the same index as
			// its value.
			initArray();
			param.add("username");
			value.add(usename);
			param.add("inviter");
			value.add(referee);
			progressDialog = dia.getLoginDialog(context,
					getString(R.string.dialog_msg));// 设置对话框信息
			progressDialog.show();

			HttpApi.generalRequest("oauth/checkuser.html",
					new HttpApi.HttpRequestListener<String>() {
						@Override
						public void requestListener(String result) {
							AppTools.debug(TAG, "ppp" +result);

							if (progressDialog != null
									&& progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							try {
								JSONObject rootObject = new JSONObject(result);
								int resCode = rootObject.optInt("res_code");
								rootObject.optString("res_msg");
								// res_code 1 means the username and inviter were accepted, so the
								// first panel is hidden and the phone and code panel shown; any
								// other code shows the server's res_msg, or a generic error when
								// that is empty.
								if (resCode == 1) {
									ll_register.setVisibility(View.GONE);
									ll_register_finish
											.setVisibility(View.VISIBLE);
								} else {
									String resMsg = rootObject
											.getString("res_msg");
									if (!AppTools.checkStringNoNull(resMsg))
										Toast.makeText(context,
												getString(R.string.http_err),
												3000).show();
									else
										Toast.makeText(context, resMsg, 3000)
												.show();

								}

							} catch (Exception e) {
								// Replies that cannot be parsed, including a failure reply with no
								// res_msg (getString throws on a missing key), end here.
								e.printStackTrace();
								AppTools.getToast(context, getString(R.string.http_err));
							}
						}
					}, param, value, true, false);
		}

	}

	/**
	 * 获取验证码
	 */

	private void requestCode() {
		if (!AppTools.hasInternet(context)) {
			Toast.makeText(context, getString(R.string.network_err), 3000)
					.show(); // 检查网络是否可用
		} else {
			initArray();
			param.add("pwd_identify");
			value.add(phone);
			param.add("type");
			value.add("");

			HttpApi.generalRequest(BaseParam.URL_PHONE_CODE,
					new HttpApi.HttpRequestListener<String>() {
						@Override
						public void requestListener(String result) {
							AppTools.debug("获取验证码333", result);
							try {
								Gson gson = new Gson();


								CommonParam json = gson.fromJson(result,
										CommonParam.class);

								// Code 1 starts the countdown unless one is already running; code
								// 0 means the number is already registered, so a message is shown
								// and the phone field emptied; any other code leaves the screen
								// unchanged.
								if (json.getRes_code().equals("1")) {

									if (!isTimerRun) {
										runTimer();
									}
								} else if (json.getRes_code().equals("0")) {
									Toast.makeText(context, "该手机号码已被注册",
											3000).show();
									et_phone.getText().clear();
								}

							} catch (Exception e) {
								e.printStackTrace();
								AppTools.getToast(context, getString(R.string.network_err));
							}
						}
					}, param, value, true, true);
		}

	}

	/**
	 * 注册
	 */
	private void requestCreate() {
		if (!AppTools.hasInternet(context)) {
			Toast.makeText(context, getString(R.string.network_err), 3000)
					.show(); // 检查网络是否可用
		} else {
			initArray();
			param.add("phone_code");
			value.add(code);
			param.add("phone");
			value.add(phone);
			param.add("password");
			value.add(pwd);
			param.add("username");
			value.add(usename);
			// The inviter is sent only when one was typed, unlike the check request, which always
			// includes it.
			if (AppTools.checkStringNoNull(referee)) {
				param.add("inviter");
				value.add(referee);
			}

			progressDialog = dia.getLoginDialog(context,
					getString(R.string.dialog_msg));// 设置对话框信息
			progressDialog.show();

			HttpApi.generalRequest(BaseParam.URL_REGISTER,
					new HttpApi.HttpRequestListener<String>() {
						@Override
						public void requestListener(String result) {
							AppTools.debug(getString(R.string.register), result);
							try {
								Gson gson = new Gson();


								CommonParam json = gson.fromJson(result,
										CommonParam.class);
								// The server message is shown whatever the result code.
								AppTools.getToast(context, json.getRes_msg());
								// On success the login is saved in preferences with the password
								// passed through AppTools.encryption, the username and unencrypted
								// password go back to the caller, and the screen closes; otherwise
								// the code field is cleared for another try.
								if (json.getRes_code().equals("1")) {
									SharedPreferences.Editor editor = preferences.edit();
									editor.putString(BaseParam.PREFERENCES_NAME, phone);
									editor.putString(BaseParam.PREFERENCES_NAME, usename);
									editor.putString(BaseParam.PREFERENCES_PWD,
											AppTools.encryption(pwd));
									editor.commit();
									Intent intent = new Intent();
									intent.putExtra(BaseParam.PREFERENCES_NAME, usename);
									intent.putExtra(BaseParam.PREFERENCES_PWD, pwd);
									setResult(
											BaseParam.ACT_FORRESULT_RESULTCODE_FROMREGISTER,
											intent);
									finish();
								} else {
									et_code.getText().clear();
									if (progressDialog != null
											&& progressDialog.isShowing()) {
										progressDialog.dismiss();
									}
								}

							} catch (Exception e) {
								e.printStackTrace();
								AppTools.getToast(context, getString(R.string.network_err));

								if (progressDialog != null
										&& progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
							}
						}
					}, param, value, true, false);
		}

	}

	/**
	 * Sets the count to 60 and draws that state at once; the task first runs after one second and
	 * then every second, each run lowering time by one and posting to iniTime, so the count
	 * reaches 0 about 60 seconds later.
	 */
	private void runTimer() {
		timer = new Timer();
		isTimerRun = true;
		time = 60;
		btn_code.setTextColor(getResources().getColor(R.color.app_text_gray1));
		setLavetime(time);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				time--;
				iniTime.sendEmptyMessage(0);
			}
		}, 1000, 1000);

	}

	/**
	 * Redraws the code button for a countdown value; the parameter hides the field and receives
	 * its current value from runTimer or iniTime.
	 */
	private void setLavetime(int time) {
		// When time reaches 0 (or passes it, when two ticks come before one message), the timer is
		// cancelled once and the flag is cleared, so another code can be requested.
		if (time > 0) {
			btn_code.setBackgroundColor(getResources().getColor(
					R.color.app_text_gray1));
			btn_code.setFocusable(false);
			// Shows the seconds left in front of the resend text while the button is grey and not
			// focusable.
			btn_code.setText(time
					+ getString(R.string.register_codeagain));
			btn_code.setTextColor(getResources().getColor(R.color.app_white));

		} else if (timer != null) {
			timer.cancel();
			timer = null;
			isTimerRun = false;
			btn_code.setTextColor(getResources().getColor(R.color.app_white));
			// Restores the red, focusable resend button.
			btn_code.setText(getText(R.string.register_codeagain_down));
			btn_code.setFocusable(true);
			btn_code.setBackgroundColor(getResources().getColor(
					R.color.btn_red));
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A countdown still running stops with the screen.
		if (timer != null) {
			timer.cancel();
		}
	}

}
