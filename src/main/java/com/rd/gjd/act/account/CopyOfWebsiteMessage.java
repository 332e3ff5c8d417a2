/*
 * Shows the signed-in user's site messages as a paged list fetched from notice/message.html, and
 * deletes one message or all of them through notice/delmess.html. onCreate sets up the action bar
 * and the list, then loads page 1. Pull-to-refresh resets page to 1 and load-more raises it, and
 * each reply either replaces or extends the shared list that NoticeAdapter draws. A swipe removal
 * or the clear button sets remove (and, for one row, position and id) before calling empty(),
 * whose success handler reads those same fields to edit the list in place. Each request calls
 * initArray() and then adds its keys to param and its values to value in matching order.
 */
package com.rd.gjd.act.account;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.rd.gjd.R;
import com.rd.gjd.custom.MyActivity;
import com.rd.gjd.tools.AppTools;
import com.rd.gjd.tools.HttpApi;
import com.rd.gjd.view.XListView;
import com.zenrelor.vo.NoticeVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CopyOfWebsiteMessage extends MyActivity implements XListView.IXListViewListener, XListView.RemoveListener,
		AdapterView.OnItemClickListener {
	private Context context = this;
	private static final String TAG = "HelpCenter";
	private XListView help_list;
	private List<NoticeVo> list = new ArrayList<NoticeVo>();
	private List<NoticeVo> noticeVos = new ArrayList<NoticeVo>();
	private BaseAdapter adapter;
	private int page = 1;
	private String content;
	private Dialog hintDialog;
	// 1 = 删除单条, 2 = 清空全部
	private int remove = 0;
	/**
	 * List index of the row a swipe removal targets, read back by empty()'s success handler to
	 * drop that one entry.
	 */
	private int position = 0;
	private int id;// 站内信ID
	/**
	 * True while a load-more is pending, so onLoadMore cannot raise page again until onLoad clears
	 * it.
	 */
	private boolean loadMore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		initBarView();
		initListView();
		requestWebMessage();
	}

	private void initBarView() {
		ImageView btn_left = (ImageView) findViewById(R.id.actionbar_btn_left);
		btn_left.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_btn_left));
		btn_left.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.actionbar_tv_name)).setText("站内信息");
		// 包含按钮
		TextView tv_left = (TextView) findViewById(R.id.actionbar_tv_left);
		tv_left.setVisibility(View.VISIBLE);
		tv_left.setText(getString(R.string.act_return));
		TextView tv_right = (TextView) findViewById(R.id.actionbar_tv_right);
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setText("清空");
		tv_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showEmptyDialog();
			}
		});
	}

	private void showEmptyDialog() {
		hintDialog = dia.getHintDialog(context, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hintDialog.dismiss();
				remove = 2;
				empty();
			}
		}, "是否清空列表信息", true);
		hintDialog.show();
	}

	/**
	 * Offline, nothing is sent and the list stays as it is. Otherwise remove picks the id sent: 1
	 * sends the stored notice id, 2 sends "all".
	 */
	private void empty() {
		if (!AppTools.hasInternet(context))
			Toast.makeText(context, getString(R.string.network_err), 300).show();
		else {
			initArray();
			param.add("uid");
			value.add(myApp.getUseInfoVo().getUid());
			param.add("oauth_token");
			value.add(myApp.getUseInfoVo().getOauth_token());
            if (remove == 1){
			param.add("id");
			value.add(String.valueOf(id));
            }else if(remove == 2){
            param.add("id");
			value.add("all");
            }
			HttpApi.generalRequest("notice/delmess.html", new HttpApi.HttpRequestListener<String>() {

				@Override
				public void requestListener(String result) {
					AppTools.debug("HelpCenter清空列表", result);
					try {
						JSONObject jsonObject = new JSONObject(result);
						int resCode = jsonObject.optInt("res_code");
						// Success edits the local list rather than fetching it again: a clear
						// empties it, and a single delete drops the entry at position, so position
						// must still point at the removed row.
						if (resCode == 1 ) {
							if (remove == 2)
								list.clear();
							else
								list.remove(position);
                            adapter.notifyDataSetChanged();
							AppTools.getToast(context, "删除信息成功");
										
						} else if (resCode == 0) {
							AppTools.getToast(context, "删除信息失败");
						}

					} catch (Exception e) {
						e.printStackTrace();
						AppTools.getToast(context, "删除信息失败");
					}
				}
			}, param, value, true, false);
		}
	}

	/**
	 * Runs on every list response, refresh or load-more, and when no request could be sent, so
	 * both indicators stop and loadMore resets either way.
	 */
	private void onLoad() { 
		loadMore = false;
		help_list.stopRefresh();
		help_list.stopLoadMore();
	}

	private void initListView() {
		help_list = (XListView) findViewById(R.id.help_list);
		help_list.setPullLoadEnable(true);
		help_list.setRemoveListener(this);
		help_list.setOnItemClickListener(this);
		help_list.setXListViewListener(this);
		// The adapter gets this same list object, so the clear, remove and add calls elsewhere,
		// each followed by notifyDataSetChanged, are what update the screen.
		adapter = new NoticeAdapter(list);
		help_list.setAdapter(adapter);

	}

	private void requestWebMessage() {
		if (!AppTools.hasInternet(context)) {
			Toast.makeText(context, getString(R.string.network_err), 3000).show();
			// No request is sent: a load-more gives back the page it raised, and the pulls end here.
			if (loadMore && page > 1)
				page--;
			onLoad();
		} else {
			initArray();
			param.add("oauth_token");
			value.add(myApp.getUseInfoVo().getOauth_token());
			param.add("uid");
			value.add(myApp.getUseInfoVo().getUid());
			// page is sent as it stands: onRefresh sets it to 1 and onLoadMore increments it
			// first, so a second load-more after page 1 asks for page 3.
			param.add("page");
			value.add(String.valueOf(page));
			progressDialog = dia.getLoginDialog(context, getString(R.string.dialog_msg));
			progressDialog.show();
			HttpApi.generalRequest("notice/message.html", new HttpApi.HttpRequestListener<String>() {

				@Override
				public void requestListener(String result) {
					// Runs first, so the pull indicators stop and loadMore resets even when the
					// reply below fails to parse.
					onLoad();
					AppTools.debug("HelpCenter", result);
					if (progressDialog != null && progressDialog.isShowing())
						progressDialog.dismiss();
					try {
						JSONObject rootObject = new JSONObject(result);
						JSONArray array = rootObject.getJSONArray("msgList");
						noticeVos = new ArrayList<NoticeVo>();
						for (int i = 0; i < array.length(); i++) {
							Gson gson = new Gson();
							NoticeVo vo = gson.fromJson(array.get(i).toString(), NoticeVo.class);
							noticeVos.add(vo);
						}
						setData(noticeVos);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, param, value, true, true);
		}
	}

	/**
	 * An empty page leaves the list untouched. Otherwise page 1 replaces the contents and any
	 * later page is appended, e.g. 10 rows plus a 10-row page 2 gives 20.
	 */
	private void setData(List<NoticeVo> noticeVos) {
		if (noticeVos.size() == 0)
			Toast.makeText(context, getString(R.string.no_data), 3000).show();
		else {
			if (page == 1)
				list.clear();

			for (NoticeVo vo : noticeVos) {
				list.add(vo);
			}
			adapter.notifyDataSetChanged();
		}
	}

	private class NoticeAdapter extends BaseAdapter {
		List<NoticeVo> list;
		private ViewHolder holder;

		public NoticeAdapter(List<NoticeVo> list) {
			this.list = list;
		}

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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (null == convertView) {
				holder = new ViewHolder();
				convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.listitem_web, null);
				holder.coating = (TextView) convertView.findViewById(R.id.tv_coating);
				holder.functions = (TextView) convertView.findViewById(R.id.tv_functions);
				holder.tv_title = (TextView) convertView.findViewById(R.id.notice_tv_title);
				holder.tv_time = (TextView) convertView.findViewById(R.id.notice_tv_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (list.size() > 0) {
				holder.tv_title.setText(list.get(position).getTitle());
				// addtime is integer-divided by 1000 before formatting, e.g. 1500 becomes 1.
				holder.tv_time.setText(AppTools.timestampToDate7(list.get(position).getAddtime() / 1000L));
			}
			// Set on every bind because rows are reused, so state left from an earlier row does
			// not carry over.
			holder.coating.setVisibility(View.VISIBLE);
			holder.functions.setClickable(false);
			return convertView;
		}

		private class ViewHolder {
            TextView functions;
			TextView coating;	
			TextView tv_time;
			TextView tv_title;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(context, webContent.class);
		// Row positions run one ahead of list indices, so position 1 opens list.get(0).
		intent.putExtra("content", list.get(position - 1).getContent());
		intent.putExtra("title", list.get(position - 1).getTitle());
		intent.putExtra("time", list.get(position - 1).getAddtime());
		startActivity(intent);
	}

	@Override
	public void removeItem(int position) {	
		// Resets XListView's static slide flag and shows the swiped row's coating again. No
		// confirmation is asked before deleting, unlike the clear button.
		XListView.isSlide = false;
		XListView.itemView.findViewById(R.id.tv_coating).setVisibility(View.VISIBLE);
		// Stores the list index and the notice id for empty() and its success handler, then marks
		// a single delete.
		this.position = position - 1;
		id = list.get(position - 1).getId();
		remove = 1;
		empty();

	}

	@Override
	public void onRefresh() {
		// Deferred 10 ms on the list's message queue. page goes back to 1, so the reply replaces
		// the list.
		help_list.postDelayed(new Runnable() {
			@Override
			public void run() {
				page = 1;
				requestWebMessage();
				AppTools.getToast(context, "刷新");		
				}
		}, 10L);

	}

	@Override
	public void onLoadMore() {
		if (!loadMore) {
			loadMore = true;
			help_list.postDelayed(new Runnable() {
				@Override
				public void run() {
					page++;
					requestWebMessage();
					AppTools.getToast(context, "加载");
				}
			}, 10L);
		}
	}

}
