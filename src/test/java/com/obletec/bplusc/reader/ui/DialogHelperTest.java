/*
 * Opens the settings screen's brightness dialog with a stored value of 128, then checks that
 * moving its SeekBar changes the window brightness and that cancelling restores the stored value.
 * findBar walks the dialog's view tree depth-first and returns the first SeekBar.
 */
package com.obletec.bplusc.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.beldetix.client.R;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.settings.SettingCustomer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The settings screen's brightness dialog: its bar moves the screen's brightness, cancel puts it back. */
@RunWith(RobolectricTestRunner.class)
public class DialogHelperTest {

    private static SeekBar findBar(android.view.View view) {
        if (view instanceof SeekBar) {
            return (SeekBar) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                SeekBar bar = findBar(group.getChildAt(i));
                if (bar != null) {
                    return bar;
                }
            }
        }
        return null;
    }

    @Test
    public void brightnessBarMovesTheScreenAndCancelRestoresIt() {
        SettingCustomer settings = Robolectric.buildActivity(SettingCustomer.class).setup().get();
        ReaderPreferences.setSettingNight(128);
        // Committed before the click so that the dialog starts from 128.
        ReaderPreferences.commit();

        assertTrue(settings.findViewById(R.id.screen_light_Setting).performClick());

        ReaderDialog dialog = (ReaderDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        SeekBar bar = findBar(dialog.getWindow().getDecorView());
        assertEquals(128, bar.getProgress());
        // A programmatic setProgress still calls the bar's change listener; 255 is expected to
        // give 225/255, about 0.882.
        bar.setProgress(255);
        assertEquals(225 / 255f, settings.getWindow().getAttributes().screenBrightness, 0.001f);
        dialog.getNegativeButton().performClick();
        assertFalse(dialog.isShowing());
        // The stored 128 is scaled the same way: 128/255*225 is 112.94, rounded to 113, and
        // 113/255 is about 0.443.
        assertEquals(Math.round(128 / 255f * 225) / 255f, settings.getWindow().getAttributes().screenBrightness, 0.001f);
    }
}
