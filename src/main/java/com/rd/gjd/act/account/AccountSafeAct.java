/*
 * Account security screen: it shows whether name, email and phone are verified, opens the matching
 * authentication or password screens, and turns the gesture lock on or off. On every resume it
 * posts to account/realinfo; setData writes the result into the views and into nameVerified,
 * phoneVerified and emailStatus, which MyClick later reads to decide what each tap does. The
 * gesture switch first opens a login-password dialog; requestcheckpwd posts the input to
 * oauth/checkpassword, and only res_code 1 reaches startCheckPwd. That method either clears the
 * has_key preference or launches LockSetupAct with request code 4, whose result onActivityResult
 * checks. Both requests fill the param and value lists inherited from MyActivity, so they reset
 * them with initArray first.
 */
package com.rd.gjd.act.account;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.rd.gjd.R;
import com.rd.gjd.act.MainAct;
import com.rd.gjd.custom.MyActivity;
import com.rd.gjd.guesture.LockAct;
import com.rd.gjd.guesture.LockSetupAct;
import com.rd.gjd.tools.AppTools;
import com.rd.gjd.tools.HttpApi;
import com.zenrelor.vo.BaseParam;
import com.zenrelor.vo.UseInfoVo;

import org.json.JSONObject;

/**
 * 账户安全页面
 */
public class AccountSafeAct extends MyActivity {

    private static final String TAG = "AccountSafeAct";
    /**
     * Refers to the activity itself; used for toasts, dialogs and intents.
     */
    private Context context = this;
    private TextView tv_phone,// 手机号
            tv_amend_tradepwd;// 修改交易密码
    private ImageView iv_gesture;// 手势密码开关
    private LinearLayout ll_name_approve, ll_approve;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private  TextView  tv_no_approve;
    //邮箱
    private TextView approveemail;
    private LinearLayout email;
    /**
     * Both stay false until a realinfo response arrives, so taps made before that are treated as
     * unverified.
     */
    private boolean nameVerified;
    private boolean phoneVerified;
    private ImageView iv_image,iv_imagephone;
    private LinearLayout ll_amend_loginpwd, ll_amend_tradepwd, ll_amend_gesture;
    private TextView tv_safe_name, tv_safe_card;//姓名、卡号

