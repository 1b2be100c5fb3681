/*
 * Decodes one page's image on the owner's handler thread and shows it in that page's slot, reusing
 * a cached bitmap while its soft reference still holds one.
 */
package com.obletec.bplusc.httpservice.block;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;

class ImageLoadTask implements Runnable {
    final AdvertisingBlock owner;

    String url;
    ImageSlot slot;
    
    public ImageLoadTask(AdvertisingBlock owner, String url, ImageSlot slot) {
        this.owner = owner;
        this.url = url;
        this.slot = slot;
    }

    @Override
    public void run() {
        // Does nothing once releaseResources has set the flag.
        if (!owner.loadCancelled) {
            Bitmap bitmap = null;
            if (owner.imageCache.containsKey(url)) {
                bitmap = ((SoftReference<Bitmap>) owner.imageCache.get(url)).get();
            }
            if (bitmap == null) {
                bitmap = owner.decodeScaledBitmap(url, owner.getScreenWidth());
                if (bitmap == null) {
                    // A failed decode leaves the slot at LOAD_STATE_NONE, so RefreshHandler treats
                    // it as unloaded.
                    return;
                }
                owner.imageCache.put(url, new SoftReference<Bitmap>(bitmap));
            }
            slot.loadState = ImageSlot.LOAD_STATE_OK;
            slot.imageView.setImageBitmap(bitmap);
        }
    }
}
