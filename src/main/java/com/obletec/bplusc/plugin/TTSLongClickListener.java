/*
 * Long-press handler for TTS plugin items. It stores the pressed view in management.currentLayout
 * and shows a DeletePluginDialog2. The dialog uses mode 1 for DOWNLOADING, PAUSE, INSTALLING or
 * CAN_INSTALL items and mode 2 for USING, CAN_UPDATE or CAN_USE items.
 */
package com.obletec.bplusc.plugin;

import android.view.View;
import android.widget.RelativeLayout;

import com.obletec.bplusc.plugin.model.PluginInfoData;

class TTSLongClickListener implements View.OnLongClickListener{
    final TTSManagement management;
    TTSLongClickListener(TTSManagement skinManagement){
        this.management = skinManagement;
    }
    @Override
    public boolean onLongClick(View v)
    {
        PluginInfoData data = (PluginInfoData) v.getTag();
        if (data != null)
        {
            switch (data.state)
            {
                case DOWNLOADING:
                case PAUSE:
                case INSTALLING:
                case CAN_INSTALL:
                    management.currentLayout = (RelativeLayout) v;
                    new DeletePluginDialog2(1).show(management.getSupportFragmentManager(),
                            "dialog");
                    return true;
                // Unlike the skin long-press handler, installed TTS items open a dialog in mode 2
                // instead of uninstalling directly.
                case USING:
                case CAN_UPDATE:
                case CAN_USE:
                    management.currentLayout = (RelativeLayout) v;
                    new DeletePluginDialog2(2).show(management.getSupportFragmentManager(),
                            "dialog");
                    return true;
                default:
                    break;
            }
        }
        // Views without a tag, and any other state, return false so the long press is not
        // consumed.
        return false;
    }

}
