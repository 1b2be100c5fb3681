package com.obletec.bplusc.reader.physicalbook;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;

import com.obletec.bplusc.app.CMActivity;

/**
 * Base of the book pages opened with a content id (CONTENT_ID_TAG): keeps the id and re-skins the
 * page when the skin changes.
 */
public abstract class AbsBookAbstract extends CMActivity {
    protected String contentId;
    private BroadcastReceiver skinReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentId = getIntent().getStringExtra("CONTENT_ID_TAG");
        skinReceiver = new SkinSwitchReceiver(this);
        registerReceiver(skinReceiver, new IntentFilter("SKIN_SWITCH_BROADCASTcom.beldetix.client"));
    }

    @Override
    protected void onDestroy() {
        if (skinReceiver != null) {
            unregisterReceiver(skinReceiver);
            skinReceiver = null;
        }
        super.onDestroy();
    }
}
