/*
 * Keeps a file prefix, base URL and image URL list set by configure, then passes each URL to the
 * owning PaperImageHandler's downloadImage; before configure, downloadAll does nothing.
 */
package com.obletec.bplusc.reader.paper;

import java.util.ArrayList;
import java.util.Iterator;

final class ImageDownloadTask {
	ArrayList imageUrls;
	private String filePrefix;
	private String baseUrl;
	final PaperImageHandler owner;

	ImageDownloadTask(PaperImageHandler owner) {
		this.owner = owner;
	}

	public void downloadAll() {
		if (this.imageUrls != null) {
			String url;
			// The update step downloads the URL read in the body, so each entry is fetched once,
			// in list order.
			for (Iterator iterator = this.imageUrls.iterator(); iterator.hasNext(); this.owner
					.downloadImage(this.filePrefix, this.baseUrl, url))
				url = (String) iterator.next();

		}
	}

	public void configure(String filePrefix, String baseUrl,
			ArrayList imagesUrl) {
		this.filePrefix = filePrefix;
		this.baseUrl = baseUrl;
		this.imageUrls = imagesUrl;
	}
}
