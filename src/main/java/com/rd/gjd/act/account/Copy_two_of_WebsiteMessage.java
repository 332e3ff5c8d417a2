/*
 * Shows the signed-in user's site messages in a pull-to-refresh list that can be pulled from both
 * ends, and deletes one message or all of them. Pulling down sets page to 1 and pulling up raises
 * it. requestWebMessage then posts the page, uid and token to notice/message.html, and setData
 * replaces or extends the list that the adapter reads directly. The clear button and each row's
 * delete icon set deleted (and, for one row, deletedid), then ask for confirmation in a dialog
 * before empty() posts to notice/delmess.html. A successful delete reloads page 1 instead of
 * editing the list in place.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rd.gjd.R;
import com.rd.gjd.custom.MyActivity;
import com.rd.gjd.tools.AppTools;
import com.rd.gjd.tools.HttpApi;
import com.zenrelor.vo.NoticeVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Copy_two_of_WebsiteMessage extends MyActivity {
	
	private Context context = this;
	private static final String TAG = "HelpCenter";
	private PullToRefreshListView help_list;
	private List<NoticeVo> list = new ArrayList<NoticeVo>();
	private BaseAdapter adapter;
	private int page = 1;
	private String content;
	private Dialog hintDialog;
	// 1 = 删除单条, 2 = 清空全部
	private int deleted = 0;
	/**
	 * Id of the notice whose delete icon was tapped last, sent by empty() when deleted is 1.
	 */
	private int deletedid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_help_center);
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
				deleted = 2;
				empty();
			}
		}, "是否清空列表信息", true);
		hintDialog.show();
	}
	
	/**
	 * Confirms a single delete. deletedid must already have been set by the row's click handler.
	 */
	private void showDeleteDialog() {
		hintDialog = dia.getHintDialog(context, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hintDialog.dismiss();
				deleted = 1;
				empty();
			}
		}, "是否删除本条信息", true);
		hintDialog.show();
	}
	
	/**
	 * Offline, nothing is sent. Otherwise deleted picks the id parameter: 1 sends deletedid, 2
	 * sends "all".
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
			
			if (deleted == 1){
				param.add("id");
				value.add(String.valueOf(deletedid));
            }else if(deleted == 2){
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
						// Success reloads page 1 instead of removing entries locally, so the list
						// follows the server. After a clear, for example, the empty page 1 empties
						// the list.
						if (resCode == 1 ){
							page=1;
							requestWebMessage();						
							AppTools.getToast(context, "操作成功");					
						} else if (resCode == 0) {
							AppTools.getToast(context, "操作失败");
						}
					} catch (Exception e) {
						AppTools.getToast(context, "操作失败");
					}
				}		
			}, param, value, true, false);		
		}
	}
	
	private void initListView() {
		help_list = (PullToRefreshListView) findViewById(R.id.help_list);
		// BOTH enables pulling down and pulling up, which the listener below maps to a reload and
		// to the next page.
		help_list.setMode(PullToRefreshBase.Mode.BOTH);
		adapter = new NoticeAdapter();
		help_list.setAdapter(adapter);
		help_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
				requestWebMessage();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				page++;
				requestWebMessage();
			}
		});
		help_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context, webContent.class);
				// Row positions run one ahead of list indices, so position 1 opens list.get(0).
				intent.putExtra("content", list.get(position - 1).getContent());
				intent.putExtra("title", list.get(position - 1).getTitle());
				intent.putExtra("time", list.get(position - 1).getAddtime());
				startActivity(intent);		
			}
			
		});
	}
	
	private void requestWebMessage() {
		if (!AppTools.hasInternet(context)) {
			Toast.makeText(context, getString(R.string.network_err), Toast.LENGTH_LONG).show();
			// No request is sent: the pull ends here, and a pull up gives back the page it raised.
			if (help_list.isRefreshing()) {
				help_list.onRefreshComplete();
				if (page > 1)
					page--;
			}
		} else {
			initArray();
			param.add("oauth_token");
			value.add(myApp.getUseInfoVo().getOauth_token());
			param.add("uid");
			value.add(myApp.getUseInfoVo().getUid());
							
			param.add("page");
			value.add(String.valueOf(page));
			progressDialog = dia.getLoginDialog(context, getString(R.string.dialog_msg));
			progressDialog.show();
			HttpApi.generalRequest("notice/message.html", new HttpApi.HttpRequestListener<String>() {

				@Override
				public void requestListener(String result) {
					AppTools.debug("HelpCenter", result);
				
					if (progressDialog != null && progressDialog.isShowing())
						progressDialog.dismiss();
					// Ends the pull before parsing, so the indicator stops even when the reply is
					// bad.
					if (help_list.isRefreshing())
						help_list.onRefreshComplete();
			
					try {
						JSONObject rootObject = new JSONObject(result);
						JSONArray array = rootObject.getJSONArray("msgList");
							List<NoticeVo> noticeVos = new ArrayList<NoticeVo>();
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
	 * An empty page still falls through. At page 1 the list is cleared to nothing, which is how a
	 * successful clear-all shows; at a later page nothing is appended and page stays raised, e.g.
	 * an empty page 3 leaves page at 3.
	 */
	private void setData(List<NoticeVo> noticeVos){
			if (noticeVos.size() == 0)
				Toast.makeText(context, getString(R.string.no_data), 3000).show();

		    if (page == 1)
		    	list.clear();	
		    
			for (NoticeVo vo : noticeVos) {
				list.add(vo);
			}
			adapter.notifyDataSetChanged();
	}
	
	private class NoticeAdapter extends BaseAdapter {
		private ViewHolder holder;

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

		/**
		 * position is final so that each row's delete listener, set again on every bind, captures
		 * the index the row is drawn for. A reused row therefore deletes the notice it shows now.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (null == convertView) {
				holder = new ViewHolder();
				convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.copy_listitem_notice, null);
				holder.tv_title = (TextView) convertView.findViewById(R.id.notice_tv_title);
				holder.tv_time = (TextView) convertView.findViewById(R.id.notice_tv_time);
				holder.delete = (ImageView) convertView.findViewById(R.id.listitem_notice_iv_arrow_right);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (list.size() > 0) {
				holder.tv_title.setText(list.get(position).getTitle());
				// addtime is integer-divided by 1000 before formatting, e.g. 2500 becomes 2.
				holder.tv_time.setText(AppTools.timestampToDate7(list.get(position).getAddtime() / 1000L));
				holder.delete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
							
							deletedid = list.get(position).getId();
							showDeleteDialog();					
					}
				});
			}
			
			return convertView;
		}

		private class ViewHolder {
			TextView tv_time;
			TextView tv_title;
			ImageView delete;
		
		}
	}
	
}
