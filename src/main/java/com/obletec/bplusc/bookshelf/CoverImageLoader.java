package com.obletec.bplusc.bookshelf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.download.HttpStorageUtils;
import com.obletec.bplusc.httpservice.constant.DownloadAction;
import com.obletec.bplusc.logging.FileUtils;
import com.obletec.bplusc.logging.StorageUtils;
import com.obletec.bplusc.logging.StringUtils;
import com.obletec.bplusc.presenter.DownloadContentPresenter;

/**
 * Downloads cover images that are not stored locally yet
 */
public class CoverImageLoader
{
    /** The handler for message context */
    private Handler messageHandler = new CoverImageHandler(this);
    
    /** the image storage directory in sd card */
    private String sdcardImageDir = "/sdcard/Reader_beldetix/Images/";

    /** the image storage directory in data */
    private String dataImageDir = "/data/data/com.beldetix.client/Reader_beldetix/Images/";
    
    private String backupImageDir = "/data/data/com.beldetix.client/bak_image/";
    
	/**
     * send broadcast
     */
    final void sendUpdateBroadcast() {
    	// Without a stored application context there is nothing to send the broadcast from, so
    	// nothing is sent.
    	if (HttpStorageUtils.getContext() != null) {
    		Intent intent = new Intent("action_localbookshelf_update_imagecom.beldetix.client");
    		HttpStorageUtils.getContext().sendBroadcast(intent);
    	}
    }

    /**
     * async download image
     * @param book
     */
    public void loadCover(DownloadData book) {
    	String localImageUrl = null;
	    // The file name in each storage directory comes from the URL through StorageUtils, so one
	    // URL maps to the same name in every directory.
	    if (!StringUtils.isEmpty(book.coverUrl)) {
				// http
				if (book.coverUrl.startsWith("http://")) {
					// sd 卡中的路径
					String sdcard_path = sdcardImageDir + StorageUtils.getImageFileName(book.coverUrl);
					// data 目录中的路径
					String data_path = dataImageDir + StorageUtils.getImageFileName(book.coverUrl);
					// 备份数据
					String backupPath = backupImageDir+StorageUtils.getImageFileName(book.coverUrl);
					// Checks the SD card first, then app data, then the backup directory. The
					// first one found stops any download.
					if (FileUtils.fileExists(sdcard_path)) {
						localImageUrl = sdcard_path;
					} else if(FileUtils.fileExists(data_path)){
						localImageUrl = data_path;
					}else if(FileUtils.fileExists(backupPath)){
				        localImageUrl = backupPath;
				    }
					
					if (localImageUrl == null) {
						// 如果URL路径为空，不需要下载
						if (book.coverUrl != null) {
							String urlPath = Uri.parse(book.coverUrl).getPath();
							// A URL with no path part is skipped, because it names no image file.
							if (null == urlPath || (null != urlPath && ("".equals(urlPath)))) {
								return;
							}
						}
						// The download runs in the background; its reply goes to messageHandler,
						// which triggers the update broadcast.
						DownloadContentPresenter contentPresenter = new DownloadContentPresenter(
								HttpStorageUtils.getContext(), messageHandler,
								DownloadAction.DOWNLOAD_IMAGE_HTTP);
						Bundle args = new Bundle();
						args.putString("url", book.coverUrl);
						contentPresenter.sendWithArgs(args);
				    }
				}
        } else if(!StringUtils.isEmpty(book.fallbackCoverUrl) && book.fallbackCoverUrl.startsWith("http://")){
    	        String sdcardImageUrl = sdcardImageDir + StorageUtils.getImageFileName(book.fallbackCoverUrl);
    	        String dataImageUrl = dataImageDir + StorageUtils.getImageFileName(book.fallbackCoverUrl);
    	        // For the fallback URL the data directory is checked before the SD card, and there
    	        // is no backup directory check.
    	        if(FileUtils.fileExists(dataImageUrl)){
    	            localImageUrl = dataImageUrl;
    	        }else if(FileUtils.fileExists(sdcardImageUrl)){
    	            localImageUrl = sdcardImageUrl;
    	        }

        	    if (localImageUrl == null) {
        		    if (book.fallbackCoverUrl != null) {
    				    String urlPath = Uri.parse(book.fallbackCoverUrl).getPath();
    				    if(null == urlPath || (null != urlPath && ("".equals(urlPath)))){
    					    return;
    				    }
    			    }
        		    DownloadContentPresenter contentPresenter = new DownloadContentPresenter(HttpStorageUtils.getContext(), messageHandler, DownloadAction.DOWNLOAD_IMAGE_HTTP);
        		    Bundle args = new Bundle();
        		    args.putString("url", book.fallbackCoverUrl);
        		    contentPresenter.sendWithArgs(args);
    	        } 
		}
    }
}
