/*
 * Shows a five-star bar in an alert dialog, starting at five stars with whole-star steps. Confirm
 * builds a request from the content id that newInstance stored in the fragment arguments and from
 * the chosen mark. The request goes out through a presenter, whose answer reaches a handler that
 * only shows a toast; cancel just dismisses.
 */
package com.obletec.bplusc.reader;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.widget.RatingBar;
import android.widget.Toast;

import com.obletec.bplusc.logging.ErrorMessages;
import com.obletec.bplusc.presenter.MarkContentPresenter;
import com.beldetix.client.R;

/**
 * Lets the reader score a content from 1 to 5 stars; the score goes to the server as a
 * markContent request and the answer is shown as a toast.
 */
public class ScoringDialog extends DialogFragment implements DialogInterface.OnClickListener {
    private RatingBar ratingBar;
    private Context appContext;

    public static ScoringDialog newInstance(String contentId) {
        ScoringDialog dialog = new ScoringDialog();
        Bundle args = new Bundle();
        args.putString("contentId", contentId);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The result handler gets the application context, not the activity, so it does not hold
        // the screen the dialog was shown on.
        appContext = getActivity().getApplicationContext();
        ratingBar = new RatingBar(getActivity());
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1);
        ratingBar.setRating(5);
        return new AlertDialog.Builder(getActivity()).setView(ratingBar)
                .setPositiveButton(R.string.button_confirm, this)
                .setNegativeButton(R.string.button_cancel, null).create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the confirm button has this listener, so every call here is a confirmed score.
        Bundle args = new Bundle();
        args.putString("contentId", getArguments().getString("contentId"));
        // Whole stars only, and at least 1: a bar dragged to 0 stars sends mark 1.
        args.putInt("mark", Math.max(1, (int) ratingBar.getRating()));
        new MarkContentPresenter(appContext, new ScoreResultHandler(appContext)).sendWithArgs(args);
    }

    /**
     * Shows the server's answer to the score.
     */
    static class ScoreResultHandler extends Handler {
        private final Context context;

        ScoreResultHandler(Context context) {
            this.context = context;
        }

        @Override
        public void handleMessage(Message msg) {
            // Status "0" is success; any other code is turned into text by ErrorMessages.
            String status = String.valueOf(msg.arg1);
            if ("0".equals(status)) {
                Toast.makeText(context, R.string.success, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, ErrorMessages.getMessage(status), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
