/*
 * Handles replies for the recently read screen on the looper of the thread that created it,
 * reading msg.arg1 as the status code and msg.what as the request kind. A reply that arrives while
 * the view is flagged cancelled is dropped and the flag is reset. Network failure and session
 * expiry are handled first, then known error codes are shown. Only a successful reply updates the
 * view: a poster image, the cleared list, a refresh after a delete, or a new list.
 */
package com.obletec.bplusc.reader.recentlyread;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.layout.SessionErrorDialog;
import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.logging.ErrorMessages;
import com.obletec.bplusc.presenter.model.ResponseData;
import com.beldetix.client.R;

/**
 * 本地消息处理器
 */
class RecentlyReadHandler extends Handler {
    final RecentlyReadMoreView controller;

    /**
     * 构造<br>
     */
    RecentlyReadHandler(RecentlyReadMoreView controller) {
        super();
        this.controller = controller;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        int msgType = msg.what;

        String statusCode = String.valueOf(msg.arg1);

        // RecentlyReadErrorCallback sets this flag, and ClearAllListener and
        // RecentlyReadDeleteListener clear it before they send.
        if (controller.cancelled) {
            controller.dismissLoading();
            controller.cancelled = false;
            return;
        }

        // Status -1 shows the network error hint, and the cancel view too if no list has loaded
        // yet.
        if (statusCode != null && statusCode.equalsIgnoreCase("-1")) {
            controller.dismissLoading();

            Toast.makeText(controller.mParent, controller.mParent.getString(R.string.network_error_hint),
                    Toast.LENGTH_LONG).show();

            if (!controller.loaded) {
                controller.showCancelView();
            }
        } else if (statusCode != null && statusCode.equalsIgnoreCase("7071")) {
            controller.dismissLoading();

            // dismissStaleDialogs decides whether a new session dialog is opened; the callback
            // keeps msgType so that only a list request is resent.
            if (!SessionErrorDialog.dismissStaleDialogs(controller.mParent)) {
                SessionErrorDialog dialog = new SessionErrorDialog(controller.getContext());
                dialog.handleSessionError(true, statusCode, new ResendRequestCallback(this, msgType));
            }
        } else {
            controller.dismissLoading();

            // Only status "0" can reach the switch below, and only when ErrorMessages has a
            // message for "0". Any other code with a message is toasted here, while 3114 or a code
            // without a message returns at the next check.
            if (statusCode != null && !statusCode.equals("0") && !statusCode.equals("3114")
                    && ErrorMessages.getErrorMessage(statusCode) != null) {
                Toast.makeText(controller.mParent, ErrorMessages.getErrorMessage(statusCode), Toast.LENGTH_SHORT)
                        .show();
                return;
            }

            if (statusCode != null
                    && (statusCode.equals("3114") || ErrorMessages.getErrorMessage(statusCode) == null)) {
                return;
            }

            switch (msgType) {
                case 1:
                    try {
                        Bundle bundle = msg.getData();

                        // Keys the cache by the image URL, stores the local path as a Uri and
                        // redraws the list; any failure is printed and the message is ignored.
                        String url = bundle.getString("image_uri");
                        String imageString = bundle.getString("image_path");
                        Uri imageUri = Uri.parse(imageString);
                        PosterImageCache.put(url, imageUri);

                        controller.adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 39:
                    if (statusCode != null && statusCode.equals("0")) {
                        // Drops the adapter and shows the empty-history text in place of the list.
                        controller.adapter = null;
                        controller.listView.setAdapter(controller.adapter);

                        controller.emptyView.setVisibility(View.VISIBLE);
                        controller.emptyView.setText(R.string.data_null_no_history);
                    }
                    break;
                case 38:
                    if (statusCode != null && statusCode.equalsIgnoreCase("0")) {
                        controller.refresh();
                    }
                    break;
                case 37:
                    if (!controller.cancelled) {
                        if (statusCode != null && statusCode.equals("0")) {
                            ResponseData data = (ResponseData) msg.obj;
                            // A null result counts as not loaded and shows the network error hint,
                            // and the setLoading call below is skipped.
                            if (data == null) {
                                controller.loaded = false;

                                Toast.makeText(controller.mParent, controller.mParent.getString(R.string.network_error_hint),
                                        Toast.LENGTH_LONG).show();
                                return;
                            }

                            try {
                                RecentlyReadMoreView.handleResult(controller, data);
                                AppLogger.error("RecentlyReadMore", "handleResult system bookmark return");
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // release runs in finally so the response is freed even when
                                // handleResult throws; the list is still shown and marked loaded
                                // afterwards.
                                if (data != null) {
                                    data.release();
                                }
                            }

                            controller.listContainer.setVisibility(View.VISIBLE);
                            controller.hideCancelView();
                            controller.refreshContent();

                            controller.loaded = true;
                        }

                        controller.setLoading(true);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
