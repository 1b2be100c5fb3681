/*
 * Turns off continuing to the next chapter. It clears continuePlay, saves and commits that value
 * in ReaderPreferences, then dismisses continueDialog.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.view.View;

import com.obletec.bplusc.preferences.ReaderPreferences;

/**
 * 听书界面选择界面“接着听下一章”未选中的OnClickListener实现。
 */
class CheckboxOffClickListener implements View.OnClickListener {
    
    final ListeningBookActivity activity;
    
    CheckboxOffClickListener(ListeningBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The activity field and the stored preference receive the same value, so the in-memory
        // and saved settings agree.
        activity.continuePlay = false;
        ReaderPreferences.setContinuePlay(activity.continuePlay);
        ReaderPreferences.commit();
        activity.continueDialog.dismiss();
    }
}
