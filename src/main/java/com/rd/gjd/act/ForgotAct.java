/*
 * Runs a two-step password reset. The first panel takes a phone number and a six-character SMS
 * code. `requestcode` asks the server to send the code and starts a 60-second countdown on the
 * obtain button. `requestCheckCode` sends the phone and code, keeps the returned `session_id`, and
 * swaps to the second panel. The finish button checks the new password and its confirmation, then
 * `requestReset` sends them with that `session_id` and closes the screen on success. Each request
 * refills the inherited `param` and `value` lists and shows the inherited progress dialog until
 * the callback runs.
 */
package com.rd.gjd.act;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.rd.gjd.R;
import com.rd.gjd.custom.MyActivity;
import com.rd.gjd.tools.AppTools;
import com.rd.gjd.tools.HttpApi;
import com.zenrelor.vo.BaseParam;
import com.zenrelor.vo.CommonParam;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

@SuppressLint({ "ShowToast", "ResourceAsColor" })
public class ForgotAct extends MyActivity {
	// Holds the activity itself, used for toasts, dialogs and the network check.
	private Context context = this;
	private final static String TAG = "ForgotAct";
	private EditText et_phone, et_code;
	private Button btn_obtain, btn_steps;
	// Starts empty, not null, so the length checks in the click handlers work before anything is
	// typed.
	private String phone = "";
	private Timer timer;
	// Seconds left in the countdown. The timer thread decrements it, and the handler reads it on
	// the UI thread.
	private int time;
	private TextView tv_barname;
	private LinearLayout set_ll_pswd, find_ll_pswd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_find_log_pswd);
		initBarView();
		initView();
	}

	private void initBarView() {
		ImageView btn_left = (ImageView) findViewById(R.id.actionbar_btn_left);
		btn_left.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.actionbar_btn_left));
		btn_left.setVisibility(View.VISIBLE);

		tv_barname = (TextView) findViewById(R.id.actionbar_tv_name);
		tv_barname.setText(getString(R.string.act_forgot));

		TextView left = (TextView) findViewById(R.id.actionbar_tv_left);
		left.setText(getString(R.string.act_return));
	}

	private EditText et_pwd, et_pwdagain;
	private String pwd, pwdagain;
	private Button bt_finish;

	private void initView() {
		et_phone = (EditText) findViewById(R.id.find_log_phone1);
		et_code = (EditText) findViewById(R.id.find_log_et_code);
		btn_obtain = (Button) findViewById(R.id.find_log_btn_code);
		btn_steps = (Button) findViewById(R.id.find_log_btn_next);
		et_pwd = (EditText) findViewById(R.id.login_et_newpwd);
		et_pwdagain = (EditText) findViewById(R.id.login_et_newpwdagain);
		bt_finish = (Button) findViewById(R.id.login_btn_finish);
        find_ll_pswd=(LinearLayout) findViewById(R.id.find_ll_log_pswd);
        set_ll_pswd=(LinearLayout) findViewById(R.id.set_ll_log_pswd);
		et_phone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// `phone` is reread from the field after every edit. Only exactly 11 characters
				// mark it complete, so both 10 and 12 characters disable the next step.
				phone = et_phone.getText().toString();
				if (phone.length() == 11) {
					phoneComplete = true;
				} else {
					phoneComplete = false;
				}

				updateNextButton();
			}
		});
		et_code.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				code = et_code.getText().toString();
				// The code counts as complete only at exactly 6 characters.
				if (code.length() == 6) {
					codeComplete = true;
				} else {
					codeComplete = false;
				}
				updateNextButton();
			}

		});

		btn_obtain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Requires exactly 11 characters. Taps during a running countdown do nothing, so a
				// second code request cannot be sent while the button shows seconds left.
				if (phone.length() != 11) {
					AppTools.getToast(context,
							getString(R.string.register_et_err_phone));
				} else if (!isTimerRun) {
					requestcode();
				}
			}
		});
		btn_steps.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This check accepts any length from 1 to 11, which is looser than the
				// 11-character rule the text watcher applies.
				if ((phone.length() <= 0 || phone.length() > 11)) {
					AppTools.getToast(context,
							getString(R.string.register_et_err_phone));
				} else if (!AppTools.checkStringNoNull(code)) {
					Toast.makeText(context,
							getString(R.string.register_et_err_code), 3000)
							.show();
				} else if (!AppTools.checkStringNoNull(phone)) {
					Toast.makeText(context,
							getString(R.string.register_et_err_phone), 3000)
							.show();
				} else {
					requestCheckCode();
				}
			}
		});
		bt_finish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pwd = et_pwd.getText().toString();
				pwdagain = et_pwdagain.getText().toString();
				if (!AppTools.checkStringNoNull(pwd)) {
					Toast.makeText(context,
							getString(R.string.register_et_err_pwd), 3000)
							.show();
				} else {
					// counts the character classes present: letters, digits, others
					int count = 0;

					int j = 0;
					// Each loop stops at its first match, so each class adds at most one to
					// `count`. A single-character string matches `^[0-9]*$` only when it is a
					// digit.
					for (j = 0; j < pwd.length(); j++) {
						char c = pwd.charAt(j);
						if (String.valueOf(c).matches("^[A-Za-z]+$")) {
							count = count + 1;
							break;
						}

					}
					for (j = 0; j < pwd.length(); j++) {
						char c = pwd.charAt(j);
						if (String.valueOf(c).matches("^[0-9]*$")) {
							count = count + 1;
							break;
						}
					}
					for (j = 0; j < pwd.length(); j++) {
						char c = pwd.charAt(j);
						if (!String.valueOf(c).matches("^[A-Za-z]+$")
								&& !String.valueOf(c).matches("^[0-9]*$")) {
							count = count + 1;
							break;
						}
					}

					// Needs at least two classes and a length of 8 to 16. For example, "abcd1234"
					// gives count 2 and length 8, so it passes. "abcdefgh" gives count 1 and is
					// rejected. "ab1!" has count 3 but is too short.
					if (count < 2 || pwd.length() < 8 || pwd.length() > 16) {
						Toast.makeText(
								context,
								"密码为8-16位字母加数字或特殊符号",
                    3000).show();
					} else if (!AppTools.checkStringNoNull(pwdagain)) {
						Toast.makeText(context,
								getString(R.string.register_et_err_pwdagain),
								3000).show();
					} else if (!pwd.equals(pwdagain)) {
						Toast.makeText(context,
								getString(R.string.register_et_err_pwd_again),
								3000).show();
					} else {
						requestReset();

					}

				}
			}
		});
	}

	// Called from both text watchers. The next button is clickable and red only while both the
	// phone and the code are complete, and gray otherwise.
	private void updateNextButton() {
		if (phoneComplete == true && codeComplete == true) {
			btn_steps.setClickable(true);
			btn_steps.setBackgroundColor(getResources().getColor(R.color.btn_red1));
		} else {
			btn_steps.setClickable(false);
			btn_steps.setBackgroundColor(getResources().getColor(R.color.app_text_gray1));
		}
	}

	// True from `runTimer` until `setLavetime` sees zero. It blocks new code requests and extra
	// timers.
	private boolean isTimerRun = false;
	private boolean phoneComplete = false, codeComplete = false;

	// 倒计时开始
	Handler iniTime = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The handler was created on the UI thread with the activity, so timer ticks update
			// the button there. It reads the shared `time` field, not anything carried in the
			// message.
			setLavetime(time);
		}
	};
	// Set only when the server accepts the code in `requestCheckCode`. `requestReset` sends it
	// back to tie the new password to that verification.
	private String session_id;
	protected String code = "";
	protected String phone_identifier;

	private void requestReset() {
		if (!AppTools.hasInternet(context)) {
			Toast.makeText(context, getString(R.string.network_err), 3000)
					.show();
		} else {
			this.initArray();
			// `param` and `value` are parallel lists, so each name must be added right before its
			// value to keep the pairs aligned.
			param.add("newpswd");
			value.add(pwd);
			param.add("conf_pwd");
			value.add(pwdagain);
			param.add("session_id");
			value.add(session_id);
			progressDialog = dia.getLoginDialog(context,getString(R.string.dialog_msg));
			progressDialog.show();
			HttpApi.generalRequest("oauth/resetpassword.html",
					new HttpApi.HttpRequestListener<String>() {
						@Override
						public void requestListener(String result) {
							System.out.println("uuuuuuuuuuuuuuuuu" + result);
							if (progressDialog != null
									&& progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							try {
								JSONObject rootObject = new JSONObject(result);
								if (rootObject.optInt("res_code") == 1) {
									Toast.makeText(getApplicationContext(),
											"修改成功", 3000).show();
									// On success, closing the activity returns the user to the
									// previous screen.
									finish();
								} else {
									// A failure shows the server message, or `http_err` if it is
									// empty, followed by a second fixed toast. A missing `res_msg`
									// makes `getString` throw, and the catch shows its own pair of
									// toasts.
									String resMsg = rootObject
											.getString("res_msg");
									if (!AppTools.checkStringNoNull(resMsg)) {
										Toast.makeText(context,
												getString(R.string.http_err),
												3000).show();
									} else {
										Toast.makeText(context, resMsg, 3000)
												.show();
									}
									Toast.makeText(getApplicationContext(),
											"修改失败", 3000).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(context,
										getString(R.string.http_err), 3000)
										.show();
								Toast.makeText(getApplicationContext(), "修改异常",
										3000).show();
							}
						}
					}, param, value, true, false);
		}
	}

	private void requestCheckCode() {
		if (!AppTools.hasInternet(context)) {
			Toast.makeText(context, getString(R.string.network_err), 3000)
					.show();
		} else {
			this.initArray();
			param.add("phone");
			value.add(phone);
			param.add("phone_code");
			value.add(code);
			param.add("type");
			value.add("userpwd");
			progressDialog = dia.getLoginDialog(context,getString(R.string.dialog_msg));
			progressDialog.show();

			HttpApi.generalRequest("common/checkcode.html",
					new HttpApi.HttpRequestListener<String>() {
						@Override
						public void requestListener(String result) {
							AppTools.debug(TAG, "result " + result);
							if (progressDialog != null
									&& progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							try {

								JSONObject rootObject = new JSONObject(result);
								if (rootObject.optInt("res_code") == 1) {
									// `optString` yields an empty string if `session_id` is
									// absent. The panels still swap, and `requestReset` would then
									// send that empty value.
									session_id = rootObject
											.optString("session_id");
                                    find_ll_pswd.setVisibility(View.GONE);
                                    set_ll_pswd.setVisibility(View.VISIBLE);
                                    tv_barname.setText("设置登录密码");
								} else {
									// getString throws if res_msg is absent; the catch below then
									// shows http_err.
									String resMsg = rootObject
											.getString("res_msg");
									if (!AppTools.checkStringNoNull(resMsg)) {
										Toast.makeText(context,
												getString(R.string.http_err),
												3000).show();
									} else {
										Toast.makeText(context, resMsg, 3000)
												.show();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								AppTools.getToast(context, getString(R.string.http_err));
							}
						}
					}, param, value, true, false);
		}
	}

	private void requestcode() {
		if (!AppTools.hasInternet(context)) {
			Toast.makeText(context, getString(R.string.network_err), 3000)
					.show();
		} else {
			this.initArray();
			// The phone number is sent under the name `pwd_identify`, with the same `type` value
			// used by the code check.
			param.add("pwd_identify");
			value.add(phone);
			param.add("type");
			value.add("userpwd");
			progressDialog = dia.getLoginDialog(context,getString(R.string.dialog_msg));
			progressDialog.show();
			HttpApi.generalRequest(BaseParam.URL_PHONE_CODE,
					new HttpApi.HttpRequestListener<String>() {
						@Override
						public void requestListener(String result) {
							if (progressDialog != null
									&& progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							AppTools.debug("获取验证码333", result);
							try {
								Gson gson = new Gson();

								// A response Gson cannot parse, or a null result, ends in the
								// catch, which reports a network error rather than a server error.
								CommonParam json = gson.fromJson(result,
										CommonParam.class);
								if (json.getRes_code().equals("1")) {
									// Guards against starting a second countdown if a response
									// arrives while one is already running.
									if (!isTimerRun) {
										runTimer();
									}
								} else if (json.getRes_code().equals("0")) {
									// Code "0" clears the phone field; the text watcher then
									// clears phoneComplete and disables the next step.
									Toast.makeText(context, "该手机号码未被注册",
											3000).show();
									et_phone.getText().clear();
								}
							} catch (Exception e) {
								e.printStackTrace();
								AppTools.getToast(context,
										getString(R.string.network_err));
							}

						}
					}, param, value, true, true);
		}
	}

	private void runTimer() {
		// A new `Timer` is created for each countdown because a cancelled `Timer` cannot schedule
		// again.
		timer = new Timer();
		isTimerRun = true;
		time = 60;
		btn_obtain.setBackgroundColor(getResources().getColor(R.color.app_text_gray1));
		// Shows 60 right away. The first tick follows after one second and then once per second,
		// so the 60th tick brings `time` to 0 and ends the countdown.
		setLavetime(time);
		// 定时器
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				time--;
				iniTime.sendEmptyMessage(0);
			}
		}, 1000, 1000);
	}

	// The parameter shadows the field and carries the value read when the message is handled. A
	// positive value shows the number followed by the resend text.
	private void setLavetime(int time) {
		if (time > 0) {
			btn_obtain.setTextColor(getResources().getColor(
					R.color.app_white));
			btn_obtain.setText(time + getString(R.string.register_codeagain));
		} else if (timer != null) {
			// Reached once from a running countdown, even when two ticks passed zero before this
			// message; this stops the timer and re-enables requesting a new code.
			timer.cancel();
			timer = null;
			isTimerRun = false;
			btn_obtain.setBackgroundColor(getResources().getColor(
					R.color.btn_red1));
			btn_obtain.setTextColor(getResources().getColor(
					R.color.app_white));
			btn_obtain.setText(getText(R.string.register_codeagain_down));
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
