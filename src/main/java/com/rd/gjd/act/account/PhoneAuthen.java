/*
 * Verifies a phone number for the stored user in two server steps: a request that sends a code to
 * the number, then a submit of that number with the typed code. Both buttons share one listener
 * that checks the input before any request goes out. A successful code request starts a 60-second
 * countdown on the obtain button, and while isTimerRun is true further code requests are skipped.
 * The Timer ticks on its own thread and only posts to the Handler, which redraws the button on the
 * main thread. A successful verification closes the activity.
 */
package com.rd.gjd.act.account;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.rd.gjd.R;
import com.rd.gjd.custom.MyActivity;
import com.rd.gjd.tools.AppTools;
import com.rd.gjd.tools.HttpApi;
import com.zenrelor.vo.CommonParam;

import java.util.Timer;
import java.util.TimerTask;

public class PhoneAuthen extends MyActivity {

	/**
	 * Holds the activity itself so the anonymous listeners below can pass it to toasts, dialogs
	 * and the network check, where `this` would mean the listener.
	 */
	private Context context = this;

	private EditText ed_phone;
	private EditText ed_code;
	/**
	 * phone and code are set by onClick before either request runs, because requestcode and
	 * requestAuthenPhone read these fields instead of taking parameters.
	 */
	private String phone;
	private String code;
	private Button btn_obtain;
	private Button btn_finish;
	private Timer timer;

