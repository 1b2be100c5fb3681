/*
 * Relays page navigation from a paging widget to the chapter list page. Selecting a page makes it
 * current, while next and previous are passed straight through.
 */
package com.obletec.bplusc.reader.localbook;

import com.obletec.bplusc.reader.widget.PageNavigationListener;

/**
 * Page navigation callbacks for the chapter list page
 */
class ReaderScrollListener implements PageNavigationListener {
    final LocalBookChapterListPage page;

    ReaderScrollListener(LocalBookChapterListPage localBookChapterListPage) {
        page = localBookChapterListPage;
    }

    /* (non-Javadoc)
     * @see com.obletec.bplusc.reader.widget.PageNavigationListener#onPageSelected(int, int)
     */
    @Override
    public void onPageSelected(int whichPage, int pageCount) {
        // Selecting the page that is already current does nothing, so a repeated selection does
        // not run setCurrentPage again.
        if (page.currentPage != whichPage) {
            page.setCurrentPage(whichPage);
        }
    }

    /* (non-Javadoc)
     * @see com.obletec.bplusc.reader.widget.PageNavigationListener#onNextPage()
     */
    @Override
    public void onNextPage() {
        page.nextPage();
    }

    /* (non-Javadoc)
     * @see com.obletec.bplusc.reader.widget.PageNavigationListener#onPreviousPage()
     */
    @Override
    public void onPreviousPage() {
        page.previousPage();
    }
}
