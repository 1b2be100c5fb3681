package com.obletec.bplusc.reader.ui.mainscreen;

/**
 * A view or screen that a screen registers for skin changes (registerSkinView): on a change it
 * is told to update its resources. It may also be told when the main screen shows or hides it.
 */
public interface MainScreenCallback extends SkinView {

    default void onMainScreenShow() {
    }

    default void onMainScreenHide() {
    }
}
