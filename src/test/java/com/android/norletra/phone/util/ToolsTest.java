/*
 * Checks the codes `Tools.getAPNType` returns for the active network that the ConnectivityManager
 * shadow reports: -1 when there is none, 2 for mobile and 1 for wifi.
 */
package com.android.norletra.phone.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    @Test
    public void apnTypeTellsNoNetworkMobileAndWifi() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is the no-network case, so `getAPNType` must handle null without
        // throwing.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(-1, Tools.getAPNType(context));
        // The network is CONNECTED and available (the `true` argument), so only its type, mobile
        // here, decides the code.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(2, Tools.getAPNType(context));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(1, Tools.getAPNType(context));
    }
}
