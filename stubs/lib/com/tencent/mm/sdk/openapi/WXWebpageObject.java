// Replaces WXWebpageObject of the WeChat open SDK (not in any reachable registry). Working replacement: a web page
// to share.
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements IMediaObject {
	public String webpageUrl;
}
