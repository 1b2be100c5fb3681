/*
 * Renders a fresh tile for its CropImageView when the debounced refresh message 100 arrives.
 */
package com.obletec.bplusc.reader.pdf.gallery;

import android.os.Handler;
import android.os.Message;

/**
 * handles refresh
 */
class RefreshHandler extends Handler {

	final CropImageView owner;

	RefreshHandler(CropImageView owner) {

		this.owner = owner;

	}

	public void handleMessage(Message m) {

		switch (m.what) {

		case 100:

			synchronized (this) {

				// The old tile is recycled before the new one is rendered, so both bitmaps are not
				// held at once; invalidate then redraws with the result, which may be null.
				if (this.owner.tile != null) {

					this.owner.tile.recycle();

					this.owner.tile = null;

				}

				this.owner.tile = this.owner.renderTile();

				this.owner.invalidate();

			}

			return;

		}

	}

}
