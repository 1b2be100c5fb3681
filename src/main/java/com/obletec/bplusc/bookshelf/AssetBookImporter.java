/*
 * Copies the .meb books bundled in the app's assets into the books directory under a pre_ prefix
 * and records them as shelf entries. importPresetBooks walks the asset list. It skips a book when
 * the PREFS_ASSETS_MEBFILE_NAME preferences hold the same digit-derived ID for its path, or when
 * both its database row and its file exist. Otherwise it copies the file, reads its metadata and
 * cover through BookFileReader, and collects a DownloadData. Only after the whole list is scanned
 * does insertBooks add the rows not yet in the provider and write a preference record for each, so
 * later runs skip them. The ResponseCallback methods do nothing.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;

import com.obletec.bplusc.file.BookFileReader;
import com.obletec.bplusc.bookfile.callback.ResponseCallback;
import com.obletec.bplusc.bookfile.model.BookInfo;
import com.obletec.bplusc.database.BookProvider;
import com.obletec.bplusc.database.DatabaseHelper;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.logging.BookColumns;
import com.obletec.bplusc.logging.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;

/** 书架页面预置书信息列表类 */
public class AssetBookImporter implements ResponseCallback
{
    /**
     * Used for preferences, the content resolver, assets and DatabaseHelper for the importer's
     * whole life.
     */
    private Context context;

    /**
     * Log tag for every AppLogger call in this class.
     */
    private String presetTag = "PresetBooks";

    public AssetBookImporter(Context context)
    {
        this.context = context;
    }

