/* Stand-in for the Umeng update SDK: a plain local replacement with only the members this app calls; no network. */
package com.umeng.update;

import android.content.Context;

/** Never finds an update, so no listener is called. */
public class UmengUpdateAgent {
    public static void update(Context context) {
    }

    public static void setUpdateAutoPopup(boolean autoPopup) {
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
    }

    public static void showUpdateDialog(Context context, UpdateResponse response) {
    }

    public static void setDownloadListener(UmengDownloadListener listener) {
    }

    public static void setDialogListener(UmengDialogButtonListener listener) {
    }
}
