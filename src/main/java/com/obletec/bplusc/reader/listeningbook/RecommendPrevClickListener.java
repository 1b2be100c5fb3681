/*
 * Click listener for the previous recommendation in the chapter-finished dialog. It calls
 * onPreviousChapterEnd and then dismisses the owner's readAgainDialog, which type 1 in
 * onCreateDialog must already have built.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.view.View;

/**
 * 点击recommend　previous时的OnClickListener实现
 */

class RecommendPrevClickListener implements View.OnClickListener {

    final ListeningBookActivity activity;
    final ListeningBookDialog owner;
    
    RecommendPrevClickListener(ListeningBookDialog owner, ListeningBookActivity activity ) {
    	this.owner=owner;
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
    	activity.onPreviousChapterEnd();
    	owner.readAgainDialog.dismiss();
    }
}
