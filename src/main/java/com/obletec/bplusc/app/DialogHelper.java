/*
 * Wraps a ReaderDialog built around a caller's view, with confirm and cancel buttons whose
 * listeners get this helper. show adds the helper to a queue shared by all instances, logs every
 * queued entry with its index, and opens the dialog if it is not already showing.
 */
package com.obletec.bplusc.app;

import android.content.Context;
import android.view.View;

import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.beldetix.client.R;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

/**
 * 弹窗帮助类<br/>
 * 
 */
public class DialogHelper {
	protected Context context;
	private View view;
	ReaderDialog dialog;
	private ReaderDialog shownDialog;
	Runnable cancelAction;
	Runnable confirmAction;

	public static Queue dialogQueue = new LinkedList();

	public DialogHelper(Context ctx, View dialogView) {
		context = ctx;
		view = dialogView;
		dialog = new ReaderDialog(context, 0, 2);
		dialog.setView(view)
				.setPositiveButton(R.string.button_confirm, new DialogConfirmListener(this))
				.setNegativeButton(R.string.button_cancel, new DialogCancelListener(this));
		shownDialog = dialog;
	}

	public DialogHelper setConfirmAction(Runnable action) {
		confirmAction = action;
		return this;
	}
	
	public ReaderDialog getDialog() {
		return dialog;
	}
	
	public synchronized void show() {
		//检查上下文是否存在
		if (shownDialog == null || (shownDialog != null && (shownDialog.getWindow()==null || shownDialog.getContext()==null)) ) {
            dialogQueue.clear();
            return;
        }
        dialogQueue.offer(this);
        int i = 0;
        for (Iterator iterator = dialogQueue.iterator(); iterator.hasNext(); i++)
        {
            Object helper = iterator.next();
            AppLogger.info("s", (new StringBuilder()).append("#").append(i).
                    append(": Dialog ").append(helper).toString());
        }
        // Any exception thrown while opening the dialog is printed and swallowed, so show never
        // throws from here.
        try {
			if( !shownDialog.isShowing() ){
				shownDialog.show();
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
}
