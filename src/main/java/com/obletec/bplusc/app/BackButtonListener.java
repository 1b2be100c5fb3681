/*
 * Click listener for the secondary title bar's back button; each click calls onBackButtonClick on
 * the activity it was built with.
 */
package com.obletec.bplusc.app;

import android.view.View;

public class BackButtonListener
    implements android.view.View.OnClickListener
{

    final CMActivity activity;

    public BackButtonListener(CMActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        activity.onBackButtonClick();
    }
}
