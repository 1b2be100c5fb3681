package com.obletec.bplusc.reader.paper;

import com.obletec.bplusc.bookfile.callback.ResponseCallback;
import com.obletec.bplusc.data.model.ArticleData;

class PaperReaderCallback  implements ResponseCallback{
	final MnPaperReader reader;
	PaperReaderCallback(MnPaperReader mnpaperReader) {
		reader = mnpaperReader;
	}

	/**
	 * Responses are ignored unless an article was requested. The image handler is made on the
	 * first response. With downloadCover set, only the cover is fetched and the article text is
	 * shown without images rewritten.
	 */
	@Override
	public void onArticleLoaded(Object data, int result) {
		if(reader.localMeb){
			if(reader.imageHandler==null){
				reader.imageHandler = new PaperImageHandler(reader.readerHost, reader.bookFileReader);
			}
			if(!reader.bakImageSaved){
				reader.imageHandler.processCoverImage((ArticleData)data, result, true);
			}else{
				reader.imageHandler.handleResult((ArticleData)data, result);
			}
		}
	}

	@Override
	public void onStatus(int what, int code, String message) {
		
	}

}
