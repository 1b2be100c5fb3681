/*
 * Runs when loading finishes: the activity shows its startup page and, if the intro view still
 * exists, releases it, hides it and drops the reference.
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;

public class LoadingDismisser {
    
    final LocalMainActivity activity;
    
    public LoadingDismisser(LocalMainActivity activity) {
        this.activity = activity;
    }
    

    public void onLoadFinished(String url) {
            activity.showStartupPage();
            
            if (null != activity.introPageView) {
            	activity.introPageView.release();
            	activity.introPageView.setVisibility(View.GONE);
                // With the reference cleared, later null checks on introPageView skip it.
                activity.introPageView = null;
            }
    }

}
