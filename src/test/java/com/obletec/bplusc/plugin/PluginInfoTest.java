package com.obletec.bplusc.plugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.beldetix.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
}
