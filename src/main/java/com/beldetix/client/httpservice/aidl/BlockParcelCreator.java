/*
 * Rebuilds BlockParcel objects from a Parcel and allocates typed arrays of them; the untyped
 * Parcelable.Creator methods just delegate to the typed ones.
 */
package com.beldetix.client.httpservice.aidl;

import android.os.Parcel;
import android.os.Parcelable;

final class BlockParcelCreator implements Parcelable.Creator {
    /**
     *  从对象序列化中重新创建BlockParcel的可序列化对象。
     */
    public BlockParcel readFromParcel(Parcel source) {
        // The constructor string is read before the bundle, so the writing side must put them in
        // that same order.
        BlockParcel target = new BlockParcel(source.readString());
        target.bundle = source.readBundle();
        return target;
    }

    /**
     * 创建一个可序列化对象数组。
     */
    public BlockParcel[] createArray(int size) {
        return new BlockParcel[size];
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
