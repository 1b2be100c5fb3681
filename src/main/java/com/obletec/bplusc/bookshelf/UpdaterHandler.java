/*
 * Receives replies for BookshelfUpdater on the handler's thread and ignores all of them once the
 * update is cancelled. A what-37 reply with arg1 0 and a non-null object goes to handleResponse.
 * Any other what-37 reply sends a failed broadcast and logs arg1, adding a network error toast
 * when arg1 is -1. A what-1 message sends the image update broadcast.
 */
package com.obletec.bplusc.bookshelf;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obletec.bplusc.logging.ErrorInfo;
import com.obletec.bplusc.logging.ModuleCodes;
import com.obletec.bplusc.logging.TrackLogger;
import com.obletec.bplusc.presenter.model.ResponseData;
import com.beldetix.client.R;

class UpdaterHandler extends Handler {
    final BookshelfUpdater controller;

    UpdaterHandler(BookshelfUpdater controller) {
        this.controller = controller;
    }

    @Override
    public void handleMessage(Message msg) {
        if (controller.cancelled) {
            // 更新已取消，忽略这次消息
            return;
        }
        
        switch(msg.what) {
            case 37:
                // get all the bookmarks from server
                if (msg.arg1 == 0 && (ResponseData) msg.obj != null) {
                    ResponseData data = (ResponseData) msg.obj;
                    controller.handleResponse(data,
                            37);
                } else {
                    if(-1 == msg.arg1){
                        Toast.makeText(controller.context, controller.context.getString(R.string.network_error_hint), Toast.LENGTH_LONG).show();
                    }
                    controller.sendUpdateBroadcast(false, -1);
                    // The logged code uses errorBase1 + 1, which keeps it apart from
                    // handleResponse's errorBase1 + 2.
                    String errorCode = ModuleCodes.moduleCode01
                        + (ModuleCodes.errorBase1 + 1);
                    TrackLogger.getInstance().debug(controller.context, new ErrorInfo(
                            "Service", errorCode, null), null,
                            String.valueOf(msg.arg1));
                }
                break;
            case 1:
                controller.sendImageUpdateBroadcast();
                break;
            default:
                break;
        }
    }
}
