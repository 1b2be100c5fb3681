/*
 * Builds its layout in code in the constructor: a vertical LinearLayout holding a title, a
 * message, a FrameLayout holder for the caller's view, and a row of two buttons. The title,
 * message and holder start hidden, and each setter shows its part only when given something to
 * show. Every button click goes through DismissOnClick, which runs the caller's listener or closes
 * the dialog. The static dialog field follows the shown instance: show() sets it, while dismiss()
 * and release() clear it only if it still points here. The many other setters forward to a few
 * real ones.
 */
package com.obletec.bplusc.reader.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The app's alert dialog: an optional title, a message, an optional view of the caller's, and
 * one or two buttons (the count is given when it is made). Its setters return the dialog, so
 * calls chain. A button without a listener just closes the dialog.
 */
public class ReaderDialog extends Dialog {

    /** The dialog shown last, so that it can be closed from anywhere. */
    public static ReaderDialog dialog;

    /**
     * Decides only which buttons start visible; the button setters make their button visible
     * whatever this count is.
     */
    private final int buttonCount;

    private final LinearLayout root;

    private final TextView titleView;

    private final TextView messageView;

    private final FrameLayout contentView;

    private final Button positiveButton;

    private final Button negativeButton;

    /**
     * @param theme       0 for the app's own look
     * @param buttonCount 1 for a single button, 2 for a confirm and a cancel button
     */
    public ReaderDialog(Context context, int theme, int buttonCount) {
        super(context, theme);
        this.buttonCount = buttonCount;
        // Has to come before setContentView below, since a window feature asked for after content
        // is added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        int pad = dp(context, 16);
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad);
        // Keeps a dialog with a short message from shrinking to a narrow box.
        root.setMinimumWidth(dp(context, 280));

