package com.obletec.bplusc.reader.ui;

import android.graphics.drawable.Drawable;

/**
 * The skin lookups of {@link ThemeResources} under the names some screens use.
 */
public class SkinManager extends ThemeResources {

    protected SkinManager() {
    }

    public static int getSkinColor(int resId) {
        return getColor(resId);
    }

    public static Drawable getSkinDrawable(int resId) {
        return getDrawable(resId);
    }
}
