/*
 * Static helpers for the local file shelf: extension and base-name parsing, supported-format
 * checks over txt, epub, umd, pdf and OFFICE_TYPES, size formatting, a storage check, and adding
 * or removing local file records in the database. It also opens the PDF and Office readers, or
 * shows a plugin download dialog when the reader is missing. Those open helpers cast the context
 * to CMActivity for the dialog, so they need an activity context. Most helpers return "", 0 or
 * false for a null or missing file rather than throwing.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Environment;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.database.DatabaseHelper;
import com.obletec.bplusc.database.DownloadDao;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.constant.DownloadState;
import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.logging.ErrorInfo;
import com.obletec.bplusc.logging.ModuleCodes;
import com.obletec.bplusc.logging.StringUtils;
import com.obletec.bplusc.logging.TrackLogger;
import com.obletec.bplusc.plugin.PluginUtils;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.reader.PluginDownloadDialog;
import com.obletec.bplusc.reader.localbook.PageDataProvider;
import com.obletec.bplusc.reader.pdf.PDFMainActivity;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

/**
 * 本地阅读公共方法类
 *
 */
public class LocalFileUtil {

    /** 支持Office文件扩展名 */
    public static final String[] OFFICE_TYPES = { "doc", "docx", "ppt", "pptx", "xls", "xlsx" };

    /**
     * 获取文件扩展名
     *
     * @param path-文件路径
     * @return 文件扩展名
     *
     */
    public static String getExtension(String path) {
        String extension = "";
        if (StringUtils.isEmpty(path)) {
            extension = "";
        } else {
            // Everything after the last dot is returned lower-cased: "books/Novel.TXT" gives
            // "txt", a path ending in a dot gives "", and a path with no dot or one that
            // StringUtils.isEmpty rejects gives "".
            int index = path.lastIndexOf(".");
            if (index != -1) {
                extension = path.substring(index + 1, path.length())
                        .toLowerCase();
            }
        }
        return extension;
    }

    /**
     * 检测文件类型是否支持
     *
     * @param type
     *            文件类型
     * @return true:支持 false:不支持
     */
    public static boolean isSupportedType(String type) {
        // The four fixed types are checked on every pass, so the loop only matters for the office
        // entries. A match returns true at once; anything else, including null, ends at false.
        // Matching is case-sensitive, so callers pass lower-cased extensions such as those from
        // getExtension.
        boolean flag = false;
        for (int i = 0; i < OFFICE_TYPES.length; i++) {
            if ("txt".equals(type) || "epub".equals(type) || "umd".equals(type)
                    || "pdf".equals(type) || OFFICE_TYPES[i].equals(type)) {
                return true;
            }
        }
        return flag;
    }

    /**
     * 获取文件名称
     *
     * @param file
     *            文件对象
     * @return 文件名称
     */
    public static String getBaseName(File file) {
        String baseName = "";
        if (file != null && file.exists()) {
            String name = file.getName().toString();
            int position = name.lastIndexOf(".");
            // Folders and names without a dot keep the whole name; otherwise only the last
            // extension is cut, so "novel.part1.txt" gives "novel.part1" and ".hidden" gives "". A
            // file that does not exist yields "".
            if (file.isDirectory() || position == -1) {
                baseName = name;
            } else {
                try {
                    baseName = name.substring(0, position);
                } catch (Exception e) {
                    baseName = name;
                }
            }
        }
        return baseName;
    }

    /**
     * 获取文件扩展名
     *
     * @param file
     *            文件对象
     * @return 文件扩展名
     */
    public static String getFileExtension(File file) {
        // Unlike getExtension, this reads the file name only, and returns "" for folders and for
        // files missing on disk.
        String extension = "";
        if (file != null && file.exists()) {
            if (!file.isDirectory()) {
                String name = file.getName();
                int position = name.lastIndexOf(".");
                if (position != -1) {
                    extension = name.substring(position + 1, name.length())
                            .toLowerCase();
                }
            }
        }
        return extension;
    }

    /**
     * 使用PDF插件打开PDF文件，如果没有安装PDF插件，则弹出提示框
     *
     * @param context
     *            Context对象
     * @param path
     *            pdf路径
     */
    public static void openPdf(Context context, String path,int position) {
        // With the plugin present, the path goes to PDFMainActivity in the PATH extra; otherwise a
        // PluginDownloadDialog is shown on the activity's fragment manager.
        if (PluginUtils.isPdfPluginInstalled()) {
            Intent intent = new Intent(context, PDFMainActivity.class);
            intent.putExtra("PATH", path);
            context.startActivity(intent);
        } else {
            PluginDownloadDialog pdfPluginDownloadDialog = new PluginDownloadDialog("0203");
            pdfPluginDownloadDialog.show(((CMActivity) context).getSupportFragmentManager(), "dialog");
        }
    }

    /**
     * 使用Office插件打开office文件，如果没有安装Office插件，则弹出提示框
     *
     * @param context
     *            Context对象
     * @param path
     *            office路径
     */
    public static void openOffice(Context context, String path,int position) {

        if (PluginUtils.isOfficeInstalled(context)) {
            // Reading starts at page 1 unless a stored record for this exact path has a page above
            // 1: a stored 0 or 1 still opens at 1, while a stored 5 opens at 5.
            int pagePostion = 1;  //文件打开位置恢复
            DownloadDao downloadDao = new DownloadDao(context);
            // sqlEscapeString quotes the path so an apostrophe in a file name keeps the selection
            // valid; only the first matching row is used.
            List<DownloadData> dataList = downloadDao.queryDownloadList("path=" + DatabaseUtils.sqlEscapeString(path), null, null);
            if(dataList != null && dataList.size()>0){
                DownloadData data = dataList.get(0);
                pagePostion = data.page >1 ? data.page : 1;
            }
            // The Office reader is started by explicit class name, with the start page, night
            // setting, first-run flag and path as extras.
            Intent fileIntent = new Intent();
            fileIntent.setClassName("com.ophone.reader.office",
                    "com.beldetix.client.office.OfficeReader");
            fileIntent.putExtra("POSITION", pagePostion);
            fileIntent.putExtra("BRIGHT", ReaderPreferences.getSettingNight());
            fileIntent.putExtra("FIRSTINREADER", ReaderPreferences.isFirstInReader());
            fileIntent.putExtra("PATH", path);
            context.startActivity(fileIntent);
        } else {
            PluginDownloadDialog dialog = new PluginDownloadDialog("0204");
            dialog.show(((CMActivity)context).getSupportFragmentManager(),"dialog");

        }
    }

