package com.obletec.bplusc.reader.ui.block;

import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;

import java.util.ArrayList;

/**
 * A recognised gesture over the hot words turns to the next list (content, authors, keywords)
 * and animates it in.
 */
class HotSearchGestureListener implements GestureOverlayView.OnGesturePerformedListener {

    /** Below this score a gesture counts as not recognised. */
    private static final double MIN_SCORE = 1.0;

    final HotSearchBlock block;

    HotSearchGestureListener(HotSearchBlock block) {
        this.block = block;
    }

    @Override
    public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
        if (!block.gestureLoaded || block.gestureLibrary == null) {
            return;
        }
        ArrayList<Prediction> predictions = block.gestureLibrary.recognize(gesture);
        if (predictions == null || predictions.isEmpty() || predictions.get(0).score < MIN_SCORE) {
            return;
        }
        block.searchMode = (block.searchMode + 1) % 3;
        block.fillHotData();
        block.startAnimation();
    }
}
