/*
 * Static helpers that run update, delete, query and insert calls on the app's SQLite database held
 * by DataHelper, most of them first checking that the target table exists. Each public method that
 * takes a Context calls DataHelper.initInstance before touching the database. update, delete,
 * deleteAll and select then use the shared handle from initSQLiteDatabase, while the others ask
 * the helper for a writable database directly. Table checks go through checkTableNameInDictionary,
 * which keeps a process-wide cache of names already found missing. Errors are handled per method:
 * some are swallowed, some are logged, and put and insert pass them to the caller.
 */
package com.android.norletra.phone.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import norletra.core.log.Trace;

import java.util.Hashtable;

public class DataHandler {

    private static String TAG = "DataHandler";
    // 已确认不存在的表名缓存
    public static Hashtable<Integer, String> dictionary;
    /**
     * Next key for dictionary, incremented once for each newly cached missing table.
     */
    public static int index = 0;

    static {
        dictionary = new Hashtable<Integer, String>();
    }

    // 用于处理数据结果的响应
    public interface onDataHandleResult {
        public void result(boolean success, String result);
    }

    public static void update(Context context, String table,
                              ContentValues values, String whereClause, String[] whereArgs) {
        DataHelper.initInstance(context);
        SQLiteDatabase db = DataHelper.initSQLiteDatabase();
        try {
            // 检测表明合法性
            Boolean isTableExits = checkTableNameInDictionary(db, table);
            // A missing table raises IllegalStateException, which the empty catch below absorbs
            // along with any database error, so update gives the caller no sign of failure.
            if (isTableExits) {
                db.update(table, values, whereClause, whereArgs);
            } else {
                throw new IllegalStateException("Not exits such table !");
            }
        } catch (Exception e) {

        }
    }

    public static void delete(Context context, String table, String whereClause, String[] whereArgs) {
        DataHelper.initInstance(context);
        SQLiteDatabase db = DataHelper.initSQLiteDatabase();
        try {
            // 检测表明合法性
            Boolean isTableExits = checkTableNameInDictionary(db, table);
            if (isTableExits) {
                db.delete(table, whereClause, whereArgs);
            } else {
                throw new IllegalStateException("Not exits such table !");
            }
        } catch (Exception e) {
            // Both a missing table and any database error end here; they are printed and traced,
            // and the call returns normally.
            e.printStackTrace();
            Trace.i("delete in datahandler,error");
        }
    }

