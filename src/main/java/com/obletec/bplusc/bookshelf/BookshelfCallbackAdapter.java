package com.obletec.bplusc.bookshelf;

/**
 * Forwards shelf actions: a data change refreshes the adapter, a finished edit leaves edit mode.
 */
final class BookshelfCallbackAdapter implements LocalBookShelfActionListener {
	private final LocalBookShelf2 owner;

	BookshelfCallbackAdapter(LocalBookShelf2 owner) {
		this.owner = owner;
	}

	@Override
	public void onDataChanged() {
		owner.notifyAdapter();
	}

	@Override
	public void onEditFinished() {
		owner.exitEditMode();
	}
}
