package com.android.norletra.phone.net;

import android.content.Context;

/**
 * 图片加载器 of the headline gallery: the stub image it shows while a picture loads, and the
 * memory cache it keeps pictures in.
 */
public class ImageLoader {
    private final Context context;
    private final int stubImageResId;
    private final MemoryCache memoryCache = new MemoryCache();

    public ImageLoader(Context context, int stubImageResId) {
        this.context = context;
        this.stubImageResId = stubImageResId;
    }
}
