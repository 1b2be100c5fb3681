/*
 * Serves fixed bytes from a loopback HttpServer under /covers/ and stores a book row whose
 * imageUri points there. Reloading BookshelfList should then fetch the cover in the background,
 * store it, and announce it with a broadcast. The test alternates idling the main looper with
 * short sleeps until a broadcast appears, then reads the stored path through BookCoverHelper and
 * compares the file with the served bytes. tearDown stops the server and closes DatabaseHelper, so
 * nothing carries over between tests.
 */
package com.obletec.bplusc.bookshelf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.obletec.bplusc.database.DatabaseHelper;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.service.MainServiceBinding;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CoverImageLoaderTest {

    /**
     * These are the bytes the handler serves; the stored cover file must equal them byte for byte.
     */
    private final byte[] png = { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 13 };
    private HttpServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
        DatabaseHelper.close();
    }

    /** A stored book whose cover is only on the store has it fetched when the shelf lists it. */
    @Test
    public void shelfFetchesAMissingCoverAndShowsIt() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/covers/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                // The declared length matches the array, so the client reads exactly these bytes.
                exchange.sendResponseHeaders(200, png.length);
                OutputStream out = exchange.getResponseBody();
                out.write(png);
                out.close();
            }
        });
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        // The main service is bound before any rows are written or the shelf reloads.
        MainServiceBinding.bind(app);
        DatabaseHelper.close();
        DownloadData book = new DownloadData();
        book.contentId = "c5";
        book.name = "Harbour Lights";
        book.contentType = "1";
        book.state = 3;
        book.imageUri = "http://127.0.0.1:" + server.getAddress().getPort() + "/covers/c5.png";
        new DatabaseHelper(app).insert(book);

        new BookshelfList(app).reload();
        // The row is read back after the reload, and that row is what getCoverPath takes.
        DownloadData shown = new DatabaseHelper(app).getByContentId("c5");
        // the shelf is told to show the cover once it is stored
        for (int i = 0; i < 100 && shadowOf(app).getBroadcastIntents().isEmpty(); i++) {
            // Idling runs work posted to the main thread, and the sleep gives the background fetch
            // time: at most 100 x 50 ms of sleeping.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        // Only the first broadcast is checked, and it must carry exactly this action.
        assertEquals("action_localbookshelf_update_imagecom.beldetix.client",
                shadowOf(app).getBroadcastIntents().get(0).getAction());
        String cover = new BookCoverHelper().getCoverPath(shown);
        assertNotNull(cover);
        // Reading the file at the cover path proves that the served bytes were stored unchanged.
        assertArrayEquals(png, Files.readAllBytes(new File(cover).toPath()));
    }
}
