package com.obletec.bplusc.reader.ui.mainscreen;

/** Told which channel (tab) the user picked in a navigation view. */
public interface ChannelSwitchListener {

    /** The tag of the channel picked; the default hands it to handleChannel. */
    default void onTabSelected(String tag) {
        handleChannel(tag);
    }

    default void handleChannel(String channelTag) {
    }
}
