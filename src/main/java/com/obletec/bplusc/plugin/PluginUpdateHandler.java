/*
 * Receives plugin list results for SkinManagement. A message whose arg1 is 0 stores the list as
 * pluginInfos, starts any download parked in pendingLayout, and then compares versions so
 * installed items can be flagged CAN_UPDATE. A message whose arg1 is 7071 opens a
 * SessionErrorDialog; its retry resends the request through ResendRequestCallback.
 */
package com.obletec.bplusc.plugin;

import android.os.Handler;
import android.os.Message;
import android.widget.RelativeLayout;

import com.obletec.bplusc.layout.SessionErrorDialog;
import com.obletec.bplusc.plugin.model.PluginInfoData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

class PluginUpdateHandler extends Handler{
    final SkinManagement management;
    
    PluginUpdateHandler(SkinManagement skinManagement)
    {
        management = skinManagement;
    }
    
    private void checkForUpdates()
    {
        if (SkinManagement.pluginViews == null)
        {
            return;
        }
        // Each local item is matched to the first remote entry whose pluginId starts with the
        // local pluginId. For example, local "01" would match remote "0100". The break stops the
        // search at that first match even when its version is equal.
        for (RelativeLayout layout : (Collection<RelativeLayout>) SkinManagement.pluginViews.values())
        {
            PluginInfoData localInfo = (PluginInfoData) layout.getTag();
            for (PluginInfoData remoteInfo : (List<PluginInfoData>) management.pluginInfos)
            {
                if (remoteInfo.pluginId.startsWith(localInfo.pluginId))
                {
                    // 存在插件更新;
                    if (!remoteInfo.version.equals(localInfo.version))
                    {
                        // The new download URL is copied for every match that has a different
                        // version. Only items in CAN_USE or USING are redrawn as CAN_UPDATE.
                        localInfo.downloadUrl = remoteInfo.downloadUrl;
                        if (localInfo.state == PluginState.CAN_USE || localInfo.state == PluginState.USING)
                        {
                            SkinManagement.updateItemStatus(layout, PluginState.CAN_UPDATE);
                        }
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void handleMessage(Message msg)
    {
        super.handleMessage(msg);
        switch (msg.arg1)
        {
            case 0:
                // pluginInfos is set before the parked download starts, because the click listener
                // reads it to choose between downloading now and waiting.
                management.pluginInfos = (ArrayList<PluginInfoData>) msg.obj;
                if (management.pendingLayout != null)
                {
                    management.downloadPlugin(management.pendingLayout);
                    // Clearing pendingLayout keeps a later list message from starting the same
                    // download again.
                    management.pendingLayout = null;
                }
                checkForUpdates();
                break;
            case 7071:
                if (!SessionErrorDialog.dismissStaleDialogs(management))
                {
                    new SessionErrorDialog(management).handleSessionError(true,
                            "7071", new ResendRequestCallback(this));
                }
                break;
            default:
                break;
        }
    }

}
