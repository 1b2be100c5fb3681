/*
 * Positive-button handler of the restore-defaults confirm dialog built by
 * RestoreDefaultClickListener; it reaches the activity through that parent listener.
 */
package com.obletec.bplusc.settings;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

	class ConfirmRestoreDefaultListener implements View.OnClickListener {
		final RestoreDefaultClickListener multiLevelMenusParent;

		/** The dialog which will be displayed. */
		final ReaderDialog confirmDialog;

		ConfirmRestoreDefaultListener(RestoreDefaultClickListener action, ReaderDialog confirmDialog) {
			this.multiLevelMenusParent = action;
			this.confirmDialog = confirmDialog;
		}

		@Override
		public void onClick(View v) {
			// The defaults are restored before dismiss, so the reset runs while the dialog is
			// still showing.
			this.multiLevelMenusParent.customer.restoreDefaultSettings();
			confirmDialog.dismiss();
		}
	}
