/*
 * Runs the account top-up screen. On every resume it loads the user's bank cards and available
 * balance from the server, labels the first card as the chosen one and rebuilds the card-picker
 * popup; picking a row in that popup changes the label and the highlighted row. The step button
 * checks the typed amount, sends it to the recharge endpoint, turns a successful reply into a
 * RechargeVo, signs an ordered parameter map and starts ControllerActivity for a result. The
 * returned message is then shown in a dialog that closes the screen. The isShow flag, set in
 * onResume and cleared in onPause, decides whether the bank-list reply may trigger a token refresh
 * or the overdue dialog.
 */
package com.rd.gjd.act.account;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.money.more.activity.ControllerActivity;
import com.money.more.basil.Conts;
import com.money.more.bean.ParamMap;
import com.rd.gjd.R;
import com.rd.gjd.adapter.RechargeAdapter;
import com.rd.gjd.custom.MyActivity;
import com.rd.gjd.tools.AppTools;
import com.rd.gjd.tools.BaseUtil;
import com.rd.gjd.tools.HttpApi;
import com.zenrelor.vo.RechargeVo;
import com.zenrelor.vo.WithdrawVo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 账户充值
 */
public class RechargeAct extends MyActivity{

    private static final String TAG = "RechargeAct";

    /**
     * Field initializer capturing the activity itself; dialogs, toasts, the inflater and the
     * adapter all take this reference.
     */
    private Context context = this;
    private Button stepBtn;
    private EditText moneyEt;

    private PopupWindow popup;
    private LinearLayout bank;
    private TextView rechage_bank;
    /**
     * Popup content inflated once in initBarView; every PopupWindow built by popupwindow wraps
     * this same view and its list.
     */
    private View view;
    private ListView list;
    private RechargeAdapter adapter;
    /**
     * Replaced by a fresh list on each successful bank-list reply; the row-click listener reads
     * this field, so popup positions index the latest list.
     */
    private List<WithdrawVo> cards = new ArrayList<WithdrawVo>();
    private TextView tv_bankname;

    /**
     * Raw text of the amount field, captured when the step button is tapped and sent as the
     * "money" parameter.
     */
    private String money;
    private Dialog dialog;

    private ImageView btn_left;
    private TextView left;
    /**
     * Null until a torecharge reply with res_code 1 arrives; submitDate reads its keys and order
     * fields.
     */
    private RechargeVo recharge;

    /**
     * Index of the card picked in the popup; each new adapter receives it so that row is marked.
     */
    private int sPosition = 0;
    private TextView tv_money;

    private Dialog overdueDialog;
    /**
     * Value of "use_money" from the last successful bank-list reply.
     */
    private String useMoney;
    /**
     * True while the activity is in the foreground; the bank-list reply checks it before showing
     * refresh or overdue handling.
     */
    private boolean isShow = true;

