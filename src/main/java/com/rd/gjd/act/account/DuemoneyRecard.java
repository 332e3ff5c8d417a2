/*
 * Shows a paged, pull-to-refresh list of the logged-in user's collection records with status 0,
 * loaded from the server. A pull down or onResume sets page to 1 and a pull up raises it.
 * requestCollectionList then sends that page with the user's token and uid, and its callback turns
 * the collection_list array into CollectedVo objects for setData. setData replaces the shared list
 * on page 1 and appends to it otherwise, then notifies NoticeAdapter, which draws each record's
 * name, capital, interest and repay time. The page counter and the list are fields shared by the
 * listeners, the callback and the adapter.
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

@SuppressLint("ShowToast")
public class DuemoneyRecard extends MyActivity {
	private Context context=this;
	
	/**
	 * Last record parsed by the response callback; setData reads it after the list has been
	 * updated.
	 */
	private CollectedVo vo;

	private PullToRefreshListView listView;

	private final String TAG = "TenderAct";

	/**
	 * Backing list that NoticeAdapter reads directly, so every change must be followed by
	 * notifyDataSetChanged, as setData does.
	 */
	private List<CollectedVo> list = new ArrayList<CollectedVo>();
	
	private NoticeAdapter adapter ;
	
	/**
	 * 1-based page sent with each request; a pull up raises it, while a pull down and onResume
	 * reset it to 1.
	 */
	private int page=1;
	
	private int id=0,borrowId,prouctId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_financing);
		// Defaults to -1 when the starting intent carries no product id.
		prouctId=this.getIntent().getIntExtra(BaseParam.ACT_INTENT_PARAM_PROUCTID, -1);
		initListView();
	}
	
	@SuppressWarnings("unchecked")
	private void initListView() {
		listView = (PullToRefreshListView) findViewById(R.id.tenderlist);
		// BOTH turns on both pull directions: down reloads the first page, up fetches the next
		// one.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		adapter = new NoticeAdapter();
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			/**
			 * 下拉加载数据
			 */
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				page = 1;
				requestCollectionList();
			}

			/**
			 * 上拉加载数据
			 */
			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// Raised before the request so it asks for the following page, e.g. 2 becomes 3,
				// which setData then appends.
				page++;
				requestCollectionList();
			}
		});

	}
	
	/**
	 * 获取待收列表
	 */
	@SuppressWarnings("unchecked")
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
			// Names go into param and their values into value in the same order, so each pair must
			// be added together.
			initArray();
			param.add("oauth_token");
			value.add(myApp.getUseInfoVo().getOauth_token());
			param.add("uid");
			value.add(myApp.getUseInfoVo().getUid());
			param.add("page");
			value.add(String.valueOf(page));
			// Status 0 is the only filter sent, so only records with that status are asked for.
			param.add("status");
			value.add(String.valueOf(0));

			progressDialog = dia.getLoginDialog(context,
					getString(R.string.dialog_msg));
			progressDialog.show();
			HttpApi.generalRequest("sitelog/collectionlist.html", new HttpApi.HttpRequestListener<String>() {
						@Override
						public void requestListener(String result) {
							AppTools.debug(TAG, "result123456789 " + result);
							// The dialog and the pull header are ended before parsing, so they
							// close even when parsing throws.
							if (progressDialog != null && progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							if (listView.isRefreshing()) {
								listView.onRefreshComplete();
							}
							try {
								JSONObject rootObject = new JSONObject(result);
								AppTools.debug(TAG, "1111111111111");
								// The array is read before res_code is checked; getJSONArray
								// throws when the key is absent or not an array, which lands in
								// the catch below.
								JSONArray array = rootObject.getJSONArray("collection_list");
								AppTools.debug(TAG, "array" + array.length());
								int resCode = rootObject.optInt("res_code");
								List<CollectedVo> collectedVos = new ArrayList<CollectedVo>();
								if (resCode == 1) {
									for (int i = 0; i < array.length(); i++) {
										// Gson fills each CollectedVo from the element's JSON by
										// field name.
										Gson gson = new Gson();
										vo = gson.fromJson(array.get(i).toString(),CollectedVo.class);
										collectedVos.add(vo);
									}
									setData(collectedVos);
								}  else if (resCode==5) {
									Toast.makeText(context, getString(R.string.no_data), 3000).show();
								}
							} catch (Exception e) {
								// Malformed JSON or a missing array shows the HTTP error toast and
								// leaves the list unchanged.
								e.printStackTrace();
								Toast.makeText(context, getString(R.string.http_err), 3000).show();
							}
						}

					}, param, value, true, false);
		}
	}
	
	private void setData(List<CollectedVo> collectedVos){
		// An empty batch still goes on: on page 1 the list is cleared below, so the screen ends up
		// empty.
		if (collectedVos.size()==0) {
			Toast.makeText(context, getString(R.string.no_data), 3000).show();
		}
		// Page 1 replaces the rows and later pages append, e.g. 10 rows from page 1 plus 10 from
		// page 2 give 20.
		if (page == 1) {
			list.clear();  
		}
		for (CollectedVo vo : collectedVos) {
			list.add(vo);
		}
		adapter.notifyDataSetChanged();
		// This vo is the field, left as the last record the callback parsed.
		if (vo != null) {
			id=vo.getTender_id();
			borrowId=vo.getBorrow_id();
		}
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
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated only when no recycled view is passed in; its holder is stored as
			// the tag, so reused rows skip findViewById.
			if (null == convertView) {
				holder = new ViewHolder();
				convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_financing, null);
				holder.tv_title = (TextView)convertView.findViewById(R.id.list_financing_title);
				holder.tv_money= (TextView)convertView.findViewById(R.id.list_financing_invest_money);
				holder.tv_earn= (TextView)convertView.findViewById(R.id.list_financing_earn);
				holder.tv_addtime= (TextView)convertView.findViewById(R.id.list_financing_time);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The guard keeps list.get from running while the list is empty.
			if (list.size() > 0) {
				CollectedVo vo = list.get(position);
				
				holder.tv_title.setText(list.get(position).getBorrow_name());
				holder.tv_money.setText(AppTools.textMoney(vo.getCapital()));
				// Interest is shown with a leading "+".
				holder.tv_earn.setText("+" + vo.getInterest());
				holder.tv_addtime.setText(AppTools.timestampToDate1(vo.getRepay_time()));
			}
			return convertView;
		}

		protected class ViewHolder {
			TextView tv_title,tv_money,tv_earn,tv_addtime;

		}

	}
	
	

	@Override
	protected void onResume() {
		super.onResume();
		// Back on the screen the list reloads from page 1, which replaces it; the current page again
		// would be appended a second time.
		page = 1;
		// onResume also runs right after onCreate, so this is the screen's first load too.
		requestCollectionList();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
