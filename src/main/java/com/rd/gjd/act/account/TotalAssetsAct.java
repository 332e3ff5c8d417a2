/*
 * Shows the user's total assets and their parts (usable, frozen, due and earned amounts) from the
 * account/basic reply, with buttons to the withdraw and recharge screens. requestBasic() posts the
 * token, uid and fields under a progress dialog, parses the whole reply into vo and writes five
 * formatted amounts into the text views. It runs from onCreate and again from every onResume, so
 * the figures are reloaded each time the screen returns. vo is shared with the withdraw button,
 * which passes its usable balance on.
 */
package com.rd.gjd.act.account;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.rd.gjd.R;
import com.rd.gjd.custom.MyActivity;
import com.rd.gjd.tools.AppTools;
import com.rd.gjd.tools.HttpApi;
import com.zenrelor.vo.BasicVo;

import org.json.JSONObject;

/** 总资产 */
public class TotalAssetsAct extends MyActivity {
	private static final String TAG = "TotalAssetsAct";
	/**
	 * Starts as a fresh BasicVo and is replaced only by a res_code 1 reply; the withdraw click
	 * reads it.
	 */
	private BasicVo vo = new BasicVo();
	private Context context = this;
	private TextView tv_total_assets, tv_usemoney, tv_frozenmoney, tv_duemoney, tv_staymoney, tv_withdraw, tv_recharge, left;
	
	private String total_assets, usemoney, frozenmoney, duemoney, staymoney;
	private Dialog overdueDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invest_total_assets);
		total_assets = getIntent().getStringExtra("total_assets");
		usemoney = getIntent().getStringExtra("usemoney");
		frozenmoney = getIntent().getStringExtra("frozenmoney");// 冻结金额
		duemoney = getIntent().getStringExtra("duemoney");// 待收金额
		staymoney = getIntent().getStringExtra("staymoney");
		// Views are looked up before requestBasic runs, because its reply writes into them.
		initBarView();
		initView();
		requestBasic();
	}

	private void initBarView() {
		TextView tv_barname = (TextView) findViewById(R.id.actionbar_tv_name);
		tv_barname.setText(getString(R.string.account_total1));
		ImageView btn_left = (ImageView) findViewById(R.id.actionbar_btn_left);		
		left = (TextView) findViewById(R.id.actionbar_tv_left);
		btn_left.setVisibility(View.VISIBLE);
		btn_left.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_btn_left));
		left.setText(getString(R.string.act_return));
	}

	private void initView() {
		tv_total_assets = (TextView) findViewById(R.id.invest_tv_total_assets);
		tv_usemoney = (TextView) findViewById(R.id.invest_tv_usemoney);
		tv_frozenmoney = (TextView) findViewById(R.id.invest_frozenmoney);
		tv_duemoney = (TextView) findViewById(R.id.invest_tv_duemoney);
		tv_staymoney = (TextView) findViewById(R.id.invest_tv_staymoney);
		tv_withdraw =   (TextView) findViewById(R.id.account_tv_withdraw);
		tv_recharge = (TextView)findViewById(R.id.account_tv_recharge);
		
		tv_withdraw.setOnClickListener(new Myclick());
		tv_recharge.setOnClickListener(new Myclick());
	}

	/** 请求资产记录数据 */
	private void requestBasic() {
		if (!AppTools.hasInternet(context)) {
			Toast.makeText(context, getString(R.string.network_err), 3000).show();
		} else {
			initArray();
			param.add("oauth_token");
			value.add(myApp.getUseInfoVo().getOauth_token());
			param.add("uid");
			value.add(myApp.getUseInfoVo().getUid());
			param.add("fields");
			value.add("detail,bank_num,treasure");
			// The dialog is kept in the inherited progressDialog field so the reply callback can
			// close it, which it does first thing on any reply, before parsing.
			progressDialog = dia.getLoginDialog(context, getString(R.string.dialog_msg));
			progressDialog.show();
			HttpApi.generalRequest("account/basic.html", new HttpApi.HttpRequestListener<String>() {
				@Override
				public void requestListener(String result) {
					if (progressDialog != null && progressDialog.isShowing())
						progressDialog.dismiss();
					AppTools.debug(TAG, result);
					try {
						JSONObject rootObject = new JSONObject(result);
						// A missing or non-numeric res_code reads as 0.
						int resCode = rootObject.optInt("res_code");
						if (resCode != 1) {
							if (progressDialog != null && progressDialog.isShowing())
								progressDialog.dismiss();
						}
						if (resCode == 1) {
							Gson gson = new Gson();
							// The whole reply is mapped onto BasicVo and replaces vo.
							vo = gson.fromJson(result, BasicVo.class);
							//资产总额  tv_total_assets 
							tv_total_assets.setText(AppTools.textMoney(vo.getInvestTotal()));
							
							tv_usemoney.setText(AppTools.textMoney(vo.getAcc_usemoney()));  //可用余额
							tv_frozenmoney.setText(AppTools.textMoney(vo.getAcc_nousemoney()));//冻结金额	
							tv_duemoney.setText(AppTools.textMoney(vo.getAcc_collectInterest()));//待收金额
							tv_staymoney.setText(AppTools.textMoney(vo.getAcc_yesinterest()));//已赚金额
						}else if (resCode == 3) {
							// After the token refresh the request is rebuilt, so it sends the
							// refreshed token and shows a new progress dialog.
							requestRefresh(context, new RefreshListener() {
								@Override
								public void refreshListener() {
									requestBasic();
								}
							});
						}else if (resCode == 4) {
							// Here the dialog always uses this activity as its context.
							overdueDialog = dia.getOverdueDialog(context);
							overdueDialog.show();
						}else if (resCode == 0) {
								// getString throws when res_msg is absent, which leads to the
								// catch and its http_err toast.
								String resMsg = rootObject.getString("res_msg");
								if (AppTools.checkStringNoNull(resMsg)) {
									Toast.makeText(context, resMsg, 3000).show();
								} else {
									Toast.makeText(context, getString(R.string.http_err), 3000).show();
								}
									}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(context, getString(R.string.http_err), 3000).show();
					}
				}
			}, param, value, true, true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		requestBasic();
	}

	private class Myclick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
		switch (v.getId()) {
			case R.id.account_tv_withdraw:
				Intent i = new Intent(context, WithdrawalAct.class);
				// Usable balance from the latest successful reply, or from the initial BasicVo
				// before one arrives.
				i.putExtra("usemoney", vo.getAcc_usemoney());
				startActivity(i);
				break;
			case R.id.account_tv_recharge:
				Intent intent = new Intent(context, RechargeAct.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	}

}
