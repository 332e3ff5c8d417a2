/*
 * Shows a paged list of the user's fund log entries, fetched from "sitelog/log.html", with month
 * headers between rows. Pulling down reloads page 1 and pulling up requests the next page. Both
 * gestures go through startRequset, which sends the token, uid and the current page number. Its
 * callback parses "cashlog_list" with Gson into LogFundVo objects and passes them to setDate,
 * which either replaces or extends the shared lists field. The LogFund adapter reads lists
 * directly and compares each row with the previous one to decide whether to show a year/month
 * header.
 */
package com.rd.gjd.act.account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.zenrelor.vo.LogFundVo;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ShowToast")
public class ExchangeRecard extends MyActivity {

	private Context context = this;
	private PullToRefreshListView listView;
	private LogFund adapter;
	private final String TAG = "TenderAct";
	/**
	 * Backing data for the adapter; it keeps accumulating rows across pages until a page-1 reload
	 * clears it.
	 */
	private List<LogFundVo> lists = new ArrayList<LogFundVo>();
	/**
	 * One-based page number sent with every request. Pull-down resets it to 1 and pull-up
	 * increments it, and setDate reads it to choose between replacing and appending.
	 */
	private int page = 1;
	private int prouctId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_exchange);
		// Becomes -1 when the intent carries no such extra.
		prouctId = getIntent().getIntExtra(
				BaseParam.ACT_INTENT_PARAM_PROUCTID, -1);
		initBarView();
		initView();
		startRequset();
	}

	private void initBarView() {
		ImageView btn_left = (ImageView) findViewById(R.id.actionbar_btn_left);
		btn_left.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.actionbar_btn_left));
		btn_left.setVisibility(View.VISIBLE);
		TextView tv_barname = (TextView) findViewById(R.id.actionbar_tv_name);
		tv_barname.setText(getString(R.string.fragment_fund1));
		TextView tv_left = (TextView) findViewById(R.id.actionbar_tv_left);
		tv_left.setVisibility(View.VISIBLE);
		tv_left.setText(getString(R.string.act_return));
	}

	private void initView() {
		listView = (PullToRefreshListView) findViewById(R.id.tenderlist);
		// BOTH enables the pull-down and pull-up gestures, which map to the two callbacks below.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				page = 1;
				startRequset();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// Incremented before the request so that it asks for the following page; because
				// page is no longer 1, setDate appends the results.
				page++;
				startRequset();
			}

		});
		adapter = new LogFund();
		listView.setAdapter(adapter);
	}

	private void startRequset() {
		initArray();
		// param and value are parallel lists, so each name must be added immediately before its
		// own value to keep the indexes paired.
		param.add("oauth_token");
		value.add(myApp.getUseInfoVo().getOauth_token());
		param.add("uid");
		value.add(myApp.getUseInfoVo().getUid());
		param.add("page");
		value.add(String.valueOf(page));

		progressDialog = dia.getLoginDialog(context,
				getString(R.string.dialog_msg));
		progressDialog.show();
		HttpApi.generalRequest("sitelog/log.html",
				new HttpApi.HttpRequestListener<String>() {
					@Override
					public void requestListener(String result) {

						AppTools.debug(TAG, result);
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}

						try {
							// The pull indicator is ended before parsing, so a parse failure below
							// does not leave the spinner running.
							if (listView.isRefreshing()) {
								listView.onRefreshComplete();
							}
							JSONObject rootJson = new JSONObject(result);
							JSONArray array = rootJson
									.getJSONArray("cashlog_list");
							// Only a present, non-empty "cashlog_list" changes the data; otherwise
							// a no-data toast appears and the rows already shown stay in place.
							if (AppTools.checkJson(rootJson, "cashlog_list")
									&& array.length() > 0) {
								List<LogFundVo> list = new ArrayList<LogFundVo>();
								list.clear();

								Gson gson = new Gson();
								for (int i = 0; i < array.length(); i++) {
									// Each array element is turned back into JSON text and mapped
									// onto LogFundVo by Gson.
									LogFundVo vo = gson.fromJson(array.get(i)
											.toString(), LogFundVo.class);
									list.add(vo);
								}
								setDate(list);
								adapter.notifyDataSetChanged();
							} else {
								Toast.makeText(
										context,
										getResources().getString(
												R.string.no_data), 3000).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(context,
									getString(R.string.http_err), 3000).show();
						}

					}
				}, param, value, true, true);


	}

	/**
	 * Page 1 replaces the contents and any later page appends. For example, 10 existing rows plus
	 * a page-2 result of 10 items gives 20 rows.
	 */
	public void setDate(List<LogFundVo> list) {// 刷新数据
		if (page == 1) {// 下拉刷新,清空数据;
			lists.clear();

		}
		for (LogFundVo log : list) {

			lists.add(log);
		}

		adapter.notifyDataSetChanged();
	}

	protected class LogFund extends BaseAdapter {

		@Override
		public int getCount() {
			return lists.size();
		}

		@Override
		public Object getItem(int position) {
			return lists.get(position);

		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled row views carry their ViewHolder in the tag, so findViewById runs only when
			// a row is first inflated.
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = factory.inflate(
						R.layout.list_exchange_rescode, null);
				holder.tv_due_earn = (TextView) convertView
						.findViewById(R.id.exchange_tv_due_earn);
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.exchange_tv_time);
				holder.tv_earnmoney = (TextView) convertView
						.findViewById(R.id.exchange_tv_earnmoney);
				holder.tv_year = (TextView) convertView
						.findViewById(R.id.tv_year);
				holder.ll = (LinearLayout) convertView.findViewById(R.id.ll);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (lists.size() > 0) {
				LogFundVo vo = lists.get(position);

				DecimalFormat df = new DecimalFormat("0.00");

				holder.tv_due_earn.setText(vo.getType());
				// A symbol of "+" shows a plus sign and any other symbol shows a minus. The money
				// string is parsed as a double and given two decimals, so "12.5" becomes "+12.50".
				// A non-numeric money string throws NumberFormatException.
				if (vo.getSymbol().equals("+")) {
					holder.tv_earnmoney.setText("+"
							+ df.format(Double.valueOf(vo.getMoney())));
				} else {
					holder.tv_earnmoney.setText("-"
							+ df.format(Double.valueOf(vo.getMoney())));
				}
				holder.tv_time.setText(AppTools.timestampToDate7(vo.getAddtime()));// 时间
				String year = AppTools.timestampToDate9(vo.getAddtime());// 取出年
				String month = AppTools.timestampToDate10(vo.getAddtime());// 取出月
				// A header appears on the first row and on every row whose year or month differs
				// from the row above it. For months March, March, February, headers show on rows 0
				// and 2, so each month gets a single header only when the rows are ordered by
				// time.
				if (position == 0) {
					holder.ll.setVisibility(View.VISIBLE);
					holder.tv_year.setText(year + "年" + month + "月");
				} else {
					LogFundVo volast = lists.get(position - 1);
					String yearlast = AppTools.timestampToDate9(volast
							.getAddtime());
					String monthlast = AppTools.timestampToDate10(volast
							.getAddtime());
					if (year.equals(yearlast) && month.equals(monthlast)) {
						// GONE has to be set explicitly because a recycled view may still be
						// VISIBLE from an earlier row.
						holder.ll.setVisibility(View.GONE);

					} else {
						holder.ll.setVisibility(View.VISIBLE);
						holder.tv_year.setText(year + "年" + month + "月");

					}
				}

			}
			return convertView;
		}

		protected class ViewHolder {
			TextView tv_due_earn, tv_time, tv_earnmoney, tv_year;
			LinearLayout ll;
		}

	}
}
