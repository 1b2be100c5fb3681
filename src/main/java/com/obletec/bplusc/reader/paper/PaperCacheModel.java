/*
 * Keeps a concurrent map of cached page items keyed by URL and a list of pending URLs, and deletes
 * the image files stored for them. removeUrl drops one map entry and deletes the file named from
 * that URL in the images folder; releaseAll does this for every cached item, then sweeps the
 * folder and sets both collections to null. After releaseAll, removeUrl, clearPending and a second
 * releaseAll leave the collections alone, though the folder sweep still runs.
 */
package com.obletec.bplusc.reader.paper;

import android.content.Context;

import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.logging.StorageUtils;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PaperCacheModel {

	/**
	 * the cache;
	 */
    private ConcurrentHashMap pageCache;

    /**
     * the URl list;
     */
    private LinkedList pendingUrls;
    
    /**
	 * webview context;
	 */
	private Context context;
	
	public PaperCacheModel(Context context) {
		this.pageCache = new ConcurrentHashMap();
		this.pendingUrls = new LinkedList();
		this.context = context;
	}
    
	/**
	 * delete cache file;
	 * @param url
	 */
	private void deleteCachedFile(String url) {
		try {
			// The path is the images folder joined with the name StorageUtils derives from the
			// URL; a missing file is skipped and any exception is only printed.
			String path = StorageUtils.getImagesDir()
					+ StorageUtils.getImageFileName(url);
			File f = new File(path);
			if (f.exists()) {
				f.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * delete the files without an extension from the image folder;
	 */
	private void cleanStaleFiles() {
		try {
			String commonImagePath = StorageUtils.getImagesDir();
			File folder = new File(commonImagePath);
			if (folder.exists() && folder.isDirectory()) {
				File[] files = folder.listFiles();
				int length = files.length;
				if (length <= 0) {
					return;
				}
				for (int i = 0; i < length; i++) {
					String _cacheFile = files[i].getAbsolutePath();
					// The name is the text after the last slash of the absolute path.
					String _cacheFileName = _cacheFile.substring(_cacheFile
							.lastIndexOf("/") + 1);
					boolean _delete = false;
					if (_cacheFileName != null) {
						// Only names with no dot are marked; a name with any extension, image or
						// not, is never marked and so is kept.
						if (!_cacheFileName.contains(".")) {
							_delete = true;
						} else {
							if(_cacheFileName.endsWith(".png")
							|| _cacheFileName.endsWith(".jpg")
							|| _cacheFileName.endsWith(".jpeg")
							|| _cacheFileName.endsWith(".gif")
							|| _cacheFileName.endsWith(".bmp")
							){
								_delete = false;
							}
						}
					}
					if(_delete) {
						File file = new File(_cacheFile);
						if(file.exists()){
							file.delete();
							AppLogger.debug("MnPaperNewsModel", _cacheFile +" deleted success!!!");
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * release all;
	 */
    public void releaseAll() {
        if (pageCache != null) {
        	Map.Entry entry;
        	// The update step calls removeUrl for the entry just read, removing it from the map
        	// and deleting its file; a ConcurrentHashMap iterator does not throw when its map
        	// changes during the loop.
        	for (Iterator iterator = pageCache.entrySet().iterator(); iterator.hasNext(); removeUrl(((PaperItem) entry.getValue()).getUrl()))
            	entry = (Map.Entry) iterator.next();
            pageCache.clear();
            pageCache = null;
        }
        this.cleanStaleFiles();
        if (pendingUrls != null) {
            pendingUrls.clear();
            pendingUrls = null;
        }
    }
    
	/**
	 * remove cache url data;
	 * @param url
	 * @return
	 */
    public synchronized boolean removeUrl(String url) {
        boolean removed = false;
        if (url != null && !"".equals(url.trim()) && pageCache != null) {
            PaperItem removedItem = (PaperItem) pageCache.remove(url);
            deleteCachedFile(url);
            // True only when the map held an entry for the URL; the file delete is tried either
            // way.
            removed = (removedItem != null);
            AppLogger.debug("MnPaperNewsModel", "341..removeURL="+url);
        }
        return removed;
    }
    
    public void clearPending() {
        if (pendingUrls != null && !pendingUrls.isEmpty()) {
            pendingUrls.clear();
        }
    }
}
