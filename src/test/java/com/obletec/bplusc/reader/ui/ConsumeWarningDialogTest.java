/*
 * Shows a ConsumeWarningDialog over a plain activity and checks its title and message. It also
 * checks that ReaderDialog.dialog holds the dialog while it shows, and that confirming dismisses
 * it and clears that static field.
 */
package com.obletec.bplusc.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.beldetix.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The readers' warning dialog, as the book reader shows it before a paid chapter. */
@RunWith(RobolectricTestRunner.class)
public class ConsumeWarningDialogTest {

    @Test
    public void warningShowsTitleAndMessageAndClosesOnConfirm() {
        Activity reader = Robolectric.buildActivity(Activity.class).setup().get();

        ConsumeWarningDialog.show(reader, "Paid chapter", "This chapter costs 5 points.");

        ReaderDialog dialog = (ReaderDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The static ReaderDialog.dialog is expected to be this very instance while it shows.
        assertSame(dialog, ReaderDialog.dialog);
        assertEquals("Paid chapter", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("This chapter costs 5 points.", dialog.getMessageView().getText().toString());
        // performClick returns true only when a click listener ran, so this also proves the button
        // is wired.
        assertTrue(dialog.getPositiveButton().performClick());
        assertFalse(dialog.isShowing());
        assertEquals(null, ReaderDialog.dialog);
    }
}
