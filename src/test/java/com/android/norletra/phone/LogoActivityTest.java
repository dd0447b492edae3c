/*
 * Checks where the start-up screen leads: to the terms on a first run, to login on later runs, to
 * the main screen when stored credentials log in again, and to login with a toast when no network
 * is active. Accepting the terms is simulated by writing the first_run flag directly.
 */
package com.android.norletra.phone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.android.norletra.phone.util.Preference;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LogoActivityTest extends AppTestBase {

    /**
     * Writes the same flag the terms screen clears on acceptance, synchronously through commit.
     */
    private static void termsAccepted() {
        app().getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putBoolean("first_run", false).commit();
    }

    @Test
    public void firstRunShowsTheTermsThenLaterRunsTheLogin() throws Exception {
        Robolectric.buildActivity(LogoActivity.class).setup();
        // The next screen is expected only after two seconds of waiting, on the first run and on
        // later runs alike.
        waitFor(Duration.ofSeconds(2));
        assertEquals(AuthenticationActivity.class.getName(), nextStarted().getComponent().getClassName());

        termsAccepted();
        Robolectric.buildActivity(LogoActivity.class).setup();
        waitFor(Duration.ofSeconds(2));
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aStoredTokenLogsInAgainAndOpensTheMainScreen() throws Exception {
        termsAccepted();
        Preference.setUserInfo(app(), "userName", "ann");
        Preference.setUserInfo(app(), "password", "learn2013");
        Preference.setUserInfo(app(), "token", "old-token");
        Robolectric.buildActivity(LogoActivity.class).setup();
        // The fresh login replaces the stored token; the wait ends once it differs from
        // "old-token", and one more second lets the main screen start.
        await(() -> !"old-token".equals(Preference.getUserInfo(app(), "token")));
        waitFor(Duration.ofSeconds(1));
        assertEquals(ManagerActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Only name, password and token were stored, so the nick name "Ann" must come from the
        // server's answer.
        assertEquals("Ann", Preference.getUserInfo(app(), "nick_name"));
    }

    @Test
    public void withoutNetworkItSaysSoAndOpensTheLogin() throws Exception {
        termsAccepted();
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the screen reports the missing link and opens login without
        // any waiting.
        shadowOf(cm).setActiveNetworkInfo(null);
        Robolectric.buildActivity(LogoActivity.class).setup();
        assertEquals("无网络链接！", lastToast());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
