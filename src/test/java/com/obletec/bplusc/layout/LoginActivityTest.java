package com.obletec.bplusc.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.beldetix.client.R;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.reader.ui.ReaderDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private static LoginActivity typeAndLogin(String account, String password, boolean auto) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.login_account)).setText(account);
        ((EditText) activity.findViewById(R.id.login_password)).setText(password);
        ((CheckBox) activity.findViewById(R.id.login_auto)).setChecked(auto);
        activity.findViewById(R.id.login_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The user logs in: the account and, with automatic login, the password are kept (not in plain text). */
    @Test
    public void loginKeepsTheCredentialsAndShowsTheProgress() {
        LoginActivity activity = typeAndLogin(" reader01 ", "secret1", true);

        ReaderPreferences.load2(activity);
        assertEquals("reader01", ReaderPreferences.getEptAccountNumber());
        assertEquals("secret1", ReaderPreferences.getEptPassword());
        assertTrue(ReaderPreferences.isAutoLogin());
        String stored = activity.getSharedPreferences("CMReader", Context.MODE_PRIVATE).getString("eptPassword", "");
        assertNotEquals("secret1", stored);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("loading"));
    }

    @Test
    public void emptyPasswordIsRefusedBeforeAnythingIsStored() {
        LoginActivity activity = typeAndLogin("reader01", "", true);

        assertEquals(activity.getString(R.string.wlan_error_message_empty_password), ShadowToast.getTextOfLatestToast());
        ReaderPreferences.load2(activity);
        assertEquals("", ReaderPreferences.getEptAccountNumber());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("loading"));
    }

    /** A wrong password reported by the login ends the progress with the failure dialog; the screen stays. */
    @Test
    public void failedLoginShowsTheFailureOnceTheProgressEnds() {
        LoginActivity activity = typeAndLogin("reader01", "wrong", false);

        activity.loginHandler.obtainMessage(5, 7076, 0).sendToTarget();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ReaderDialog);
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        assertEquals(-100, activity.resultWhat);
    }
}
