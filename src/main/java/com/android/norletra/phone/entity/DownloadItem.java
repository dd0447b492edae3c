/*
 * Serializable record for one row of the download table: video id, title, URL, thumbnail, size and
 * progress counters, and a status string taken from the constants declared here.
 */
package com.android.norletra.phone.entity;

import java.io.Serializable;

/**
 * 　下载表的item数据结构
 */
public class DownloadItem implements Serializable {

    /**
     * connect downloading complete pause error
     */

    public final static String STATUS_CONNECT = "connect";
    public final static String STATUS_DOWNLOADING = "downloading";
    public final static String STAUTS_COMPLETE = "complete";
    public final static String STATUS_PAUSE = "pause";
    public final static String STATUS_ERROR = "error";


    /**
     * A fixed serial id keeps previously serialized items readable as long as the field layout
     * stays compatible.
     */
    private static final long serialVersionUID = 2176700709481331964L;

    public long completeSize;
    public String fvid;
    public String title;
    public String videoUrl;
    public int percent;
    public long filesize;
    public long readcount;

    // 下载图标的获取
    public String pic;

    public boolean getPic = true;

    public String status;

    public int retryCount = 0;

}
