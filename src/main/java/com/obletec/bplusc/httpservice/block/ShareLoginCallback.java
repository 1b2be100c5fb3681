/*
 * When execute is called, opens the share web page for one ad URL, reaching the block through the
 * ShareClickListener that created this callback.
 */
package com.obletec.bplusc.httpservice.block;

import android.content.Intent;

import com.obletec.bplusc.login.LoginCallback2;
import com.obletec.bplusc.web.ShareWebPage;
import com.beldetix.client.R;

class ShareLoginCallback extends LoginCallback2{
    final ShareClickListener shareListener;

    final String shareUrl;

    ShareLoginCallback(ShareClickListener shareListener, String shareUrl) {
        this.shareListener = shareListener;
        this.shareUrl = shareUrl;
    }

    @Override
    public void execute() {
        // Pauses the carousel before leaving, as the other handlers that open a screen do.
        shareListener.owner.pager.pause();
        Intent intent = new Intent(shareListener.owner.activity, ShareWebPage.class);
        intent.putExtra("URL", shareUrl);
        // The share text is a fixed string resource, not the item's share title or content.
        intent.putExtra("SHARE_CONTENT_SR", shareListener.owner.activity
                .getString(R.string.newspaper_share_sr_default));
        shareListener.owner.activity.startActivity(intent);
    }
}
