// Replaces IWXAPI of the WeChat open SDK (not in any reachable registry). Working replacement (see WXAPIFactory):
// the WeChat app is another program, reached through the PackageManager and intents.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {
	/** True when the WeChat app is installed (the app is then known to it by appId). */
	boolean registerApp(String appId);

	/** Reads a WeChat response from the intent's extras, if any, and hands it to handler; true when there was one. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

	boolean isWXAppInstalled();

	/** Hands the request to the WeChat app; false when it is not installed or cannot take it. */
	boolean sendReq(BaseReq req);
}
