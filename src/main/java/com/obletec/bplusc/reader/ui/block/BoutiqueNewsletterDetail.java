package com.obletec.bplusc.reader.ui.block;

/**
 * The page of a boutique newsletter: the catalog page ({@link RankOtherPage}) of the newsletter's
 * catalog ("NEWS_CATALOGID_TAG"), titled "BOUTIQUE_NEWS_TAG".
 */
public class BoutiqueNewsletterDetail extends RankOtherPage {

    /** The newsletter the page was opened for. */
    String contentId;

    @Override
    protected void readExtras() {
        catalogId = getIntent().getStringExtra("NEWS_CATALOGID_TAG");
        catalogName = getIntent().getStringExtra("BOUTIQUE_NEWS_TAG");
        contentId = getIntent().getStringExtra("NEWS_CONTENTID_TAG");
    }
}
