/*
 * Chooses where the reader keeps books, images and html pages, either on the SD card or in the
 * app's internal directory, from a stored store-position preference, and reacts to card removal.
 * isSdcardStorage decides: it reads the preference, fills it in when empty, switches a card choice
 * to phone while the card is unmounted, commits any change and reports whether the value is
 * "sdcard". The directory getters call it, fall back to fixed internal paths on any exception and
 * create the chosen directory. The register and unregister methods keep receiverRegistered and
 * mediaReceiver in step, so the receiver is registered at most once at a time.
 */
package com.obletec.bplusc.logging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.StatFs;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.config.HttpServiceConfig;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.reader.book.BookReader;
import com.beldetix.client.R;

import java.io.File;

public class StorageUtils {

    /**
     * Copied once when the class loads and unboxed at each use, so later changes to the config
     * flag are not seen here.
     */
    private static final Boolean logEnabled = HttpServiceConfig.logEnabled;

    /**
     * Set by setContext or by the first registerMediaReceiver. isSdcardStorage and
     * handleSdcardEject read string resources and preferences through it, so it has to be set
     * before they need them.
     */
    static Context context;

    static boolean sdcardOverride = false;

    private static boolean receiverRegistered = false;

    private static BroadcastReceiver mediaReceiver = null;

    /**
     * 获取阅读器物理存储器的剩余空间
     *
     * @return 物理存储器的剩余空间
     */
    public static long getFreeSpace() {
        if (logEnabled) {
            AppLogger.error("PhysicalStorage", "into CM_Utility getFreeSpace mehtod");
        }

        // getStorageRoot is called twice here, and each call can read and commit the
        // store-position preference.
        File path = new File(getStorageRoot());
        if (path.exists() && path.isDirectory()) {
            StatFs stat = new StatFs(getStorageRoot());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            // Free bytes are available blocks times block size in long arithmetic; for example,
            // 1000 blocks of 4096 bytes give 4096000.
            return availableBlocks * blockSize;
        } else {
            return 0;
        }
    }

