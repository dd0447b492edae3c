/* Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi): a plain local replacement with only the members this app calls; no network. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean handleIntent(android.content.Intent intent, IWXAPIEventHandler handler) {
                return false;
            }
        };
    }
}
