/*
 * Progress dialog shown during a local file scan. onCreate inflates and themes the layout, stops
 * outside touches from cancelling and installs a key listener that swallows the search key. The
 * view fields are only assigned in onCreate, so applyTheme, updateScanResult and setStopListener
 * have to wait until the dialog has been created, for example after show(). updateScanResult
 * reports progress, and setStopListener wires the stop button.
 */
package com.obletec.bplusc.bookshelf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obletec.bplusc.reader.ui.ThemeResources;
import com.beldetix.client.R;

/**
 * 扫描过程dialog
 */
public class ScanDialog extends AlertDialog {

    public ScanDialog(Context context) {
        super(context);
        this.context = context;
    }

    private Context context;
    private LinearLayout layout;
    private TextView countText;
    private TextView fileNameText;
    private Button stopButton;

    /**
     * With a count of 7 the result is the first string, then 7, then the second, with no spaces
     * added between them.
     */
    private String buildMessage(String start, int count, String end) {
        StringBuilder sb = new StringBuilder();
        sb.append(start);
        sb.append(count);
        sb.append(end);
        return sb.toString();
    }

    /**
     * Repeats the theming from onCreate so it can be reapplied while the dialog is open. Padding
     * is zeroed afterwards because setting a background drawable also takes on that drawable's
     * padding.
     */
    public void applyTheme() {
        layout.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.cmcc_reader_hint_dialog_background));
        countText.setTextColor(ThemeResources.getColor(R.color.white));
        fileNameText.setTextColor(ThemeResources.getColor(R.color.white));
        stopButton.setTextColor(ThemeResources.getColor(R.color.white));
        stopButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.blue_button_bg));
        stopButton.setPadding(0, 0, 0, 0);
    }

    /**
     * Shows the localized count line and the path of the current file.
     */
    protected void updateScanResult(int count, String filePath) {
        String text = buildMessage(context.getString(R.string.toast_scan_result_1), count, context.getString(R.string.toast_scan_result_2));
        countText.setText(text);
        fileNameText.setText(filePath);
    }

    public void setStopListener(View.OnClickListener listener) {
        stopButton.setOnClickListener(listener);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.local_file_scan_dialog);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.scan_progressBar);
        progressBar.setIndeterminateDrawable(ThemeResources.getDrawable(R.drawable.local_scan_progress));
        layout = (LinearLayout) findViewById(R.id.local_file_scan_dialog_layout);
        layout.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.cmcc_reader_hint_dialog_background));
        countText = (TextView) findViewById(R.id.scan_file_count_text);
        countText.setTextColor(ThemeResources.getColor(R.color.white));
        fileNameText = (TextView) findViewById(R.id.scan_file_name_text);
        fileNameText.setTextColor(ThemeResources.getColor(R.color.white));
        stopButton = (Button) findViewById(R.id.stop_scan_button);
        stopButton.setTextColor(ThemeResources.getColor(R.color.white));
        stopButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.blue_button_bg));
        stopButton.setPadding(0, 0, 0, 0);
        // Outside touches do not cancel the dialog.
        setCanceledOnTouchOutside(false);
        setOnKeyListener(new DialogMenuKeyListener(this));
    }

}
