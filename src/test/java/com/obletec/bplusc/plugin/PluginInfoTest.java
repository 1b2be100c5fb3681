/*
 * Exercises the plug-in details page under Robolectric. Package broadcasts switch its status text
 * and uninstall button. Downloads run against a local HttpServer whose getPluginList answer points
 * back at a file on the same server. The download tests bind the app, with storage from
 * DownloadContentControllerTest.storageOnTheCard, to the main service and click the page's item.
 * They then loop, starting any service the app has asked for, until the expected end state shows
 * or 15 seconds pass. Each download test destroys its service and stops its server in a finally
 * block; the PDF test also clears the plug-in folder before and after.
 */
package com.obletec.bplusc.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.beldetix.client.R;
import com.obletec.bplusc.bookshelf.LocalFileUtil;
import com.obletec.bplusc.bookshelf.LocalMainActivityTest;
import com.obletec.bplusc.bookshelf.ShelfItem;
import com.obletec.bplusc.httpservice.service.CannedServer;
import com.obletec.bplusc.httpservice.service.DownloadContentControllerTest;
import com.obletec.bplusc.httpservice.service.DownloadContentService;
import com.obletec.bplusc.httpservice.service.MainServiceBinding;
import com.obletec.bplusc.reader.pdf.PDFMainActivity;
import com.obletec.bplusc.reader.pdf.PDFMainActivityTest;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import android.app.Activity;
import android.widget.GridView;

/** A plug-in's details page follows the phone installing and removing the plug-in's package. */
@RunWith(RobolectricTestRunner.class)
public class PluginInfoTest {

    /**
     * No download happens here: the page only reacts to package added and removed broadcasts.
     */
    @Test
    public void officePluginPageFollowsItsPackage() {
        Application app = RuntimeEnvironment.getApplication();
        // The page is chosen by the PLUGIN_ID_TAG extra; with nothing installed it offers the
        // download and hides uninstall.
        PluginInfo page = Robolectric.buildActivity(PluginInfo.class,
                new Intent().putExtra("PLUGIN_ID_TAG", "0204")).setup().get();
        TextView action = (TextView) page.findViewById(R.id.plugin_item_click);
        TextView status = (TextView) page.findViewById(R.id.plugin_item_status);
        View uninstall = page.findViewById(R.id.plugin_info_uninstall);
        assertEquals(app.getString(R.string.plug_in_manage_status_download), action.getText().toString());
        assertEquals(View.GONE, uninstall.getVisibility());

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.ophone.reader.office")));
        // The broadcast is delivered through the main looper, so the looper is idled before the
        // views are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.plug_in_manage_status_using), status.getText().toString());
        assertEquals(View.VISIBLE, uninstall.getVisibility());

        // another app's package leaves the page as it is
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.other")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, uninstall.getVisibility());

        // Removing the page's own package brings back the download action and hides uninstall
        // again.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.ophone.reader.office")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.plug_in_manage_status_download), action.getText().toString());
        assertEquals(View.GONE, uninstall.getVisibility());
    }

    /**
     * A local server on 127.0.0.1 whose plug-in list names the one plug-in, served as the file at
     * /plugins/file.
     */
    private static HttpServer servePlugin(final String id, final String name, final String file, final byte[] bytes)
            throws IOException {
        // This form answers the file request with CannedServer.file, sending the given bytes as
        // the named file.
        return servePlugin(id, name, file, exchange -> CannedServer.file(exchange, file, bytes));
    }

    /** The same, with the file's answer left to the given handler. */
    private static HttpServer servePlugin(final String id, final String name, final String file, final HttpHandler fileHandler)
            throws IOException {
        // One handler serves both paths: a path ending in /getPluginList gets the list, and
        // anything else goes to fileHandler.
        return CannedServer.start(exchange -> {
            if (exchange.getRequestURI().getPath().endsWith("/getPluginList")) {
                CannedServer.reply(exchange, "0", "<Response><GetPluginListRsp><PluginInfo><id>" + id + "</id><name>" + name
                        + "</name><url>http://127.0.0.1:" + exchange.getHttpContext().getServer().getAddress().getPort()
                        + "/plugins/" + file + "</url></PluginInfo></GetPluginListRsp></Response>");
            } else {
                fileHandler.handle(exchange);
            }
        });
    }

