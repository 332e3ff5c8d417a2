/*
 * Lets a signed-in user buy into the product passed in the starting intent, either by a number of
 * shares (products whose biao type is 4) or by a typed amount. The buy button checks the input
 * against the available balance and the product's limits. For products whose is_mb is 1, it first
 * asks for a password in a dialog. requestToAuthorize then asks the server whether authorization
 * is needed: res_code 1 leads through a confirmation dialog to an external authorization screen
 * started with request code 100, while 0 goes straight to RequestToInvest. Fields such as count,
 * money, pwd, isLiu and isMb carry the user's choices from the click handlers into the request
 * parameters.
 */
package com.rd.gjd.act.invset;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.money.more.activity.ControllerActivity;
import com.money.more.basil.Conts;
import com.money.more.bean.ParamMap;
import com.rd.gjd.R;
import com.rd.gjd.custom.MyActivity;
import com.rd.gjd.tools.AppTools;
import com.rd.gjd.tools.BaseUtil;
import com.rd.gjd.tools.HttpApi;
import com.zenrelor.vo.AuthorizeVo;
import com.zenrelor.vo.BaseParam;
import com.zenrelor.vo.BuyVo;
import com.zenrelor.vo.ProductVo;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 投资
 */
@SuppressLint({"ShowToast", "HandlerLeak", "InflateParams"})
public class ToinvestAct extends MyActivity {

    // Tag passed to AppTools.debug when logging the raw invest response.
    private static final String TAG = "ToinvestAct";

    // Alias for this activity, so anonymous listeners can pass it as a Context.
    private Context context = this;

    // Opened in onCreate under BaseParam.APP; the buy handler reads the "time" entry from it.
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    private View action_bar;

    private Button btn_toinvest;
    // 债权
    private ProductVo vo;
    //授权信息
    private AuthorizeVo authorizevo;
    //双乾推送来的bean
    private BuyVo buyvo;
    // 可用余额
    private TextView tv_usemoney;
    // 请求时操作的输入框
    private EditText ed_buymoney, ed_repaypwd;
    // 请求参数
    private String str, message, dxpwd, money, pwd, repaypwd, count, red_packet_id;

    // Reloaded from the "time" preference, default 0, on every buy click.
    private int toinvestTime;
    // 请求标志
    private boolean isRequest = false;

    // 流转标的标志
    private boolean isLiu = false;
    // Set in setView from vo.getIs_mb(); when true, RequestToInvest adds the "pwd" parameter.
    private boolean isMb = false;
    // 流转标操作
    private EditText et_part;
    private TextView tv_money;
    private PopupWindow popupMenu;
    private LinearLayout invest_ll_mb;
    private TextView dialog_money, dialog_redpacket;
    private EditText dialog_dxpwd, dialog_pwd;
    private TextView tv_usemonye;
    private LinearLayout ll_liu, ll_normal;// 类型-流转标，普通标
    private TextView tv_all;// 全部
    // Recomputed by the plus and minus handlers as min_flow_money times the share count.
    private Float moneys;// 流转所需金额
    // 用户提示信息
    private Dialog overdueDialog = null, toInvestDialog = null, timeErrDialog = null, AuthorizeDialog;
    // 可用余额
    private String useMoney = "", dialogMoney = "";
    private Dialog hintDialog = null;

    private int red_packet_money;// 优惠券金额
    // Share count for flow products, starting at 1. Only the plus handler writes this field; the
    // minus handler declares a local of the same name.
    int scores = 1;// 份数
    private boolean isShow = true;

    //====================================== onCreate ==========================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_toinvest);
        // 初始化Sharepreferences
        preferences = getSharedPreferences(BaseParam.APP, Context.MODE_PRIVATE);
        // 获得编辑器
        editor = preferences.edit();
        // 获取产品信息
        vo = (ProductVo) this.getIntent().getSerializableExtra(BaseParam.ACT_INTENT_PARAM_PRODUCT);
        // 可用余额
        useMoney = this.getIntent().getStringExtra("useMoney");