        titleView = new TextView(context);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setVisibility(View.GONE);
        root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        messageView = new TextView(context);
        messageView.setTextColor(Color.DKGRAY);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Half the outer padding above and below: 8 dp each.
        messageView.setPadding(0, pad / 2, 0, pad / 2);
        messageView.setVisibility(View.GONE);
        root.addView(messageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        contentView = new FrameLayout(context);
        // Stays hidden until setCustomView gets a view.
        contentView.setVisibility(View.GONE);
        root.addView(contentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.CENTER);
        positiveButton = new Button(context);
        negativeButton = new Button(context);
        // Width 0 and weight 1 split the row equally between visible buttons; a GONE button takes
        // no share, so a lone button fills the row.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        buttons.addView(positiveButton, lp);
        // Each button gets its own LayoutParams object rather than sharing lp.
        buttons.addView(negativeButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        positiveButton.setText(android.R.string.ok);
        negativeButton.setText(android.R.string.cancel);
        // With no listener yet, both buttons simply close the dialog.
        positiveButton.setOnClickListener(new DismissOnClick(null));
        negativeButton.setOnClickListener(new DismissOnClick(null));
        // A count of 1 shows only the positive button, 2 or more shows both, and 0 or less shows
        // none.
        negativeButton.setVisibility(buttonCount >= 2 ? View.VISIBLE : View.GONE);
        positiveButton.setVisibility(buttonCount >= 1 ? View.VISIBLE : View.GONE);
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
        if (getWindow() != null) {
            // A transparent window background leaves only the white root visible, without the
            // theme's own frame around it.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    private static int dp(Context context, int value) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
        // giving 5 where a plain cast would give 4.
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Runs the caller's listener, or closes the dialog when there is none. */
    private final class DismissOnClick implements View.OnClickListener {
        /**
         * Null means the button only dismisses.
         */
        private final View.OnClickListener listener;

        DismissOnClick(View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            // When the caller gives a listener, the dialog is not closed for it, so that listener
            // has to dismiss itself, as the quit click listeners do.
            if (listener != null) {
                listener.onClick(v);
            } else {
                dismiss();
            }
        }
    }

    public int getButtonCount() {
        return buttonCount;
    }

    public ReaderDialog setTitleText(CharSequence title) {
        titleView.setText(title);
        // Null or an empty string hides the title row, so "" collapses it, not leaving a blank
        // line.
        titleView.setVisibility(title != null && title.length() > 0 ? View.VISIBLE : View.GONE);
        return this;
    }

    public ReaderDialog setTitleText(int resId) {
        return setTitleText(getContext().getText(resId));
    }

    /**
     * Dialog's own title bar is switched off above, so the platform title calls are routed into
     * this layout's title view.
     */
    @Override
    public void setTitle(CharSequence title) {
        setTitleText(title);
    }

    @Override
    public void setTitle(int resId) {
        setTitleText(resId);
    }

    public ReaderDialog setMessage(CharSequence message) {
        messageView.setText(message);
        messageView.setVisibility(message != null && message.length() > 0 ? View.VISIBLE : View.GONE);
        return this;
    }

    public ReaderDialog setMessage(int resId) {
        return setMessage(getContext().getText(resId));
    }

    /** Shows the caller's view between the message and the buttons. */
    public ReaderDialog setCustomView(View view) {
        // Emptied first, so the holder never carries more than one view.
        contentView.removeAllViews();
        if (view != null) {
            // A view that already has a parent cannot be added again and throws, so it is taken
            // out of its old parent first.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            contentView.addView(view);
            contentView.setVisibility(View.VISIBLE);
        } else {
            contentView.setVisibility(View.GONE);
        }
        return this;
    }

    public ReaderDialog setPositiveButton(CharSequence text, View.OnClickListener listener) {
        // Null text keeps the current label: the OK or Cancel default, or an earlier label.
        if (text != null) {
            positiveButton.setText(text);
        }
        positiveButton.setOnClickListener(new DismissOnClick(listener));
        // Shown even when the count given at construction had hid it.
        positiveButton.setVisibility(View.VISIBLE);
        return this;
    }

    public ReaderDialog setPositiveButton(int resId, View.OnClickListener listener) {
        return setPositiveButton(getContext().getText(resId), listener);
    }

    public ReaderDialog setNegativeButton(CharSequence text, View.OnClickListener listener) {
        if (text != null) {
            negativeButton.setText(text);
        }
        // Replaces any listener set before; a null listener goes back to dismissing only.
        negativeButton.setOnClickListener(new DismissOnClick(listener));
        negativeButton.setVisibility(View.VISIBLE);
        return this;
    }

    public ReaderDialog setNegativeButton(int resId, View.OnClickListener listener) {
        return setNegativeButton(getContext().getText(resId), listener);
    }

    /** Pads the dialog's content, in pixels. */
    public ReaderDialog setContentPadding(int left, int top, int right, int bottom) {
        // Replaces the 16 dp padding set in the constructor; these values are pixels and are not
        // scaled.
        root.setPadding(left, top, right, bottom);
        return this;
    }

    public TextView getMessageView() {
        return messageView;
    }

    public Button getPositiveButton() {
        return positiveButton;
    }

    public Button getNegativeButton() {
        return negativeButton;
    }

    @Override
    public void show() {
        // Recorded before showing, so code run while showing already sees this dialog as the
        // current one.
        dialog = this;
        super.show();
    }

    @Override
    public void dismiss() {
        // Cleared only if it still points here, so closing an older dialog does not forget a newer
        // one still on screen.
        if (dialog == this) {
            dialog = null;
        }
        super.dismiss();
    }

    /** Closes the dialog and lets go of the caller's view. */
    public void release() {
        // dismiss() only runs for a showing dialog, so the static field is checked again below for
        // a dialog that is not showing.
        if (isShowing()) {
            dismiss();
        }
        if (dialog == this) {
            dialog = null;
        }
        // Detaches the caller's view so it can be added to another parent later.
        contentView.removeAllViews();
    }

    // The same setters under the other names the screens call them by.

    public ReaderDialog setDialogTitle(int resId) {
        return setTitleText(resId);
    }

    public ReaderDialog setTitleRes(int resId) {
        return setTitleText(resId);
    }

    public ReaderDialog setTitleResource(int resId) {
        return setTitleText(resId);
    }

    public ReaderDialog setMessageText(CharSequence message) {
        return setMessage(message);
    }

    public ReaderDialog setMessageText(int resId) {
        return setMessage(resId);
    }

    public ReaderDialog setMessageRes(int resId) {
        return setMessage(resId);
    }

    public ReaderDialog setDialogMessage(CharSequence message) {
        return setMessage(message);
    }

    public ReaderDialog setContentText(int resId) {
        return setMessage(resId);
    }

    public ReaderDialog setContent(CharSequence message) {
        return setMessage(message);
    }

    public ReaderDialog setContent(int resId) {
        return setMessage(resId);
    }

    public ReaderDialog setContent(View view) {
        return setCustomView(view);
    }

    /** Shows the helper's content (the settings' brightness bar) as the dialog's body. */
    public ReaderDialog setDialogHelper(DialogHelper helper) {
        // A null helper, or one whose seek bar is not prepared yet, hides the holder.
        return setCustomView(helper != null ? helper.getView() : null);
    }

    public ReaderDialog setView(View view) {
        return setCustomView(view);
    }

    public ReaderDialog setBody(View view) {
        return setCustomView(view);
    }

    public ReaderDialog setBodyView(View view) {
        return setCustomView(view);
    }

    public ReaderDialog setContentBody(View view) {
        return setCustomView(view);
    }

    public ReaderDialog setContentLayout(View view) {
        return setCustomView(view);
    }

    public ReaderDialog setDialogView(View view) {
        return setCustomView(view);
    }

    public ReaderDialog setCustomContent(View view) {
        return setCustomView(view);
    }

    public ReaderDialog setPadding(int left, int top, int right, int bottom) {
        return setContentPadding(left, top, right, bottom);
    }

    public ReaderDialog setConfirmButton(int resId, View.OnClickListener listener) {
        return setPositiveButton(resId, listener);
    }

    public ReaderDialog setCancelButton(int resId, View.OnClickListener listener) {
        return setNegativeButton(resId, listener);
    }

    /** The left button (the first one, the only one of a one-button dialog). */
    public ReaderDialog setLeftButton(int resId, View.OnClickListener listener) {
        // Maps to the positive button, which is the first in the row.
        return setPositiveButton(resId, listener);
    }

    /** The right button, shown by two-button dialogs. */
    public ReaderDialog setRightButton(int resId, View.OnClickListener listener) {
        // Maps to the negative button; in a one-button dialog this call makes that button visible.
        return setNegativeButton(resId, listener);
    }
}
