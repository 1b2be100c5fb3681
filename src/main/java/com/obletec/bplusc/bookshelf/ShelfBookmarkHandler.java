/*
 * Default handler for ShelfBookmarkManager's presenter replies. A message with what 4 is passed
 * first to handleAddResult, with arg1 as the error code. Then the manager's suppressToast acts as
 * a one-shot switch for every message: if false, it is reset to true and nothing is shown. If
 * true, what 97 and 99 show a success or failure toast. What 38 shows the success toast for code
 * 0, and for -1 or 7071 it opens a session-error dialog that can resend the delete.
 */
package com.obletec.bplusc.bookshelf;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obletec.bplusc.layout.SessionErrorDialog;
import com.obletec.bplusc.presenter.model.ResponseData;
import com.beldetix.client.R;

class ShelfBookmarkHandler extends Handler
{
    final ShelfBookmarkManager owner;

    ShelfBookmarkHandler(ShelfBookmarkManager manager)
    {
        super();

        owner = manager;
    }

    @Override
    public void handleMessage(Message msg)
    {
        super.handleMessage(msg);
        int requestType = msg.what;
        // arg1 as text, so an arg1 of 0 becomes "0" for the comparisons below.
        String errorCode = String.valueOf(msg.arg1);

        // handleAddResult may already reset suppressToast; the check below then sees true and,
        // having no case for 4, shows nothing more.
        if (requestType == 4)
        {
            owner.handleAddResult(String.valueOf(msg.arg1), msg.what, (ResponseData) msg.obj);
        }

        if (!owner.suppressToast)
        {
            owner.suppressToast = true;
        }
        else
        {
            switch (requestType)
            {
                case 38:

                    if ("0".equals(errorCode))
                    {
                        Toast.makeText(owner.context,
                                owner.context.getString(R.string.abstract_deleteshelfbookmark_from_bs_successed),
                                Toast.LENGTH_SHORT).show();
                    }
                    else if (errorCode.equalsIgnoreCase("-1")
                            || errorCode.equalsIgnoreCase("7071"))
                    {
                        // The dialog is offered only when the message carries the bookmark ID as a
                        // String, which the resend callback needs.
                        if (msg.obj instanceof String)
                        {
                            String bookmarkId = (String) msg.obj;
                            // A new dialog is created only when dismissStaleDialogs returns false.
                            if (!SessionErrorDialog.dismissStaleDialogs(owner.context))
                            {
                                SessionErrorDialog errorDialog = new SessionErrorDialog(owner.context);
								errorDialog.handleSessionError(true, errorCode, new BookmarkResendCallback(this, bookmarkId));
                            }
                        }
                    }
                    break;
                // 97 and 99 behave alike: any code other than "0" shows the failure toast.
                case 97:
                    if ("0".equals(errorCode))
                    {
                        Toast.makeText(owner.context,
                                owner.context.getString(R.string.abstract_deleteshelfbookmark_from_bs_successed),
                                Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        Toast.makeText(owner.context,
                                owner.context.getString(R.string.abstract_deleteshelfbookmark_from_bs_failed),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 99:
                    if ("0".equals(errorCode))
                    {
                        Toast.makeText(owner.context,
                                owner.context.getString(R.string.abstract_deleteshelfbookmark_from_bs_successed),
                                Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        Toast.makeText(owner.context,
                                owner.context.getString(R.string.abstract_deleteshelfbookmark_from_bs_failed),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
