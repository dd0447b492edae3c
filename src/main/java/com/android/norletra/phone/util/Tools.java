/*
 * Static helpers that share no state beyond a constant. They read the network type and screen
 * metrics, add the stored token to HTTP requests, schedule the push-check service, fetch and round
 * bitmaps, and answer questions about external storage. They also build the value list of a
 * download_table row for SQL and convert tests between JSON and TestTopic. json2TestTopic fills
 * the question and option entities that getExamList later reads back, with each option's order and
 * checked state linking the two.
 */
package com.android.norletra.phone.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.android.norletra.phone.ApplicationGikoo;
import com.android.norletra.phone.entity.DownloadItem;
import com.android.norletra.phone.service.MessageCheckService;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpRequest;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.database.DatabaseUtils;

/**
 * 工具类
 */
public class Tools {
    /** 推送检查的间隔; each check holds a long poll of 20 s */
    private static final long PUSH_INTERVAL = 60 * 1000;

    /**
     * 网络类型: -1 no network, 1 Wi-Fi, 2 mobile, 3 any other connection
     */
    public static int getAPNType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A missing active network and one not yet connected both give -1.
        if (info == null || !info.isConnected()) {
            return -1;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        // Any connected type that is neither Wi-Fi nor mobile, such as Ethernet, gives 3.
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? 2 : 3;
    }

    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int dip2px(float dpValue) {
        // Rounds to the nearest pixel using the application's density rather than a context's: 11
        // dp at density 1.5 is 16.5, plus 0.5 gives 17.
        return (int) (dpValue * ApplicationGikoo.getDensity() + 0.5f);
    }

    /**
     * 添加请求头 Authorization: Token <token>, when a token is stored
     */
    public static void addGetHeader(HttpGet get, Context context) {
        addHeader(get, context);
    }

    public static void addPostHeader(HttpPost post, Context context) {
        addHeader(post, context);
    }

    private static void addHeader(HttpRequest request, Context context) {
        String token = Preference.getUserInfo(context, "token");
        // An empty or whitespace-only token adds no header; a non-blank one is sent as stored,
        // untrimmed.
        if (!TextUtils.isEmpty(token.trim())) {
            request.addHeader("Authorization", "Token " + token);
        }
    }

