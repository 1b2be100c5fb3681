/*
 * Runs a chapter-info request end to end. ChapterInfoPresenter sends it through the bound main
 * service to a local canned HTTP server, and the answer comes back as a Message to a handler on
 * the main looper. The server handler records the request path and body and answers with a fixed
 * chapter XML. The test polls the looper until the message arrives and parses its payload with
 * ChapterInfoParser. setUp starts the server and tearDown stops it around each test.
 */
package com.obletec.bplusc.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obletec.bplusc.httpservice.service.CannedServer;
import com.obletec.bplusc.httpservice.service.MainServiceBinding;
import com.obletec.bplusc.presenter.model.ChapterInfo2;
import com.obletec.bplusc.presenter.model.ResponseData;
import com.obletec.bplusc.presenter.parser.ChapterInfoParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

/** A chapter request goes from the presenter through the main service to a local server and back. */
@RunWith(RobolectricTestRunner.class)
public class ChapterInfoPresenterTest {

    /**
     * One chapter with two pages: the first starts at 0 with length 10, the second at 10 with
     * length 8. The assertions at the end read these values back through the parsed chapter.
     */
    private static final String REPLY = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Response><GetChapterInfoRsp>"
            + "<ChapterInfo><chapterID>ch2</chapterID><chapterName>The Harbour</chapterName>"
            + "<PageList><Page><start>0</start><length>10</length></Page>"
            + "<Page><start>10</start><length>8</length></Page></PageList>"
            + "<content>Boats rest</content></ChapterInfo></GetChapterInfoRsp></Response>";

    private HttpServer server;
    /**
     * Volatile because the server handler writes these fields on its own thread, while the test
     * thread reads them after polling.
     */
    private volatile String requestPath;
    private volatile String requestBody;

    @Before
    public void setUp() throws IOException {
        server = CannedServer.start(new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                requestPath = exchange.getRequestURI().getPath();
                requestBody = CannedServer.readAll(exchange.getRequestBody());
                CannedServer.reply(exchange, "0", REPLY);
            }
        });
    }

    @After
    public void tearDown() {
        CannedServer.stop(server);
    }

    @Test
    public void chapterReplyReachesTheReaderAsItsPages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the system binds the presenters to the main service
        MainServiceBinding.bind(app);

        // A one-element array lets the anonymous handler pass its message out. Message.obtain(msg)
        // takes a copy because the looper recycles the original once handleMessage returns.
        final Message[] reply = new Message[1];
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                reply[0] = Message.obtain(msg);
            }
        };
        Bundle args = new Bundle();
        args.putString("contentId", "c1");
        args.putString("chapterId", "ch2");
        new ChapterInfoPresenter(app, handler).sendWithArgs(args);
        // Up to 100 rounds of idling the main looper and sleeping 50 ms, about five seconds in
        // all, because the answer arrives from the server's thread and must be dispatched on the
        // main looper.
        for (int i = 0; i < 100 && reply[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        assertEquals("/portalapi/getChapterInfo", requestPath);
        assertTrue(requestBody, requestBody.contains("<chapterId>ch2</chapterId>"));
        assertNotNull("the presenter answered", reply[0]);
        // The test expects the presenter to answer this successful reply with what 2 and arg1 0,
        // carrying the response data in obj.
        assertEquals(2, reply[0].what);
        assertEquals(0, reply[0].arg1);
        ChapterInfo2 chapter = ChapterInfoParser.getInstance().parse((ResponseData) reply[0].obj);
        assertEquals("The Harbour", chapter.getChapterName());
        // The count here is the number of pages in the PageList, two in REPLY; index 1 is the
        // second page, with start 10 and length 8.
        assertEquals(2, chapter.getChapterCount());
        assertEquals(10, chapter.getChapterOffset(1));
        assertEquals(8, chapter.getChapterLength(1));
        assertEquals("Boats rest", chapter.getContent());
    }
}
