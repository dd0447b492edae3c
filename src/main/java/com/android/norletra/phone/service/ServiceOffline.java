/*
 * Runs a single-file download queue for videos and PDFs and keeps its state in the
 * "download_table" rows, whose status strings mark each item as running, waiting, paused or
 * complete. Start intents add, remove or pause items. Adding validates storage and duplicates,
 * then either starts the item or queues it. Each finished, failed, paused or removed download ends
 * in downloadNextItem, which checks the network type, resumes the running row or promotes the
 * first waiting one, and starts it on the shared _mp4FileDownloadManager. Progress and state
 * changes go out as broadcasts keyed by fvid, and a network receiver pauses or resumes the queue
 * as connectivity changes.
 */
package com.android.norletra.phone.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import com.android.norletra.phone.ActivityOffline;
import com.android.norletra.phone.data.DataHandler;
import com.android.norletra.phone.entity.DownloadItem;
import com.android.norletra.phone.hk.R;
import com.android.norletra.phone.net.DownloadManagerAsync;
import com.android.norletra.phone.util.Preference;
import com.android.norletra.phone.util.Tools;

import norletra.core.log.Trace;
import norletra.core.pdf.DESCrypto;

import java.io.File;
import java.util.Date;

/**
 * Status strings are compared literally in SQL: "缓存中..." marks the running row, "等待缓存" a queued
 * row, "暂停" a user pause, "暂停 " (with a trailing space) a pause caused by the network or an error,
 * and "缓存完成" a finished row. The trailing space matters, because only "暂停 " rows are moved back to
 * the queue when wifi returns.
 */
public class ServiceOffline extends Service {
    /**
     * The one active download, for PDFs as well as videos; it is set when a download starts and
     * cancelled and cleared by remove, pause and network pauses.
     */
    DownloadManagerAsync _mp4FileDownloadManager;
    /**
     * A separate manager used only by initDownloadManagerAsync; its progress is tracked in the
     * status field rather than in the table.
     */
    private DownloadManagerAsync _dmAsync;
    String address;
    /**
     * Time in milliseconds of the last progress broadcast. It starts at service creation, so
     * update can throttle progress broadcasts to one per second.
     */
    private long date;
    /**
     * Holds one of the ready..completed constants for the _dmAsync download.
     */
    private int status;
    private SharedPreferences mSharedPreferences;
    /**
     * Tells complete whether the download that just finished must be encrypted. It reflects
     * whichever kind of download was started last, not the item that finished.
     */
    private boolean isDownloadPdf = false;
    /**
     * Paths of the downloaded PDF and its encrypted copy for the most recently started PDF. Being
     * static, a later PDF start overwrites them before complete reads them.
     */
    private static String ecypt_begin_pdf_fileName;
    private static String ecypt_end_pdf_fileName;

