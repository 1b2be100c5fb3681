package com.obletec.bplusc.bookshelf;

/**
 * Forwards shelf actions: a data change refreshes the adapter, a finished edit leaves edit mode.
 */
final class BookshelfCallbackAdapter implements LocalBookShelfActionListener {
	private final LocalBookShelf2 owner;

	BookshelfCallbackAdapter(LocalBookShelf2 owner) {
		this.owner = owner;
	}

	/** The bottom bar changed the selection: the grid shows it. */
	@Override
	public void onFirstAction() {
		owner.notifyAdapter();
	}

	/** The bottom bar's work is done and it has gone: editing ends. */
	@Override
	public void onSecondAction() {
		owner.exitEditMode();
	}
}
