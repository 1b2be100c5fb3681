/*
 * Closes the search screen: any click on a view using this listener finishes the
 * SearchMainActivity passed to the constructor.
 */
package com.obletec.bplusc.reader.ui.block;

import android.view.View;

class ActivityCloseListener implements View.OnClickListener
{
    final SearchMainActivity activity;
    
    ActivityCloseListener(SearchMainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.finish();
    }
}
