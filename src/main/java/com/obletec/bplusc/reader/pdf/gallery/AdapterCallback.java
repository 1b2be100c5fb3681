package com.obletec.bplusc.reader.pdf.gallery;

/**
 * A page view's link back to its adapter: before the view renders a zoomed tile, the tiles of the
 * other cached pages are released, so only one full-resolution tile is held at a time.
 */
class AdapterCallback {
	final PdfPageAdapter adapter;

	AdapterCallback(PdfPageAdapter adapter) {
		this.adapter = adapter;
	}

	void onTileRequested() {
		adapter.pauseImages();
	}
}
