/* Stand-in for the Umeng share SDK (com.umeng.socialize): a plain local replacement with only the members this app calls; no network. */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage extends UMediaObject {
    private final String imageUrl;

    public UMImage(Context context, String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
