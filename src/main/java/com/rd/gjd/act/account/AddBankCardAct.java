/*
 * Runs the screen for adding a bank card: the user picks a bank from another screen, types a card
 * number, and picks a province, city and area in a bottom dialog, then the card is sent to the
 * server. The area dialog loads one level at a time with requestArea(), guided by the shared type
 * field and the ids saved by each list's click handler. The three BankVo lists are shared with the
 * AreaAdapter instances, so refilling a list and notifying its adapter redraws that column. The
 * step button checks the bank, the card length and the chosen area before requestAdd() posts
 * everything, and it retries after a token refresh when the server asks for one.
 */
package com.rd.gjd.act.account;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.rd.gjd.R;
import com.rd.gjd.adapter.DialogListAdapter;
import com.rd.gjd.custom.MyActivity;
import com.rd.gjd.tools.AppTools;
import com.rd.gjd.tools.HttpApi;
import com.zenrelor.vo.AddressVo;
import com.zenrelor.vo.BankVo;
import com.zenrelor.vo.BaseParam;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ShowToast")
public class AddBankCardAct extends MyActivity {
    
    private static final String TAG = "AddBankCardAct";
    private Context context = this;
    private Dialog overdueDialog = null;
    private EditText cardId;
    private TextView bank;
    private Button step;
    private String code = null;
    private boolean isRequest = false;
    private boolean isCard = false;
    private Dialog dialog;
    private View view;
    private LinearLayout dialogBtn, dialog_area;
    private ListView aListView, pListView, cListView;
    private List<BankVo> listItems;
    private DialogListAdapter listViewAdapter;
    private Dialog areaDialog;
    private AreaAdapter aAdapter, pAdapter, cAdapter;
    private List<AddressVo> pAddressList, cAddressList;
    private TextView tv_area, tv_bank;
    private View v_divide;
    private int provinceNid;
    private int private_code;
    private String province;
    private int bank_code;
    private int bank_nid;
    private int cityNid;
    private int areaNid;
    /**
     * Level the next area request will load: 0 for provinces, 1 for cities, 2 for areas. It starts
     * at 0, and the province and city clicks move it forward.
     */
    private int type =0;
    private String area ,city;
    private String bankName ;
    /**
     * Holds the bank name returned by BankListAct. It stays null until a bank has been picked, and
     * the step button checks for that null.
     */
    private String bankname=null;
    
