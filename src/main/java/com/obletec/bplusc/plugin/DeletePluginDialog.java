/*
 * Builds a title-less dialog fragment from a layout. The dialog shows two string resources joined
 * into one message, a close button wired to CloseDialogListener and a confirm button wired to
 * ConfirmDeleteListener2. Colours and drawables are fetched through ThemeResources rather than
 * read from the raw resources.
 */
package com.obletec.bplusc.plugin;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.obletec.bplusc.reader.ui.MaskingButton;
import com.obletec.bplusc.reader.ui.ThemeResources;

public class DeletePluginDialog extends DialogFragment
{

    private String pluginName;

    private int mode;

    /**
     * No-argument constructor, which the fragment framework needs when it recreates the fragment;
     * mode then keeps its default of 0.
     */
    public DeletePluginDialog()
    {
    }

    public DeletePluginDialog(int mode)
    {
        this.mode = mode;
    }

    public void setPluginName(String name)
    {
        pluginName = name;
    }

    /**
     * Each call builds a fresh Dialog and wires new listener objects that hold this fragment, so
     * those listeners can dismiss it.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = new Dialog(getActivity(), com.beldetix.client.R.style.dialog);
        // The no-title feature must be requested before setContentView, because Android throws if
        // a window feature is requested after content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(com.beldetix.client.R.layout.plugin_setuped_videoplayer_dialog);
        TextView title = (TextView) dialog.findViewById(com.beldetix.client.R.id.delete_plugin_title);
        title.setTextColor(ThemeResources.getColor(com.beldetix.client.R.color.white));
        MaskingButton closeBtn = (MaskingButton) dialog.findViewById(com.beldetix.client.R.id.close);
        closeBtn.setBackgroundDrawable(ThemeResources.getDrawable(com.beldetix.client.R.drawable.local_dialog_close_btn));
        // Clears the padding that setting a background drawable can apply, so the close button's
        // content is not inset.
        closeBtn.setPadding(0, 0, 0, 0);
        closeBtn.setOnClickListener(new CloseDialogListener(this));
        Button confirmDeleteButton = (Button) dialog.findViewById(com.beldetix.client.R.id.confirm_delete);
        confirmDeleteButton.setBackgroundDrawable(ThemeResources
                .getDrawable(com.beldetix.client.R.drawable.btn_blue_style));
        confirmDeleteButton
                .setTextColor(ThemeResources.getColor(com.beldetix.client.R.color.white));
        confirmDeleteButton.setOnClickListener(new ConfirmDeleteListener2(this));
        TextView textView = (TextView) dialog.findViewById(com.beldetix.client.R.id.delete_confirm_textview);
        textView.setText(getString(com.beldetix.client.R.string.plug_in_name_0202_playvideo)
                + getString(com.beldetix.client.R.string.plug_in_download_completed_text));
        // Touching outside the dialog closes it, like the close button, without running the
        // confirm action.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }
}
