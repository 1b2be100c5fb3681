package com.beldetix.client.httpservice.aidl;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The result of a remote request as it crosses processes: the name of the block it fills and
 * the data, in a Bundle.
 */
public class BlockParcel implements Parcelable {

    public static final Parcelable.Creator CREATOR = new BlockParcelCreator();

    public String name;
    public Bundle bundle;

    public BlockParcel(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeBundle(bundle);
    }
}
