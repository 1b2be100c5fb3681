package com.obletec.bplusc.reader.ui;

/**
 * The skin lookups of {@link ThemeResources} under the names some screens use.
 */
public class ResourceUtils extends ThemeResources {

    protected ResourceUtils() {
    }

    public static boolean applySkinPackage(String pkg) {
        return loadSkin(pkg);
    }
}
