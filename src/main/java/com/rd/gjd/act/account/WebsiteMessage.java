/*
 * Loads the user's site messages, page by page, into a pull-to-refresh list, opens a tapped
 * message in webContent, and can delete every message. The page field is shared by all of these:
 * pull-down resets it to 1, pull-up raises it, requestWebMessage sends it, and setData or the
 * offline branch lowers it when a later page yields nothing. list is the only store behind
 * NoticeAdapter; setData clears it for page 1 and otherwise appends to it, then notifies the
 * adapter. The title bar's clear action goes through a confirm dialog to empty, which reloads page
 * 1 when it succeeds.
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

public class WebsiteMessage extends MyActivity {

    /**
     * Used only as the log tag for AppTools.debug, once with a suffix in empty.
     */
    private final static String TAG = "HelpCenter";
    
    private Context context = this;
    
    private PullToRefreshListView help_list;
    
    private Dialog hintDialog;
    
    /**
     * Rows shown by NoticeAdapter, in the order the server sent them; later pages are appended, so
     * row i is list item i.
     */
    private List<NoticeVo> list = new ArrayList<NoticeVo>();
    
    private BaseAdapter adapter;
    
    /**
     * 1-based page number sent with each list request.
     */
    private int page = 1;
    //公告内容
    private String content;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_help_center);
        initBarView();
        initListView();
        // The first load asks for page 1 and fills the empty list.
        requestWebMessage();
    }
    

	private void initBarView() {
        ImageView btn_left = (ImageView) findViewById(R.id.actionbar_btn_left);
        btn_left.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.actionbar_btn_left));
        btn_left.setVisibility(View.VISIBLE);
        
        TextView title = (TextView) findViewById(R.id.actionbar_tv_name);
        title.setText("站内信息");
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

    private void showEmptyDialog(){
	    	
	    	// The confirm button dismisses the hint before calling empty, so deletion runs only
	    	// after the user confirms.
	    	hintDialog = dia.getHintDialog(context, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hintDialog.dismiss();
				empty();
			}
		}, "是否清空列表信息", true);
	    	
			hintDialog.show();
	    	
    	}
    	/**
    	 * Deletes every message by sending id "all". On res_code 1 it reloads the list from page 1,
    	 * which replaces it. Other codes show nothing, and parse errors are swallowed.
    	 */
    	private void empty() {
			if (!AppTools.hasInternet(context)) {
				Toast.makeText(context, getString(R.string.network_err), 300).show();
				return;
			}
			initArray();
			param.add("uid");
			value.add(myApp.getUseInfoVo().getUid());
			param.add("oauth_token");
			value.add(myApp.getUseInfoVo().getOauth_token());
			param.add("id");
			value.add("all");
			// Unlike the list request, this dialog is always shown; the reply handler dismisses it
			// first.
			progressDialog = dia.getLoginDialog(context, getString(R.string.dialog_msg));
			progressDialog.show();
			HttpApi.generalRequest("notice/delmess.html", new HttpApi.HttpRequestListener<String>() {

				@Override
				public void requestListener(String result) {
                    AppTools.debug(TAG + "清空列表", result);
                    if(null != progressDialog && progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    try {
						JSONObject object = new JSONObject(result);
						int code = object.optInt("res_code");
						if(code == 1){
							// Resetting page first makes setData clear the old rows rather than
							// append the new ones to them.
							page = 1;
							requestWebMessage();
							AppTools.getToast(context, "清空信息成功");
						} else if(code==0){
							AppTools.getToast(context, "清空信息失败");
						}
					} catch (Exception e) {
						
					}
				}
			}, param, value, true, false);
		}


	private void initListView() {
        help_list = (PullToRefreshListView) findViewById(R.id.help_list);
        // BOTH turns on both gestures: pulling down reloads page 1 and pulling up fetches the next
        // page.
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
                // The page is raised before the request; if that page comes back empty, setData
                // lowers it again.
                page++;
                requestWebMessage();
            }
        });
		help_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
            	// The pull-to-refresh list counts a header row before the data, so the list index
            	// is position minus 1: a tap at position 2 opens list item 1.
            	Intent intent = new Intent(context,webContent.class);
            	intent.putExtra("content", list.get(position-1).getContent());
            	intent.putExtra("title", list.get(position-1).getTitle());
            	intent.putExtra("time", list.get(position-1).getAddtime());
            	startActivity(intent);
                
            }
        });

    }

    private void requestWebMessage() {
        if (!AppTools.hasInternet(context)) {
            Toast.makeText(context, getString(R.string.network_err), 3000).show();
            // No request is sent: the pull ends here, and a pull up gives back the page it raised.
            if(help_list.isRefreshing()){
                help_list.onRefreshComplete();
                if (page > 1) {
                    page--;
                }
            }
             return;
        }
        initArray();
        param.add("oauth_token");
        value.add(myApp.getUseInfoVo().getOauth_token());
        param.add("uid");
        value.add(myApp.getUseInfoVo().getUid());
        param.add("page");
        // The page number is sent as its decimal string, e.g. "3".
        value.add(String.valueOf(page));
        progressDialog = dia
                .getLoginDialog(context, getString(R.string.dialog_msg));
        progressDialog.show();
        
        HttpApi.generalRequest("notice/message.html", new HttpApi.HttpRequestListener<String>() {
            
            @Override
            public void requestListener(String result) {
            	AppTools.debug(TAG, result);
                if(null != progressDialog && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                // Ends the pull spinner whether or not the reply parses.
                if(help_list.isRefreshing()){
                    help_list.onRefreshComplete();
                }
                
                try {
                    JSONObject object = new JSONObject(result);
                    // getJSONArray throws when msgList is missing, so such a reply, or one that is
                    // not JSON, leaves list and page untouched and is only logged.
                    JSONArray array = object.getJSONArray("msgList");
                    List<NoticeVo> noticeVos = new ArrayList<NoticeVo>();
                    for(int i = 0; i < array.length(); i++){
                        Gson gson = new Gson();
                        // Each array element is turned back into JSON text and mapped by Gson onto
                        // a NoticeVo.
                        NoticeVo notice = gson.fromJson(array.get(i).toString(), NoticeVo.class);
                        noticeVos.add(notice);
                    }
                    setData(noticeVos);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, param, value, true,true);
    }

    /**
     * Empty results still show the no-data toast and still clear the list on page 1; an empty later
     * page gives its page number back. For example, 10 items on page 2 after 10 on page 1 gives 20 rows.
     */
    private void setData(List<NoticeVo> noticeVos) {
        if(noticeVos.size() == 0){
            Toast.makeText(context,getString(R.string.no_data),3000).show();
        }
        if (page == 1) {
            list.clear();
        } 
        // An empty later page is given back, so the next pull-up asks for it again.
        if(noticeVos.size() == 0 && page > 1){
            page--;
        }
        // New rows go after the existing ones, so earlier pages stay above.
        for(NoticeVo vo : noticeVos){
            list.add(vo);
        }
        adapter.notifyDataSetChanged();
    }
    
    private class NoticeAdapter extends BaseAdapter{

        /**
         * A single holder field is shared by every call and reset at the start of each getView, so
         * its value holds only within that call.
         */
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
            // The item id is simply the row position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows already carry their holder as a tag, so only new rows are inflated and
            // have their views looked up.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.listitem_notice, null);
                holder.tv_title = (TextView) convertView.findViewById(R.id.notice_tv_title);
                holder.tv_time = (TextView) convertView.findViewById(R.id.notice_tv_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if(list.size()>0){
                holder.tv_title.setText(list.get(position).getTitle());
                // addtime is divided by 1000 in long arithmetic before formatting, so 5999 is
                // passed as 5.
                holder.tv_time.setText(AppTools.timestampToDate7(list.get(position).getAddtime()/1000L));
            }
            return convertView;
        }
        
    	private class ViewHolder {
            TextView tv_title;
            TextView tv_time;
        }
    }
    
}
