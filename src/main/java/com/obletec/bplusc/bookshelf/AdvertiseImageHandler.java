/*
 * Receives the result of an image download started by BookshelfAdvertiser. When the download
 * succeeded and the file decodes, it switches the shared strip from text mode to picture mode. The
 * handler reads the owner's view fields directly, so initView must have built them before any
 * message arrives. The owner creates this handler in a field initializer and passes it to each
 * DownloadContentPresenter and RecommendMsgClickPresenter it creates.
 */
package com.obletec.bplusc.bookshelf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.obletec.bplusc.reader.ui.ThemeResources;
import com.beldetix.client.R;

class AdvertiseImageHandler extends Handler {

    final BookshelfAdvertiser owner;

    AdvertiseImageHandler(BookshelfAdvertiser bookshelfadvertiser) {
        super();
        owner = bookshelfadvertiser;
    }

    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        // A message whose what is 101 is ignored entirely. Every other message is treated as a
        // download result whose arg1 carries the response code.
        if (msg.what != 101) {
            String transactionResult = null;
            int rspCode = 0;
            rspCode = msg.arg1;
            transactionResult = String.valueOf(rspCode);

            // Only a code of 0 counts as success: arg1 = 0 becomes "0" and proceeds, while any
            // other value leaves the views as they were.
            if (transactionResult != null
                    && transactionResult.equals("0")) {
                // 平台返回成功
                Bundle data = msg.getData();

                String image_path = data.getString("image_path");
                // A null drawable means the file at image_path could not be decoded, in which case
                // the text layout stays as it was.
                BitmapDrawable bitmapDrawable = owner.loadBitmap(image_path);

                if (bitmapDrawable != null) {
                    // 如果下载到本地图片，则隐藏标题和消息内容
                    owner.titleView.setVisibility(View.GONE);
                    owner.msgView.setVisibility(View.GONE);
                    owner.adView.setVisibility(View.VISIBLE);
                    // Clears the text-mode background so the picture fills the strip, and gives
                    // the close view its own icon.
                    owner.adView.setBackgroundDrawable(null);
                    owner.pictureView.setVisibility(View.VISIBLE);
                    owner.closeView.setVisibility(View.VISIBLE);
                    Drawable drawable = ThemeResources.getDrawable(R.drawable.bookshelf_recommend_close);
                    owner.closeView.setBackgroundDrawable(drawable);
                    Drawable drawable_str = bitmapDrawable;
                    owner.pictureView.setBackgroundDrawable(drawable_str);
                }
            }
        }
    }
}