        // Must run after vo and useMoney are read from the intent, because initView dereferences
        // vo and formats useMoney.
        initBarView();
        initView();
        setView();
    }

    //====================================== initBarView ==========================================
    private void initBarView() {
        ImageView btn_left = (ImageView) this.findViewById(R.id.actionbar_btn_left);
        btn_left.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.actionbar_btn_left));
        btn_left.setVisibility(View.VISIBLE);

        TextView tv_left = (TextView) this.findViewById(R.id.actionbar_tv_left);
        tv_left.setVisibility(View.VISIBLE);
        tv_left.setText(this.getString(R.string.act_return));

        TextView tv_barname = (TextView) this.findViewById(R.id.actionbar_tv_name);
        tv_barname.setText(this.getString(R.string.act_toinvest));
    }

    //====================================== initView ==========================================
    private void initView() {
        // 可用余额
        tv_usemoney = (TextView) this.findViewById(R.id.toinvest_tv_usemoney);
        // Shows the balance passed in the intent, formatted by AppTools.textMoney.
        tv_usemoney.setText(AppTools.textMoney(useMoney));
        // 投资金额
        ed_buymoney = (EditText) this.findViewById(R.id.toinvest_ed_buymoney);
        ed_buymoney.setHint(vo.getLowest_account() + "元起购");
        // 判断输入框出啦只能输入两位小数
        ed_buymoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Matches any digits, a dot and three or more decimals, then drops the last
                // character. Because this runs after every edit, typing "12.345" is cut back to
                // "12.34", so at most two decimals stay.
                if (s.toString().matches("\\d*[.]\\d{3,}")) {
                    s.delete(s.length() - 1, s.length());
                }
            }
        });

        // 投资总额
        tv_money = (TextView) this.findViewById(R.id.toinvest_tv_money);
        // 交易密码
        ed_repaypwd = (EditText) this.findViewById(R.id.toinvest_ed_repaypwd);
        // Read once during setup, before the user can type anything.
        repaypwd = ed_repaypwd.getText().toString().trim();
        // 流转标操作
        ll_liu = (LinearLayout) findViewById(R.id.ll_liu);
        // 普通标操作
        ll_normal = (LinearLayout) findViewById(R.id.ll_normal);

        // Type 4 shows the share layout; the starting total is min_flow_money times 1, so 500
        // gives "500.0".
        if (vo.getBiao_type() == 4) {
            tv_money.setText(String.valueOf(Float.valueOf(vo.getMin_flow_money()) * scores));
            ll_liu.setVisibility(View.VISIBLE);
            ll_normal.setVisibility(View.GONE);
            isLiu = true;
            et_part = (EditText) findViewById(R.id.toinvest_et_part);
            et_part.setText("1");
            ImageView iv_jia = (ImageView) findViewById(R.id.toinvest_type2_iv_jia);
            iv_jia.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Empty input counts as 0, so the first press gives 1. The result is capped at
                    // vo.getLave_flow(): with 5 remaining and "5" shown, 5+1=6 is cut back to 5.
                    String value = et_part.getText().toString();
                    if (!AppTools.checkStringNoNull(value)) {
                        scores = 0;
                    } else {
                        scores = Integer.valueOf(value);
                    }
                    scores = scores + 1;

                    if (scores > vo.getLave_flow()) {
                        scores = vo.getLave_flow();
                    }

                    et_part.setText("" + scores);
                    if (scores == 0 || "".equals(scores)) {
                        tv_money.setText("0.0");
                    } else {
                        moneys = Float.valueOf(vo.getMin_flow_money()) * scores;
                        tv_money.setText(String.valueOf(moneys));
                    }
                }
            });

            ImageView iv_jian = (ImageView) findViewById(R.id.toinvest_type2_iv_jian);
            iv_jian.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Empty input or "0" counts as 1 before subtracting, so those inputs end at 0
                    // and the total shows "0.0". Otherwise "3" becomes 2, and the total becomes 2
                    // times min_flow_money.
                    String value = et_part.getText().toString();
                    int scores;
                    if (!AppTools.checkStringNoNull(value) || value.equals("0")) {
                        scores = 1;
                    } else {
                        scores = Integer.valueOf(value);
                    }

                    scores = scores - 1;
                    et_part.setText("" + scores);
                    if (scores == 0) {
                        tv_money.setText("0.0");
                    } else {
                        moneys = Float.valueOf(vo.getMin_flow_money()) * scores;
                        tv_money.setText(String.valueOf(moneys));
                    }
                }
            });
        } else {
            // Other products use the amount field. et_part stays unassigned, so isLiu must stay
            // false for the buy handler to skip it.
            ll_normal.setVisibility(View.VISIBLE);
            isLiu = false;
        }
        // 立即购买
        Button btn_invest = (Button) findViewById(R.id.toinvestr_btn_invest);
        btn_invest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toinvestTime = preferences.getInt("time", 0);
                if (isLiu) {
                    // The share count must be non-empty and at least 1. The cost is then count
                    // times min_flow_money, checked against useMoney: 3 shares at 100 cost 300,
                    // which fails against a balance of 250.
                    count = et_part.getText().toString();
                    if (!AppTools.checkStringNoNull(count) || Integer.valueOf(count) < 1) {
                        Toast.makeText(context, getString(R.string.toinvest_but_part_err), Toast.LENGTH_LONG).show();
                        return;
                    }

                    Double liuMoney = Double.valueOf(count) * Double.valueOf(vo.getMin_flow_money());
                    if (Double.valueOf(count) * Double.valueOf(vo.getMin_flow_money()) > Double.valueOf(useMoney)) {
                        Toast.makeText(context, getString(R.string.toinvest_but_err), Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        dialogMoney = AppTools.textMoney(String.valueOf(liuMoney)) + getString(R.string.home_rmb);
                    }
                } else {
                    // Amounts go through AppTools.piontTo0 before parsing. An empty field or a
                    // negative value shows the amount error, and an amount above the balance shows
                    // the balance error.
                    money = ed_buymoney.getText().toString();
                    if (!AppTools.checkStringNoNull(money) || Double.valueOf(AppTools.piontTo0(money)) < 0) {
                        Toast.makeText(context, getString(R.string.toinvest_but_money_err), Toast.LENGTH_LONG).show();
                        return;
                    } else if (Double.valueOf(AppTools.piontTo0(money)) > Double.valueOf(AppTools.piontTo0(useMoney))) {
                        Toast.makeText(context, getString(R.string.toinvest_but_err), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The minimum is the lower of lowest_account and other. With lowest 100 and
                    // other 50, the minimum becomes 50, so a remainder smaller than the usual
                    // minimum can still be bought in full. other also serves as the upper bound.
                    double minToinvest = Double.parseDouble(vo.getLowest_account());// 起投金额
                    if (Double.parseDouble(vo.getLowest_account()) > Double.parseDouble(vo.getOther())) {
                        minToinvest = Double.parseDouble(vo.getOther());
                    }
                    if (Double.valueOf(AppTools.piontTo0(money)) < minToinvest) {
                        Toast.makeText(context, getString(R.string.toinvest_but_money_err2), Toast.LENGTH_LONG).show();
                        return;
                    } else if (Double.valueOf(AppTools.piontTo0(money)) > Double.valueOf(vo.getOther())) {
                        Toast.makeText(context, "投资金额超出剩余可投资金额", Toast.LENGTH_LONG).show();
                        return;
                    }
                    dialogMoney = money + getString(R.string.home_rmb);
                }
                // Password-protected products go through showDxDialog, which calls
                // requestToAuthorize once a password is entered; others call it directly.
                if (vo.getIs_mb() == 1) {
                    //显示质保密码
                    showDxDialog();
                } else {
                    //请求 授权 请求
                    requestToAuthorize();
                }
            }
        });
    }

    //请求授权
    private void requestToAuthorize() {
        // param and value are parallel lists: each name added to param is followed by its value in
        // the same position.
        this.initArray();
        param.add("oauth_token");
        value.add(myApp.getUseInfoVo().getOauth_token());
        param.add("uid");
        value.add(myApp.getUseInfoVo().getUid());
        param.add("id");
        value.add(String.valueOf(vo.getId()));

        // res_code 1 maps the whole response onto AuthorizeVo and asks the user to authorize; 0
        // means the investment can be sent now. Other codes do nothing, and a parse failure shows
        // the generic HTTP error.
        HttpApi.generalRequest(BaseParam.Shuangqian_TO_INVEST, new HttpApi.HttpRequestListener<String>() {
            @Override
            public void requestListener(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int resCode = jsonObject.optInt("res_code");
                    if (resCode == 1) {
                        Gson gson = new Gson();
                        authorizevo = gson.fromJson(jsonObject.toString(), AuthorizeVo.class);
                        showAuthorizeDialog();
                    } else if (resCode == 0) {
                        RequestToInvest();
                    }
                } catch (Exception e) {
                    Toast.makeText(context, getString(R.string.http_err), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        }, param, value, true, false);
    }

    // 授权接口
    private void Authorize() {
        // 请求接口
        Conts.setServiceUrl("https://auth.moneymoremore.com/loan/toloanauthorize.action");
        // The service address and the keys from authorizevo are set on Conts before the signature
        // is computed and the controller screen is launched.
        Conts.setMddPrivateKey(authorizevo.getPrivateKey());
        Conts.setMddPublicKey(authorizevo.getPublicKey());

        // 参与签名的参数
        Map<String, String> loanMap = new LinkedHashMap<String, String>();
        loanMap.put("MoneymoremoreId", authorizevo.getMoneymoremoreId());
        loanMap.put("PlatformMoneymoremore", authorizevo.getPlatformMoneymoremore());
        loanMap.put("AuthorizeTypeOpen", authorizevo.getAuthorizeTypeOpen());
        loanMap.put("AuthorizeTypeClose", authorizevo.getAuthorizeTypeClose());
        loanMap.put("RandomTimeStamp", "");
        loanMap.put("Remark1", "");
        loanMap.put("Remark2", "");
        loanMap.put("Remark3", "");
        loanMap.put("NotifyURL", authorizevo.getNotifyURL());
        String sign = BaseUtil.getSignString(loanMap);

        // 签名
        loanMap.put("SignInfo", sign);
        // 将需要发送的报文的键值对，放到ParamMap对象中，启动控件的页面，需要将该ParamMap放的键值对的参数，放到intent中startActivityForResult启动界面，在onActivityResult取数据
        ParamMap params = new ParamMap();
        params.setMap(loanMap);

        Intent intent = new Intent(this,ControllerActivity.class);
        intent.putExtra("type", 5);
        intent.putExtra("params", params);
        // Request code 100 is matched in onActivityResult.
        startActivityForResult(intent, 100);

    }


    //判断授权结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) {
            // Pressing back on the authorization screen returns no data, which maps to -1 and
            // shows the failure dialog. Only code 88 shows success; neither branch starts the
            // investment request.
            int code = data == null ? -1 : data.getIntExtra("code", -1);//获取返回码（在授权页按返回时没有data）
            if (code == 88) {
                AuthorizeDialog = dia.getHintDialog(context, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AuthorizeDialog.dismiss();
                    }
                }, "授权成功", false);
                AuthorizeDialog.show();
            } else {
                AuthorizeDialog = dia.getHintDialog(context, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AuthorizeDialog.dismiss();
                    }
                }, "授权失败", false);
                AuthorizeDialog.show();
            }
        }
    }

    /**
     * 进行授权
     */
    private void showAuthorizeDialog() {
        // Confirming launches Authorize with the keys stored by requestToAuthorize, then closes
        // the prompt.
        AuthorizeDialog = dia.getHintDialog(context, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Authorize();
                AuthorizeDialog.dismiss();
            }
        }, "需要进行授权", true);
        AuthorizeDialog.show();
    }

    // 请求-投资债权
    private void RequestToInvest() {
        // Without a network connection, only a toast is shown and no request is built.
        if (!AppTools.hasInternet(context)) {
            Toast.makeText(context, this.getString(R.string.network_err), 3000).show();
        } else {
            this.initArray();
            param.add("oauth_token");
            value.add(myApp.getUseInfoVo().getOauth_token());
            param.add("uid");
            value.add(myApp.getUseInfoVo().getUid());
            param.add("id");
            value.add(String.valueOf(vo.getId()));
            // For flow products, money is rebuilt from the share count: count "2" with
            // min_flow_money 500 sends "1000.0".
            if (isLiu) {
                param.add("count");
                value.add(count);
                money = String.valueOf((Integer.valueOf(count) * Double.valueOf(vo.getMin_flow_money())));
                param.add("money");
                value.add(money);
            } else {
                param.add("money");
                value.add(money);
            }
            // pwd was stored by the password dialog; it is sent only for password-protected
            // products.
            if (isMb) {
                param.add("pwd");
                value.add(pwd);
            }
            progressDialog = dia.getLoginDialog(context, getString(R.string.dialog_msg));
            progressDialog.show();

            HttpApi.generalRequest("invest/toinvest.html", new HttpApi.HttpRequestListener<String>() {
                @Override
                public void requestListener(String result) {
                    AppTools.debug(TAG, result);
                    // The progress dialog is dismissed before parsing, so it closes on every
                    // response path.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    try {
                        JSONObject rootObject = new JSONObject(result);
                        int resCode = rootObject.optInt("res_code");
                        // On success, the result screen gets the server's money value and the
                        // product. setResult runs before finish so the caller receives
                        // RESULTCODE_FROMINVEST.
                        if (resCode == 1) {
                            String moneyresult = rootObject.getString("money");

                            Intent intent = new Intent(ToinvestAct.this, InvestResult.class);
                            intent.putExtra("money", moneyresult);
                            intent.putExtra(BaseParam.ACT_INTENT_PARAM_PRODUCT, vo);
                            startActivity(intent);
                            setResult(BaseParam.RESULTCODE_FROMINVEST);
                            finish();
                        } else if (resCode == 3) {
                            // res_code 3 hands control to requestRefresh and then repeats the
                            // whole request. The parameter lists are rebuilt from the same fields
                            // on the retry.
                            requestRefresh(context, new RefreshListener() {
                                @Override
                                public void refreshListener() {
                                    RequestToInvest();
                                }
                            });
                        } else if (resCode == 4) {
                            // res_code 4 shows the overdue dialog instead of a toast.
                            overdueDialog = dia.getOverdueDialog(context);
                            overdueDialog.show();
                        } else if (resCode == 0) {
                            // res_code 0 shows the server's res_msg, or the generic HTTP error
                            // when the message is empty.
                            String resMsg = rootObject.getString("res_msg");
                            if (!AppTools.checkStringNoNull(resMsg)) {
                                Toast.makeText(context, getString(R.string.http_err), 3000).show();
                            } else {
                                Toast.makeText(context, resMsg, 3000).show();
                            }
                        }
                    } catch (Exception e) {
                        Toast.makeText(context, getString(R.string.http_err), 3000).show();
                        e.printStackTrace();
                    }
                }
            }, param, value, true, false);
        }
    }

    // 显示对话框
    private void showDxDialog() {
        // Password prompt for protected products, built from a layout inflated into a styled
        // dialog.
        final Dialog dialog = new Dialog(context, R.style.dialog_style);
        View view = View.inflate(context, R.layout.dialog_toinvest, null);
        ImageView iv_close = (ImageView) view.findViewById(R.id.dialog_toinvest_iv_close);
        final EditText et_dxpwd = (EditText) view.findViewById(R.id.dialog_toinvest_et_dxpwd);
        final Button btn_dialog = (Button) view.findViewById(R.id.dialog_toinvest_btn);

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btn_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Kept in a field because the password is sent later by RequestToInvest, after the
                // authorization check.
                pwd = et_dxpwd.getText().toString();
                if (!AppTools.checkStringNoNull(pwd)) {
                    Toast.makeText(context, "密码不能为空", Toast.LENGTH_LONG).show();
                } else {
                    dialog.dismiss();
                    requestToAuthorize();
                }
            }
        });

        Window window = dialog.getWindow(); // 对话框窗口
        window.setContentView(view);
        // The window fills the screen width while its height wraps the content.
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    // 设置界面数据
    private void setView() {

        String time;
        if (vo.getIsday() == 1) {
            time = vo.getTime_limit_day() + getString(R.string.release_limit_day);
        } else {
            time = vo.getTime_limit() + getString(R.string.release_limit_month);
        }

        // Copies the product's is_mb flag into isMb for RequestToInvest.
        if (vo.getIs_mb() == 1) {
            isMb = true;
        } else {
            isMb = false;
        }
    }

    /**
     * popup关闭监听
     */
    private void popupMenuClose() {
        // Waits 3000 ms on a Timer thread, then posts to iniTime so the popup is dismissed on the
        // main thread.
        Timer tPrevent = new Timer();
        tPrevent.schedule(new TimerTask() {
            public void run() {
                iniTime.sendEmptyMessage(0);
            }
        }, 3000);

    }

    // 延时
    Handler iniTime = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Checks isShowing first, so a popup the user already closed is left alone.
            if (popupMenu.isShowing()) {
                popupMenu.dismiss();
            }
        }
    };
}
