/*
 * Holds a label, a current page and a page count, and moves the page one step at a time between 1
 * and the count. nextPage and previousPage move only when hasNext or hasPrevious would return
 * true, and they report whether they moved.
 */
package com.obletec.bplusc.reader.pdf.toolbar;

public class PageNavigator {
    
    private String text;
    private int currentPage;
    private int pageCount;
    
    public PageNavigator(String text, int currentPage, int pageCount) {
        this.text = text;
        this.currentPage = currentPage;
        this.pageCount = pageCount;
        
        // If the current page exceeds the page count, reset it to 0
        if (this.currentPage > this.pageCount) {
        	this.currentPage = 0;
        }
    }
    
    public String getText() {
        return text;
    }
    
    /**
     * Unlike the constructor, this setter does no range check.
     */
    public void setCurrentPage(int page) {
        currentPage = page;
    }
    
    public int getCurrentPage() {
        return currentPage;
    }
    
    public int getPageCount() {
        return pageCount;
    }
    
    /**
     * With pageCount 5, page 4 becomes 5 and the method returns true; page 5 stays put and it
     * returns false.
     */
    public boolean nextPage() {
        boolean ret = false;
        if(currentPage < pageCount) {
            currentPage ++;
            ret = true;
        }
        return ret;
    }
    
    /**
     * Stops at page 1. A page reset to 0 by the constructor cannot go back either.
     */
    public boolean previousPage() {
        boolean ret = false;
        if(currentPage > 1) {
            currentPage --;
            ret = true;
        }
        return ret;
    }
    
    public boolean hasNext() {
        return currentPage<pageCount;
    }
    
    public boolean hasPrevious() {
        return currentPage>1;
    }

}
