package com.obletec.bplusc.web;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app recommendation page, as the channel's tag opens it. */
@RunWith(RobolectricTestRunner.class)
public class AppRecommendWebPageTest {

    /** On a device with no messaging app an SMS link does nothing, and the page stays. */
    @Test
    public void smsLinkWithoutAMessagingAppKeepsThePage() {
        Intent open = new Intent().putExtra("URL", "http://127.0.0.1:9/rbc/p/pg/86/appdown/appdownload.html");
        AppRecommendWebPage page = Robolectric.buildActivity(AppRecommendWebPage.class, open).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        assertTrue(shadowOf(page.mWebView).getWebViewClient().shouldOverrideUrlLoading(page.mWebView, "sms:10086?body=hi"));
        assertFalse(page.isFinishing());
    }
}
