/*
 * Steps an animated zoom, one frame per run on the owner's handler, moving the scale linearly with
 * elapsed time.
 */
package com.obletec.bplusc.reader.pdf.gallery;

import java.util.concurrent.CountDownLatch;

class ZoomAnimator implements Runnable {

	final CropImageView owner;
	final float durationMs;
	final long startTime;
	final float startScale;
	final float scaleDelta;
	final float pivotX;
	final float pivotY;
	final CountDownLatch latch;

	ZoomAnimator(CropImageView owner, float durationMs, long startTime,

		float startScale, float scaleDelta, float pivotX, float pivotY,

		CountDownLatch latch) {

		this.owner = owner;

		this.durationMs = durationMs;

		this.startTime = startTime;

		this.startScale = startScale;

		this.scaleDelta = scaleDelta;

		this.pivotX = pivotX;

		this.pivotY = pivotY;

		this.latch = latch;

	}

	public void run() {

		long now = System.currentTimeMillis();

		// Elapsed time is capped at the duration so the last frame lands exactly on startScale +
		// scaleDelta * durationMs, the requested scale.
		float currentMs = Math.min(durationMs, now - startTime);

		float target = startScale + (scaleDelta * currentMs);

		owner.zoomAround(target, pivotX, pivotY);

		// Reposts until the duration has passed, then schedules a tile refresh for the final
		// scale.
		if (currentMs < durationMs) {

			owner.handler.post(this);

		} else {

			owner.scheduleRefresh();

		}

		// The latch is counted down once per frame, including the last.
		if (latch != null) {

			latch.countDown();

		}

	}

}
