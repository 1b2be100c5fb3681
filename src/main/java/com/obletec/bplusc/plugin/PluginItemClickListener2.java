/*
 * Click handler that moves a skin plugin item through its PluginState, read from the view's
 * PluginInfoData tag. CAN_DOWNLOAD and CAN_UPDATE start a download after storage and network
 * checks. DOWNLOADING pauses, PAUSE resumes when online, CAN_INSTALL installs from a file, and
 * CAN_USE applies the plugin as the skin. Paths that do not return early end by redrawing the item
 * with the new state.
 */
package com.obletec.bplusc.plugin;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.download.HttpStorageUtils;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.logging.StorageUtils;
import com.obletec.bplusc.plugin.model.PluginInfoData;
import com.beldetix.client.R;

class PluginItemClickListener2 implements View.OnClickListener{
    final SkinManagement management;
    PluginItemClickListener2(SkinManagement skinManagement){
        this.management = skinManagement;
    }
    
    @Override
    public void onClick(View v)
    {
        PluginInfoData data = (PluginInfoData) v.getTag();
        if (data != null)
        {
            // Two plugin ids send a tracking event and store its id on management; all other ids
            // send nothing.
            if (data.pluginId.equals("0100"))
            {
                management.trackEventId = "set_pm_skin_blue";
                management.startTrackOnEvent(management.trackEventId, "");
            }
            else if (data.pluginId.equals("0101"))
            {
                management.trackEventId = "set_pm_skin_night";
                management.startTrackOnEvent(management.trackEventId, "");
            }
            switch (data.state)
            {
                case CAN_DOWNLOAD:
                case CAN_UPDATE:
                    // Downloads need mounted external storage. Without it a toast is shown and the
                    // state is left unchanged.
                    if (!StorageUtils.isExternalStorageMounted())
                    {
                        Toast.makeText(management, R.string.plug_in_no_sdcard_alert, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The network check comes after the storage check, so with both missing only
                    // the storage toast appears.
                    if (!NetworkManager.getInstance(management).isNetworkAvailable())
                    {
                        Toast.makeText(management, management.getString(R.string.network_error_hint),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The state is set before the download starts or is deferred, so the final
                    // updateItemStatus shows DOWNLOADING in both cases.
                    data.state = PluginState.DOWNLOADING;
                    // pluginInfos is filled by PluginUpdateHandler when the plugin list arrives.
                    // Until then the view is parked in pendingLayout and initPresenter is called;
                    // that handler starts the parked download once the list comes in.
                    if (management.pluginInfos != null){
                        management.downloadPlugin((RelativeLayout) v);
                    }
                    else
                    {
                        management.pendingLayout = (RelativeLayout) v;
                        management.initPresenter();
                    }
                    break;
                case DOWNLOADING:
                    data.state = PluginState.PAUSE;
                    management.pauseDownload((RelativeLayout) v);
                    break;
                case PAUSE:
                    // Resuming a paused download skips the storage check and only requires the
                    // network.
                    if (!NetworkManager.getInstance(management).isNetworkAvailable())
                    {
                        Toast.makeText(management, management.getString(R.string.network_error_hint),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    data.state = PluginState.DOWNLOADING;
                    management.downloadPlugin((RelativeLayout) v);
                    break;
                case CAN_INSTALL:
                    // A stored filePath is used as it is. Otherwise the path is rebuilt under a
                    // fixed folder as hashOf(downloadUrl) + ".apk", and that value is saved back
                    // onto the data.
                    if (data.filePath != null){
                        management.installPlugin(data.filePath, (RelativeLayout) v);
                    }
                    else if (data.downloadUrl != null)
                    {
                        data.filePath = "/sdcard/Reader_beldetix/Books/"
                                + HttpStorageUtils.hashOf(data.downloadUrl) + ".apk";
                        management.installPlugin(data.filePath, (RelativeLayout) v);
                    }
                    else
                    {
                        // With neither a file nor a URL, the item drops back to CAN_DOWNLOAD. The
                        // method returns here so the state is not redrawn a second time.
                        SkinManagement.updateItemStatus((RelativeLayout) v, PluginState.CAN_DOWNLOAD);
                        return;
                    }
                    break;
                // CAN_USE returns early. applySkin receives data already set to USING, and the
                // shared updateItemStatus below is skipped.
                case CAN_USE:
                    data.state = PluginState.USING;
                    management.applySkin(data);
                    return;
                default:
                    break;
            }
            // The item is redrawn with the state chosen above. For CAN_INSTALL the state itself is
            // unchanged.
            SkinManagement.updateItemStatus((RelativeLayout) v, data.state);
        }
    }

}
