/*
 * Dialog fragment that tells the user a plug-in download has finished and offers a close button
 * and a confirm button. The message text is built from a string resource id passed to the
 * constructor. The book id set beforehand is read by ConfirmDeleteListener, which starts voice
 * reading for it. Both values are saved in onSaveInstanceState and read back in onCreateDialog, so
 * a re-created fragment keeps them.
 */
package com.obletec.bplusc.plugin;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Window;
import android.widget.TextView;

import com.obletec.bplusc.reader.ui.MaskingButton;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.beldetix.client.R;

public class PluginSetupedDialog extends DialogFragment {

	String bookId;

    /**
     * Holds a string resource id for the message prefix. With the no-argument constructor it stays
     * 0 unless a saved bundle supplies a value.
     */
    private int messageType;
    
    public PluginSetupedDialog(int messageType) {
    	this.messageType = messageType;
	}

	/**
	 * The framework uses this constructor to re-create the fragment, so messageType and bookId
	 * then come only from the saved bundle.
	 */
	public PluginSetupedDialog() {
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("messageType", messageType);
		outState.putString("bookId", bookId);
	}

	/** Shows the dialog; the same as show. */
	public void showDialog(android.support.v4.app.FragmentManager manager, String tag) {
		show(manager, tag);
	}

	public void setBookId(String bookId) {
    	this.bookId = bookId;
    }
	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	if (savedInstanceState != null) {
    		// Saved values win; each getter falls back to the current field when its key is
    		// missing.
    		messageType = savedInstanceState.getInt("messageType", messageType);
    		bookId = savedInstanceState.getString("bookId", bookId);
    	}
    	Dialog dialog = new Dialog(getActivity(), R.style.dialog);
    	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	dialog.setContentView(R.layout.plugin_setuped_dialog);

    	TextView title = (TextView) dialog.findViewById(R.id.delete_plugin_title);
    	title.setTextColor(ThemeResources.getColor(R.color.white));
    	
        MaskingButton closeButton = (MaskingButton) dialog.findViewById(R.id.close);
        closeButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.local_dialog_close_btn));
		closeButton.setPadding(0,0,0,0);
		
		// Both listeners keep a reference to this fragment so they can dismiss it and read bookId
		// when clicked.
		closeButton.setOnClickListener(new CloseButtonListener(this));
        android.widget.Button button = (android.widget.Button) dialog.findViewById(R.id.confirm_delete);
        button.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.btn_blue_style));
		button.setTextColor(ThemeResources.getColor(R.color.white));
		
		button.setOnClickListener(new ConfirmDeleteListener(this));
		
		TextView textView = (TextView) dialog.findViewById(R.id.delete_confirm_textview);
		// The resource text and the completion text are joined directly, with no separator
		// inserted between them.
		textView.setText(getString(messageType) + getString(R.string.plug_in_download_completed_text));

		// Touching outside the dialog dismisses it without running the confirm listener.
		dialog.setCanceledOnTouchOutside(true);
		
		return dialog;
    }
}
