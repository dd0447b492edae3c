/*
 * Reads and writes string and int values in private SharedPreferences files named by the caller.
 * Shortcut methods are fixed to the userinfo, dialoginfo and course_info files. The public
 * constants are file and key names callers pass in. Writes commit synchronously and print any
 * exception instead of throwing. Reads return "" for a missing string and -1 for a missing int.
 * FROM is one static value for the whole process that is not stored in any file.
 */
package com.android.norletra.phone.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Store some preferences in files
 */
public final class Preference {


    private static final String TAG = "Preference";

    public static final String PWD = "pwd";
    public static final String TOKEN = "token";
    public static final String OFFLINE = "offline";
    public static final String CACHING = "caching";
    public static final String UPLOADING = "uploading";

    public static final String ACCOUNT = "account";

    public static final String HOSTS = "conv_hosts";

    public static final String COOKIE = "cookie";


    public static final String SETTING = "setting";

    public static final String USERINFO = "userinfo";
    public static final String APPLICATIONINFO = "app_info";

    public static final String NICK_NAME = "nick_name";
    public static final String REAL_NAME = "real_name";
    public static final String UID = "uid";
    public static final String PHONE = "phone";
    public static final String NAME = "name";
    public static final String ACOUNT_NAME = "account_name";
    public static final String USERNAME = "username";
    public static final String COMPANY_NAME = "company_name";
    public static final String ICON = "icon";
    public static final String SECRET_KEY = "secret_key";
    public static final String MY56 = "MY56";
    public static final String COURSE_INFO = "course_info";

    public static final String USER_STATUS = "user_status";

    public static final String CHANNEL = "channel";
    public static final String GENDER = "gender";
    public static final String COMMEND = "commend";
    // 获取T值
    public static final String TICKET = "t";
    public static final String PROVINCE = "province";
    public static final String CITY = "city";
    public static final String SESSION_KEY = "session_key";
    public static final String EMAIL = "email";

    public static final String UE_ID = "ue_id";
    

    public static final String CHECK_SIGNATURE = "signature";
    /**
     * Starts as "commend" each time the class is loaded, and setFrom changes it only in memory.
     */
    private static String FROM = COMMEND;

    public static final void init(Context c) {

    }

    public static void setFrom(String from) {
        FROM = from;
    }

    public static String getFrom() { return FROM; }

    public static void close() {

    }

    public static void setUserInfo(Context c, String name, String value) {
        setPreferenceInfo(USERINFO, c, name, value);
    }
    public static void setDialogInfo(Context c, String name, String value) {
        // The "dialoginfo" file name must match the one in getDialogInfo, or values written here
        // are not found.
        setPreferenceInfo("dialoginfo", c, name, value);
    }
    
    /**
     * Stored as an int, so read it back with getCourseInfo, not a string getter.
     */
    public static void setCourseInfo(Context c, String name, int value) {
        setPreferenceInfo(COURSE_INFO, c, name, value);
    }

    /**
     * A null name skips the put, but commit still runs and writes nothing new; commit blocks until
     * the write finishes, and its boolean result is ignored.
     */
    public static void setPreferenceInfo(String fileName, Context c, String name, String value) {
        try {
            SharedPreferences mPreferences =
                    c.getSharedPreferences(fileName, Context.MODE_PRIVATE);
            SharedPreferences.Editor mEditor = mPreferences.edit();
            if (name != null) {
                mEditor.putString(name, value);
            }
            mEditor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as the string version but stores an int; reading that key with getPreferenceInfo
     * makes getString throw ClassCastException, which that method does not catch.
     */
    public static void setPreferenceInfo(String fileName, Context c, String name, int value) {
        try {
            SharedPreferences mPreferences =
                    c.getSharedPreferences(fileName, Context.MODE_PRIVATE);
            SharedPreferences.Editor mEditor = mPreferences.edit();
            if (name != null) {
                mEditor.putInt(name, value);
            }
            mEditor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static String getPreferenceInfo(String fileName, Context c, String name) {
        String value = "";
        SharedPreferences preferences = c.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        if (preferences != null) {
            value = preferences.getString(name, null);
            // A missing key and a stored null both come back as "", so callers cannot tell them
            // apart.
            value = (value == null) ? "" : value;
        }
        return value;
    }
    public static int getPreferenceIntInfo(String fileName, Context c, String name) {
        int value = -1;
        SharedPreferences preferences = c.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        if (preferences != null) {
            // -1 is also the missing-key result, so a stored -1 reads the same as no value.
            value = preferences.getInt(name, -1);
        }
        return value;
    }

    // 清除某个key
    public static void clearUserInfo(Context c, String name) {
        // Removes the key only from the userinfo file; a null name commits with nothing removed.
        try {
            SharedPreferences mPreferences =
                    c.getSharedPreferences(
                            USERINFO, Context.MODE_PRIVATE);
            SharedPreferences.Editor mEditor = mPreferences.edit();
            if (name != null) {
                mEditor.remove(name);
            }
            mEditor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getUserInfo(Context c, String name) {
    	
        // Returns "" when the key was never set or was cleared with clearUserInfo.
        return getPreferenceInfo(USERINFO, c, name);
    }
    public static String getDialogInfo(Context c, String name) {
        return getPreferenceInfo("dialoginfo", c, name);
    }
    
    public static int getCourseInfo(Context c, String name) {
        // Returns -1 when no int was stored under name.
        return getPreferenceIntInfo(COURSE_INFO, c, name);
    }

}
