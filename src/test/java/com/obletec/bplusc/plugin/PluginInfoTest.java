package com.obletec.bplusc.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.beldetix.client.R;
import com.obletec.bplusc.httpservice.service.DownloadContentControllerTest;
import com.obletec.bplusc.httpservice.service.DownloadContentService;
import com.obletec.bplusc.httpservice.service.MainServiceBinding;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;

/** A plug-in's details page follows the phone installing and removing the plug-in's package. */
@RunWith(RobolectricTestRunner.class)
public class PluginInfoTest {

    @Test
    public void officePluginPageFollowsItsPackage() {
        Application app = RuntimeEnvironment.getApplication();
        PluginInfo page = Robolectric.buildActivity(PluginInfo.class,
                new Intent().putExtra("PLUGIN_ID_TAG", "0204")).setup().get();
        TextView action = (TextView) page.findViewById(R.id.plugin_item_click);
        TextView status = (TextView) page.findViewById(R.id.plugin_item_status);
        View uninstall = page.findViewById(R.id.plugin_info_uninstall);
        assertEquals(app.getString(R.string.plug_in_manage_status_download), action.getText().toString());
        assertEquals(View.GONE, uninstall.getVisibility());

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.ophone.reader.office")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.plug_in_manage_status_using), status.getText().toString());
        assertEquals(View.VISIBLE, uninstall.getVisibility());

        // another app's package leaves the page as it is
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.other")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, uninstall.getVisibility());

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.ophone.reader.office")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.plug_in_manage_status_download), action.getText().toString());
        assertEquals(View.GONE, uninstall.getVisibility());
    }

    /**
     * The details page downloads the plug-in from the address the plug-in list gives (a local
     * server on 127.0.0.1), follows its progress to the install and hands the file to the installer.
     */
    @Test
    public void downloadFollowsItsProgressToTheInstall() throws Exception {
        final byte[] apk = "PK office plug-in".getBytes("UTF-8");
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = apk;
                if (exchange.getRequestURI().getPath().endsWith("/getPluginList")) {
                    ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                    GZIPOutputStream gz = new GZIPOutputStream(zipped);
                    gz.write(("<Response><GetPluginListRsp><PluginInfo><id>0204</id><name>Office</name><url>http://127.0.0.1:"
                            + server.getAddress().getPort() + "/plugins/office.apk</url></PluginInfo></GetPluginListRsp></Response>").getBytes("UTF-8"));
                    gz.close();
                    body = zipped.toByteArray();
                    exchange.getResponseHeaders().add("result-code", "0");
                } else {
                    exchange.getResponseHeaders().add("Content-Range", "bytes 0-" + (apk.length - 1) + "/" + apk.length);
                    exchange.getResponseHeaders().add("Content-disposition", "attachment; filename=office.apk");
                }
                exchange.sendResponseHeaders(body == apk ? 206 : 200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        System.setProperty("bplusc.server", "127.0.0.1:" + server.getAddress().getPort());
        ServiceController<DownloadContentService> download = null;
        try {
            Application app = DownloadContentControllerTest.storageOnTheCard();
            MainServiceBinding.bind(app);
            PluginInfo page = Robolectric.buildActivity(PluginInfo.class,
                    new Intent().putExtra("PLUGIN_ID_TAG", "0204")).setup().get();
            TextView action = (TextView) page.findViewById(R.id.plugin_item_click);
            page.findViewById(R.id.plugin_item_layout).performClick();

            String install = app.getString(R.string.plug_in_manage_status_install);
            for (long end = System.currentTimeMillis() + 15000; !install.equals(action.getText().toString())
                    && System.currentTimeMillis() < end; Thread.sleep(50)) {
                ShadowLooper.idleMainLooper();
                Intent started = shadowOf(app).getNextStartedService();
                if (started != null && started.getComponent() != null
                        && started.getComponent().getClassName().equals(DownloadContentService.class.getName())) {
                    download = Robolectric.buildService(DownloadContentService.class, started).create().startCommand(0, 1);
                }
            }
            assertEquals(install, action.getText().toString());
            page.findViewById(R.id.plugin_item_layout).performClick();
            Intent installer = shadowOf(page).getNextStartedActivity();
            assertArrayEquals(apk, Files.readAllBytes(new File(installer.getData().getPath()).toPath()));
        } finally {
            if (download != null) {
                download.destroy();
            }
            server.stop(0);
            System.clearProperty("bplusc.server");
        }
    }
}
