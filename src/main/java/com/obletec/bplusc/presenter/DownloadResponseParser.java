package com.obletec.bplusc.presenter;

import com.obletec.bplusc.database.model.FascicleData;
import com.obletec.bplusc.presenter.xml.ResponseItem;
import com.obletec.bplusc.presenter.xml.ItemBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the volumes a batch-download reply cached at a path lists: each FascicleInfo with its
 * fascicleID, fascicleName, url and fileSize.
 */
public final class DownloadResponseParser {

    private DownloadResponseParser() {
    }

    public static List<FascicleData> parse(String path) {
        List<FascicleData> volumes = new ArrayList<FascicleData>();
        for (ResponseItem item : ItemBinder.all(ItemBinder.load(path), "FascicleInfo")) {
            FascicleData volume = ItemBinder.bind(item, new FascicleData());
            // the volume's size is read under both names
            volume.size = volume.size != null ? volume.size : volume.fileSize;
            volumes.add(volume);
        }
        return volumes;
    }
}
