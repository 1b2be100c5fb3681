/*
 * Dispatches the three broadcast actions that BookshelfAdvertiser registers for. A local-push
 * update adds the newest unread push item after the current position and advances to it. A theme
 * change redraws the current entry. Any other action, the recommend-success one, reloads the
 * server list and stored pushes and shows the first entry.
 */
package com.obletec.bplusc.bookshelf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obletec.bplusc.gexin.GexinItem;
import com.obletec.bplusc.httpservice.download.HttpStorageUtils;
import com.obletec.bplusc.presenter.nativerequest.getRecommendMsgList;

//广播接收器
class AdvertiseReceiver extends BroadcastReceiver {
    final BookshelfAdvertiser owner;

    AdvertiseReceiver(BookshelfAdvertiser bookshelfadvertiser) {
        super();
        owner = bookshelfadvertiser;
    }

    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        if (action.equals("action_local_advertise_updatecom.beldetix.client")) {
            owner.reloadMessages();
            // readMsgList is ordered by date, so its last element is taken as the newest push;
            // addMessage drops it if its URL is already listed.
            if (owner.readMsgList == null || owner.readMsgList.isEmpty()) {
                return;
            }
            GexinItem item = (GexinItem) owner.readMsgList
                    .get(owner.readMsgList.size() - 1);
            owner.addMessage(item);
            owner.showNext();
            return;
        }

        if (action
                .equals("GET_RECOMMENDMSG_CHANGE_TO_NIGHTcom.beldetix.client")) {

            owner.active = true;

            // Stepping back one makes the following showNext land on the same entry, so it is
            // redrawn in the new theme; from 0 it goes to -1 and showNext brings it back to 0.
            if (BookshelfAdvertiser.currentIndex >= 0) {
                BookshelfAdvertiser.currentIndex--;
            }

            owner.showNext();

            return;

        }

        // 获取推荐消息成功，显示在书架区域
        owner.active = true;

        // 获取平台请求的内存结构结果
        owner.dataPresenter = HttpStorageUtils
                .loadDocument(getRecommendMsgList.class, null);
        // Order matters: loadRecommendList replaces the shared list with the parsed server
        // entries, then loadMessages merges unread pushes and sorts, and only then does
        // showCurrent draw index 0.
        owner.loadRecommendList();
        owner.loadMessages();
        owner.showCurrent();
    }
}
