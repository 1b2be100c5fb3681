package com.obletec.bplusc.reader.physicalbook.rank;

/**
 * One book of a rank list: its content id, title, price (in hundredths), catalogue and the key of
 * its cover image (the cover's url).
 */
class RankItem {
    private final String contentId;
    private final String title;
    private final String price;
    private final String catalogId;
    private final String catalogName;
    private final String imageKey;

    RankItem(String contentId, String title, String price, String catalogId, String catalogName,
            String imageKey) {
        this.contentId = contentId;
        this.title = title;
        this.price = price;
        this.catalogId = catalogId;
        this.catalogName = catalogName;
        this.imageKey = imageKey;
    }

    String getContentId() {
        return contentId;
    }

    String getTitle() {
        return title;
    }

    String getPrice() {
        return price;
    }

    String getCatalogId() {
        return catalogId;
    }

    String getCatalogName() {
        return catalogName;
    }

    String getImageKey() {
        return imageKey;
    }
}
