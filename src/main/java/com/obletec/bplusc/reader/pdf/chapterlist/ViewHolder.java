/*
 * Caches one row's title and time views so recycled rows skip findViewById.
 */
package com.obletec.bplusc.reader.pdf.chapterlist;

import android.widget.TextView;

class ViewHolder {
	final LocalBookChapterListBlock block;

	TextView titleView;

	TextView timeView;

	ViewHolder(LocalBookChapterListBlock block) {
		this.block = block;
	}

}
