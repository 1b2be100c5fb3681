package com.obletec.bplusc.reader.ui.block;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Drives the hot words into place: sends the block's handler one frame per step, with the
 * block's layout variant as what and the step (0 up to the block's stepWidth) as "time".
 */
class HotSearchAnimator extends Thread {

    private static final long FRAME_DELAY = 20;

    final HotSearchBlock block;

    private final Handler handler;

    private final int startStep;

    HotSearchAnimator(HotSearchBlock block, Handler handler, int startStep) {
        this.block = block;
        this.handler = handler;
        this.startStep = startStep;
    }

    @Override
    public void run() {
        int steps = block.displayMetrics.widthPixels / 10;
        for (int step = startStep; step <= steps; step++) {
            Message message = handler.obtainMessage(block.layoutVariant);
            Bundle data = new Bundle();
            data.putInt("time", step);
            message.setData(data);
            handler.sendMessage(message);
            try {
                Thread.sleep(FRAME_DELAY);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
