package com.obletec.bplusc.reader;

/**
 * Receives touch modes 0 to 2 during drags, then 3 or 4 once scrolling settles.
 */
public interface PageSettleListener {
    /**
     * called with the touch mode while dragging and with the page state
     * once scrolling has settled
     * 
     * @param pageState
     */
    void onPageSettled(int pageState);
}