    public static void deleteAll(Context context, String table) {
        DataHelper.initInstance(context);
        SQLiteDatabase db = DataHelper.initSQLiteDatabase();
        try {
            // 检测表明合法性
            Boolean isTableExits = checkTableNameInDictionary(db, table);
            if (isTableExits) {
                // A null where clause and null args make SQLiteDatabase.delete remove every row in
                // the table.
                db.delete(table, null, null);
            } else {
                throw new IllegalStateException("Not exits such table !");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Trace.i("delete in datahandler,error");
        }
    }

    /**
     * Returns a cursor already moved to its first row, or null when the table is missing, the
     * query matches no rows, or any exception occurs. A non-null cursor belongs to the caller, who
     * must close it.
     */
    public static Cursor select(Context context, String table,
                                String[] columns, String selection, String[] selectionArgs, String groupBy,
                                String having, String orderBy, String limit) {
        DataHelper.initInstance(context);
        SQLiteDatabase db = DataHelper.initSQLiteDatabase();
        Cursor simple = null;
        try {
            // 检测表明合法性
            Boolean isTableExits = checkTableNameInDictionary(db, table);
            if (isTableExits) {
                simple = db.query(table, columns, selection, selectionArgs,
                        groupBy, having, orderBy, limit);
                if (simple == null) {
                    simple = null;
                } else if (simple.getCount() == 0) {
                    // An empty result is closed here and reported as null, so callers never
                    // receive a zero-row cursor.
                    simple.close();
                    simple = null;
                } else {
                    // Positioning on row 0 lets callers read the first row without calling
                    // moveToFirst themselves.
                    simple.moveToFirst();
                }
            } else {
                throw new IllegalStateException("Not exits such table !");
            }

        } catch (Exception e) {
            // Closes a cursor opened before the failure, for example if getCount threw, so it is
            // released before null is returned.
            if (simple != null) {
                simple.close();
            }
            simple = null;
        }
        return simple;
    }

    /**
     * Unlike select, the cursor is returned unpositioned and possibly empty, and is null only when
     * the table is missing. Any query exception reaches the caller, and the caller closes the
     * cursor.
     */
    public static Cursor getCollectData(Context context, String table, String[] fileds, String selection, String[] value) {
        DataHelper dh = DataHelper.initInstance(context);
        // Opens a writable database through the helper rather than using the cached handle from
        // initSQLiteDatabase.
        SQLiteDatabase db = dh.getWritableDatabase();
        Cursor cursor = null;
        // 检测表明合法性
        Boolean isTableExits = checkTableNameInDictionary(db, table);
        if (isTableExits) {
            cursor = db.query(table, fileds, selection, value, null, null, null, null);
        }
        return cursor;
    }

    /**
     * Inserts one row from values. A missing table throws IllegalStateException to the caller, and
     * the row id returned by SQLiteDatabase.insert is not checked.
     */
    public static void put(Context context, String table, ContentValues values) {
        DataHelper dh = DataHelper.initInstance(context);
        SQLiteDatabase db = dh.getWritableDatabase();
        // 检测表明合法性
        Boolean isTableExits = checkTableNameInDictionary(db, table);
        if (isTableExits) {
            db.insert(table, null, values);
        } else {
            throw new IllegalStateException("Not exits such table !");
        }
    }

    public static void insert(Context context, String table, String data) {
        DataHelper dh = DataHelper.initInstance(context);
        SQLiteDatabase db = dh.getWritableDatabase();
        // 检测表明合法性
        Boolean isTableExits = checkTableNameInDictionary(db, table);
        if (isTableExits) {
            // data goes verbatim between the parentheses, so it must be a complete SQL value list
            // in column order; for example, data 'a.mp4','x' on table t gives insert into t
            // values('a.mp4','x').
            String sql = "insert into " + table + " values" + "(" + data + ")";
            db.execSQL(sql);
        } else {
            throw new IllegalStateException("Not exits such table !");

        }
    }

    /**
     * Returns true only when the table exists in sqlite_master. A name already in dictionary
     * returns false without a query; otherwise the database is asked, and a negative answer caches
     * the name, so later calls skip the query and keep returning false even if the table is
     * created afterwards.
     */
    private static Boolean checkTableNameInDictionary(SQLiteDatabase db, String table) {
        Boolean result = false;
        if (dictionary.contains(table))
            result = false;
        else {
            result = isTableExits(db, table);
            if (!result)
                dictionary.put(index++, table);
        }
        return result;
    }

    /**
     * Returns true when the query on table, filtered by the raw where text if one is given, yields
     * at least one row, and false on no rows or any exception. The table name is not checked first
     * and where is pasted in verbatim; for example, where owner='u1' gives select * from t where
     * owner='u1'.
     */
    public static Boolean isValueExits(Context context, String where, String table) {
        Boolean result = false;
        String sql;
        DataHelper dh = DataHelper.initInstance(context);
        SQLiteDatabase db = dh.getWritableDatabase();
        if (where != null) {
            sql = "select * from " + table + " where "
                    + where;
        } else {
            sql = "select * from " + table;
        }
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            if (cursor.getCount() >= 1)// 有条目时 其他根null处理等同
                result = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return result;
    }

    /**
     * Counts sqlite_master rows of type table with this name, bound as a parameter; a count of 0
     * or any exception gives false, and the cursor is closed in finally either way.
     */
    public static boolean isTableExits(SQLiteDatabase db, String tablename) {
        boolean result = false;
        String sql = "select count(*) from sqlite_master where type='table' and name=?";
        Cursor c = null;
        try {
            c = db.rawQuery(sql, new String[]{tablename});
            c.moveToFirst();
            int xcount = c.getInt(0);
            if (xcount != 0) {
                result = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }

        return result;
    }

}
