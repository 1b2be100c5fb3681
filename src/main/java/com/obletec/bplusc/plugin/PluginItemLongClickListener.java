/*
 * Long-press handler for skin plugin items. Items in DOWNLOADING, PAUSE, INSTALLING or CAN_INSTALL
 * are parked in management.pendingLayout, and a DeletePluginDialog2 in mode 1 is shown. Items in
 * USING, CAN_UPDATE or CAN_USE have their package uninstalled through PluginUtils.
 */
package com.obletec.bplusc.plugin;

import android.view.View;
import android.widget.RelativeLayout;

import com.obletec.bplusc.plugin.model.PluginInfoData;

class PluginItemLongClickListener implements View.OnLongClickListener{
    final SkinManagement management;
    PluginItemLongClickListener(SkinManagement skinManagement){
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
                    management.pendingLayout = (RelativeLayout) v;
                    new DeletePluginDialog2(1).show(management.getSupportFragmentManager(),
                            "dialog");
                    return true;
                case USING:
                case CAN_UPDATE:
                case CAN_USE:
                    // The uninstall result is not read here. The item is updated later by
                    // PackageChangeReceiver when the removal broadcast arrives.
                    PluginUtils.uninstallPackage(management, data.packageName);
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
