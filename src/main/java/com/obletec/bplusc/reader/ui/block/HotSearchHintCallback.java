/*
 * Lets the loading hint ask for a refresh by setting the block's needsRefreshFlag, which the next
 * loadHotSearch clears again.
 */
package com.obletec.bplusc.reader.ui.block;

import com.obletec.bplusc.reader.ui.mainscreen.ErrorCallback;

class HotSearchHintCallback implements ErrorCallback
{
    final HotSearchBlock block;
    
    HotSearchHintCallback(HotSearchBlock block)
    {
        this.block = block;
    }

    @Override
    public void markNeedsRefresh()
    {
        block.needsRefreshFlag = true;
    }
}
