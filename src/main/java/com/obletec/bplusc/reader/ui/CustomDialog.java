package com.obletec.bplusc.reader.ui;

import android.content.Context;

/**
 * The app's alert dialog ({@link ReaderDialog}) under the name some screens use.
 */
public class CustomDialog extends ReaderDialog {

    public CustomDialog(Context context, int theme, int buttonCount) {
        super(context, theme, buttonCount);
    }
}
