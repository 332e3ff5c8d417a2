/*
 * Runs a two-step payment-password reset: the user requests an SMS code for a phone number, has
 * the code checked, then sets a new password. requestcode starts a 60-second countdown on the code
 * button when the server accepts the number. requestCheckCode stores the returned session_id and
 * swaps the find layout for the set layout. requestReset then sends the new password with that
 * session_id. Text watchers copy the phone and code fields into instance fields. The countdown is
 * driven by a Timer thread whose ticks are posted to the iniTime handler, so the button is updated
 * on the main thread.
 */
package com.rd.gjd.act.account;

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

public class Paypwdcard extends MyActivity {
	private Button bt_code, bt_next, bt_finish;
	private LinearLayout find_ll_pswd, set_ll_pswd, ll_pswd;
	private TextView tv_barname;
	private EditText et_phone, et_code, et_newpwdagain, et_newpwd;
	private Context context = this;
	private Timer timer;
	/**
	 * Seconds left in the countdown; it is decremented on the Timer thread and read by iniTime on
	 * the main thread.
	 */
	private int time;
	/**
	 * Stops requestcode from starting a second Timer while one is still counting.
	 */
	private boolean isTimerRun = false;
	/**
	 * session_id is set only by a successful code check, and it ties the later reset request to
	 * that check.
	 */
	private String phone, code, newpwd, newpwdagain, session_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_find_log_pswd);
		initBarView();
		initView();
	}

	/** 初始化头部导航 */
	private void initBarView() {
		ImageView btn_left = (ImageView) findViewById(R.id.actionbar_btn_left);
		TextView left = (TextView) findViewById(R.id.actionbar_tv_left);
		left.setText(getString(R.string.act_return));
		btn_left.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.actionbar_btn_left));
		btn_left.setVisibility(View.VISIBLE);
		tv_barname = (TextView) findViewById(R.id.actionbar_tv_name);
		tv_barname.setText(getString(R.string.act_find_paypwd));
	}

	/** 初始化布局 */
	private void initView() {
		et_phone = (EditText) findViewById(R.id.find_log_phone1);
		et_code = (EditText) findViewById(R.id.find_log_et_code);
		bt_code = (Button) findViewById(R.id.find_log_btn_code);
		bt_next = (Button) findViewById(R.id.find_log_btn_next);
		ll_pswd = (LinearLayout) findViewById(R.id.set_ll_log_pswd);

		et_newpwd = (EditText) findViewById(R.id.login_et_newpwd);
		et_newpwdagain = (EditText) findViewById(R.id.login_et_newpwdagain);
		find_ll_pswd = (LinearLayout) findViewById(R.id.find_ll_log_pswd);
		set_ll_pswd = (LinearLayout) findViewById(R.id.set_ll_log_pswd);
		bt_finish = (Button) findViewById(R.id.login_btn_finish);

		// Each button gets its own myclick instance; they share no state and dispatch on the view
		// id.
		bt_code.setOnClickListener(new myclick());// 获取验证码
		bt_next.setOnClickListener(new myclick());
		bt_finish.setOnClickListener(new myclick());

		et_code.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// code is refreshed on every edit. Exactly 6 characters makes bt_next clickable
				// and red; any other length makes it unclickable and gray.
				code = et_code.getText().toString();
				if (code.length() == 6) {
					bt_next.setClickable(true);
					bt_next.setBackgroundColor(getResources().getColor(
							R.color.btn_red1));
				} else {
					bt_next.setClickable(false);
					bt_next.setBackgroundColor(getResources().getColor(
							R.color.app_text_gray1));
				}
			}
		});
		et_phone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// phone stays null until the first edit, which is why the click handlers test for
				// null before checking the length.
				phone = et_phone.getText().toString();
			}
		});
	}

	private class myclick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.login_btn_finish:// 点击完成

				newpwd = et_newpwd.getText().toString();// 获取当前的 新的密码
				newpwdagain = et_newpwdagain.getText().toString();// 获取当前的　再次输入的密码
				if (!AppTools.checkStringNoNull(newpwd)) {
					AppTools.getToast(context,
							getString(R.string.register_et_err_pwd));
					return;
				} else if (!AppTools.checkStringNoNull(newpwdagain)) {
					AppTools.getToast(context,
							getString(R.string.register_et_err_pwdagain));
					return;
				} else if (!newpwd.equals(newpwdagain)) {
					AppTools.getToast(context,
							getString(R.string.register_et_err_pwd_again));
				} else if (!newpwd
						.matches("^(?![0-9]+$)(?![a-zA-Z]+$)(?![.~!@#$%^&*?]+$)[a-zA-Z0-9.~!@#$%^&*?]{8,16}$")) {
					// Reached when the password fails the pattern: 8–16 characters drawn from
					// letters, digits and .~!@#$%^&*?, and not made of only one of those three
					// kinds. Example: "abcd1234" passes, "12345678" and "abcdefgh" fail, and
					// "abcd!efg" also passes, since only single-kind passwords are rejected.
					AppTools.getToast(context, "密码为8-16位字母加数字");
				} else {
					// Only reached when both entries are non-empty, equal and match the pattern.
					requestReset();
				}

				break;
			case R.id.find_log_btn_code:

				// Accepts any non-null phone of 1 to 11 characters; its content is not checked
				// here, so "12" would be sent.
				if (!(phone != null && phone.length() > 0 && phone.length() <= 11)) {
					AppTools.getToast(context,
							getString(R.string.register_et_err_phone));
					return;
				}
				requestcode();
				break;
			case R.id.find_log_btn_next:

				if (!(phone != null && phone.length() > 0 && phone.length() <= 11)) {
					AppTools.getToast(context,
							getString(R.string.register_et_err_phone));
					return;
				}
				if (!AppTools.checkStringNoNull(code)) {
					AppTools.getToast(context,
							getString(R.string.register_et_err_code));
					return;
				}
				if (!AppTools.checkStringNoNull(phone)) {
					AppTools.getToast(context,
							getString(R.string.register_et_err_phone));
				} else {
					requestCheckCode();
				}

				break;
			}
		}
	}

	/**
	 * 修改交易密码
	 * */
	private void requestReset() {
		if (!AppTools.hasInternet(context)) {
			AppTools.getToast(context, getString(R.string.network_err));
		} else {
			// session_id comes from requestCheckCode, and the form that leads here only becomes
			// visible after that call succeeds.
			initArray();
			param.add("newpswd");
			value.add(newpwd);
			param.add("conf_pwd");
			value.add(newpwdagain);
			param.add("session_id");
			value.add(session_id);
			progressDialog = dia.getLoginDialog(context,
					getString(R.string.dialog_msg));
			progressDialog.show();
			HttpApi.generalRequest("oauth/resetpassword.html",
					new HttpApi.HttpRequestListener<String>() {

						@Override
						public void requestListener(String result) {
							if (progressDialog != null
									&& progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							try {
								JSONObject rootObject = new JSONObject(result);
								int res_code = rootObject.optInt("res_code");
								// Any other code, including a missing one (optInt gives 0), shows
								// the failure toast and keeps the screen open.
								if (res_code == 1) {
									AppTools.getToast(context, "修改成功");
									finish();
								} else {
									AppTools.getToast(context, "修改失败");
								}
							} catch (Exception e) {
								e.printStackTrace();
								AppTools.getToast(context,
										getString(R.string.http_err));
							}
						}
					}, param, value, true, false);
		}
	}

	/**
	 * 验证短信的验证码
	 */
	private void requestCheckCode() {
		if (!AppTools.hasInternet(context)) {
			AppTools.getToast(context, getString(R.string.network_err));
		} else {
			initArray();
			param.add("phone");
			value.add(phone);
			param.add("phone_code");
			value.add(code);
			param.add("type");
			// The same type "paypwd" is sent with both the code request and the check, so the two
			// steps refer to the same kind of code.
			value.add("paypwd");
			progressDialog = dia.getLoginDialog(context,
					getString(R.string.dialog_msg));
			progressDialog.show();
			HttpApi.generalRequest("common/checkcode.html",
					new HttpApi.HttpRequestListener<String>() {

						@Override
						public void requestListener(String result) {
							if (progressDialog != null
									&& progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							try {
								JSONObject rootObject = new JSONObject(result);
								int resCode = rootObject.optInt("res_code");
								if (resCode == 1) {
									session_id = rootObject
											.optString("session_id");

									// Hiding the find layout and showing the set layout moves the
									// user to step two, and the bar title changes to match.
									find_ll_pswd.setVisibility(View.GONE);
									set_ll_pswd.setVisibility(View.VISIBLE);
									tv_barname.setText("设置交易密码");
								} else {
									// getString throws if res_msg is missing, which lands in the
									// catch with the HTTP error toast. A message rejected by
									// checkStringNoNull falls back to the same text.
									String resMsg = rootObject
											.getString("res_msg");
									if (!AppTools.checkStringNoNull(resMsg)) {
										AppTools.getToast(context,
												getString(R.string.http_err));
									} else {
										AppTools.getToast(context, resMsg);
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

	/**
	 * 找回密码获取验证码
	 */
	private void requestcode() {
		if (!AppTools.hasInternet(context)) {
			AppTools.getToast(context, getString(R.string.network_err));
		} else {
			initArray();
			// The phone number is sent under the name pwd_identify.
			param.add("pwd_identify");
			value.add(phone);
			param.add("type");
			value.add("paypwd");
			progressDialog = dia.getLoginDialog(context,
					getString(R.string.dialog_msg));
			progressDialog.show();
			HttpApi.generalRequest(BaseParam.URL_PHONE_CODE,
					new HttpApi.HttpRequestListener<String>() {

						@Override
						public void requestListener(String result) {
							if (progressDialog != null
									&& progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							try {
								// Gson maps the reply onto CommonParam, and res_code is then
								// compared as a string.
								Gson gson = new Gson();
								CommonParam json = gson.fromJson(result,
										CommonParam.class);
								// If getRes_code returns null, equals throws and the catch shows
								// the network error toast.
								if (json.getRes_code().equals("1")) {
									// A countdown that is already running is left alone, so a
									// repeated success does not start a second Timer.
									if (!isTimerRun) {
										runTimer();
									}
								} else if (json.getRes_code().equals("11")) {
									// "11" closes the screen; "0" clears the phone field after the
									// toast; any other code only dismisses the dialog.
									finish();
								} else if (json.getRes_code().equals("0")) {
									AppTools.getToast(context, "该手机号码未被注册");
									et_phone.getText().clear();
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

	/**
	 * 60s倒计时
	 * 
	 * @param time
	 */
	private void setLavetime(int time) {
		// Example: with time 42 the button reads "42" followed by the countdown string. At 0 or
		// below, the Timer is cancelled, the flag is cleared, and the button's text and color are
		// restored.
		if (time > 0) {
			bt_code.setText(time + getString(R.string.register_codeagain));
		} else if (timer != null) {
			timer.cancel();
			timer = null;
			isTimerRun = false;
			bt_code.setTextColor(getResources().getColor(R.color.app_text_black));
			bt_code.setText(getText(R.string.register_codeagain_down));
		}
	}

	/**
	 * Created on the main thread with the no-argument constructor, so handleMessage runs on that
	 * thread's looper and may touch the views.
	 */
	Handler iniTime = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The message carries no data; the current value of the time field is read here
			// instead.
			setLavetime(time);
		}
	};

	private void runTimer() {
		timer = new Timer();
		isTimerRun = true;
		// Starts at 60 and shows it at once. The first decrement comes after 1000 ms and another
		// every 1000 ms after that, so 0 is reached after about 60 seconds.
		time = 60;
		bt_code.setTextColor(getResources().getColor(R.color.app_text_gray1));
		setLavetime(time);
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				// Runs on the Timer thread, so only the counter changes here and the view update
				// is handed to iniTime.
				time--;
				iniTime.sendEmptyMessage(0);
			}
		}, 1000, 1000);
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
