/*
 * Rebuilds RemoteRequest objects from a Parcel and allocates typed arrays of them; the untyped
 * Creator methods delegate to the typed ones.
 */
package com.beldetix.client.httpservice.aidl;

import android.os.Parcel;
import android.os.Parcelable;

final class RemoteRequestCreator implements Parcelable.Creator {
    /**
     *  从对象序列化中重新创建RemoteRequest的可序列化对象。
     */
    public RemoteRequest readFromParcel(Parcel source) {
    	RemoteRequest target = new RemoteRequest();
    	// The name is read before the bundle, so the writing side must use the same order.
    	target.name = source.readString();
    	target.bundle = source.readBundle();
        return target;
    }

    /**
     * 创建一个可序列化对象数组。 
     */
    public RemoteRequest[] createArray(int size) {
        return new RemoteRequest[size];
    }

    @Override
    public Object createFromParcel(Parcel source) {
        return readFromParcel(source);
    }

    @Override
    public Object[] newArray(int size) {
        return createArray(size);
    }
}
