package com.obletec.bplusc.reader.paper;

import com.obletec.bplusc.data.model.ArticleData;

/**
 * The reader a paper's article is shown in, once its images have been saved locally.
 */
public interface ReaderHost {
    void showArticle(ArticleData article, String content, int pageIndex);
}
