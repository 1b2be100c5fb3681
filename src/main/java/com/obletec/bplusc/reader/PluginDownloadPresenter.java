/*
 * Requests the plugin list under the name getPluginList and parses the cached reply file. It then
 * looks for the first plugin whose id starts with downloadId. A match is tagged with the requested
 * PluginType and sent to the given handler as a message's obj, while no match shows a toast. A
 * null or non-zero status sends nothing.
 */
package com.obletec.bplusc.reader;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obletec.bplusc.plugin.PluginType;
import com.obletec.bplusc.plugin.model.PluginInfoData;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.presenter.PluginListParser;
import com.beldetix.client.R;

import java.util.List;

/**
 * 获取插件列表，查找要下载的插件
 */
public class PluginDownloadPresenter extends AbsPresenter {
    private String downloadId;
    private PluginType pluginType;

    /** 构造函数 
     * @param context
     * @param handler
     * @param downloadId
     * @param pluginType
     */
    public PluginDownloadPresenter(Context context, Handler handler, String downloadId, PluginType pluginType) {
        super(context, handler);
        this.downloadId = downloadId;
        this.pluginType = pluginType;
    }

    /**
     * @return getPluginList
     */
    @Override
    protected String getRequestName() {
        return "getPluginList";
    }

    // 插件列表返回结果处理
    @Override
    public void onResult(String result, Bundle bundle) {
        if(result == null)
            return;
        
        String PluginListINfoPath = getCacheFilePath();
        // A non-numeric result throws NumberFormatException here.
        int ret = Integer.parseInt(result);
        if(ret == 0){
            List<PluginInfoData> dataList = PluginListParser.parse(PluginListINfoPath);
            PluginInfoData pluginInfoData = null;
            for(PluginInfoData pid : dataList) {
                // Matching is by prefix, and list order decides ties: with downloadId "0203", a
                // plugin id "020301" wins over any later match.
                if(pid.pluginId.startsWith(downloadId)){
                    pluginInfoData = pid;
                    break;
                }
            }
            if(pluginInfoData != null){
            	// The parsed type is replaced by the caller's type, which PluginDownloadHandler
            	// later records in the download data.
            	pluginInfoData.type = pluginType;
            	Message message = new Message();
            	message.obj = pluginInfoData;
				handler.sendMessage(message);
            }else{
                Toast.makeText(context, R.string.plug_in_cant_download_tip, Toast.LENGTH_SHORT).show();
                return;
            }
        }
    }

}
