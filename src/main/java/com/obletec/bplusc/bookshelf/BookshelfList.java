/*
 * Builds the ordered list of cells a bookshelf grid shows, and rebuilds it from storage on each
 * reload(). Bookmark entries come first after a top spacer, and itemsById indexes them by
 * contentId. groupIntoFolders then merges root and cloud books, puts each into its folder when
 * folderId matches a known folder, and otherwise appends it as a loose item or uses it to update
 * the matching bookmark entry. Folders go before loose items, and both follow the
 * ReaderPreferences sort type, where 1 means by time and anything else means by name. A bottom
 * spacer and invisible placeholders finish the list.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;

import com.obletec.bplusc.bookshelf.folder.FolderItem;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.database.model.FolderInfo;
import com.obletec.bplusc.httpservice.constant.DownloadState;
import com.obletec.bplusc.logging.StringUtils;
import com.obletec.bplusc.preferences.ReaderPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BookshelfList {

    /**
     * Grid cells in display order; reload clears and refills them and returns this same list
     * object.
     */
    private List items;
    /**
     * Bookmark entries keyed by book contentId. addLocalItems fills it, and loadLocalItems and
     * groupIntoFolders read it to spot books already listed.
     */
    private Map itemsById;
    /**
     * Maps folder id to FolderItem; rebuilt on each groupIntoFolders call.
     */
    private Map folderMap;

    private BookshelfManager dao;
    private Context context;
    /**
     * Lower bound on the cell count; the constructor replaces the 9 with the grid's column count.
     */
    private int minSize = 9;

    /**
     * Number of books appended as loose items since reload last set it to 0.
     */
    private int looseCount;
    
    private CoverImageLoader entityCache;

    private Comparator folderNameComparator = new FolderNameComparator(this);
    private Comparator folderTimeComparator = new FolderTimeComparator(this);

    private Comparator itemNameComparator = new ItemNameComparator(this);
    private Comparator itemTimeComparator = new ItemTimeComparator(this);

    public BookshelfList(Context context) {
        itemsById = new HashMap();
        this.context = context;
        items = new ArrayList();
        minSize = new BookShelfGridMetrics(this.context).getColumnCount();
        entityCache = new CoverImageLoader();
    }
    
    private void cacheEntity(DownloadData book) {
    	entityCache.loadCover(book);
    }

    /**
     * Walks backwards so removing an entry does not shift the entries still to be checked. A
     * failed delete in storage is ignored, and the folder still leaves the list.
     */
    private void removeEmptyFolders(List folders) {
        for (int i = folders.size() - 1; i >= 0; i--) {
            FolderItem folder = (FolderItem) folders.get(i);
            if (folder.books.size() == 0) {
                try {
                    getDao().deleteFolderItems(folder.folder.id);
                } catch (Exception e) {
                }
                folders.remove(folder);
            }
        }

    }

    private void addTopSpacer() {
        BaseShelfItem topSpacer = new BaseShelfItem();
        topSpacer.itemType = BaseShelfItem.TYPE_TOP_SPACER;
        topSpacer.visible = true;
        items.add(topSpacer);
    }

    /**
     * Adds each bookmark as a type 1 cell straight into items, right after the top spacer. It
     * reads the dao field directly, so it relies on reload having called getDao first. With a
     * repeated contentId both cells are added, but the map keeps the later one.
     */
    private void addLocalItems() {
        itemsById.clear();
        List bookmarks = dao.loadBookmarks();
        if (bookmarks != null && bookmarks.size() > 0) {
            int size = bookmarks.size();
            for (int i = 0; i < size; i++) {
                ShelfItem item = new ShelfItem();
                item.type = 1;
                DownloadData book = (DownloadData) bookmarks.get(i);
                item.book = book;
                items.add(item);
                itemsById.put(book.contentId, item);
                cacheEntity(book);
            }
        }
    }

    /**
     * Root books are added before cloud books. Collections.sort is stable, so items that compare
     * equal keep that order.
     */
    private List loadAllItems() {
        List list = new ArrayList();
        list.addAll(loadLocalItems());
        list.addAll(loadCloudItems());

        // sort type 1 sorts by time, anything else by name
        if (ReaderPreferences.getLocalBookSortType() == 1) {
			Collections.sort(list, itemTimeComparator);
		} else {
			Collections.sort(list, itemNameComparator);
		}

        return list;
    }

    private List loadLocalItems() {
        List list = new ArrayList();
        List localItems = getDao().loadRootItems();
        if (localItems != null && localItems.size() > 0) {
            int size = localItems.size();
            for (int i = 0; i < size; i++) {
                DownloadData book = (DownloadData) localItems.get(i);
                // Skips a book already shown as a bookmark cell unless it has a folderId, so that
                // it can still be grouped into its folder.
                if (!itemsById.containsKey(book.contentId) || !StringUtils.isEmpty(book.folderId)) {
                    ShelfItem item = new ShelfItem();
                    item.type = 2;
                    item.book = book;
                    list.add(item);
                    cacheEntity(book);
                }
            }
        }
        return list;
    }

    private List loadCloudItems() {
        List list = new ArrayList();
        int sortType = ReaderPreferences.getLocalBookSortType();
        // dao is already set here because loadLocalItems went through getDao first; the sort type
        // is also passed to the query.
        List cloudItems = dao.listItemsByType(sortType);
        if (cloudItems != null && cloudItems.size() > 0) {
            int size = cloudItems.size();
            for (int i = 0; i < size; i++) {
                ShelfItem item = new ShelfItem();
                DownloadData book = (DownloadData) cloudItems.get(i);
                // Supported file types become type 4. The rest become type 3, and only these cloud
                // items have their cover loaded here.
                if (LocalFileUtil.isSupportedType(book.fileType)) {
                    item.type = 4;
                } else {
                    item.type = 3;
                    cacheEntity(book);
                }
                item.book = book;
                list.add(item);
            }
        }
        return list;
    }

    private void addBottomSpacer() {
        BaseShelfItem bottomSpacer = new BaseShelfItem();
        bottomSpacer.visible = true;
        bottomSpacer.itemType = BaseShelfItem.TYPE_BOTTOM_SPACER;
        items.add(bottomSpacer);
    }

    // fill up the last row of three, then pad to the minimum item count
    private void padToMinimum() {
        if (items.size() % 3 == 1) {
            for (int i = 0; i < 2; i++) {
                BaseShelfItem bottomSpacer = new BaseShelfItem();
                bottomSpacer.visible = false;
                bottomSpacer.itemType = BaseShelfItem.TYPE_PLACEHOLDER;
                items.add(bottomSpacer);
            }
        } else if (items.size() % 3 == 2) {
            BaseShelfItem bottomSpacer = new BaseShelfItem();
            bottomSpacer.visible = false;
            bottomSpacer.itemType = BaseShelfItem.TYPE_PLACEHOLDER;
            items.add(bottomSpacer);
        }

        // Example: with 5 cells the step above adds one to reach 6, and with a column count of 9
        // this loop adds three more.
        while (items.size() < minSize) {
            BaseShelfItem bottomSpacer = new BaseShelfItem();
            bottomSpacer.visible = false;
            bottomSpacer.itemType = BaseShelfItem.TYPE_PLACEHOLDER;
            items.add(bottomSpacer);
        }
    }

    private BookshelfManager getDao() {
        if (dao == null) {
            dao = BookshelfManager.getInstance(context);
        }
        return dao;
    }

    /**
     * The order of steps fixes the cell order: top spacer, bookmarks, folders, loose items, bottom
     * spacer, placeholders. refreshAll runs before any list is read. looseCount is reset here
     * because groupIntoFolders only ever increments it.
     */
    public List reload() {
        getDao().refreshAll();
        items.clear();
        looseCount = 0;
        addTopSpacer();
        addLocalItems();
        groupIntoFolders();
        addBottomSpacer();
        padToMinimum();
        return items;
    }

    /** The grid's cells, read again from storage (the shelf asks for them on each refresh). */
    public List getBooks() {
        return reload();
    }

    /** How many cells the grid has. */
    public int getItemCount() {
        return items.size();
    }

    /** How many books the shelf holds, in folders or not. */
    public int getBookCount() {
        // Bookmark and loose cells count one each, and a folder adds the size of its books list.
        int count = 0;
        for (Object o : items) {
            if (o instanceof ShelfItem) {
                count++;
            } else if (o instanceof FolderItem) {
                count += ((FolderItem) o).books.size();
            }
        }
        return count;
    }

    public int getLooseCount() {
        return looseCount;
    }

    /**
     * Must run after addLocalItems, because the skip in loadLocalItems and the updates below both
     * look up itemsById. Folders left with no books after grouping are deleted from storage and
     * dropped.
     */
    public void groupIntoFolders() {
        List folders = getDao().listFolders();
        List books = loadAllItems();

        List folderItems = new ArrayList();
        List loose = new ArrayList();
        folderMap = new HashMap();
        
        // initialize the folders
        for (Iterator iter = folders.iterator(); iter.hasNext();) {
            FolderInfo folder = (FolderInfo) iter.next();
            FolderItem item = new FolderItem();
            item.folder = folder;
            item.itemType = BaseShelfItem.TYPE_FOLDER;
            folderItems.add(item);
            folderMap.put(folder.id, item);
        }
        // group up folders and loose items
        for (Iterator iter = books.iterator(); iter.hasNext();) {
            ShelfItem item = (ShelfItem) iter.next();
            String folderId = item.book.folderId;
            // A folderId that names no known folder falls through, and the book is treated as
            // loose.
            if (!StringUtils.isEmpty(folderId) && folderMap.get(folderId) != null) {

                FolderItem folder = (FolderItem) folderMap.get(folderId);
                folder.addBook(item);
            } else {
                // For these file types the book is always shown loose. If a bookmark entry has the
                // same contentId, the book's extra value is copied onto that entry.
                if ("2".equals(item.book.fileType) || "5".equals(item.book.fileType) 
                        || "6".equals(item.book.fileType)) {
                    ShelfItem listedItem = (ShelfItem) itemsById.get(item.book.contentId);
                    if (listedItem != null) {
                        listedItem.book.extra = item.book.extra;
                    }
                    loose.add(item);
                    looseCount++;
                }
                // a downloaded cloud-only item that is already listed replaces that entry's book
                else if (item.type == 3 && item.book.downloadState == DownloadState.DOWNLOAD_FINISH.ordinal()) {
                    ShelfItem listedItem = (ShelfItem) itemsById.get(item.book.contentId);
                    if (listedItem != null) {

                        // keep the listed entry's read progress and swap the cloud book into it
                        item.book.readProgress = listedItem.book.readProgress;
                        listedItem.book = item.book;

                    } else {
                        // No bookmark entry to update, so the downloaded item is shown as a loose
                        // cell.
                        loose.add(item);
                        looseCount++;
                    }
                } else {
                    loose.add(item);
                    looseCount++;
                }
            }
        }
        removeEmptyFolders(folderItems);
        // sort the remaining items

        if (ReaderPreferences.getLocalBookSortType() == 1) {
        	Collections.sort(folderItems, folderTimeComparator);
		} else {
			Collections.sort(folderItems, folderNameComparator);
		}

        // Loose items keep the order that loadAllItems sorted them into.
        items.addAll(folderItems);
        items.addAll(loose);
    }
}
