// Stand-in for the Huawei PE video player library (com.huawei.PEPlayerInterface, a native
// player shipped in the video plug-in): the listener told that the content carries subtitles.
package com.huawei.PEPlayerInterface;

public interface OnPEPlayerSubtitleListener {
    void OnPEPlayerSubtitle();
}
