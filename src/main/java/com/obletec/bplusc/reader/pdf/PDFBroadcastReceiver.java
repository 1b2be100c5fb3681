/*
 * Stores the brightness and first-in-reader flag carried by a broadcast with the reader's action
 * into ReaderPreferences, then commits them.
 */
package com.obletec.bplusc.reader.pdf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obletec.bplusc.preferences.ReaderPreferences;

public class PDFBroadcastReceiver extends BroadcastReceiver{
    
    @Override
    public void onReceive(Context context, Intent intent){
        String action = intent.getAction();
        int brightness = intent.getIntExtra("BRIGHTNESS", 0);
        // A missing FIRSTINREADER extra reads as true, as in the broadcast that changeBrightness
        // sends.
        boolean isFirst = intent.getBooleanExtra("FIRSTINREADER", true);
        if (action.equals("pdf_broadcast_receivercom.beldetix.client")){
            ReaderPreferences.setSettingNight(brightness);
            ReaderPreferences.setFirstInReader(isFirst);
            ReaderPreferences.commit();
        }
    }
}