    /** 保存下载成功的记录 */
    private void saveAssetRecord(DownloadData downloadData)
    {
        // The key is the book's target path and the value its content ID; isAssetRecordMatch reads
        // the same preferences file with the same key.
        SharedPreferences preferences = context.getSharedPreferences("PREFS_ASSETS_MEBFILE_NAME", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(downloadData.filePath, downloadData.contentId);
        // commit writes synchronously, so the record is stored before the next book is inserted.
        editor.commit();
    }

    /** 保存预置梦饭到数据库 */
    private void insertBooks(ArrayList<DownloadData> presetBooks)
    {
        // A null or empty list returns before any DatabaseHelper is created.
        if (null == presetBooks || presetBooks.size() == 0)
        {
            return;
        }

        DatabaseHelper dbHelper = new DatabaseHelper(context);
        for (DownloadData info : presetBooks)
        {
            // 添加信息到数据库,数据库里没有匹配的再插入
            if (!existsInDatabase(info.contentId))
            {
                // The row ID from insert replaces the loop index that importPresetBooks put in id;
                // it is narrowed to int, and update then writes the row again carrying that ID.
                long insertID = dbHelper.insert(info);
                info.id = (int) insertID;
                AppLogger.verbose(this.presetTag, "info._id = " + info.id);
                dbHelper.update(info);
                // 保存下载成功的预置下载记录
                saveAssetRecord(info);
            }
        }
    }

    /**
     * @param contentID
     * @return true--存在，false--不存在
     */
    private boolean existsInDatabase(String contentID)
    {
        AppLogger.info(presetTag, "queryDatabase");
        // Only the content ID selects rows here, appended to the selection string with no
        // selection arguments.
        Cursor c = context.getContentResolver().query(BookProvider.CONTENT_URI, BookColumns.PROJECTION, "content_id=" + contentID, null,
                null);
        // A null cursor is treated like an empty one, so the book counts as absent and will be
        // inserted.
        boolean bExists = true;
        if (c == null || c.getCount() == 0)
        {
            bExists = false;
        }
        if (c != null)
        {
            c.close();
        }
        return bExists;
    }

    /** 检查assets预置梦饭记录 */
    private boolean isAssetRecordMatch(String path, String contentID)
    {
        // A match needs a non-empty path whose stored ID is not the "-1" default and equals
        // contentID; for example, stored "123" with contentID "123" gives true, and a missing key
        // gives false.
        boolean isMatch = false;
        if (null != path && !"".equals(path))
        {
            SharedPreferences preferences = context.getSharedPreferences("PREFS_ASSETS_MEBFILE_NAME", Context.MODE_PRIVATE);
            // 取得已经下载成功的预置梦饭文件的id
            String assetsFileContentId = preferences.getString(path, "-1");
            AppLogger.info(presetTag, "161.path=" + path + ", assetsFileContentId=" + assetsFileContentId);
            if (null != assetsFileContentId && !"-1".equals(assetsFileContentId))
            {
                // 下载成功过的文件，判断记录的编号是否一致
                if (assetsFileContentId.equals(contentID))
                {
                    isMatch = true;
                }
            }
        }
        return isMatch;
    }

    /** 将assets下文件复制到书籍目录 */
    private void copyAssetToFile(String path, String assetName) throws IOException
    {
        // An open, read or write failure is thrown to importPresetBooks, whose catch ends the
        // whole loop and skips insertBooks.
        InputStream myInput = context.getAssets().open(assetName);
        FileOutputStream myOutput = null;
        try
        {
            File file = new File(path);
            // The target path sits directly under the books directory, so the directory is created
            // first or createNewFile would fail.
            File booksDir = new File(StorageUtils.getBooksDir());
            if (!booksDir.exists())
            {
                booksDir.mkdirs();
            }
            // Any earlier copy at the path is removed before the new file is created.
            if (file.exists())
            {
                file.delete();
            }
            file.createNewFile();
            myOutput = new FileOutputStream(file, false);
            byte[] buffer = new byte[1024];
            int len;
            // Copies in 1024-byte chunks until read returns -1 at the end of the asset.
            while (true)
            {
                len = myInput.read(buffer);
                if (len == -1)
                {
                    break;
                }
                myOutput.write(buffer, 0, len);
            }
            // Close the streams
            myInput.close();
            myOutput.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Every failure, runtime ones included, is rethrown as IOException so that
            // importPresetBooks' single catch handles it.
            throw new IOException(e);
        }
        finally
        {
            myInput.close();
            if (myOutput != null)
            {
                myOutput.close();
            }
        }
    }

    /** 检查数据库中是否存在预置梦饭记录 */
    private boolean hasDatabaseRecordForPath(String path, String contentID)
    {
        String contentIDInDB = null;
        AppLogger.info(presetTag, "queryDatabaseByPath");
        // The path argument is not used in the query; rows are selected by contentID alone.
        Cursor c = context.getContentResolver().query(BookProvider.CONTENT_URI, BookColumns.PROJECTION, "content_id=" + contentID, null,
                null);
        if (c != null)
        {
            if (c.getCount() == 0)
            {
                c.close();
                return false;
            }
            // Only the first row is read; column 5 of BookColumns.PROJECTION must equal contentID,
            // so a null value there gives false.
            if (c.moveToNext())
            {
                contentIDInDB = c.getString(5);
            }
            c.close();
            AppLogger.info(presetTag, "295..contentIdInDB=" + contentIDInDB);
            if (null != contentIDInDB && contentIDInDB.equals(contentID))
            {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * 如果书籍目录下不存在预置梦饭书文件，或者没有记录在数据库中，则自动加入数据库。 （1）.meb文件从assets路径直接copy到书籍目录下，文件名带有pre_前缀
     * （2）将相应信息写入数据库。 （3）保存下载成功的预置下载记录。
     */
    public void importPresetBooks()
    {
        AssetManager assets = context.getAssets();
        try
        {
            ArrayList<DownloadData> books = new ArrayList<DownloadData>();
            BookFileReader bookFileReader;
            BookInfo bookInfo;
            DownloadData downloadData;
            String fileName = null;
            String[] assetsLists = assets.list("");
            // Folder for the extracted covers, created before the loop because saveCover writes
            // into it.
            File fileDir = new File("/data/data/com.beldetix.client/bak_image");
            if (!fileDir.exists())
            {
                fileDir.mkdirs();
            }

            for (int i = 0; i < assetsLists.length; i++)
            {
                // Only names ending in .meb are handled; the pattern needs at least one character
                // before the extension.
                if (assetsLists[i].matches("^.+(\\.meb$)"))
                {
                    // 书籍路径
                    String path = StorageUtils.getBooksDir() + "pre_" + assetsLists[i];
                    // 书籍编号
                    StringBuilder contentID = new StringBuilder();
                    // The content ID is every ASCII digit (bytes 48 to 57) of the asset name, kept
                    // in order: "ab12c3.meb" gives "123", and a name with no digits gives an empty
                    // ID.
                    for (byte buff : assetsLists[i].getBytes())
                    {
                        if (buff > 47 && buff < 58)
                        {
                            contentID.append((char) buff);
                        }
                    }
                    // 检查预置书是否存在记录
                    if (!isAssetRecordMatch(path, contentID.toString()))
                    {
                        // 如果没有记录，则抓取预置书文件数据库中看是否存在预置书
                        if (!hasDatabaseRecordForPath(path, contentID.toString()))
                        {
                            // 如果数据库中没有，则需要向书籍目录中新增
                            copyAssetToFile(path, assetsLists[i]);
                        }
                        else
                        {
                            // A database row plus an existing file means the book is complete, so
                            // it is neither copied nor collected for insertion.
                            File file = new File(path);
                            // 如果数据库中有记录，查看文件是否存在
                            if (null != file && file.isFile() && file.exists())
                            {
                                continue;
                            }
                            // 如果数据库中有记录，则不存在文件，需要新增
                            copyAssetToFile(path, assetsLists[i]);
                        }
                        // Reached only after a copy; the reader parses the freshly copied file for
                        // name, author, summary, size and cover.
                        bookFileReader = new BookFileReader(path, this, this.context);
                        bookInfo = bookFileReader.readBookInfo();
                        downloadData = new DownloadData();
                        // The loop index is only a placeholder; insertBooks overwrites id with the
                        // inserted row ID.
                        downloadData.id = i;
                        downloadData.displayName = bookInfo.name + "(" + bookInfo.author + ")";
                        downloadData.state = 3;
                        // totalSize keeps the full size as a string, while downloadedSize below
                        // narrows it to int.
                        downloadData.totalSize = String.valueOf(bookFileReader.getFileSize());
                        downloadData.downloadUrl = null;
                        downloadData.contentId = contentID.toString();
                        downloadData.contentName = bookInfo.name;
                        downloadData.createTime = new Date().getTime();
                        downloadData.filePath = path;
                        downloadData.chapterId = null;
                        downloadData.downloadedSize = (int) bookFileReader.getFileSize();
                        // The cover file is named after the content ID, so the same digits always
                        // map to the same cover path.
                        fileName = "/data/data/com.beldetix.client/bak_image/pre_cover_" + downloadData.contentId;
                        bookFileReader.saveCover(fileName);
                        downloadData.coverPath = fileName;
                        downloadData.summary = bookInfo.summary;
                        downloadData.presetFlag = "1";
                        downloadData.chapterName = null;
                        downloadData.authorName = null;
                        downloadData.bigLogo = null;
                        books.add(downloadData);
                        // The reader is closed only after the cover has been saved and all its
                        // fields read.
                        bookFileReader.close();
                    }
                }
            }
            // Rows are inserted in one pass after every asset has been scanned, and preference
            // records are written only for the rows actually inserted.
            insertBooks(books);
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
        }
    }

    @Override
    public void onStatus(int errorCode, int responseCode, String response)
    {
    }

    @Override
    public void onResult(Object result, int seqNum)
    {
    }
}