    /**
     * The details page downloads the plug-in from the address the plug-in list gives (a local
     * server on 127.0.0.1), follows its progress to the install and hands the file to the installer.
     */
    @Test
    public void downloadFollowsItsProgressToTheInstall() throws Exception {
        // The bytes need not form a real package; the test only compares the delivered file with
        // them.
        final byte[] apk = "PK office plug-in".getBytes("UTF-8");
        HttpServer server = servePlugin("0204", "Office", "office.apk", apk);
        // Passed back into startAskedService on each pass, and destroyed at the end if a service
        // was started.
        ServiceController<DownloadContentService> download = null;
        try {
            Application app = DownloadContentControllerTest.storageOnTheCard();
            MainServiceBinding.bind(app);
            PluginInfo page = Robolectric.buildActivity(PluginInfo.class,
                    new Intent().putExtra("PLUGIN_ID_TAG", "0204")).setup().get();
            TextView action = (TextView) page.findViewById(R.id.plugin_item_click);
            // Clicking the item starts the download.
            page.findViewById(R.id.plugin_item_layout).performClick();

            String install = app.getString(R.string.plug_in_manage_status_install);
            // Each pass starts any service the app has asked for, then sleeps 50 ms as the loop's
            // update step. The loop stops when the action shows the install label, or after 15
            // seconds.
            for (long end = System.currentTimeMillis() + 15000; !install.equals(action.getText().toString())
                    && System.currentTimeMillis() < end; Thread.sleep(50)) {
                download = DownloadContentControllerTest.startAskedService(app, download);
            }
            // Fails here if the deadline passed first.
            assertEquals(install, action.getText().toString());
            // A second click on the same item, now showing install, starts the installer.
            page.findViewById(R.id.plugin_item_layout).performClick();
            Intent installer = shadowOf(page).getNextStartedActivity();
            // The installer's data URI points at the downloaded file, whose bytes must equal the
            // served ones.
            assertArrayEquals(apk, Files.readAllBytes(new File(installer.getData().getPath()).toPath()));
        } finally {
            if (download != null) {
                download.destroy();
            }
            CannedServer.stop(server);
        }
    }

    /**
     * While the plug-in comes in, its details page shows how much has arrived: the server sends the
     * first 200 KB of 300 KB and holds the rest back until the page has shown a share.
     */
    @Test
    public void downloadShowsTheShareThatHasArrived() throws Exception {
        // 300 KB of zeros; only the byte counts matter.
        final byte[] apk = new byte[300 * 1024];
        // Counted down in the finally block after the page has been read, which releases the held
        // remainder.
        final CountDownLatch shown = new CountDownLatch(1);
        // The held file is answered on a thread of its own, so the server goes on answering the rest.
        HttpServer server = servePlugin("0204", "Office", "office.apk", exchange -> new Thread(() -> {
            try {
                // A 206 reply whose Content-Range covers the whole file. For 307200 bytes the
                // header is bytes 0-307199/307200.
                exchange.getResponseHeaders().add("Content-Range", "bytes 0-" + (apk.length - 1) + "/" + apk.length);
                exchange.sendResponseHeaders(206, apk.length);
                // Only the first 204800 bytes, two thirds of the file, are written and flushed
                // before the thread waits, so the client sees partial progress.
                exchange.getResponseBody().write(apk, 0, 200 * 1024);
                exchange.getResponseBody().flush();
                // The wait is capped at 20 seconds, so this thread ends even if the latch is never
                // counted down.
                shown.await(20, TimeUnit.SECONDS);
                exchange.getResponseBody().write(apk, 200 * 1024, apk.length - 200 * 1024);
            } catch (IOException | InterruptedException e) {
                // An error here is thrown on the server's own thread, so it does not fail the test
                // directly.
                throw new IllegalStateException(e);
            } finally {
                // The exchange is closed in every case, which ends the response.
                exchange.close();
            }
        }).start());
        ServiceController<DownloadContentService> download = null;
        try {
            Application app = DownloadContentControllerTest.storageOnTheCard();
            MainServiceBinding.bind(app);
            PluginInfo page = Robolectric.buildActivity(PluginInfo.class,
                    new Intent().putExtra("PLUGIN_ID_TAG", "0204")).setup().get();
            TextView status = (TextView) page.findViewById(R.id.plugin_item_status);
            page.findViewById(R.id.plugin_item_layout).performClick();

            // Polls until the status text ends with a percent sign or 15 seconds pass.
            for (long end = System.currentTimeMillis() + 15000; !status.getText().toString().endsWith("%")
                    && System.currentTimeMillis() < end; Thread.sleep(50)) {
                download = DownloadContentControllerTest.startAskedService(app, download);
            }
            String share = status.getText().toString();
            assertTrue(share, share.endsWith("%"));
            // The number before the % must parse and be above zero; a text such as "12%" gives 12.
            assertTrue(share, Double.parseDouble(share.substring(0, share.length() - 1)) > 0);
        } finally {
            // Counted down first, so the held thread sends the rest and closes before the service
            // and server are torn down.
            shown.countDown();
            if (download != null) {
                download.destroy();
            }
            CannedServer.stop(server);
        }
    }

