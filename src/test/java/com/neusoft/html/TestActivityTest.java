/*
 * Starts the engine's test screen through setup, checks that its content view's first child is a
 * PageView, then sends a single ACTION_DOWN at (100, 100) and checks that the activity is not
 * finishing.
 */
package com.neusoft.html;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The engine's own test screen: it opens on the page it laid out and answers a touch on it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TestActivityTest {

    @Test
    public void opensOnItsPageAndTakesATouch() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();

        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof PageView);
        long now = SystemClock.uptimeMillis();
        // Only a down is sent, with no up; the test checks that the screen survives it, not what
        // it does.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        assertFalse(activity.isFinishing());
    }
}
