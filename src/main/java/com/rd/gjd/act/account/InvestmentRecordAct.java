/*
 * Shows the user's investment records in a pull-to-refresh list that pages through server results.
 * onCreate sets the layout, sends the first request and then builds the list view and its adapter
 * over the shared listItems. Pulling down resets page to 1 and pulling up increments it, and each
 * pull calls request. request posts the token, uid and page; on res_code 1 it turns tender_list
 * into records with Gson and hands them to setData, which replaces or extends listItems and
 * notifies the adapter.
 */
package com.rd.gjd.act.account;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rd.gjd.R;
import com.rd.gjd.adapter.InvestmentRecordAdapter;
import com.rd.gjd.custom.MyActivity;
import com.rd.gjd.tools.AppTools;
import com.rd.gjd.tools.HttpApi;
import com.zenrelor.vo.BaseParam;
import com.zenrelor.vo.InvestmentRecordParam;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//投资记录
@SuppressLint("ShowToast")
public class InvestmentRecordAct extends MyActivity {

	private ImageView backBtn;
	private TextView left, titleTv;
	private RelativeLayout barRl;
	private Context context = this, tabContext;
	private List<InvestmentRecordParam> listItems;
	private InvestmentRecordAdapter listViewAdapter;
	private PullToRefreshListView listView;
	private Dialog overdueDialog = null;
	/**
	 * 1-based page number sent with each request; setData also reads it to decide whether results
	 * replace the list or are added after it.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_investment_record);
		initView();
		request();
		initList();
	}

	private void initView() {
	getIntent().getIntExtra("value", 0);
	// The activity itself becomes the context later passed to the overdue dialog.
	tabContext = context;
	}
	private void initList() {
		listView = (PullToRefreshListView) findViewById(R.id.listview);
		// BOTH turns on both pulls: down reloads from page 1, up fetches the next page.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				page = 1;
				request();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				page++;
				request();
			}

		});
		// The adapter is given this same list object, so setData only clears it and adds to it and
		// never assigns a new list.
		listItems = new ArrayList<InvestmentRecordParam>();
		listViewAdapter = new InvestmentRecordAdapter(this, listItems);
		listView.setAdapter(listViewAdapter);
	}

	private void request() {
		if (!AppTools.hasInternet(context)) {
			Toast.makeText(context, getString(R.string.network_err), 3000)
					.show();
			// No request is sent: the pull ends here, and a pull up gives back the page it raised.
			// (onCreate calls this before initList sets listView.)
			if (listView != null && listView.isRefreshing()) {
				listView.onRefreshComplete();
				if (page > 1) {
					page--;
				}
			}
			return;
		} else {
			initArray();
			// Names and values are added in pairs, so the i-th entry of param goes with the i-th
			// entry of value.
			param.add("oauth_token");
			value.add(myApp.getUseInfoVo().getOauth_token());
			param.add("uid");
			value.add(myApp.getUseInfoVo().getUid());
			param.add("page");
			value.add(String.valueOf(page));

			HttpApi.generalRequest(
					BaseParam.URL_INVESTMENTRECORD1,
					new HttpApi.HttpRequestListener<String>() {

						@Override
						public void requestListener(String result) {
							try {
								// The pull indicator is ended before the result code is looked at,
								// so any reply, including an error code, stops the list from
								// refreshing.
								if (listView.isRefreshing()) {
									listView.onRefreshComplete();
								}
								// When BaseParam.localData is set, the server reply is replaced by
								// the bundled local_invest_list.json asset.
								if (BaseParam.localData) {
									result = getFromAssets("local_invest_list.json");
								}
								AppTools.debug("tender_list", result);
								JSONObject jsonObject = new JSONObject(result);
								int resCode = jsonObject.optInt("res_code");
								// An empty tender_list adds no rows, but on page 1 setData still
								// clears the old ones.
								if (resCode == 1) {
									JSONArray jsonArray = jsonObject
											.getJSONArray("tender_list");
									List<InvestmentRecordParam> records = new ArrayList<InvestmentRecordParam>();
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject object = jsonArray
												.getJSONObject(i);
										Gson gson = new Gson();
										InvestmentRecordParam record = gson
												.fromJson(object.toString(),
														InvestmentRecordParam.class);
										records.add(record);
									}
									setData(records);
								} else if (resCode == 3) {
									// requestRefresh is given a callback that repeats this request
									// with the current page value.
									requestRefresh(context,
											new RefreshListener() {
												@Override
												public void refreshListener() {
													request();
												}
											});
								}
								else if (resCode == 4) {
									overdueDialog = dia
											.getOverdueDialog(tabContext);
									overdueDialog.show();
								}
								else if (resCode == 5) {
									Toast.makeText(context,getString(R.string.no_data), 3000) 
									.show();
								
								}
								else if (resCode == 0) {
									Toast.makeText(
											context,
											jsonObject
													.getString("res_msg"),
											3000).show();

								}
							} catch (Exception e) {
								// Malformed JSON, a missing tender_list or a Gson failure ends
								// here; the list keeps its current items and only the http_err
								// toast is shown.
								e.printStackTrace();
								Toast.makeText(context,
										getString(R.string.http_err), 3000)
										.show();
							}
						}
					}, param, value, true, true);
		}
	}

	private void setData(List<InvestmentRecordParam> records) {
		// After a pull down page is 1, so old rows are cleared first; after two pulls up page is 3
		// and the new records are added after the existing ones.
		if (page == 1) {
			listItems.clear();
		}
		for (InvestmentRecordParam record : records) {
			listItems.add(record);
		}
		listViewAdapter.notifyDataSetChanged();
	}
}
