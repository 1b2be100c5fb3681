/*
 * Limits LoginActivity's account field to ASCII letters and digits. On each change it strips every
 * other character, writes the result back, and puts the cursor where the last removal happened.
 */
package com.obletec.bplusc.layout;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 文本框监听器
 */
class PhoneNumberTextWatcher implements TextWatcher {
    final LoginActivity loginActivity;

    PhoneNumberTextWatcher(LoginActivity activity) {
        loginActivity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String inputStr = s.toString();
        // Empty input skips the scan.
        if (inputStr.length() > 0) {
            boolean numSpace = false;
            int index = 0;

            // removes every character that is not a letter or digit
            int i = 0;
            // i advances only past kept characters; after a removal the next character moves into
            // position i and is checked next. Example: "a b-1" loses the space at 1, then the dash
            // at 2, giving "ab1" with the cursor at 2.
            while (i < inputStr.length()) {
                char temp = inputStr.charAt(i);
                if ((temp >= '0' && temp <= '9')
                        || (temp >= 'A' && temp <= 'Z') || (temp >= 'a' && temp <= 'z')) {
                    i++;
                    continue;
                }
                numSpace = true;
                if (i == 0) {
                    inputStr = inputStr.substring(i + 1);
                } else {
                    inputStr = inputStr.substring(0, i)
                            + inputStr.substring(i + 1);
                }
                loginActivity.accountEditText.setText(inputStr);
                index = i;
            }
            if (numSpace == true) {
                // index is where the last character was removed, which never exceeds the new
                // length, so the selection stays in range.
                loginActivity.accountEditText.setSelection(index);
            }
        }
    }
}
