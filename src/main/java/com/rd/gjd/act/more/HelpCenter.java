/*
 * Shows a paged, pull-to-refresh list of notices fetched from notice/list.html, and opens
 * NoticeContentAct for the tapped one. Every fetch goes through requestNoticList, which sends the
 * shared page counter. A pull-down resets the counter to 1, a pull-up raises it, and a failed or
 * empty reply lowers it again. Parsed items go to setData, which replaces or extends the list
 * field that NoticeAdapter reads and then redraws it. onCreate asks for the first page once the
 * title bar and the list are ready.
 */
package com.rd.gjd.act.more;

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
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rd.gjd.R;
import com.rd.gjd.custom.MyActivity;
import com.rd.gjd.tools.AppTools;
import com.rd.gjd.tools.HttpApi;
import com.zenrelor.vo.BaseParam;
import com.zenrelor.vo.NoticeVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HelpCenter extends MyActivity{
	private static final String TAG="HelpCenter";
	/**
	 * Kept as a field so the anonymous listeners and the adapter can use the activity as their
	 * Context.
	 */
	private Context context=this;
	/**
	 * Rows loaded so far, in page order. setData writes them; the adapter and the click handler
	 * read them.
	 */
	private List<NoticeVo> list=new ArrayList<NoticeVo>();
	private PullToRefreshListView help_list;
	private BaseAdapter adapter;
	/**
	 * Page number sent with the next request. It starts at 1, and every decrement is guarded by
	 * page>1, so it never drops below 1.
	 */
	private int page=1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_help_center);
		initBarView();
		// Must run before the first request, because requestNoticList reads help_list to close its
		// refresh header.
		initListView();
		requestNoticList();
	}

	/**
	 * 标题栏的初始化
	 */
	private void initBarView(){
		ImageView btn_left=(ImageView)findViewById(R.id.actionbar_btn_left);
		btn_left.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_btn_left));
		btn_left.setVisibility(View.VISIBLE);
		//标题的设置
		TextView tv_barname=(TextView)findViewById(R.id.actionbar_tv_name);
		tv_barname.setText(getString(R.string.help_center));
		//左侧标题设置
		TextView tv_left=(TextView)findViewById(R.id.actionbar_tv_left);
		tv_left.setVisibility(View.VISIBLE);
		tv_left.setText(getString(R.string.act_return));
	}

	private void initListView(){
		help_list=(PullToRefreshListView)findViewById(R.id.help_list);
		// BOTH turns on pull-down and pull-up, which feed the two callbacks below.
		help_list.setMode(PullToRefreshBase.Mode.BOTH);
		adapter=new NoticeAdapter();
		help_list.setAdapter(adapter);
		help_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Restarting at page 1 makes setData clear the old rows before adding the reply.
				page=1;
				requestNoticList();
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// Example: from page 2 a pull-up sends page=3. If that reply fails or is empty,
				// the counter returns to 2.
				page++;
				requestNoticList();
			}
		});
		
		help_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent=new Intent(context, NoticeContentAct.class);
				intent.putExtra("type", "cjwt");//常见问题
				//列表带有下拉刷新头部，position需减一
				intent.putExtra(BaseParam.ACT_INTENT_PARAM_NOTICID, list.get(position-1).getId());
				startActivity(intent);
			}
		});
	}
	
	
	private void requestNoticList(){
		if(!AppTools.hasInternet(context)){
			Toast.makeText(context, getString(R.string.network_err), 3000).show();
			// No answer will come: the refresh header is closed here, and a pull-up gives its page back.
			if(help_list.isRefreshing()){
				help_list.onRefreshComplete();
			}
			if(page>1){
				page--;
			}
		}else{
			// Request fields go into param and value in matching order, so each name shares its
			// index with its value.
			initArray();
			param.add("page");
			value.add(String.valueOf(page));
			
			param.add("notice");
			value.add("xszn");//xszn 新手指南，cjwt 常见问题
			// Shown before the call and dismissed in the listener, whatever the reply turns out to
			// be.
			progressDialog = dia.getLoginDialog(context, getString(R.string.dialog_msg));
			progressDialog.show();
			HttpApi.generalRequest("notice/list.html", new HttpApi.HttpRequestListener<String>() {
				
				@Override
				public void requestListener(String result) {
					AppTools.debug(TAG, "result123456789 "+result);
					if(progressDialog!=null&&progressDialog.isShowing()){
						progressDialog.dismiss();
					}
					// The dialog and the refresh header are both closed before parsing, so a bad
					// reply still leaves the list usable.
					if(help_list.isRefreshing()){
						help_list.onRefreshComplete();
					}
					try{
						// Expects an object holding a notice_list array. Each element is turned
						// back into a string and mapped onto NoticeVo by Gson. A missing key or
						// malformed JSON throws into the catch below.
						JSONObject rootObject=new JSONObject(result);
						AppTools.debug(TAG, "1111111111111");
						JSONArray array=rootObject.getJSONArray("notice_list");
						AppTools.debug(TAG, "array"+array.length());
						List<NoticeVo> noticeVos=new ArrayList<NoticeVo>() ;
						for(int i=0;i<array.length();i++){
							Gson gson=new Gson();
							NoticeVo vo=gson.fromJson(array.get(i).toString(), NoticeVo.class);
							noticeVos.add(vo);
						}
						// setData runs inside the try, so anything it throws is also reported as
						// http_err.
						setData(noticeVos);
					}catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(context, getString(R.string.http_err), 3000).show();
						// A failed pull-up gives its page back, so the next one asks for it again.
						if(page>1){
							page--;
						}
					}
				}
			}, param, value,true, true);
		}
	}
	
	private void setData(List<NoticeVo> noticeVos){
		// The no_data toast appears for an empty first page as well as an empty later one.
		if(noticeVos.size()==0){
			Toast.makeText(context, getString(R.string.no_data), 3000).show();
		}
		// Page 1 replaces what is shown; later pages are appended after it.
		if(page==1){
			list.clear();
		}
		// An empty later page is given back, so the next pull-up asks for it again.
		if(noticeVos.size()==0&&page>1){
			page--;
		}
		for (NoticeVo vo : noticeVos) {
			list.add(vo);
		}
		// The adapter reads the list field directly, so this call is what makes the new rows
		// appear.
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Serves the list field to the ListView and reuses row views through a ViewHolder kept in each
	 * view's tag.
	 */
	private class NoticeAdapter extends BaseAdapter{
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
			// The row id is just the position; clicks look items up by position, not by id.
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated only when no recycled view is offered. Its two TextViews are
			// looked up once and cached in the tag.
			if(convertView==null){
				holder=new ViewHolder();
				convertView=((LayoutInflater)context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.listitem_notice, null);
				//初始化控件
				holder.tv_title=(TextView)convertView.findViewById(R.id.notice_tv_title);
				holder.tv_time=(TextView)convertView.findViewById(R.id.notice_tv_time);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder)convertView.getTag();
			}
			//绑定数据
			if(list.size()>0){
				holder.tv_title.setText(list.get(position).getTitle());
				// addtime is turned into display text by AppTools.timestampToDate1.
				holder.tv_time.setText(AppTools.timestampToDate1(list.get(position).getAddtime()));
			}
			return convertView;
		}
		
		private class ViewHolder{
			TextView tv_title;
			TextView tv_time;
		}

	}
	
	
}
