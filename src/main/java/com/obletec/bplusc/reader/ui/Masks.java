package com.obletec.bplusc.reader.ui;

import android.view.View;

/**
 * The veil the masking views lay over themselves.
 */
final class Masks {

    /** Veil of a pressed view. */
    static final int PRESSED_MASK = 0x33000000;

    /** Veil of every view under the night skin. */
    static final int NIGHT_MASK = 0x66000000;

    private Masks() {
    }

    static int maskColor(View view) {
        if (view.isPressed()) {
            return PRESSED_MASK;
        }
        return ThemeResources.isNightMode() ? NIGHT_MASK : 0;
    }
}
