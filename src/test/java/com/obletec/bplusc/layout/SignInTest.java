package com.obletec.bplusc.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.beldetix.client.R;
import com.beldetix.store.StoreServer;
import com.obletec.bplusc.httpservice.service.MainServiceBinding;
import com.obletec.bplusc.login.KindlyRemindDialog;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.reader.ui.ReaderDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** Registering and signing in against the store server stand-in (stubs/server). */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private StoreServer server;

    @Before
    public void startServer() throws Exception {
        server = StoreServer.start(0, new File("stubs/server/data"));
        System.setProperty("bplusc.server", server.address());
        MainServiceBinding.bind(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("bplusc.server");
    }

    private static void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !done.call() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    /**
     * Waits till the app starts the screen and takes its intent; intents of other screens started before it are
     * passed over (the started activities are one queue for the whole app).
     */
    public static Intent started(Class<?> screen) throws Exception {
        final ComponentName name = new ComponentName(RuntimeEnvironment.getApplication(), screen);
        final Intent[] next = new Intent[1];
        idleUntil(() -> {
            for (Intent intent; next[0] == null && (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                next[0] = name.equals(intent.getComponent()) ? intent : null;
            }
            return next[0] != null;
        });
        assertNotNull(screen.getSimpleName() + " started", next[0]);
        return next[0];
    }

    /** Registers the account through the app's registration form; its security question page is left unopened. */
    public static void registerAccount(String account, String password) throws Exception {
        final WLanRegister register = Robolectric.buildActivity(WLanRegister.class).setup().get();
        register.usernameEditText.setText(account);
        register.passwordEditText.setText(password);
        register.verificationCodeEditText.setText("k3m9");
        register.findViewById(R.id.immediately_register).performClick();
        started(WLanSetMySecurity.class);
    }

    /** Registers the account through the app and signs in with it, as a new reader does. */
    public static void signIn(String account, String password) throws Exception {
        registerAccount(account, password);
        login(account, password);
        Robolectric.buildActivity(KindlyRemindDialog.class, started(KindlyRemindDialog.class)).setup().get().findViewById(R.id.kindly_remind_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static LoginActivity login(String account, String password) throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.login_account)).setText(account);
        ((EditText) activity.findViewById(R.id.login_password)).setText(password);
        ((CheckBox) activity.findViewById(R.id.login_auto)).setChecked(false);
        activity.findViewById(R.id.login_button).performClick();
        return activity;
    }

    /** Registers the account through the form and its security question; the closing page's intent. */
    static Intent register(final WLanRegister register, String account, String password) throws Exception {
        register.usernameEditText.setText(account);
        register.passwordEditText.setText(password);
        register.verificationCodeEditText.setText("k3m9");
        register.findViewById(R.id.immediately_register).performClick();
        Intent next = started(WLanSetMySecurity.class);
        assertEquals(WLanSetMySecurity.class.getName(), next.getComponent().getClassName());
        final WLanSetMySecurity security = Robolectric.buildActivity(WLanSetMySecurity.class, next).setup().get();
        ViewGroup form = (ViewGroup) ((ViewGroup) security.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("First pet?");
        ((EditText) form.getChildAt(1)).setText("Rex");
        form.getChildAt(2).performClick();
        return started(WLanRegisterEnd.class);
    }

    /**
     * A name the server doesn't hold has no password set: the refusal's link opens registration, and the
     * registered account signs in on the login screen left open behind (its progress closed by the refusal), which
     * welcomes it by name.
     */
    @Test
    public void unknownNameRegistersThroughTheRefusalAndSignsIn() throws Exception {
        final LoginActivity screen = login("reader08", "secret8");
        idleUntil(() -> ReaderDialog.dialog != null && ReaderDialog.dialog.isShowing());
        TextView message = (TextView) ReaderDialog.dialog.findViewById(R.id.alert_offline_text);
        assertEquals(screen.getString(R.string.not_set_password), message.getText().toString());
        assertFalse(screen.progressView.isAdded());
        ((Spanned) message.getText()).getSpans(0, message.length(), ClickableSpan.class)[0].onClick(message);

        Intent end = register(Robolectric.buildActivity(WLanRegister.class,
                shadowOf(screen).getNextStartedActivity()).setup().get(), "reader08", "secret8");
        Robolectric.buildActivity(WLanRegisterEnd.class, end).setup().get().findViewById(R.id.register_endbutton).performClick();
        Robolectric.buildActivity(KindlyRemindDialog.class, started(KindlyRemindDialog.class)).setup().get()
                .findViewById(R.id.kindly_remind_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(LoginModel.isSessionValid());
        assertTrue(screen.isFinishing());
        assertEquals(screen.getString(R.string.toast_dear) + "reader08" + screen.getString(R.string.toast_login_success),
                ShadowToast.getTextOfLatestToast());
    }

    /**
     * An account registered through the app signs in with its password (after the reminder to bind a phone
     * number); a wrong password is refused.
     */
    @Test
    public void registeredAccountSignsInAndWrongPasswordIsRefused() throws Exception {
        register(Robolectric.buildActivity(WLanRegister.class).setup().get(), "reader07", "secret7");

        LoginActivity refused = login("reader07", "wrong77");
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ReaderDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ReaderDialog && dialog.isShowing());
        assertEquals(refused.getString(R.string.accountnumber_password_wrong),
                ((TextView) dialog.findViewById(R.id.alert_offline_text)).getText().toString());
        assertFalse(LoginModel.isSessionValid());
        assertFalse(refused.isFinishing());
        dialog.dismiss();

        final LoginActivity signedIn = login("reader07", "secret7");
        Intent next = started(KindlyRemindDialog.class);
        assertTrue(LoginModel.isSessionValid());
        // an account without a phone number is reminded once to bind one; cancelled, the sign-in ends
        KindlyRemindDialog remind = Robolectric.buildActivity(KindlyRemindDialog.class, next).setup().get();
        assertEquals(remind.getString(R.string.bindText1),
                ((TextView) remind.findViewById(R.id.kindly_remind_title)).getText().toString());
        remind.findViewById(R.id.kindly_remind_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(signedIn.isFinishing());
    }
}