    /**
     * 判断SD卡是否存在
     *
     * @return 存在：true 不存在：false
     */
    public static boolean isSdCardMounted() {
        boolean flag = false;
        // Only MEDIA_MOUNTED counts; a read-only mount and every other state give false.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            flag = true;
        }
        return flag;
    }

    /**
     * 获得文件路径
     *
     * @param file
     *            文件对象
     * @return 文件路径
     */
    public static String getFilePath(File file) {
        String path = "";
        if (file != null && file.exists()) {
            // A null file and a missing file both give "", so callers can't tell them apart from
            // the result.
            path = file.getAbsolutePath();
        }
        return path;
    }

    /**
     * 保存到数据库
     *
     * @param file
     *            文件对象
     * @param context
     *            context对象
     */
    public static boolean saveToDatabase(File file, Context context) {
        boolean flag = false;
        if (file != null && file.exists()) {
            try {
                // 保存到本地文件表中
                DownloadData downloadData = new DownloadData();
                downloadData.baseName = getBaseName(file);
                downloadData.displayName = downloadData.baseName;
                downloadData.fileSize = String.valueOf(file.length());
                downloadData.filePath = getFilePath(file);
                downloadData.downloadState = DownloadState.DOWNLOAD_FINISH
                        .ordinal();
                downloadData.fileType = getFileExtension(file);
                downloadData.coverPath = PageDataProvider.extractCoverPath(downloadData.filePath);
                AppLogger.debug("LocalFileUtil", "cover image path=" + downloadData.coverPath);
                DatabaseHelper databaseHelper = new DatabaseHelper(context);
                databaseHelper.insert(downloadData);
                // true is only reached after the insert returns; any exception while building or
                // inserting is logged with a module error code and leaves the result false.
                flag = true;
            } catch (Exception e) {
                e.printStackTrace();
                String exceptionCode = ModuleCodes.moduleCode01
                        + (ModuleCodes.errorBase1 + 8);
                TrackLogger.getInstance().error(context, new ErrorInfo("System", exceptionCode, null), null, e);
            }
        }
        return flag;
    }

    /**
     * 从数据库中删除记录
     *
     * @param file
     *            文件对象
     * @param context
     *            Context对象
     * @return true：成功 false：失败
     */
    public static boolean deleteFromDatabase(File file, Context context) {
        boolean flag = false;
        if (file != null && file.exists()) {
            // Rows are matched on the path column against the absolute path, passed as a bound
            // argument.
            String folder = getFilePath(file);
            String selection = "path" + "=?";
            DatabaseHelper databaseHelper = new DatabaseHelper(context);
            databaseHelper.delete(selection, new String[] { folder });
            // The result depends only on the file existing, so a record whose file was already
            // deleted from disk is left untouched and false comes back.
            flag = true;
        }
        return flag;
    }

    /**
     * 获取文件夹下文件个数
     *
     * @param file
     *            文件对像
     * @return 文件夹下文件个数
     */
    public static int countChildren(File file) {
        int num = 0;
        if (file != null) {
            // Counts every direct entry, files and folders alike, without filtering by format;
            // listFiles returns null for a non-directory or on an I/O error, which gives 0.
            File[] children = file.listFiles();
            if (children != null) {
                num = children.length;
            }
        }
        return num;
    }

    /**
     * 判断文件是否支持格式
     *
     * @param file
     *            文件对象
     * @return true：支持 false：不支持
     */
    public static boolean isSupportedFile(File file) {
        // Same extension rules as isSupportedType, but the extension comes from getFileExtension,
        // so folders and missing files are never supported.
        boolean flag = false;
        if (file != null && file.exists()) {
            String extension = getFileExtension(file);
            for (int i = 0; i < OFFICE_TYPES.length; i++) {
                if ("txt".equals(extension) || "epub".equals(extension)
                        || "umd".equals(extension) || "pdf".equals(extension)
                        || OFFICE_TYPES[i].equals(extension)) {
                    flag = true;
                }
            }
        }
        return flag;
    }

    /**
     * 把文件大小转化为K M G表现形式的文件大小
     *
     * @param file
     *            文件对象
     */
    public static String formatFileSize(File file) {
        // Uses the largest unit the length reaches, dividing by 1024 per step with two decimals:
        // 512 bytes gives "0.50K", 1048576 gives "1.00M" and 1536000 gives "1.46M". The decimal
        // separator follows the default locale, and 1024*1024*1024 still fits in an int.
        String size = "0.00K";
        if (file != null && file.exists()) {
            DecimalFormat df = new DecimalFormat("0.00");
            long length = file.length();
            if (length < 1024 * 1024) {
                size = df.format(length / (double) 1024) + "K";
            } else if (length < 1024 * 1024 * 1024) {
                size = df.format(length / (double) (1024 * 1024)) + "M";
            } else {
                size = df.format(length / (double) (1024 * 1024 * 1024)) + "G";
            }
        }
        return size;
    }
}