    /**
     * 注册mediaReceiver
     *
     * @param p_context
     */
    public static void registerMediaReceiver(Context p_context) {
        // Once registered, later calls return at once and do not replace the stored context.
        if (receiverRegistered == false) {
            context = p_context;
            if (mediaReceiver == null) {
                mediaReceiver = new MediaStateReceiver();

                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_MEDIA_EJECT);
                filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
                filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
                filter.addAction(Intent.ACTION_MEDIA_SHARED);
                // Media broadcasts carry a file: data URI, and a filter with no data scheme would
                // not match them.
                filter.addDataScheme("file");

                context.registerReceiver(mediaReceiver, filter);
                receiverRegistered = true;
            }
        }
    }

    public static void setSdcardOverride(boolean override) {
        sdcardOverride = override;
    }

    /**
     * 检查图片是否已缓存到本地（存储卡、机身或备份目录）
     */
    public static boolean hasCachedImage(String imagePath) {
        String cachePath = null;
        if (!StringUtils.isEmpty(imagePath) && imagePath.startsWith("http://")) {
            String fileName = getImageFileName(imagePath);
            cachePath = "/sdcard/Reader_beldetix/Images/" + fileName;
            String phonePath = "/data/data/com.beldetix.client/Reader_beldetix/Images/" + fileName;
            String bakPath = "/data/data/com.beldetix.client/bak_image/" + fileName;
            // The lookup order is card cache, then phone copy, then backup copy; the first
            // existing file wins, and null means none exists.
            if (!FileUtils.fileExists(cachePath)) {
                if (FileUtils.fileExists(phonePath)) {
                    cachePath = phonePath;
                } else if (FileUtils.fileExists(bakPath)) {
                    cachePath = bakPath;
                } else {
                    cachePath = null;
                }
            }
        }
        return cachePath != null && !"".equals(cachePath);
    }

    /**
     * 取得存储卡的路径
     */
    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * 获取图片文件名
     *
     * @param url
     */
    public static String getImageFileName(String url) {
        String fileName = null;

        if (url != null) {
            // The suffix runs from the last dot of the whole URL, so a URL ending in "cover.JPG"
            // keeps ".JPG" (matched ignoring case). A URL whose last dot lies in its host yields a
            // non-image suffix and gets the bare hash, and a URL with no dot returns null. The
            // hash may be negative, giving a name like "-123.png".
            int index = url.lastIndexOf(".");
            if (index != -1) {
                String suffix = url.substring(index);
                if (".png".equalsIgnoreCase(suffix) || ".jpg".equalsIgnoreCase(suffix)
                        || ".jpeg".equalsIgnoreCase(suffix) || ".gif".equalsIgnoreCase(suffix)
                        || ".bmp".equalsIgnoreCase(suffix)) {
                    fileName = String.valueOf(url.hashCode()) + suffix;
                } else {
                    fileName = String.valueOf(url.hashCode());
                }

            }
        }

        return fileName;
    }

    /**
     * 注销监听器
     *
     * @param p_context
     */
    public static void unregisterMediaReceiver(Context p_context) {
        // Both fields are reset only after a successful unregister, so after an exception a later
        // call tries again.
        if (mediaReceiver != null && receiverRegistered) {
            try {
                p_context.unregisterReceiver(mediaReceiver);
                receiverRegistered = false;
                mediaReceiver = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置上下文
     *
     * @param p_context
     */
    public static void setContext(Context p_context) {
        context = p_context;
    }

    /**
     * A mkdirs failure is not reported; callers get the path whether or not it exists.
     */
    private static void ensureDirectory(String dir) {
        File path = new File(dir);
        if (!path.exists()) {
            path.mkdirs();
        }
    }

    /**
     * 返回是否使用SDCard
     */
    public static boolean isSdcardStorage() {

        // equals is called on the result, so the preference getter must return non-null, with
        // empty meaning unset.
        String settingStorePosition = ReaderPreferences.getSettingStorePosition();

        // An unset choice is filled in from the current mount state and committed, so the decision
        // is made once and then kept.
        if (settingStorePosition.equals("")) {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                settingStorePosition = context.getString(R.string.settingpref_store_sdcard);
            } else {
                settingStorePosition = context.getString(R.string.settingpref_store_phone);
            }
            ReaderPreferences.setSettingStorePosition(settingStorePosition);
            ReaderPreferences.commit();
        }

        // if we have no sdcard, reset to phone
        else if (settingStorePosition.equalsIgnoreCase("sdcard")
                && (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))) {
            settingStorePosition = context.getString(R.string.settingpref_store_phone);
            ReaderPreferences.setSettingStorePosition(settingStorePosition);
            ReaderPreferences.commit();
        }

        // The answer compares against the literal "sdcard", while handleSdcardEject compares
        // against the card resource string.
        return settingStorePosition.equalsIgnoreCase("sdcard");
    }

    /**
     * 取得存储位置的根目录
     */
    public static String getStorageRoot() {
        String result = "/data/data/com.beldetix.client/";

        try {
            // Any exception from isSdcardStorage, such as one from a null context, leaves the
            // internal root; the card root here is the literal "/sdcard/".
            if (isSdcardStorage()) {
                result = "/sdcard/";
            }
        } catch (Exception e) {

        }

        return result;
    }

    /**
     * 是否使用机身存储
     */
    public static boolean isPhoneStorage() {
        // Defaults to true, so a failing lookup counts as phone storage.
        boolean result = true;
        try {
            result = !isSdcardStorage();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static String getMountedStoragePath() {
        String path = null;
        // Returns null when not mounted, so callers that build paths from it must check.
        if (isExternalStorageMounted()) {
            path = Environment.getExternalStorageDirectory().getPath();
        }

        return path;
    }

    /**
     * 存储卡挂载后返回true，否则false
     */
    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /* 获取书籍的存储位置 */
    public static String getBooksDir() {
        String result = "/data/data/com.beldetix.client/Reader_beldetix/Books/";
        try {

            if (isSdcardStorage()) {
                result = StorageUtils.getExternalStoragePath() + "/Reader_beldetix/Books/";
            } else {
                result = "/data/data/com.beldetix.client/Reader_beldetix/Books/";
            }
        } catch (Exception e) {

        }

        ensureDirectory(result);

        return result;
    }

    /* 获取图片的存储位置 */
    public static String getImagesDir() {
        String result = "/data/data/com.beldetix.client/Reader_beldetix/Images/";
        try {
            if (isSdcardStorage()) {
                // Unlike the books and html directories, the card images path is the literal
                // "/sdcard/" rather than getExternalStoragePath().
                result = "/sdcard/Reader_beldetix/Images/";
            } else {
                result = "/data/data/com.beldetix.client/Reader_beldetix/Images/";
            }
        } catch (Exception e) {

        }

        ensureDirectory(result);

        return result;
    }

    /**
     * 获取html的存储位置
     */
    public static String getHtmlDir() {
        String result = "/data/data/com.beldetix.client/Reader_beldetix/html";
        try {
            if (isSdcardStorage()) {
                result = StorageUtils.getExternalStoragePath() + "/Reader_beldetix/html";
            } else {
                result = "/data/data/com.beldetix.client/Reader_beldetix/html";
            }
        } catch (Exception e) {

        }

        ensureDirectory(result);

        return result;
    }

    public static String getCacheDir() {
        // Always internal storage, whatever the store-position preference says.
        ensureDirectory("/data/data/com.beldetix.client/cache/");

        return "/data/data/com.beldetix.client/cache/";
    }

    /**
     * sd卡挂载状态处理
     */
    static void handleSdcardEject() {
        AppLogger.error("CM_Utility", "prosessSdcardChange()");
        String settingStorePosition;
        // The preferences are loaded through the static context first when they are not yet in
        // memory.
        if (ReaderPreferences.getPrefs() == null) {
            ReaderPreferences.load(context);
            settingStorePosition = ReaderPreferences.getSettingStorePosition();
        } else {
            settingStorePosition = ReaderPreferences.getSettingStorePosition();
        }
        AppLogger.error("CM_Utility", "ACTION_MEDIA_EJECT  storage=" + settingStorePosition);

        // Only a card choice reacts: it becomes phone and is committed, and a running BookReader
        // shows a short notice and is finished.
        if (settingStorePosition.equalsIgnoreCase(context
                .getString(R.string.settingpref_store_sdcard))) {

            ReaderPreferences.setSettingStorePosition(context
                    .getString(R.string.settingpref_store_phone));
            ReaderPreferences.commit();

            if (BookReader.getInstance() != null) {
                Toast.makeText(BookReader.getInstance(), "SD卡非正常移除",
                        Toast.LENGTH_SHORT).show();
                BookReader.getInstance().finish();
            }
        }
    }

    /** Set while a reader's content on the SD card was hit by the card's removal. */
    private static boolean sdcardChanged = false;

    public static boolean isSdcardChanged() {
        return sdcardChanged;
    }

    public static void setSdcardChanged(boolean changed) {
        sdcardChanged = changed;
    }

    /** Same as {@link #getImageFileName(String)}. */
    public static String getFileName(String url) {
        return getImageFileName(url);
    }

    /** Same as {@link #getImagesDir()}. */
    public static String getImageCacheDir() {
        return getImagesDir();
    }

    /** Where book covers are kept: the images folder. */
    public static String getCoverDir() {
        return getImagesDir();
    }
}
