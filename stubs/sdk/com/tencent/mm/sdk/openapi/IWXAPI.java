/* Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi): a plain local replacement with only the members this app calls; no network. */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {
    /** No WeChat app answers here, so no intent is handled. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
