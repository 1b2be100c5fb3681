/*
 * Robolectric tests of DMActivity, the download manager screen, using rows of contentType "7"
 * stored through DatabaseHelper.insertDownloadData, each with a uri on a local CannedServer. One
 * test opens a finished paper in MnPaperReader. The other continues a paused paper through
 * DownloadContentService, then checks that the row moves to the finished list and checks the
 * downloaded bytes, the broadcast and the stored state. setUp starts the server, marks external
 * storage mounted, stores the "sdcard" position and closes the database. tearDown destroys any
 * service a test built, stops the server and closes the database.
 */
package com.obletec.bplusc.downloadmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.obletec.bplusc.database.DatabaseHelper;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.constant.DownloadState;
import com.obletec.bplusc.httpservice.service.CannedServer;
import com.obletec.bplusc.httpservice.service.DownloadContentService;
import com.obletec.bplusc.httpservice.service.MainServiceBinding;
import com.obletec.bplusc.logging.StorageUtils;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.reader.paper.MnPaperReader;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;

/** The download manager lists the stored newspaper downloads and acts on them. */
@RunWith(RobolectricTestRunner.class)
public class DMActivityTest {

    /**
     * The same bytes are written to disk as the finished paper p1 and served as p2, and the
     * downloaded file is compared against them.
     */
    private final byte[] issue = "Morning issue: all the news that fits.".getBytes();
    private HttpServer server;
    private Application app;
    /**
     * Only the continue test builds the service, so tearDown destroys it only when it is set.
     */
    private ServiceController<DownloadContentService> download;

