package com.obletec.bplusc.presenter;

import com.obletec.bplusc.database.model.FascicleData;
import com.obletec.bplusc.presenter.model.ResponseData;
import com.obletec.bplusc.presenter.xml.ItemBinder;

/** Turns the reply to a fascicle (volume) subscription into the fascicle record the shelf saves. */
public class DocumentFascicleConverter {

    private final ResponseData data;

    public DocumentFascicleConverter(ResponseData data) {
        this.data = data;
    }

    /** The fascicle; fields the reply lacks stay empty. Never null. */
    public FascicleData convert() {
        return ItemBinder.bind(ItemBinder.first(data, "FascicleInfo", "Fascicle", "DownloadInfo"), new FascicleData());
    }
}
