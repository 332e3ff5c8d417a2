/*
 * Lists the logged-in user's "tender" records from BaseParam.URL_INVESTMENTRECORD, one page per
 * request, in a pull-to-refresh list. Every request sends the user's oauth_token, uid, the current
 * page and type "tender", and shows a progress dialog. The callback parses "invest_list" into
 * HastenderVo objects in the buffer list. setDate then copies them into lists, which backs
 * TenderAdapter, clearing lists first on page 1. Pull-down resets page to 1, and pull-up moves to
 * the next page.
 */
package com.rd.gjd.act.invset;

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
import com.zenrelor.vo.HastenderVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资产记录
 * 
 */
@SuppressLint("ShowToast")
public class InvestRecard extends MyActivity {
    private Context context = this;
    private final String TAG = "TenderAct";
    private PullToRefreshListView listView;
    private int prouctId;
    private TenderAdapter adapter;
    /**
     * Reused as the loop variable while a response is parsed; holds the last parsed record.
     */
    private HastenderVo vo;
    /**
     * Rows shown by TenderAdapter; pages build up here.
     */
    private List<HastenderVo> lists = new ArrayList<HastenderVo>();
    private int page = 1;
    /**
     * Buffer for one response. It is cleared at the start of each non-empty response and then
     * copied into lists.
     */
    List<HastenderVo> list = new ArrayList<HastenderVo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_tender);
        // Falls back to -1 when the intent carries no product id.
        prouctId = getIntent().getIntExtra(
                BaseParam.ACT_INTENT_PARAM_PROUCTID, -1);
        initBarView();
        initView();
        // The views must exist before this runs, because the callback uses listView and adapter.
        startRequset();
    }

    private void initBarView() {
        ImageView btn_left = (ImageView) findViewById(R.id.actionbar_btn_left);
        btn_left.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.actionbar_btn_left));
        btn_left.setVisibility(View.VISIBLE);
        TextView tv_barname = (TextView) findViewById(R.id.actionbar_tv_name);
        tv_barname.setText(getString(R.string.act_tender));
        TextView tv_left = (TextView) findViewById(R.id.actionbar_tv_left);
        tv_left.setVisibility(View.VISIBLE);
        tv_left.setText(getString(R.string.act_return));
    }

    private void initView() {
        listView = (PullToRefreshListView) findViewById(R.id.tenderlist);
        // BOTH turns on pull-down (reload) and pull-up (next page).
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        adapter = new TenderAdapter();
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                page = 1;
                startRequset();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // Raised before the request, so pulling up from page 1 fetches page 2.
                page += 1;
                startRequset();
            }
        });
    }

    /*
     * 请求
     */
    private void startRequset() {
        // Parameter names and values are added in matching order to the parallel param/value
        // lists. The token and uid come from myApp's user info, which must not be null here.
        initArray();
        param.add("oauth_token");
        value.add(myApp.getUseInfoVo().getOauth_token());
        param.add("uid");
        value.add(myApp.getUseInfoVo().getUid());
        param.add("page");
        value.add(String.valueOf(page));
        param.add("type");
        // A fixed record type that picks the tender records on the server.
        value.add("tender");
        // Shown on every request, including pulls, and dismissed first thing in the callback.
        progressDialog = dia.getLoginDialog(context,
                getString(R.string.dialog_msg));
        progressDialog.show();
        HttpApi.generalRequest(BaseParam.URL_INVESTMENTRECORD,
                new HttpApi.HttpRequestListener<String>() {
                    @Override
                    public void requestListener(String result) {
                        AppTools.debug(TAG, result);
                        if (progressDialog != null
                                && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        try {
                            // Stops the pull animation before parsing, so it also ends when
                            // parsing fails.
                            if (listView.isRefreshing()) {
                                listView.onRefreshComplete();
                            }
                            JSONObject rootJson = new JSONObject(result);

                            // A missing "invest_list" key throws here and goes to the catch.
                            // checkJson and the length test then decide between filling rows and
                            // the no-data toast.
                            JSONArray array = rootJson
                                    .getJSONArray("invest_list");
                            if (AppTools.checkJson(rootJson, "invest_list")
                                    && array.length() > 0) {
                                list.clear();
                                Gson gson = new Gson();
                                for (int i = 0; i < array.length(); i++) {
                                    vo = gson.fromJson(array.get(i).toString(),
                                            HastenderVo.class);
                                    list.add(vo);
                                }
                                // setDate applies the page rule to lists; notifyDataSetChanged
                                // then redraws from lists.
                                setDate(list);
                                adapter.notifyDataSetChanged();
                            } else {
                                // An empty page leaves lists as it was, so pulling up past the end
                                // keeps the earlier rows and only shows the toast.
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

    /*
     * 设置数据
     */
    private void setDate(List<HastenderVo> list) {
        // The callback only passes non-empty lists. Page 1 replaces the shown rows; later pages
        // are appended after them.
        if (list.size() == 0) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.no_data), 3000).show();
        }
        if (page == 1) {
            lists.clear();
        }
        for (HastenderVo item : list) {
            lists.add(item);
        }

    }

    /**
     * Draws rows from lists, using the position as the item id.
     */
    protected class TenderAdapter extends BaseAdapter {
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
            ViewHolder holder;
            // A new row view is inflated only when there is no recycled view. Its child views are
            // cached in a ViewHolder set as the view's tag, so recycled rows skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(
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
                // Hidden once, when the row is inflated; a recycled row keeps it hidden.
                holder.ll.setVisibility(View.GONE);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // getView is only called for positions below getCount, which is lists.size(), so this
            // check holds whenever a row is drawn.
            if (lists.size() > 0) {
                HastenderVo vo = lists.get(position);
                holder.tv_due_earn.setText(vo.getTitle());
                // The amount is formatted by AppTools.textMoney, and the add time by
                // timestampToDate7.
                holder.tv_earnmoney.setText(AppTools
                        .textMoney(vo.getAccount()));
                holder.tv_time.setText(AppTools.timestampToDate7(vo.getAddtime()));
            }
            return convertView;
        }

        protected class ViewHolder {
            TextView tv_due_earn, tv_year, tv_time, tv_earnmoney;
            LinearLayout ll;

        }

    }
}
