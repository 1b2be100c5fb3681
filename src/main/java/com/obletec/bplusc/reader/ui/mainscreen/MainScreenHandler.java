/*
 * Routes messages to its MainScreen: what 22 passes obj to loadBlockData, what 1 calls
 * saveItemsToDatabase, others are ignored.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.presenter.model.ResponseData;

class MainScreenHandler extends Handler
{
    final MainScreen screen;

    MainScreenHandler(MainScreen screen)
    {
        this.screen = screen;
    }

    @Override
    public void handleMessage(Message message)
    {
        super.handleMessage(message);
        if (message.what == 22)
        {
            // obj must be a ResponseData, or the cast throws.
            screen.loadBlockData((ResponseData) message.obj);
        }
        else if (message.what == 1)
        {
            screen.saveItemsToDatabase();
        }
    }

}
