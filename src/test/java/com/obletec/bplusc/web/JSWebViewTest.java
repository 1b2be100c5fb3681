/*
 * Robolectric tests of the script bridge a store page reaches as window.obletec, and of the web
 * pages' client callbacks. Most tests build a page activity from a "URL" extra and take the object
 * registered on the shadow WebView under BPlusCWebView.BRIDGE_NAME. They call callBackClient on it
 * with an operation name and a JSON string of arguments, as the page's script would. They then
 * idle the main looper so anything the call posted runs, and check the next started intent, the
 * latest toast, whether the page is finishing, or the last URL the WebView loaded. The remaining
 * tests call the WebViewClient's callbacks by hand and click the title back button. The
 * third-party login page's bridge takes a third argument, the token.
 */
package com.obletec.bplusc.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.webkit.WebViewClient;

import com.obletec.bplusc.logging.ErrorMessages;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.reader.book.BookReader;
import com.beldetix.client.R;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

/** A store page calls the client through window.obletec.callBackClient. */
@RunWith(RobolectricTestRunner.class)
public class JSWebViewTest {

    /**
     * The JSON URL becomes the new intent's "URL", and closeSelf is carried unchanged as the
     * string extra SIMPLE_PAGE_CLOSE_TAG.
     */
    @Test
    public void pageAskingForASimplePageOpensIt() throws Exception {
        Intent open = new Intent().putExtra("URL", "http://127.0.0.1:9/store/index.jsp");
        SimpleWebPage page = Robolectric.buildActivity(SimpleWebPage.class, open).setup().get();

        // what the page's script reaches as window.obletec
        Object bridge = shadowOf(page.mWebView).getJavascriptInterface(BPlusCWebView.BRIDGE_NAME);
        // Null here means the page registered no object under the bridge name; calling through it
        // would otherwise fail with a NullPointerException instead of a clear assertion.
        assertNotNull(bridge);
        ((BPlusCWebView.Bridge) bridge).callBackClient("startSimplePage",
                "{\"URL\":\"http://127.0.0.1:9/store/book.jsp\",\"closeSelf\":\"true\"}");
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(page).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(SimpleWebPage.class.getName(), next.getComponent().getClassName());
        assertEquals("http://127.0.0.1:9/store/book.jsp", next.getStringExtra("URL"));
        assertEquals("true", next.getStringExtra("SIMPLE_PAGE_CLOSE_TAG"));
    }

    /**
     * responseInfo becomes the toast text, and closeSelf "true" makes the page finish itself.
     */
    @Test
    public void resultToastThatClosesThePageFinishesIt() {
        Intent open = new Intent().putExtra("URL", "http://127.0.0.1:9/store/pay.jsp");
        SimpleWebPage page = Robolectric.buildActivity(SimpleWebPage.class, open).setup().get();

        ((BPlusCWebView.Bridge) shadowOf(page.mWebView).getJavascriptInterface(BPlusCWebView.BRIDGE_NAME))
                .callBackClient("notifyResultToast", "{\"responseInfo\":\"Order placed\",\"closeSelf\":\"true\"}");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Order placed", ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());
    }

    @Test
    public void pageAskingForAnExternalPageShowsIt() {
        Intent open = new Intent().putExtra("URL", "http://127.0.0.1:9/store/index.jsp");
        SimpleWebPage page = Robolectric.buildActivity(SimpleWebPage.class, open).setup().get();

        ((BPlusCWebView.Bridge) shadowOf(page.mWebView).getJavascriptInterface(BPlusCWebView.BRIDGE_NAME))
                .callBackClient("startExPage", "{\"URL\":\"http://127.0.0.1:9/partner/offer.html\"}");
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(ExternalWebPage.class.getName(), next.getComponent().getClassName());
        // Building the external page from the very intent the bridge started shows that the intent
        // carries enough for that page to load the address instead of finishing.
        ExternalWebPage external = Robolectric.buildActivity(ExternalWebPage.class, next).setup().get();
        assertFalse(external.isFinishing());
        assertEquals("http://127.0.0.1:9/partner/offer.html", shadowOf(external.mWebView).getLastLoadedUrl());
    }

