/*
 * Handles a long press on a bookshelf cell by logging it, then opening folders or showing details
 * for books whose shelf type is not 1.
 */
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
		
		owner.logEvent("bs_longPress_cover", "");
		BaseShelfItem data = owner.adapter.getItem(position);
		// Every branch returns true, which consumes the long press so the grid does not also
		// deliver a click.
		if (owner.editMode || data.itemType == BaseShelfItem.TYPE_EMPTY) {
			return true;
		}

		if (data.itemType == BaseShelfItem.TYPE_FOLDER) {
			owner.openFolder(data);
		} else if (data.itemType == BaseShelfItem.TYPE_BOOK) {
			ShelfItem item = (ShelfItem) data;
			if (item.type != 1) {
				owner.showDetail(item);
			}
		}

		return true;
	}

}
