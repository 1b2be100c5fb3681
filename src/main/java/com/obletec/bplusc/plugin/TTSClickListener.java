/*
 * Click handler that moves a TTS plugin item through its PluginState, read from the view's
 * PluginInfoData tag. CAN_DOWNLOAD starts a download after storage and network checks. DOWNLOADING
 * pauses, PAUSE resumes when online, CAN_UPDATE is shown as DOWNLOADING while the plugin list is
 * refreshed, and CAN_USE becomes USING. Paths that do not return early end by redrawing the item.
 */
package com.obletec.bplusc.plugin;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.logging.StorageUtils;
import com.obletec.bplusc.plugin.model.PluginInfoData;
import com.beldetix.client.R;

class TTSClickListener implements View.OnClickListener{
    final TTSManagement management;
     TTSClickListener(TTSManagement skinManagement){
        this.management = skinManagement;
    }
    
    @Override
    public void onClick(View v)
    {
        PluginInfoData data = (PluginInfoData) v.getTag();
        if (data != null)
        {
            switch (data.state)
            {
                case CAN_DOWNLOAD:
                    // Only CAN_DOWNLOAD runs the storage check here; CAN_UPDATE goes through its
                    // own case without any checks.
                    if (!StorageUtils.isExternalStorageMounted())
                    {
                        Toast.makeText(management, R.string.plug_in_no_sdcard_alert, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (!NetworkManager.getInstance(management).isNetworkAvailable())
                    {
                        Toast.makeText(management, management.getString(R.string.network_error_hint),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    data.state = PluginState.DOWNLOADING;
                    // If the plugin list is not loaded yet, the view is kept in currentLayout and
                    // initPresenter is called. TTSUpdateHandler then starts the download for
                    // currentLayout once the list arrives.
                    if (management.pluginInfos != null)
                        management.downloadPlugin((RelativeLayout) v);
                    else
                    {
                        management.currentLayout = (RelativeLayout) v;
                        management.initPresenter();
                    }
                    // Tracking for the two known TTS ids runs after the download starts or is
                    // deferred, and the event id is kept in pendingPluginId.
                    if (data.pluginId.equals("0401"))
                    {
                        management.pendingPluginId="set_pm_TTS_man";
                        management.startTrackOnEvent(management.pendingPluginId, "");
                    }
                    else if (data.pluginId.equals("0402"))
                    {
                        management.pendingPluginId="set_pm_TTS_woman";
                        management.startTrackOnEvent(management.pendingPluginId, "");
                    }
                    break;
                case CAN_USE:
                    // CAN_USE only changes the state; no download, install or apply call runs for
                    // it.
                    data.state = PluginState.USING;
                    break;
                case DOWNLOADING:
                    data.state = PluginState.PAUSE;
                    management.pauseDownload((RelativeLayout) v);
                    break;
                case PAUSE:
                    // Resuming a paused download checks only the network, not the storage.
                    if (!NetworkManager.getInstance(management).isNetworkAvailable())
                    {
                        Toast.makeText(management, management.getString(R.string.network_error_hint),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    data.state = PluginState.DOWNLOADING;
                    management.downloadPlugin((RelativeLayout) v);

                    break;
                case CAN_UPDATE:
                    // The item is set to DOWNLOADING before refreshPlugins is called, so the
                    // redraw below shows that state at once.
                    data.state = PluginState.DOWNLOADING;
                    management.refreshPlugins();
                    break;
                default:
                    break;
            }
            TTSManagement.updateItemStatus((RelativeLayout) v, data.state);
        }
    }

}
