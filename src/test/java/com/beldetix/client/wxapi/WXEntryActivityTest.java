/*
 * Runs the share activity under Robolectric with either share extras or a response error code, and
 * checks three things: the intent it started, the toast it showed, and that it finished. A bare
 * package entry in the shadow package manager stands in for the installed target app. Each test
 * only creates the activity, so every assertion sees what creation alone did. Robolectric gives
 * each test a fresh application, so the test that skips installWeChat sees no target app.
 */
package com.beldetix.client.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.beldetix.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Sharing to WeChat: the store page's share goes to WeChat, and WeChat's answer to the user. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    /**
     * Only packageName is set on the PackageInfo, which is enough for the shadow package manager
     * to report that package as installed.
     */
    private static void installWeChat(Application app) {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wechat);
    }

    /** The intent the store page's share builds (JSWebView, once the cover is fetched). */
    private static Intent appShare(Application app) {
        // The extras mirror a share request from the store page, but the assertions look only at
        // title, description and URL, which must all reach the sent text.
        return new Intent(app, WXEntryActivity.class)
                .putExtra(WXEntryActivity.SHARE_TITLE, "Spring River")
                .putExtra(WXEntryActivity.SHARE_URL, "http://127.0.0.1:9/book/42")
                .putExtra(WXEntryActivity.SHARE_DESCRIPTION, "A novel of the river towns")
                .putExtra(WXEntryActivity.SHARE_APP, WXEntryActivity.SHARE_APP)
                .putExtra(WXEntryActivity.SHARE_TO_WX, true)
                .putExtra(WXEntryActivity.SHARE_TYPE, ShareType.SHARE_TO_FRIEND);
    }

    @Test
    public void sharedPageGoesToWeChat() {
        Application app = RuntimeEnvironment.getApplication();
        installWeChat(app);

        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, appShare(app)).create().get();

        // Pops the oldest activity start the application recorded, so this is the first intent the
        // activity sent.
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mm", sent.getPackage());
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        // Only containment is checked, so the order and separators of the shared text are left
        // open.
        assertTrue(text, text.contains("Spring River") && text.contains("A novel of the river towns")
                && text.contains("http://127.0.0.1:9/book/42"));
        assertTrue(entry.isFinishing());
    }

    @Test
    public void weChatsAnswerIsShownAndNothingIsShared() {
        Application app = RuntimeEnvironment.getApplication();
        installWeChat(app);

        // No share extras here, only the response error code, which the activity is expected to
        // turn into the cancel message.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class,
                new Intent(app, WXEntryActivity.class).putExtra("_wxapi_baseresp_errcode", -2)).create().get();

        assertEquals(app.getString(R.string.wx_share_cancel), ShadowToast.getTextOfLatestToast());
        // Null means the answer path started nothing, so no share went out.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void withoutWeChatTheUserIsTold() {
        Application app = RuntimeEnvironment.getApplication();

        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, appShare(app)).create().get();

        // No package was installed in this test, so the activity must warn and send nothing.
        assertEquals(app.getString(R.string.wx_is_not_installed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(entry.isFinishing());
    }
}
