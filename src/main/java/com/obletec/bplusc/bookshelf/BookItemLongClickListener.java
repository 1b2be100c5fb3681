package com.obletec.bplusc.bookshelf;

import android.view.View;
import android.widget.AdapterView;

final class BookItemLongClickListener implements AdapterView.OnItemLongClickListener {
	private final LocalBookShelf2 owner;

	BookItemLongClickListener(LocalBookShelf2 owner) {
		this.owner = owner;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		
		// Tracked on every long press, including ones ignored below.
		owner.trackEvent("bs_longPress_cover", "");
		BaseShelfItem data = owner.adapter.getItem(position);
		if (owner.editMode || data.type == BaseShelfItem.TYPE_EMPTY) {
			// Returning true consumes the press, so no item click follows.
			return true;
		}

		if (data.type == BaseShelfItem.TYPE_FOLDER) {
			owner.showFolderOptions(data);
		} else if (data.type == BaseShelfItem.TYPE_BOOK) {
			ShelfItem item = (ShelfItem) data;
			// Books with source type 1 get no menu.
			if (item.sourceType != 1) {
				owner.showLongPressMenu(item);
			}
		}

		return true;
	}

}