	/**
	 * True from runTimer until the countdown reaches zero; it blocks new code requests so only one
	 * Timer exists at a time.
	 */
	private boolean isTimerRun = false;
	/**
	 * Seconds left in the countdown; the Timer thread lowers it and the Handler reads it on the
	 * main thread.
	 */
	private int time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_phone_authen);
		initBarView();
		initView();

	}

	/**
	 * barview
	 * */
	private void initBarView() {
		ImageView btn_left = (ImageView) findViewById(R.id.actionbar_btn_left);
		btn_left.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.actionbar_btn_left));
		btn_left.setVisibility(View.VISIBLE);
		TextView left = (TextView) findViewById(R.id.actionbar_tv_left);
		TextView tv_barname = (TextView) findViewById(R.id.actionbar_tv_name);
		tv_barname.setText(getString(R.string.account_safe));
		left.setText(getString(R.string.act_return));
	}

	/**
	 * 初始化控件
	 * */
	private void initView() {
		ed_phone = (EditText) findViewById(R.id.authen_ed_phone);
		ed_code = (EditText) findViewById(R.id.authen_phonecode);

		btn_obtain = (Button) findViewById(R.id.authon_btn_code);
		btn_finish = (Button) findViewById(R.id.authon_btn_finish);
		btn_obtain.setOnClickListener(new myclick());
		btn_finish.setOnClickListener(new myclick());
	}

	/**
	 * Button Listener
	 * */
	private class myclick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.authon_btn_code:// 获取验证码

				phone = ed_phone.getText().toString();
				if (!AppTools.checkStringNoNull(phone)) {
					AppTools.getToast(context, "手机号码不能为空");
				} else if (phone.length() != 11) {
					AppTools.getToast(context,
							getString(R.string.register_et_err_phone));
				} else {
					// While a countdown runs, a tap on the obtain button does nothing and shows no
					// message.
					if (!isTimerRun) {
						requestcode();
					}
				}
				break;
			case R.id.authon_btn_finish:// 完成
				phone = ed_phone.getText().toString();
				code = ed_code.getText().toString();
				if (!AppTools.checkStringNoNull(phone)) {
					AppTools.getToast(context, "手机号码不能为空");
				} else if (phone.length() != 11) {
					AppTools.getToast(context,
							getString(R.string.register_et_err_phone));
				} else if (!AppTools.checkStringNoNull(code)) {
					AppTools.getToast(context, "验证码不能为空");
				} else if (code.length() != 6) {
					AppTools.getToast(context, "请输入6位数的验证码");
				} else {
					requestAuthenPhone();

				}

				break;

			}
		}

	}

	/**
	 * 获取验证码的请求
	 * */
	private void requestcode() {
		if (!AppTools.hasInternet(context)) {
			Toast.makeText(context, getString(R.string.network_err), 3000)
					.show();
		} else {
			initArray();
			// Names go into param and values into value in matching order, so each name pairs with
			// the value at the same index.
			param.add("pwd_identify");
			value.add(phone);
			param.add("type");
			value.add("realphone");
			progressDialog = dia.getLoginDialog(context,
					getString(R.string.dialog_msg));
			progressDialog.show();
			HttpApi.generalRequest("oauth/phonecode.html", new HttpApi.HttpRequestListener<String>() {

						@Override
						public void requestListener(String result) {
							if (progressDialog != null
									&& progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							AppTools.debug("获取验证码", result);
							try {
								Gson gson = new Gson();
								CommonParam json = gson.fromJson(result,
										CommonParam.class);
								// On "1" the countdown starts; on "0" the server message is shown
								// and the phone field is cleared; other codes only close the
								// dialog. An unparsable body or a null res_code throws and ends in
								// the network error toast.
								if (json.getRes_code().equals("1")) {
									// Checked again because two quick taps can send two requests
									// before the first answer arrives, and the second answer must
									// not start a second Timer.
									if (!isTimerRun) {
										runTimer();
									}
								} else if (json.getRes_code().equals("0")) {
									AppTools.getToast(context,
											json.getRes_msg());
									ed_phone.getText().clear();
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

	/**
	 * 手机认证请求
	 * */
	private void requestAuthenPhone() {
		if (!AppTools.hasInternet(context)) {
			Toast.makeText(context, getString(R.string.network_err), 3000)
					.show();
		} else {
			initArray();
			param.add("oauth_token");
			value.add(myApp.getUseInfoVo().getOauth_token());
			param.add("uid");
			value.add(myApp.getUseInfoVo().getUid());
			param.add("phone");
			value.add(phone);
			param.add("phone_code");
			value.add(code);
			param.add("type");
			value.add("realphone");
			progressDialog = dia.getLoginDialog(context,
					getString(R.string.dialog_msg));
			progressDialog.show();
			HttpApi.generalRequest("account/realphone.html", new HttpApi.HttpRequestListener<String>() {

						@Override
						public void requestListener(String result) {
							if (progressDialog != null
									&& progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							AppTools.debug("手机认证", result);
							try {
								Gson gson = new Gson();
								CommonParam json = gson.fromJson(result,
										CommonParam.class);
								// On "1" the activity closes; on "0" the fields stay as typed so
								// the user can correct them and submit again.
								if (json.getRes_code().equals("1")) {
									AppTools.getToast(context, "认证成功");
									finish();
								} else if (json.getRes_code().equals("0")) {
									AppTools.getToast(context,
											json.getRes_msg());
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
	 * 开始计时
	 * */
	private void runTimer() {
		// A new Timer per countdown: the label shows 60 at once, the first tick comes after 1000
		// ms, and after 60 ticks time reaches 0 and setLavetime cancels it.
		timer = new Timer();
		isTimerRun = true;
		time = 60;
		btn_obtain.setBackgroundColor(getResources().getColor(
				R.color.app_text_gray1));
		setLavetime(time);
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				time--;
				// Views may only be changed on the main thread, so the tick only lowers the count
				// and hands the redraw to the Handler.
				iniTime.sendEmptyMessage(0);
			}
		}, 1000, 1000);
	}

	/**
	 * 时间流转
	 * */
	private void setLavetime(int time) {
		// Zero ends the countdown: the Timer is cancelled, the flag is cleared and the button is
		// restyled so a new code can be requested.
		if (time != 0) {
			btn_obtain.setTextColor(getResources().getColor(R.color.app_white));
			btn_obtain.setText(time + getString(R.string.register_codeagain));
		} else {
			timer.cancel();
			timer = null;
			isTimerRun = false;
			btn_obtain.setBackgroundColor(getResources().getColor(
					R.color.btn_red1));
			btn_obtain.setTextColor(getResources().getColor(R.color.app_white));
			btn_obtain.setText(getText(R.string.register_codeagain_down));
		}

	}

	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs there and
	 * always reads the latest time field.
	 */
	Handler iniTime = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			setLavetime(time);
		};
	};

}
