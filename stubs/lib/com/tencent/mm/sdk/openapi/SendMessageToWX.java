// Replaces SendMessageToWX of the WeChat open SDK (not in any reachable registry). Working replacement: the
// "share a message" request, to a chat (WXSceneSession) or the timeline (WXSceneTimeline).
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {
	public static class Req extends BaseReq {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;
		public WXMediaMessage message;
		public int scene;
	}
}
