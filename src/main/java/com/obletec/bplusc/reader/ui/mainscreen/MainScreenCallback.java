package com.obletec.bplusc.reader.ui.mainscreen;

/**
 * A view or screen that a screen registers for skin changes (registerSkinView): on a change it
 * is told to update its resources.
 */
public interface MainScreenCallback extends SkinView {
}
