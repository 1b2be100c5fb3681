package com.obletec.bplusc.layout;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.bplusc.view.CancelListener;

/**
 * The alert shown when the session was lost: a message and the buttons set on it, laid out in
 * code.
 */
class ErrorAlertDialog extends Dialog {

    private final LinearLayout content;
    private final TextView messageView;
    private final LinearLayout buttons;

    ErrorAlertDialog(Context context) {
        super(context);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        content.setPadding(pad, pad, pad, pad);
        messageView = new TextView(context);
        content.addView(messageView);
        buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        content.addView(buttons);
        setContentView(content);
    }

    void setDialogMessage(String message) {
        messageView.setText(message);
    }

    /**
     * Adds a button.
     *
     * @param which the button's id, so a click listener can tell the buttons apart
     */
    void setDialogButton(int which, String text, View.OnClickListener listener) {
        Button b = new Button(getContext());
        b.setId(which);
        b.setText(text);
        b.setOnClickListener(listener);
        buttons.addView(b, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
    }

    /** Told when the user cancels the alert with BACK. */
    void setCancelListener(final CancelListener listener) {
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.cancel();
            }
        });
    }
}
