/* Stand-in for the Umeng analytics SDK: a plain local replacement with only the members this app calls; no network. */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onError(Context context) {
    }

    public static void setDebugMode(boolean debug) {
    }
}