    /**
     * Values for the status field.
     */
    public static final int ready = 0;
    public static final int downloading = 1;
    public static final int failed = 2;
    public static final int completed = 3;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it lives exactly as long as the
     * service.
     */
    NetworkChangeReceiver _networkChangeReceiver;




    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; callers drive the service only through start intents and read
        // its state from broadcasts.
        return null;
    }

    @Override
    public void onCreate() {
        // Seeds the throttle clock, so the first progress broadcast can come no earlier than one
        // second after creation.
        date = new Date().getTime();
        mSharedPreferences = getSharedPreferences("setting", Context.MODE_PRIVATE);
        super.onCreate();
        registBroadcast();
    }

    @Override
    public void onDestroy() {
        // Pairs with registBroadcast in onCreate; skipping it would leak the receiver
        // registration.
        unregisterReceiver(_networkChangeReceiver);
        super.onDestroy();
    }

    private void registBroadcast() {
        _networkChangeReceiver = new NetworkChangeReceiver();
        IntentFilter filter = new IntentFilter();
        // Only the connectivity action leads to any work; the wifi state action is just logged in
        // the receiver.
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("android.net.wifi.STATE_CHANGE");
        registerReceiver(_networkChangeReceiver, filter);
    }

    @Override
    @Deprecated
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // service_type 0 adds a PDF, 1 adds a video, 2 removes and 3 pauses by fvid. Any other type, or a
        // null intent or extras, is ignored.
        if (intent != null) {
            if (intent.getExtras() != null) {
                Bundle bundle = intent.getExtras();
                if (bundle.getInt("service_type") == 0) {
                    DownloadItem downloadItem = (DownloadItem)bundle.getSerializable("service_item");

                    addDownloadingPDF(downloadItem);

                } else if (bundle.getInt("service_type") == 1) {

                    DownloadItem downloadItem = (DownloadItem)bundle.getSerializable("service_item");

                    addDownloading(downloadItem);
                } else if (bundle.getInt("service_type") == 2) {
                		String videoId = bundle.getString("service_item");
                		removeDownloading_3gapi(videoId);
				} else if (bundle.getInt("service_type") == 3) {
					pauseDownloading(bundle.getString("service_item"));
				}
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
    /**
     * Removes an item completely: stops the active download, deletes its file and row, tells
     * listeners, and moves on to the next queued item.
     */
    private void removeDownloading_3gapi(final String videoId) {
        	// The active manager is cancelled whatever videoId is, because the service keeps only
        	// one manager and the removed item may be the one running.
        	if(_mp4FileDownloadManager!=null){
        		_mp4FileDownloadManager.cancel();
        		_mp4FileDownloadManager = null;
        	}
        new Thread(new Runnable() {
			
			@Override
			public void run() {
				File file = null;
				File sdCard = Environment.getExternalStorageDirectory();
		        // The file is looked up as ROOT_PATH + videoId + ".mp4" under external storage; a
		        // missing file is simply skipped.
		        String ROOT_PATH = sdCard.getPath() + "/gikoo/";
		        file = new File(ROOT_PATH + videoId + ".mp4");

		        if (file.exists())
		            file.delete();
				String where = "fvid = ?";
				String[] whereValue = { videoId };
				// Deleting the row before calling downloadNextItem ensures the removed item cannot
				// be picked up again as running or waiting.
				DataHandler.delete(ServiceOffline.this, "download_table", where, whereValue);

				Intent intent = new Intent("remove");
				Bundle bundle = new Bundle();
				bundle.putCharSequence("fvid", videoId);
				intent.putExtras(bundle);
				sendBroadcast(intent);
				// This code runs on a plain thread, and the work reached from downloadNextItem,
				// such as Toast, needs a Looper on the calling thread; without prepare such calls
				// would throw.
				Looper.prepare();
				downloadNextItem(false);
			}
		}).start();
	}
    /**
     * Pauses the item; when it is the one downloading, the next waiting item starts.
     */
    private void pauseDownloading(String fvid) {
        // Whether the item is the running one must be read before the update below overwrites its
        // status; afterwards the running check would always be false.
        boolean running = DataHandler.isValueExits(this, fvidClause(fvid) + " AND status = '缓存中...'",
                                                   "download_table");
        ContentValues cv = new ContentValues();
        cv.put("status", "暂停");
        DataHandler.update(this, "download_table", cv, "fvid = ?", new String[] { fvid });
        changeStatus(fvid, "暂停");
        // Only a pause of the running item stops the manager and advances the queue; pausing a
        // waiting item just changes its row.
        if (running && _mp4FileDownloadManager != null) {
            _mp4FileDownloadManager.cancel();
            _mp4FileDownloadManager = null;
            downloadNextItem(false);
        }
    }

    private void addDownloadingPDF(DownloadItem downloadItem) {

        // judgmentElement shows its own toast on rejection, so a rejected item is neither stored
        // nor reported again here.
        if (judgmentElement(downloadItem)) {
            // One download at a time: with a running row present, the new item only joins the
            // queue and starts later from downloadNextItem.
            if (!isHaveDownloading()) {

                // The row is stored as running before the download starts, so a second add
                // arriving meanwhile sees it through isHaveDownloading and queues itself.
                downloadItem.status = "缓存中...";
                DataHandler.insert(ServiceOffline.this, "download_table",
                                   Tools.getSqlString(downloadItem));

                // The row inserted just above is the one later updated by complete and errorPause,
                // which look it up by the fvid they receive.
                startDownloadingpdf(downloadItem);
            } else {

                downloadItem.status = "等待缓存";
                DataHandler.insert(ServiceOffline.this, "download_table",
                                   Tools.getSqlString(downloadItem));
            }
        }

    }
    private void startDownloadingpdf(DownloadItem downloadItem) {
        // Set before the URL check, so an item with no URL still leaves the flag as PDF.
        isDownloadPdf = true;
        Trace.i("startDownloading");
        if (downloadItem.videoUrl == null || "".equals(downloadItem.videoUrl)) {
            Toast.makeText(ServiceOffline.this, R.string.no_video_url,
                           Toast.LENGTH_SHORT).show();
        } else {
        	
        	//中间文件
        	ecypt_begin_pdf_fileName = Tools.getSavePath() +downloadItem.fvid
        			+".pdf" ;
        	//加密之后的文件
        	ecypt_end_pdf_fileName = Tools.getSavePath() + downloadItem.fvid
        			+ "-ecypt.pdf" ;
            // The manager is replaced without cancelling the previous one; callers that may have a
            // download running cancel it first, as startDownloadingOfKind does.
            _mp4FileDownloadManager = new DownloadManagerAsync(
                ServiceOffline.this);
            // The raw file is written to the intermediate path, and complete later encrypts it
            // into the "-ecypt.pdf" path.
            _mp4FileDownloadManager.bpDownload(downloadItem,ecypt_begin_pdf_fileName);
            _mp4FileDownloadManager
            .setOnDownloadCompleteListener(new DownloadManagerAsync.OnDownloadCompleteListener() {

                @Override
                public void onDownloadComplete(
                    DownloadManagerAsync manager, Object s) {
                		// The result object's text is used as the fvid of the finished row.
                		complete(s.toString());
                }
            });
            _mp4FileDownloadManager
            .setOnDownloadUpdateListener(new DownloadManagerAsync.OnDownloadUpdateListener() {

                @Override
                public void onDownloadUpdate(DownloadManagerAsync manager,
                                             int percent, int fvid) {
                    Trace.i("视频下载进度：：："+percent);
                    // The third callback value is passed on as the fvid field of the progress
                    // broadcast.
                    update(fvid, percent);
                }
            });
            _mp4FileDownloadManager
            .setOnDownloadErrorListener(new DownloadManagerAsync.OnDownloadErrorListener() {

                @Override
                public void onDownloadError(DownloadManagerAsync manager,
                                            String e) {
                    // The error string is used as the fvid whose row is paused.
                    errorPause(e);
                }
            });
            // Broadcasts the item's current status so that listeners show it as running.
            changeStatus(downloadItem.fvid, downloadItem.status);
        }
    }



    /**
     * Same flow as addDownloadingPDF, but the item starts as a video download.
     */
    private void addDownloading(DownloadItem downloadItem) {

        if (judgmentElement(downloadItem)) {
            if (!isHaveDownloading()) {

                downloadItem.status = "缓存中...";
                DataHandler.insert(ServiceOffline.this, "download_table",
                                   Tools.getSqlString(downloadItem));

                startDownloading(downloadItem);
            } else {

                downloadItem.status = "等待缓存";
                DataHandler.insert(ServiceOffline.this, "download_table",
                                   Tools.getSqlString(downloadItem));
            }
        }

    }

    /**
     * Checks that an item may be added: storage present, enough free bytes, and no live row for
     * the same fvid. It returns true when the caller should insert the row, after showing a
     * success toast and setting the caching preference that enables download notifications.
     */
    private boolean judgmentElement(DownloadItem downloadItem) {
        boolean isok = true;
        if (!Tools.isSDCardExists()) {
            Toast.makeText(
                ServiceOffline.this,
                getResources().getString(
                    R.string.serviceoffline_insertsdcard),
                Toast.LENGTH_SHORT).show();
            isok = false;
        } else {
            Trace.i("filsesize:"+downloadItem.filesize);
            Trace.i("readSdcard:"+Tools.readSDCard("Byte"));
            // The size is compared with the free space reported in bytes; for example a filesize
            // of 50,000,000 against 40,000,000 free is rejected.
            if (downloadItem.filesize > Tools.readSDCard("Byte")) {
                Toast.makeText(
                    ServiceOffline.this,
                    getResources()
                    .getString(
                        R.string.serviceoffline_memoryfailed),
                    Toast.LENGTH_SHORT).show();
                isok = false;
            } else {
                String fvidWhere = fvidClause(downloadItem.fvid);
                // An existing row blocks the add only when its file exists or it is still running,
                // waiting or in one of the three paused states. Any other row, such as a finished
                // row whose file is gone, is deleted so the item can be added again.
                if (DataHandler.isValueExits(
                        ServiceOffline.this, fvidWhere,
                        "download_table")) {
                    // The paused check lists "暂停", "暂停(空间不足)" and "暂停 " separately because they
                    // are distinct literal strings in the table.
                    if( Tools.isVideoExist(downloadItem.fvid) ||
                    		DataHandler.isValueExits(ServiceOffline.this, fvidWhere
                                                     + " AND status = '等待缓存'",
                                                     "download_table") ||
                    		DataHandler
                            .isValueExits(
                                ServiceOffline.this,
                                fvidWhere
                                + " AND status = '暂停'",
                                "download_table")||
                    		DataHandler
                            .isValueExits(
                                ServiceOffline.this,
                                fvidWhere
                                + " AND status = '暂停(空间不足)'",
                                "download_table")||
                    		DataHandler
                            .isValueExits(
                                ServiceOffline.this,
                                fvidWhere
                                + " AND status = '暂停 '",
                                "download_table")||
                    		DataHandler
                            .isValueExits(
                                ServiceOffline.this,
                                fvidWhere
                                + " AND status = '缓存中...'",
                                "download_table")) {
                        Toast.makeText(
                            ServiceOffline.this,
                            downloadItem.title
                            + getResources()
                            .getString(
                                R.string.serviceoffline_exist),
                            Toast.LENGTH_SHORT).show();
                        // Returns directly, skipping the success toast and the caching preference
                        // below.
                        return false;
                    } else {

                        // Clears the stale row first, because the caller inserts a fresh one for
                        // the same fvid.
                        String where = "fvid = ?";
                        String[] whereValue = { downloadItem.fvid };
                        DataHandler.delete(ServiceOffline.this,
                                           "download_table", where, whereValue);
                    }
                }
                // This success message is shown before the caller inserts the row. It appears
                // whenever no duplicate was found, and the download notifications are on from here.
                Toast.makeText(
                    ServiceOffline.this,
                    downloadItem.title
                    + getResources()
                    .getString(
                        R.string.serviceoffline_success),
                    Toast.LENGTH_SHORT).show();
                // Setting this marks the app as caching; updateNotification and
                // notifyCacheComplete read a caching preference before posting notifications.
                Preference.setPreferenceInfo(Preference.APPLICATIONINFO, this, Preference.CACHING, "true");
            }
        }
        return isok;
    }
    /**
     * Builds a WHERE fragment with the fvid quoted by sqlEscapeString. A null fvid gives "fvid =
     * NULL", which SQL treats as unknown, so it matches no row.
     */
    private static String fvidClause(String fvid) {
        return "fvid = " + (fvid == null ? "NULL" : DatabaseUtils.sqlEscapeString(fvid));
    }

    /**
     * Downloads the file named by address to the save path as address + ".pdf", moving status from
     * ready to completed on success; on error the status stays ready and the failure is only
     * logged.
     */
    private void initDownloadManagerAsync(String address) {
        status = ready;
        _dmAsync = new DownloadManagerAsync(ServiceOffline.this);
        // The listeners are attached after the download call.
        _dmAsync.download(address, Tools.getSavePath()+address + ".pdf");
        _dmAsync.setOnDownloadCompleteListener(new DownloadManagerAsync.OnDownloadCompleteListener() {

            @Override
            public void onDownloadComplete(DownloadManagerAsync manager,
                                           Object result) {
                // Only this callback changes status, so completed means the download finished.
                status = completed;
                Trace.e("下载成功！！");
            }
        });
        _dmAsync.setOnDownloadUpdateListener(new DownloadManagerAsync.OnDownloadUpdateListener() {

            @Override
            public void onDownloadUpdate(DownloadManagerAsync manager,
                                         int readCount, int fileSize) {
            }
        });
        _dmAsync.setOnDownloadErrorListener(new DownloadManagerAsync.OnDownloadErrorListener() {

            @Override
            public void onDownloadError(DownloadManagerAsync manager,
                                        String fvid) {
                // Nothing is written to the table here.
                Trace.e("下载失败！！");
            }
        });
    }
    /***** 附加功能：如果wifi开启，自动下载上次还未完成的下载任务 ******/
    private void reOpen_forwifiAuto() {
        // Runs when wifi comes back. It moves every row paused with the trailing-space status, the
        // one used for network and error pauses, back to waiting, then starts the queue. User
        // pauses with "暂停" are left alone.
        Cursor cursor = DataHandler
                        .select(ServiceOffline.this, "download_table", new String[] {
                            "id", "fvid", "title",
                            "percent", "readcount",
                            "filesize", "status",
                            "videoUrl", "completeSize",
                            "pic"
                        }, "status='暂停 '", null, null, null, null, null);

        // A null cursor is treated as no matching rows, and the queue is then not restarted.
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String fvid = cursor.getString(cursor
                                               .getColumnIndexOrThrow("fvid"));
                String where = "fvid = ?";
                String[] whereValue = { fvid };
                ContentValues cv = new ContentValues();
                cv.put("status", "等待缓存");
                DataHandler.update(ServiceOffline.this, "download_table", cv, where,
                                   whereValue);
                changeStatus(fvid, "等待缓存");
                cursor.moveToNext();
            }
            cursor.close();
            // Called once after all rows are updated, so the first waiting row is promoted only
            // after the whole set is queued.
            downloadNextItem(false);
        }
    }

    /**
     * 下载下一个待下载项目
     */
    private void downloadNextItem(boolean isrestart) {
        Trace.i("downloadNextItem");
        // The queue is paused unless on type 1 (wifi), or on type 2 with the "net2G3G" preference
        // false; isrestart true skips the check. For example type 2 with the preference unset
        // takes its default of true and pauses, and type 0 pauses whatever the preference is.
        if (Tools.getAPNType(ServiceOffline.this) != 1
            && (Tools.getAPNType(ServiceOffline.this) != 2 
            		|| mSharedPreferences.getBoolean("net2G3G", true))
            		&& !isrestart) {
            /*******暂停 3g的数据量较大视频 全部******/
            Trace.i("is in 3g, can't download");
            removeAllDownloading_3gapi();
        } else {
            // A running row is looked for first, so an interrupted download resumes before any
            // waiting item is promoted.
            Cursor cursor = DataHandler.select(ServiceOffline.this, "download_table",
                                               new String[] { "id",
                                                              "fvid",
                                                              "title",
                                                              "percent",
                                                              "readcount",
                                                              "filesize",
                                                              "status",
                                                              "videoUrl",
                                                              "completeSize",
                                                              "pic" }, "status='缓存中...'",
                                               null, null, null, null, null);
            // Null means no running row.
            if (cursor == null) {
                cursor = DataHandler.select(ServiceOffline.this, "download_table",
                                            new String[] { "id",
                                                           "fvid",
                                                           "title",
                                                           "percent",
                                                           "readcount",
                                                           "filesize",
                                                           "status",
                                                           "videoUrl",
                                                           "completeSize",
                                                           "pic" }, "status='等待缓存'",
                                            null, null, null, null, null);
                // Neither running nor waiting rows remain, so the queue has drained.
                if (cursor == null) {
                    Trace.i("no waiting item");
                    // This notification appears only once the queue is empty, not after every
                    // finished item.
                    notifyCacheComplete();
                } else {
                    Trace.i("has waiting item");
                    // Takes the waiting row the cursor is on and rebuilds a DownloadItem from its
                    // columns.
                    DownloadItem downloadItem = new DownloadItem();
                    downloadItem.fvid = cursor.getString(cursor
                                                         .getColumnIndexOrThrow("fvid"));
                    String where = "fvid = ?";
                    String[] whereValue = { downloadItem.fvid };
                    ContentValues cv = new ContentValues();
                    // The row is marked running before its download starts, so isHaveDownloading and
                    // later calls treat it as the active item.
                    cv.put("status", "缓存中...");
                    DataHandler.update(ServiceOffline.this, "download_table", cv, where,
                                       whereValue);
                    downloadItem.title = cursor.getString(cursor
                                                          .getColumnIndexOrThrow("title"));
                    downloadItem.percent = cursor.getInt(cursor
                                                         .getColumnIndexOrThrow("percent"));
                    downloadItem.readcount = cursor.getInt(cursor
                                                           .getColumnIndexOrThrow("readcount"));
                    downloadItem.filesize = cursor.getInt(cursor
                                                          .getColumnIndexOrThrow("filesize"));
                    // Matches the status just written to the row, so changeStatus broadcasts it as
                    // running.
                    downloadItem.status = "缓存中...";
                    downloadItem.videoUrl = cursor.getString(cursor
                                            .getColumnIndexOrThrow("videoUrl"));
                    downloadItem.completeSize = cursor.getInt(cursor
                                                .getColumnIndexOrThrow("completeSize"));
                    cursor.close();
                    // The cursor is closed before starting, since the item fields have already
                    // been copied out.
                    startDownloadingOfKind(downloadItem);
                }
            } else {
                Trace.i("an item is downloading");
                // Resumes the running row with the status stored in the table.
                DownloadItem downloadItem = new DownloadItem();
                downloadItem.fvid = cursor.getString(cursor
                                                     .getColumnIndexOrThrow("fvid"));
                downloadItem.title = cursor.getString(cursor
                                                      .getColumnIndexOrThrow("title"));
                downloadItem.percent = cursor.getInt(cursor
                                                     .getColumnIndexOrThrow("percent"));
                downloadItem.readcount = cursor.getInt(cursor
                                                       .getColumnIndexOrThrow("readcount"));
                downloadItem.filesize = cursor.getInt(cursor
                                                      .getColumnIndexOrThrow("filesize"));
                downloadItem.status = cursor.getString(cursor
                                                       .getColumnIndexOrThrow("status"));
                downloadItem.videoUrl = cursor.getString(cursor
                                        .getColumnIndexOrThrow("videoUrl"));
                downloadItem.completeSize = cursor.getInt(cursor
                                            .getColumnIndexOrThrow("completeSize"));
                cursor.close();
                // startDownloadingOfKind cancels any live manager first, so re-entering here for
                // the running item does not leave two downloads.
                startDownloadingOfKind(downloadItem);
            }
        }
    }

    /**
     * A queued PDF is downloaded and encrypted as a PDF, any other item as a video. One download
     * runs at a time: one still running, as the running item met again, stops before it starts.
     */
    private void startDownloadingOfKind(DownloadItem downloadItem) {
        // The old manager is cancelled but not cleared here; both start methods replace it unless
        // the URL is empty.
        if (_mp4FileDownloadManager != null) {
            _mp4FileDownloadManager.cancel();
        }
        if (downloadItem.videoUrl != null && downloadItem.videoUrl.endsWith(".pdf")) {
            startDownloadingpdf(downloadItem);
        } else {
            startDownloading(downloadItem);
        }
    }

    /**
     * Pauses the whole queue for mobile data: the running item is cancelled and marked "暂停 ", then
     * every waiting row gets the same status. That trailing-space status is what
     * reOpen_forwifiAuto later restores to waiting.
     */
    public void removeAllDownloading_3gapi() {
        Cursor downloadingCursor = DataHandler.select(ServiceOffline.this, "download_table",
                                            new String[] { "id",
                                                           "fvid",
                                                           "title",
                                                           "percent",
                                                           "readcount",
                                                           "filesize",
                                                           "status",
                                                           "videoUrl",
                                                           "completeSize",
                                                           "pic" }, "status='缓存中...'",
                                            null, null, null, null, null);
        // A running row exists; its manager is stopped even before the row is read, so no download
        // keeps going on mobile data.
        if(downloadingCursor!=null){
        	//只暂停正在下载的视频
        	if(_mp4FileDownloadManager!=null){
        		_mp4FileDownloadManager.cancel();
        		_mp4FileDownloadManager = null;
        	}
        	
        	// Only the row the cursor is on is paused; the running state allows a single row.
        	String flvid = downloadingCursor.getString(downloadingCursor
					.getColumnIndexOrThrow("fvid"));

			String where = "fvid = ?";
			String[] whereValue = { flvid };
			ContentValues cv = new ContentValues();
			// The trailing space marks this as a network pause, separate from the user pause "暂停".
			cv.put("status", "暂停 ");
			DataHandler.update(ServiceOffline.this, "download_table", cv,
					where, whereValue);
			downloadingCursor.close();
			changeStatus(flvid, "暂停 ");
        }
        // Waiting rows are paused too, so a later downloadNextItem has nothing to promote until
        // wifi restores them.
        Cursor cursor = DataHandler.select(ServiceOffline.this, "download_table",
                                           new String[] { "id",
                                                          "fvid",
                                                          "title",
                                                          "percent",
                                                          "readcount",
                                                          "filesize",
                                                          "status",
                                                          "videoUrl",
                                                          "completeSize",
                                                          "pic" }, "status='等待缓存'",
                                           null, null, null, null, null);
        
        if (cursor != null) {
            cursor.moveToFirst();
            // Each row is updated and broadcast on its own.
            while (!cursor.isAfterLast()) {
                String flvid = cursor.getString(cursor
                                                .getColumnIndexOrThrow("fvid"));
               
                String where = "fvid = ?";
                String[] whereValue = { flvid };
                ContentValues cv = new ContentValues();
                cv.put("status",
                       "暂停 ");
                DataHandler.update(ServiceOffline.this, "download_table", cv, where,
                                   whereValue);
                changeStatus(flvid, "暂停 ");
                cursor.moveToNext();
            }
            cursor.close();

        }

    }

    /**
     * 通知 缓存完成
     */
    private void notifyCacheComplete() {
        Trace.i("notifyCacheComplete");
        // The completion notification is posted only when the "ALIVE" preference is false and
        // caching is "true".
        boolean alive = mSharedPreferences.getBoolean("ALIVE", false);
        Trace.d("alive:"+alive);
        String caching = Preference.getPreferenceInfo("app_info", this,
                         "caching");
        Trace.d("caching:"+caching);
        if (!alive && caching.equals("true")) {
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Notification n = new Notification(
                android.R.drawable.stat_sys_download_done,
                getString(R.string.activityoffline_notification_complete),
                System.currentTimeMillis());
            n.flags = Notification.FLAG_AUTO_CANCEL;
            Intent i = new Intent(this, ActivityOffline.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The request code and the notify id below both use R.string.app_name, so this
            // notification replaces the progress notification from updateNotification.
            PendingIntent contentIntent = PendingIntent.getActivity(this,
                                          R.string.app_name, i, PendingIntent.FLAG_UPDATE_CURRENT);
            n.setLatestEventInfo(
                this,
                getString(R.string.activityoffline_notification_title),
                getString(R.string.activityoffline_notification_complete_content),
                contentIntent);
            // FLAG_AUTO_CANCEL set above removes the notification once the user taps it and opens
            // ActivityOffline.
            nm.notify(R.string.app_name, n);
        }
    }

    /**
     * Video counterpart of startDownloadingpdf: the same listeners, but saving to fvid + ".mp4"
     * and clearing isDownloadPdf so complete skips encryption.
     */
    private void startDownloading(DownloadItem downloadItem) {
        // Cleared before the URL check, so the flag follows the kind of item last started even if
        // nothing is downloaded.
        isDownloadPdf = false;
        Trace.i("startDownloading");
        if (downloadItem.videoUrl == null
            || "".equals(downloadItem.videoUrl)) {
            Toast.makeText(ServiceOffline.this, R.string.no_video_url,
                           Toast.LENGTH_SHORT).show();
        } else {
            _mp4FileDownloadManager = new DownloadManagerAsync(
                ServiceOffline.this);
            // The manager receives the whole item, so it can use the stored size values when it
            // resumes; the target path is keyed by fvid.
            _mp4FileDownloadManager.bpDownload(downloadItem,Tools.getSavePath()+downloadItem.fvid+".mp4");
            _mp4FileDownloadManager
            .setOnDownloadCompleteListener(new DownloadManagerAsync.OnDownloadCompleteListener() {

                @Override
                public void onDownloadComplete(
                    DownloadManagerAsync manager, Object s) {
                    complete(s.toString());
                }
            });
            _mp4FileDownloadManager
            .setOnDownloadUpdateListener(new DownloadManagerAsync.OnDownloadUpdateListener() {

                @Override
                public void onDownloadUpdate(DownloadManagerAsync manager,
                                             int percent, int fvid) {
                    Trace.i("视频下载进度：：："+percent);
                    update(fvid, percent);
                }
            });
            _mp4FileDownloadManager
            .setOnDownloadErrorListener(new DownloadManagerAsync.OnDownloadErrorListener() {

                @Override
                public void onDownloadError(DownloadManagerAsync manager,
                                            String e) {
                    errorPause(e);

                }
            });

            // Broadcast only when a download actually starts; an empty URL leaves the row
            // unchanged with just a toast.
            changeStatus(downloadItem.fvid, downloadItem.status);
        }

    }

    /**
     * Forwards progress as a "com.gikoo.update" broadcast, at most once per 1000 ms.
     */
    private void update(int fvid, int percent) {
        // With date at 0 ms, calls at 400 ms and 900 ms are dropped, one at 1200 ms is sent and
        // resets date, and one at 1900 ms is dropped again. A final percentage that comes less
        // than a second after the last broadcast is therefore lost, but the separate "complete"
        // broadcast still arrives.
        if (new Date().getTime() - date >= 1000) {
            date = new Date().getTime();
            Intent intent = new Intent("com.gikoo.update");
            Bundle bundle = new Bundle();
            bundle.putInt("percent", percent);
            bundle.putInt("fvid", fvid);
            intent.putExtras(bundle);
            sendBroadcast(intent);
        }
    }

    /**
     * Handles a failed download by pausing its row with the network-pause status and moving on, so
     * a failed item is retried automatically when wifi returns.
     */
    private void errorPause(String flvid) {
        try {

            String where = "fvid = ?";
            String[] whereValue = { flvid };
            ContentValues cv = new ContentValues();
            // Using "暂停 " rather than "暂停" puts failed items in the set reOpen_forwifiAuto moves
            // back to waiting.
            cv.put("status", "暂停 ");
            DataHandler.update(ServiceOffline.this, "download_table", cv, where,
                               whereValue);
            Intent intent = new Intent("pause");
            Bundle bundle = new Bundle();
            bundle.putCharSequence("fvid", flvid);
            intent.putExtras(bundle);
            sendBroadcast(intent);
            // Advancing here keeps the queue from stalling on a failed item; any exception on the
            // way is swallowed, which stops the queue from advancing.
            downloadNextItem(false);
        } catch (Exception e) {
        }
    }

    /**
     * Broadcasts "changestatus" with fvid and status; it is the only way listeners learn of state
     * changes that have no event of their own.
     */
    private void changeStatus(String fvid, String status) {
        Trace.d("ServiceOffline, change status");
        Intent intent = new Intent("changestatus");
        Bundle bundle = new Bundle();
        bundle.putCharSequence("fvid", fvid);
        bundle.putCharSequence("status", status);
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }

    /**
     * Finishes an item: encrypts a PDF if needed, refreshes the notification, marks the row
     * complete, broadcasts it and starts the next item.
     */
    private void complete(String result) {
        
        // Encryption runs on the calling thread before the row is marked complete, so a PDF counts
        // as done only after its encrypted copy is written.
        if(isDownloadPdf){
        	DESCrypto.encryptFileWithMark(ServiceOffline.ecypt_begin_pdf_fileName, 
      			  ServiceOffline.ecypt_end_pdf_fileName, "<encryption-mark>", null);
        }
        Trace.i("ServiceOffline, download complete");
        // Runs its count on a separate thread, while the status update below runs here.
        updateNotification();
        String where = "fvid = ?";
        String[] whereValue = { result };
        ContentValues cv = new ContentValues();
        // After this status the row no longer counts as running or waiting, so downloadNextItem
        // can promote the next one.
        cv.put("status", "缓存完成");
        DataHandler.update(ServiceOffline.this, "download_table", cv, where,
                           whereValue);
        Intent intent = new Intent("complete");
        Bundle bundle = new Bundle();
        bundle.putCharSequence("fvid", result);
        intent.putExtras(bundle);
        sendBroadcast(intent);
        // The queue advances through this chain of callbacks until nothing running or waiting
        // remains and notifyCacheComplete fires.
        downloadNextItem(false);
    }

    /**
     * Posts a progress notification showing how many items are running or waiting, under the same
     * preference rules as notifyCacheComplete.
     */
    private void updateNotification() {
        Trace.i("updateNotification");
        boolean alive = mSharedPreferences.getBoolean("ALIVE", false);
        Trace.d("alive:"+alive);
        String caching = Preference.getPreferenceInfo("app_info", this,
                         "caching");
        Trace.d("caching:"+caching);
        if (!alive
            && caching.equals("true")) {
            // The database count runs off the calling thread; any exception is swallowed, and then
            // no notification is posted.
            new Thread() {

                @Override
                public void run() {
                    super.run();
                    try {
                        // A count of zero posts nothing, which leaves the final message to
                        // notifyCacheComplete.
                        int count = getDownloadItemCount();
                        if (count != 0) {
                            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            String text = (count)
                                          + getString(R.string.activityoffline_notification_content);

                            Notification n = new Notification(
                                android.R.drawable.stat_sys_download,
                                getString(R.string.activityoffline_notification),
                                System.currentTimeMillis());
                            n.flags = Notification.FLAG_AUTO_CANCEL;
                            Intent i = new Intent(ServiceOffline.this, ActivityOffline.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            PendingIntent contentIntent = PendingIntent.getActivity(ServiceOffline.this,
                                                          R.string.app_name, i, PendingIntent.FLAG_UPDATE_CURRENT);
                            n.setLatestEventInfo(
                                ServiceOffline.this,
                                getString(R.string.activityoffline_notification_title),
                                text,
                                contentIntent);
                            // Uses the same id as notifyCacheComplete, so each update replaces the
                            // previous notification.
                            nm.notify(R.string.app_name, n);
                        }
                    } catch (Exception e) {
                    }
                }
            }.start();
        }
    }

    /**
     * 获取“等待下载”和“正在下载”的总数
     */
    private int getDownloadItemCount() {
        // Running counts as at most one, since isHaveDownloading returns a boolean; one running
        // and three waiting rows give 4.
        int count = 0;
        // If no row is running, only the waiting rows count.
        if (isHaveDownloading()) {
            count++;
        }
        Cursor cursor = DataHandler.select(ServiceOffline.this, "download_table",
                                           new String[] { "id",
                                                          "fvid",
                                                          "title",
                                                          "percent",
                                                          "readcount",
                                                          "filesize",
                                                          "status",
                                                          "videoUrl",
                                                          "completeSize",
                                                          "pic" }, "status='等待缓存'",
                                           null, null, null, null, null);

        if (cursor != null) {
            // Adds the number of waiting rows found by the cursor.
            count += cursor.getCount();
            cursor.close();
        }
        Trace.i("download count:"+count);
        return count;
    }

    /**
     * 是否有项目正在缓存
     */
    private boolean isHaveDownloading() {
        // Used as the one-at-a-time check by the add paths and the notification count; it queries
        // rows with the running status only.
        Cursor cursor = DataHandler
                        .select(ServiceOffline.this, "download_table", new String[] {
                                    "id", "fvid", "title",
                                    "percent", "readcount",
                                    "filesize", "status",
                                    "videoUrl", "completeSize",
                                    "pic"
                                }, "status='缓存中...'", null, null, null,
                                null, null);

        // A null cursor means no running row; a non-null one is closed before returning so it does
        // not leak.
        if (cursor == null) {
            return false;
        } else {
            cursor.close();
            return true;
        }
    }

    /**
     * Reacts to connectivity changes: wifi restores network-paused items, and mobile data pauses
     * the queue when the "net2G3G" preference allows it.
     */
    public class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(
                    "android.net.conn.CONNECTIVITY_CHANGE")) {
                Trace.i("android.net.conn.CONNECTIVITY_CHANGE");
                // The "wifi" preference defaults to true, so auto-resume is on unless turned off.
                if (mSharedPreferences.getBoolean("wifi", true)
                    && Tools.getAPNType(ServiceOffline.this) == 1) {// wifi
                		Trace.i("reopen");
                    reOpen_forwifiAuto();
                }
                // Checked separately from the wifi branch; both run on the same event, but one
                // network type can match only one of them.
                if (Tools.getAPNType(ServiceOffline.this) == 2
                    && mSharedPreferences.getBoolean("net2G3G", true)) {// 2G/3G
                    Trace.i("remove");
                    removeAllDownloading_3gapi();
                }
            } else if (intent.getAction().equals(
                           "android.net.wifi.STATE_CHANGE")) {
                // Wifi state changes are only logged; all real handling comes from the
                // connectivity action.
                Trace.d("android.net.wifi.STATE_CHANGE");
            }
        }

    }

}
