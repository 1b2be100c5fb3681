/*
 * Turns a catalog reply into block views. parseBlocks walks the block nodes into ContentBlockData
 * objects, and createBlockView picks a view class from each block's type. createBlockViews joins
 * the two steps and, for each view, asks DownloadContentPresenter for item pictures on the given
 * handler. The navigation ids and the handler are fixed per factory; refreshAction is only stored
 * and handed back.
 */
package com.obletec.bplusc.reader.ui.block;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.obletec.bplusc.httpservice.constant.DownloadAction;
import com.obletec.bplusc.presenter.DownloadContentPresenter;
import com.obletec.bplusc.presenter.model.ResponseData;
import com.obletec.bplusc.presenter.xml.ResponseItem;
import com.obletec.bplusc.view.AdItem;
import com.obletec.bplusc.view.BaseView;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Builds the blocks of a store page from the catalog reply (getCatalogInfo):
 * Response.GetCatalogInfoRsp.BlockList.Block, each with blockId, blockType, blockTitle, catalogId
 * and ItemList.Item (name, contentId, catalogId, imageUrl, url, newestNewsletter). The block type
 * picks the block: "search", "image", "imageList", "gallery", "catalog" (a list of newsletter
 * catalogs), "grid"; any other type lists its items with their pictures. The items' pictures are
 * fetched for the page's handler, which passes them on to the blocks.
 */
public class BlockViewFactory {

    /**
     * parseBlocks makes one block for each node the reply returns at this dotted path.
     */
    static final String BLOCK_PATH = "Response.GetCatalogInfoRsp.BlockList.Block";

    private final Activity activity;

    private final ResponseData response;

    /**
     * Handed to catalog blocks.
     */
    private final String topNavigationId;

    /**
     * Handed to the search block, which gets "0" when this is null.
     */
    private final String channelNavigationId;

    private final String refreshAction;

    /**
     * May be null; then no pictures are requested.
     */
    private final Handler handler;

    public BlockViewFactory(Activity activity, ResponseData response, String topNavigationId,
            String channelNavigationId, String refreshAction, Handler handler) {
        this.activity = activity;
        this.response = response;
        this.topNavigationId = topNavigationId;
        this.channelNavigationId = channelNavigationId;
        this.refreshAction = refreshAction;
        this.handler = handler;
    }

    /** The blocks the reply describes, in its order; with refresh their pictures are fetched again. */
    public ArrayList createBlockViews(String pageName, Boolean refresh) {
        ArrayList views = new ArrayList();
        ArrayList blocks = parseBlocks(response);
        for (Iterator it = blocks.iterator(); it.hasNext();) {
            ContentBlockData data = (ContentBlockData) it.next();
            BaseView view = createBlockView(data);
            if (view != null) {
                views.add(view);
                // A null refresh counts as false, so only pictures not yet held are fetched.
                fetchImages(data, refresh != null && refresh.booleanValue());
            }
        }
        return views;
    }

    /** The blocks of the reply, each with its items. */
    public static ArrayList parseBlocks(ResponseData response) {
        ArrayList blocks = new ArrayList();
        // An absent reply, or one with no block nodes, gives an empty list rather than null, so
        // callers can iterate without checks.
        if (response == null) {
            return blocks;
        }
        ArrayList nodes = response.getNodeList(BLOCK_PATH);
        if (nodes == null) {
            return blocks;
        }
        for (Iterator it = nodes.iterator(); it.hasNext();) {
            ResponseItem node = (ResponseItem) it.next();
            ContentBlockData data = new ContentBlockData();
            data.setBlockId(text(node, "blockId"));
            data.setBlockType(text(node, "blockType"));
            data.setBlockTitle(text(node, "blockTitle"));
            data.setCatalogId(text(node, "catalogId"));
            // Only the first ItemList is read. A block without one is still added, with no items.
            ArrayList lists = node.getChildNodes("ItemList");
            if (lists != null && !lists.isEmpty()) {
                ArrayList items = ((ResponseItem) lists.get(0)).getChildNodes("Item");
                if (items != null) {
                    for (Iterator i = items.iterator(); i.hasNext();) {
                        ResponseItem itemNode = (ResponseItem) i.next();
                        AdItem item = new AdItem();
                        item.name = text(itemNode, "name");
                        item.contentId = text(itemNode, "contentId");
                        item.catalogId = text(itemNode, "catalogId");
                        item.imageUrl = text(itemNode, "imageUrl");
                        item.url = text(itemNode, "url");
                        item.newestNewsletter = text(itemNode, "newestNewsletter");
                        data.addBlockItem(item);
                    }
                }
            }
            blocks.add(data);
        }
        return blocks;
    }

    /**
     * Text of the first child with this name, or null when there is none; later children of the
     * same name are ignored.
     */
    private static String text(ResponseItem node, String name) {
        ArrayList children = node.getChildNodes(name);
        return children == null || children.isEmpty() ? null : ((ResponseItem) children.get(0)).getText();
    }

    BaseView createBlockView(ContentBlockData data) {
        // A missing type becomes empty, matches no case and gets the default list block. Matching
        // ignores case, so "IMAGELIST" picks ImageListBlockView.
        String type = data.getBlockType() != null ? data.getBlockType() : "";
        String title = data.getBlockTitle();
        ArrayList items = data.getBlockItems();
        if ("search".equalsIgnoreCase(type)) {
            return new SearchBlockView(activity, channelNavigationId != null ? channelNavigationId : "0", "BlockView");
        } else if ("image".equalsIgnoreCase(type)) {
            return new ImageBlockView(activity, title, items);
        } else if ("imageList".equalsIgnoreCase(type)) {
            return new ImageListBlockView(activity, title, items);
        } else if ("gallery".equalsIgnoreCase(type)) {
            return new ImageAdapter(activity, title, items);
        } else if ("catalog".equalsIgnoreCase(type)) {
            // The catalog block alone also takes the block's catalogId and the top navigation id,
            // and its list height is set before it is returned.
            CatalogListBlock block = new CatalogListBlock(activity, title, items, data.getCatalogId(), false,
                    topNavigationId, 0);
            block.updateListHeight();
            return block;
        } else if ("grid".equalsIgnoreCase(type)) {
            return new ImageUriLoaderC(activity, title, items);
        }
        // Any type not named above, including the empty one, lists its items with pictures.
        return new ImageUriLoaderA(activity, title, items);
    }

    /** Asks for the pictures of the block's items; each arrives on the page's handler. */
    private void fetchImages(ContentBlockData data, boolean refresh) {
        // Without a handler no reply could be delivered, so nothing is sent.
        if (handler == null) {
            return;
        }
        for (Iterator it = data.getBlockItems().iterator(); it.hasNext();) {
            AdItem item = (AdItem) it.next();
            // An item with no URL is never requested. With refresh false, a URL whose picture
            // ImageLoadingBlock already holds is skipped; with refresh true, the same URL is
            // downloaded again.
            if (item.imageUrl == null || item.imageUrl.length() == 0
                    || (!refresh && ImageLoadingBlock.imageOf(item.imageUrl) != null)) {
                continue;
            }
            Bundle args = new Bundle();
            args.putString("url", item.imageUrl);
            // One presenter and one request per picture, with the URL under the "url" key.
            new DownloadContentPresenter(activity, handler, DownloadAction.DOWNLOAD_IMAGE_HTTP).sendWithArgs(args);
        }
    }

    public String getRefreshAction() {
        return refreshAction;
    }
}
