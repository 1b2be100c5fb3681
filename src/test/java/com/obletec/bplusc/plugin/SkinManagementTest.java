/*
 * Checks under Robolectric that picking an installed night skin on the skin management screen
 * switches the reader into night mode and rebuilds the shelf. The test registers a skin package
 * with the shadow package manager and opens the shelf first, keeping its day-time shelf view. It
 * then builds the skin screen and clicks the night row. It checks the saved preferences, the row
 * buttons and the broadcasts sent, and finally the shelf once it resumes. shelfView walks the view
 * tree to find the shelf view, so the instances from before and after can be compared.
 */
package com.obletec.bplusc.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldetix.client.R;
import com.obletec.bplusc.bookshelf.LocalBookShelf;
import com.obletec.bplusc.bookshelf.LocalMainActivityTest;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.reader.ui.ThemeResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.ArrayList;
import java.util.List;

/** The skins screen: the user picks the installed night skin, and the shelf turns to night. */
@RunWith(RobolectricTestRunner.class)
public class SkinManagementTest {

    @Test
    public void installedNightSkinIsPutInForce() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo night = new PackageInfo();
        night.packageName = "com.ophone.reader.skin.night";
        // Only the package name is filled in, and it is registered before the skin screen is built
        // below, which the test expects to list it as its second row.
        shadowOf(app.getPackageManager()).installPackage(night);
        Activity shelf = LocalMainActivityTest.startShelf();
        // The day shelf view is kept so that after the resume the test can assert a different
        // instance, which shows the shelf was rebuilt rather than left as it was.
        View dayShelf = shelfView(shelf.getWindow().getDecorView());
        SkinManagement screen = Robolectric.buildActivity(SkinManagement.class).setup().get();
        LinearLayout list = (LinearLayout) screen.findViewById(R.id.plugin_manage_layout);
        // Row 0 is expected to be the standard skin and row 1 the installed night skin; getChildAt
        // returns null if the layout holds fewer rows.
        View standard = list.getChildAt(0);
        View nightRow = list.getChildAt(1);
        assertEquals(app.getString(R.string.skin_manage_name_night),
                ((TextView) nightRow.findViewById(R.id.plugin_item_name)).getText().toString());
        assertEquals(app.getString(R.string.plug_in_manage_status_use),
                ((TextView) nightRow.findViewById(R.id.plugin_item_click)).getText().toString());

        nightRow.performClick();

        assertEquals("com.ophone.reader.skin.night", ReaderPreferences.getSkinName());
        assertTrue(ReaderPreferences.isNightMode());
        // After the switch, the chosen row's action button is hidden and the standard row's button
        // is visible again, so the button shows only on a skin that can still be picked.
        assertEquals(View.GONE, nightRow.findViewById(R.id.plugin_item_click).getVisibility());
        assertEquals(View.VISIBLE, standard.findViewById(R.id.plugin_item_click).getVisibility());
        // Collects the action of every broadcast the application sent, so that the failure message
        // lists them all if the skin switch action is missing.
        List<String> sent = new ArrayList<String>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            sent.add(i.getAction());
        }
        assertTrue(sent.toString(), sent.contains("SKIN_SWITCH_BROADCASTcom.beldetix.client"));

        // back on the shelf: it is drawn again in the night skin
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(shelf);
        assertTrue(ThemeResources.isNightMode());
        assertNotSame(dayShelf, shelfView(shelf.getWindow().getDecorView()));
    }

    /**
     * Depth-first in child order, returning the first LocalBookShelf met, or null when the tree
     * holds none.
     */
    private static View shelfView(View view) {
        if (view instanceof LocalBookShelf) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shelfView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
