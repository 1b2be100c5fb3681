package com.obletec.bplusc.presenter.nativerequest;

import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.download.DownloadBehaviour;

import java.util.ArrayList;

/**
 * A request that downloads content. Besides the body parameters it carries, for the service, the
 * item being downloaded ("downloadData", or the list "datas"), the user's behaviour (its ordinal
 * under "user_behaviour", -1 for none) and whether a caller's handler waits for the result
 * ("isCloudHandler").
 */
public abstract class DownloadRequest extends NativeRequest {

    private static final long serialVersionUID = 1L;

    public DownloadData getDownloadData() {
        Object data = params.get("downloadData");
        return data instanceof DownloadData ? (DownloadData) data : null;
    }

    public void setDownloadData(DownloadData data) {
        params.put("downloadData", data);
    }

    @SuppressWarnings("unchecked")
    public ArrayList<DownloadData> getBatchDownloadDatas() {
        Object datas = params.get("datas");
        return datas instanceof ArrayList ? (ArrayList<DownloadData>) datas : null;
    }

    /** The behaviour the user chose, or null when none was given. */
    public DownloadBehaviour getUserBehaviour() {
        Object ord = params.get("user_behaviour");
        if (ord instanceof Integer) {
            int i = (Integer) ord;
            DownloadBehaviour[] values = DownloadBehaviour.values();
            if (i >= 0 && i < values.length) {
                return values[i];
            }
        }
        return null;
    }

    public boolean isCloudHandler() {
        return Boolean.TRUE.equals(params.get("isCloudHandler"));
    }
}
