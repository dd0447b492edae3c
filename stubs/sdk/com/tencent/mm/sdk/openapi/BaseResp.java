/* Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi): a plain local replacement with only the members this app calls; no network. */
package com.tencent.mm.sdk.openapi;

public class BaseResp {
}
