package com.obletec.bplusc.reader.ui.block;

import com.obletec.bplusc.view.AdItem;

import java.util.ArrayList;

/**
 * One block of a store page as the server describes it: its id, type, title, the catalog it
 * belongs to and its items ({@link AdItem}).
 */
public class ContentBlockData {

    private String blockId;

    private String blockType;

    private String blockTitle;

    private String catalogId;

    private final ArrayList blockItems = new ArrayList();

    public String getBlockId() {
        return blockId;
    }

    public void setBlockId(String blockId) {
        this.blockId = blockId;
    }

    public String getBlockType() {
        return blockType;
    }

    public void setBlockType(String blockType) {
        this.blockType = blockType;
    }

    public String getBlockTitle() {
        return blockTitle;
    }

    public void setBlockTitle(String blockTitle) {
        this.blockTitle = blockTitle;
    }

    public String getCatalogId() {
        return catalogId;
    }

    public void setCatalogId(String catalogId) {
        this.catalogId = catalogId;
    }

    public ArrayList getBlockItems() {
        return blockItems;
    }

    public void addBlockItem(AdItem item) {
        blockItems.add(item);
    }
}
