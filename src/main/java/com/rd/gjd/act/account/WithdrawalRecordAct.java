/*
 * Shows the user's withdrawal records in a pull-to-refresh list, with buttons that open the
 * withdraw and recharge screens. request sends oauth_token, uid and the page number to the
 * withdrawal endpoint, turns cash_list into WithdrawalRecordParam objects and hands them to
 * setData, which replaces the list on page 1 and appends otherwise. The page field is shared by
 * pull-down (reset to 1), pull-up (raised by one) and onResume. requestBasic separately loads
 * account basics into vo, whose usable balance is passed to the withdraw screen.
 */
package com.rd.gjd.act.account;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rd.gjd.R;
import com.rd.gjd.adapter.WithdrawalRecordAdapter;
import com.rd.gjd.custom.MyActivity;
import com.rd.gjd.tools.AppTools;
import com.rd.gjd.tools.HttpApi;
import com.zenrelor.vo.BaseParam;
import com.zenrelor.vo.BasicVo;
import com.zenrelor.vo.WithdrawalRecordParam;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 提现记录
 *
 */
@SuppressLint("ShowToast")
public class WithdrawalRecordAct extends MyActivity{

	/**全局上下文*/
	private Context context = this;

	/**登录过期对话框*/
	private Dialog overdueDialog = null;
	/** 上下文 */
	private Context tabContext;