    @Before
    public void setUp() throws IOException {
        server = CannedServer.start(new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Only /papers/p2 gets a body; any other path gets an empty 200, since -1 as the
                // length tells HttpServer there is no body.
                if (exchange.getRequestURI().getPath().equals("/papers/p2")) {
                    CannedServer.file(exchange, "p2.meb", issue);
                } else {
                    exchange.sendResponseHeaders(200, -1);
                    exchange.close();
                }
            }
        });
        app = RuntimeEnvironment.getApplication();
        // Marks external storage as mounted and saves the store position "sdcard" before
        // StorageUtils receives the context.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ReaderPreferences.load(app);
        ReaderPreferences.setSettingStorePosition("sdcard");
        ReaderPreferences.commit();
        StorageUtils.setContext(app);
        DatabaseHelper.close();
    }

    @After
    public void tearDown() {
        if (download != null) {
            download.destroy();
        }
        CannedServer.stop(server);
        DatabaseHelper.close();
    }

    private DownloadData store(String id, String name, DownloadState state, String path) {
        DownloadData row = new DownloadData();
        row.contentId = id;
        row.name = name;
        row.contentName = name;
        row.contentType = "7";
        row.state = state.ordinal();
        row.localPath = path;
        // The uri is built from the port the server actually bound, so only the row stored as p2
        // reaches the path that returns the file.
        row.uri = "http://127.0.0.1:" + server.getAddress().getPort() + "/papers/" + id;
        new DatabaseHelper(app).insertDownloadData(row);
        return row;
    }

    private static DMView screen(DMActivity activity) {
        // The DMView is taken as the first child of the activity's content frame.
        return (DMView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static String name(View row) {
        // Reads the first TextView inside the row's first child group, so it depends on the row
        // layout's nesting.
        return ((TextView) ((ViewGroup) ((ViewGroup) row).getChildAt(0)).getChildAt(0)).getText().toString();
    }

    @Test
    public void finishedNewspaperIsListedAndOpensInThePaperReader() throws Exception {
        File paper = new File(app.getFilesDir(), "p1.meb");
        Files.write(paper.toPath(), issue);
        store("p1", "Morning Post", DownloadState.DOWNLOAD_FINISH, paper.getPath());
        store("p2", "Evening News", DownloadState.DOWNLOAD_PAUSE, null);

        DMActivity activity = Robolectric.buildActivity(DMActivity.class).setup().get();
        DMView view = screen(activity);
        // Without the showStartView extra, the list at index 0 of the container is the finished
        // one; the continue test passes the extra and finds the list in progress there instead.
        ListView finished = (ListView) view.listContainer.getChildAt(0);
        // Only p1 is listed, because p2 is paused.
        assertEquals(1, finished.getAdapter().getCount());
        View row = finished.getAdapter().getView(0, null, finished);
        assertEquals("Morning Post", name(row));

        // Clicking the finished row must open MnPaperReader with the file path and content id as
        // extras.
        finished.performItemClick(row, 0, 0);

        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(MnPaperReader.class.getName(), open.getComponent().getClassName());
        assertEquals(paper.getPath(), open.getStringExtra("MN_PAPER_MEB_PATH"));
        assertEquals("p1", open.getStringExtra("MN_PAPER_MEB_CONTENT_ID"));
    }

    /**
     * The user continues a paused newspaper: the download service fetches it, and its row moves
     * from the list in progress to the finished one; the service tells every screen it is done.
     */
    @Test
    public void continuedNewspaperFinishesAndMovesToTheFinishedList() throws Exception {
        // The main service is bound before the screen starts and before the continue button is
        // clicked.
        MainServiceBinding.bind(app);
        store("p2", "Evening News", DownloadState.DOWNLOAD_PAUSE, null);

        DMActivity activity = Robolectric.buildActivity(DMActivity.class,
                new Intent().putExtra("showStartView", true)).setup().get();
        DMView view = screen(activity);
        ListView running = (ListView) view.listContainer.getChildAt(0);
        assertEquals(1, running.getAdapter().getCount());
        ViewGroup row = (ViewGroup) running.getAdapter().getView(0, null, running);
        ((Button) row.getChildAt(1)).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Robolectric records started services without running them; this skips intents that have
        // no component and takes the first explicit one, or null, which the assertion then
        // rejects.
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (started != null && started.getComponent() == null);
        assertNotNull(started);
        // The service is built from the recorded intent, then created and given one start command
        // with flags 0 and start id 1.
        download = Robolectric.buildService(DownloadContentService.class, started).create().startCommand(0, 1);

        DownloadData told = null;
        // Polls for up to 10 seconds, draining the main looper every 50 ms, until the finished
        // adapter holds one row; a timeout does not fail here, and the assertions below catch it.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (view.completedAdapter.getCount() == 1) {
                break;
            }
        }
        assertEquals(0, view.startAdapter.getCount());
        assertEquals(1, view.completedAdapter.getCount());
        DownloadData done = view.completedAdapter.getDownloadData(0);
        assertEquals("p2", done.contentId);
        assertArrayEqualsFile(issue, done.path);
        // Iterates over a copy of the recorded broadcasts and keeps the downloadData of the last
        // one with the newspaper action.
        for (Intent i : new ArrayList<Intent>(shadowOf(app).getBroadcastIntents())) {
            if ("CLIENT_DOWNLOAD_NEWSPAPER_BROADCASTcom.beldetix.client".equals(i.getAction())) {
                told = (DownloadData) i.getSerializableExtra("downloadData");
            }
        }
        // the shelf and the readers read the same news under their own names
        assertNotNull(told);
        // The broadcast gives the state and progress as downloadState and downloadProgress, while
        // the stored row keeps the state in its own state field.
        assertEquals(DownloadState.DOWNLOAD_FINISH.ordinal(), told.downloadState);
        assertEquals(100, told.downloadProgress);
        assertEquals(DownloadState.DOWNLOAD_FINISH.ordinal(),
                new DatabaseHelper(app).getDownloadData("p2").state);
    }

    /**
     * Fails unless the path is set, the file exists and its bytes equal the expected ones.
     */
    private static void assertArrayEqualsFile(byte[] expected, String path) throws IOException {
        assertNotNull(path);
        assertTrue(path, new File(path).exists());
        org.junit.Assert.assertArrayEquals(expected, Files.readAllBytes(new File(path).toPath()));
    }
}
