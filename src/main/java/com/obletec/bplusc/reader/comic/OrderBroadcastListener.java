/*
 * On click, closes the exit dialog and, if chapter info exists, broadcasts BROADCAST_ORDER_NUM
 * carrying its orderNum. The reader then exits in every case.
 */
package com.obletec.bplusc.reader.comic;

import android.content.Intent;
import android.view.View;

class OrderBroadcastListener implements View.OnClickListener
{
    OrderBroadcastListener(ComicReader r)
    {
        reader = r;
    }
    @Override
    public void onClick(View v) 
    {
        reader.exitDialog.dismiss();
        if (reader.chapterInfo != null) {
            Intent i = new Intent("BROADCAST_ORDER_NUM");
            i.putExtra("ORDER_NUM", reader.chapterInfo.orderNum);
            reader.sendBroadcast(i);
        }
        reader.exitReader();
    }
    
    private final ComicReader reader;
}
