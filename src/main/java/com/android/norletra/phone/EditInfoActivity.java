/*
 * Shows two lists, profile rows and setting rows, and acts on taps by list position. Profile taps
 * open the name or password screens. Setting taps flip "0"/"1" user preferences through flip and
 * then refresh the settings list so the switches redraw. The study-alarm row also schedules or
 * cancels a daily alarm, and the clear row empties download_table and the save folder after
 * confirmation.
 */
package com.android.norletra.phone;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.norletra.phone.adapter.SettingAdapter;
import com.android.norletra.phone.adapter.UserInfoAdapter;
import com.android.norletra.phone.data.DataHandler;
import com.android.norletra.phone.hk.R;
import com.android.norletra.phone.util.Preference;
import com.android.norletra.phone.util.Tools;

import java.io.File;
import java.util.Calendar;

/**
 * 个人资料和设置: the profile rows (the name row changes the name, the password row the password)
 * and the settings rows, whose switches flip the preferences they show.
 */
public class EditInfoActivity extends Activity {
    private static final String SETTING_SCHEME = "settings";
    private static final String SETTING_AUTHORITY = "setting";
    public static final Uri SETTING_URI = new Uri.Builder().scheme(SETTING_SCHEME)
            .authority(SETTING_AUTHORITY).build();

    private UserInfoAdapter userInfoAdapter;
    private SettingAdapter settingAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivty_edit_info);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        userInfoAdapter = new UserInfoAdapter(this);
        ListView userInfo = (ListView) findViewById(R.id.list);
        userInfo.setAdapter(userInfoAdapter);
        userInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 1 of the profile list does nothing on a tap.
                if (position == 0) {
                    startActivity(new Intent(EditInfoActivity.this, ChangeNameActivity.class));
                } else if (position == 2) {
                    startActivity(new Intent(EditInfoActivity.this, ChangePwdActivity.class));
                }
            }
        });
        settingAdapter = new SettingAdapter(this);
        ListView setting = (ListView) findViewById(R.id.setting_list);
        setting.setAdapter(settingAdapter);
        setting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 1) {
                    confirmClearDownloads();
                } else if (position == 2) {
                    // net2G3G is stored as the opposite of can_download: turning downloads on
                    // clears it, turning them off sets it.
                    boolean on = flip("can_download");
                    // the download service pauses on mobile networks while net2G3G is set
                    getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putBoolean("net2G3G", !on).commit();
                } else if (position == 3) {
                    flip("can_push");
                } else if (position == 4) {
                    setStudyAlarm(flip("is_worn"));
                }
                // Runs after every tap, including position 0, which changes nothing.
                settingAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the profile rows when returning from the name or password screen.
        userInfoAdapter.notifyDataSetChanged();
    }

    /**
     * Switches a "0"/"1" preference, where an empty value counts as "0".
     *
     * @return whether it is "1" now
     */
    private boolean flip(String name) {
        String value = Preference.getUserInfo(this, name);
        // Only "0" and "" turn on; "1", any other text and null all turn off, so null is stored as
        // "0" and false is returned.
        boolean on = "0".equals(value) || "".equals(value);
        Preference.setUserInfo(this, name, on ? "1" : "0");
        return on;
    }

    /**
     * 学习闹钟: on, the app opens every day at 20:00 (@string/setting_time); off, it no longer does.
     */
    private void setStudyAlarm(boolean on) {
        AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // The same request code and intent on every call let cancel find the PendingIntent that an
        // earlier call with on registered.
        PendingIntent operation = PendingIntent.getActivity(this, R.string.setting_time,
                new Intent(this, LogoActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK), PendingIntent.FLAG_UPDATE_CURRENT);
        if (on) {
            Calendar time = Calendar.getInstance();
            time.set(Calendar.HOUR_OF_DAY, 20);
            time.set(Calendar.MINUTE, 0);
            time.set(Calendar.SECOND, 0);
            time.set(Calendar.MILLISECOND, 0);
            // At 21:30 the first alarm is tomorrow at 20:00, at 19:00 it is today, and at exactly
            // 20:00:00.000 the <= also moves it to tomorrow.
            if (time.getTimeInMillis() <= System.currentTimeMillis()) {
                time.add(Calendar.DAY_OF_MONTH, 1);
            }
            // RTC_WAKEUP fires even while the device sleeps, then repeats every INTERVAL_DAY from
            // the first time.
            alarm.setRepeating(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), AlarmManager.INTERVAL_DAY, operation);
        } else {
            alarm.cancel(operation);
        }
    }

    private void confirmClearDownloads() {
        new AlertDialog.Builder(this).setTitle(R.string.alert_title).setMessage(R.string.setting_clear_worn)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Rows go first, then the files; the null check on listFiles covers a save
                        // path that does not exist or cannot be listed.
                        DataHandler.deleteAll(EditInfoActivity.this, "download_table");
                        File[] files = new File(Tools.getSavePath()).listFiles();
                        for (int i = 0; files != null && i < files.length; i++) {
                            // Only entries directly in the save path are removed; File.delete
                            // fails on a directory that still holds files.
                            files[i].delete();
                        }
                        settingAdapter.notifyDataSetChanged();
                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }
}
