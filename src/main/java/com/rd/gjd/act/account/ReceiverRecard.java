/*
 * Loads the stored user's records from sitelog/collectionlist.html one page at a time and shows
 * them in a pull-to-refresh list. Pulling down resets page to 1 and pulling up raises it; both
 * call requestCollectionList, which parses the response into CollectedVo objects and hands them to
 * setData. setData replaces the shared list on page 1 and appends otherwise, and the adapter reads
 * that list directly, so notifyDataSetChanged after each change keeps the rows in step. Both
 * onCreate and onResume request page 1, so a fresh start sends the first request twice.
 */
package com.rd.gjd.act.account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.zenrelor.vo.CollectedVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 收款记录
 * */
@SuppressLint("ShowToast")
public class ReceiverRecard extends MyActivity {
	private Context context = this;
	private final String TAG = "TenderAct";
	private PullToRefreshListView listView;

	private NoticeAdapter adapter;
	private List<CollectedVo> list = new ArrayList<CollectedVo>();
	/**
	 * One-based page sent to the server; setData reads it to decide between replacing and
	 * appending, so it must still hold the requested page when the answer arrives.
	 */
	private int page = 1;

	private int prouctId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_financing);
		prouctId = getIntent().getIntExtra(
				BaseParam.ACT_INTENT_PARAM_PROUCTID, -1);
		initListView();
		requestCollectionList();

	}

	/**
	 * 初始化控件
	 * */
	private void initListView() {
		listView = (PullToRefreshListView) findViewById(R.id.tenderlist);
		// BOTH enables pull down for a reload and pull up for the next page.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		adapter = new NoticeAdapter();
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				page = 1;
				requestCollectionList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				page++;
				requestCollectionList();
			}

		});
	}

	/**
	 * 请求列表
	 * */
	private void requestCollectionList() {
		if (!AppTools.hasInternet(context)) {
			Toast.makeText(context, getString(R.string.network_err), 3000)
					.show();
			// No request is sent: the pull ends here, and a pull up gives back the page it raised.
			if (listView.isRefreshing()) {
				listView.onRefreshComplete();
				if (page > 1) {
					page--;
				}
			}
		} else {
			initArray();
			param.add("oauth_token");
			value.add(myApp.getUseInfoVo().getOauth_token());
			param.add("uid");
			value.add(myApp.getUseInfoVo().getUid());
			param.add("page");
			value.add(String.valueOf(page));
			param.add("status");
			// The status filter is always sent as 1.
			value.add(String.valueOf(1));
			progressDialog = dia.getLoginDialog(context,
					getString(R.string.dialog_msg));
			progressDialog.show();
			HttpApi.generalRequest("sitelog/collectionlist.html", new HttpApi.HttpRequestListener<String>() {

						@Override
						public void requestListener(String result) {
							AppTools.debug(TAG, "result123456789 " + result);
							if (progressDialog != null
									&& progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							// The pull indicator is stopped before parsing, so it ends even when
							// the body fails to parse.
							if (listView.isRefreshing()) {
								listView.onRefreshComplete();
							}
							try {
								JSONObject rootObject = new JSONObject(result);
								// optInt gives 0 when res_code is absent, while getJSONArray
								// throws when collection_list is absent, which lands in the catch
								// and shows the http_err toast.
								int resCode = rootObject.optInt("res_code");
								JSONArray array = rootObject
										.getJSONArray("collection_list");
								AppTools.debug(TAG, "array" + array.length());
								List<CollectedVo> collectedVos = new ArrayList<CollectedVo>();
								// Code 1 parses every element into the new list; code 5 shows the
								// no-data toast and leaves the list as it was; other codes change
								// nothing.
								if (resCode == 1) {
									for (int i = 0; i < array.length(); i++) {
										Gson gson = new Gson();
										CollectedVo vo = gson.fromJson(array
												.get(i).toString(),
												CollectedVo.class);
										collectedVos.add(vo);
									}
									setData(collectedVos);
								} else if (resCode == 5) {
									Toast.makeText(context,
											getString(R.string.no_data), 3000)
											.show();
								}
							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(context,
										getString(R.string.http_err), 3000)
										.show();
							}
						}
					}, param, value, true, true);
		}
	}

	private void setData(List<CollectedVo> collectedVos) {
		// An empty page still goes through the rest, so an empty page 1 clears the list while an
		// empty later page leaves it unchanged.
		if (collectedVos.size() == 0) {
			Toast.makeText(context, getString(R.string.no_data), 3000).show();
		}
		// Example: page 1 with 10 rows replaces the list with those 10; a pull up to page 2 with
		// 10 more appends them for 20.
		if (page == 1) {
			list.clear();
		}
		for (CollectedVo vo : collectedVos) {
			list.add(vo);
		}
		adapter.notifyDataSetChanged();
	}

	private class NoticeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as its id, since the records carry no id used here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Row views are looked up once when a row is inflated, kept in a holder on the tag,
			// and reused when the list recycles the row.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.list_financing, null);
				holder.tv_title = (TextView) convertView
						.findViewById(R.id.list_financing_title);
				holder.tv_money = (TextView) convertView
						.findViewById(R.id.list_financing_invest_money);
				holder.tv_earn = (TextView) convertView
						.findViewById(R.id.list_financing_earn);
				holder.tv_addtime = (TextView) convertView
						.findViewById(R.id.list_financing_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Rows show the borrow name, capital formatted by AppTools.textMoney, interest with a
			// "+" prefix and repay_time converted by timestampToDate1.
			if (list.size() > 0) {
				CollectedVo vo = list.get(position);
				holder.tv_title.setText(list.get(position).getBorrow_name());
				holder.tv_money.setText(AppTools.textMoney(vo.getCapital()));
				holder.tv_earn.setText("+" + vo.getInterest());
				holder.tv_addtime.setText(AppTools
						.timestampToDate1(vo.getRepay_time()));
			}
			return convertView;
		}

		protected class ViewHolder {

			TextView tv_title;
			TextView tv_money;
			TextView tv_earn;
			TextView tv_addtime;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads from page 1 every time the activity resumes, including right after onCreate, so
		// the list is replaced rather than given the current page a second time.
		page = 1;
		requestCollectionList();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
