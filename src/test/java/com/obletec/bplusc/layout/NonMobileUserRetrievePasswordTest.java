/*
 * Tests password retrieval by security question under Robolectric, across
 * NonMobileUserRetrievePassword, PasswordSecurityQuestionValidate and SetPassword. The first test
 * answers every request from a local CannedServer with result 0, sending the QUESTION XML only for
 * the question lookup, and checks each screen's started intent and the portal API path it caused.
 * The other two run against a StoreServer loaded from stubs/server/data and named through the
 * bplusc.server property, registering an account first: one checks the server's text for a wrong
 * answer, the other that going Back keeps the signed-in login. await and next let the main looper
 * run until a screen starts or a condition holds.
 */
package com.obletec.bplusc.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.beldetix.client.R;
import com.beldetix.store.StoreServer;
import com.obletec.bplusc.httpservice.service.CannedServer;
import com.obletec.bplusc.httpservice.service.MainServiceBinding;
import com.obletec.bplusc.login.KindlyRemindDialog;
import com.obletec.bplusc.login.LoginModel;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NonMobileUserRetrievePasswordTest {

    /**
     * The only body the canned server sends with content; its question element is what the first
     * screen must pass on as the question extra.
     */
    private static final String QUESTION = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<Response><GetMySecurityQuestionRsp><question>First pet?</question></GetMySecurityQuestionRsp></Response>";

    /** Idles the main looper until the condition holds, at most ten seconds. */
    private static boolean await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Each 50 ms pass drains the main looper and then checks, so callbacks posted from server
        // replies run before the test looks; after ten seconds it returns false and leaves the
        // failure to the caller's assertion.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Retrieving a password without a phone number: the server sends the account's security
     * question, the answer is accepted, and the new password typed twice is set. The server is a
     * local one on 127.0.0.1.
     */
    @Test
    public void retrievingThePasswordSetsANewOne() throws Exception {
        // Only /portalapi/ paths are recorded, so the polls below see the three API calls in the
        // order they came, with no other requests mixed in.
        final BlockingQueue<String> asked = new LinkedBlockingQueue<String>();
        HttpServer server = CannedServer.start(new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                if (path.startsWith("/portalapi/")) {
                    asked.add(path);
                }
                // Every reply carries result 0, so each step succeeds; only a path ending in
                // /getMySecurityQuestion gets the QUESTION body, any other gets a null body.
                CannedServer.reply(exchange, "0", path.endsWith("/getMySecurityQuestion") ? QUESTION : null);
            }
        });
        try {
            Application app = RuntimeEnvironment.getApplication();
            MainServiceBinding.bind(app);

            final NonMobileUserRetrievePassword start =
                    Robolectric.buildActivity(NonMobileUserRetrievePassword.class).setup().get();
            ((EditText) start.findViewById(R.id.user_name_edittext)).setText("reader_01");
            start.findViewById(R.id.confirm_button).performClick();

            final Intent[] asking = new Intent[1];
            // The lambda keeps the intent as it polls, because getNextStartedActivity removes it
            // from the queue and a second call would return null.
            assertTrue(await(() -> (asking[0] = shadowOf(start).getNextStartedActivity()) != null));
            assertEquals("/portalapi/getMySecurityQuestion", asked.poll(1, TimeUnit.SECONDS));
            assertEquals(PasswordSecurityQuestionValidate.class.getName(), asking[0].getComponent().getClassName());
            assertEquals("First pet?", asking[0].getStringExtra("question"));

            final PasswordSecurityQuestionValidate page =
                    Robolectric.buildActivity(PasswordSecurityQuestionValidate.class, asking[0]).setup().get();
            ((EditText) page.findViewById(R.id.answer_edittext)).setText(" Rex ");
            page.findViewById(R.id.confirm_button).performClick();

            final Intent[] started = new Intent[1];
            assertTrue(await(() -> (started[0] = shadowOf(page).getNextStartedActivity()) != null));
            assertEquals("/portalapi/validateMySecurityQuestion", asked.poll(1, TimeUnit.SECONDS));
            assertEquals(SetPassword.class.getName(), started[0].getComponent().getClassName());
            // The answer typed as " Rex " arrives in the extra as "Rex", so the screen trims it
            // before passing it on.
            assertEquals("Rex", started[0].getStringExtra("answer"));

            final SetPassword set = Robolectric.buildActivity(SetPassword.class, started[0]).setup().get();
            // SetPassword's fields are reached by position: the first two children of the content
            // root's layout are the password boxes and the third is the submit control, so
            // reordering that layout breaks these lookups.
            ViewGroup form = (ViewGroup) ((ViewGroup) set.findViewById(android.R.id.content)).getChildAt(0);
            ((EditText) form.getChildAt(0)).setText("newpass1");
            ((EditText) form.getChildAt(1)).setText("newpass1");
            form.getChildAt(2).performClick();

            // The screen finishing is the sign that the modifyPassword reply was handled; the
            // toast is checked only after it.
            assertTrue(await(() -> set.isFinishing()));
            assertEquals("/portalapi/modifyPassword", asked.poll(1, TimeUnit.SECONDS));
            assertEquals(set.getString(R.string.personal_modify_password_success), ShadowToast.getTextOfLatestToast());
        } finally {
            CannedServer.stop(server);
        }
    }

    /** Builds the activity that the given one started last. */
    private static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        // Fails unless a started intent appears within ten seconds and names the expected class;
        // the activity is built from that intent so its extras reach it.
        final Intent[] next = new Intent[1];
        assertTrue(await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null));
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    /**
     * Against the store server stand-in: an account registered with a security question, reached from the
     * login screen's forgotten password, is given a wrong answer; the server's word on it is shown.
     */
    @Test
    public void wrongAnswerShowsTheServersMessage() throws Exception {
        StoreServer server = StoreServer.start(0, new File("stubs/server/data"));
        // The app takes the server address from this property; finally clears it so later tests do
        // not reach a stopped server.
        System.setProperty("bplusc.server", server.address());
        try {
            MainServiceBinding.bind(RuntimeEnvironment.getApplication());
            WLanRegister register = Robolectric.buildActivity(WLanRegister.class).setup().get();
            register.usernameEditText.setText("reader08");
            register.passwordEditText.setText("secret8");
            register.verificationCodeEditText.setText("k3m9");
            register.findViewById(R.id.immediately_register).performClick();
            WLanSetMySecurity security = next(register, WLanSetMySecurity.class);
            ViewGroup form = (ViewGroup) ((ViewGroup) security.findViewById(android.R.id.content)).getChildAt(0);
            ((EditText) form.getChildAt(0)).setText("First pet?");
            ((EditText) form.getChildAt(1)).setText("Rex");
            form.getChildAt(2).performClick();
            assertTrue(await(() -> security.isFinishing()));
            // Started activities share one queue for the whole app, so this intent is taken off
            // here; otherwise next on the login screen would find it first and fail the class
            // check.
            shadowOf(security).getNextStartedActivity(); // the end of the registration, left unopened

            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            login.findViewById(R.id.login_retrieve_password).performClick();
            MobileUserRetrievePassword retrieve = next(login, MobileUserRetrievePassword.class);
            retrieve.findViewById(R.id.note_back_code_link).performClick();
            NonMobileUserRetrievePassword byQuestion = next(retrieve, NonMobileUserRetrievePassword.class);
            ((EditText) byQuestion.findViewById(R.id.user_name_edittext)).setText("reader08");
            byQuestion.findViewById(R.id.confirm_button).performClick();
            PasswordSecurityQuestionValidate page = next(byQuestion, PasswordSecurityQuestionValidate.class);
            assertEquals("First pet?", ((TextView) page.findViewById(R.id.code_question_content)).getText().toString());
            ((EditText) page.findViewById(R.id.answer_edittext)).setText("Tom");
            page.findViewById(R.id.confirm_button).performClick();

            String message = "The answer to the security question is wrong.";
            // The wait's result is ignored; the assertion after it reports the actual toast if the
            // message never appears.
            await(() -> message.equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(message, ShadowToast.getTextOfLatestToast());
        } finally {
            server.stop();
            System.clearProperty("bplusc.server");
        }
    }

    /**
     * A reader signed in under a name with an @ opens the retrieve-password screen from the login screen and goes
     * Back: the login is kept, and the shelf's login again signs in with it on the store server stand-in.
     */
    @Test
    public void backKeepsTheSignedInLogin() throws Exception {
        StoreServer server = StoreServer.start(0, new File("stubs/server/data"));
        System.setProperty("bplusc.server", server.address());
        try {
            Application app = RuntimeEnvironment.getApplication();
            MainServiceBinding.bind(app);
            // registered, and signed in by the registration's closing page, under a name with an @
            LoginActivity signIn = Robolectric.buildActivity(LoginActivity.class).setup().get();
            // register fills the form and the security question and returns the closing page's
            // intent; clicking its end button signs in, and cancelling the reminder lets the
            // sign-in finish.
            Intent end = SignInTest.register(Robolectric.buildActivity(WLanRegister.class).setup().get(), "reader@09",
                    "secret9");
            Robolectric.buildActivity(WLanRegisterEnd.class, end).setup().get()
                    .findViewById(R.id.register_endbutton).performClick();
            Robolectric.buildActivity(KindlyRemindDialog.class, SignInTest.started(KindlyRemindDialog.class)).setup()
                    .get().findViewById(R.id.kindly_remind_cancel).performClick();
            // The login screen built before registration finishes once the sign-in completes, so
            // the session exists before the retrieval screens are walked.
            assertTrue(await(() -> signIn.isFinishing()));

            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            login.findViewById(R.id.login_retrieve_password).performClick();
            MobileUserRetrievePassword retrieve = Robolectric.buildActivity(MobileUserRetrievePassword.class,
                    SignInTest.started(MobileUserRetrievePassword.class)).setup().get();
            retrieve.findViewById(R.id.note_back_code_link).performClick();
            NonMobileUserRetrievePassword byQuestion = Robolectric.buildActivity(NonMobileUserRetrievePassword.class,
                    SignInTest.started(NonMobileUserRetrievePassword.class)).setup().get();
            // Back is delivered as a key-up event, so it is the screen's key handling that runs,
            // not a direct onBackPressed call.
            byQuestion.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

            final BlockingQueue<Integer> results = new LinkedBlockingQueue<Integer>();
            // loginAgain reports through this handler on the main looper; each message's what is
            // collected, and the test expects 1.
            LoginModel.getInstance(app).loginAgain(app, true, new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    results.add(msg.what);
                }
            });
            // handleMessage runs only when the main looper is idled, which await does on each
            // pass; without that the queue would stay empty.
            assertTrue(await(() -> !results.isEmpty()));
            assertEquals(Integer.valueOf(1), results.poll());
        } finally {
            server.stop();
            System.clearProperty("bplusc.server");
        }
    }
}
