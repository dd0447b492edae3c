package com.android.norletra.phone.util;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * 网络服务
 */
public class Network {

    /**
     * Every request opens its own connection (AQuery, HttpURLConnection), so there is nothing to
     * prepare here, nor to stop in shutdown.
     */
    public static void init(Context context) {
    }

    public static void shutdown() {
    }

    /**
     * The Wi-Fi MAC address, colon separated, or null
     */
    public static String getLocalMacAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifi == null || wifi.getConnectionInfo() == null ? null : wifi.getConnectionInfo().getMacAddress();
    }
}
