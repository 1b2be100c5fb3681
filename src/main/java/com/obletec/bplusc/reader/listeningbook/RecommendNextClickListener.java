/*
 * Handles a tap on the recommended next chapter: the activity moves on past the current chapter's
 * end, then the owner's read-again dialog is closed.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.view.View;

/**
 * 点击recommend next时的OnClickListener实现
 */

class RecommendNextClickListener implements View.OnClickListener {

    final ListeningBookActivity activity;
    final ListeningBookDialog owner;
    
    RecommendNextClickListener(ListeningBookDialog owner, ListeningBookActivity activity ) {
    	this.owner=owner;
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
    	activity.onNextChapterEnd();
    	// The owner must have created readAgainDialog before this tap, since a null dialog here
    	// would throw.
    	owner.readAgainDialog.dismiss();
    }
}
