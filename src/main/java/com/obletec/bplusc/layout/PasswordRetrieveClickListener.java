/*
 * Chooses the password retrieval path from the operator type that PhoneStateManager reports. Type
 * 1 sends an SMS to the screen's phoneNumber, and types 2 and 3 go to handleOtherOperator.
 */
package com.obletec.bplusc.layout;

import android.view.View;

import com.obletec.bplusc.httpservice.network.PhoneStateManager;

class PasswordRetrieveClickListener implements View.OnClickListener {
    final MobileUserRetrievePassword passwordScreen;

    PasswordRetrieveClickListener(MobileUserRetrievePassword screen) {
        passwordScreen = screen;
    }

    @Override
    public void onClick(View v) {
        PhoneStateManager phone = PhoneStateManager
                .getInstance(passwordScreen);

        // Any other value falls to default, and the click does nothing.
        int operatorType = phone.getOperatorType(null);
        switch (operatorType) {
            case 1:
                passwordScreen.sendSms(passwordScreen.phoneNumber);
                break;
            case 2:
            case 3:
                passwordScreen.handleOtherOperator();
                break;
            default:
                break;
        }
    }
}
