/* Stand-in for the Umeng update SDK: a plain local replacement with only the members this app calls; no network. */
package com.umeng.update;

public interface UmengDownloadListener {
    void OnDownloadStart();

    void OnDownloadUpdate(int progress);

    void OnDownloadEnd(int result, String file);
}
