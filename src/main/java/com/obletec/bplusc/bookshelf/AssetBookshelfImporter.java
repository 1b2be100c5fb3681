/*
 * Seeds the shelf with preset books bundled as app assets. importDefaults calls importFromAssets
 * once for each of two asset directories, each holding a text file with one JSON object plus
 * candidate cover images. importFromAssets reads that file, turns it into a BookmarkItem with
 * parseBookJson, and stops if existsInDatabase finds the content id in the book provider.
 * Otherwise it picks a cover asset, saves the bookmark through saveIfAbsent and copies the cover
 * to a local file. The chosen image name, extension and target path live in instance fields that
 * are set and read within one importFromAssets call.
 */
package com.obletec.bplusc.bookshelf;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obletec.bplusc.database.BookProvider;
import com.obletec.bplusc.database.ShelfBookmarkDb;
import com.obletec.bplusc.database.model.BookmarkItem;
import com.obletec.bplusc.logging.BookColumns;
import com.obletec.bplusc.logging.StorageUtils;
import com.obletec.bplusc.preferences.ReaderPreferences;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class AssetBookshelfImporter {
    
    private Context context;
    private String hotDir;
    
    private String comicDir;
    
    private String hotFileName;
    
    private String comicFileName;
    
    /**
     * These three carry the result of the cover search and the target path between the steps of
     * one importFromAssets call.
     */
    private String imagePath;
    private String imageAssetName;
    private String imageExtension;
    
    /**
     * Both are constant variables, so they can serve as case labels in importFromAssets' switch.
     * Any other type leaves the image list as a single empty name, which never ends in png or jpg,
     * so no cover is chosen.
     */
    private final int hotType = 1;
    private final int comicType = 2;
    
    public AssetBookshelfImporter(Context c) {
        context = c;
        hotDir = "hotbook";
        comicDir = "comic";
        hotFileName = "hotbookmark.txt";
        comicFileName = "comic.txt";
    }
    
    /**
     * Checks the shelf database first, so a bookmark whose content id is already on the shelf is
     * not saved a second time.
     */
    private void saveIfAbsent(BookmarkItem bookmark){
        ShelfBookmarkDb db = ShelfBookmarkDb.getInstance(context);
        if(!db.isOnShelf(bookmark.contentId)){
            db.saveBookmark(bookmark);
        }
    }
    
    /**
     * True only when the provider returns a row whose column at index 5 equals contentId, and only
     * the first row is compared. A null cursor or an empty result gives false.
     */
    private boolean existsInDatabase(String contentId){
        ContentResolver contentResolver = context.getContentResolver();
        String selection = "content_id=?";
        Cursor cursor = contentResolver.query(BookProvider.contentUri, BookColumns.projection, selection,
                new String[] { String.valueOf(contentId) }, null);
        if(cursor != null){
            if(cursor.getCount() == 0){ // new books
                cursor.close();
                return false; 
            }
            String existedId = null;
            if(cursor.moveToNext()){
                existedId = cursor.getString(5);
            }
            cursor.close();
            if(existedId != null && existedId.equals(contentId)){
                return true;
            }
        }
        return false;
    }
    
    /**
     * Fills content id, name, type and chapter id from the JSON and fixes source at 1. On
     * JSONException the partly filled item is returned. A missing or non-numeric content_type
     * makes Integer.parseInt throw NumberFormatException, which is not caught here and reaches the
     * catch-all in importFromAssets.
     */
    private BookmarkItem parseBookJson(String booksJson){
        BookmarkItem result = new BookmarkItem();
        
        try {
            JSONObject jo;
            booksJson.trim();
            jo = new JSONObject(booksJson);
            result.contentId = jo.optString("content_id");
            result.contentName = jo.optString("content_name");
            result.contentType = Integer.parseInt(jo.optString("content_type"));
            result.source = 1;
            result.chapter.chapterId = jo.optString("chapter_id");
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * 
     * Imports the preset bookmarks from the assets.
     */
    public void importDefaults() {

        // Each preset is skipped when a file already exists at the relative path built from its
        // directory and file name, e.g. hotbook/hotbookmark.txt.
        if(!new File(hotDir + '/' + hotFileName).exists()){
            importFromAssets( hotDir + '/' + hotFileName, hotType);
        }
        
        if(!new File(comicDir + '/' + comicFileName).exists()){
            importFromAssets( comicDir + '/' + comicFileName, comicType);
        }
        
        // The preset flag is cleared whether or not either import ran or succeeded, since
        // importFromAssets swallows its own errors.
        ReaderPreferences.setSavePresetbookInfo(false);
    }

    public void importFromAssets(String fileName, int type) {
            String booksJson = null;
            AssetManager assetManager = context.getResources().getAssets();
            
        try {
            InputStream is=assetManager.open(fileName);
            InputStreamReader inputStreamReader=new InputStreamReader(is);
            BufferedReader streamReader = new BufferedReader(inputStreamReader);
            StringBuilder responseStrBuilder = new StringBuilder();

            String line;
            // Every line is joined with a trailing newline, so the whole file reaches the JSON
            // parser as one string.
            while((line =streamReader.readLine()) != null){
                responseStrBuilder.append(line);
                responseStrBuilder.append("\n");
            }

            booksJson = responseStrBuilder.toString();
            
            is.close();
            inputStreamReader.close();
            
            BookmarkItem result = this.parseBookJson(booksJson);
            
            // An id already present in the provider ends the import here: no bookmark is saved and
            // no image is written.
            if(!existsInDatabase(result.contentId)){
                  // get image names
                String[] imagesList = new String[]{""};
                switch(type){
                case hotType: 
                        // list returns bare file names; the directory is joined back on later when
                        // the chosen image is opened.
                        imagesList = assetManager.list(hotDir);
                        break;
                case comicType:
                        imagesList = assetManager.list(comicDir);
                        break;
                default:
                        break;
                }
                // Takes the first png or jpg whose name contains the content id. An empty id is
                // contained in every name. The matched values are fields and are cleared
                // before each search.
                imageAssetName = null;
                imageExtension = null;
                for(String name : imagesList){
                    if(name.contains(result.contentId)){
                        if(name.endsWith("png")){
                            imageExtension = "png";
                            imageAssetName = name;
                            break;
                        } else if(name.endsWith("jpg")){
                            imageExtension = "jpg";
                            imageAssetName = name;
                            break;
                        }
                    }
                }
                
                // parseBookJson never sets path, so this branch depends only on the value a new
                // BookmarkItem carries. With a matched asset, the local path ends in bak_image and
                // is joined to the name without a separator, so 42.png gives bak_image42.png.
                // result.path takes that value before saving, so the stored bookmark points at the
                // copy.
                if(result.path != null && result.path.startsWith("http")){ // get Images paths
                    imagePath = "/sdcard/Reader_examplereader/Images/" + StorageUtils.getImageFileName(result.path);
                } else if (imageAssetName != null){
                    imagePath = "/data/data/com.examplereader.client" + "/bak_image" + imageAssetName;
                    result.path = imagePath;
                }
                
                // save the bookmark
                saveIfAbsent(result);
            } else{
                return;
            }
            
            // write image files
            if(imageAssetName != null){
                File imageFile = new File(result.path);
                if(!imageFile.exists()){
                    Bitmap bm = null;
                    InputStream imageIs;
                    if(type == hotType){
                        imageIs = assetManager.open(hotDir + '/' + imageAssetName);
                    }else {
                        imageIs = assetManager.open(comicDir + '/' + imageAssetName);    
                    }
                    try {
                        // The asset stream is closed even if decoding throws.
                        bm = BitmapFactory.decodeStream(imageIs);
                    } finally {
                        imageIs.close();
                    }
                    
                    FileOutputStream fout = new FileOutputStream(imageFile);
                    
                    try {
                    // If decoding returned null, the output file has still been created by
                    // FileOutputStream but is left empty. Quality 100 matters only for JPEG, since
                    // PNG is lossless and ignores it.
                    if(bm != null){
                        if(imageExtension == "png") {
                            bm.compress(Bitmap.CompressFormat.PNG, 100, fout);
                        } else if(imageExtension == "jpg"){
                            bm.compress(Bitmap.CompressFormat.JPEG, 100, fout);
                        }
                         // Frees the bitmap's pixel memory once it has been written out.
                         bm.recycle();
                     }
                    } finally {
                        fout.close();
                    }
                }
            }
        } catch (Exception e) {
        }
    }
    
}
