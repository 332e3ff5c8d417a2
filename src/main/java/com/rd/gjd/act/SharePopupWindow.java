/*
 * Shows a small share menu whose three tabs share a fixed promotional link: two send it through
 * the WeChat SDK and the third hands plain text to the Sina Weibo app. onCreate must create the
 * IWXAPI, pass it the launch intent and register the app before any tab can call sendReq;
 * handleIntent routes a WeChat callback carried by that intent to onReq or onResp here. Each click
 * finishes the activity straight after sending, without waiting for onResp, except when Weibo is
 * not installed. A touch that reaches the activity outside the tabs also closes it.
 */
package com.rd.gjd.act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.rd.gjd.R;
import com.rd.gjd.tools.AppTools;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.util.List;

public class SharePopupWindow extends Activity implements View.OnClickListener,
        IWXAPIEventHandler {
    /**
     * Points at the activity itself and is the context used for the WeChat toasts.
     */
    private Context context = SharePopupWindow.this;
    private LinearLayout share_tab0, share_tab1, share_tab2;

    private IWXAPI api;
    private final String WX_PACKAGE_NAME = "com.tencent.mm";
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private String share_description;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_layout_share);
        // The last argument asks the SDK to check WeChat's signature. The same APP_ID must be used
        // here and in registerApp.
        api = WXAPIFactory.createWXAPI(this, APP_ID, true);
        api.handleIntent(getIntent(), this);
        api.registerApp(APP_ID); // 将该app注册到微信
        share_tab0 = (LinearLayout) findViewById(R.id.share_tab0);
        share_tab1 = (LinearLayout) findViewById(R.id.share_tab1);
        share_tab2 = (LinearLayout) findViewById(R.id.share_tab2);

        share_tab0.setOnClickListener(this);
        share_tab1.setOnClickListener(this);
        share_tab2.setOnClickListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches that the tab views do not consume arrive here, so tapping outside the tabs
        // dismisses the menu. Returning true marks the event as handled.
        SharePopupWindow.this.finish();
        return true;
    }

    private String share = "0";

    /**
     * Returns after a toast when WeChat is missing. Otherwise it sends a web page message whose
     * title and description are the same long text, with a thumbnail decoded from a drawable. flag
     * 0 targets WXSceneSession and any other value targets WXSceneTimeline, so onClick's
     * wechatShare(1) posts to the timeline.
     */
    private void wechatShare(int flag) { // flag： 0好友，1朋友圈
        if (!api.isWXAppInstalled()) {
            AppTools.getToast(context, "您还未安装微信客户端");
            return;
        } else {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = "http://www.share-site.example";
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = "来示例平台投资理财，收益比银行高30多倍，最重要是安全又省心。最精明的理财人首选示例平台!";
            msg.description = "来示例平台投资理财，收益比银行高30多倍，最重要是安全又省心。最精明的理财人首选示例平台!";
            Bitmap thumb = BitmapFactory.decodeResource(getResources(),
                    R.drawable.shareicon);// 缩略图
            msg.setThumbImage(thumb);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds gives each request a transaction id, which WeChat
            // echoes back in its response.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
            api.sendReq(req);
        }
    }


    /**
     * Same as wechatShare except for the short title; onClick uses it for the chat share on tab 0.
     */
    private void wechatShare1(int flag) { // flag： 0好友，1朋友圈
        if (!api.isWXAppInstalled()) {
            AppTools.getToast(context, "您还未安装微信客户端");
            return;
        } else {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = "http://www.share-site.example";
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = "样例平台";
            msg.description = "来示例平台投资理财，收益比银行高30多倍，最重要是安全又省心。最精明的理财人首选示例平台!";
            Bitmap thumb = BitmapFactory.decodeResource(getResources(),
                    R.drawable.shareicon);// 缩略图
            msg.setThumbImage(thumb);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
            api.sendReq(req);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_tab0:
                // The activity finishes right after sendReq, so the SDK result is not awaited
                // here.
                wechatShare1(0);
                finish();
                break;
            case R.id.share_tab1:
                wechatShare(1);

                finish();
                break;
            case R.id.share_tab2:
                // Builds a text/plain ACTION_SEND intent, then asks the package manager which
                // activities can take it.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // 查找出手机里所有可以分享的应用
                List<ResolveInfo> resInfo = getPackageManager()
                        .queryIntentActivities(intent,
                                PackageManager.MATCH_DEFAULT_ONLY);
                // Stays null unless one of the resolved activities belongs to the Weibo package;
                // the first match wins.
                ResolveInfo resolveInfo = null;
                String packageName = "com.sina.weibo";
                // 筛选出新浪微博
                for (ResolveInfo info : resInfo) {
                    String pkgName = info.activityInfo.applicationInfo.packageName;
                    if (packageName.equals(pkgName)) {
                        resolveInfo = info;
                        break;
                    }
                }
                // 没有安装微博则提示用户
                if (resolveInfo == null) {
                    Toast.makeText(this, "没有找到新浪微博", Toast.LENGTH_LONG).show();
                } else {
                    // 设置组件名称
                    intent.setClassName(packageName,
                            resolveInfo.activityInfo.name);
                    // 设置微博分享的主题内容
                    intent.putExtra(Intent.EXTRA_SUBJECT, "样例助手");
                    intent.putExtra(
                            Intent.EXTRA_TEXT,
                            "来示例平台投资理财，收益比银行高30多倍，最重要是安全又省心。最精明的理财人首选示例平台!http://www.mobile-site.example/app/moible.html?ts=11");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);

                    // The menu closes only after a successful launch; when Weibo is missing it
                    // stays open behind the toast.
                    finish();
                }
                break;
        }
    }

    private boolean judgeApp() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // 查找出手机里所有可以分享的应用
        List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(
                intent, PackageManager.MATCH_DEFAULT_ONLY);
        String packageName = "com.sina.weibo";
        for (ResolveInfo info : resInfo) {
            String pkgName = info.activityInfo.applicationInfo.packageName;
            if (packageName.equals(pkgName)) {
                break;
            }
        }
        return false;
    }

    /**
     * Requests that WeChat sends to this handler are ignored.
     */
    @Override
    public void onReq(BaseReq arg0) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // Maps only success, user cancel and auth denied to toasts; any other error code shows
        // nothing.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                AppTools.getToast(getApplicationContext(), "分享成功");
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                AppTools.getToast(getApplicationContext(), "分享取消 ");
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                AppTools.getToast(getApplicationContext(), "分享拒绝");
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();
    }
}
