/*
 * Rebuilds PluginInfoData objects from a Parcel for Android's Parcelable machinery; the untyped
 * createFromParcel and newArray hand off to typed helpers.
 */
package com.obletec.bplusc.plugin.model;

import android.os.Parcel;
import android.os.Parcelable;

final class PluginInfoDataCreator implements Parcelable.Creator {
    public PluginInfoData createInfo(Parcel source) {
        // PluginInfoData's Parcel constructor does the field reading.
        return new PluginInfoData(source);
    }

    public PluginInfoData[] createInfoArray(int size) {
        return new PluginInfoData[size];
    }

    @Override
    public Object createFromParcel(Parcel source) {
        return createInfo(source);
    }

    @Override
    public Object[] newArray(int size) {
        return createInfoArray(size);
    }
}
