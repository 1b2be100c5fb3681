/*
 * Checks the plug-ins screen under Robolectric: its rows, the details intent a row click starts,
 * the unpacking of a zip announced by broadcast, and the skin fallback when the night skin package
 * is removed. The helpers text and item read rows of the screen's list layout by position, and put
 * writes one UTF-8 text entry into a zip.
 */
package com.obletec.bplusc.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldetix.client.R;
import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.preferences.ReaderPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The plug-ins screen lists the plug-ins and follows their installs and removals. */
@RunWith(RobolectricTestRunner.class)
public class PluginManagementTest {

    private static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    /**
     * Rows are found by position in plugin_manage_layout, so the tests depend on the row order.
     */
    private static View item(PluginManagement screen, int index) {
        return ((LinearLayout) screen.findViewById(R.id.plugin_manage_layout)).getChildAt(index);
    }

    @Test
    public void listsThePluginsAndOpensTheTappedOne() {
        Application app = RuntimeEnvironment.getApplication();
        // A package with this name is installed in the shadow package manager before the screen is
        // built, so the screen finds it when it lists the rows.
        PackageInfo office = new PackageInfo();
        office.packageName = "com.ophone.reader.office";
        office.versionName = "1.0";
        shadowOf(app.getPackageManager()).installPackage(office);

        PluginManagement screen = Robolectric.buildActivity(PluginManagement.class).setup().get();

        LinearLayout list = (LinearLayout) screen.findViewById(R.id.plugin_manage_layout);
        // Six rows: skin first, PDF third and office fifth.
        assertEquals(6, list.getChildCount());
        assertEquals(app.getString(R.string.skin_manage_title), text(item(screen, 0), R.id.plugin_item_name));
        assertEquals(app.getString(R.string.plug_in_name_pdf), text(item(screen, 2), R.id.plugin_item_name));
        // Nothing provides the PDF plug-in, so its row reads uninstalled.
        assertEquals(app.getString(R.string.plug_in_manage_status_uninstalled), text(item(screen, 2), R.id.plugin_item_status));
        assertEquals(app.getString(R.string.plug_in_name_office), text(item(screen, 4), R.id.plugin_item_name));
        assertEquals(app.getString(R.string.plug_in_manage_status_installed), text(item(screen, 4), R.id.plugin_item_status));

        item(screen, 2).performClick();
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(PluginInfo.class.getName(), details.getComponent().getClassName());
        // The PDF row passes id 0203 to the details page.
        assertEquals("0203", details.getStringExtra("PLUGIN_ID_TAG"));
    }

    private static void put(ZipOutputStream zip, String name, String text) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes("UTF-8"));
        // closeEntry ends each entry, so the next putNextEntry starts a fresh one.
        zip.closeEntry();
    }

    /**
     * A downloaded zip plug-in is unpacked into its folder (an entry that would land outside it is
     * left out), the zip removed, and the open plug-ins screen shows the plug-in installed.
     */
    @Test
    public void downloadedZipPluginIsUnpackedAndShownInstalled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The screen is built before the broadcast, so it is open when the install is reported.
        PluginManagement screen = Robolectric.buildActivity(PluginManagement.class).setup().get();
        File zipFile = new File(app.getFilesDir(), "pdf.zip");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile));
        put(zip, "pdf/manifest.xml", "<plugin><updateVersion>2</updateVersion></plugin>");
        put(zip, "pdf/libfpdfembedsdk.so", "ELF");
        // This entry's ../ would resolve to files/escaped.txt, outside the Plugins folder.
        put(zip, "../escaped.txt", "outside");
        zip.close();
        File plugins = new File(app.getFilesDir(), "Plugins");

        // The action is a fixed prefix followed by the package name. The extras give the zip, the
        // target folder with a trailing slash, and the plug-in id.
        app.sendBroadcast(new Intent("PLUGIN_UNZIP_ACTIONcom.beldetix.client")
                .putExtra("ZIP_PATH", zipFile.getPath())
                .putExtra("UNZIP_PATH", plugins.getPath() + "/")
                .putExtra("PLUGIN_ID_TAG", "0203"));
        // Idling the main looper delivers the broadcast and runs its handling before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("ELF", new String(Files.readAllBytes(new File(plugins, "pdf/libfpdfembedsdk.so").toPath()), "UTF-8"));
        assertTrue(new File(plugins, "pdf/manifest.xml").exists());
        // The escaping entry was skipped, and the zip itself was deleted.
        assertFalse(new File(app.getFilesDir(), "escaped.txt").exists());
        assertFalse(zipFile.exists());
        // A toast reports success, and the open screen's PDF row now reads installed.
        assertEquals(app.getString(R.string.plug_in_manage_status_install_success), ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.plug_in_manage_status_installed), text(item(screen, 2), R.id.plugin_item_status));
    }

    /**
     * The night skin in use is removed from the phone: the app goes back to the default skin,
     * leaves night mode and tells its screens to redraw.
     */
    @Test
    public void removedNightSkinFallsBackToTheDefaultSkin() {
        Application app = RuntimeEnvironment.getApplication();
        // Only create is run, so a screen exists when the skin changes.
        Robolectric.buildActivity(LocalMainActivity.class, new Intent(Intent.ACTION_MAIN)).create();
        // The night skin and night mode are set and committed, so the receiver finds them in use.
        ReaderPreferences.setSkinName("com.ophone.reader.skin.night");
        ReaderPreferences.setNightMode(true);
        ReaderPreferences.commit();

        // the system hands the removal to the manifest's receiver (Robolectric registers manifest
        // receivers by their actions alone, so a broadcast carrying a package: address misses it)
        new PluginUNInstallReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED,
                Uri.parse("package:com.ophone.reader.skin.night")));
        // The removal's follow-up work is posted to the main looper, so it is idled before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();

        // The skin name falls back to "default".
        assertEquals("default", ReaderPreferences.getSkinName());
        assertFalse(ReaderPreferences.isNightMode());
        List<String> sent = new ArrayList<String>();
        // Every broadcast the app sent is collected by action, so the failure message lists them
        // all if the skin switch is missing.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            sent.add(i.getAction());
        }
        assertTrue(sent.toString(), sent.contains("SKIN_SWITCH_BROADCASTcom.beldetix.client"));
    }
}
