/*
 * Opens a downloaded magazine issue the way the shelf does. writeIssue writes a small binary
 * issue. openFromShelf records it as a finished download of content type 3, starts the shelf, and
 * clicks the grid cell showing Monthly. It then builds MagazineReader from the intent the shelf
 * started. One test answers every licence request with a refusal from a canned HTTP server, then
 * checks the reader's pages and the request body. The other runs against the store server: it taps
 * the bookmark while logged out, signs in, and waits for the saved-bookmark toast.
 */
package com.obletec.bplusc.reader.mag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.beldetix.client.R;
import com.beldetix.store.StoreServer;
import com.obletec.bplusc.bookshelf.LocalMainActivityTest;
import com.obletec.bplusc.database.DatabaseHelper;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.service.CannedServer;
import com.obletec.bplusc.httpservice.service.MainServiceBinding;
import com.obletec.bplusc.layout.SignInTest;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MagazineReaderTest {

    /** A magazine issue of two protected pages under certificate "cert-m1": head, table, pages. */
    private static File writeIssue() throws Exception {
        // The layout is the 4-byte tag VMAG, then an int of 4 + 16 + 7 = 27 covering the page
        // count, the two-entry table and the 7-byte certificate name. Next come page count 2, each
        // page's offset and length, the certificate, and 96 zero bytes of pages.
        byte[] cert = "cert-m1".getBytes("UTF-8");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeBytes("VMAG");
        out.writeInt(4 + 16 + cert.length);
        out.writeInt(2);
        // The first page starts after the 8-byte tag and length, the 4-byte count, the 16-byte
        // table and the certificate: 8 + 4 + 16 + 7 = 35. The second page starts at 83, and the
        // file ends at 131.
        int first = 8 + 4 + 16 + cert.length;
        out.writeInt(first);
        out.writeInt(48);
        out.writeInt(first + 48);
        out.writeInt(48);
        out.write(cert);
        out.write(new byte[96]); // each page: a 16-byte IV and 32 bytes of ciphertext
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "m1.vmag");
        FileOutputStream fileOut = new FileOutputStream(file);
        fileOut.write(bytes.toByteArray());
        fileOut.close();
        return file;
    }

    /** The user opens the downloaded issue of writeIssue from the shelf. */
    private static MagazineReader openFromShelf() throws Exception {
        File issue = writeIssue();
        DownloadData data = new DownloadData();
        data.contentId = "m1";
        data.contentName = "Monthly";
        data.contentType = "3";
        data.localPath = issue.getPath();
        data.state = 3; // DownloadState.DOWNLOAD_FINISH
        new DatabaseHelper(RuntimeEnvironment.getApplication()).insert(data);

        Activity shelf = LocalMainActivityTest.startShelf();
        GridView grid = (GridView) shelf.findViewById(R.id.local_gridview);
        ArrayList<View> named = new ArrayList<View>();
        int cell = -1;
        // Grid children are walked in order until one holds a view showing Monthly. The loop has
        // no other exit.
        while (named.isEmpty()) {
            grid.getChildAt(++cell).findViewsWithText(named, "Monthly", View.FIND_VIEWS_WITH_TEXT);
        }
        // The cell index serves as both position and id. The shadow captures the activity the
        // shelf starts, and the reader is built from that intent.
        grid.performItemClick(grid.getChildAt(cell), cell, cell);
        Intent open = shadowOf(shelf).getNextStartedActivity();
        return Robolectric.buildActivity(MagazineReader.class, open).setup().get();
    }

    /**
     * The user opens a downloaded, protected magazine issue from the shelf: the engine asks the
     * reader for the issue's head and its first page, and the page stays locked, for the licence
     * server refuses its content key.
     */
    @Test
    public void downloadedIssueAsksForItsPagesAndStopsAtTheRefusedKey() throws Exception {
        final StringBuilder asked = new StringBuilder();
        // Each request body is read whole, since the \A delimiter takes everything, and appended.
        // The test can then look for CID=cert-m1 across all requests.
        HttpServer server = CannedServer.start(new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                asked.append(new Scanner(exchange.getRequestBody()).useDelimiter("\\A").next());
                CannedServer.reply(exchange, "1", null); // the licence server refuses
            }
        });
        try {
            MagazineReader reader = openFromShelf();
            // Up to 40 rounds of idling plus 50 ms, about 2 s, wait for a request naming the
            // certificate.
            for (int i = 0; i < 40 && !asked.toString().contains("CID=cert-m1"); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }

            assertFalse(reader.isOnline);
            // The count of 2 comes from the table writeIssue wrote. The reader stays on page 0.
            assertEquals(2, reader.readerView.getPageCount());
            assertTrue(asked.toString(), asked.toString().contains("CID=cert-m1"));
            assertEquals(0, reader.readerView.getCurrentPage());
        } finally {
            CannedServer.stop(server);
        }
    }

    /**
     * Logged out, the user taps the bookmark icon of a downloaded issue and then signs in: the bookmark is saved
     * and the app says so.
     */
    @Test
    public void bookmarkAskedForWhileLoggedOutIsSavedAfterLogin() throws Exception {
        StoreServer server = StoreServer.start(0, new File("stubs/server/data"));
        System.setProperty("bplusc.server", server.address());
        try {
            MainServiceBinding.bind(RuntimeEnvironment.getApplication());
            MagazineReader reader = openFromShelf();
            shadowOf(Looper.getMainLooper()).idle();

            // The bookmark is tapped before sign-in. signIn then logs in as reader46, and the loop
            // advances the looper 200 ms per round, up to 100 rounds, until the saved toast
            // appears.
            reader.toolsBar.titleBar.findViewById(R.id.bookmark).performClick();
            SignInTest.signIn("reader46", "secret46");
            String saved = reader.getString(R.string.abstract_addbookmark_from_bs_successed);
            for (int i = 0; i < 100 && !saved.equals(ShadowToast.getTextOfLatestToast()); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                Thread.sleep(50);
            }

            assertEquals(saved, ShadowToast.getTextOfLatestToast());
        } finally {
            server.stop();
            System.clearProperty("bplusc.server");
        }
    }
}
