/*
 * Maps the crop toolbar's button ids to CropActionListener calls and hides the toolbar after each.
 */
package com.obletec.bplusc.reader.pdf.gallery;

import android.view.View;

class ToolbarClickListener implements View.OnClickListener {

	final CropImageView owner;

	ToolbarClickListener(CropImageView owner) {

		this.owner = owner;

	}

	public void onClick(View v) {

		// Ids follow createToolbar's order: 0 (crop) calls onCropConfirm, 1 (reset) onCropCancel,
		// 2 (cancel) onCropClose; other ids do nothing.
		switch (v.getId()) {

		case 0:

			// crop

			this.owner.cropActionListener.onCropConfirm();

			this.owner.toolbar.setVisibility(View.GONE);

			break;

		case 2:

			// cancel

			this.owner.cropActionListener.onCropClose();

			this.owner.toolbar.setVisibility(View.GONE);

			break;

		case 1:

			// reset

			this.owner.cropActionListener.onCropCancel();

			this.owner.toolbar.setVisibility(View.GONE);

			break;

		}

	}

}
