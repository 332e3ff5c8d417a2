// Replaces IWXAPIEventHandler of the WeChat open SDK (not in any reachable registry). Working replacement:
// receives what IWXAPI.handleIntent reads from an intent.
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
