/*
 * Negative-button handler for the restore-defaults confirm dialog: it only dismisses the dialog
 * and changes no setting.
 */
package com.obletec.bplusc.settings;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

	class DismissDialogListener implements View.OnClickListener {
		final RestoreDefaultClickListener multiLevelMenusParent;

		/** The dialog which will be displayed. */
		final ReaderDialog confirmDialog;

		DismissDialogListener(RestoreDefaultClickListener multliLevelParent,
				ReaderDialog confirmDialog) {
			this.multiLevelMenusParent = multliLevelParent;
			this.confirmDialog = confirmDialog;
		}

		@Override
		public void onClick(View v) {
			// Dismissing here is the whole cancel path; the restore runs only from
			// ConfirmRestoreDefaultListener.
			confirmDialog.dismiss();
		}
	}