    private  UseInfoVo vo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_account_safe);
        // This preference file holds the has_key gesture flag and the saved password. The editor
        // is kept for startCheckPwd.
        preferences = getSharedPreferences(BaseParam.APP, MODE_PRIVATE);
        editor = preferences.edit();
        initBarView();
        initView();
        initDialog();
    }

    /**
     * 初始化ActionBar
     */
    private void initBarView() {
        ImageView btn_left = (ImageView) findViewById(R.id.actionbar_btn_left);
        btn_left.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.actionbar_btn_left));
        btn_left.setVisibility(View.VISIBLE);
        TextView left = (TextView) findViewById(R.id.actionbar_tv_left);
        TextView tv_barname = (TextView) findViewById(R.id.actionbar_tv_name);
        tv_barname.setText(getString(R.string.account_safe));
        left.setText(getString(R.string.act_return));
    }

    /**
     * 初始化布局
     */
    private void initView() {
        tv_phone = (TextView) findViewById(R.id.account_safe_tv_phone);
        tv_amend_tradepwd = (TextView) findViewById(R.id.account_safe_tv_amend_tradepwd);
        iv_gesture = (ImageView) findViewById(R.id.account_safe_iv_gesture);
        ll_name_approve = (LinearLayout) findViewById(R.id.account_ll_name_approve);
        tv_no_approve = (TextView) findViewById(R.id.account_tv_no_approve);
        ll_approve = (LinearLayout) findViewById(R.id.account_ll_approve);
        tv_safe_name = (TextView) findViewById(R.id.account_safe_name);
        tv_safe_card = (TextView) findViewById(R.id.account_safe_card);
        //邮箱
        approveemail=(TextView) findViewById(R.id.account_tv_no_approveemail);
        email=(LinearLayout) findViewById(R.id.account_ll_email_approve);
        iv_image=(ImageView)findViewById(R.id.iv_image);
        iv_imagephone=(ImageView)findViewById(R.id.iv_imagephone);

        ll_amend_loginpwd = (LinearLayout) findViewById(R.id.account_safe_tv_amend_loginpwd);
        ll_amend_tradepwd = (LinearLayout) findViewById(R.id.account_safe_ll_amend_tradepwd);
        ll_amend_gesture = (LinearLayout) findViewById(R.id.account_safe_ll_amend_gesture);
        // Each view gets its own MyClick instance, but all of them dispatch through the same
        // switch on the view id.
        email.setOnClickListener(new MyClick());
        ll_name_approve.setOnClickListener(new MyClick());
        tv_phone.setOnClickListener(new MyClick());
        ll_amend_loginpwd.setOnClickListener(new MyClick());
        ll_amend_tradepwd.setOnClickListener(new MyClick());
        ll_amend_gesture.setOnClickListener(new MyClick());
        iv_gesture.setOnClickListener(new MyClick());

    }

    // 登录过期对话框、手势密码验证对话框
    private Dialog overdueDialog, pwdDialog;

    /**
     * Decides whether requestRealInfo shows a progress dialog and handles res_code 3 and 4.
     */
    private boolean isShow = true;

    private void initDialog() {
        // Html.fromHtml turns the font tag into colored text in the dialog title.
        String tag = "请输入<font color=\"#C30D23\">示例平台</font>的登录密码";
        pwdDialog = dia.getInputDialog(this, new View.OnClickListener() { // 取消事件
                    @Override
                    public void onClick(View v) {
                        pwdDialog.dismiss();
                        dia.et_input.setText("");
                    }
                }, new View.OnClickListener() {// 确定密码事件
                    @Override
                    public void onClick(View v) {
                        localPwd = preferences.getString(BaseParam.PREFERENCES_PWD,
                                "");// 本地密码
                        // The trimmed input is saved in the pwd field because requestcheckpwd
                        // reads it from there. Empty input only shows a toast and leaves the
                        // dialog open.
                        pwd = dia.et_input.getText().toString().trim();// 输入密码
                        if (pwd.equals("") || pwd == null) {
                            AppTools.getToast(context, "请输入登录密码");
                        } else {
                            // 请求网络验证
                            pwdDialog.dismiss();
                            // The dialog closes before the request starts. The input is cleared
                            // only after requestcheckpwd has added pwd to the request.
                            requestcheckpwd();
                            dia.et_input.setText("");
                        }
                    }
                }, Html.fromHtml(tag), "请输入登录密码", true);
        // Cancelling by back press or an outside tap also clears the input, so the next show
        // starts empty.
        pwdDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dia.et_input.setText("");
            }
        });
    }

    // 是否已开启手势密码
    private boolean haskey;


    /**
     * pwd carries the dialog input into requestcheckpwd.
     */
    String localPwd = "";
    String pwd = "";

    private class MyClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.account_ll_name_approve://名字认证
                    // Name authentication needs phone verification first: verified shows a toast,
                    // no phone verification shows a prompt, and only otherwise does NameAuthen
                    // open.
                    if (nameVerified) {
                        Toast.makeText(context, "已认证", 3000).show();
                    } else if (!phoneVerified) {
                        AppTools.getToast(context, "请先进行手机认证");
                    } else {
                        Intent intent = new Intent(context, NameAuthen.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.account_safe_tv_phone://手机认证
                    if (phoneVerified) {
                        AppTools.getToast(context, "已认证");
                    } else {
                        Intent intent = new Intent(context, PhoneAuthen.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.account_ll_email_approve:
                    // emailStatus keeps its initial value 3 until setData runs, so a tap before
                    // any realinfo result only shows a toast. Statuses 0 and 2 both open
                    // EmailAuthen.
                    if (emailStatus == 1) {
                        Toast.makeText(context, "已认证", 3000).show();
                    } else if (emailStatus == 3) {
                        Toast.makeText(context, "未认证", 3000).show();
                    } else {
                        Intent intent2 = new Intent(context, EmailAuthen.class);
                        startActivity(intent2);
                    }
                    break;
                case R.id.account_safe_tv_amend_loginpwd:// 修改登录密码
                    startActivity(new Intent(context, AmendLoginpwdAct.class));
                    break;
                case R.id.account_safe_ll_amend_tradepwd:// 修改交易密码
                    startActivity(new Intent(context, AmendPaypwdAct.class));
                    break;
                case R.id.account_safe_iv_gesture:// 手势密码开关
                    // The password dialog is shown both for turning the switch on and for turning
                    // it off; startCheckPwd decides which after the server accepts the password.
                    pwdDialog.show();
                    break;

                case R.id.account_safe_ll_amend_gesture:// 修改手势密码
                    Intent intent = new Intent(context, LockAct.class);
                    // The "type" extra with "update" is passed so LockAct opens in modify mode.
                    intent.putExtra("type", "update");
                    startActivity(intent);
                    break;
            }
        }
    }

    // 邮箱认证状态：1已认证，0未认证，2其他，3尚未获取
    private int emailStatus = 3;

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so the statuses are current again after returning from the auth
        // screens. onPause clears isShow, so it is set again here.
        isShow = true;
        requestRealInfo(isShow);

        // The switch image and the modify row are rebuilt from the preference on each resume, so a
        // change saved by LockSetupAct shows on return.
        haskey = preferences.getBoolean("has_key", false);
        if (haskey) {
            ll_amend_gesture.setVisibility(View.VISIBLE);
            iv_gesture.setBackgroundResource(R.drawable.switch_on);
        } else {
            ll_amend_gesture.setVisibility(View.GONE);
            iv_gesture.setBackgroundResource(R.drawable.switch_off);
        }
    }

    // 进入手势密码：分为开启和关闭
    private void startCheckPwd() {
        // 判断用户是否已经添加手势密码
        haskey = preferences.getBoolean("has_key", false);
        if (haskey) {// 用户已经开启手势密码，则关闭
            // Turning the lock off only writes the preference and updates the views; no screen is
            // opened. commit writes synchronously.
            editor.putBoolean("has_key", false);
            editor.commit();
            ll_amend_gesture.setVisibility(View.GONE);
            iv_gesture.setBackgroundResource(R.drawable.switch_off);
        } else {// 用户没有开启手势密码，则进入设置
            Intent intent = new Intent(this, LockSetupAct.class);
            // Request code 4 is the value onActivityResult checks.
            startActivityForResult(intent, 4);
            AppTools.getToast(context, "密码正确");
        }
    }

    @Override
    protected void onPause() {
        // Cleared before super; onResume sets it again before it reloads.
        isShow = false;
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only code 4 combined with BaseParam.BACK_GUESTURE goes to MainAct and closes this
        // screen. Other results just return here, and onResume then refreshes the switch.
        if (requestCode == 4 && resultCode == BaseParam.BACK_GUESTURE) {
            Intent intent = new Intent(context, MainAct.class);
            startActivity(intent);
            finish();
        }
    }

    private void requestcheckpwd() {
        if (!AppTools.hasInternet(context)) {
            Toast.makeText(context, getString(R.string.network_err), 3000)
                    .show();
        } else {
            // param and value are parallel lists, so the name at index i belongs to the value at
            // index i. initArray resets them before each request.
            initArray();
            param.add("uid");
            value.add(myApp.getUseInfoVo().getUid());
            param.add("password");
            value.add(pwd);
            HttpApi.generalRequest("oauth/checkpassword.html",
                    new HttpApi.HttpRequestListener<String>() {

                        @Override
                        public void requestListener(String result) {// 数据返回
                            AppTools.debug("checkpwd555555555", result);
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // optInt returns 0 when res_code is missing, so a reply without it
                                // shows "password incorrect". Codes other than 0 and 1 show
                                // nothing.
                                int res_code = jsonObject.optInt("res_code");

                                if (res_code == 1){
                                    startCheckPwd();
                                }else if (res_code == 0 ){
                                    AppTools.getToast(context,"密码不正确");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // A reply that is not valid JSON lands here and shows the network
                                // error toast.
                                AppTools.getToast(context,
                                        getString(R.string.network_err));
                            }
                        }
                    }, param, value, true, true);
        }
    }

    /**
     * The parameter hides the field and is final so the retry callback can pass the same value
     * again. The only caller, onResume, sets it to true first.
     */
    private void requestRealInfo(final boolean isShow) {
        if (!AppTools.hasInternet(context)) {
            Toast.makeText(context, getString(R.string.network_err), 3000)
                    .show();
        } else {
            initArray();
            param.add("oauth_token");
            value.add(myApp.getUseInfoVo().getOauth_token());
            param.add("uid");
            value.add(myApp.getUseInfoVo().getUid());
            if (isShow) {
                progressDialog = dia.getLoginDialog(context, getString(R.string.dialog_msg));
                progressDialog.show();
            }
            HttpApi.generalRequest("account/realinfo.html",
                    new HttpApi.HttpRequestListener<String>() {

                        @Override
                        public void requestListener(String result) {// 数据返回
                            // The progress dialog is closed before parsing, so it goes away
                            // whatever the reply contains.
                            if (progressDialog != null
                                    && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            AppTools.debug(TAG, "result9999999999 " + result);
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                int res_code = jsonObject.optInt("res_code");
                                if (res_code == 1) {
                                    Gson gson = new Gson();
                                    // real_info holds a nested JSON object, which Gson maps onto
                                    // UseInfoVo.
                                    String real_info = jsonObject.optString("real_info");
                                    vo = gson.fromJson(real_info, UseInfoVo.class);
                                    setData(vo);
                                } else if (res_code == 3 && isShow) {
                                    // For res_code 3, requestRefresh runs and its listener then
                                    // repeats this same request with the same isShow.
                                    requestRefresh(context, new RefreshListener() {
                                        @Override
                                        public void refreshListener() {
                                            requestRealInfo(isShow);
                                        }
                                    });
                                } else if (res_code == 4 && isShow) {
                                    // 4 means the login has expired. The overdue dialog is shown,
                                    // and the activity finishes once it is dismissed.
                                    overdueDialog = dia.getOverdueDialog(context);
                                    overdueDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            finish();
                                        }
                                    });
                                    overdueDialog.show();
                                } else if (res_code == 0) {
                                    // getString throws when res_msg is missing; the catch below
                                    // then shows http_err. An empty message also falls back to
                                    // http_err.
                                    String res_msg = jsonObject.getString("res_msg");
                                    if (!AppTools.checkStringNoNull(res_msg)) {
                                        Toast.makeText(context, getString(R.string.http_err), 3000).show();
                                    } else
                                        Toast.makeText(context, res_msg, 3000).show();
                                }
                            } catch (Exception e) {
                                Toast.makeText(context,
                                        getString(R.string.http_err), 3000).show();
                            }
                        }
                    }, param, value, true, true);
        }

    }
    /**
     * Each status drives its own views. Name status 1 shows the real name and card id, and any
     * other value shows the not-verified label. Email status 1 hides the image and shows the
     * address, 0 leaves emailStatus at 0, and any other value sets it to 2. Phone status 1 hides
     * its image and shows the number.
     */
    private void setData(UseInfoVo vo) {
        //姓名认证
        if (vo.getName_status() == 1) {
            tv_no_approve.setVisibility(View.GONE);
            ll_approve.setVisibility(View.VISIBLE);
            tv_safe_name.setText(vo.getRealname());
            tv_safe_card.setText(vo.getCard_id());
            nameVerified = true;
        } else {
            ll_approve.setVisibility(View.GONE);
            tv_no_approve.setVisibility(View.VISIBLE);
            nameVerified = false;
        }
        //邮箱认证
        if (vo.getEmail_status() == 1) {
            iv_image.setVisibility(View.GONE);
            approveemail.setText(vo.getEmail());
            emailStatus = 1;
        } else if (vo.getEmail_status() == 0) {
            iv_image.setVisibility(View.VISIBLE);
            emailStatus = 0;
        } else {
            iv_image.setVisibility(View.VISIBLE);
            emailStatus = 2;
        }
        //手机认证
        if (vo.getPhone_status() == 1) {
            iv_imagephone.setVisibility(View.GONE);
            tv_phone.setText(vo.getPhone());
            phoneVerified = true;
        } else {
            // When the phone is not verified, only the flag changes; the phone views keep whatever
            // they showed before.
            phoneVerified = false;
        }


    }
}
