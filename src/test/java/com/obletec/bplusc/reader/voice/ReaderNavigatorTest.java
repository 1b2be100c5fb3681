package com.obletec.bplusc.reader.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.beldetix.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ReaderNavigatorTest {

    /**
     * The user taps the search box's microphone; with no recognition service the session ends in
     * a system error: the dialog says so and offers no retry.
     */
    @Test
    public void voiceSearchWithoutServiceShowsSystemError() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new ReaderNavigator(activity, "ACTIVITY", "").start();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.system_error),
                ((TextView) dialog.findViewById(R.id.voice_error_textview)).getText().toString());
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.voice_error_button).getVisibility());
    }
}
