/*
 * Keeps the FascicleList page index in step with the holder, which counts pages from 1 while the
 * list stores them from 0; when they differ, the list stores the new index and fetches again.
 */
package com.obletec.bplusc.reader;

class PageIndexListener implements PageIndexCallback {

    final FascicleList fascicleList;

    private final PageIndexHolder pageIndexHolder;

    PageIndexListener(FascicleList fascicleList, PageIndexHolder pageIndexHolder) {
        this.fascicleList = fascicleList;
        this.pageIndexHolder = pageIndexHolder;
    }

    @Override
    public void onPageIndexChanged() {
        int currentIndex = pageIndexHolder.getPageIndex();
        if (fascicleList.pageIndex + 1 != currentIndex) {
            fascicleList.pageIndex = currentIndex - 1;
            fascicleList.showLoadingAndFetch();
        }
    }

}
