package com.obletec.bplusc.reader.paper;

import com.obletec.bplusc.bookfile.callback.ResponseCallback;
import com.obletec.bplusc.data.model.ArticleData;

import java.util.ArrayList;

class PaperReaderCallback  implements ResponseCallback{
	final MnPaperReader reader;
	PaperReaderCallback(MnPaperReader mnpaperReader) {
		reader = mnpaperReader;
	}

	/**
	 * Responses are ignored unless an article was requested. The image handler is made on the
	 * first response. The articles the loading asked for (event 1000) are gathered into
	 * its list, shown once all are in; on first opening, the first article is shown over it.
	 * Before the cover is closed, the article's cover is fetched too.
	 */
	@Override
	public void onArticleLoaded(Object data, int result) {
		if(reader.localMeb){
			if(reader.imageHandler==null){
				reader.imageHandler = new PaperImageHandler(reader.readerHost, reader.bookFileReader);
			}
			if(reader.isLoading && result == 1000){
				reader.pageList.add(data);
				if(reader.pageList.size() == reader.articleCount){
					boolean opening = !reader.contentRendered;
					reader.renderPaperList((ArrayList) reader.pageList, "file:///android_asset/");
					if(opening){
						reader.imageHandler.processCoverImage((ArticleData) reader.pageList.get(0), result, true);
					}
				}
			}else if(!reader.coverClosed){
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
