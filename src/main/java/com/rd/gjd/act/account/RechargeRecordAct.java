/*
 * Shows the signed-in user's recharge records as a paged pull-to-refresh list, with buttons that
 * open the recharge and withdraw screens. request() posts the token, uid and page counter, turns
 * each recharge_list entry into a RechargeRecordParam with Gson and hands the batch to setData.
 * setData replaces listItems on page 1 and appends on later pages, then notifies the adapter.
 * requestBasic() fills vo from account/basic so the withdraw button can pass on the usable
 * balance. On first show, onCreate and onResume each send a page-1 list request, and because both
 * replies replace the rows, the list is not duplicated.
 */
package com.rd.gjd.act.account;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rd.gjd.R;
import com.rd.gjd.custom.MyActivity;
import com.rd.gjd.tools.AppTools;
import com.rd.gjd.tools.HttpApi;
import com.zenrelor.vo.BaseParam;
import com.zenrelor.vo.BasicVo;
import com.zenrelor.vo.RechargeRecordParam;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** 我的账户--充值记录 */
@SuppressLint("ShowToast")
public class RechargeRecordAct extends MyActivity {
	private Context context = this;
	private ImageView backBtn;
	private RelativeLayout barRl;
	private RechargeRecordAdapter listViewAdapter;
	private Dialog overdueDialog = null;
	/**
	 * Backing rows for the adapter, read by position in getView; only setData changes this list.
	 */
	private List<RechargeRecordParam> listItems = new ArrayList<RechargeRecordParam>();
	private TextView tv_withdraw, tv_recharge;
	private View view;
	private TextView titleTv, left;
	private PullToRefreshListView listView;
	/**
	 * One-based page sent to the server; pull down and onResume set it to 1, and pull up raises it
	 * before the request goes out, e.g. with page 2 loaded a pull up sends page=3 and its rows are
	 * appended.
	 */
	private int page = 1;
	/**
	 * Filled only by a res_code 1 reply from account/basic (asked for on every resume). Until then
	 * the withdraw button sends the value of a freshly built BasicVo.
	 */
	private BasicVo vo = new BasicVo();
	private Context tabContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.include_pull_listview);
		// initView must run first, because initList reads tv_recharge for its focus log and would
		// throw a NullPointerException while that field is still null.
		initView();
		initList();
		request();
	}

	private void initView() {
		tv_withdraw = (TextView) findViewById(R.id.tv_withdraw);
		tv_recharge = (TextView) findViewById(R.id.tv_recharge);
		tv_withdraw.setOnClickListener(new myclick());
		tv_recharge.setOnClickListener(new myclick());
	}

	private void initList() {
		listView = (PullToRefreshListView) findViewById(R.id.listview);
		// BOTH enables pull down and pull up, which reach onPullDownToRefresh and
		// onPullUpToRefresh below.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		System.out.println("lISTVIEW focus : "+listView.isFocusable()+"TextView focu : "+tv_recharge.isFocusable());
		listViewAdapter = new RechargeRecordAdapter();
		listView.setAdapter(listViewAdapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Resetting to 1 makes setData clear the list, so a pull down replaces the rows
				// instead of adding to them.
				page = 1;
				request();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				page++;
				request();
			}
		});
	}

	/**
	 * Sends oauth_token, uid and page. res_code 1 adds rows, 3 refreshes the token and repeats
	 * this request, 4 shows the overdue dialog, 5 and 0 show a toast. With no network only a toast
	 * is shown, a pull ends and a pull up gives back the page it raised.
	 */
	private void request() {
		if (!AppTools.hasInternet(context)) {
			Toast.makeText(context, getString(R.string.network_err), 3000).show();
			if (listView.isRefreshing()) {
				listView.onRefreshComplete();
				// This check keeps a failed first page at 1, so the counter never drops below 1.
				if (page > 1) {
					page--;
				}
			}
		} else {
			// param and value are filled as parallel lists, the i-th name pairing with the i-th
			// value, and both are handed to generalRequest together.
			initArray();
			param.add("oauth_token");
			value.add(myApp.getUseInfoVo().getOauth_token());
			param.add("uid");
			value.add(myApp.getUseInfoVo().getUid());
			param.add("page");
			value.add(String.valueOf(page));// 页数
			HttpApi.generalRequest(BaseParam.URL_RechargeRecord, new HttpApi.HttpRequestListener<String>() {
				@Override
				public void requestListener(String result) {
					try {
						// Stopping the spinner before parsing means it ends even when the reply is
						// not valid JSON and the catch below runs.
						if (listView.isRefreshing()) {
							listView.onRefreshComplete();
						}
						AppTools.debug("recharge_list", result);
						JSONObject jsonObject = new JSONObject(result);
						// optInt yields 0 when res_code is missing or not numeric, which sends
						// such replies into the res_code 0 branch.
						int resCode = jsonObject.optInt("res_code");

						if (resCode == 1) {
							// getJSONArray throws when recharge_list is absent, so a res_code 1
							// reply without it ends in the http_err toast rather than an empty
							// list.
							JSONArray jsonArray = jsonObject.getJSONArray("recharge_list");
							List<RechargeRecordParam> records = new ArrayList<RechargeRecordParam>();
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject object = jsonArray.getJSONObject(i);
								Gson gson = new Gson();
								// Each entry is written back to a string and then parsed by Gson
								// into the record type.
								RechargeRecordParam record = gson.fromJson(object.toString(), RechargeRecordParam.class);
								records.add(record);
							}
							setData(records);
						} else if (resCode == 3) {
							requestRefresh(context, new RefreshListener() {
								@Override
								public void refreshListener() {
									// Calling request() again rebuilds the parameters, so it sends
									// whatever token myApp holds after the refresh, with the same
									// page.
									request();
								}
							});
						} else if (resCode == 4) {
							// Inside LogTabAct the dialog goes on the tab host; opened alone there is no parent.
							overdueDialog = dia.getOverdueDialog(getParent() != null ? getParent() : context);
							overdueDialog.show();
						} else if (resCode == 5) {
							// 没数据
							Toast.makeText(context, getString(R.string.no_data), 3000).show();

						} else if (resCode == 0) {
							// getString throws if res_msg is missing, so a res_code 0 reply
							// without a message ends in the catch and its http_err toast.
							Toast.makeText(context, jsonObject.getString("res_msg"), 3000).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(context, getString(R.string.http_err), 3000).show();
					}
				}
			}, param, value, true, true);
		}

	}

	/**
	 * Empty replies still reach the page check: an empty page 1 empties the list and shows
	 * no_data, while an empty page 3 shows no_data and keeps the rows already shown.
	 */
	private void setData(List<RechargeRecordParam> records) {
		if (records.size() == 0) {
			Toast.makeText(context, getString(R.string.no_data), 3000).show();
		}
		if (page == 1) {
			listItems.clear();
		}
		for (RechargeRecordParam record : records) {
			listItems.add(record);
		}
		listViewAdapter.notifyDataSetChanged();
	}

	/**
	 * Unlike request() this has no res_code 4 or 5 branch, so those codes, like any other unlisted
	 * one, leave vo as it was and show no message.
	 */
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
			HttpApi.generalRequest("account/basic.html", new HttpApi.HttpRequestListener<String>() {
				@Override
				public void requestListener(String result) {
					try {
						JSONObject rootObject = new JSONObject(result);
						int resCode = rootObject.optInt("res_code");
						if (resCode == 1) {
							Gson gson = new Gson();
							// The whole reply, not a nested object, is mapped onto BasicVo and
							// replaces vo, which the withdraw click reads when it fires.
							vo = gson.fromJson(result, BasicVo.class);
						} else if (resCode == 3) {
							requestRefresh(context, new RefreshListener() {
								@Override
								public void refreshListener() {
									requestBasic();
								}
							});
						} else if (resCode == 0) {
							String resMsg = rootObject.getString("res_msg");
							// A blank message falls back to the generic http_err text.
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

	/**
	 * Requests the list again from page 1, which replaces what is listed (the current page again
	 * would be appended a second time), and the account basics for the withdraw button.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		page = 1;
		request();
		requestBasic();
	}

	/**
	 * Draws listItems row by row; getCount is its only size source, so any change to listItems
	 * must be followed by notifyDataSetChanged, as setData does.
	 */
	public class RechargeRecordAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listItems.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = new ViewHolder();
			// Rows are inflated only when there is no recycled view; a recycled view brings its
			// holder back through the tag set here.
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(), R.layout.list_recharge_record, null);
				holder.tv_rechargeTitle = (TextView) convertView.findViewById(R.id.list_tv_rechargeTitle);
				holder.tv_rechargeMoney = (TextView) convertView.findViewById(R.id.list_tv_rechargeMoney);
				holder.tv_rechargetime = (TextView) convertView.findViewById(R.id.list_tv_rechargetime);
				holder.iv_rechargestatusImage = (ImageView) convertView.findViewById(R.id.list_iv_rechargestatusImage);
				holder.tv_rechargestatusZhi = (TextView) convertView.findViewById(R.id.list_tv_rechargestatusZhi);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			RechargeRecordParam vo = listItems.get(position);
			if (listItems.size() > 0) {
				// type is compared as a string, and the values 1, 2 and 3 pick the three title
				// texts.
				if (vo.getType().equals("1")) {
					holder.tv_rechargeTitle.setText("网上充值");
				} else if (vo.getType().equals("2")) {
					holder.tv_rechargeTitle.setText("线下充值");

				} else if (vo.getType().equals("3")) {
					holder.tv_rechargeTitle.setText("后台充值");
				}
				holder.tv_rechargeMoney.setText(AppTools.textMoney(vo.getMoney()));
				holder.tv_rechargetime.setText(AppTools.timestampToDate7(vo.getAddtime()));

				// status is numeric: 1 success, 2 failure and 0 under review, each setting a
				// matching icon and label.
				if (vo.getStatus() == 1) {
					holder.iv_rechargestatusImage.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.recharge_succeed));
					holder.tv_rechargestatusZhi.setText("充值成功");

				} else if (vo.getStatus() == 2) {

					holder.iv_rechargestatusImage.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.recharge_failed));
					holder.tv_rechargestatusZhi.setText("充值失败");
				} else if (vo.getStatus() == 0) {
					holder.iv_rechargestatusImage.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.recharge_auditing));
					holder.tv_rechargestatusZhi.setText("审核中");

				}
			}
			return convertView;
		}
		public class ViewHolder {
			ImageView iv_rechargestatusImage;
			TextView tv_rechargeTitle, tv_rechargeMoney, tv_rechargetime, tv_rechargestatusZhi;
		}

	}
	/**
	 * One class serves both buttons, telling them apart by view id.
	 */
	private class myclick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Log.d("Onclick", v.getId() + "");

			switch (v.getId()) {
			case R.id.tv_withdraw:
				Intent i = new Intent(context, WithdrawalAct.class);
				// The balance is taken from vo at click time, so it reflects the latest successful
				// account/basic reply.
				i.putExtra("usemoney", vo.getAcc_usemoney());
				startActivity(i);
				break;
			case R.id.tv_recharge:
				Intent intent = new Intent(context, RechargeAct.class);
				startActivity(intent);
				break;
			default:
				break;
			}

		}
	}

}
