/*
 * Receives plugin list results for TTSManagement. A message whose arg1 is 0 stores the list as
 * pluginInfos, starts a download for any view held in currentLayout, and runs the version scan. A
 * message whose arg1 is 7071 opens a SessionErrorDialog; its retry resends the request through
 * TTSResendRequestCallback.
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

class TTSUpdateHandler extends Handler{
    final TTSManagement management;
    TTSUpdateHandler(TTSManagement skinManagement){
        this.management = skinManagement;
    }
    private void checkForUpdates()
    {
        if (TTSManagement.pluginViews == null)
        {
            return;
        }
        // Each local item is compared with every remote entry whose pluginId starts with the local
        // id and whose version differs.
        for (RelativeLayout layout : (Collection<RelativeLayout>) TTSManagement.pluginViews.values())
        {
            PluginInfoData localInfo = (PluginInfoData) layout.getTag();
            for (PluginInfoData remoteInfo : (List<PluginInfoData>) management.pluginInfos)
            {
                // 插件存在更新时暂不处理
                if (remoteInfo.pluginId.startsWith(localInfo.pluginId) && !remoteInfo.version.equals(localInfo.version))
                {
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
                // pluginInfos is assigned first, because TTSClickListener reads it to choose
                // between downloading directly and waiting for this message.
                management.pluginInfos = (ArrayList<PluginInfoData>) msg.obj;
                if (management.currentLayout != null){
                    management.downloadPlugin(management.currentLayout);
                }
                checkForUpdates();
                break;
            case 7071:
                // A new error dialog is built only when SessionErrorDialog.dismissStaleDialogs
                // returns false for management.
                if (!SessionErrorDialog.dismissStaleDialogs(management))
                {
                    new SessionErrorDialog(management).handleSessionError(true,
                            "7071", new TTSResendRequestCallback(this));
                }
                break;
            default:
                break;
        }
    }

}
