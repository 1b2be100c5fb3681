package com.obletec.bplusc.reader.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * The app's skins. A skin is an installed package (the night skin is
 * {@value #NIGHT_SKIN}) whose resources replace the app's own of the same name; the empty name
 * is the app's default look. Colours and drawables are looked up here so that they follow the
 * skin in force.
 */
public class ThemeResources {

    public static final String NIGHT_SKIN = "com.ophone.reader.skin.night";

    public static final String DEFAULT_SKIN = "";

    private static ThemeResources instance;

    private static Context appContext;

    private static String skinPackage = DEFAULT_SKIN;

    private static Resources skinResources;

    protected ThemeResources() {
    }

    public static synchronized void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null) {
            instance = new ThemeResources();
        }
    }

    /** Null until {@link #init(Context)} ran. */
    public static ThemeResources getInstance() {
        return instance;
    }

    /** Whether the skin package is installed; the default skin always is. */
    public static boolean checkSkin(String pkg) {
        if (pkg == null || pkg.length() == 0 || "default".equals(pkg)) {
            return true;
        }
        if (appContext == null) {
            return false;
        }
        try {
            appContext.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isSkinInstalled(String pkg) {
        return checkSkin(pkg);
    }

    /**
     * Puts the skin in force. Returns false, keeping the skin in force, when the package can't
     * be loaded.
     */
    public static synchronized boolean loadSkin(String pkg) {
        if (pkg == null || pkg.length() == 0 || "default".equals(pkg)) {
            skinPackage = DEFAULT_SKIN;
            skinResources = null;
            return true;
        }
        if (pkg.equals(skinPackage) && skinResources != null) {
            return true;
        }
        if (appContext == null) {
            return false;
        }
        try {
            Context skin = appContext.createPackageContext(pkg, 0);
            skinResources = skin.getResources();
            skinPackage = pkg;
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        } catch (SecurityException e) {
            return false;
        }
    }

    public static boolean applySkin(String pkg) {
        return loadSkin(pkg);
    }

    public static boolean switchSkin(String pkg) {
        return loadSkin(pkg);
    }

    public static boolean setSkin(String pkg) {
        return loadSkin(pkg);
    }

    public static boolean loadSkinPackage(String pkg) {
        return loadSkin(pkg);
    }

    public static String getSkinPackage() {
        return skinPackage;
    }

    public static boolean isNightMode() {
        return NIGHT_SKIN.equals(skinPackage);
    }

    public static boolean isNightSkin() {
        return isNightMode();
    }

    public static boolean isNightTheme() {
        return isNightMode();
    }

    /** Whether the night skin is installed. */
    public static boolean isNightModeSupported() {
        return checkSkin(NIGHT_SKIN);
    }

    public static boolean supportsNightMode() {
        return isNightModeSupported();
    }

    public static boolean hasNightResources() {
        return isNightModeSupported();
    }

    public static boolean isNightThemeAvailable() {
        return isNightModeSupported();
    }

    public static boolean isNightModeEnabled() {
        return isNightModeSupported();
    }

    /** Whether a skin other than the default is in force. */
    public static boolean isCustomSkin() {
        return skinPackage.length() > 0 && skinResources != null;
    }

    public static boolean isCustomThemeEnabled() {
        return isCustomSkin();
    }

    public static boolean isSkinLoaded() {
        return isCustomSkin();
    }

    /** The skin's resource of the same type and name, or 0. */
    private static int skinId(int resId) {
        if (skinResources == null || appContext == null) {
            return 0;
        }
        try {
            Resources res = appContext.getResources();
            return skinResources.getIdentifier(res.getResourceEntryName(resId), res.getResourceTypeName(resId),
                    skinPackage);
        } catch (Resources.NotFoundException e) {
            return 0;
        }
    }

    public static int getColor(int resId) {
        int id = skinId(resId);
        if (id != 0) {
            return skinResources.getColor(id);
        }
        return appContext != null ? appContext.getResources().getColor(resId) : 0;
    }

    public static Drawable getDrawable(int resId) {
        int id = skinId(resId);
        if (id != 0) {
            return skinResources.getDrawable(id);
        }
        return appContext != null ? appContext.getResources().getDrawable(resId) : null;
    }

    public static int getThemeColor(int resId) {
        return getColor(resId);
    }
}
