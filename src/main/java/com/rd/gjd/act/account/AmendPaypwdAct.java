/*
 * Changes the trading password through the same reset endpoint as the login screen, with type sent
 * as "paypwd". The finish button checks that the old password is non-empty and that both new
 * entries pass AppTools.checkPwd2 and match, then requestAmend posts them and handles res_code 0,
 * 1, 3 and 4. On success it only shows a toast and closes: nothing is written to preferences and
 * no result code is set. The action bar's right button opens Paypwdcard.
 */
package com.rd.gjd.act.account;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.rd.gjd.R;
import com.rd.gjd.custom.MyActivity;
import com.rd.gjd.tools.AppTools;
import com.rd.gjd.tools.HttpApi;

import org.json.JSONObject;

/**
 * 交易密码
 * 
 */
@SuppressLint("ShowToast")
public class AmendPaypwdAct extends MyActivity {

	private static final String TAG = "AmendAct";

	/**
	 * Kept as a field so the anonymous listeners can reach the activity for toasts, dialogs and
	 * intents.
	 */
	private Context context = this;

	private EditText et_old, et_new, et_again;

	private Button btn_amend;

	private String pwdOld, pwdNew, pwdAgain;
	private Dialog overdueDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_amend_paypwd);
		initBarView();
		initView();
	}

	private void initBarView() {
		ImageView btn_left = (ImageView) findViewById(R.id.actionbar_btn_left);
		TextView left = (TextView) findViewById(R.id.actionbar_tv_left);
		TextView right = (TextView) findViewById(R.id.actionbar_btn_right);
		right.setText(getString(R.string.find));
		right.setVisibility(View.VISIBLE);
		right.setTextColor(getResources().getColor(R.color.app_white));
		left.setText(getString(R.string.act_return));
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(context, Paypwdcard.class));
			}
		});
		btn_left.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.actionbar_btn_left));
		btn_left.setVisibility(View.VISIBLE);
		TextView tv_barname = (TextView) findViewById(R.id.actionbar_tv_name);
		tv_barname.setText(getString(R.string.act_amend_invest));
	}

	private void initView() {
		et_old = (EditText) findViewById(R.id.amend_paypwd_et_pwd);
		et_new = (EditText) findViewById(R.id.amend_paypwd_et_newpwd);
		et_again = (EditText) findViewById(R.id.amend_paypwd_et_againpwd);
		btn_amend = (Button) findViewById(R.id.amend_paypwd_btn_finish);

		btn_amend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ===============输入原始密码判断
				pwdOld = et_old.getText().toString();
				if (!AppTools.checkStringNoNull(pwdOld)) {
					Toast.makeText(context,
							getString(R.string.amend_pwd_pay_old_add), 3000)
							.show();
					return;
				}
				// ============新密码判断
				pwdNew = et_new.getText().toString();
				// Format rules come entirely from AppTools.checkPwd2; this screen adds no
				// character-class count of its own.
				if (!AppTools.checkPwd2(pwdNew)) {
					Toast.makeText(context,
							getString(R.string.loginpwd_prompt), 3000).show();
					return;
				}
				pwdAgain = et_again.getText().toString();
				// The confirmation is also run through checkPwd2 before the equality test, so a
				// badly formed confirmation gets the amend_pwd_new_again prompt rather than the
				// mismatch one.
				if (!AppTools.checkPwd2(pwdAgain)) {
					Toast.makeText(context,
							getString(R.string.amend_pwd_new_again), 3000)
							.show();
					return;
				} else {
					if (!pwdNew.equals(pwdAgain)) {
						Toast.makeText(context,
								getString(R.string.register_et_err_pwd_again),
								3000).show();
						return;
					}
				}
				// 只有两次输入密码一致的时候要想服务器端发送请求
				requestAmend();
			}
		});
	}

	private void requestAmend() {
		if (!AppTools.hasInternet(context)) {
			Toast.makeText(context, getString(R.string.network_err), 3000)
					.show();
			return;
		}
		// Each name in param is paired with the value added to value at the same position.
		initArray();
		param.add("oauth_token");
		value.add(myApp.getUseInfoVo().getOauth_token());
		param.add("uid");
		value.add(myApp.getUseInfoVo().getUid());
		// 原始密码
		param.add("pswd");
		value.add(pwdOld);
		// 新密码
		param.add("newpswd");
		value.add(pwdNew);
		param.add("type");
		value.add("paypwd");

		progressDialog = dia.getLoginDialog(context,
				getString(R.string.dialog_msg));
		progressDialog.show();
		HttpApi.generalRequest("account/resetpassword.html",
				new HttpApi.HttpRequestListener<String>() {
					@Override
					public void requestListener(String result) {
						// The dialog is closed before parsing so it goes away on every outcome,
						// including a parse failure.
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						AppTools.debug(TAG, "result " + result);
						JSONObject rootObject;
						try {
							rootObject = new JSONObject(result);
							// A missing res_code reads as 0; a missing res_msg then throws, and
							// the catch shows the generic error.
							int resCode = rootObject.optInt("res_code");
							// Any other code only closes the progress dialog.
							if (resCode == 0) {
								String resMsg = rootObject
										.getString("res_msg");
								if (AppTools.checkStringNoNull(resMsg)) {
									Toast.makeText(context,
											rootObject.getString("res_msg"),
											3000).show();
								} else {
									Toast.makeText(context,
											getString(R.string.http_err), 3000)
											.show();
								}
							} else if (resCode == 1) {
								// 更改成功
								Toast.makeText(context,
										getString(R.string.more_pwd_pass), 3000)
										.show();
								// No setResult comes before finish, so a caller that started this
								// screen for a result gets RESULT_CANCELED.
								finish();
							} else if (resCode == 3) {
								// 状态过期，刷新后重新请求
								requestRefresh(context, new RefreshListener() {

									@Override
									public void refreshListener() {
										// Retries after the refresh by sending the same pwdOld and
										// pwdNew again, with the parameter lists rebuilt.
										requestAmend();
									}
								});
							} else if (resCode == 4) {
								// 显示过期提示
								overdueDialog = dia.getOverdueDialog(context);
								overdueDialog.show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							AppTools.getToast(context, getString(R.string.http_err));
						}
					}
				}, param, value, true, false);
	}
}
