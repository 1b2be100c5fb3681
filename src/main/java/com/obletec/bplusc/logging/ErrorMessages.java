package com.obletec.bplusc.logging;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.view.Display;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.beldetix.client.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * The client's settings and texts that every part reads: the server address, the app key and
 * secret, the version and user agent, the session token, the message for a server result code and
 * the local error pages. The server address, app key and secret are settings: the system
 * properties {@code bplusc.server}, {@code bplusc.appKey} and {@code bplusc.secret} set them.
 */
public final class ErrorMessages {

    private static final String TAG = "ErrorMessages";

    /** Local page shown when a page timed out, and its night-skin form. */
    public static final String TIME_OUT_HTML = "timeout.html";
    public static final String TIME_OUT_NIGHT_HTML = "timeout_night.html";

    /** Which kind of build this is. */
    public static BuildType buildType = BuildType.FORMAL;

    /** The distribution channel the client was built for; filled by {@link #initAccessSource()}. */
    public static String accessSource;

    private static String token = "";
    private static String tokenId = "";

    private ErrorMessages() {
    }

    private static Context context() {
        CMActivity activity = CMActivity.getCurrentActivity();
        return activity == null ? null : activity.getApplicationContext();
    }

    // ---- settings ----

    /** Host and port of the book server. */
    public static String getServerAddress() {
        return System.getProperty("bplusc.server", "localhost:8080");
    }

    public static String getBaseUrl() {
        return "http://" + getServerAddress() + "/";
    }

    /** Where the server serves images. */
    public static String getImageUrl() {
        return getBaseUrl() + "image";
    }

    public static String getAppKey() {
        return System.getProperty("bplusc.appKey", "");
    }

    public static String getSecret() {
        return System.getProperty("bplusc.secret", "");
    }

    /** Fills {@link #accessSource} with the channel id stored in the settings. */
    public static void initAccessSource() {
        String channel = ReaderPreferences.getChannelId();
        accessSource = channel == null ? "" : channel;
    }

    // ---- version ----

    private static PackageInfo packageInfo() {
        Context c = context();
        if (c == null) {
            return null;
        }
        try {
            return c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getVersionName() {
        PackageInfo info = packageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getBuildNumber() {
        PackageInfo info = packageInfo();
        return info == null ? "" : String.valueOf(info.versionCode);
    }

    public static String getVersion() {
        return getVersionName();
    }

    public static String getAppVersion() {
        return getVersionName();
    }

    /** The version the server is told in request headers. */
    public static String getClientVersion() {
        return "BplusC_Android_" + getVersionName();
    }

    public static String getUserAgent() {
        return getClientVersion() + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    /** Text put before the user id in the encrypted authentication: the client version. */
    public static String getPrefix() {
        return getVersionName();
    }

    /** Text put after the user id in the encrypted authentication: the channel's key. */
    public static String getSuffix() {
        return ReaderPreferences.getCipherKeyForChannel();
    }

    // ---- session ----

    public static String getToken() {
        return token;
    }

    public static void setToken(String value) {
        token = value == null ? "" : value;
    }

    public static String getTokenId() {
        return tokenId;
    }

    public static void saveTokenId(String value) {
        tokenId = value == null ? "" : value;
    }

    /** Drops the session, as for a guest, keeping the given token. */
    public static void clearSession(String value) {
        setToken(value);
        tokenId = "";
    }

    // ---- messages ----

    /**
     * The text for a server result code: negative codes ("-1" timeout, "-2" no network) the
     * network failure text, a code with its own text (string server_response_CODE) that text, any
     * other code the generic text followed by the code.
     */
    public static String getMessage(String code) {
        Context c = context();
        if (c == null) {
            return code;
        }
        if (code != null && code.startsWith("-")) {
            return c.getString(R.string.network_error_hint);
        }
        if (code != null) {
            int id = c.getResources().getIdentifier("server_response_" + code, "string", c.getPackageName());
            if (id != 0) {
                return c.getString(id);
            }
        }
        return c.getString(R.string.error_dialog_msg_other) + (code == null ? "" : code);
    }

    public static String getErrorMessage(String code) {
        return getMessage(code);
    }

    /** Shows the text as a long toast over the given screen. */
    public static void show(String text, Context context) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    // ---- text to speech ----

    /** Parameters added to a speech request: the title being read and the kind of text. */
    public static String buildTtsParams(String title, String type) {
        StringBuilder sb = new StringBuilder();
        if (title != null && title.length() > 0) {
            sb.append(",title=").append(title);
        }
        if (type != null && type.length() > 0) {
            sb.append(",text_type=").append(type);
        }
        return sb.toString();
    }

    public static String buildMessage(String title, String type) {
        return buildTtsParams(title, type);
    }

    public static String buildParams(String title, String type) {
        return buildTtsParams(title, type);
    }

    // ---- local pages and files ----

    /** The text of an asset, or "" when it can't be read. */
    public static String readAsset(Context context, String name) {
        InputStream in = null;
        try {
            in = context.getAssets().open(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            AppLogger.error(TAG, "cannot read asset " + name + ": " + e);
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // nothing left to do
                }
            }
        }
    }

    public static String readAssetFile(Context context, String name) {
        return readAsset(context, name);
    }

    public static String getAssetContent(Context context, String name) {
        return readAsset(context, name);
    }

    public static String getErrorPage(Context context, String name) {
        return readAsset(context, name);
    }

    public static String getErrorPageContent(Context context, String name) {
        return readAsset(context, name);
    }

    /** The extension of a file name, without the dot, or "" when it has none. */
    public static String getFileExtension(String path) {
        if (path == null) {
            return "";
        }
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        return dot > slash ? path.substring(dot + 1) : "";
    }

    /** Size of the display in pixels. */
    public static Point getScreenSize(Display display) {
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    /** Hands a downloaded package to the system installer. */
    public static void installApk(Context context, String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Closes every screen of the client. */
    public static void exitApplication() {
        CMActivity.popAllActivity();
    }
}
