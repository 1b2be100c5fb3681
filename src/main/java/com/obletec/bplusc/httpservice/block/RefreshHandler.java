/*
 * Handles the refresh message on the thread that created this handler: it retries unloaded page
 * images, frees the placeholder once every slot has its own image, and hands the page list back to
 * the pager.
 */
package com.obletec.bplusc.httpservice.block;

import android.os.Handler;
import android.os.Message;

class RefreshHandler extends Handler {
    final AdvertisingBlock owner;

    public RefreshHandler(AdvertisingBlock owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        // After release the lists are null, so the message is ignored.
        if (owner.released) {
            return;
        }
        String imageUrl = "";
        if ("changeimageview".equals(msg.obj)) {
            int loadOkCount = 0;
            for (int i = 0; i < owner.slotHolders.size(); i++) {
                if (((ImageSlot) owner.slotHolders.get(i)).loadState == ImageSlot.LOAD_STATE_NONE) {
                    imageUrl = "";
                    // The URL is taken from index 0 of a String[] tag on the image view; with no
                    // tag or an empty URL, nothing is queued.
                    String[] imageMsg = (String[]) ((ImageSlot) owner.slotHolders.get(i)).imageView
                            .getTag();
                    if (imageMsg != null) {
                        imageUrl = imageMsg[0];
                    }
                    if (!"".equals(imageUrl)) {
                        owner.loadImage(imageUrl, (ImageSlot) owner.slotHolders.get(i));
                    }
                } else if (((ImageSlot) owner.slotHolders.get(i)).loadState == ImageSlot.LOAD_STATE_OK) {
                    loadOkCount++;
                }
            }
            // For example, four slots all at LOAD_STATE_OK give a count of 4, so the placeholder
            // is no longer shown and is recycled and nulled; with no slots, the count of 0 also
            // matches.
            if (loadOkCount == owner.slotHolders.size() && owner.defaultBitmap != null) {
                if (!owner.defaultBitmap.isRecycled()) {
                    owner.defaultBitmap.recycle();
                    owner.defaultBitmap = null;
                    for (int j = 0; j < owner.slotHolders.size(); j++) {
                        if (((ImageSlot) owner.slotHolders.get(j)).imageView.getDrawable() == null) {
                        }
                    }
                }
            }
            if (owner.pager != null) {
                if (owner.pageViews != null) {
                    owner.pager.setPageViews(owner.pageViews);
                }
            }
        }
    }
}
