/*
 * SQLiteOpenHelper for the app's database, keeping one helper instance and one writable database
 * handle in static fields. initInstance must run before initSQLiteDatabase, which reads the stored
 * instance to open the handle once and then reuses it. On first creation the helper builds the
 * download table and the upload queue table; on any version change both tables are dropped and
 * rebuilt, so their rows are lost. The string constants name the upload queue columns that callers
 * read and write.
 */
package com.android.norletra.phone.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 主要用于创建db和创建表
 * 
 * SQLiteOpenHelper的子类，用来创建专属于这个app的数据库和表
 * 
 */
public class DataHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "db.android.gikoo";
    /**
     * Raising this number makes the framework call onUpgrade, which wipes both tables.
     */
    public static final int DATABASE_VERSION = 7;
    /**
     * Upload queue rows are keyed by video_path and owner together, so the same path may appear
     * once per owner, and every column is varchar. IF NOT EXISTS lets the statement run against an
     * existing table without error.
     */
    public static String CREATE_UPLOAD_QUEUE_TABLE = "create table IF NOT EXISTS upload_queue (video_path varchar, upload_queue_json varchar,"
            + "upload_queue_status varchar,"
            + "upload_queue_progress varchar,"
            + "steps varchar,"
            + "video_uri varchar,"
            + "file_size varchar,"
            + "ext_name varchar,"
            + "trans_type varchar,"
            + "video_type varchar,"
            + "owner varchar,"
            + "v_md5 varchar ,"
            + "time_stamp varchar,"
            + "hosts varchar, PRIMARY KEY(video_path,owner))";

    private static DataHelper _instance = null;

    // 当前视频上传队列的总表的表名
    public static final String UPLOAD_QUEUE_TABLE = "upload_queue";
    // 上传队列的json
    public static final String UPLOAD_QUEUE_JSON = "upload_queue_json";
    // 视频上传队列的唯一id
    public static final String UPLOAD_QUEUE_ID = "video_path";
    // 视频上传队列指向uri的地址
    public static final String UPLOAD_QUEUE_URI = "video_uri";
    // 视频上传队列的状态
    public static final String UPLOAD_QUEUE_STATUS = "upload_queue_status";
    // 视频上传的进度
    public static final String UPLOAD_QUEUE_PROGRESS = "upload_queue_progress";
    // 视频上传任务中标记步骤
    public static final String UPLOAD_QUEUE_STEPS = "steps";

    // 下载表的表名
    public static final String DOWNLOAD_TABLE = "download_table";

    /**
     * Opened once by initSQLiteDatabase and then reused; callers that call getWritableDatabase
     * themselves do not go through it.
     */
    private static SQLiteDatabase db = null;

    // 上传文件扩展名
    public static final String UPLOAD_EXT_NAME = "ext_name";

    // 视频文件的大小
    public static final String UPLOAD_FILE_SIZE = "file_size";
    // 上传的方式
    public static final String UPLOAD_TRANS_TYPE = "trans_type";
    // 上传视频的格式
    public static final String UPLOAD_VIDEO_TYPE = "video_type";
    // 上传视频归属
    public static final String UPLOAD_OWNER = "owner";
    // 上传视频md5
    public static final String UPLOAD_VIDEO_VMD5 = "v_md5";
    // 主机列表
    public static final String HOSTS = "hosts";

    public static final String TIMESTAMP = "time_stamp";
    public static final String PAUSE = "pause";
    public static final String ABORT = "abort";

    private DataHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Returns null until initInstance has run.
     */
    public static DataHelper getInstance() {
        return _instance;
    }

    /**
     * Only the context from the first call is kept; later calls return the existing helper and
     * ignore their context.
     */
    public static DataHelper initInstance(Context context) {
        if (_instance == null) {
            _instance = new DataHelper(context);
        }
        return _instance;
    }

    /**
     * 初始化数据库
     */
    public static SQLiteDatabase initSQLiteDatabase() {
        // Depends on initInstance having set _instance first; otherwise this dereferences null.
        if (db == null) {
            db = _instance.getWritableDatabase();
        }
        return db;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 创建下载历史表
        db.execSQL("CREATE TABLE IF NOT EXISTS download_table (id integer primary key autoincrement, fvid text, title text, percent integer, readcount integer, filesize integer, status text, videoUrl text, completeSize integer, pic text);");
        db.execSQL(CREATE_UPLOAD_QUEUE_TABLE);
    }

    /**
     * The old and new version numbers are ignored: every upgrade drops both tables and calls
     * onCreate, discarding queued uploads and download history.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 升级数据库时 连同下载历史一并删除后重建
        db.execSQL("DROP TABLE IF EXISTS " + DOWNLOAD_TABLE);

        db.execSQL(DROP_UPLOAD_QUEUE_TABLE);
        DataHelper.this.onCreate(db);

    }

    /**
     * Executed in onUpgrade before onCreate recreates the table.
     */
    public static final String DROP_UPLOAD_QUEUE_TABLE = "drop table if exists upload_queue";

}
