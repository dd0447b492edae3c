/* Stand-in for the Umeng share SDK (com.umeng.socialize): a plain local replacement with only the members this app calls; no network. */
package com.umeng.socialize.bean;

import android.content.Context;

import com.umeng.socialize.controller.UMSsoHandler;

public class SocializeConfig {
    private UMSsoHandler ssoHandler;

    public void setSsoHandler(UMSsoHandler handler) {
        ssoHandler = handler;
    }

    /** No sign-in runs here, so no request code belongs to the handler. */
    public UMSsoHandler getSsoHandler(int requestCode) {
        return null;
    }

    public void supportWXPlatform(Context context, String appId, String contentUrl) {
    }

    public void supportWXCirclePlatform(Context context, String appId, String contentUrl) {
    }
}
