/*
 * Click listener that reopens a push item through PushDispatcher by bType alone: "1" or "2" opens
 * the news page, "5" or "6" the abstract page, and any other type does nothing, because effectId
 * is not checked here as it is for fresh messages.
 */
package com.obletec.bplusc.gexin;

import android.content.Context;
import android.view.View;

public class PushItemClickListener implements View.OnClickListener {
    private Context context;
    private GexinItem item;

    public PushItemClickListener(Context context, GexinItem item) {
        this.item = item;
        this.context = context;
    }

    private void dispatchClick() {
        if ("1".equals(this.item.bType) || "2".equals(this.item.bType)) {
            PushDispatcher.getInstance(this.context).startNewsReadPaper(this.item);
        } else if ("5".equals(this.item.bType) || "6".equals(this.item.bType)) {
            PushDispatcher.getInstance(this.context).startAbstractPaper(this.item);
        }
    }

    @Override
    public void onClick(View v) {
        dispatchClick();
    }
}
