/*
 * Drives the paper reader activity under Robolectric through three user paths. The first opens a
 * downloaded issue archive and turns its articles by swipe and back key. The second hands a
 * picture group from an article page to the picture viewer through the web view's script bridge.
 * The third loads a second article by new intent. Each test builds its input (a zip in the app's
 * files dir, or an intent carrying a URL), starts the activity and calls settle before reading
 * what the web view last loaded. Assertions rest on the HTML and URLs the web view's shadow
 * recorded, not on rendering.
 */
package com.obletec.bplusc.reader.paper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.beldetix.client.R;
import com.obletec.bplusc.reader.paper.pic.MnPaperPicture;
import com.obletec.bplusc.web.BPlusCWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class MnPaperReaderTest {

    /**
     * Stores text as one UTF-8 entry under the given path inside the archive.
     */
    private static void put(ZipOutputStream zip, String name, String text) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes("UTF-8"));
        zip.closeEntry();
    }

    /** A downloaded newspaper issue (.meb) of two articles; the first has a picture and a picture group. */
    private static File writeIssue() throws Exception {
        // The archive goes to the same files dir path on every call, so a later call overwrites
        // it. Its layout is book.properties for metadata and toc.txt with one tab-separated id and
        // title per line. Each article's text.txt, and the pictures its HTML names by bare file
        // name, sit under chapters/<id>/.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "issue.meb");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
        put(zip, "book.properties", "bookId=p1\nname=Morning Post\npaperName=Morning Post\nissueNumber=12\npublishDate=2013-05-02\n");
        put(zip, "toc.txt", "a1\tHarbour reopens\na2\tWeather\n");
        // quay.jpg is a plain picture, and ship.jpg sits in a picture group whose hidden xml block
        // lists one member (groupimgnum 1) with a title and caption. The jpg entries hold text,
        // since the tests only check that the files exist.
        put(zip, "chapters/a1/text.txt", "<html><body><div class=\"read_text\">The harbour opened again today.</div>"
                + "<div class=\"read_img\"><img src=\"quay.jpg\" width=\"40\" height=\"30\"/></div>"
                + "<div class=\"read_groupimg\"><img src=\"ship.jpg\" alt=\"Ships\"><xml style='display:none'>"
                + "<groupimgnum>1</groupimgnum><groupimg><img src=\"ship.jpg\" alt=\"Ships\"></img><title>Ships</title>"
                + "<content>In the harbour</content></groupimg></xml></img></div></body></html>");
        put(zip, "chapters/a1/quay.jpg", "quay picture");
        put(zip, "chapters/a1/ship.jpg", "ship picture");
        put(zip, "chapters/a2/text.txt", "<html><body><div class=\"read_text\">Rain is expected.</div></body></html>");
        zip.close();
        return file;
    }

    /**
     * Lets background threads finish: twenty rounds of draining the paused main looper and
     * sleeping 50 ms (about one second in all), then one last drain for messages posted during the
     * final sleep.
     */
    private static void settle() throws Exception {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String shown(BaseWebView view) {
        // Only pages handed over through loadDataWithBaseURL show up here; a page loaded by URL
        // leaves this unchanged, which is why the URL test reads getLastLoadedUrl instead.
        return shadowOf(view).getLastLoadDataWithBaseURL().data;
    }

    /** A horizontal swipe across the page, from fromX to toX (fractions of its width). */
    private static void swipe(BaseWebView view, float fromX, float toX) throws Exception {
        // Positions are fractions of the display width from PaperUtils: on a display 320 pixels
        // wide, 0.9 to 0.1 moves from x 288 to x 32. Both events share y 100 and are 100 ms apart.
        float width = PaperUtils.getDisplayMetrics(view.getContext()).widthPixels;
        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, width * fromX, 100, 0));
        view.onTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, width * toX, 100, 0));
        settle();
    }

    /**
     * The user opens a downloaded issue from the download list: it opens at its first article, whose
     * pictures point at the files taken out of the issue; swipes turn to the next article and back;
     * back shows the issue's list.
     */
    @Test
    public void downloadedIssueOpensAtItsFirstArticleAndSwipesTurnPages() throws Exception {
        File issue = writeIssue();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MnPaperReader.class);
        // These extras start the reader on a downloaded .meb file given by path; the second test
        // opens with only the first and third of them.
        intent.putExtra("MN_PAPER_FROM_LOCAL_MEB", true);
        intent.putExtra("MN_PAPER_MEB_CONTENT_ID", "p1");
        intent.putExtra("MN_PAPER_MEB_PATH", issue.getPath());
        intent.putExtra("MN_PAPER_MEB_PAPER_NAME", "Morning Post");
        // setup runs create, start and resume, but the first page may arrive from background work,
        // so settle runs before any assertion.
        MnPaperReader reader = Robolectric.buildActivity(MnPaperReader.class, intent).setup().get();
        settle();

        assertEquals("a1", reader.articleData.contentId);
        String page = shown(reader.webView);
        assertTrue(page, page.contains("The harbour opened again today."));
        Matcher picture = Pattern.compile("src=\"file://([^\"]+)\"").matcher(page);
        assertTrue(page, picture.find());
        assertTrue(picture.group(1), new File(picture.group(1)).exists());

        // A right-to-left swipe moves forward to a2 and the reverse swipe goes back to a1,
        // following toc.txt order.
        swipe(reader.webView, 0.9f, 0.1f);
        assertEquals("a2", reader.articleData.contentId);
        assertTrue(shown(reader.webView).contains("Rain is expected."));
        swipe(reader.webView, 0.1f, 0.9f);
        assertEquals("a1", reader.articleData.contentId);

        // back from the article: the issue's list
        reader.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Both the down and the up event are sent, as a real key press would; the list then has to
        // show both toc.txt titles.
        reader.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
        page = shown(reader.webView);
        assertTrue(page, page.contains("Harbour reopens") && page.contains("Weather"));
    }

    /** The user taps a picture group of a downloaded issue's article: its page shows the picture's file. */
    @Test
    public void pictureGroupOfADownloadedIssueShowsThePicturesFile() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MnPaperReader.class);
        intent.putExtra("MN_PAPER_FROM_LOCAL_MEB", true);
        intent.putExtra("MN_PAPER_MEB_PATH", writeIssue().getPath());
        MnPaperReader reader = Robolectric.buildActivity(MnPaperReader.class, intent).setup().get();
        settle();
        // what the article's link hands its script, which calls the client's bridge
        String page = shown(reader.webView);
        // Takes the first argument the article's link passes to startLocalPicReader, the text
        // between the opening quote and "', token, true)". The page holds it escaped, so the HTML
        // entities and %25 are turned back. &amp; is undone after &lt; and &gt;, so an escaped
        // "&amp;lt;" ends as "&lt;" and not "<".
        int from = page.indexOf("startLocalPicReader('") + "startLocalPicReader('".length();
        String source = page.substring(from, page.indexOf("', token, true)", from))
                .replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&").replace("%25", "%");
        // Calls the object registered under BRIDGE_NAME by reflection, as the page script would.
        // It passes the action name and a JSON string whose isLocal is the text "true", not a
        // boolean.
        ReflectionHelpers.callInstanceMethod(shadowOf(reader.webView).getJavascriptInterface(BPlusCWebView.BRIDGE_NAME),
                "callBackClient", ClassParameter.from(String.class, "startPicReader"), ClassParameter.from(String.class,
                        new JSONObject().put("source", source).put("isLocal", "true").toString()));
        // Draining the looper lets the bridge's posted work start the picture activity, and the
        // shadow records that activity's intent.
        shadowOf(Looper.getMainLooper()).idle();

        // The recorded intent starts the picture viewer, whose pictureWebView must then point at a
        // picture file that exists.
        MnPaperPicture pictures = Robolectric.buildActivity(MnPaperPicture.class,
                shadowOf(reader).getNextStartedActivity()).setup().get();
        String shownPictures = shadowOf((WebView) pictures.findViewById(R.id.pictureWebView))
                .getLastLoadDataWithBaseURL().data;
        Matcher file = Pattern.compile("src=\"file://([^\"]+)\"").matcher(shownPictures);
        assertTrue(shownPictures, file.find());
        assertTrue(file.group(1), new File(file.group(1)).exists());
    }

    /**
     * A store page opens another article while the reader shows one whose address starts with the
     * new one's (id 71 shown, id 7 asked for): the reader loads the article asked for.
     */
    @Test
    public void newIntentForAnArticleWhoseAddressPrefixesTheShownOneLoadsIt() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MnPaperReader.class);
        // This reader opens a web article by URL rather than a local issue, so the test reads
        // getLastLoadedUrl.
        intent.putExtra("URL", "http://paper.test/p?id=71");
        ActivityController<MnPaperReader> controller = Robolectric.buildActivity(MnPaperReader.class, intent).setup();
        settle();
        MnPaperReader reader = controller.get();
        String loaded = shadowOf(reader.webView).getLastLoadedUrl();
        assertTrue(loaded, loaded.contains("id=71"));

        Intent next = new Intent(RuntimeEnvironment.getApplication(), MnPaperReader.class);
        next.putExtra("URL", "http://paper.test/p?id=7");
        controller.newIntent(next);
        settle();
        loaded = shadowOf(reader.webView).getLastLoadedUrl();
        // The second clause matters: a check for id=7 alone would also pass if the reader had kept
        // the id=71 page, since that address contains it.
        assertTrue(loaded, loaded.contains("id=7") && !loaded.contains("id=71"));
    }
}