    @Test
    public void voiceSearchFromAPageLoadsTheSpokenPhrase() {
        Intent open = new Intent().putExtra("URL", "http://127.0.0.1:9/store/index.jsp");
        // Voice search is checked on a CommonWebPage rather than a SimpleWebPage.
        CommonWebPage page = Robolectric.buildActivity(CommonWebPage.class, open).setup().get();

        ((BPlusCWebView.Bridge) shadowOf(page.mWebView).getJavascriptInterface(BPlusCWebView.BRIDGE_NAME))
                .callBackClient("startVoiceSearchpage", "{\"URL\":\"http://127.0.0.1:9/store/search.jsp?t=1\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // The recognizer's phrases go under RESULTS_RECOGNITION as an ArrayList, as
        // putStringArrayList requires.
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION,
                new ArrayList<String>(Collections.singletonList("moon river")));
        // triggerOnResults delivers the bundle to the listener of the last SpeechRecognizer
        // created, which the bridge call set up.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        shadowOf(Looper.getMainLooper()).idle();

        // The first phrase is appended as a kw parameter after the existing query, with the space
        // percent-encoded. For example, "moon river" on search.jsp?t=1 gives
        // search.jsp?t=1&kw=moon%20river. startsWith leaves room for anything the page adds after
        // it.
        assertTrue(shadowOf(page.mWebView).getLastLoadedUrl().startsWith("http://127.0.0.1:9/store/search.jsp?t=1&kw=moon%20river"));
    }

    @Test
    public void bookWithoutAContentTypeOpensInTheBookReader() {
        Intent open = new Intent().putExtra("URL", "http://127.0.0.1:9/store/index.jsp");
        SimpleWebPage page = Robolectric.buildActivity(SimpleWebPage.class, open).setup().get();

        ((BPlusCWebView.Bridge) shadowOf(page.mWebView).getJavascriptInterface(BPlusCWebView.BRIDGE_NAME))
                .callBackClient("startCommonReader", "{\"contentID\":\"c1\",\"contentName\":\"Sea Stories\"}");
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(page).getNextStartedActivity();
        // With no contentType in the JSON the book reader is started, and contentID is carried as
        // CONTENT_ID_TAG.
        assertEquals(BookReader.class.getName(), next.getComponent().getClassName());
        assertEquals("c1", next.getStringExtra("CONTENT_ID_TAG"));
    }

    /** A link whose tokenid is still empty gets the token in that one place. */
    @Test
    public void linkWithAnEmptyTokenGetsTheToken() {
        Intent open = new Intent().putExtra("URL", "http://127.0.0.1:9/store/index.jsp");
        SimpleWebPage page = Robolectric.buildActivity(SimpleWebPage.class, open).setup().get();
        BPlusCWebView.Bridge bridge = (BPlusCWebView.Bridge) shadowOf(page.mWebView)
                .getJavascriptInterface(BPlusCWebView.BRIDGE_NAME);
        try {
            // The token is set through the bridge first; then a URL whose tokenid has an empty
            // value is loaded straight on the WebView.
            bridge.callBackClient("setToken", "{\"token\":\"T1\"}");
            shadowOf(Looper.getMainLooper()).idle();
            page.mWebView.loadUrl("http://127.0.0.1:9/store/book.jsp?tokenid=&vt=3");

            // The message argument is the loaded URL, so a failure shows what was loaded; only the
            // empty tokenid value is filled, and vt=3 keeps its place.
            assertTrue(shadowOf(page.mWebView).getLastLoadedUrl(),
                    shadowOf(page.mWebView).getLastLoadedUrl().startsWith("http://127.0.0.1:9/store/book.jsp?tokenid=T1&vt=3"));
        } finally {
            // Clears the token held by ErrorMessages so it does not carry into later tests in the
            // same process.
            ErrorMessages.setToken(null);
        }
    }

    @Test
    public void titleBackOnAPageOpenedToCloseClosesIt() {
        // SIMPLE_PAGE_CLOSE_TAG "true" asks that the title back button close this page rather than
        // go back within it.
        Intent open = new Intent().putExtra("URL", "http://127.0.0.1:9/store/book.jsp")
                .putExtra("SIMPLE_PAGE_CLOSE_TAG", "true");
        SimpleWebPage page = Robolectric.buildActivity(SimpleWebPage.class, open).setup().get();
        // The load is reported finished before the click, as a real page load would report it.
        shadowOf(page.mWebView).getWebViewClient().onPageFinished(page.mWebView, "http://127.0.0.1:9/store/book.jsp");

        page.findViewById(R.id.secondary_title_back_button).performClick();

        assertTrue(page.isFinishing());
    }

