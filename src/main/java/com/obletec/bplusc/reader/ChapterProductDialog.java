/*
 * A bottom-anchored dialog hosting a ChapterProductContentView whose width is half the screen
 * width. Page scroll and select events from the view pass through ChapterProductDialogListener to
 * pageListener, which must be assigned before the view reports events. The context must be an
 * Activity, because onCreate casts it to read the display metrics.
 */
package com.obletec.bplusc.reader;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;

public class ChapterProductDialog extends Dialog {
    private ChapterProductContentView contentView;
    ContentParser pageListener;
    private Context context;

    /**
     * Works only after onCreate has built contentView; called earlier, contentView is still null.
     */
    public void refresh() {
        contentView.refresh();
    }

    /**
     * Closes the dialog when it is showing.
     */
    public void dismissMenu() {
        if (isShowing()) {
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ContentParser boundsListener = new ChapterProductDialogListener(this);

        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay()
                .getMetrics(dm);

        // For example, a display 1080 pixels wide gives a content width of 540.
        int contentWidth = dm.widthPixels / 2;

        contentView = new ChapterProductContentView(context, boundsListener,
                contentWidth);
        contentView.setBackgroundColor(0xb0000000);
        setContentView(contentView);

        Window window = getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        // The window spans the full width, takes its content's height and sits at the bottom; a
        // touch outside it cancels the dialog.
        windowParams.gravity = Gravity.BOTTOM;
        windowParams.width = LayoutParams.MATCH_PARENT;
        windowParams.height = LayoutParams.WRAP_CONTENT;
        window.setAttributes(windowParams);
        setCanceledOnTouchOutside(true);

    }

    protected ChapterProductDialog(Context context) {
        super(context);
        this.context = context;
    }

}
