/*
 * Robolectric test covering the path from a parsed check-update reply to the upgrade dialog.
 * ReaderPreferences are loaded with the activity before HttpStorageUtils.parseCheckUpdate reads
 * the reply's ClientInfo. LoginFailureDialogs.showPlatformUpgradeDialog then shows the dialog; the
 * main looper is idled so the dialog exists before ShadowDialog returns the latest one, whose
 * message view is compared with updateMessage.
 */
package com.obletec.bplusc.httpservice.download;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Looper;

import com.obletec.bplusc.login.LoginFailureDialogs;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.presenter.xml.DocumentParser;
import com.obletec.bplusc.reader.ui.ReaderDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/** The server's upgrade text from the check-update reply is what the refused login shows. */
@RunWith(RobolectricTestRunner.class)
public class CheckUpdateReplyTest {

    @Test
    public void refusedLoginShowsTheServersUpgradeText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReaderPreferences.load(activity);
        // ClientInfo sits inside CheckUpdateRsp inside Response, with mustUpdate true and the
        // message that must appear.
        String reply = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Response><CheckUpdateRsp><ClientInfo>"
                + "<updateVersion>2.1</updateVersion><updateURL>http://127.0.0.1/c.apk</updateURL>"
                + "<mustUpdate>true</mustUpdate><updateMessage>Version 2.1 is needed to log in</updateMessage>"
                + "</ClientInfo></CheckUpdateRsp></Response>";
        HttpStorageUtils.parseCheckUpdate(new DocumentParser().parse(reply));

        LoginFailureDialogs.showPlatformUpgradeDialog(activity, null);
        shadowOf(Looper.getMainLooper()).idle();

        ReaderDialog dialog = (ReaderDialog) ShadowDialog.getLatestDialog();
        // The dialog is cast to ReaderDialog to reach its message view.
        assertEquals("Version 2.1 is needed to log in", dialog.getMessageView().getText().toString());
    }
}
