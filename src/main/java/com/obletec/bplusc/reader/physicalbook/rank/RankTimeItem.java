package com.obletec.bplusc.reader.physicalbook.rank;

/**
 * A rank period a content provider offers (week, month, ...), with its id and name.
 */
class RankTimeItem {
    private final String id;
    private final String name;

    RankTimeItem(String id, String name) {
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
