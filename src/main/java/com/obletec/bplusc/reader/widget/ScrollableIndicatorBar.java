package com.obletec.bplusc.reader.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.obletec.bplusc.reader.ReaderButton;

/**
 * The progress bar of the picture readers (comic "2", magazine "3"): a title, the pages as a seek
 * bar and the button back to the page the bar was opened on. A drag reports the chosen page.
 */
public class ScrollableIndicatorBar extends AbsScrollableIndicatorBar {

    /** The reader it serves: "2" comic, "3" magazine. */
    private final String readerType;

    public ScrollableIndicatorBar(Context context, String readerType) {
        super(context);
        this.readerType = readerType;
        initButton(ReaderButton.RESETBUTTON);
        showResetButton(false);
    }

    public ScrollableIndicatorBar(Context context, AttributeSet attrs) {
        this(context, (String) null);
    }

    public String getReaderType() {
        return readerType;
    }
}
