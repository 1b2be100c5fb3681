/*
 * Checks that the text-to-speech management screen, built fresh under Robolectric with no voice
 * files present, shows exactly two rows, the first named for the male voice, and that both rows
 * offer the download action.
 */
package com.obletec.bplusc.plugin;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldetix.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The text-to-speech screen lists the two voices, to be downloaded while their files are absent. */
@RunWith(RobolectricTestRunner.class)
public class TTSManagementTest {

    @Test
    public void listsTheVoicesToDownload() {
        Application app = RuntimeEnvironment.getApplication();
        TTSManagement screen = Robolectric.buildActivity(TTSManagement.class).setup().get();

        LinearLayout list = (LinearLayout) screen.findViewById(R.id.plugin_manage_layout);
        // An extra or missing row fails here, before the loop below indexes into the list.
        assertEquals(2, list.getChildCount());
        assertEquals(app.getString(R.string.plug_in_name_0401_male),
                ((TextView) list.getChildAt(0).findViewById(R.id.plugin_item_name)).getText().toString());
        // Both rows, not only the first, must show the download label.
        for (int i = 0; i < 2; i++) {
            assertEquals(app.getString(R.string.plug_in_manage_status_download),
                    ((TextView) list.getChildAt(i).findViewById(R.id.plugin_item_click)).getText().toString());
        }
    }
}
