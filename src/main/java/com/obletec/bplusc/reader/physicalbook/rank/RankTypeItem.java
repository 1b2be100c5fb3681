package com.obletec.bplusc.reader.physicalbook.rank;

/**
 * A rank standard a content provider offers (what the books are ranked by), with its id and name.
 */
class RankTypeItem {
    private final String id;
    private final String name;

    RankTypeItem(String id, String name) {
        this.id = id;
        this.name = name;
    }

    String getId() {
        return id;
    }

    String getName() {
        return name;
    }
}
