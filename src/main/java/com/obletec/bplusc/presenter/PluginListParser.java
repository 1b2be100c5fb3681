package com.obletec.bplusc.presenter;

import com.obletec.bplusc.plugin.model.PluginInfoData;
import com.obletec.bplusc.presenter.model.ResponseData;
import com.obletec.bplusc.presenter.xml.ItemBinder;
import com.obletec.bplusc.presenter.xml.ResponseItem;

import java.util.ArrayList;

/** Reads the plug-ins a getPluginList reply cached at a path offers (its PluginInfo elements). */
public final class PluginListParser {

    private PluginListParser() {
    }

    /** The plug-ins in order; empty when the file is missing or lists none. */
    public static ArrayList<PluginInfoData> parse(String path) {
        ArrayList<PluginInfoData> plugins = new ArrayList<PluginInfoData>();
        ResponseData data = ItemBinder.load(path);
        for (ResponseItem item : ItemBinder.all(data, "PluginInfo")) {
            plugins.add(ItemBinder.bind(item, new PluginInfoData()));
        }
        return plugins;
    }
}
