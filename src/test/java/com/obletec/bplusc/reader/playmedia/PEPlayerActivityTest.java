package com.obletec.bplusc.reader.playmedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.widget.TextView;

import com.beldetix.client.R;
import com.huawei.PEPlayerInterface.PEPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PEPlayerActivityTest {

    /**
     * A reader hands the player a video clip on the phone (the video plug-in is installed), which
     * the phone's decoder knows as given; the player opens it once the surface is there.
     */
    private static PEPlayerActivity play(final ShadowMediaPlayer.MediaInfo clipInfo) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File clip = new File(app.getFilesDir(), "clip.mp4");
        FileOutputStream out = new FileOutputStream(clip);
        out.write(new byte[2048]);
        out.close();
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return clipInfo;
            }
        });
        // the player's own task is the one in front
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, PEPlayerActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));

        Intent intent = new Intent(app, PEPlayerActivity.class);
        intent.putExtra("url", clip.getPath());
        intent.putExtra("name", "Clip");
        PEPlayerActivity activity = Robolectric.buildActivity(PEPlayerActivity.class, intent).setup().get();
        // the phone's surface appears, 480 x 270 (Robolectric's own has no frame)
        SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Rect getSurfaceFrame() {
                return new Rect(0, 0, 480, 270);
            }
        };
        ReflectionHelpers.setField(activity, "mHolder", holder);
        activity.surfaceCreated(holder);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** A clip the phone plays, 65 s long: the player shows its name and length. */
    @Test
    public void playsLocalClipAndShowsItsLength() throws Exception {
        PEPlayerActivity activity = play(new ShadowMediaPlayer.MediaInfo(65000, 0));

        assertFalse(activity.isFinishing());
        assertEquals("Clip", ((TextView) activity.findViewById(R.id.video_name)).getText().toString());
        assertEquals("01:05", ((TextView) activity.findViewById(R.id.playerView_totalTime)).getText().toString());
    }

    /** A clip the phone's decoder fails on as it starts: the player says so. */
    @Test
    public void undecodableClipShowsThePlayersErrorMessage() throws Exception {
        ShadowMediaPlayer.MediaInfo clipInfo = new ShadowMediaPlayer.MediaInfo(65000, 0);
        clipInfo.scheduleErrorAtOffset(1, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_UNSUPPORTED);
        PEPlayerActivity activity = play(clipInfo);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // its first frame

        TextView message = ReflectionHelpers.getField(activity, "curFPSText");
        assertEquals(activity.getString(R.string.mn_videoplayer_unsupportformat), message.getText().toString());
    }

    /** Paused by the user after the clip has buffered, the clip stays paused as more of it buffers. */
    @Test
    public void pausedClipStaysPausedWhileBuffering() throws Exception {
        PEPlayerActivity activity = play(new ShadowMediaPlayer.MediaInfo(65000, 0));
        PEPlayer player = ReflectionHelpers.getField(activity, "player");
        activity.OnPEPlayerEvent(PEPlayer.EVENT_BUFFER_FINISHED);
        activity.findViewById(R.id.play_pause).performClick();
        activity.OnPEPlayerEvent(PEPlayer.EVENT_BUFFERING);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, player.PEPlayer_GetState());
    }
}
