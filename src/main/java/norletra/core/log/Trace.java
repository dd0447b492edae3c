/*
 * Forwards messages to android.util.Log at info, debug or error level; the one-argument forms use
 * the tag "Trace", and String.valueOf turns a null message into the text "null".
 */
package norletra.core.log;

import android.util.Log;

/**
 * 描述：日志输出
 */
public final class Trace {
    private final static String TAG = "Trace";

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