    private Dialog hintDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_rechage);
        initBarView();
        initView();
        bindEvent();
        popupwindow();
    }

    private void initBarView() {
        btn_left = (ImageView) findViewById(R.id.actionbar_btn_left);
        btn_left.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_btn_left));
		btn_left.setVisibility(View.VISIBLE);
        TextView tv_barname = (TextView) findViewById(R.id.actionbar_tv_name);
        tv_barname.setText(getString(R.string.act_rechage));
        left = (TextView) findViewById(R.id.actionbar_tv_left);
        left.setText(getString(R.string.act_return));


        // Inflated without a parent, so the PopupWindow created in popupwindow supplies its size.
        view = LayoutInflater.from(context).inflate(R.layout.popup_addcard, null);
        list = (ListView) view.findViewById(R.id.popup_addcard_lv);
    }

    private void initView() {
        moneyEt = (EditText) findViewById(R.id.rechage_et_money);
        stepBtn = (Button) findViewById(R.id.rechage_btn_step);

        bank = (LinearLayout) findViewById(R.id.rechage_bank);
        tv_bankname = (TextView) findViewById(R.id.tv_bankname);
        tv_money = (TextView) findViewById(R.id.tv_money);

        // Both clickable views share one listener class, which dispatches on the view id.
        bank.setOnClickListener(new MyListener());
        stepBtn.setOnClickListener(new MyListener());
    }

    private void bindEvent() {
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Builds the label from the last four characters of the account number and the
                // bank name cut before "借记卡" if present; for example "XX银行借记卡" with an account
                // ending 1234 gives "XX银行   尾号1234". An account number shorter than four
                // characters makes substring throw.
                String cardNumber = cards.get(position).getBank_account();
                String taleNumber=cardNumber.substring(cardNumber.length() - 4);
                String bankName = cards.get(position).getBank_name();
                String bank = bankName.substring(0, bankName.indexOf("借记卡")==-1?bankName.length():bankName.indexOf("借记卡"));
                tv_bankname.setText(bank+"   尾号"+taleNumber);
                // The position is kept both here and in the adapter so the chosen row stays
                // highlighted the next time the popup opens.
                sPosition=position;
                adapter.setsPosition(position);
                adapter.notifyDataSetChanged();
                // Dismissal waits 300 ms so the new highlight is visible before the popup closes.
                list.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        popup.dismiss();
                    }
                }, 300);
            }
        });
    }

    private void popupwindow() {
        // A new adapter over the current cards and sPosition. It runs once from onCreate with an
        // empty list and again from setData after each load, so the list always shows the latest
        // cards.
        adapter = new RechargeAdapter(context, cards, sPosition);
        list.setAdapter(adapter);
        popup = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        // A background drawable plus outside-touchable lets touches outside the popup dismiss it.
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setTouchable(true);
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        popup.setAnimationStyle(R.style.popup_anim_style);
    }


    /**
     * initArray resets the shared param and value lists, which are then filled in step so each
     * name sits at the same index as its value. isShow decides whether a progress dialog appears.
     */
    private void requestBankList(final boolean isShow){
      if(!AppTools.hasInternet(context)){
            Toast.makeText(context, getString(R.string.network_err), 3000).show();
        }else{
            initArray();
            param.add("oauth_token");
            value.add(myApp.getUseInfoVo().getOauth_token());
            param.add("uid");
            value.add(myApp.getUseInfoVo().getUid());
            if(isShow){
                progressDialog = dia.getLoginDialog(context, getString(R.string.dialog_msg));
                progressDialog.show();
            }

            HttpApi.generalRequest("invest/banklist.html", new HttpApi.HttpRequestListener<String>() {
                @Override
                public void requestListener(String result){
                    // The dialog is dismissed before parsing, so it closes whatever the reply
                    // contains.
                    if(progressDialog != null && progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }

                    try {
                        JSONObject rootObject = new JSONObject(result);
                        int resCode = rootObject.optInt("res_code");

                        // Codes 1 and 6 both count as success; each element of bank_list is turned
                        // into a WithdrawVo by Gson.
                        if (resCode == 1||resCode==6) {
                            JSONArray array = rootObject.optJSONArray("bank_list");
                            cards = new ArrayList<WithdrawVo>();

                            Gson gson = new Gson();
                            for (int i = 0; i < array.length(); i++) {
                                WithdrawVo vo =  gson.fromJson(array.get(i).toString(), WithdrawVo.class);
                                cards.add(vo);
                            }

                            useMoney = rootObject.optString("use_money");
                            setData(cards,useMoney);

                        } else if(resCode==3&&isShow){
                            requestRefresh(context, new RefreshListener() {
                                @Override
                                public void refreshListener() {
                                    requestBankList(isShow);
                                }
                            });
                        }else if(resCode==4&&isShow){
                            // Code 4 shows the overdue dialog, again only while in the foreground.
                            overdueDialog = dia.getOverdueDialog(context);
                            overdueDialog.show();
                        } else {
                            // getString throws if res_msg is missing, which lands in the catch
                            // below; a blank message is replaced by the generic http_err text.
                            String resMsg=rootObject.getString("res_msg");

                            if(!AppTools.checkStringNoNull(resMsg)){
                                Toast.makeText(context, getString(R.string.http_err), 3000).show();
                            }else{
                                Toast.makeText(context, resMsg, 3000).show();
                            }
                            Toast.makeText(context, "000000", 3000).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            },param,value, true,true);
        }
    }

    /**
     * Labels the first card the same way the row click does, then rebuilds the adapter and popup
     * so they hold the new list.
     */
    private void setData(List<WithdrawVo>cards,String useMoney){
        String cardNumber = cards.get(0).getBank_account();
        String taleNumber=cardNumber.substring(cardNumber.length() - 4);
        String bankName = cards.get(0).getBank_name();
        String bank = bankName.substring(0, bankName.indexOf("借记卡")==-1?bankName.length():bankName.indexOf("借记卡"));
        tv_bankname.setText(bank+"   尾号"+taleNumber);

       popupwindow();
    }



    /**
     *提交表单
     */
    private void submitDate(){
        // Static settings in Conts are set from the keys the server just returned, before the map
        // is built and signed.
        Conts.setServiceUrl("https://recharge.moneymoremore.com");
        Conts.setMddPrivateKey(recharge.getPrivateKey());
        Conts.setMddPublicKey(recharge.getPublicKey());

        // LinkedHashMap keeps insertion order, so entries come out in the order written here;
        // SignInfo is added after the signature is computed, so it is not part of the map that was
        // signed.
        Map<String, String> map = new LinkedHashMap<String,String>();

        map.put("RechargeMoneymoremore",recharge.getRechargeMoneymoremore());
        map.put("PlatformMoneymoremore",recharge.getPlatformMoneymoremore());
        map.put("OrderNo",recharge.getOrderNo());
        map.put("Amount",recharge.getAmount());
        map.put("RechargeType","2");
        map.put("FeeType","1");
        map.put("RandomTimeStamp","");
        map.put("Remark1","");
        map.put("Remark2","");
        map.put("Remark3","");
        map.put("NotifyURL", recharge.getNotifyURL());

        String singInfo = BaseUtil.getSignString(map);
        map.put("SignInfo", singInfo);

        // ParamMap carries the map through the intent extra; the result comes back to
        // onActivityResult with request code 2.
        Intent intent = new Intent(this, ControllerActivity.class);
        ParamMap params = new ParamMap();
        params.setMap(map);
        intent.putExtra("params", params);
        intent.putExtra("type", 2);
        startActivityForResult(intent, 2);
    }

    /**
     * Sends the same token and uid as the bank list plus the typed money; the progress dialog is
     * always shown here.
     */
    private void requestRecharge(){
        if(!AppTools.hasInternet(context)){
            Toast.makeText(context, getString(R.string.network_err), 3000).show();
        }else{
            initArray();
            param.add("oauth_token");
            value.add(myApp.getUseInfoVo().getOauth_token());
            param.add("uid");
            value.add(myApp.getUseInfoVo().getUid());
            param.add("money");
            value.add(money);
            progressDialog = dia.getLoginDialog(context, getString(R.string.dialog_msg));
            progressDialog.show();
            HttpApi.generalRequest("invest/torecharge.html", new HttpApi.HttpRequestListener<String>() {
                @Override
                public void requestListener(String result) {
                    // the response carries the signing keys, so its body is not logged
                    AppTools.debug(TAG,"ppppp");
                    if(progressDialog != null && progressDialog.isShowing()){
                            progressDialog.dismiss();
                    }
                    try {
                        JSONObject rootObject = new JSONObject(result);
                        int resCode = rootObject.optInt("res_code");
                        // The whole reply object is turned into a RechargeVo, and submitDate then
                        // launches the payment screen.
                        if(resCode==1){
                            Gson gson=new Gson();
                            recharge=gson.fromJson(rootObject.toString(),RechargeVo.class);
                            submitDate();
                        } else if(resCode==3){
                            requestRefresh(context, new RefreshListener() {
                                @Override
                                public void refreshListener() {
                                    requestRecharge();
                                }
                            });
                        }else if(resCode==4){
                            overdueDialog = dia.getOverdueDialog(context);
                            overdueDialog.show();
                        }else{
                            // Other codes show a hint dialog whose button closes the screen; a
                            // blank res_msg falls back to the network_err text.
                            String resmsg=rootObject.getString("res_msg");
                            if(!AppTools.checkStringNoNull(resmsg)){
                                resmsg=getString(R.string.network_err);
                            }

                            hintDialog=dia.getHintDialog(context, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            hintDialog.dismiss();
                                            finish();
                                        }
                                    }, resmsg, false);

                            hintDialog.show();

                        }
                    } catch (Exception e) {
                    }
                }
            },param,value, true,false);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 用户按返回键离开支付界面时没有返回数据
        if (data == null) {
            return;
        }
        // The amount field is cleared; a missing "code" extra reads as -1 and replaces the message
        // with "未知错误".
        moneyEt.setText("");
        int code = data.getIntExtra("code", -1);
        String message = data.getStringExtra("message");
        if (code == -1) {
            message = "未知错误";
        }
      // Dismissing this dialog also finishes the activity, so the user returns to the previous
      // screen after any payment outcome.
      hintDialog= dia.getHintDialog(context, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hintDialog.dismiss();
                finish();
            }
        }, message, false);

        hintDialog.show();

    }

    //事件监听
    private class MyListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rechage_bank:
                    adapter.notifyDataSetChanged();
                    // The adapter is refreshed before the popup opens, anchored below the bank row
                    // and shifted 300 px down.
                    popup.showAsDropDown(bank, 0, 300);
                    break;
                case R.id.rechage_btn_step:
                    // Checks run in this order: not empty, then the checkPoint format, then
                    // greater than 1; "1" and "0.5" are rejected, while "1.01" passes.
                    money=moneyEt.getText().toString();
                    if(moneyEt.getText().toString()==null||moneyEt.getText().toString().length()<=0){
                        AppTools.getToast(context,getString(R.string.hint_add_money));
                        return;
                    }
                    if(!AppTools.checkPoint(money)){
                        AppTools.getToast(context,getString(R.string.hint_input_money_error));
                        return;
                    }

                    if(Double.valueOf(money)<=1){
                        AppTools.getToast(context,"充值金额必须大于1元");
                        return;
                    }
                    requestRecharge();

                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the bank list each time the screen returns, including after the payment
        // activity.
        isShow=true;
        requestBankList(isShow);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared so replies arriving while paused skip the refresh and overdue dialogs.
        isShow=false;
    }
}
