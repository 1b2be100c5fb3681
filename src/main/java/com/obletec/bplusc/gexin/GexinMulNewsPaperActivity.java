/*
 * Full-screen activity that shows the push items passed under "GexinItemData" in a GexinLayout and
 * forwards every lifecycle callback to that layout before calling super.
 */
package com.obletec.bplusc.gexin;

import android.os.Bundle;
import android.view.Window;

import com.obletec.bplusc.app.CMActivity;

import java.util.List;

public class GexinMulNewsPaperActivity extends CMActivity {
    private GexinLayout contentView;

    @Override
    protected void onDestroy() {
        // Only onDestroy needs the null check: finishing from onCreate sends the activity straight
        // to onDestroy, skipping the other callbacks.
        if (this.contentView != null) {
            this.contentView.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        this.contentView.onPause();
        super.onPause();
    }

    @Override
    protected void onRestart() {
        this.contentView.onRestart();
        super.onRestart();
    }

    @Override
    protected void onResume() {
        this.contentView.onResume();
        super.onResume();
    }

    @Override
    protected void onStop() {
        this.contentView.onStop();
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, or the window feature request fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        List<GexinItem> list = (List) getIntent().getSerializableExtra("GexinItemData");
        // An absent or empty list ends the activity at once and leaves contentView null.
        if (list == null || list.size() == 0) {
            finish();
            return;
        }
        this.contentView = new GexinLayout(this, list);
        setContentView(this.contentView);
    }
}
