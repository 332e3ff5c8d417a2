/*
 * Collects a real name and ID number, checks them locally, and posts them with the stored login
 * token and uid to account/realname.html. On res_code 1, the reply supplies a key pair, a platform
 * account, a login name, a mobile number and an ID number. requestMoneyMM uses these to sign a
 * registration parameter map and hands it to ControllerActivity through startActivityForResult.
 * onActivityResult turns the returned code and message into a hint dialog whose button closes this
 * screen. Codes 3 and 4 in the first reply lead instead to a token refresh with a retry, or to an
 * expired-session dialog.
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
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.money.more.activity.ControllerActivity;
import com.money.more.basil.Conts;
import com.money.more.bean.ParamMap;
import com.rd.gjd.R;
import com.rd.gjd.custom.MyActivity;
import com.rd.gjd.tools.AppTools;
import com.rd.gjd.tools.BaseUtil;
import com.rd.gjd.tools.HttpApi;
import com.zenrelor.vo.CardTypeVo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/*
 * 实名认证
 */
@SuppressLint("ShowToast")
public class NameAuthen extends MyActivity {
	private static final String TAG = "NameAuthen";
	/**
	 * Holds this activity so the anonymous listeners and HTTP callbacks can pass it to toasts and
	 * dialogs.
	 */
	private Context context = this;
	private TextView tv_type, tv_name, tv_nmb;
	private EditText et_realname, et_card;
	private ImageView iv_front, iv_verso;
	private RelativeLayout rl_type;
	private RadioGroup rg_sex;
	private Button btn_finsh;
	private Dialog overdueDialog = null;// 过期对话框
	private Dialog hintDialog;
	private String realname, card;
	private int sex = 1, type = 0;
	private String pathFront = "", pathVerso = "";
	private Dialog cardDialog = null;
	private boolean isCard = false;
	private List<CardTypeVo> typelist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_realname_approve);
		initBarView();
		initView();
		typelist = new ArrayList<CardTypeVo>();
	}

	/** 初始化头部导航 */
	private void initBarView() {
		ImageView btn_left = (ImageView) findViewById(R.id.actionbar_btn_left);
		btn_left.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.actionbar_btn_left));
		btn_left.setVisibility(View.VISIBLE);

		TextView tv_barname = (TextView) findViewById(R.id.actionbar_tv_name);
		tv_barname.setText(getString(R.string.act_approve_real));// 实名认证
		TextView left = (TextView) findViewById(R.id.actionbar_tv_left);
		left.setText(getString(R.string.act_return));
	}

	/** 初始化布局 */
	private void initView() {
		et_realname = (EditText) findViewById(R.id.realname_et_name);// 姓名
		et_card = (EditText) findViewById(R.id.realname_et_card);// 证件

		btn_finsh = (Button) findViewById(R.id.realname_btn_finish);

		btn_finsh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Trimming first means leading or trailing spaces neither fail the Chinese-only
				// pattern nor get sent.
				realname = et_realname.getText().toString().trim();// 获取当前输入的姓名
				if (!AppTools.checkStringNoNull(realname)) {
					Toast.makeText(context, getString(R.string.approve_name),
							3000).show();
					return;
				}else if(!realname.matches("^[\u4e00-\u9fa5]*$")) {
					AppTools.getToast(context, "请输入中文姓名");
					return;
				}

				card = et_card.getText().toString().trim();// 获取当前输入的证件号
				if (!AppTools.checkStringNoNull(card)) {
					Toast.makeText(context, getString(R.string.real_code), 3000)
							.show();
					return;
				}else if(!card.matches("^(\\d{14}|\\d{17})(\\d|[X])$")) {
					AppTools.getToast(context, "请输入正确的身份证号");
					return;
				}
				// Only reached after both fields pass, so the realname and card fields hold the
				// values that this request and later requestMoneyMM read.
				requestApprove();

			}
		});
	}

	/**
	 * 实名认证的请求
	 */
	private void requestApprove() {
		if (!AppTools.hasInternet(context)) {
			Toast.makeText(context, getString(R.string.network_err), 3000)
					.show();
		} else {
			// Names go into param and values into value in matching order, so each name's index
			// matches its value's index. The pairs are added again on every call, including the
			// retry after a token refresh.
			initArray();
			param.add("oauth_token");
			value.add(myApp.getUseInfoVo().getOauth_token());
			param.add("uid");
			value.add(myApp.getUseInfoVo().getUid());
			param.add("card_id");
			value.add(card);
			param.add("realname");
			value.add(realname);

			progressDialog = dia.getLoginDialog(context,
					getString(R.string.dialog_msg));
			progressDialog.show();
			HttpApi.generalRequest("account/realname.html",
					new HttpApi.HttpRequestListener<String>() {
						private String resMsg;

						@Override
						public void requestListener(String result) {
							// 响应中含有密钥，不写入日志
							AppTools.debug(TAG, "uuuuuuuuuuuuuuu response received");
							if (progressDialog != null
									&& progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							try {
								JSONObject rootObject = new JSONObject(result);
								// optInt yields 0 when res_code is missing, which matches no
								// branch below, so such a reply only dismisses the progress
								// dialog.
								int resCode = rootObject.optInt("res_code");
								if (resCode == 1) {
									// Every field is read with getString, so one missing key
									// throws, is caught below and shows the generic HTTP error
									// instead of starting registration.
									String private_key = rootObject
											.getString("PrivateKey");
									String public_key = rootObject
											.getString("PublicKey");
									String platformMoneymoremore = rootObject
											.getString("PlatformMoneymoremore");
									String username = rootObject
											.getString("LoanPlatformAccount");
									String phone = rootObject
											.getString("Mobile");
									// This local card shadows the field, so the ID number passed
									// on is the server's, while realname still comes from the
									// field.
									String card = rootObject
											.getString("IdentificationNo");
									requestMoneyMM(private_key, public_key,
											platformMoneymoremore, username,
											phone, card);
								} else if (resCode == 3) {// 重新登陆
									// The listener calls requestApprove again, so the whole
									// request is rebuilt and resent once the refresh reports back.
									requestRefresh(context,
											new RefreshListener() {

												@Override
												public void refreshListener() {
													requestApprove();
												}
											});

								} else if (resCode == 4) {// 已过期,重新登陆
									overdueDialog = dia
											.getOverdueDialog(context);
									overdueDialog.show();
								} else if(resCode==5){
									resMsg = rootObject.getString("res_msg");
									Toast.makeText(context, resMsg,
											3000).show();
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
	 * 集成多多
	 */
	private void requestMoneyMM(String private_key, String public_key,
			String platformMoneymoremore, String username, String phone,
			String card) {

		// The service URL and both keys are set on Conts before the signed intent is launched.
		Conts.setServiceUrl("https://register.moneymoremore.com");
		Conts.setMddPrivateKey(private_key);
		Conts.setMddPublicKey(public_key);

		Intent intent = new Intent(context, ControllerActivity.class);

		// LinkedHashMap keeps insertion order, so the parameters iterate in exactly the order they
		// are put here.
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("RegisterType", "2");//注册类型
		params.put("AccountType", "");
		params.put("Mobile", phone);
		params.put("RealName", realname);
		params.put("IdentificationNo", card);
		params.put("LoanPlatformAccount", username);// 用户的loginname
		params.put("PlatformMoneymoremore", platformMoneymoremore);
		params.put("RandomTimeStamp", "");
		params.put("NotifyURL", "http://www.p2p-platform.example/public/mmm/registerNotify.html");
		// The signature is computed over the map before SignInfo is added, so it does not cover
		// itself.
		String sign = BaseUtil.getSignString(params);
		params.put("SignInfo", sign);

		ParamMap map = new ParamMap();
		map.setMap(params);
		// The map goes out as one extra wrapped in ParamMap, together with type 1 and request code
		// 1.
		intent.putExtra("params", map);
		intent.putExtra("type", 1);
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String showStr = "未知错误";
		// A null data intent (for example, when the started activity ends without setting a
		// result) and a missing code both give -1, leaving the text "未知错误".
		int code = data == null ? -1 : data.getIntExtra("code", -1);
		if (code != -1) {
			String message = data.getStringExtra("message");
			showStr = message;
			// Example: code 1, message "ok" and AccountNumber "A1" give "ok", a new line, the
			// account-number label and then "A1". Any other code shows the message alone.
			if (code == 1) {// success 显示多多账号
				String AccountNumber = data.getStringExtra("AccountNumber");
				showStr = message + "\n您的多多号为：" + AccountNumber;
			}
		}

		// Shown for every request code and result. Its button both dismisses the dialog and
		// finishes the activity, so the user always leaves this screen after the external flow.
		hintDialog = dia.getHintDialog(context, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hintDialog.dismiss();
				finish();
			}
		}, showStr, false);
		hintDialog.show();
	}

}
