package com.obletec.bplusc.reader.paper;

import android.widget.Toast;

import com.obletec.bplusc.login.LoginCallback;
import com.beldetix.client.R;

class RetryLoginCallback implements LoginCallback {
    final VideoUrlHandler owner;

    RetryLoginCallback(VideoUrlHandler owner) {
        this.owner = owner;
    }

    @Override
    public void resendRequest(boolean isSuccess) {
        // On success, the progress indicator is shown and mediaParams are sent again if present. On
        // failure, only the network error toast appears.
        if (isSuccess) {
            this.owner.reader.showWaitingDialog();
            if (this.owner.reader.mediaParams != null) {
                this.owner.reader.setMediaParams(this.owner.reader.mediaParams);
            }
        } else {
            Toast.makeText(this.owner.reader.context, R.string.network_error_hint, Toast.LENGTH_SHORT).show();
        }
    }
}