    public static void hideSystemKeyBoard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * versionName of the installed package, or "" when it is not installed
     */
    public static String getApkInfoByPackage2(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getVersion(Context context) {
        return getApkInfoByPackage2(context, context.getPackageName());
    }

    /**
     * 定时启动MessageCheckService获取推送消息
     */
    public static void setFetchPushMessageAlarmManager(Context context) {
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on each call, so
        // calling this again replaces the existing alarm rather than adding a second one.
        PendingIntent operation = PendingIntent.getService(context, 0,
                new Intent(context, MessageCheckService.class), PendingIntent.FLAG_UPDATE_CURRENT);
        // RTC alarms do not wake a sleeping device; the first start is due now, then one every
        // PUSH_INTERVAL.
        alarm.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), PUSH_INTERVAL, operation);
    }

    /**
     * 下载图片; null when it can't be had
     */
    public static Bitmap returnBitMap(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // HTTP error statuses make getInputStream throw, which lands in the catch and gives
            // null; decodeStream also returns null for data it cannot decode.
            InputStream in = conn.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 圆角图片
     */
    public static Bitmap toRoundCorner(Bitmap bitmap, float pixels) {
        if (bitmap == null) {
            return null;
        }
        // ARGB_8888 keeps an alpha channel, so the cut corners stay transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The rounded rectangle is drawn first as a mask, with pixels as the corner radius.
        canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), pixels, pixels, paint);
        // SRC_IN keeps the picture's pixels only where the mask was drawn.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return output;
    }

    /**
     * 缓存目录, ending with "/"
     */
    public static String getSavePath() {
        String path = Environment.getExternalStorageDirectory().getPath() + "/gikoo/";
        // Created on each call if absent; the path is returned either way.
        new File(path).mkdirs();
        return path;
    }

    public static boolean isFileExist(String path) {
        return new File(path).exists();
    }

    public static boolean isVideoExist(String fvid) {
        // Videos are looked for as <fvid>.mp4 in the save directory.
        return isFileExist(getSavePath() + fvid + ".mp4");
    }

    public static boolean isSDCardExists() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * SD卡可用空间 in "Byte", "KB", "MB" or "GB"
     */
    public static long readSDCard(String unit) {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Integer division truncates: 1.9 GB free reads as 1 with unit GB.
        return stat.getAvailableBytes() / unitSize(unit);
    }

    /**
     * SD卡总空间 in GB
     */
    public static long totalStorage() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getTotalBytes() / unitSize("GB");
    }

    private static long unitSize(String unit) {
        switch (unit) {
            case "KB":
                return 1L << 10;
            case "MB":
                return 1L << 20;
            case "GB":
                return 1L << 30;
            // Any other unit, including Byte, divides by 1 and so gives bytes.
            default:
                return 1;
        }
    }

    public static boolean hasSufficientSpace(long bytes) {
        // Strictly greater: exactly as many free bytes as needed counts as too little.
        return readSDCard("Byte") > bytes;
    }

    /**
     * The values of a download_table row, in its column order: id, fvid, title, percent,
     * readcount, filesize, status, videoUrl, completeSize, pic.
     */
    public static String getSqlString(DownloadItem item) {
        // id goes in as SQL null, numbers go in unquoted and strings go through quote, so the
        // order here must match the table's columns.
        return "null, " + quote(item.fvid) + ", " + quote(item.title) + ", " + item.percent + ", "
                + item.readcount + ", " + item.filesize + ", " + quote(item.status) + ", "
                + quote(item.videoUrl) + ", " + item.completeSize + ", " + quote(item.pic);
    }

    private static String quote(String value) {
        // A null string becomes the SQL literal null; otherwise sqlEscapeString wraps it in single
        // quotes and doubles any inner ones, e.g. it's becomes 'it''s'.
        return value == null ? "null" : DatabaseUtils.sqlEscapeString(value);
    }

    /**
     * 解析试题: {"questions": [{"id", "type": single|multiple|fill|ask, "title", "score",
     * "options": [{"order", "content", "is_correct"}]}]}; is_correct comes only with the answers.
     */
    public static TestTopic json2TestTopic(String json) {
        TestTopic topic = new TestTopic();
        try {
            // A missing questions array yields an empty test.
            JSONArray questions = new JSONObject(json).optJSONArray("questions");
            for (int i = 0; questions != null && i < questions.length(); i++) {
                // A non-object entry throws JSONException; parsing stops there, and the questions
                // added so far are kept.
                JSONObject q = questions.getJSONObject(i);
                QuestionEntity question = new QuestionEntity();
                // The index is 1-based: the first question gets 1.
                question.setIndex(i + 1);
                question.set_QuesitonID(q.optString("id"));
                // optString gives an empty string for a missing type, which, like any unknown
                // value, maps to single choice.
                question.set_Type(questionType(q.optString("type")));
                question.set_Title(q.optString("title"));
                question.set_score(q.optInt("score"));
                JSONArray options = q.optJSONArray("options");
                for (int j = 0; options != null && j < options.length(); j++) {
                    JSONObject o = options.getJSONObject(j);
                    OptionEntity option = new OptionEntity();
                    // Without an order field, the option's position in the array is used, counting
                    // from 0.
                    option.set_OptionOrder(o.optInt("order", j));
                    option.set_OptionValue(o.optString("content"));
                    // An absent is_correct reads as false.
                    option.set_correctOrder(o.optBoolean("is_correct"));
                    question.getOptions().add(option);
                }
                topic.getQuestions().add(question);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return topic;
    }

    private static QuestionEntity.QuestionType questionType(String type) {
        switch (type) {
            case "multiple":
                return QuestionEntity.QuestionType.MULTIPLE_CHOICE;
            case "fill":
                return QuestionEntity.QuestionType.FILL;
            case "ask":
                return QuestionEntity.QuestionType.ASK;
            default:
                return QuestionEntity.QuestionType.SINGLE_CHOICE;
        }
    }

    /**
     * 测验的答案
     */
    public static JSONArray getList(TestTopic topic) {
        // Quiz answers use the same format as exam answers.
        return getExamList(topic);
    }

    /**
     * 考试、问卷的答案: per question {"question": id, "answers": the written answer or "",
     * "orders": [the order of each checked option]}
     */
    public static JSONArray getExamList(TestTopic topic) {
        JSONArray list = new JSONArray();
        try {
            for (QuestionEntity question : topic.getQuestions()) {
                JSONArray orders = new JSONArray();
                for (OptionEntity option : question.getOptions()) {
                    // The option's order value is sent, not its position in the list.
                    if (option.isChecked()) {
                        orders.put(option.get_OptionOrder());
                    }
                }
                // For a question with the options of order 1 and 3 checked and no written answer,
                // answers is "" and orders is [1,3].
                list.put(new JSONObject().put("question", question.get_QuesitonID())
                        .put("answers", question.getSubAnswer() == null ? "" : question.getSubAnswer())
                        .put("orders", orders));
            }
        } catch (JSONException e) {
            // On a JSONException, the entries built so far are returned.
            e.printStackTrace();
        }
        return list;
    }
}
