/*
 * Turns a block reply into one ContentBlockData: the header fields come from the Block or
 * BlockInfo element, and each ContentInfo element is bound onto its own AdItem.
 */
package com.obletec.bplusc.presenter.parser;

import com.obletec.bplusc.presenter.model.ResponseData;
import com.obletec.bplusc.presenter.xml.ItemBinder;
import com.obletec.bplusc.presenter.xml.ResponseItem;
import com.obletec.bplusc.reader.ui.block.ContentBlockData;
import com.obletec.bplusc.view.AdItem;

/**
 * Reads a block reply (getBlockContent): the block's id, type, title and catalog, and its
 * entries (ContentInfo elements).
 */
public class BlockInfoParser {

    private static BlockInfoParser instance;

    /**
     * Lazily creates the shared instance; synchronized so concurrent first calls get the same
     * object.
     */
    public static synchronized BlockInfoParser getInstance() {
        if (instance == null) {
            instance = new BlockInfoParser();
        }
        return instance;
    }

    /** The block; null when the reply holds none. */
    public ContentBlockData parse(ResponseData data) {
        ResponseItem block = ItemBinder.first(data, "Block", "BlockInfo");
        if (block == null) {
            return null;
        }
        ContentBlockData result = new ContentBlockData();
        // Each field accepts either spelling of its element name, as in blockID or blockId.
        result.setBlockId(block.getChildText("blockID", "blockId"));
        result.setBlockType(block.getChildText("blockType"));
        result.setBlockTitle(block.getChildText("blockTitle", "title"));
        result.setCatalogId(block.getChildText("catalogID", "catalogId"));
        // ContentInfo elements are gathered from the whole reply, not only from inside the block
        // element.
        for (ResponseItem item : ItemBinder.all(data, "ContentInfo")) {
            result.addBlockItem(ItemBinder.bind(item, new AdItem()));
        }
        return result;
    }
}