    /**
     * The PDF plug-in is installed from the plug-ins screen: the zip the plug-in list names (a local
     * server on 127.0.0.1) is fetched and unpacked into the app's plug-in folder. Then a PDF on the
     * shelf opens in the PDF reader.
     */
    @Test
    public void pdfPluginInstalledFromThePluginsScreenOpensAPdfFromTheShelf() throws Exception {
        // A two-entry zip built in memory: a manifest naming id 0203 with updateVersion 1, and the
        // library file, both under pdf/.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        ZipOutputStream entries = new ZipOutputStream(zip);
        entries.putNextEntry(new ZipEntry("pdf/manifest.xml"));
        entries.write("<plugin><id>0203</id><updateVersion>1</updateVersion></plugin>".getBytes("UTF-8"));
        entries.putNextEntry(new ZipEntry("pdf/libfpdfembedsdk.so"));
        entries.write("PDF library".getBytes("UTF-8"));
        entries.close();
        final byte[] plugin = zip.toByteArray();
        // Served as 0203.zip under the id that the PDF row opens.
        HttpServer server = servePlugin("0203", "PDF", "0203.zip", plugin);
        // The plug-in folder is removed first, so the check below starts false even if files were
        // left there earlier.
        PluginUtils.deletePath("/data/data/com.beldetix.client/Plugins/pdf");
        ServiceController<DownloadContentService> download = null;
        try {
            Application app = DownloadContentControllerTest.storageOnTheCard();
            MainServiceBinding.bind(app);
            // The PDF is written and saved to the shelf's database before any shelf screen is
            // built.
            File pdf = PDFMainActivityTest.writePdf(new File(app.getFilesDir(), "compass.pdf"));
            assertTrue(LocalFileUtil.saveToDatabase(pdf, app));
            // Precondition: the plug-in is absent.
            assertFalse(PluginUtils.isPdfPluginInstalled());

            PluginManagement plugins = Robolectric.buildActivity(PluginManagement.class).setup().get();
            // The PDF row's click starts PluginInfo, and that intent is replayed into a built
            // page.
            plugins.pdfItem.performClick();
            PluginInfo page = Robolectric.buildActivity(PluginInfo.class,
                    shadowOf(plugins).getNextStartedActivity()).setup().get();
            page.findViewById(R.id.plugin_item_layout).performClick();
            // Here the end state is the plug-in check rather than a label, since install means
            // both fetching and unpacking.
            for (long end = System.currentTimeMillis() + 15000; !PluginUtils.isPdfPluginInstalled()
                    && System.currentTimeMillis() < end; Thread.sleep(50)) {
                download = DownloadContentControllerTest.startAskedService(app, download);
            }
            assertTrue(PluginUtils.isPdfPluginInstalled());

            // The shelf is built only after the PDF was saved, so its grid can list it.
            Activity shelf = LocalMainActivityTest.startShelf();
            GridView grid = (GridView) shelf.findViewById(R.id.local_gridview);
            // Searches the adapter for the ShelfItem whose book name is compass and clicks that
            // position.
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                Object item = grid.getAdapter().getItem(i);
                if (item instanceof ShelfItem && "compass".equals(((ShelfItem) item).book.bookName)) {
                    grid.performItemClick(grid.getChildAt(i), i, i);
                }
            }
            Intent reader = shadowOf(shelf).getNextStartedActivity();
            // With the plug-in installed, the shelf opens the PDF reader and passes the file path
            // in the PATH extra.
            assertEquals(PDFMainActivity.class.getName(), reader.getComponent().getClassName());
            assertEquals(pdf.getPath(), reader.getStringExtra("PATH"));
        } finally {
            if (download != null) {
                download.destroy();
            }
            CannedServer.stop(server);
            // Cleared again, so the plug-in is not left in place after this test.
            PluginUtils.deletePath("/data/data/com.beldetix.client/Plugins/pdf");
        }
    }
}
