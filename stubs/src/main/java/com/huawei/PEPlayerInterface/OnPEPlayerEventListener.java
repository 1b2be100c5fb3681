// Stand-in for the Huawei PE video player library (com.huawei.PEPlayerInterface, a native
// player shipped in the video plug-in): the listener of the player's events (prepared, position, buffering, finished, error).
package com.huawei.PEPlayerInterface;

public interface OnPEPlayerEventListener {
    void OnPEPlayerEvent(int eventId);
}
