/*
 * Dialog fragment that asks whether to download the plugin named by downloadId. It shows a message
 * chosen by that id and keeps the id across recreation. Its confirm and cancel buttons go to
 * listeners that share its package-private fields. The confirm listener fills pluginInfo,
 * fileSuffix and pluginHandler. PluginDownloadHandler, bound to downloadHandler, later reads them
 * and checks free space before starting the download.
 */
package com.obletec.bplusc.reader;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.obletec.bplusc.logging.StorageUtils;
import com.obletec.bplusc.plugin.PluginUtils;
import com.obletec.bplusc.plugin.model.PluginInfoData;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.beldetix.client.R;

public class PluginDownloadDialog extends DialogFragment{
	/**
	 * Set in onCreateDialog from getActivity; the listeners and the handler use it as their
	 * context.
	 */
	Activity activity;
	Handler pluginHandler;
	Handler downloadHandler = new PluginDownloadHandler(this);
	/**
	 * Saved under the downloadId key, so a fragment recreated through the empty constructor gets
	 * it back in onCreateDialog.
	 */
	String downloadId;
	PluginInfoData pluginInfo;
    String fileSuffix;
	
	public PluginDownloadDialog() {
	}

	public PluginDownloadDialog(String downloadId) {
		this.downloadId = downloadId;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("downloadId", downloadId);
	}
	
    /**
     * 检查剩余空间
     */
    final boolean checkStorageSpace() {
        // 5242880 bytes is 5 MB and 20971520 is 20 MB, so phone storage needs only the smaller
        // amount free.
        long needFree = StorageUtils.isPhoneStorage() ? 5242880L : 20971520L;
        long free = StorageUtils.getFreeSpace();
        if (free < needFree) {
            Toast.makeText(activity, R.string.download_notenough_space, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	if (savedInstanceState != null) {
    		downloadId = savedInstanceState.getString("downloadId", downloadId);
    	}
    	activity = getActivity();
    	ReaderDialog dialog = new ReaderDialog(activity, 0, 2);
    	// downloadId must not be null here or equals throws; an id matching none of the four cases
    	// leaves the dialog without a message.
    	if (downloadId.equals("0101")) {// 皮肤
    		// An installedVersion of -1 picks the download wording, and any other value picks the
    		// update wording.
    		if (PluginUtils.createPluginInfo(activity, downloadId).installedVersion == -1) {
    			dialog.setMessage(R.string.plug_in_skin_download_confirm);
    		} else {
    			dialog.setMessage(R.string.plug_in_skin_update_confirm);
    		}
    	} else if (downloadId.equals("0203")) {// PDF插件
    		dialog.setMessage(R.string.plug_in_pdf_download_confirm);
    	} else if (downloadId.equals("0204")) {// 办公插件
    		dialog.setMessage(R.string.plug_in_office_download_confirm);
    	} else if (downloadId.equals("0202")) {// 视频播放器
    		dialog.setMessage(R.string.plug_in_video_download_confirm);
    	}
    	dialog.setPositiveButton(R.string.confirm_button, new PluginConfirmClickListener(this, dialog));
    	dialog.setNegativeButton(R.string.plug_in_manage_status_cancel, new PluginCancelClickListener(this, dialog));
    	dialog.show();
    	// The skin count preference is set to 1 each time the dialog is created, whichever plugin
    	// it is for.
    	ReaderPreferences.setSkinCount(1);
    	return dialog;
    }

    /**
     * Shows the dialog through the given fragment manager under tag.
     */
    public void showDialog(FragmentManager manager, String tag) {
        show(manager, tag);
    }
}
