package com.beldetix.client.httpservice.aidl;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A request another process asks the remote service to run: the name of the native request
 * class and its parameters.
 */
public class RemoteRequest implements Parcelable {

    public static final Parcelable.Creator CREATOR = new RemoteRequestCreator();

    public String name;
    public Bundle bundle;

    public RemoteRequest() {
    }

    public RemoteRequest(String name, Bundle params) {
        this.name = name;
        this.bundle = params;
    }

    public String getRequestName() {
        return name;
    }

    public Bundle getRequestParams() {
        return bundle;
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
