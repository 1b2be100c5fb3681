package com.obletec.bplusc.reader.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.beldetix.client.httpservice.aidl.NativeService;
import com.obletec.bplusc.httpservice.service.MainService;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.logging.StorageUtils;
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

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookReaderTest {

    private static final String REPLY = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Response><GetChapterInfoRsp>"
            + "<ChapterInfo><chapterID>ch2</chapterID><chapterName>The Harbour</chapterName>"
            + "<PageList><Page><start>0</start><length>10</length></Page>"
            + "<Page><start>10</start><length>8</length></Page></PageList>"
            + "<content>Boats rest</content></ChapterInfo></GetChapterInfoRsp></Response>";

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
                gz.write(REPLY.getBytes("UTF-8"));
                gz.close();
                exchange.getResponseHeaders().add("result-code", "0");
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

    @Test
    public void probe() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainService main = Robolectric.buildService(MainService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MainService.class),
                main.onBind(new Intent(NativeService.class.getName())));
        AbsPresenter.init(app);
        StorageUtils.setContext(app);
        shadowOf(Looper.getMainLooper()).idle();

        Intent intent = new Intent(app, BookReader.class);
        intent.putExtra("CONTENT_ID_TAG", "c1");
        intent.putExtra("CHAPTER_ID_TAG", "ch2");
        intent.putExtra("BOOKNAME_TAG", "Sea Stories");
        BookReader reader = Robolectric.buildActivity(BookReader.class, intent).setup().get();
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        System.out.println("REQ " + requests);
        System.out.println("STATE " + reader.loadState + " page " + reader.displayPageIndex);
    }
}
