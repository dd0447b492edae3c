/*
 * Formats a second count as zero-padded hours, minutes and seconds, e.g. 3725 gives 01:02:05.
 */
package com.android.norletra.phone.util;

import java.util.Locale;

public class UtilHelper {

    /**
     * 倒计时显示 HH:mm:ss
     */
    public static String FormatTimerCount(int seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
