/*
 * Shows a loading dialog with a themed progress bar ranging from 0 to 55. onCreateDialog builds
 * the dialog, resets the progress and the dismissed flag, and starts a ProgressTickHandler given
 * this fragment by sending it message 0; reset removes pending ticks, clears that state and
 * dismisses. The optional resultHandler comes only through the one-argument constructor or
 * newInstance. updateUIResource reapplies theme resources to views that exist only after
 * onCreateDialog has run.
 */
package com.obletec.bplusc.login;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.reader.ui.mainscreen.MainScreenCallback;
import com.beldetix.client.R;

public class LoadingDialogFragment extends DialogFragment implements
        MainScreenCallback {

    TextView welcomeText;
    private ImageView loadingImage;
    private TextView loadingText;
    private LinearLayout lineLayout;

    ProgressBar progressBar = null;

    /**
     * Cleared by onCreateDialog and reset, and set through setDismissed or complete.
     */
    boolean dismissed = false;

    int progress = 0;

    Handler progressTimer = null;

    Handler resultHandler;

    /**
     * Used when the framework recreates the fragment, in which case resultHandler stays null.
     */
    public LoadingDialogFragment() {
        super();
    }

    public LoadingDialogFragment(Handler resultHandler) {
        super();
        this.resultHandler = resultHandler;
    }

    /**
     * A fresh tick handler is created on each call, and the first tick is message 0, the same code
     * reset removes.
     */
    private void startProgressUpdates() {
        progressTimer = new ProgressTickHandler(this);
        progressTimer.sendEmptyMessage(0);
    }

    public static LoadingDialogFragment newInstance(Handler handler) {
        return new LoadingDialogFragment(handler);
    }

    /**
     * Pending message-0 ticks are removed before dismissing so no queued tick runs after reset;
     * progress and dismissed go back to their starting values.
     */
    public void reset() {
        resultHandler = null;
        progress = 0;
        dismissed = false;
        if (progressTimer != null) {
            progressTimer.removeMessages(0);
        }

        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog loading = new Dialog(getActivity(), R.style.WlanDialog);
        loading.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Reset here too, so a dialog created again for the same fragment starts at zero.
        progress = 0;
        dismissed = false;
        // Back can cancel the dialog, while a touch outside it cannot.
        loading.setCancelable(true);

        View loadingView = LayoutInflater.from(getActivity()).inflate(R.layout.loading_alertdialog, null);
        loading.setContentView(loadingView);

        int width = getResources().getDimensionPixelSize(R.dimen.wlan_login_dialog_width);
        int height = getResources().getDimensionPixelSize(R.dimen.wlan_loading_dialog_height);
        // Fixed size from dimension resources rather than wrapping the content.
        loading.getWindow().setLayout(width, height);

        progressBar = (ProgressBar) loadingView.findViewById(R.id.progress);
        progressBar.setMax(55);
        progressBar.setProgress(0);
        loading.setCanceledOnTouchOutside(false);

        loadingImage = (ImageView) loadingView.findViewById(R.id.wlan_loading_imageview);
        loadingText = (TextView) loadingView.findViewById(R.id.wlan_loading_textview);
        lineLayout = (LinearLayout) loadingView.findViewById(R.id.line_layout);
        welcomeText = (TextView) loadingView.findViewById(R.id.welcome_text);

        // 设置布局资源
        loadingImage.setImageDrawable(ThemeResources
                .getDrawable(R.drawable.cmcc_mainmenu_mobilereader));
        loadingText.setTextColor(ThemeResources.getColor(R.color.white));
        welcomeText.setTextColor(ThemeResources.getColor(R.color.white));
        progressBar.setProgressDrawable(ThemeResources
                .getDrawable(R.drawable.progress_horizontal));
        lineLayout.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.show_quit_alert_line));

        // Ticks start only once every view has been found and themed.
        startProgressUpdates();
        return loading;
    }

    public void setDismissed(boolean isDismiss) {
    	dismissed = isDismiss;
    }

    /** The work is over: the bar fills, the dialog closes and 200 goes to the result handler. */
    public void complete(boolean done) {
        setDismissed(done);
    }

    @Override
    public void updateUIResource() {
        loadingImage.setImageDrawable(ThemeResources
                .getDrawable(R.drawable.cmcc_mainmenu_mobilereader));
        loadingText.setTextColor(ThemeResources.getColor(R.color.white));
        welcomeText.setTextColor(ThemeResources.getColor(R.color.white));
        progressBar.setProgressDrawable(ThemeResources
                .getDrawable(R.drawable.progress_horizontal));
        lineLayout.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.show_quit_alert_line));
    }
}
