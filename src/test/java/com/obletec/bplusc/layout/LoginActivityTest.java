/*
 * Drives the login screen under Robolectric: typing credentials and tapping login, refusing an
 * empty password, a refused login against a local canned HTTP server, opening password retrieval
 * with the typed number, and logging out from the store screen's menu. typeAndLogin is the shared
 * step: it sets up the activity, fills the account, password and auto-login box, clicks login and
 * drains the main looper. Tests that need the network first start a CannedServer and bind the
 * presenters to the main service. They then idle the looper in a timed loop until the expected
 * dialog or session state shows, and stop the server in finally.
 */
package com.obletec.bplusc.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.beldetix.client.R;
import com.obletec.bplusc.httpservice.service.CannedServer;
import com.obletec.bplusc.httpservice.service.MainServiceBinding;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.reader.ui.mainscreen.MainScreen;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Returns the activity without finishing it; the looper is idled once so work the click posted
     * to the main thread runs before the caller checks, though work on other threads may still be
     * pending.
     */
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
        // The spaces around the account show that the stored account is trimmed: reader01 is
        // expected back.
        LoginActivity activity = typeAndLogin(" reader01 ", "secret1", true);

        ReaderPreferences.load(activity);
        assertEquals("reader01", ReaderPreferences.getEptAccountNumber());
        assertEquals("secret1", ReaderPreferences.getEptPassword());
        assertTrue(ReaderPreferences.isAutoLogin());
        // Reads the raw preference file directly; the stored text must differ from what
        // getEptPassword returned, so the value is kept transformed, not as typed.
        String stored = activity.getSharedPreferences("CMReader", Context.MODE_PRIVATE).getString("eptPassword", "");
        assertNotEquals("secret1", stored);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("loading"));
    }

    @Test
    public void emptyPasswordIsRefusedBeforeAnythingIsStored() {
        LoginActivity activity = typeAndLogin("reader01", "", true);

        // The toast shows while the account stays empty and no progress fragment tagged loading
        // exists, so the check runs before preferences are written or the progress is added.
        assertEquals(activity.getString(R.string.wlan_error_message_empty_password), ShadowToast.getTextOfLatestToast());
        ReaderPreferences.load(activity);
        assertEquals("", ReaderPreferences.getEptAccountNumber());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("loading"));
    }

    /**
     * The server refuses the password (result code 7076): the progress ends with the failure
     * dialog and the screen stays open. The server is a local one on 127.0.0.1.
     */
    @Test
    public void refusedLoginShowsTheFailureAndKeepsTheScreen() throws Exception {
        // Records each request path, so the test can show the app really reached the server and
        // the dialog is not from a local check.
        final BlockingQueue<String> asked = new LinkedBlockingQueue<String>();
        HttpServer server = CannedServer.start(new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                asked.add(exchange.getRequestURI().getPath());
                CannedServer.reply(exchange, "7076", null);
            }
        });
        try {
            // the system binds the presenters to the main service
            Application app = RuntimeEnvironment.getApplication();
            MainServiceBinding.bind(app);

            LoginActivity activity = typeAndLogin("reader01", "wrong", false);

            Dialog dialog = null;
            // Up to ten seconds: each pass advances the main looper by 200 ms so posted callbacks
            // run, then inspects the latest dialog; the 50 ms sleep lets real time pass for the
            // server's reply.
            for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                dialog = ShadowDialog.getLatestDialog();
                if (dialog instanceof ReaderDialog && dialog.isShowing()) {
                    break;
                }
            }
            // poll returns null if no request reached the server, failing here.
            assertNotNull(asked.poll());
            assertTrue(dialog instanceof ReaderDialog);
            assertTrue(dialog.isShowing());
            assertFalse(activity.isFinishing());
        } finally {
            CannedServer.stop(server);
        }
    }

    /** "Forgot password" on the login screen: the retrieval page names the number typed as the account. */
    @Test
    public void retrievalPageNamesTheTypedNumber() {
        // the main service runs, as it does from the shelf on
        MainServiceBinding.register(RuntimeEnvironment.getApplication());
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.login_account)).setText("13800138000");
        activity.findViewById(R.id.login_retrieve_password).performClick();

        // getNextStartedActivity takes the intent the login screen started, and the page is built
        // from it so its extras reach the page.
        Activity page = Robolectric.buildActivity(MobileUserRetrievePassword.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        String shown = ((TextView) page.findViewById(R.id.send_note_textView)).getText().toString();
        assertTrue(shown, shown.contains("13800138000"));
    }

    /** Opens the store's menu and taps the item that carries the action id. */
    private static void tapStoreMenu(Activity store, int actionId) {
        // The menu key opens the options menu as a new window; the last view in the window
        // manager's list is taken as that newest window, and the item is looked up by tag, so
        // actionId must equal the tag on the item's view.
        store.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(store.getWindowManager())).getViews();
        windows.get(windows.size() - 1).findViewWithTag(actionId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Signed in (a local server on 127.0.0.1 accepts), the user picks Log out in the store's menu:
     * the login screen opens with an empty account box and no automatic login brings the user back;
     * left without signing in, the store's pages that need a user ask for sign-in.
     */
    @Test
    public void logOutFromTheStoreMenuSignsTheUserOut() throws Exception {
        HttpServer server = CannedServer.start(new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                CannedServer.reply(exchange, "0", null);
            }
        });
        try {
            MainServiceBinding.bind(RuntimeEnvironment.getApplication());
            typeAndLogin("reader01", "secret1", true);
            // Waits up to ten seconds, advancing the looper 200 ms a pass, until the canned reply
            // of 0 has turned into a valid session.
            for (long end = System.currentTimeMillis() + 10000; !LoginModel.isSessionValid()
                    && System.currentTimeMillis() < end; Thread.sleep(50)) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            }
            assertTrue(LoginModel.isSessionValid());

            Activity store = Robolectric.buildActivity(MainScreen.class).setup().get();
            // Two seconds of looper time let the store screen's start-up posts run before its menu
            // is opened.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            tapStoreMenu(store, 33);
            // started skips intents of other screens that were queued before the login screen's.
            Intent login = SignInTest.started(LoginActivity.class); // passing over the sign-in's late reminder
            LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
            assertEquals("", ((EditText) screen.findViewById(R.id.login_account)).getText().toString());
            assertFalse(LoginModel.isSessionValid());
            assertFalse(ReaderPreferences.isAutoLogin());
            // Leaving the login screen without signing in keeps the store signed out for the next
            // tap.
            screen.onBackPressed();

            // Tapping item 2 while signed out must start the login screen again.
            tapStoreMenu(store, 2);
            assertEquals(LoginActivity.class.getName(), SignInTest.started(LoginActivity.class).getComponent().getClassName());
        } finally {
            CannedServer.stop(server);
        }
    }
}
