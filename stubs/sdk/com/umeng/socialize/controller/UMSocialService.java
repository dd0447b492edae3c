/* Stand-in for the Umeng share SDK (com.umeng.socialize): a plain local replacement with only the members this app calls; no network. */
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.UMediaObject;

/** Shares nothing: every post reports status -101 (not authorised) to its listener. */
public class UMSocialService {
    public static final int NOT_AUTHORISED = -101;
    private final SocializeConfig config = new SocializeConfig();
    private SnsPostListener registered;

    public SocializeConfig getConfig() {
        return config;
    }

    public void setShareContent(String content) {
    }

    public void setShareMedia(UMediaObject media) {
    }

    public void registerListener(SnsPostListener listener) {
        registered = listener;
    }

    public void postShare(Context context, SHARE_MEDIA platform, SnsPostListener listener) {
        SnsPostListener target = listener != null ? listener : registered;
        if (target != null) {
            target.onStart();
            target.onComplete(platform, NOT_AUTHORISED, new SocializeEntity());
        }
    }
}
