/*
 * Builds and shows a one-off warning dialog. It is a ReaderDialog holding an inflated layout with
 * a white title, a close control, the message text and a confirm button. Both the close control
 * and the confirm button only dismiss the dialog. Back and outside taps cancel it too. The three
 * static entry points all end in the same show call, so they behave identically.
 */
package com.obletec.bplusc.reader.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.beldetix.client.R;

public class ConsumeWarningDialog {

    public static void show(Context context, String title, String message) {
        final ReaderDialog dialog = new ReaderDialog(context, 0, 1);
        // The layout is inflated without a parent. It is then handed to the dialog as its custom
        // view rather than attached to a view tree here.
        final View customView = LayoutInflater.from(context).inflate(R.layout.consume_warning_layout,null);
        TextView tv = (TextView) customView.findViewById(R.id.title);
        tv.setTextColor(ThemeResources.getColor(R.color.white));
        tv.setText(title) ;

        MaskingButton close = (MaskingButton) customView.findViewById(R.id.close);
        close.setOnClickListener(new DismissDialogClickListener(dialog));

        // Each setter returns the dialog, so message, custom view and positive button are chained
        // on one object before show.
        dialog.setMessageText(message).setCustomView(customView).setPositiveButton(R.string.confirm_button,
                new ConfirmDialogClickListener(dialog));

        // Cancelling is enabled both for the back key and for touches outside the dialog. Closing
        // therefore needs neither button.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        dialog.show();
    }

    /** Same as {@link #show(Context, String, String)}. */
    public static void showDialog(Context context, String title, String message) {
        show(context, title, message);
    }

    /** Same as {@link #show(Context, String, String)}. */
    public static void showWarning(Context context, String title, String message) {
        show(context, title, message);
    }
}
