/*
 * Lets a signed-in user change the login password: the button handler checks the three fields,
 * then requestAmend posts the old and new password with the user's token and uid to the reset
 * endpoint and acts on the returned res_code. On success the new password is saved encrypted to
 * preferences and a result code is passed back before the screen closes. An expired session (code
 * 3) triggers a token refresh whose callback runs the whole request again. A popup window is built
 * in onCreate, and popupMenuClose with closeHandler dismisses it three seconds after a call.
 */
package com.rd.gjd.act.account;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.rd.gjd.R;
import com.rd.gjd.custom.MyActivity;
import com.rd.gjd.tools.AppTools;
import com.rd.gjd.tools.HttpApi;
import com.zenrelor.vo.BaseParam;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 更改密码
 * 
 */
@SuppressLint("ShowToast")
public class AmendLoginpwdAct extends MyActivity {

	private static final String TAG = "AmendAct";

	/**
	 * Kept as a field so toasts and dialogs created inside the anonymous listeners get the
	 * activity rather than the listener object.
	 */
	private Context context = this;
	private TextView tv_barname;

	private EditText et_old, et_new, et_again;

	private Button btn_amend;

	/**
	 * Held as fields because requestAmend reads pwdOld and pwdNew, including when it is re-run
	 * after a token refresh.
	 */
	private String pwdOld, pwdNew, pwdAgain;
	private Dialog overdueDialog;
	private String type;
	private PopupWindow popupMenu;
	private View action_bar;
	private TextView tv_amend_pomt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_amend_loginpwd);
		type = getIntent().getStringExtra("type");
		initView();
		initBarView();
		intipopup();

	}

	private void initBarView() {
		action_bar = findViewById(R.id.toinvest_actionbar);
		ImageView btn_left = (ImageView) findViewById(R.id.actionbar_btn_left);
		btn_left.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.actionbar_btn_left));
		btn_left.setVisibility(View.VISIBLE);
		tv_barname = (TextView) findViewById(R.id.actionbar_tv_name);

		TextView left = (TextView) findViewById(R.id.actionbar_tv_left);
		left.setText(getString(R.string.act_return));

		tv_barname.setText(getString(R.string.act_amend));
	}

	@SuppressWarnings("deprecation")
	private void intipopup() {
		View view = LayoutInflater.from(AmendLoginpwdAct.this).inflate(
				R.layout.popupmenu_amend, null);
		tv_amend_pomt = (TextView) view.findViewById(R.id.tv_amend_pomt);
		popupMenu = new PopupWindow(view, LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		popupMenu.setBackgroundDrawable(getResources().getDrawable(
				R.color.pup_approve_bg_color));
		popupMenu.setOutsideTouchable(true);
		popupMenu.setAnimationStyle(android.R.style.Animation_Dialog);
		popupMenu.update();
		popupMenu.setTouchable(true);
		popupMenu.setFocusable(true);

	}

	/**
	 * Closes the popup 3 seconds (3 * 1000 ms) later. The TimerTask runs on the Timer's own
	 * thread, so it only posts a message and leaves the dismiss to closeHandler.
	 */
	private void popupMenuClose() {
		Timer tPrevent = new Timer();
		tPrevent.schedule(new TimerTask() {
			@Override
			public void run() {
				closeHandler.sendEmptyMessage(0);
			}
		}, 3 * 1000);
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs where UI calls are
	 * allowed; the isShowing check skips a popup already closed by an outside touch.
	 */
	Handler closeHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (popupMenu.isShowing()) {
				popupMenu.dismiss(); // 关闭
			}
		}
	};

	private void initView() {
		et_old = (EditText) findViewById(R.id.amend_loginpwd_et_pwd);
		et_new = (EditText) findViewById(R.id.amend_loginpwd_et_newpwd);
		et_again = (EditText) findViewById(R.id.amend_loginpwd_et_againpwd);
		btn_amend = (Button) findViewById(R.id.amend_loginpwd_btn_finish);

		btn_amend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ===============输入原始密码判断
				pwdOld = et_old.getText().toString();
				// An empty old password stops here, before any network call.
				if (!AppTools.checkStringNoNull(pwdOld)) {
					Toast.makeText(context,
							getString(R.string.amend_pwd_old_add), 3000).show();
					return;
				}
				// ============新密码判断 密码为8-16位字母加数字或特殊符号
				pwdNew = et_new.getText().toString();
				// 密码为8-16位字母加数字或特殊符号
				if (!AppTools.checkStringNoNull(pwdNew)) {
					Toast.makeText(context,
							getString(R.string.amend_pwd_new_add),
							3000).show();
					return;
				} else {
					// 判断大小写字母
					int countnum = 0;
					// countnum counts how many of three character classes appear: ASCII letters,
					// digits and anything else; each loop breaks at its first hit, so a class adds
					// at most 1.
					for (int i = 0; i < pwdNew.length(); i++) {
						char c = pwdNew.charAt(i);
						if (String.valueOf(c).matches("^[A-Za-z]+$")) {
							// 密码含有字母
							countnum++;
							break;
						}
					}
					for (int i = 0; i < pwdNew.length(); i++) {
						char c = pwdNew.charAt(i);
						if (String.valueOf(c).matches("^[0-9]*$")) {
							// 密码含有数字
							countnum++;
							break;
						}
					}
					// The third class is any character that is neither an ASCII letter nor a
					// digit, such as "_" or a space.
					for (int i = 0; i < pwdNew.length(); i++) {
						// 标点符号
						char c = pwdNew.charAt(i);
						if (!String.valueOf(c).matches("^[A-Za-z]+$")
								&& !String.valueOf(c).matches("^[0-9]*$")) {
							countnum++;
							break;
						}
					}
					// "abcdefgh" gives countnum 1 and is rejected; "abcd1234" gives 2 at length 8
					// and passes; "a1" gives 2 but is too short.
					if (countnum < 2 || pwdNew.length() < 8
							|| pwdNew.length() > 16) {
						Toast.makeText(context, "密码为8-16位字母加数字或特殊符号",
								3000).show();
						return;
					}

				}
				pwdAgain = et_again.getText().toString();
				if (!AppTools.checkStringNoNull(pwdAgain)) {
					Toast.makeText(context,
							getString(R.string.amend_pwd_againnew_add),
							3000).show();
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
		// Without a connection only a toast is shown; no dialog is opened and nothing is sent.
		if (!AppTools.hasInternet(context)) {
			Toast.makeText(context, getString(R.string.network_err), 3000)
					.show();
			return;
		}
		initArray();
		// param and value are parallel lists: each name is paired with the value added at the same
		// position.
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
		value.add("userpwd");

		progressDialog = dia.getLoginDialog(context,
				getString(R.string.dialog_msg));
		progressDialog.show();
		HttpApi.generalRequest("account/resetpassword.html",
				new HttpApi.HttpRequestListener<String>() {
					@SuppressLint("CommitPrefEdits")
					@Override
					public void requestListener(String result) {
						// The progress dialog is closed first so it goes away whatever the
						// outcome.
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						AppTools.debug(TAG, "result " + result);
						JSONObject rootObject;
						try {
							rootObject = new JSONObject(result);
							// optInt yields 0 when res_code is missing, which leads into the code
							// 0 branch; getString then throws if res_msg is missing too, and the
							// catch shows the generic error.
							int resCode = rootObject.optInt("res_code");
							// Codes other than 0, 1, 3 and 4 do nothing beyond closing the
							// progress dialog.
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
								// 把新密码保存到本地
								SharedPreferences.Editor editor = preferences.edit();
								// Keeps the stored password in step with the server, so it no
								// longer holds the old one.
								editor.putString(BaseParam.PREFERENCES_PWD,
										AppTools.encryption(pwdNew));
								editor.commit();

								// Set before finish so the calling activity receives this code.
								setResult(BaseParam.ACT_FORRESULT_RESULTCODE_FROMAMEND);
								Toast.makeText(context,
										getString(R.string.more_pwd_pass),
										3000).show();
								finish();
							} else if (resCode == 3) {
								// 状态过期，刷新后重新请求
								requestRefresh(context, new RefreshListener() {

									@Override
									public void refreshListener() {
										// requestAmend rebuilds the parameter lists, so the token
										// is read from myApp again rather than reused.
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
