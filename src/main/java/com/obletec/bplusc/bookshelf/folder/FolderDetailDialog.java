/*
 * Dialog showing a folder's name with rename, delete and close buttons. The constructor only
 * stores the context and folder and builds the three click listeners; views are created in
 * onCreate through setupDialog, which makes the dialog cancel on an outside touch, installs a key
 * listener and sizes the content to the screen width minus a ninth. showRenameDialog and
 * showDeleteDialog are package-visible and open a FolderEditDialog in mode 2 or a
 * FolderDeleteDialog for the same folder.
 */
package com.obletec.bplusc.bookshelf.folder;


import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.reader.ui.MaskingButton;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.beldetix.client.R;

public class FolderDetailDialog
        extends AlertDialog {
    private Context context;
    private FolderItem folder;
    protected View.OnClickListener closeListener;
    protected View.OnClickListener deleteListener;
    protected View.OnClickListener renameListener;

    public FolderDetailDialog(Context context, FolderItem folder, FolderRefresher refresher) {
        super(context);
        this.renameListener = new RenameClickListener(this);
        this.deleteListener = new DeleteClickListener(this);
        this.closeListener = new DetailCloseClickListener(this);

        this.context = context;
        this.folder = folder;
    }

    private void setupDialog() {
        setCanceledOnTouchOutside(true);
        setupKeyListener();
        setupViews();
    }

    private void setupKeyListener() {
        setOnKeyListener(new DetailKeyListener(this));
    }

    private void setupViews() {
        DisplayMetrics metric = context.getResources().getDisplayMetrics();
        int width = metric.widthPixels;
        // A ninth of the width is taken off: on a 1080 px wide screen the dialog is 1080 - 120 =
        // 960 px wide, with height wrapping its content.
        int dlgMargin = width / 9;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                width - dlgMargin,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent, so the root's own layout params are not applied; the params
        // passed to setContentView set the size instead.
        final LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.folder_detial_dialog, null);
        setContentView(layout, params);

        final LinearLayout mainLayout = (LinearLayout) layout.findViewById(R.id.folder_detial_dialog_layout);
        mainLayout.setBackgroundDrawable(
                ThemeResources.getDrawable(R.drawable.cmcc_reader_hint_dialog_background));

        final TextView title = (TextView) layout.findViewById(R.id.title);
        title.setTextColor(ThemeResources.getColor(R.color.white));
        title.setText(folder.folder.name);

        Button renameBtn = (Button) layout.findViewById(R.id.rename);
        renameBtn.setTextColor(ThemeResources.getColor(R.color.cmalertdialog_cancelbtn_text_color));
        renameBtn.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.btn_white_style));
        // Padding is reset after the background because a background drawable can bring its own
        // padding.
        renameBtn.setPadding(0, 0, 0, 0);

        Button deleteBtn = (Button) layout.findViewById(R.id.delete);
        deleteBtn.setTextColor(ThemeResources.getColor(R.color.cmalertdialog_cancelbtn_text_color));
        deleteBtn.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.btn_white_style));
        deleteBtn.setPadding(0, 0, 0, 0);

        final RelativeLayout closeLayout = (RelativeLayout) layout.findViewById(R.id.close_layout);
        final MaskingButton closeBtn = (MaskingButton) layout.findViewById(R.id.close);
        closeBtn.setBackgroundDrawable(
                ThemeResources.getDrawable(R.drawable.local_dialog_close_btn));
        closeBtn.setPadding(0, 0, 0, 0);

        // The close listener is on the surrounding layout rather than the button, so clicks
        // anywhere in the close area reach it.
        closeLayout.setOnClickListener(this.closeListener);
        renameBtn.setOnClickListener(this.renameListener);
        deleteBtn.setOnClickListener(this.deleteListener);
    }

    /**
     * Each helper opens a new dialog with this dialog's context and folder; this dialog is not
     * dismissed here.
     */
    final void showDeleteDialog() {
        new FolderDeleteDialog(context, folder).show();
    }

    final void showRenameDialog() {
        new FolderEditDialog(context, folder, 2).show();
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setupDialog();
    }
}
