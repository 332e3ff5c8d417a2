// Replaces IMediaObject of the WeChat open SDK (not in any reachable registry). Working replacement: the content
// of a WXMediaMessage.
package com.tencent.mm.sdk.openapi;

public interface IMediaObject {
}
