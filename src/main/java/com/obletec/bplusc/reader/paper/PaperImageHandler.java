/*
 * Turns an article's UTF-8 bytes into HTML whose image sources point at local files, downloads
 * those images into the images folder, and hands the HTML to the ReaderHost. handleResult and
 * processCoverImage derive a base URL from the article's first resource and lead to
 * prepareArticle, which resets state through setArticle, rewrites the content, then downloads
 * every collected URL through an ImageDownloadTask calling back into downloadImage. A local image
 * name is the article id, then the URL's hashCode, then .jpg, and rewriteImages, processCoverImage
 * and downloadImage build it the same way, so rewritten sources match downloaded files.
 */
package com.obletec.bplusc.reader.paper;

import android.graphics.BitmapFactory;

import com.obletec.bplusc.file.BookFileReader;
import com.obletec.bplusc.data.model.ArticleData;
import com.obletec.bplusc.logging.StorageUtils;
import com.obletec.bplusc.reader.content.TextPatterns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PaperImageHandler {
	
    /**
     * base url of the article's images;
     */
    private String baseUrl = null;
    /**
     * articleData;
     */
    private ArticleData article = null;
  
    /**
     * image download task;
     */
    private ImageDownloadTask imageTask;
    
    /**
     * image url list;
     */
    private ArrayList imageUrls = new ArrayList();
    
    /**
     * loader
     */
    private BookFileReader fileLoader = null;
    
    private ReaderHost callback;
	public PaperImageHandler(ReaderHost callback,BookFileReader fileLoader){
		this.fileLoader = fileLoader;
		this.callback = callback;
	}
	
	/**
     * image reg;
     */
    private static Pattern imagePattern = Pattern.compile(TextPatterns.IMG_SRC_REGEX,
            Pattern.CASE_INSENSITIVE);
    
    private Matcher matcher;
	
    
    private String buildContent(){
	   	String content = null;
	   	try {
	   		content = new String(this.article.contentBytes,"utf-8");
	   	} catch (UnsupportedEncodingException e) {
	   		e.printStackTrace();
	   	}
	   	
	   	// Rewriting comes first because it fills imageUrls, which the task then walks.
	   	content = this.rewriteImages(content);
	   	if (this.imageTask == null){
	   		// The task is made once and reused; configure hands it the live imageUrls list.
	   		this.imageTask = new ImageDownloadTask(PaperImageHandler.this);
	   	}
	   	this.imageTask.configure(this.article.id,this.baseUrl,this.imageUrls);
	   	this.imageTask.downloadAll();
	   	return content;
    }
    
    /**
     * points the image sources of the content at the local image files;
     */
    private String rewriteImages(String content){
    	
    	BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		
		boolean found = false;
		StringBuilder newBuffer = new StringBuilder();
		String imagesDir = StorageUtils.getImagesDir();
		this.matcher = imagePattern.matcher(content);
		int index = 0;
		while (this.matcher.find()) {
			found = true;
			String originalStr = matcher.group();
			String imgUrl = matcher.group(1).trim();
			int imageStartPos = matcher.start();
            int imageEndPos = matcher.end();
            newBuffer.append(content.subSequence(index, imageStartPos));
			if (imgUrl != null) {
				this.imageUrls.add(imgUrl);
				String fileName = this.article.id + imgUrl.hashCode()
						+ ".jpg";
				String path = "file://"
						+ imagesDir + fileName;
				originalStr = originalStr.replace(imgUrl, path);
			}
			newBuffer.append(originalStr);
			index = imageEndPos;
		}
		// With no match the original string is returned as is; with matches, the text after the
		// last one is appended.
		if (found) {
			int contentLen = content.length();
			if (index < contentLen) {
				newBuffer.append(content.substring(index));
			}
			content = newBuffer.toString();
		}
		
		return content;
	}
    
    private void loadArticle(ArticleData articleData, String baseUrl) {
    	this.prepareArticle(articleData, baseUrl);
    }
    
    public void handleResult(ArticleData article, int result) {
		String url = null;
		if (article != null) {
			try {
				url = article.resources.isEmpty() ? "" : article.resources.elementAt(0).url;
				url = url.substring(0, url.lastIndexOf("/") + 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Results 1000, 1999 and 2001 all load the article the same way; any other result
			// shows nothing.
			if (1000 == result) {
				this.loadArticle(article, url);
			} else if (1999 == result) {
				this.loadArticle(article, url);
			} else if (2001 == result) {
				this.loadArticle(article, url);
			}
		}
	} 
    
    /**
     * The cover is fetched first (an article with no files beside its text has none); the article
     * is then shown as handleResult shows it, its image sources pointed at local files.
     */
    public void processCoverImage(ArticleData article, int result,
			boolean isDownCover) {
		if (article != null) {
			try {
				String coverImg = article.coverUrl;
				// Cover work needs a non-empty cover URL and at least one resource; otherwise only
				// handleResult runs.
				if (coverImg != null && !"".equalsIgnoreCase(coverImg) && !article.resources.isEmpty()) {
					String url = article.resources.elementAt(0).url;
					String baseUrl = url.substring(0, url.lastIndexOf("/") + 1);
					this.setArticle(article, baseUrl, 1000);
					if (this.imageTask == null){
						imageTask = new ImageDownloadTask(PaperImageHandler.this);
					}
					// setArticle has just cleared imageUrls, so only the cover is downloaded here;
					// coverUrl is then pointed at the local file.
					this.imageUrls.add(coverImg);
					this.imageTask.configure(article.id, this.baseUrl, this.imageUrls);
					this.imageTask.downloadAll();
					
					String fileName = this.article.id + coverImg.hashCode() + ".jpg";
					String path = "file://" + StorageUtils.getImagesDir() + fileName;
					article.coverUrl = path;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			handleResult(article, result);
		}
	}
    
    public void prepareArticle(ArticleData articleData,String baseUrl) {
    	this.setArticle(articleData, baseUrl,1000);
		String content = this.buildContent();
		callback.showArticle(articleData,content,PaperImageHandler.PAGE_INDEX);
    }
    /**
     * set the image data;
     * @param articleData
     * @param baseUrl
     * @param page_index
     */
    public void setArticle(ArticleData articleData,String baseUrl,int page_index){
    	this.baseUrl = baseUrl;
    	this.article = articleData;
    	// Both lists are cleared so nothing from a previous article carries over; articleData must
    	// not be null.
    	this.article.imagePaths.clear();
		this.imageUrls.clear();
    }
    
    /**
     * down load image file;
     * @param identifier file name prefix;
     * @param baseUrl base url;
     * @param imgUrl the url of image;
     */
    public void downloadImage(String identifier, String baseUrl,
			String imgUrl) {
		String fileName = identifier + imgUrl.hashCode();
		String path = StorageUtils.getImagesDir() + fileName
				+ ".jpg";
		File image = new File(path);
		// An existing file counts as downloaded and is recorded without reading again, so repeat
		// calls for one URL reuse it.
		if (image.exists()) {
			this.article.imagePaths.add(image.getAbsolutePath());
			return;
		}
		byte[] buffer = null;
		FileOutputStream fos = null;
		try {
			if (this.fileLoader != null) {
				// The source is baseUrl joined with imgUrl; with no fileLoader, or a null result,
				// nothing is written or recorded.
				buffer = this.fileLoader.readBytes(baseUrl + imgUrl);
			}
			
			if (buffer != null) {
				fos = new FileOutputStream(image, false);
				fos.write(buffer);
				fos.flush();
				this.article.imagePaths.add(image.getAbsolutePath());
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The file did not exist before this call, so a partly written one is removed.
			image.delete();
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
    private final static int PAGE_INDEX = 0;
}
