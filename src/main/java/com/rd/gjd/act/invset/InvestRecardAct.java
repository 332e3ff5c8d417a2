/*
 * Shows the tender log for one product in a plain ListView, with a single request and no paging.
 * The product id comes from the intent and is sent as "bid" to "invest/tenderlist.html" while a
 * progress dialog is shown. The callback parses "tender_list" into TenderLogVo objects, replacing
 * list, which backs TenderAdapter. An empty or missing array shows a no-data or error toast and
 * leaves the rows as they were.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.rd.gjd.R;
import com.rd.gjd.custom.MyActivity;
import com.rd.gjd.tools.AppTools;
import com.rd.gjd.tools.HttpApi;
import com.zenrelor.vo.BaseParam;
import com.zenrelor.vo.TenderLogVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投资记录
 */
@SuppressLint("ShowToast")
public class InvestRecardAct extends MyActivity {
    private Context context = this;
    private final String TAG = "TenderAct";
    private ListView listView;
    private int prouctId;
    private TenderAdapter adapter;
    /**
     * Backing rows for TenderAdapter; replaced in place on each non-empty response.
     */
    private List<TenderLogVo> list = new ArrayList<TenderLogVo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_tender);
        // Defaults to -1 when the intent has no product id; that value is then sent as the bid.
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
        TextView tv_left = (TextView) findViewById(R.id.actionbar_tv_left);
        tv_left.setText(getString(R.string.act_return));
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.tenderlist);
        adapter = new TenderAdapter();
        listView.setAdapter(adapter);
    }

    private void startRequset() {
        initArray();
        // The product id is sent as "bid", the only request parameter.
        param.add("bid");
        value.add(String.valueOf(prouctId));
        progressDialog = dia.getLoginDialog(context,
                getString(R.string.dialog_msg));
        progressDialog.show();
        HttpApi.generalRequest("invest/tenderlist.html",
                new HttpApi.HttpRequestListener<String>() {
                    @Override
                    public void requestListener(String result) {
                        AppTools.debug(TAG, result);
                        if (progressDialog != null
                                && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        try {
                            JSONObject rootJson = new JSONObject(result);

                            // A missing "tender_list" key throws JSONException here and ends in
                            // the http_err toast.
                            JSONArray array = rootJson
                                    .getJSONArray("tender_list");
                            // The array is applied only when checkJson passes and it has at least
                            // one entry; otherwise the old rows stay and a no-data toast appears.
                            if (AppTools.checkJson(rootJson, "tender_list")
                                    && array.length() > 0) {
                                // Cleared before refilling, so each response replaces rather than
                                // adds to the rows.
                                list.clear();
                                Gson gson = new Gson();
                                for (int i = 0; i < array.length(); i++) {
                                    TenderLogVo vo = gson.fromJson(array.get(i)
                                            .toString(), TenderLogVo.class);
                                    list.add(vo);
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(
                                        context,
                                        getResources().getString(
                                                R.string.no_data), Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(context,
                                    getString(R.string.http_err), Toast.LENGTH_LONG).show();
                        }

                    }
                }, param, value, true, true);

    }

    /**
     * Adapter over list; the item id is simply the row position.
     */
    protected class TenderAdapter extends BaseAdapter {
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
            ViewHolder holder;
            // A new row view is inflated only when there is no recycled view. Its child views are
            // cached in a ViewHolder stored as the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.list_invest_rescode,
                        null);
                holder.tv_username = (TextView) convertView
                        .findViewById(R.id.invest_rescode_name);
                holder.tv_money = (TextView) convertView
                        .findViewById(R.id.invest_rescode_money);
                holder.tv_addtime = (TextView) convertView
                        .findViewById(R.id.invest_rescode_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (list.size() > 0) {
                TenderLogVo vo = list.get(position);
                holder.tv_username.setText(vo.getUsername());
                holder.tv_money.setText(""
                        + Math.round((Double.valueOf(vo.getMoney()) * 100.0)) / 100.0);
                // The add time is formatted by AppTools.timestampToDate1.
                holder.tv_addtime.setText(AppTools.timestampToDate1(vo
                        .getAddtime()));

            }
            return convertView;
        }

        protected class ViewHolder {
            TextView tv_username, tv_money, tv_addtime;

        }

    }
}
