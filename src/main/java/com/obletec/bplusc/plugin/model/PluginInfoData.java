/*
 * Holds one plug-in entry as plain public fields that the plug-in screens and parsers fill and
 * read, and carries it between Android components as a Parcelable. PluginListParser creates each
 * one through the empty constructor and binds a PluginInfo element onto it. A Parcel round trip
 * goes through writeToParcel and the Parcel constructor, which must handle the same fields in the
 * same order, with enums sent as ordinals and the boolean as an int.
 */
package com.obletec.bplusc.plugin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.obletec.bplusc.plugin.PluginState;
import com.obletec.bplusc.plugin.PluginType;

/**
 * A plug-in (skin, font, TTS voice, player) as the plug-in screens list it: what it is, where it is fetched from and kept, and how far it has come.
 */
public class PluginInfoData implements Parcelable {

    public int altIconRes;
    public String downloadPath;
    public String downloadSize;
    public String downloadUrl;
    public String downloadedFilePath;
    public String downloadedSize;
    public String filePath;
    public String fileSize;
    public int iconRes;
    public int iconResId;
    public String id;
    public String installPath;
    public boolean installed;
    public int installedIcon;
    /**
     * Starts at -1 rather than 0, so an entry whose installed version was never set can be told
     * apart from one at version 0.
     */
    public int installedVersion = -1;
    public String localPath;
    public String name;
    public int nameRes;
    public String packageName;
    public String pluginId;
    /** The string resource of the plug-in's name. */
    public int pluginName;
    public String progress;
    public String size;
    public PluginState state;
    public String totalSize;
    public PluginType type;
    public int uninstalledIcon;
    public String url;
    public String version;
    public int versionCode;

    /**
     * Android reads this public static CREATOR field when rebuilding instances from a Parcel.
     */
    public static final Parcelable.Creator CREATOR = new PluginInfoDataCreator();

    /**
     * Used by PluginListParser, which binds a reply's fields onto the empty object afterwards.
     */
    public PluginInfoData() {
    }

    /** Reads what writeToParcel wrote, in the same order. */
    public PluginInfoData(Parcel in) {
        // Each read must match the type and position of the write in writeToParcel; adding,
        // removing or reordering a field on one side only shifts every later value.
        id = in.readString();
        pluginId = in.readString();
        name = in.readString();
        pluginName = in.readInt();
        packageName = in.readString();
        size = in.readString();
        version = in.readString();
        versionCode = in.readInt();
        installedVersion = in.readInt();
        installed = in.readInt() != 0;
        int s = in.readInt();
        // -1 was written for a null state; any other value indexes PluginState.values(), so both
        // sides rely on the enum's declaration order, e.g. 2 becomes the third constant.
        state = s < 0 ? null : PluginState.values()[s];
        int t = in.readInt();
        type = t < 0 ? null : PluginType.values()[t];
        url = in.readString();
        downloadUrl = in.readString();
        localPath = in.readString();
        filePath = in.readString();
        downloadPath = in.readString();
        downloadedFilePath = in.readString();
        installPath = in.readString();
        totalSize = in.readString();
        downloadSize = in.readString();
        downloadedSize = in.readString();
        fileSize = in.readString();
        progress = in.readString();
        iconRes = in.readInt();
        altIconRes = in.readInt();
        nameRes = in.readInt();
        iconResId = in.readInt();
        installedIcon = in.readInt();
        uninstalledIcon = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(pluginId);
        out.writeString(name);
        out.writeInt(pluginName);
        out.writeString(packageName);
        out.writeString(size);
        out.writeString(version);
        out.writeInt(versionCode);
        out.writeInt(installedVersion);
        // The flag goes out as 1 or 0; the reader treats any non-zero value as true.
        out.writeInt(installed ? 1 : 0);
        out.writeInt(state == null ? -1 : state.ordinal());
        out.writeInt(type == null ? -1 : type.ordinal());
        out.writeString(url);
        out.writeString(downloadUrl);
        out.writeString(localPath);
        out.writeString(filePath);
        out.writeString(downloadPath);
        out.writeString(downloadedFilePath);
        out.writeString(installPath);
        out.writeString(totalSize);
        out.writeString(downloadSize);
        out.writeString(downloadedSize);
        out.writeString(fileSize);
        out.writeString(progress);
        out.writeInt(iconRes);
        out.writeInt(altIconRes);
        out.writeInt(nameRes);
        out.writeInt(iconResId);
        out.writeInt(installedIcon);
        out.writeInt(uninstalledIcon);
    }
}
