/*
 * Drives the registration screens under Robolectric against a local HTTP server. For each request,
 * the server records the account name from the x-obletec-msisdn header and answers with a "0"
 * reply. Each test builds a WLanRegister, either directly or through fillIn, acts on its views,
 * then checks one or more of: what the server recorded, which activity was started next, which
 * receivers remain registered, or which panels are visible. The server is started and the
 * application bound to the main service before every test, and the server is stopped after it.
 * JUnit makes a new instance per test, so the registered queue also starts empty each time.
 */
package com.obletec.bplusc.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.beldetix.client.R;
import com.obletec.bplusc.httpservice.service.CannedServer;
import com.obletec.bplusc.httpservice.service.MainServiceBinding;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WLanRegisterTest {

    /** The account names the local server was asked to register. */
    private final BlockingQueue<String> registered = new LinkedBlockingQueue<String>();

    /**
     * The current test's server: set in startServer and stopped in stopServer.
     */
    private HttpServer server;

    @Before
    public void startServer() throws IOException {
        // The handler answers every request, but requests without the header, or with an empty
        // one, are not recorded.
        server = CannedServer.start(new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // getFirst gives null when the header is absent, which is why null is checked
                // before length.
                String name = exchange.getRequestHeaders().getFirst("x-obletec-msisdn");
                if (name != null && name.length() > 0) {
                    registered.add(name);
                }
                // Every request gets the same "0" reply with no body, whether or not a name was
                // recorded, so each registration step is accepted.
                CannedServer.reply(exchange, "0", null);
            }
        });

        // the system binds the presenters to the main service
        Application app = RuntimeEnvironment.getApplication();
        MainServiceBinding.bind(app);
    }

    @After
    public void stopServer() {
        // Runs after every test, including one that fails, so each test's server is stopped before
        // the next one starts its own.
        CannedServer.stop(server);
    }

    /**
     * Builds and sets up a fresh WLanRegister, types the three values straight into its edit-text
     * fields and presses the register button. Callers inspect the returned activity for its error
     * text or finishing state. Before expecting a server record, they wait on the main looper,
     * here or through nextStarted.
     */
    private static WLanRegister fillIn(String name, String password, String code) {
        WLanRegister activity = Robolectric.buildActivity(WLanRegister.class).setup().get();
        activity.usernameEditText.setText(name);
        activity.passwordEditText.setText(password);
        activity.verificationCodeEditText.setText(code);
        activity.findViewById(R.id.immediately_register).performClick();
        return activity;
    }

    /**
     * Polls every 50 ms for up to 10 seconds. Each pass idles the main looper so posted work runs,
     * then takes the next started intent. Returns null if none appears in time. For example, an
     * intent posted after 120 ms is found on the third pass, at about 150 ms.
     */
    private static Intent nextStarted(Activity activity) throws InterruptedException {
        Intent started = null;
        // The deadline is fixed once on entry; the loop ends when an intent is found or the clock
        // passes the deadline.
        for (long end = System.currentTimeMillis() + 10000; started == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(activity).getNextStartedActivity();
        }
        return started;
    }

    /**
     * Without a SIM the form shows at once; the server accepts the new account, the security
     * question is asked, and the closing page shows the question and answer typed.
     */
    @Test
    public void acceptedRegistrationAsksTheQuestionThenShowsIt() throws Exception {
        // Values that pass the form's checks; the name is what the server must record.
        WLanRegister activity = fillIn("reader_01", "secret1", "x7k2");

        // Waiting for the next activity gives the request time to reach the server before its
        // record is polled.
        Intent started = nextStarted(activity);
        assertEquals("reader_01", registered.poll(1, TimeUnit.SECONDS));
        // An accepted registration closes the form.
        assertTrue(activity.isFinishing());
        // The started intent is replayed into a new WLanSetMySecurity, so the test continues with
        // whatever extras the form passed on.
        WLanSetMySecurity security = Robolectric.buildActivity(WLanSetMySecurity.class, started).setup().get();
        // The security screen is read by position, not by id: the content view's first child holds
        // the question field, the answer field and the submit button at indexes 0, 1 and 2.
        ViewGroup form = (ViewGroup) ((ViewGroup) security.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("First pet?");
        ((EditText) form.getChildAt(1)).setText("Rex");
        form.getChildAt(2).performClick();

        // Submitting the question starts the closing page, whose intent is awaited and built in
        // the same way.
        WLanRegisterEnd end = Robolectric.buildActivity(WLanRegisterEnd.class, nextStarted(security)).setup().get();
        // A second record for the same name shows a request for that account was made when the
        // question was submitted.
        assertEquals("the question is set for the new account", "reader_01", registered.poll(1, TimeUnit.SECONDS));
        // The closing page shows each typed value after its label string, so the expected text is
        // the label followed by the value.
        assertEquals(end.getString(R.string.register_end_question) + "First pet?",
                ((TextView) end.findViewById(R.id.security_question)).getText().toString());
        assertEquals(end.getString(R.string.register_end_answer) + "Rex",
                ((TextView) end.findViewById(R.id.security_answer)).getText().toString());
    }

    /** The form closed by Back lets go of its skin receiver when it is destroyed. */
    @Test
    public void closedFormLetsGoOfItsSkinReceiver() {
        // The controller is kept, not just the activity, so the test can drive the lifecycle
        // through to destroy.
        org.robolectric.android.controller.ActivityController<WLanRegister> form =
                Robolectric.buildActivity(WLanRegister.class).setup();
        // An ACTION_UP Back key is dispatched straight to the activity.
        form.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(form.get().isFinishing());
        // The whole pause, stop and destroy sequence is run, so the receiver check sees the state
        // after onDestroy.
        form.pause().stop().destroy();
        // Every receiver still registered with the application is checked; any
        // UnzipCompleteReceiver left over fails the test.
        for (ShadowApplication.Wrapper held : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            assertFalse(held.getBroadcastReceiver() instanceof UnzipCompleteReceiver);
        }
    }

    /** The closing page left by Back lets go of its skin receiver when it is destroyed. */
    @Test
    public void closedEndPageLetsGoOfItsSkinReceiver() {
        // The closing page is built from a hand-made intent carrying the two values it displays,
        // without going through registration.
        Intent shown = new Intent(RuntimeEnvironment.getApplication(), WLanRegisterEnd.class)
                .putExtra("question", "First pet?").putExtra("answner", "Rex");
        org.robolectric.android.controller.ActivityController<WLanRegisterEnd> end =
                Robolectric.buildActivity(WLanRegisterEnd.class, shown).setup();
        end.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(end.get().isFinishing());
        end.pause().stop().destroy();
        // The same check as for the form, this time against WLanRegisterEndSkinReceiver.
        for (ShadowApplication.Wrapper held : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            assertFalse(held.getBroadcastReceiver() instanceof WLanRegisterEndSkinReceiver);
        }
    }

    /** Names too short, all digits or with other signs are refused under the form; nothing is sent. */
    @Test
    public void invalidNamesAreRefusedBeforeAnythingIsSent() throws Exception {
        // Each row pairs a rejected name with the name of the string resource expected as the
        // error text.
        String[][] cases = {
                {"abcd", "register_username_counterror"},
                {"12345", "register_username_numbererror"},
                {"ab-cd", "register_username_text_hint"},
        };
        for (String[] c : cases) {
            // A fresh activity per case, so an error left by one name cannot carry over to the
            // next.
            WLanRegister activity = fillIn(c[0], "secret1", "x7k2");
            // The resource name is turned into an id at run time, so the table holds names rather
            // than R fields; getIdentifier returns 0 for an unknown name.
            int id = activity.getResources().getIdentifier(c[1], "string", activity.getPackageName());
            // The rejected name is the assertion message, which points at the failing row.
            assertEquals(c[0], activity.getString(id), activity.errorText.getText().toString());
            assertFalse(activity.isFinishing());
        }
        // After all three cases, 200 ms and a looper idle give any stray request time to arrive;
        // poll without a timeout then returns null only if nothing was recorded.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(registered.poll());
    }

    /**
     * A China Mobile SIM: the SMS panel comes first and its button opens the message to the
     * given number; the form is reached by the link, and Back from the form returns to the panel.
     */
    @Test
    public void mobileSimOffersTheSmsBeforeTheForm() {
        Application app = RuntimeEnvironment.getApplication();
        // The operator is set on the shadow telephony manager before the activity is built, so the
        // screen sees it from its first setup.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46000");
        // The number to text arrives as the smsNum extra.
        WLanRegister activity = Robolectric.buildActivity(WLanRegister.class,
                new Intent(app, WLanRegister.class).putExtra("smsNum", "10658000")).setup().get();

        // The SMS panel is shown and the form's register button is hidden.
        assertEquals(View.VISIBLE, activity.phoneNumberLayout.getVisibility());
        assertEquals(View.GONE, activity.registerButton.getVisibility());
        activity.findViewById(R.id.register_sendpwdbutton).performClick();
        // getNextStartedActivity takes the SMS intent off the shadow's queue.
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The number from the extra ends up in an smsto: URI.
        assertEquals("smsto:10658000", sms.getDataString());

        // The link swaps the panels: the SMS panel is hidden and the register button shown.
        activity.findViewById(R.id.not_phonenumber_register_link).performClick();
        assertEquals(View.GONE, activity.phoneNumberLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.registerButton.getVisibility());

        // Back on the form reopens the SMS panel instead of finishing the activity.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(View.VISIBLE, activity.phoneNumberLayout.getVisibility());
        assertFalse(activity.isFinishing());
    }
}
