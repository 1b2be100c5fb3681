/*
 * Tests voice search from the search block, using Robolectric's ShadowSpeechRecognizer to play the
 * recognizer's callbacks. tapMicrophone builds the block on a bare activity, clicks its voice
 * button and returns the shadow of the recognizer that click produced. Each test then triggers the
 * callbacks in the order a recognition would deliver them. After each step it idles the main
 * looper, so the block's handlers have run before the dialog and the started intents are checked.
 */
package com.obletec.bplusc.reader.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.TextView;

import com.beldetix.client.R;
import com.obletec.bplusc.reader.ui.block.PhySearchResult;
import com.obletec.bplusc.reader.ui.block.SearchBlockView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;

/** The search box's microphone: the phone's recognizer hears the phrase and the store searches it. */
@RunWith(RobolectricTestRunner.class)
public class ReaderNavigatorTest {

    private static ShadowSpeechRecognizer tapMicrophone(Activity page) {
        SearchBlockView search = new SearchBlockView(page, "0", "BlockView");
        // The block is never added to the page's layout; its own root view is searched for the
        // microphone button.
        search.getRootView().findViewById(R.id.voice_button).performClick();
        // Idling runs any work the click posted, so the latest recognizer read next is the one
        // this click made.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
    }

    @Test
    public void spokenPhraseIsSearched() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowSpeechRecognizer phone = tapMicrophone(page);

        // Ready-for-speech opens the listening dialog, which carries the voice_input_progressview.
        phone.triggerOnReadyForSpeech(new Bundle());
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.voice_input_progressview));

        phone.triggerOnEndOfSpeech();
        Bundle results = new Bundle();
        // Two candidates are given; the first, "moon river", becomes the search's KEYWORD, and the
        // second is not used.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION,
                new ArrayList<String>(Arrays.asList("moon river", "moon rivers")));
        phone.triggerOnResults(results);
        shadowOf(Looper.getMainLooper()).idle();

        // Results close the listening dialog before the results page starts.
        assertFalse(dialog.isShowing());
        Intent found = shadowOf(page).getNextStartedActivity();
        assertEquals(PhySearchResult.class.getName(), found.getComponent().getClassName());
        assertEquals("moon river", found.getStringExtra("KEYWORD"));
    }

    @Test
    public void nothingRecognisedShowsTheNoMatchMessage() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // ERROR_NO_MATCH arrives without any ready or results callback first.
        tapMicrophone(page).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        // On no match the dialog stays open, showing the recognition_error text and a visible
        // error button.
        assertTrue(dialog.isShowing());
        assertEquals(page.getString(R.string.recognition_error),
                ((TextView) dialog.findViewById(R.id.voice_error_textview)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.voice_error_button).getVisibility());
    }
}
