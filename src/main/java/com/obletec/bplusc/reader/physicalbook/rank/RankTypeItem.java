package com.obletec.bplusc.reader.physicalbook.rank;

/**
 * A rank standard a content provider offers (what the books are ranked by), with its id and name.
 */
class RankTypeItem extends RankTimeItem {

    RankTypeItem(String id, String name) {
        super(id, name);
    }
}