    /**
     * Set to true once any area reply parses as JSON.
     */
    private boolean isRequestArea=false;
    /**
     * Ids sent with the add request as pro_code, city_code and area_code. Each stays 0 until its
     * level is picked.
     */
    private int provinceId=0,cityId=0,areaId=0;
    /**
     * These lists are passed to the adapters by reference, so they are cleared and refilled in
     * place and never replaced.
     */
    private List<BankVo> provinceList= new ArrayList<BankVo>();
    private List<BankVo> cityList= new ArrayList<BankVo>();
    private List<BankVo> areaList= new ArrayList<BankVo>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_bank_bind);
        this.initView();
        this.initAreaDialog();
    }
    
    
    private ImageView backBtn;
    private TextView left;
    private TextView title;
    private ImageView btn_left;
    /**
     * Looks up the action bar and form views and attaches a click listener to the bank row, the
     * area row and the step button. tv_area is bound to R.id.tv_err and shows the chosen province,
     * city and area joined together.
     */
    private void initView() {
        btn_left=(ImageView)findViewById(R.id.actionbar_btn_left);
        btn_left.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_btn_left));
        btn_left.setVisibility(View.VISIBLE);
        this.dialogBtn = (LinearLayout) this
                .findViewById(R.id.bank_ll_dialog_btn);
        left = (TextView) findViewById(R.id.actionbar_tv_left);
        this.title = (TextView) this.findViewById(R.id.actionbar_tv_name);
        bank = (TextView) findViewById(R.id.bank_tv_add_bank);
        cardId = (EditText) findViewById(R.id.bank_et_card_id);
        dialog_area = (LinearLayout) this.findViewById(R.id.bank_ll_dialog_area);
        tv_bank = (TextView) this.findViewById(R.id.tv_bank);
        step = (Button) this.findViewById(R.id.bank_btn_step);
        title.setText(getString(R.string.act_mycard));
        left.setText(R.string.act_return);
        dialogBtn.setOnClickListener(new MyListener());
        step.setOnClickListener(new MyListener());
        dialog_area.setOnClickListener(new MyListener());
        tv_area = (TextView) this.findViewById(R.id.tv_err);
    }
    
    /**
     * Builds the three-column area picker as a full-width dialog pinned to the bottom of the
     * screen. A click in one column saves that item's lookup id and submit id, marks the item as
     * selected, and loads the next column.
     */
    private void initAreaDialog() {
        areaDialog = new Dialog(context, R.style.pic_choose_dialog_progress);
        view = LayoutInflater.from(context).inflate(R.layout.dialog_area, null);
        pListView = (ListView) view.findViewById(R.id.list_erea_p);
        cListView = (ListView) view.findViewById(R.id.list_erea_c);
        aListView = (ListView) view.findViewById(R.id.list_erea_a);
        v_divide = view.findViewById(R.id.dialog_area_divide);
        pAdapter = new AreaAdapter(provinceList);
        cAdapter = new AreaAdapter(cityList);
        aAdapter = new AreaAdapter(areaList);
        pListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Only one item per column may have status 1. The adapter highlights items with
                // that status, so every flag is cleared before the tapped one is set.
                for (BankVo item : provinceList) {
                    item.setStatus(0);
                }
                provinceList.get(position).setStatus(1);
                provinceNid = provinceList.get(position).getBank_nid();
                provinceId=provinceList.get(position).getId();
                province = provinceList.get(position).getName();
                // Moving to type 1 makes the next requestArea() load cities. Clearing tv_area
                // discards any earlier full selection, so the step button refuses to submit until
                // an area is picked again.
                type = 1;
                tv_area.setText("");
                pAdapter.notifyDataSetChanged();
                requestArea();
            }
        });
        cListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                for (BankVo item : cityList) {
                    item.setStatus(0);
                }
                cityList.get(position).setStatus(1);
                cityNid = cityList.get(position).getBank_nid();
                cityId=cityList.get(position).getId();
                city = cityList.get(position).getName();
                // A new city makes any earlier area lookup id invalid, so areaNid goes back to 0
                // before the areas of this city are fetched.
                areaNid=0;
                type = 2;
                tv_area.setText("");
                cAdapter.notifyDataSetChanged();
                requestArea();
            }
        });
        aListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                for (BankVo item : areaList) {
                    item.setStatus(0);
                }
                areaList.get(position).setStatus(1);
                areaNid = areaList.get(position).getBank_nid();
                areaId =areaList.get(position).getId();
                area = areaList.get(position).getName();
                aAdapter.notifyDataSetChanged();
                // tv_area is filled only here, after the third level has been picked. A non-empty
                // tv_area therefore means province, city and area were all chosen.
                tv_area.setText(province + city + area);
                areaDialog.dismiss();
            }
        });
        pListView.setAdapter(pAdapter);
        cListView.setAdapter(cAdapter);
        aListView.setAdapter(aAdapter);
        Window window = areaDialog.getWindow();
        window.setContentView(view);
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.popup_anim_style);
        areaDialog.setCanceledOnTouchOutside(true);
        // Every time the dialog opens it fetches the level that type points to. The first opening
        // loads provinces. type is not set back to 0 here, so after a city tap a later opening
        // reloads the areas of that city.
        areaDialog.setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {       
                requestArea();
            }
        });
    }
    
    private static final String REQUEST_TYPE_PROVINCE = "p";
    private static final String REQUEST_TYPE_CITY = "c";
    private static final String REQUEST_TYPE_AREA = "a";
    
    /**
     * type picks the level to fetch: 0 loads provinces, 1 loads the cities of provinceNid, and 2
     * loads the areas of cityNid. The reply is parsed by the type the request was sent with.
     */
    private void requestArea() {    
        // The level is copied before the asynchronous call, because a tap on another column can
        // change type before the reply comes back.
        final int requestType = type;
        // param and value are parallel lists: each name is paired with the value at the same
        // index. For example, type 1 with provinceNid 12 sends type=c and id=12.
        initArray();
        if (type == 0) {
            param.add("type");
            value.add(REQUEST_TYPE_PROVINCE);
        } else if (type == 1) {
            param.add("type");
            value.add(REQUEST_TYPE_CITY);
            
            param.add("id");
            // The lookup id sent here is the item's bank_nid. The later add request sends getId()
            // values (provinceId, cityId, areaId) instead, so the two are kept in separate fields.
            value.add(String.valueOf(provinceNid ));
        } else if (type == 2) {
            param.add("type");
            value.add(REQUEST_TYPE_AREA);          
            param.add("id");
            value.add(String.valueOf(cityNid));
        }
        
        HttpApi.generalRequest("common/arealist.html",
                new HttpApi.HttpRequestListener<String>() {
                    @Override
                    public void requestListener(String result) {
                        AppTools.debug(TAG, "result AREALIST" + result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            Gson gson = new Gson();
                            isRequestArea=true;
                            // The response is parsed by the level it was requested for, even when
                            // another level was tapped while it was in flight.
                            if (requestType == 0) {
                                JSONArray list = jsonObject
                                        .getJSONArray("province_list");
                                // The list is cleared before refilling, so a repeated fetch does
                                // not add duplicate entries.
                                provinceList.clear();
                                for (int i = 0; i < list.length(); i++) {
                                    BankVo addressVo = gson.fromJson(
                                            list.getString(i), BankVo.class);
                                    provinceList.add(addressVo);
                                }
                                pAdapter.notifyDataSetChanged();
                                
                            } else if (requestType == 1) {
                                JSONArray list = jsonObject
                                        .getJSONArray("city_list");
                                cityList.clear();
                                // Fresh cities also clear the area column, so areas from an
                                // earlier city are not left on screen. The divider is shown once a
                                // city list has arrived.
                                areaList.clear();
                                for (int i = 0; i < list.length(); i++) {
                                    BankVo addressVo = gson.fromJson(
                                            list.getString(i), BankVo.class);
                                    cityList.add(addressVo);
                                }
                                cAdapter.notifyDataSetChanged();
                                aAdapter.notifyDataSetChanged();
                                v_divide.setVisibility(View.VISIBLE);
                            } else {
                                JSONArray list = jsonObject
                                        .getJSONArray("area_list");
                                areaList.clear();
                                for (int i = 0; i < list.length(); i++) {
                                    BankVo addressVo = gson.fromJson(
                                            list.getString(i), BankVo.class);
                                    areaList.add(addressVo);
                                }
                                aAdapter.notifyDataSetChanged();
                            }
                            
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(context,
                                    getString(R.string.network_err), 3000)
                                    .show();
                            
                        }
                        
                    }
                }, param, value, true, true);
        
    }
    
    /**
     * Handles the three clickable controls by view id. The area row only opens the dialog, and the
     * dialog's show listener starts the fetch.
     */
    private class MyListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.bank_ll_dialog_btn:
                Intent intent = new Intent(AddBankCardAct.this,
                        BankListAct.class);
                // Request code 1 must match the check in onActivityResult().
                startActivityForResult(intent, 1);
                break;
            case R.id.bank_ll_dialog_area:
                areaDialog.show();
                break;
            case R.id.bank_btn_step:
                // bankname is set only in onActivityResult(), so this blocks submitting until a
                // bank has been returned from BankListAct.
                if (bankname == null) {
                    AppTools.getToast(context,
                            getString(R.string.hint_add_deposit_bank));
                    return;
                }
                // Accepts card numbers of 15 to 19 characters, both ends included. For example, 14
                // digits shows the hint and 16 digits passes.
                if (cardId.getText().toString().length() < 15
                        || cardId.getText().toString().length() > 19) {
                    AppTools.getToast(context,
                            getString(R.string.hint_add_bank_code));
                    return;
                }
                // The text must be non-empty, and it only is after the whole province, city and
                // area choice has been made in the dialog.
                if (AppTools.checkStringNoNull(tv_area.getText().toString()) && !tv_area.getText().toString().equals("")) {
                    requestAdd();
                }else {
                    AppTools.getToast(context,
                            "请选择开户地区");
                    return;
                }
                
                break;
            }
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == 1) {
            bankname = data.getStringExtra("bankname");
            tv_bank.setText(bankname);
            bank_code = data.getIntExtra("bank_code", 1);
        }
    }
    
    /**
     * Makes the step button clickable, with white text, only when the text is exactly 16 or 19
     * characters long. Any other length makes it unclickable and dark green. Note that this is
     * narrower than the 15–19 range checked on click.
     */
    private class MyTextWatcher implements TextWatcher {
        @Override
        public void afterTextChanged(Editable s) {
            if (s.toString().length() == 16 || s.toString().length() == 19) {
                step.setOnClickListener(new MyListener());
                step.setTextColor(getResources().getColor(R.color.app_white));
                step.setClickable(true);
                
            } else {
                step.setClickable(false);
                step.setTextColor(getResources().getColor(
                        R.color.btn_font_dark_green));
            }
            
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
            
        }
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            
        }
    }
    
    /**
     * Checks the connection first and shows a network toast without sending anything when it is
     * offline. Otherwise it sends the token, uid, card number, bank name and code, and the three
     * area ids, all as strings. For example, bank_code 3 is sent as "3".
     */
    private void requestAdd() {
        if (!AppTools.hasInternet(context)) {
            Toast.makeText(context, getString(R.string.network_err), 3000)
                    .show();
        } else {

            // The parameter lists are rebuilt on every call, so the retry after a token refresh
            // sends a fresh, complete set of parameters.
            initArray();
            param.add("oauth_token");
            value.add(myApp.getUseInfoVo().getOauth_token());
            param.add("uid");
            value.add(myApp.getUseInfoVo().getUid());
            param.add("bank_account");
            value.add(cardId.getText().toString());
            param.add("branch");
            value.add(bankname);
            param.add("bank_code");
            value.add(bank_code + "");
            
            // These are the getId() values saved by the click handlers, not the bank_nid values
            // used for the area lookups.
            param.add("pro_code");
            value.add(provinceId + "");
            
            param.add("city_code");
            value.add(cityId + "");
            
            param.add("area_code");
            value.add(areaId + "");
            
            // The progress dialog is closed at the top of the reply handler, before the reply is
            // parsed, so a parse failure does not leave it on screen.
            progressDialog = dia.getLoginDialog(context,
                    getString(R.string.dialog_msg));
            progressDialog.show();
            HttpApi.generalRequest(BaseParam.URL_ADD_BANK,
                    new HttpApi.HttpRequestListener<String>() {
                        @Override
                        public void requestListener(String result) {
                            
                            if (progressDialog != null
                                    && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            System.out
                                    .println("ppppppppppppppppppppppppp" + result);
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                int resCode = jsonObject.optInt("res_code");
                                // res_code 1 closes the screen. 3 refreshes the token and then
                                // calls requestAdd() again with the current form values. 4 shows
                                // the overdue dialog. Any other code leaves the screen open with
                                // no message.
                                if (resCode == 1) {
                                    AddBankCardAct.this.finish();
                                } else if (resCode == 3) {
                                    
                                    requestRefresh(context, new RefreshListener() {
                                        @Override
                                        public void refreshListener() {
                                            requestAdd();
                                        }
                                    });
                                } else if (resCode == 4) {
                                    overdueDialog = dia
                                            .getOverdueDialog(context);
                                    overdueDialog.show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                AppTools.getToast(context,
                                        getString(R.string.network_err));
                            }
                            
                        }
                    }, param, value, true, false);
        }
    }
    
    class ViewHolder {
        private LinearLayout ll_item;
        private TextView tv_name;
    }
    
    /**
     * Shows one column of the area picker from a list it shares with the activity. The activity
     * changes the list and calls notifyDataSetChanged() itself, and the adapter never copies the
     * list.
     */
    protected class AreaAdapter extends BaseAdapter {
        protected List<BankVo> list;
        
        private AreaAdapter(List<BankVo> list) {
            super();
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
            // The row position is used as the item id, because the rows have no id of their own.
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row keeps its ViewHolder in its tag, so the child views are looked up
            // only when a row is first inflated.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = ((LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.listitem_area, null);
                holder.tv_name = (TextView) convertView
                        .findViewById(R.id.itemlist_area_tv);
                holder.ll_item = (LinearLayout) convertView
                        .findViewById(R.id.itemlist_area_ll);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv_name.setText(list.get(position).getName());
            // Status 1 marks the item chosen by the column's click handler and paints it gray.
            // Every other item gets the normal app background, which also resets recycled rows.
            if (list.get(position).getStatus() == 1) {
                holder.ll_item.setBackgroundColor(getResources().getColor(
                        R.color.account_text_gray1));
            } else {
                holder.ll_item.setBackgroundColor(getResources().getColor(
                        R.color.app_bg));
            }
            return convertView;
        }
        
        class ViewHolder {
            private TextView tv_name;
            private LinearLayout ll_item;
        }
    }
}
