/*
 * Receives download results on the thread whose looper it was created on, drops messages with a
 * nonzero arg2, and for what 1 passes the bundle's image_path to the owning layout.
 */
package com.obletec.bplusc.gexin;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class GexinHandler extends Handler
{
    final GexinLayout owner;

    GexinHandler(GexinLayout owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message message)
    {
        if (message.arg2 != 0)
        {
            return;
        }
        
        int msgId = message.what;
        Bundle data = message.getData();
        switch (msgId)
        {
        // image downloaded
        case 1:
            String path = data.getString("image_path");
            owner.setDownloadedImage(path);
            break;
        }
        
    }
}
