/*
 * Builds a dialog that shows the stored tag number with a confirm button. The button's listener
 * keeps both this fragment and the dialog, so it can reach the host activity and then close the
 * dialog.
 */
package com.obletec.bplusc.help;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.obletec.bplusc.httpservice.download.HttpStorageUtils;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.beldetix.client.R;

public class HelpDialogFragment extends DialogFragment
{
    public static HelpDialogFragment newInstance()
    {
        return new HelpDialogFragment();
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        String tagNum = HttpStorageUtils.getTagNumber();
        ReaderDialog dialog = new ReaderDialog(getActivity(), 0, 1);
        dialog.setMessage("TAG NUM: " + tagNum.toString() + "    ").setConfirmButton(R.string.button_confirm, new HelpDialogClickListener(this,dialog));
        return dialog;
    }
}
