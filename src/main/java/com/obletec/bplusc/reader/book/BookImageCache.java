/*
 * Resolves where a book's images are stored on the device and makes sure they exist there before a
 * chapter is laid out. The constructor picks the images directory from
 * StorageUtils.isPhoneStorage(), writes the bundled default image to it once, and publishes that
 * path both in the static defaultImagePath and in HtmlViewer.DefaultImagePath. processImages walks
 * a parsed document's image list and stamps each img with a cache path from buildImagePath. It
 * then either hands a missing online image to the owning BookReader or, for a local book, extracts
 * the bytes with downloadImage and fills in a missing width or height from the saved file. The
 * Context passed in must be a BookReader wherever processImages or downloadImage casts it.
 */
package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obletec.bplusc.file.BookFileReader;
import com.obletec.bplusc.logging.StorageUtils;
import com.neusoft.html.HtmlDocumentRsp;
import com.neusoft.html.HtmlViewer;
import com.neusoft.html.elements.presentation.HtmlImg;
import com.beldetix.client.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class BookImageCache {
    
    private Context context;
    /**
     * Directory prefix, ending in a slash, that every cache path is built from; it is fixed per
     * instance in the constructor.
     */
    private String imageDir = "";
    /**
     * Static, so it can be read without an instance, but every new BookImageCache overwrites it
     * with its own directory.
     */
    public static String defaultImagePath = "";

    public BookImageCache(Context context) {
        this.context = context;
        // The storage root is read only here, so every path this instance builds afterwards uses
        // the root chosen at construction.
        imageDir = StorageUtils.isPhoneStorage() ? "/data/data/com.beldetix.client/Reader_beldetix/Images/" : "/sdcard/Reader_beldetix/Images/";
        defaultImagePath = imageDir + "default.jpg";
        // The default image is written only when its file is absent, so later instances reuse it,
        // and a missing file is simply written again on the next construction.
        if (!new File(defaultImagePath).exists()) {
            saveBitmap(loadDefaultBitmap(this.context), defaultImagePath);
        }
        HtmlViewer.DefaultImagePath = defaultImagePath;
    }
    
    public static Bitmap loadDefaultBitmap(Context context) {
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.mnpaper_day_default_image);
    }

    /**
     * Names the file after imageName.hashCode(). Online images are keyed by the hash alone, while
     * local-book images are prefixed with the chapterId, so the same name in two chapters gets two
     * files. Example: directory "/x/", chapter "c7" and a name hashing to 12345 give
     * "/x/c712345.jpg" offline and "/x/12345.jpg" online; a negative hash puts a minus sign in the
     * name.
     */
    private String buildImagePath(String imageDir, String chapterId, String imageName, boolean online) {
        if (online) {
            return imageDir + imageName.hashCode() + ".jpg";
        } else {
            return imageDir + chapterId + imageName.hashCode() + ".jpg";
        }
    }

    /**
     * Writes the bitmap as PNG whatever the file extension is; the quality of 100 has no effect
     * for the lossless PNG format. Returns compress's result, or false on any exception, including
     * a null bitmap.
     */
    public static boolean saveBitmap(Bitmap bm, String path) {
        boolean isSaved = false;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(path);
            isSaved = bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            isSaved = false;
            // The stream is closed here only on failure; on success it was already closed inside
            // the try.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
        return isSaved;
    }
    
    
    /**
     * Does nothing when the document has no image list. An img without a src gets no filepath
     * attribute and nothing is extracted for it.
     */
    public void processImages(String chapterId, String dir, HtmlDocumentRsp document, boolean online, BookFileReader fileReader) {
        List<HtmlImg> imges = document.mImageList;
        if (imges != null) {
            for (HtmlImg img : imges) {
                String imageName = img.attr("src");
                String path = "";
                if (null != imageName) {
                    path = buildImagePath(imageDir, chapterId, imageName, online);
                    img.attr("filepath", path);
                }
                // In online mode nothing is fetched here; only images whose cache file is not yet
                // on disk are passed to the BookReader's addHistory.
                if (online) {
                    File imgFile = new File(path);
                    if (!imgFile.exists()) {
                        ((BookReader)context).addHistory(imageName);
                    }
                } else {
                    // Width and height are read before extraction, so only the attributes the
                    // document left out are filled in.
                    String width = img.attr("width");
                    String height = img.attr("height");
                    if (imageName != null) {
                        // Extraction must finish before the bounds decode below, which reads the
                        // same path.
                        downloadImage(imageDir, chapterId, dir, imageName, online, fileReader);
                    }
                    if ((width == null || (height == null))) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // inJustDecodeBounds reads only the image size without allocating pixels;
                        // if the file can't be decoded, outWidth and outHeight stay -1 and "-1" is
                        // written.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(path, options);
                        if (width == null) {
                            img.attr("width", "" + options.outWidth);
                        }
                        if (height == null) {
                            img.attr("height", "" + options.outHeight);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Copies the image at bookFile + imageName out of the book through fileReader and into the
     * cache, doing nothing if the cache file already exists. A null fileReader or a null byte
     * array leaves no file behind. On any exception the partly written file is deleted, so the
     * existence check won't take it for a finished image next time.
     */
    public void downloadImage(String imageDir, String chapterId, String bookFile, String imageName, boolean online, BookFileReader fileReader) {
        String path = buildImagePath(imageDir, chapterId, imageName, online);
        FileOutputStream fos = null;
        File imageFile = new File(path);
        if (!imageFile.exists()) {
            ((BookReader)context).checkMemory(true);
            try {
                byte[] b = (fileReader == null ? null : fileReader.readBytes(bookFile + imageName));
                if (b != null) {
                    // The false argument opens the file for overwrite, not for append.
                    fos = new FileOutputStream(imageFile, false);
                    fos.write(b);
                    fos.flush();
                }
            } catch (Exception e) {
                e.printStackTrace();
                imageFile.delete();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

}
