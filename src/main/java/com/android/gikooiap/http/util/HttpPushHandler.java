package com.android.gikooiap.http.util;

import android.content.Context;

/**
 * The handler of background requests (progress reports, push polling); like HttpHandler it shows
 * nothing, so a service may use it.
 */
public class HttpPushHandler extends HttpHandler {

    public HttpPushHandler(Context context) {
        super(context);
    }
}