    @Test
    public void backOfflineClosesALoadedRechargePageWithoutItsScript() {
        Intent open = new Intent().putExtra("URL", "http://127.0.0.1:9/store/recharge.jsp");
        RechargeWebPage page = Robolectric.buildActivity(RechargeWebPage.class, open).setup().get();
        // Once the load is reported, the last loaded URL is kept for comparison after the click.
        shadowOf(page.mWebView).getWebViewClient().onPageFinished(page.mWebView, "http://127.0.0.1:9/store/recharge.jsp");
        String loaded = shadowOf(page.mWebView).getLastLoadedUrl();
        // A null active network makes the device look offline.
        shadowOf((ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        page.findViewById(R.id.secondary_title_back_button).performClick();

        assertTrue(page.isFinishing());
        // An unchanged last loaded URL shows that the back click loaded nothing more through the
        // WebView, including no script URL.
        assertEquals(loaded, shadowOf(page.mWebView).getLastLoadedUrl());
    }

    /** The third-party login completes from its own site's page, not from a page of another site it links to. */
    @Test
    public void thirdPartyLoginCompletesOnlyFromItsOwnSite() {
        Intent open = new Intent().putExtra("URL", "http://127.0.0.1:9/tplogin/start.jsp").putExtra("login_type", "5");
        TheThirdPartLoginWebPage page = Robolectric.buildActivity(TheThirdPartLoginWebPage.class, open).setup().get();
        WebViewClient client = shadowOf(page.mWebView).getWebViewClient();
        TheThirdPartLoginWebPage.AbsClientCallback bridge = (TheThirdPartLoginWebPage.AbsClientCallback)
                shadowOf(page.mWebView).getJavascriptInterface(BPlusCWebView.BRIDGE_NAME);

        // The link to another site goes through shouldOverrideUrlLoading and onPageStarted, as a
        // real navigation would; startTpLogin from that page must leave the login page open.
        client.shouldOverrideUrlLoading(page.mWebView, "http://help.example/faq.html");
        client.onPageStarted(page.mWebView, "http://help.example/faq.html", null);
        bridge.callBackClient("startTpLogin", "", "T9");
        assertFalse(page.isFinishing());

        // The same call from a page on the login's own host finishes the page with
        // TP_LOGIN_RESULT_OK and keeps T9 as the third-party token in ReaderPreferences.
        client.shouldOverrideUrlLoading(page.mWebView, "http://127.0.0.1:9/tplogin/done.jsp");
        client.onPageStarted(page.mWebView, "http://127.0.0.1:9/tplogin/done.jsp", null);
        bridge.callBackClient("startTpLogin", "", "T9");
        assertTrue(page.isFinishing());
        assertEquals(TheThirdPartLoginWebPage.TP_LOGIN_RESULT_OK, shadowOf(page).getResultCode());
        assertEquals("T9", ReaderPreferences.getTpAuthToken());
    }

    /** A reload asked by the login page's script, on the script's thread, is done on the page's own thread. */
    @Test
    public void thirdPartyLoginReloadsOnThePagesThread() throws Exception {
        Intent open = new Intent().putExtra("URL", "http://127.0.0.1:9/tplogin/start.jsp").putExtra("login_type", "5");
        TheThirdPartLoginWebPage page = Robolectric.buildActivity(TheThirdPartLoginWebPage.class, open).setup().get();
        // onPageStarted gives the page the start URL, which the reload is later expected to load
        // again.
        shadowOf(page.mWebView).getWebViewClient().onPageStarted(page.mWebView, "http://127.0.0.1:9/tplogin/start.jsp", null);
        final TheThirdPartLoginWebPage.AbsClientCallback bridge = (TheThirdPartLoginWebPage.AbsClientCallback)
                shadowOf(page.mWebView).getJavascriptInterface(BPlusCWebView.BRIDGE_NAME);
        // The flag is set beforehand, so its clearing marks the moment the reload runs.
        page.mHasCanceled = true;

        // The bridge is called from a new thread, as a script's call would arrive; join waits for
        // that call to return.
        Thread script = new Thread(new Runnable() {
            public void run() {
                bridge.callBackClient("viewRefresh", "", null);
            }
        });
        script.start();
        script.join();
        // The flag is still set after the join, so nothing was done on the script's thread.
        assertTrue(page.mHasCanceled);
        // Idling the main looper runs the posted reload, which clears the flag and loads the start
        // URL again.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(page.mHasCanceled);
        assertEquals("http://127.0.0.1:9/tplogin/start.jsp", shadowOf(page.mWebView).getLastLoadedUrl());
    }
}
