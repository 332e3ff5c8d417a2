// Replaces BaseReq of the WeChat open SDK (not in any reachable registry). Working replacement: a request handed
// to the WeChat app, identified by transaction.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
	public String transaction;
}
