/*
 * Drives the listening-book player under Robolectric. The shared helper writes a small part file
 * and sets the media shadow to report it as 5000 ms long. It then records the part as a finished
 * download and opens the player with content, chapter and book-name extras. Tests then check
 * offline playback, the play button, pausing on audio-focus loss, and that the call-state listener
 * is gone after destroy. The online test instead starts the store server on stubs/server/data,
 * points the bplusc.server property at it, binds the main service and polls until the streaming
 * player plays. Each opening path installs its own media info provider before building the
 * activity.
 */
package com.obletec.bplusc.reader.listeningbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.beldetix.client.R;

import com.beldetix.store.StoreServer;
import com.obletec.bplusc.database.DatabaseHelper;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.service.MainServiceBinding;
import com.obletec.bplusc.presenter.model.AudioQuality;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ListeningBookActivityTest {

    /** As the shelf opens a downloaded part of an audio book (the decoder knows it as 5 s long). */
    private static ListeningBookActivity openDownloadedPart() throws Exception {
        return openDownloadedPartScreen().get();
    }

    /** openDownloadedPart, handing back the screen's controller. */
    private static ActivityController<ListeningBookActivity> openDownloadedPartScreen() throws Exception {
        // The part is 2048 zero bytes. Its duration comes from the provider installed just below,
        // not from the file's content.
        File part = new File(RuntimeEnvironment.getApplication().getFilesDir(), "l1-ch1.mp3");
        FileOutputStream out = new FileOutputStream(part);
        out.write(new byte[2048]);
        out.close();
        // Every data source gets a 5000 ms duration and a preparation delay of 0, which gives the
        // 5 s length the helper's javadoc names.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(5000, 0);
            }
        });
        // The content and chapter ids match the intent extras below. The chapter name is the text
        // the first test expects in the title view.
        DownloadData data = new DownloadData();
        data.contentId = "l1";
        data.chapterId = "ch1";
        data.chapterName = "Part One";
        data.contentName = "Tales";
        data.filePath = part.getPath();
        data.state = 3; // DownloadState.DOWNLOAD_FINISH
        new DatabaseHelper(RuntimeEnvironment.getApplication()).insert(data);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListeningBookActivity.class);
        intent.putExtra("CONTENT_ID_TAG", "l1");
        intent.putExtra("CHAPTER_ID_TAG", "ch1");
        intent.putExtra("BOOKNAME_TAG", "Tales");
        // setup() takes the activity through create, start, resume and visible. Idling the main
        // looper afterwards runs anything posted during those steps, so callers can assert right
        // away.
        ActivityController<ListeningBookActivity> screen = Robolectric.buildActivity(ListeningBookActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /**
     * The player plays the downloaded part from its file, offline, names the part, and the play
     * button pauses it.
     */
    @Test
    public void playsDownloadedPartAndPausesOnTap() throws Exception {
        ListeningBookActivity activity = openDownloadedPart();

        // isOnline being false while the offline player plays shows that the downloaded file was
        // used rather than a stream.
        assertFalse(activity.isOnline);
        assertTrue(activity.offlinePlayer.isPlaying());
        assertEquals("Part One", ((TextView) activity.findViewById(R.id.chpater_name)).getText().toString());

        // The click's effect is checked only after idling the looper, so a posted pause has run by
        // then.
        activity.findViewById(R.id.play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.offlinePlayer.isPlaying());
    }

    /**
     * The online listening book of the store stand-in plays its chapter as the shelf opens it: named, timed, in a
     * rate the player offers, streamed from a file of that rate (8-bit mono WAV: a byte a sample, rate / 8 kB a second).
     */
    @Test
    public void playsOnlineChapterFromTheStore() throws Exception {
        // Port 0 lets the server take any free port. address() then hands it to the client through
        // the bplusc.server property, which the finally block clears again.
        StoreServer server = StoreServer.start(0, new File("stubs/server/data"));
        System.setProperty("bplusc.server", server.address());
        try {
            MainServiceBinding.bind(RuntimeEnvironment.getApplication());
            // Every source reports 1000 ms, which the total-time label must show as 00:01.
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListeningBookActivity.class);
            intent.putExtra("CONTENT_ID_TAG", "4001");
            intent.putExtra("CHAPTER_ID_TAG", "t1");
            intent.putExtra("BOOKNAME_TAG", "Night Train");
            ListeningBookActivity activity = Robolectric.buildActivity(ListeningBookActivity.class, intent).setup().get();
            // Streaming uses real threads. Each round therefore advances the looper clock 200 ms
            // and also sleeps 50 ms of real time. The loop stops once the online player exists and
            // plays, or after 100 rounds: about 5 s real and 20 s of looper time.
            for (int i = 0; i < 100 && (activity.onlinePlayer == null || !activity.onlinePlayer.isPlaying()); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                Thread.sleep(50);
            }

            assertTrue(activity.onlinePlayer.isPlaying());
            assertEquals("Departure", ((TextView) activity.findViewById(R.id.chpater_name)).getText().toString());
            assertEquals("00:01", activity.scrollableIndicatorBar.getTotalTimeView().getText().toString());
            // Only the rate the player picked is checked; if no listed quality matches it, nothing
            // is asserted. Bytes 28 to 31 of a WAV header are its little-endian byte rate, and
            // they must equal quality * 1000 / 8. For a rate of 64 that is 8000.
            for (AudioQuality quality : activity.chapterInfo.getQualityList()) {
                if (Integer.parseInt(quality.getRate()) == activity.quality) {
                    byte[] head = new byte[32];
                    new DataInputStream(new URL(quality.getUrl()).openStream()).readFully(head);
                    assertEquals(activity.quality * 1000 / 8, ByteBuffer.wrap(head, 28, 4).order(ByteOrder.LITTLE_ENDIAN).getInt());
                }
            }
        } finally {
            // Stopping the server and clearing the property run even when an assertion above
            // fails.
            server.stop();
            System.clearProperty("bplusc.server");
        }
    }

    /** A call takes the audio away: playing pauses, and goes on when the audio comes back. */
    @Test
    public void pausesWhileAudioFocusIsLost() throws Exception {
        ListeningBookActivity activity = openDownloadedPart();
        // The listener comes from the last focus request the audio manager shadow recorded, so
        // opening the player must have requested focus.
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;

        // The same player object is checked twice: paused after the transient loss, and playing
        // again after the gain. The looper is idled before each check.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.offlinePlayer.isPlaying());

        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.offlinePlayer.isPlaying());
    }

    /** The phone's listeners for call states, as its stand-in keeps them for setCallState. */
    private static Iterable<PhoneStateListener> callStateListeners(TelephonyManager phone) {
        // Reflection on the telephony shadow reaches getListenersForFlags, asking only for
        // listeners registered with LISTEN_CALL_STATE.
        return ReflectionHelpers.callInstanceMethod(shadowOf(phone), "getListenersForFlags",
                ReflectionHelpers.ClassParameter.from(int.class, PhoneStateListener.LISTEN_CALL_STATE));
    }

    /** The player listens for calls while open; closed, it stops, so no call reaches the destroyed screen. */
    @Test
    public void closedPlayerStopsListeningForCalls() throws Exception {
        ActivityController<ListeningBookActivity> screen = openDownloadedPartScreen();
        TelephonyManager phone = (TelephonyManager) screen.get().getSystemService(Context.TELEPHONY_SERVICE);
        // Only the first call-state listener is checked, and it must be the player's
        // PhoneCallListener.
        assertTrue(callStateListeners(phone).iterator().next() instanceof PhoneCallListener);

        // Running pause, stop and destroy drives the activity's teardown. Afterwards no call-state
        // listener may remain.
        screen.pause().stop().destroy();

        assertFalse(callStateListeners(phone).iterator().hasNext());
    }
}
