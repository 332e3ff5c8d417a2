// Replaces BaseResp of the WeChat open SDK (not in any reachable registry). Working replacement: WeChat's answer
// to a request, read from an intent by IWXAPI.handleIntent (extra "wx_errcode").
package com.tencent.mm.sdk.openapi;

public class BaseResp {
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;
}
