package com.obletec.bplusc.plugin;

/**
 * Whether the video player plug-in is on the phone.
 */
public final class VideoPluginChecker {

    private VideoPluginChecker() {
    }

    public static boolean isInstalled() {
        return PluginUtils.isVideoPluginInstalled();
    }
}
