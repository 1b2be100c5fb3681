/*
 * Robolectric tests of the shake-lottery screen. open() registers a shadow accelerometer and media
 * info for the shake sound, then builds the activity through its full setup. accelerate() pushes
 * one accelerometer reading to every listener the shadow SensorManager holds, so it only works
 * after open(). The draw test sends a resting reading and then a large one, spaced in both
 * wall-clock and looper time, and then advances the main looper three seconds to reach the result
 * page. The picture test runs a local HTTP server that fails every request, and polls a queue that
 * the server thread fills.
 */
package com.obletec.bplusc.shakelottery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.beldetix.client.R;
import com.obletec.bplusc.httpservice.service.CannedServer;
import com.obletec.bplusc.httpservice.service.MainServiceBinding;
import com.obletec.bplusc.logging.StorageUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ShakelotteryActivityTest {

    /**
     * Looks the manager up from the Robolectric application on each call; open() and accelerate()
     * both go through it, so the accelerometer added in open() is the one accelerate() finds as
     * the default.
     */
    private static SensorManager sensors() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * The three values are the x, y and z axes in that order; the event reaches only listeners
     * registered at the moment of the call.
     */
    private static void accelerate(float x, float y, float z) {
        Sensor sensor = sensors().getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        SensorEvent event = SensorEventBuilder.newBuilder(sensor, new float[] {x, y, z}).build();
        shadowOf(sensors()).sendSensorEventToListeners(event);
    }

    /**
     * The media info gives the shadow player a 1000 ms clip with no preparation delay for the
     * exact path the screen plays; Robolectric's shadow player rejects a data source it has no
     * info for.
     */
    private static ShakelotteryActivity open() {
        // the unpacked shake sound the screen plays
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(
                StorageUtils.getStorageRoot() + "/Reader_beldetix/Books/shakevoice/voice.mp3"),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // The result address travels as "rURL"; the draw test expects it back unchanged as the
        // "URL" extra of the started page.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShakelotteryActivity.class)
                .putExtra("rURL", "http://127.0.0.1:1/lottery/result.jsp");
        // setup() runs create, start, post-create, resume and visible, so whatever the screen does
        // on resume has happened before any reading is sent.
        return Robolectric.buildActivity(ShakelotteryActivity.class, intent).setup().get();
    }

    /** A shake: the screen shows it is drawing and holds Back; three seconds later the result page opens. */
    @Test
    public void shakeOpensTheResultPageAfterTheDraw() throws InterruptedException {
        ShakelotteryActivity activity = open();
        // The resting reading comes first, so the large reading that follows is a change from it.
        accelerate(0f, 0f, 0f);
        // the listener reads the wall clock and skips readings less than 70 ms apart
        Thread.sleep(80);
        // The same 80 ms is also advanced on the main looper's clock, since the sleep moves only
        // the wall clock that the listener reads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(80));
        accelerate(100f, 100f, 100f);

        // These checks run right after the shake, before any looper time passes: the drawing text
        // shows, Back is held both by the flag and by the unclickable button, the listener is gone
        // so later readings no longer reach it, the sound plays, and no page has opened yet.
        assertEquals(View.VISIBLE, activity.nextText.getVisibility());
        assertTrue(activity.blockBack);
        assertFalse(activity.backButton.isClickable());
        assertFalse(shadowOf(sensors()).hasListener(activity.shakeDetector));
        assertTrue(activity.voicePlayer.isPlaying());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The result page is opened by work delayed three seconds on the main looper; idling for
        // that long runs it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultDialog.class.getName(), started.getComponent().getClassName());
        assertEquals("http://127.0.0.1:1/lottery/result.jsp", started.getStringExtra("URL"));
        // Once the result page has opened, the player has been dropped and Back is released on
        // both counts.
        assertNull(activity.voicePlayer);
        assertFalse(activity.blockBack);
        assertTrue(activity.backButton.isClickable());
    }

    /** The shake count line reads as the bundled text, with nothing put before it. */
    @Test
    public void shakeCountShowsItsText() {
        ShakelotteryActivity activity = open();
        // The text must equal the string resource exactly, so any prefix added in code fails the
        // equality.
        assertEquals(activity.getString(R.string.shake_count),
                ((TextView) activity.findViewById(R.id.shake_count)).getText().toString());
    }

    /**
     * Without a stored copy the screen asks the server (bplusc.server) for its picture; an answer
     * without one leaves the screen as it is, with no second picture named.
     */
    @Test
    public void missingPictureIsAskedOfTheServer() throws Exception {
        // The server's thread fills this queue and the test thread polls it with a timeout, so the
        // test waits without spinning.
        final BlockingQueue<String> asked = new LinkedBlockingQueue<String>();
        HttpServer server = CannedServer.start(new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Only paths under /lottery/ are recorded, so other requests reaching the same
                // server can't stand in for the picture request.
                if (exchange.getRequestURI().getPath().startsWith("/lottery/")) {
                    asked.add(exchange.getRequestURI().getPath());
                }
                // Every request gets 404 with a length of -1, which tells HttpServer there is no
                // body, so the picture download always fails.
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
            }
        });
        try {
            Application app = RuntimeEnvironment.getApplication();
            MainServiceBinding.bind(app);

            // Only "pURL" is given, a path starting with a slash, and there is no result address.
            Intent intent = new Intent(app, ShakelotteryActivity.class)
                    .putExtra("pURL", "/lottery/bg7.png");
            ShakelotteryActivity activity = Robolectric.buildActivity(ShakelotteryActivity.class, intent).setup().get();

            String path = null;
            // Each round idles the main looper so the screen's posted work can run, then waits up
            // to 100 ms for a path. The loop ends on the first path or after 10 s of wall-clock
            // time; in the second case path stays null and the next assertion fails.
            for (long end = System.currentTimeMillis() + 10000; path == null && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
                path = asked.poll(100, TimeUnit.MILLISECONDS);
            }
            assertEquals("/lottery/bg7.png", path);
            // the failed answer reaches the screen, which keeps its place
            for (int i = 0; i < 10; i++) {
                // Ten rounds of a 50 ms sleep and an idle give about half a second for the 404 to
                // come back and be handled on the main thread.
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertFalse(activity.isFinishing());
            assertNull(activity.backgroundImage.getBackground());
        } finally {
            // This runs even when an assertion fails, so the server is stopped in every case.
            CannedServer.stop(server);
        }
    }
}
