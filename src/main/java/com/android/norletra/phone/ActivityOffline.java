/*
 * Lists the rows of download_table as a title plus percent and status. The whole list is rebuilt
 * from the table on create, on resume and each time one of ACTIONS is broadcast. items and the
 * adapter's rows are filled together in table order, so a list position indexes both. Taps and
 * long presses act through ServiceOffline intents whose service_type selects the job; only the
 * resume case also deletes the row itself first. While the activity is in front, the ALIVE
 * preference is true.
 */
package com.android.norletra.phone;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.android.norletra.phone.data.DataHandler;
import com.android.norletra.phone.entity.DownloadItem;
import com.android.norletra.phone.hk.R;
import com.android.norletra.phone.service.ServiceOffline;
import com.android.norletra.phone.util.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 离线缓存: the rows of download_table with their progress and state, kept current by
 * ServiceOffline's broadcasts. A tap plays a finished row, resumes a paused one and pauses the
 * others; a long press removes a row.
 */
public class ActivityOffline extends ListActivity {
    /**
     * Any of these broadcasts just triggers a full reload; the intent's extras are not read.
     */
    private static final String[] ACTIONS = {"com.gikoo.update", "complete", "pause", "remove", "changestatus"};
    private final List<DownloadItem> items = new ArrayList<DownloadItem>();

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            load();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        for (String action : ACTIONS) {
            filter.addAction(action);
        }
        // Registered in onCreate and removed in onDestroy, so progress broadcasts keep reloading
        // the list even while the activity is paused.
        registerReceiver(receiver, filter);
        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                new AlertDialog.Builder(ActivityOffline.this).setTitle(R.string.alert_title)
                        .setMessage(R.string.activityoffline_delete)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The position is captured when pressed, but the row is read when
                                // confirmed, from the items list as it stands then.
                                send(2, items.get(position).fvid);
                            }
                        }).setNegativeButton(R.string.cancel, null).show();
                return true;
            }
        });
        load();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setAlive(true);
        load();
    }

    @Override
    protected void onPause() {
        setAlive(false);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * While this list shows, the download service raises no notifications.
     */
    private void setAlive(boolean alive) {
        // commit writes synchronously, so the value is stored before onResume or onPause returns.
        getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putBoolean("ALIVE", alive).commit();
    }

    private void load() {
        // Cleared first so items never keeps rows from an earlier load.
        items.clear();
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        Cursor cursor = DataHandler.select(this, "download_table", new String[]{"fvid", "title", "percent",
                "filesize", "status", "videoUrl", "completeSize"}, null, null, null, null, "id", null);
        if (cursor != null) {
            // The do-while reads a row before moving, so it relies on select returning null for no
            // rows or a cursor already on its first row.
            do {
                DownloadItem item = new DownloadItem();
                item.fvid = cursor.getString(0);
                item.title = cursor.getString(1);
                item.percent = cursor.getInt(2);
                item.filesize = cursor.getLong(3);
                item.status = cursor.getString(4);
                item.videoUrl = cursor.getString(5);
                item.completeSize = cursor.getLong(6);
                items.add(item);
                Map<String, String> row = new HashMap<String, String>();
                row.put("title", item.title);
                // For example, percent 42 with status 暂停 shows as "42%  暂停".
                row.put("state", item.percent + "%  " + item.status);
                rows.add(row);
            } while (cursor.moveToNext());
            cursor.close();
        }
        setListAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"title", "state"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        DownloadItem item = items.get(position);
        File video = new File(Tools.getSavePath() + item.fvid + ".mp4");
        File pdf = new File(Tools.getSavePath() + item.fvid + "-ecypt.pdf");
        if ("缓存完成".equals(item.status)) {
            Intent intent = new Intent();
            // A finished download is either fvid.mp4 or fvid-ecypt.pdf in the save path; the video
            // file is checked first, and the PDF path is opened otherwise without checking that it
            // exists.
            if (video.exists()) {
                intent.setClass(this, VideoPlayerActivity.class).putExtra("play_type", "1")
                        .putExtra("video_url", video.getPath());
            } else {
                intent.setClass(this, GikooPDFActivity.class).putExtra("pdf_url", pdf.getPath());
            }
            startActivity(intent);
        } else if (item.status != null && item.status.startsWith("暂停")) {
            // Added again, it is downloaded on from what it already has.
            DataHandler.delete(this, "download_table", "fvid = ?", new String[]{item.fvid});
            Intent intent = new Intent(this, ServiceOffline.class);
            // A URL ending in .pdf gives 0; anything else, .mp4 included, gives 1. The whole
            // DownloadItem goes along as service_item.
            intent.putExtra("service_type", item.videoUrl.endsWith(".pdf") ? 0 : 1);
            intent.putExtra("service_item", item);
            startService(intent);
        } else {
            // A row neither complete nor paused is sent with type 3, and only its fvid travels,
            // unlike the resume case.
            send(3, item.fvid);
        }
    }

    private void send(int type, String fvid) {
        // Used for types 2 and 3, which carry just the fvid string as service_item.
        startService(new Intent(this, ServiceOffline.class).putExtra("service_type", type).putExtra("service_item", fvid));
    }
}
