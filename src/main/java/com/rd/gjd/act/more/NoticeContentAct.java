/*
 * Shows one notice on a screen. onCreate reads the notice id and a type extra, sets the bar title
 * from the type, wires the back label, then requests the notice from the server. The request is
 * sent only when AppTools reports a connection. The HTTP callback dismisses the progress dialog,
 * maps the JSON reply onto a NoticeVo with Gson and passes it to setData, which puts the title in
 * a TextView and the HTML body in a WebView. The param and value lists, dia and progressDialog are
 * inherited and are used by that request.
 */
package com.rd.gjd.act.more;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.rd.gjd.R;
import com.rd.gjd.custom.MyActivity;
import com.rd.gjd.tools.AppTools;
import com.rd.gjd.tools.HttpApi;
import com.zenrelor.vo.BaseParam;
import com.zenrelor.vo.NoticeVo;

import org.json.JSONObject;

@SuppressLint("ShowToast")
public class NoticeContentAct extends MyActivity{

    private Context context = this;
    private TextView tv_title,tv_addtime,tv_content;
    /**
     * Notice id from the intent; 0 when the extra is missing.
     */
    private int id;
    /**
     * Intent extra used only to pick the bar title.
     */
    private String type;
    private static final String TAG = "NoticeContentAct";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_notice_content);
        // Extras are read before initBarView, which needs type, and before the request, which
        // sends id.
        id = getIntent().getIntExtra(BaseParam.ACT_INTENT_PARAM_NOTICID, 0);
        type = getIntent().getStringExtra("type");
        initBarView();
        initView();
        this.requestNoticeContent();
    }
    
    private void initBarView(){
        ImageView  btn_left = (ImageView) this.findViewById(R.id.actionbar_btn_left);
        btn_left.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_btn_left));
        btn_left.setVisibility(View.VISIBLE);
        final TextView tv_barname = (TextView) this.findViewById(R.id.actionbar_tv_name);
        // Calling equals on the literal keeps a null type from throwing; only "cjwt" gets the help
        // title.
        if("cjwt".equals(type)){
            tv_barname.setText(getString(R.string.help_details));
        }else{
            tv_barname.setText(getString(R.string.act_notice_content));
        }
    }

    /**
     * 控件初始化
     */
    private void initView() {
        tv_title = (TextView) this.findViewById(R.id.noticecontent_tv_title);
        tv_addtime = (TextView) this.findViewById(R.id.noticecontent_tv_addtime);
        tv_content = (TextView) this.findViewById(R.id.noticecontent_tv_content);
        // Lets links in the content text be tapped.
        tv_content.setMovementMethod(LinkMovementMethod.getInstance());
        TextView tv_left = (TextView) this.findViewById(R.id.actionbar_tv_left);
        tv_left.setVisibility(View.VISIBLE);
        tv_left.setText(getString(R.string.act_return));
        tv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });
    }

    /**
     * 网络请求获取公告内容
     */
    @SuppressWarnings("rawtypes")
    private void requestNoticeContent(){
            if(!AppTools.hasInternet(context)){
                Toast.makeText(context, getString(R.string.network_err), 3000).show();
            }else{
                // param and value are parallel lists: the name at each index pairs with the value
                // at the same index, so "id" and its number are added together after initArray.
                this.initArray();
            param.add("id");
            value.add(String.valueOf(id));
            
            progressDialog = dia.getLoginDialog(context, getString(R.string.dialog_msg));
            progressDialog.show();
            HttpApi.generalRequest("notice/getcontent.html",new HttpApi.HttpRequestListener<String>() {
    
                @Override
                public void requestListener(String result) {
                    AppTools.debug(TAG, "result 000"+result);
                    // The dialog is dismissed before parsing, so it closes even when the reply
                    // cannot be parsed.
                    if(progressDialog != null && progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    try {
                        // A reply that is not a JSON object makes this constructor throw, which
                        // lands in the catch and shows the HTTP error toast instead of setting
                        // data.
                        JSONObject rootObject = new JSONObject(result);
                        Gson gson = new Gson();
                        NoticeVo vo =gson.fromJson(rootObject.toString(), NoticeVo.class);
                        setData(vo);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(context, NoticeContentAct.this.getString(R.string.http_err), 3000).show();
                    }
                }
            },param,value,true,true);
            }
    }

    protected void setData(NoticeVo vo) {
        tv_title.setText(vo.getTitle());
        
        WebView noticeView = (WebView) this.findViewById(R.id.noticecontent_web);
        // With a null base URL the WebView uses about:blank as the base, so relative links and
        // images in the content have nothing to resolve against.
        noticeView.loadDataWithBaseURL(null, vo.getContent(), "text/html", "utf-8",null);
    }


}
