/*
 * Callback through which BrightSettingView reports a pressed brightness button by its ReaderButton
 * tag.
 */
package com.obletec.bplusc.reader.pdf.toolbar;

import com.obletec.bplusc.reader.ReaderButton;

public interface ToolbarButtonListener {
    public abstract void onToolbarAction(ReaderButton action);
}
