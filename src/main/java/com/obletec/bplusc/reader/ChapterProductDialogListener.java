/*
 * Relays page scroll and select positions from the content view to the dialog's pageListener.
 * pageListener is read on each call, so assigning it later still takes effect; a null pageListener
 * throws.
 */
package com.obletec.bplusc.reader;

class ChapterProductDialogListener implements ContentParser {
    final ChapterProductDialog dialog;

    ChapterProductDialogListener(ChapterProductDialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public void onPageScrolled(int position) {
        dialog.pageListener.onPageScrolled(position);
    }

    @Override
    public void onPageSelected(int position) {
        dialog.pageListener.onPageSelected(position);
    }
}
