/*
 * Lets the user submit an email address for verification. The button handler trims the input and
 * rejects it when it is empty or fails the pattern. Otherwise it calls requestApprove, which posts
 * the token, uid and email to account/email.html behind a progress dialog. The reply's res_code
 * decides the outcome: 0 shows the server message, and 1 shows it and closes the screen. 3 goes
 * through requestRefresh and then repeats the request, 4 shows the overdue dialog, and any other
 * code shows the network error.
 */
package com.rd.gjd.act.account;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.rd.gjd.R;
import com.rd.gjd.custom.MyActivity;
import com.rd.gjd.tools.AppTools;
import com.rd.gjd.tools.HttpApi;

import org.json.JSONObject;

/**
 * 邮箱认证
 */
public class EmailAuthen extends MyActivity {
	/** 输入邮箱 */
	private EditText et_email;
	/** 提交 */
	private Button btn_email;

	private Context context = this;
	private static final String TAG = "EmailAuthen";
	/**邮箱地址*/
	private String email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_email_approve);
		initBarView();
		initView();
	}

	/**
	 * 初始化标题
	 */
	private void initBarView() {
		ImageView btn_left = (ImageView) findViewById(R.id.actionbar_btn_left);
		btn_left.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.actionbar_btn_left));
		btn_left.setVisibility(View.VISIBLE);
		TextView left = (TextView) findViewById(R.id.actionbar_tv_left);
		TextView tv_barname = (TextView) findViewById(R.id.actionbar_tv_name);
		tv_barname.setText(getString(R.string.email_safe));
		left.setText(getString(R.string.act_return));
	}

	private void initView() {
		et_email = (EditText) findViewById(R.id.et_email);
		btn_email = (Button) findViewById(R.id.email_btn);
		btn_email.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				email = et_email.getText().toString().trim();
				if (!AppTools.checkStringNoNull(email)) {
					AppTools.getToast(context,
							getString(R.string.approve_email));
				} else if (!email
						.matches("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$")) {
					AppTools.getToast(context, "请输入正确的邮箱");
				} else {
					requestApprove();
				}
			}
		});

	}

	/**
	 * 邮箱认证请求网络
	 */
	private void requestApprove() {
		if (!AppTools.hasInternet(context)) {
			AppTools.getToast(context, getString(R.string.network_err));
		} else {
			// Each name added to param is matched by the value added to value at the same index.
			initArray();
			param.add("oauth_token");
			value.add(myApp.getUseInfoVo().getOauth_token());
			param.add("uid");
			value.add(myApp.getUseInfoVo().getUid());
			param.add("email");
			value.add(email);

			progressDialog = dia.getLoginDialog(context,
					getString(R.string.dialog_msg));
			progressDialog.show();

			HttpApi.generalRequest("account/email.html", new HttpApi.HttpRequestListener<String>() {
						private Dialog overdueDialog;

						@Override
						public void requestListener(String result) {
							// The dialog is closed before parsing so it goes away whatever the
							// reply holds.
							if (progressDialog != null
									&& progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							AppTools.debug(TAG, "result" + result);
							try {
								JSONObject rootObject = new JSONObject(result);
								int resCode = rootObject.optInt("res_code");
								String resMsg = rootObject.optString("res_msg");
								if (resCode == 0) {
									AppTools.getToast(context, resMsg);
								}
								/* 邮箱验证成功 */
								else if (resCode == 1) {
									AppTools.getToast(context, resMsg);
									finish();
								} else if (resCode == 3) {
									// The listener calls requestApprove again, which rebuilds its
									// parameters from myApp and sends them anew.
									requestRefresh(context,
											new MyActivity.RefreshListener() {
												@Override
												public void refreshListener() {
													requestApprove();

												}
											});
								} else if (resCode == 4) {
									overdueDialog = dia
											.getOverdueDialog(context);
									overdueDialog.show();
								} else {
									AppTools.getToast(context, getString(R.string.network_err));
								}
							} catch (Exception e) {
								// A reply that fails to parse only prints its stack trace; the
								// user sees no message.
								e.printStackTrace();
							}

						}

					}, param, value, true, true);
		}
	}
}
