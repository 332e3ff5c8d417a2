// Replaces WXAPIFactory of the WeChat open SDK (not in any reachable registry). Working replacement: an IWXAPI that
// asks the PackageManager for package "com.tencent.mm" and hands share requests to it as an ACTION_SEND intent
// (text = title, description and page URL; the SDK's fields as "wx_*" extras).
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class WXAPIFactory {
	static final String WX_PACKAGE = "com.tencent.mm";

	/**
	 * checkSignature is ignored here, whereas in the WeChat SDK true makes the API verify the
	 * installed WeChat app's signature.
	 */
	public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return isWXAppInstalled();
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra("wx_errcode")) {
					return false;
				}
				// Only a response is ever built, so onReq is never called; the WeChat SDK also
				// passes requests that come from WeChat to onReq.
				BaseResp resp = new BaseResp();
				resp.errCode = intent.getIntExtra("wx_errcode", BaseResp.ErrCode.ERR_OK);
				handler.onResp(resp);
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				try {
					context.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (!isWXAppInstalled() || !(req instanceof SendMessageToWX.Req)) {
					return false;
				}
				SendMessageToWX.Req r = (SendMessageToWX.Req) req;
				WXMediaMessage m = r.message;
				String url = m.mediaObject instanceof WXWebpageObject ? ((WXWebpageObject) m.mediaObject).webpageUrl : null;
				StringBuilder text = new StringBuilder();
				for (String part : new String[] { m.title, m.description, url }) {
					if (part != null && part.length() > 0) {
						text.append(text.length() > 0 ? "\n" : "").append(part);
					}
				}
				Intent send = new Intent(Intent.ACTION_SEND).setPackage(WX_PACKAGE).setType("text/plain")
						.putExtra(Intent.EXTRA_SUBJECT, m.title).putExtra(Intent.EXTRA_TEXT, text.toString())
						.putExtra("wx_appid", appId).putExtra("wx_transaction", r.transaction)
						.putExtra("wx_scene", r.scene).putExtra("wx_thumb", m.thumbData)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					context.startActivity(send);
					return true;
				} catch (ActivityNotFoundException e) {
					return false;
				}
			}
		};
	}
}
