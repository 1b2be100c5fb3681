/*
 * Builds the fonts screen under Robolectric and reads its list layout: the row count, the first
 * row's name, the state kept in that row's tag and action visibility, and the action text of the
 * second row.
 */
package com.obletec.bplusc.plugin;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldetix.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The fonts screen lists the reading fonts and marks the one in use. */
@RunWith(RobolectricTestRunner.class)
public class FontManagementTest {

    /** On a new install the reading font is the phone's own ("normal", as the readers keep it). */
    @Test
    public void listsTheFontsWithTheDefaultInUse() {
        Application app = RuntimeEnvironment.getApplication();
        FontManagement screen = Robolectric.buildActivity(FontManagement.class).setup().get();

        LinearLayout list = (LinearLayout) screen.findViewById(R.id.plugin_manage_layout);
        // Four rows on a fresh install; changing the fonts offered changes this count.
        assertEquals(4, list.getChildCount());
        View phoneFont = list.getChildAt(0);
        assertEquals(app.getString(R.string.font_manage_name_default),
                ((TextView) phoneFont.findViewById(R.id.plugin_item_name)).getText().toString());
        // Each row's tag holds its PluginInfoData, and that object's state marks the font in use.
        assertEquals(PluginState.USING, ((com.obletec.bplusc.plugin.model.PluginInfoData) phoneFont.getTag()).state);
        // The row in use has its action hidden.
        assertEquals(View.GONE, phoneFont.findViewById(R.id.plugin_item_click).getVisibility());
        View song = list.getChildAt(1);
        // A font not yet on the phone offers the download action.
        assertEquals(app.getString(R.string.plug_in_manage_status_download),
                ((TextView) song.findViewById(R.id.plugin_item_click)).getText().toString());
    }
}
