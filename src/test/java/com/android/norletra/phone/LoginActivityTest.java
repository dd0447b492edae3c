/*
 * Drives the terms screen and the login screen through Robolectric. It checks that the terms must
 * be ticked before login opens, that a home-screen shortcut is offered on the first start only,
 * and how login and password recovery react to the test server's answers. Each test builds its
 * activity, types or clicks, then reads the toast, started intent, dialog or stored user value
 * that results. Tests whose answer comes from the server wait for it before asserting, since it
 * arrives later than the click.
 */
package com.android.norletra.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;

import com.android.norletra.phone.hk.R;
import com.android.norletra.phone.util.Preference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class LoginActivityTest extends AppTestBase {

    /**
     * Builds a login screen ready for input; a first start also shows the shortcut dialog, which
     * is dismissed when present so later dialog lookups only find dialogs the test itself opens.
     */
    private static LoginActivity loginScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AlertDialog shortcut = ShadowAlertDialog.getLatestAlertDialog();
        if (shortcut != null) {
            shortcut.dismiss();
        }
        return login;
    }

    /**
     * Fills both fields by id; an empty string leaves that field blank.
     */
    private static void type(LoginActivity login, String name, String password) {
        ((EditText) login.findViewById(R.id.user_name)).setText(name);
        ((EditText) login.findViewById(R.id.user_pwd)).setText(password);
    }

    @Test
    public void theTermsMustBeTickedAndAcceptingThemIsRemembered() throws Exception {
        // Accepting with the box unticked must show the warning toast and start no activity.
        AuthenticationActivity terms = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
        terms.findViewById(R.id.access_btn).performClick();
        assertEquals(app().getString(R.string.authentication_worn), lastToast());
        assertNull(nextStarted());

        ((CheckBox) terms.findViewById(R.id.if_access)).setChecked(true);
        terms.findViewById(R.id.access_btn).performClick();
        // Once ticked, login opens and first_run in the "setting" preferences becomes false; it is
        // read with a default of true, so a key that was never written also fails the check.
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(app().getSharedPreferences("setting", Context.MODE_PRIVATE).getBoolean("first_run", true));
    }

    @Test
    public void theFirstStartOffersAShortcutOnce() {
        // Built directly rather than through loginScreen so the shortcut dialog is still the
        // latest dialog.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app().getString(R.string.shortcut), org.robolectric.Shadows.shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A zero wait lets work posted by the click run before the recorded broadcasts are read.
        waitFor(java.time.Duration.ZERO);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT",
                org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
        // With the recorded dialogs cleared, a second start that offered the shortcut again would
        // make the latest dialog non-null.
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(LoginActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        login.finish();
    }

    @Test
    public void emptyFieldsAreRefusedBeforeAnyRequest() {
        LoginActivity login = loginScreen();
        // A name with an empty password is refused before any request, so the toast can be read at
        // once.
        type(login, "ann", "");
        login.findViewById(R.id.login_btn).performClick();
        assertEquals(app().getString(R.string.name_pwd_worn), lastToast());
    }

    @Test
    public void aLearnerLogsInAndReachesTheMainScreen() throws Exception {
        LoginActivity login = loginScreen();
        type(login, "ann", "learn2013");
        login.findViewById(R.id.login_btn).performClick();
        follow(ManagerActivity.class);
        // The typed name, the account name from the server's answer and a non-empty token show the
        // login was stored, and the login screen finishes after handing over.
        assertEquals("ann", Preference.getUserInfo(app(), "userName"));
        assertEquals("ann@learners.example", Preference.getUserInfo(app(), "account_name"));
        assertFalse(Preference.getUserInfo(app(), "token").isEmpty());
        assertTrue(login.isFinishing());
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        LoginActivity login = loginScreen();
        type(login, "ann", "guess");
        login.findViewById(R.id.login_btn).performClick();
        // The refusal comes from the server, so the toast is awaited; no screen starts and the
        // token stays empty.
        await(() -> lastToast() != null);
        assertEquals("无效参数!", lastToast());
        assertNull(nextStarted());
        assertEquals("", Preference.getUserInfo(app(), "token"));
    }

    @Test
    public void aForgottenPasswordShowsWhatTheServerSays() throws Exception {
        LoginActivity login = loginScreen();
        type(login, "ann", "");
        // With the password field empty, the forgotten-password button asks for confirmation, and
        // accepting it sends the request.
        login.findViewById(R.id.forget_psd_img).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The confirmation dialog is kept so the wait can tell when a newer dialog, the one
        // carrying the server's message, appears.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm);
        assertEquals("新密码已通过短信发送到 138****0001",
                org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
