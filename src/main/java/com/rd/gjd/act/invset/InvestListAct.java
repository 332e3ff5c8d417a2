/*
 * Shows products in a pull-to-refresh list, loading them one page at a time from
 * "invest/list.html". onCreate builds the views and asks for page 1 with a progress dialog.
 * Pulling down resets page to 1 and pulling up moves to the next page, and each pull sends a new
 * request. The callback turns the "invest_list" array into ProductVo objects with Gson and hands
 * them to setData. setData replaces the shared list when page is 1 and appends to it otherwise.
 * Tapping a row opens InvestContentAct with that product's id.
 */
package com.rd.gjd.act.invset;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rd.gjd.R;
import com.rd.gjd.adapter.InvestListAdapter;
import com.rd.gjd.custom.MyActivity;
import com.rd.gjd.tools.AppTools;
import com.rd.gjd.tools.HttpApi;
import com.zenrelor.vo.BaseParam;
import com.zenrelor.vo.ProductVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 标列表界面
 */
@SuppressLint("ShowToast")
public class InvestListAct extends MyActivity {
    private static final String TAG = "InvestListAct";
    private Context context = this;
    private BaseAdapter listAdapter;
    private PullToRefreshListView listView;
    /**
     * Backing list handed to InvestListAdapter; setData changes it in place, so it must stay the
     * same object for the adapter to see new rows.
     */
    private List<ProductVo> list = new ArrayList<ProductVo>();
    /**
     * 1-based page number. The refresh listeners change it before each request, and setData reads
     * it to choose between replacing and appending.
     */
    private int page = 1;
    /**
     * Pull refreshes pass this flag, which stays false in the code here, so only the first load
     * from onCreate shows the progress dialog.
     */
    private boolean isShow = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_investlist);
        initView();
        initListView();
        // initListView must run first, because the callback uses listView and listAdapter.
        requestInvestList(true);
    }

    private void initView() {
        TextView tv_barname = (TextView) findViewById(R.id.actionbar_tv_name);
        tv_barname.setText(getString(R.string.act_investlist));
    }

    private void initListView() {
        listView = (PullToRefreshListView) findViewById(R.id.invest_list1);
        // BOTH turns on pull-down (reload) and pull-up (next page).
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listAdapter = new InvestListAdapter(context, list);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                Intent intent = new Intent(context, InvestContentAct.class);
                // Row positions count the refreshable list's header row, so the first product
                // arrives as position 1 and maps to list index 0.
                intent.putExtra(BaseParam.ACT_INTENT_PARAM_PROUCTID,
                        list.get(position - 1).getId());
                startActivity(intent);
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                page = 1;
                requestInvestList(isShow);

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // The page is raised before the request, so a pull-up from page 2 asks the server
                // for page 3.
                page += 1;
                requestInvestList(isShow);
            }
        });
    }

    /**
     * Merges one page into the list. Page 1 clears it first; later pages append. For example, 10
     * rows from page 1 and then 10 rows from page 2 give 20 rows. An empty page shows a toast
     * saying this is the last page, and the rows already shown stay in place.
     */
    private void setData(List<ProductVo> vos) {
        if (page == 1) {
            list.clear();
        }
        if (vos.size() == 0) {
            Toast.makeText(context, "已是最后一页", 3000).show();
        }
        for (ProductVo vo : vos) {
            list.add(vo);
        }
        listAdapter.notifyDataSetChanged();
    }

    @SuppressLint("ShowToast")
    private void requestInvestList(boolean isShow) {
        // param and value are parallel name/value lists from MyActivity. Each name added lines up
        // with the value at the same index, and page is the only parameter sent here.
        initArray();
        param.add("page");
        value.add(String.valueOf(page));
        if (isShow) {
            // Stored in the inherited progressDialog field so that the callback can dismiss it.
            progressDialog = dia.getLoginDialog(context,
                    getString(R.string.dialog_msg));
            progressDialog.show();
        }
        HttpApi.generalRequest("invest/list.html",
                new HttpApi.HttpRequestListener<String>() {
                    @Override
                    public void requestListener(String result) {
                        AppTools.debug(TAG, "result " + result);
                        // The dialog and the pull animation are closed before parsing, so they
                        // also end when parsing fails.
                        if (progressDialog != null
                                && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (listView.isRefreshing()) {
                            listView.onRefreshComplete();
                        }
                        try {
                            JSONObject root = new JSONObject(result);
                            // getJSONArray throws JSONException when the key is missing, which
                            // leads to the http_err toast below.
                            JSONArray array = root.getJSONArray("invest_list");
                            List<ProductVo> vos = new ArrayList<ProductVo>();
                            for (int i = 0; i < array.length(); i++) {
                                Gson gson = new Gson();
                                // Each array element is turned back into a JSON string and bound
                                // to ProductVo by Gson.
                                ProductVo vo = gson.fromJson(array.get(i)
                                        .toString(), ProductVo.class);
                                vos.add(vo);
                            }
                            setData(vos);
                        } catch (JSONException e) {
                            Toast.makeText(context,
                                    getString(R.string.http_err), 3000).show();
                            e.printStackTrace();
                        }
                    }
                }, param, value, true, true);

    }
}
