/*
 * Shows the user's available balance and opens the recharge, withdrawal and record screens from
 * it. Each time the activity resumes, requestBasic sends the token and uid to account/basic.html.
 * A reply with res_code 1 is parsed by Gson into vo, whose acc_usemoney fills the balance text and
 * is later passed on when withdrawing. Code 3 calls requestRefresh and, once that reports back,
 * repeats the same request; code 0 shows the server's message.
 */
package com.rd.gjd.act.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.rd.gjd.R;
import com.rd.gjd.custom.MyActivity;
import com.rd.gjd.tools.AppTools;
import com.rd.gjd.tools.HttpApi;
import com.zenrelor.vo.BasicVo;

import org.json.JSONObject;

public class UseableBalanceAct extends MyActivity {

	private static final String TAG = "UseableBalanceAct";
	private Context context = this;
	private TextView tv_usermoney, tv_withdraw, tv_recharge;
	private LinearLayout ll_recharge_record, ll_withdraw_record;
	private String usemoney;
	private boolean isShow;
	/**
	 * Starts as an empty BasicVo and is replaced on every code-1 reply, so the withdraw button
	 * sends the balance from the last successful reply.
	 */
	private BasicVo vo = new BasicVo();
	private int type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_usermoney);
		usemoney = this.getIntent().getStringExtra("money");
		type = this.getIntent().getIntExtra("type", 1);
		initBarView();
		initView();
	}

	private void initBarView() {
		TextView tv_barname = (TextView) findViewById(R.id.actionbar_tv_name);
		tv_barname.setText(getString(R.string.account_tv_use_balance1));
		ImageView btn_left = (ImageView) findViewById(R.id.actionbar_btn_left);
		TextView left = (TextView) findViewById(R.id.actionbar_tv_left);
		btn_left.setVisibility(View.VISIBLE);
		btn_left.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.actionbar_btn_left));
		left.setText(getString(R.string.act_return));
	}

	/**
	 * All four clickable views get their own Myclick instance, but each instance behaves the same,
	 * choosing its action from the clicked view's id.
	 */
	private void initView() {
		tv_usermoney = (TextView) findViewById(R.id.act_tv_usermoney);
		ll_recharge_record = (LinearLayout) findViewById(R.id.ll_recharge_record);
		ll_withdraw_record = (LinearLayout) findViewById(R.id.ll_withdraw_record);
		tv_withdraw = (TextView) findViewById(R.id.account_tv_withdraw);
		tv_recharge = (TextView) findViewById(R.id.account_tv_recharge);
		ll_recharge_record.setOnClickListener(new Myclick());
		ll_withdraw_record.setOnClickListener(new Myclick());
		tv_withdraw.setOnClickListener(new Myclick());
		tv_recharge.setOnClickListener(new Myclick());

	}
	/**
	 * Picks the target screen by view id; any id not listed in the switch does nothing.
	 */
	private class Myclick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 充值记录
			case R.id.ll_recharge_record:
				startActivity(new Intent(context, RechargeRecordAct.class));
				break;
			// 提现记录
			case R.id.ll_withdraw_record:
				startActivity(new Intent(context, WithdrawalRecordAct.class));
				break;
			// 提现
			case R.id.account_tv_withdraw:
				// Passes the available balance from the latest reply, as WithdrawalAct needs it.
				startActivity(new Intent(context, WithdrawalAct.class).putExtra("usemoney", vo.getAcc_usemoney()));
				break;
			// 充值
			case R.id.account_tv_recharge:
				Intent intent = new Intent(context, RechargeAct.class);
				
				startActivity(intent);
				break;
			}

		}
	}
	/**
	 * isShowDialog decides two things: whether a progress dialog is shown, and whether a code-3
	 * reply leads to requestRefresh. With false, a code-3 reply changes nothing.
	 */
	private void requestBasic(final boolean isShowDialog) {

        if (!AppTools.hasInternet(context)) {
            Toast.makeText(context, getString(R.string.network_err), 3000).show();
             return;
        }
        
		initArray();
		// Names go into param and values into value in the same order, so each name shares its
		// index with its value.
		param.add("oauth_token");
		value.add(myApp.getUseInfoVo().getOauth_token());
        param.add("uid");
        value.add(myApp.getUseInfoVo().getUid());
        
        param.add("fields");
        // The requested fields are sent as one comma-separated string.
        value.add("detail,bank_num,treasure");
        if(isShowDialog){
        progressDialog = dia.getLoginDialog(context, getString(R.string.dialog_msg));
        progressDialog.show();
        }
        HttpApi.generalRequest("account/basic.html", new HttpApi.HttpRequestListener<String>() {
			

			@Override
			public void requestListener(String result) {
				if (null != progressDialog && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				AppTools.debug(TAG, result);
				try {
					JSONObject object = new JSONObject(result);
					int code = object.optInt("res_code");

					if (code != 1) {
						if (null != progressDialog && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
					if(code==1){
						Gson gson = new Gson();
						vo = gson.fromJson(result, BasicVo.class);
						tv_usermoney.setText(vo.getAcc_usemoney());
					}else if(code==3){
						if (isShowDialog) {
	                           // The retry passes the same flag, so it shows the dialog again and
	                           // can refresh again if code 3 comes back once more.
	                           requestRefresh(context, new RefreshListener() {
	                               
	                               @Override
	                               public void refreshListener() {
	                                   requestBasic(isShowDialog);
	                               }
	                           });
	                       }
					}else if(code==0){
						// getString throws when res_msg is absent; the catch below then shows the
						// generic error instead.
						String msg = object.getString("res_msg");
						// When the check on res_msg fails, the generic http error text is shown in
						// its place.
						if(!AppTools.checkStringNoNull(msg))
	                    {
	                        msg = getString(R.string.http_err);
	                    }
	                    Toast.makeText(context, msg, 3000).show();
	                    return;
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(context, getString(R.string.http_err), 3000).show();
				}
			}
		}, param, value,true,true);
        
	}
	
	

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here picks up balance changes after returning from the screens this activity
		// starts; onStop clears isShow, so it is set again here.
		isShow = true;
		requestBasic(isShow);
	
	}

	@Override
	protected void onStop() {
		super.onStop();
		isShow = false;
	}


	
}
