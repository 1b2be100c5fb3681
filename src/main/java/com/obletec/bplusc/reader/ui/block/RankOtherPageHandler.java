/*
 * Processes messages for the rank page on the thread that created the handler: data replies (what
 * 21) and image-loaded notices (what 1). A data reply is first matched against the next tag in the
 * page's shared request tag queue, so replies to outdated requests and replies reaching a stopped
 * page are dropped. The reply code in arg1 then picks a path. -2 shows an error toast and closes a
 * page that never loaded; -1 or 7071 raise a session error dialog whose login retry requests the
 * data again; any other code binds the response or passes the loaded image on to the blocks.
 */
package com.obletec.bplusc.reader.ui.block;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obletec.bplusc.logging.ErrorMessages;
import com.obletec.bplusc.layout.SessionErrorDialog;
import com.obletec.bplusc.presenter.model.ResponseData;
import com.obletec.bplusc.reader.paper.PaperImageLoader;
import com.obletec.bplusc.view.BaseView;
import com.beldetix.client.R;

/**
 * A handler class for rank other page activity
 */
class RankOtherPageHandler extends Handler {
    final RankOtherPage page;

    RankOtherPageHandler(final RankOtherPage page) {
        super();
        this.page = page;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // A page with no content layout has nothing to draw into, so every message is ignored.
        if (page.contentLayout == null) {
            return;
        }
        String referenceTime = null;
        // Each data reply removes one tag from the queue, even if it is then dropped. The reply is
        // applied only if the page is not stopped and either has no current tag or its tag matches
        // the polled one, ignoring case.
        if (msg.what == 21) {
            referenceTime = RankOtherPage.requestTagQueue.poll();
            if ((page.requestTag != null && !page.requestTag.equalsIgnoreCase(referenceTime)) || page.isStopped) {
                return;
            }
        }
        // arg1 becomes text so it can be compared with the reply code strings below; for example,
        // arg1 = -2 gives "-2".
        final String resultCode = String.valueOf(msg.arg1);
        // Code -2 applies to image notices as well as to data replies. It hides the loading dialog
        // and content, shows the message for that code, and closes the page if no data has been
        // bound yet (dataLoaded is false).
        if ((resultCode != null) && resultCode.equals("-2")) {
            if (page.loadingDialog.isShowing()) {
                page.loadingDialog.dismiss();
            }
            page.showContent(false);
            Toast.makeText(RankOtherPage.sContext, ErrorMessages.getMessage(resultCode), Toast.LENGTH_SHORT).show();
            if (!page.dataLoaded) {
                page.finish();
            }
            return;
        }

        // Codes -1 and 7071 count as session errors. Loading and content are hidden, then a login
        // dialog is offered, unless dismissStaleDialogs returns true, in which case nothing more
        // happens.
        if ((resultCode != null) && (resultCode.equalsIgnoreCase("-1")
                || resultCode.equalsIgnoreCase("7071"))) {

            if (page.loadingDialog.isShowing()) {
                page.loadingDialog.dismiss();
            }
            page.showContent(false);

            if (SessionErrorDialog.dismissStaleDialogs(RankOtherPage.sContext)) {
                return;
            }

            SessionErrorDialog dialog = new SessionErrorDialog(RankOtherPage.sContext);
            // The callback keeps a copy of this message so that a successful login re-requests only
            // for data replies.
            dialog.handleSessionError(true, resultCode, new LoginRetryCallback(this, Message.obtain(msg)));
        } else {
            // Any other code: a data reply is bound to the page.
            if (msg.what == 21) {
                ResponseData response = (ResponseData) msg.obj;

                // A null reply object shows the network error hint and hides the content;
                // dataLoaded keeps its earlier value.
                if (response == null) {
                    if (page.loadingDialog.isShowing()) {
                        page.loadingDialog.dismiss();
                    }
                    page.showContent(false);
                    Toast.makeText(RankOtherPage.sContext, RankOtherPage.sContext.getText(R.string.network_error_hint),
                            Toast.LENGTH_LONG).show();

                    return;
                }
                // Data is bound and the views are rebuilt before dataLoaded is set and the content
                // is shown; the scroll view, if present, then returns to the top.
                page.bindData(response, page.isReload);
                page.refreshViews();
                page.dataLoaded = true;

                if (page.loadingDialog.isShowing()) {
                    page.loadingDialog.dismiss();
                }
                page.showContent(true);
                if (page.scrollView != null)
                    page.scrollView.scrollTo(0, 0);
            }

            // An image has been loaded: pass it on to the blocks and refresh them.
            if (msg.what == 1 && page.blockViews != null) {
                // Each non-null block reads the image_uri and image_path entries from the bundle.
                // The updateImage calls are static, so each runs once per matching block rather
                // than once per image. Every block is then cast to BaseView and told to redraw, so
                // a block of any other type would throw ClassCastException.
                for (int i = 0; i < page.blockViews.size(); i++) {
                    if (page.blockViews.get(i) != null) {
                        Bundle bundle = msg.getData();

                        if (page.blockViews.get(i) instanceof ImageUriLoaderA) {
                            ImageUriLoaderA.updateImage(bundle.getString("image_uri"),
                                    Uri.parse(bundle.getString("image_path")));
                        }

                        if (page.blockViews.get(i) instanceof ImageAdapter) {
                            ImageAdapter.updateImage(bundle.getString("image_uri"),
                                    Uri.parse(bundle.getString("image_path")));
                        }

                        if (page.blockViews.get(i) instanceof ImageUriLoaderC) {
                            ImageUriLoaderC.updateImage(bundle.getString("image_uri"),
                                    Uri.parse(bundle.getString("image_path")));
                        }
                        if (page.blockViews.get(i) instanceof PaperImageLoader) {
                            PaperImageLoader.updateImage(bundle.getString("image_uri"),
                                    Uri.parse(bundle.getString("image_path")));
                        }

                        ((BaseView) page.blockViews.get(i)).notifyImageLoaded();
                    }
                }
            }
        }
    }
}
