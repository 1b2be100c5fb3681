/*
 * Opens NonMobileUserRetrievePassword from the mobile retrieval screen. The intent uses the static
 * MobileUserRetrievePassword.instance as its context, while the held screen starts it.
 */
package com.obletec.bplusc.layout;

import android.content.Intent;
import android.view.View;

class NonMobileRetrieveClickListener implements android.view.View.OnClickListener {
    final MobileUserRetrievePassword passwordScreen;

    NonMobileRetrieveClickListener(MobileUserRetrievePassword screen) {
        passwordScreen = screen;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(MobileUserRetrievePassword.instance, NonMobileUserRetrievePassword.class);
        passwordScreen.startActivity(intent);
    }
}
