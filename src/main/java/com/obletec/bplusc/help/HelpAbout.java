package com.obletec.bplusc.help;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.logging.ErrorMessages;
import com.beldetix.client.R;

/**
 * The about page: the client's name and version. Tapping the version five times shows the
 * client's tag number (HelpDialogFragment); confirming it starts the count again.
 */
public class HelpAbout extends CMActivity {

    private static final int TAPS_FOR_TAG = 5;

    private int versionTaps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView name = new TextView(this);
        name.setText(getString(R.string.about) + getApplicationInfo().loadLabel(getPackageManager()));
        layout.addView(name);
        TextView version = new TextView(this);
        version.setText(ErrorMessages.getVersionName());
        version.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                versionTaps++;
                if (versionTaps == TAPS_FOR_TAG) {
                    HelpDialogFragment.newInstance().show(getSupportFragmentManager(), "tag");
                }
            }
        });
        layout.addView(version);
        setContentView(layout);
    }

    /** The tag number was seen: the count of taps starts again. */
    public void onTagNumConfirmed() {
        versionTaps = 0;
    }
}