	/**
	 * Both buttons get a myclick handler, which tells them apart by view id.
	 */
	private TextView tv_withdraw , tv_recharge;
	/**数据列表**/
	private PullToRefreshListView listView;
	private WithdrawalRecordAdapter listViewAdapter;
	/**
	 * listItems is given to the adapter at construction; setData changes it in place and then
	 * calls notifyDataSetChanged.
	 */
	private List<WithdrawalRecordParam> listItems;
	/**
	 * One-based page number sent with every list request.
	 */
	private int page = 1;
	/**
	 * Starts as an empty BasicVo, so the withdraw click has an object to read before requestBasic
	 * has succeeded.
	 */
	private BasicVo vo =new BasicVo();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_withdrawal_record);
		// Inside LogTabAct dialogs go on the tab host; opened alone (UseableBalanceAct) there is no parent.
		tabContext = getParent() != null ? getParent() : this;
		initView();
		initList();
		request();
	}

	private void initView() {
		tv_withdraw = (TextView)findViewById(R.id.tv_withdraw);
		tv_recharge = (TextView)findViewById(R.id.tv_recharge);
		tv_withdraw.setOnClickListener(new myclick());
		tv_recharge.setOnClickListener(new myclick());

	}

	private void initList(){
		listView=(PullToRefreshListView) findViewById(R.id.listview);

		// BOTH lets a pull-down reload from page 1 and a pull-up fetch the next page.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1 ;
				request();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				page ++;
				request();
			}
		});

		listItems = new ArrayList<WithdrawalRecordParam>();
		listViewAdapter = new WithdrawalRecordAdapter(this, listItems);
		listView.setAdapter(listViewAdapter);
	}

	private void request(){
		if(!AppTools.hasInternet(context)){
			Toast.makeText(context, getString(R.string.network_err), 3000).show();
			// No request is sent: the pull ends here, and a pull up gives back the page it raised.
			if(listView.isRefreshing()){
				listView.onRefreshComplete();
				if(page > 1){
					page--;
				}
			}
		}else{
			initArray();
			// Names and values are appended in step, so each entry of param lines up with the same
			// index of value.
			param.add("oauth_token");
			value.add(myApp.getUseInfoVo().getOauth_token());
			param.add("uid");
			value.add(myApp.getUseInfoVo().getUid());

			param.add("page");
			value.add(String.valueOf(page));
			HttpApi.generalRequest(BaseParam.URL_WITHDRAWAL, new HttpApi.HttpRequestListener<String>() {
				@Override
				public void requestListener(String result) {
					try{
						AppTools.debug("cash", result);
						// The refresh indicator is stopped before parsing, so a bad response still
						// ends the pull.
						if(listView.isRefreshing()){
							listView.onRefreshComplete();
						}
						// With localData set, the server reply is ignored and an asset file's JSON
						// is parsed instead.
						if(BaseParam.localData){
							result = getFromAssets("local_ withdraw_list.json");
						}
						JSONObject jsonObject = new JSONObject(result);
						int resCode = jsonObject.optInt("res_code");
						// res_code 1 means success; codes other than 0, 1, 3, 4 and 5 show nothing
						// at all.
						if(resCode==1){
							JSONArray jsonArray= jsonObject.getJSONArray("cash_list");
							List<WithdrawalRecordParam> records =new ArrayList<WithdrawalRecordParam>();
							for(int i=0;i<jsonArray.length();i++)
							{
								JSONObject object = jsonArray.getJSONObject(i);
								Gson gson = new Gson();
								WithdrawalRecordParam record = gson.fromJson(object.toString(), WithdrawalRecordParam.class);
								records.add(record);
							}
							setData(records);
						}else if(resCode == 3){
							// Code 3 runs requestRefresh and then repeats this request with the
							// same page.
							requestRefresh(context,new RefreshListener() {
								@Override
								public void refreshListener() {
									request();
								}
							});
						}else if(resCode == 4){
							// The dialog is built on tabContext, so it attaches to the tab host
							// when there is one.
							overdueDialog = dia.getOverdueDialog(tabContext);
							overdueDialog.show();
						}else if(resCode == 5){
							Toast.makeText(context, getString(R.string.no_data), 3000).show();
						}else if(resCode == 0){
							Toast.makeText(context, jsonObject.getString("res_msg"), 3000).show();
						}
					}catch(Exception e){
						// Invalid JSON or a missing cash_list lands here and shows the generic
						// network error.
						e.printStackTrace();
						Toast.makeText(context, getString(R.string.http_err), 3000).show();
					}
				}
			}, param, value, true, true);
		}
	}
	/**
	 * 设置数据
	 */
	private void setData(List<WithdrawalRecordParam> records){
		// Page 1 replaces the list: a reload giving 8 records leaves 8 rows, while page 2 giving 8
		// more leaves 16.
		if(page == 1){
			listItems.clear();
		}
		for(WithdrawalRecordParam record : records){
			listItems.add(record);
		}
		listViewAdapter.notifyDataSetChanged();
	}



	/**
	 * Loads the account fields detail, bank_num and treasure into vo; unlike request, it has no
	 * list refresh to end.
	 */
	private void requestBasic(){
		if(!AppTools.hasInternet(context)){
			Toast.makeText(context, getString(R.string.network_err), 3000).show();
		}else{

			initArray();

			param.add("oauth_token");
			value.add(myApp.getUseInfoVo().getOauth_token());
			param.add("uid");
			value.add(myApp.getUseInfoVo().getUid());
			param.add("fields");
			value.add("detail,bank_num,treasure");

			HttpApi.generalRequest("account/basic.html", new HttpApi.HttpRequestListener<String>() {

				@Override
				public void requestListener(String result) {
					try{
						JSONObject rootObject = new JSONObject(result);
						int resCode = rootObject.optInt("res_code");
						if(resCode == 1){
							Gson gson = new Gson();
							// The whole response is mapped onto BasicVo, replacing the empty
							// default.
							vo = gson.fromJson(result, BasicVo.class);
						}else if(resCode == 3){
							requestRefresh(context,new RefreshListener() {
								@Override
								public void refreshListener() {
									requestBasic();
								}
							});
						}else if(resCode == 0){
							String msg = rootObject.getString("res_msg");
							// When checkStringNoNull returns false for the server message, the
							// generic error text is shown instead.
							if(!AppTools.checkStringNoNull(msg)){
								msg = getString(R.string.http_err);
							}
							Toast.makeText(context,msg, 3000).show();
						}
					}catch(Exception e){
						e.printStackTrace();
						Toast.makeText(context, getString(R.string.http_err), 3000).show();
					}
				}
			}, param , value, true, true);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads from page 1 on every resume, so the list is replaced rather than given the current
		// page a second time, and the account basics for the withdraw button. Since onResume follows
		// onCreate, the first display sends two list requests.
		page = 1;
		request();
		requestBasic();
	}
	private class myclick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.tv_withdraw:
					Intent i = new Intent(context , WithdrawalAct.class);
					// Passes the usable balance from vo; before requestBasic succeeds, this is
					// whatever the empty BasicVo returns.
					i.putExtra("usemoney", vo.getAcc_usemoney());
					startActivity(i);
					break;
				case R.id.tv_recharge:
					startActivity(new Intent(context , RechargeAct.class));
					break;
			}
		}
	}

}
