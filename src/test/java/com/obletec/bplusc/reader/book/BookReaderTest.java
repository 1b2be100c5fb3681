package com.obletec.bplusc.reader.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.obletec.bplusc.httpservice.service.MainServiceBinding;
import com.obletec.bplusc.logging.StorageUtils;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.reader.ReaderButton;
import com.iflytek.record.PcmPlayer;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPOutputStream;

/** The online book reader as its callers open it, against a tiny local server (bplusc.server). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookReaderTest {

    private static final String REPLY;
    static {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 60; i++) {
            text.append("<p>Boats rest in the harbour while the tide turns and the gulls call.</p>");
        }
        REPLY = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Response><GetChapterInfoRsp>"
                + "<ChapterInfo><chapterID>ch2</chapterID><chapterName>The Harbour</chapterName>"
                + "<PageList><Page><start>0</start><length>" + text.length() + "</length></Page></PageList>"
                + "<content><![CDATA[<html><body>" + text + "</body></html>]]></content></ChapterInfo></GetChapterInfoRsp></Response>";
    }
    /** The answer to adding a bookmark where the server already holds one (code 3124). */
    private static final String BOOKMARK_EXISTS = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Response>"
            + "<AddUserBookmarkRsp><Bookmark><bookmarkID>b7</bookmarkID></Bookmark></AddUserBookmarkRsp></Response>";

    private HttpServer server;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String body = new String(readAll(exchange.getRequestBody()), "UTF-8");
                requests.add(exchange.getRequestURI().getPath() + " " + body);
                ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                GZIPOutputStream gz = new GZIPOutputStream(zipped);
                boolean bookmark = exchange.getRequestURI().getPath().endsWith("/addUserBookmark");
                gz.write((bookmark ? BOOKMARK_EXISTS : REPLY).getBytes("UTF-8"));
                gz.close();
                exchange.getResponseHeaders().add("result-code", bookmark ? "3124" : "0");
                exchange.sendResponseHeaders(200, zipped.size());
                OutputStream out = exchange.getResponseBody();
                out.write(zipped.toByteArray());
                out.close();
            }
        });
        server.start();
        System.setProperty("bplusc.server", "127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        server.stop(0);
        System.clearProperty("bplusc.server");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** The program's start binds the presenters to the main service and names the storage context. */
    private BookReader open() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainServiceBinding.bind(app);
        StorageUtils.setContext(app);

        // as the chapter list opens a chapter of an online book
        Intent intent = new Intent(app, BookReader.class);
        intent.putExtra("CONTENT_ID_TAG", "c1");
        intent.putExtra("CHAPTER_ID_TAG", "ch2");
        intent.putExtra("BOOKNAME_TAG", "Sea Stories");
        BookReader reader = Robolectric.buildActivity(BookReader.class, intent).setup().get();
        for (int i = 0; i < 100 && reader.currentPage == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return reader;
    }

    /** A chapter of an online book comes from the server and is shown; the user pages on and back. */
    @Test
    public void showsOnlineChapterAndPagesOnAndBack() throws Exception {
        BookReader reader = open();

        boolean asked = false;
        for (String request : requests) {
            asked |= request.startsWith("/portalapi/getChapterInfo2 ") && request.contains("ch2");
        }
        assertTrue(requests.toString(), asked);
        assertEquals("ch2", reader.chapterPresenter.getChapterId());
        assertNotNull(reader.currentPage);
        assertEquals(0, reader.currentOffset());

        reader.flipBackward(); // the page flip's "next page"
        shadowOf(Looper.getMainLooper()).idle();
        int second = reader.currentOffset();
        assertTrue("second page starts after the first: " + second, second > 0);

        reader.flipForward();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, reader.currentOffset());

        // a bookmark the server already holds here (3124) is deleted by the id it answers with
        reader.addBookmark();
        boolean deleted = false;
        for (int i = 0; i < 100 && !deleted; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            for (String request : requests.toArray(new String[0])) {
                deleted |= request.startsWith("/portalapi/deleteBookmark ") && request.contains("b7");
            }
        }
        assertTrue(requests.toString(), deleted);
    }

    /**
     * The user shows the tools bar and taps "read aloud" (asked once before): the speech player
     * starts on the page.
     */
    @Test
    public void readsPageAloudFromToolsBar() throws Exception {
        BookReader reader = open();
        ReaderPreferences.setTtsFirstRead(false);
        ReaderPreferences.commit();

        reader.toolsBar.switchShowing2();
        shadowOf(Looper.getMainLooper()).idle();
        reader.toolsBar.toolbarListener.onItemClick(ReaderButton.TTSBUTTON);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(reader.toolsBar.isPopupShowing());
        assertTrue(reader.ttsPlaying);
        assertEquals(PcmPlayer.PLAY_STATE.BUFFERING, reader.ttsPlayer.getState());

        // the platform's speech engine starts and begins the page's first sentence
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(PcmPlayer.PLAY_STATE.PLAYING, reader.ttsPlayer.getState());
        assertTrue(engine.getLastSpokenText(), engine.getLastSpokenText().startsWith("Boats rest"));
    }

    /**
     * The user opens the progress bar, drags it to the middle of the chapter, then taps reset:
     * the reader goes back to where reading was.
     */
    @Test
    public void progressBarSeeksAndResetReturns() throws Exception {
        BookReader reader = open();
        reader.toolsBar.switchShowing2();
        shadowOf(Looper.getMainLooper()).idle();
        reader.toolsBar.toolbarListener.onItemClick(ReaderButton.PROGRESSBUTTON);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(reader.toolsBar.isPopupShowing());

        reader.progressBarListener.onProgressChanged(50, 50);
        shadowOf(Looper.getMainLooper()).idle();
        int middle = reader.currentOffset();
        assertTrue("seeked into the chapter: " + middle, middle > 0);
        assertEquals(ReaderButton.SEEKBAR, reader.mPendingTool);

        reader.progressBarListener.onProgressButtonClick(ReaderButton.RESETBUTTON);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, reader.currentOffset());
    }
}
