/*
 * A vertical LinearLayout that shows the local bookshelf as a grid and keeps it in step with
 * downloads and cloud sync. The constructor builds the click, broadcast, bottom-bar and handler
 * listeners around this view. init() then creates the data helpers, inflates the layout and
 * registers two broadcast receivers, which onDestroy() unregisters. Each refreshData() replaces
 * shelfItems with the ItemProvider's items and copies download states from pendingEntries onto
 * matching books. editMode decides whether the adapter shows the edit layout and whether the
 * bottom bar is given the items.
 */
package com.obletec.bplusc.bookshelf;



import com.obletec.bplusc.app.LoadingDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.bookshelf.folder.FolderDetailDialog;
import com.obletec.bplusc.bookshelf.folder.FolderItem;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.database.DatabaseHelper;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.logging.TrackManager;
import com.obletec.bplusc.web.CommonWebPage;
import com.beldetix.client.R;

import java.util.ArrayList;
import java.util.List;

public class LocalBookShelf2 extends LinearLayout {
	public Context context;
	/**
	 * Supplies a fresh item list on every refreshData().
	 */
	private ItemProvider itemProvider;
	
	private BookshelfDownloader downloader;
	/**
	 * Set by onPause(), so the next onResume() leaves edit mode and rebuilds the grid.
	 */
	private boolean hasPaused;
	BookshelfUpdater bookshelfUpdater;

	BookshelfAdapter adapter;
	private GridView gridView;
	private BookshelfManager bookshelfManager;
    
	com.obletec.bplusc.database.DatabaseHelper database;
	private BroadcastReceiver updateReceiver;   
    /** Receives the client download broadcasts */
    private BroadcastReceiver downloadReceiver;
    
	//onClickListener
    protected AdapterView.OnItemClickListener itemClickListener;
    protected AdapterView.OnItemLongClickListener itemLongClickListener;
    
    private LocalBookShelfActionListener actionListener;

    /**
     * Mixes ShelfItem books and FolderItem folders. refreshData() replaces the whole list rather
     * than editing it, and the adapter and bottom bar receive the new list explicitly.
     */
    private List shelfItems;
    /**
     * DownloadData records matched to books by entryKey. mergeEntries() applies them and then
     * empties the list.
     */
    List pendingEntries;
    BookShelfData bookShelfData;

    boolean editMode;
    BookDetailDialog detailDialog;
    /**
     * Shared by showProgress() and showLoginDialog(); each overwrites it, and it is set to null
     * once dismissed.
     */
    com.obletec.bplusc.app.LoadingDialog progressDialog;
    LocalBookShelfBottomBar bottomBar;
    public static String lastBookPath;
    Handler handler;

    public LocalBookShelf2(Context context, ItemProvider itemProvider) {
		super(context);
		
		// Listeners and receivers are created before init() because initViews() hands them to the
		// grid and bottom bar, and init() registers the receivers.
		itemClickListener = new BookItemClickListener(this);
		itemLongClickListener = new BookItemLongClickListener(this);

		downloadReceiver = new DownloadReceiver(this);
		actionListener = new BookshelfCallbackAdapter(this);

		updateReceiver = new BookshelfReceiver(this);
		handler = new BookshelfHandler(this);

		this.context = context;
		this.itemProvider = itemProvider;

		ReaderPreferences.load(this.context);
		// Runs after context and itemProvider are set, because rebuildGrid() inside it asks the
		// provider for items.
		init();
	}

	void openFolder(BaseShelfItem item) {
		final FolderItem folder = (FolderItem) item;
		FolderDetailDialog dialog = new FolderDetailDialog(context, folder, null);
		dialog.show();
	}

    void logEvent(String eventId, String eventLabel) {
        TrackManager.getInstance().onEvent(context, eventId, eventLabel);
    }
    
    /**
     * Starts the download with no extra callback, passing the grid position as the order.
     */
    final void startDownload(DownloadData content, int order) {
    	downloader.startContentDownload(content, order, null);
    }
    
    /**
     * True when the download lists at least one volume.
     */
    final boolean hasFascicles(DownloadData content) {
    	return content.fascicles.size() > 0;
    }
    
    /**
     * Copies the new download state onto the first pending entry with the same non-null entryKey.
     * It returns false and changes nothing when no entry matches.
     */
    final boolean updatePendingEntry(DownloadData data) {
    	boolean retval = false;
    	
    	for (int i = 0; i < pendingEntries.size(); i++) {
    		DownloadData pending = (DownloadData)pendingEntries.get(i);
    		
    		if (pending.entryKey != null && pending.entryKey.equals(data.entryKey)) {
    			retval = true;
    			pending.downloadState = data.downloadState;
    			break;
    		}
    	}
        
    	return retval;
    }

    /**
     * Removes only the first match. Breaking right after remove(i) avoids the index shift a
     * continued loop would hit.
     */
    final void removePendingEntry(DownloadData data) {
        for (int i = 0; i < pendingEntries.size(); i++) {
            DownloadData pending = (DownloadData)pendingEntries.get(i);
            
            if (pending.entryKey != null && pending.entryKey.equals(data.entryKey)) {
                pendingEntries.remove(i);
                break;
            }
        }
    }
    
	/**
	 * The lists must exist before initViews(), which passes shelfItems to the adapter.
	 */
	private void initFields() {
		ReaderPreferences.load(context);
		bookShelfData = new BookShelfData(context);
		shelfItems = new ArrayList();
		pendingEntries = new ArrayList();
		downloader = new BookshelfDownloader(context);
		database = new DatabaseHelper(context);
	}

	private void initViews() {
		setOrientation(VERTICAL);
		setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.local_book_shelf_background));
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.localbookshelf_main, null);
		bottomBar = (LocalBookShelfBottomBar) view.findViewById(R.id.local_bottom_bar_layout);
		bottomBar.setListener(actionListener);
		addView(view);
    	        
		// Starts with the empty list; rebuildGrid() below loads the real items and attaches the
		// adapter.
		adapter = new BookshelfAdapter(context, shelfItems);
		gridView = (GridView) findViewById(R.id.local_gridview);
		gridView.setFocusable(false);
		gridView.setOnItemClickListener(itemClickListener);
		gridView.setOnItemLongClickListener(itemLongClickListener);
		rebuildGrid();
	}
	
	/**
	 * For each pending entry, finds the first book of type 3 with the same entryKey and gives it
	 * the pending download state. Folders and other item kinds are skipped. Entries with no
	 * matching book are dropped when the list is cleared. For example, a pending entry with key
	 * "k1" in state 2 turns a matching book's state into 2.
	 */
	private void mergeEntries() {
		for (int j = 0; j < pendingEntries.size(); j++) {
		    DownloadData pending = (DownloadData)pendingEntries.get(j);
		    
			for (int i = 0; i < shelfItems.size(); i++) {
				BaseShelfItem baseItem = (BaseShelfItem) shelfItems.get(i);
				if (baseItem.itemType != BaseShelfItem.KIND_BOOK) {
					continue;
				}

				if (!(baseItem instanceof ShelfItem)) {
					continue;
				}
				
				ShelfItem shelfItem = (ShelfItem)baseItem;
				if (shelfItem.type != 3) {
					continue;
				}
				
				DownloadData book = shelfItem.book;
				if (pending.entryKey != null && pending.entryKey.equals(book.entryKey)) {
					book.downloadState = pending.downloadState;
					break;
				}
			}
		}
		
		pendingEntries.clear();
	}
    
	/**
	 * Outside edit mode the bar keeps its old items; enterEditMode() gives it the current list
	 * when editing starts.
	 */
	private void refreshBottomBar() {
		if (editMode) {
			bottomBar.setItems(shelfItems);
		}
	}
	
    private void registerDownloadReceiver() {
        IntentFilter filter = new IntentFilter("CLIENT_DOWNLOAD_BROADCASTcom.beldetix.client");
        // Stays registered until onDestroy() unregisters it through the same context.
        context.registerReceiver(downloadReceiver, filter);	
	}

	/**
	 * Errors from dismissLoading() are swallowed. In that case the null assignment after it is
	 * skipped and the field keeps the dialog.
	 */
	final void dismissProgress() {
		if (progressDialog != null) {
			try {
				progressDialog.dismissLoading();
				progressDialog = null;
			}
			catch (IllegalArgumentException ex) {
			}
		}
	}
	
	/**
	 * Opens the membership page in CommonWebPage, routed through the dispatcher's online or
	 * offline path depending on network state. The context must be a CMActivity, or the cast
	 * throws.
	 */
	final void openMembership() {
	    Intent intent = new Intent(context, CommonWebPage.class);
	    intent.putExtra("URL", "http://wap.bookapp.example/rbc/p/huiyuan.jsp?vt=3");

	    if (NetworkManager.getInstance(context).isNetworkAvailable()) {
	        NotificationDispatcher.getInstance((CMActivity)context).dispatch(intent);
	    }
	    else {
	        NotificationDispatcher.getInstance((CMActivity)context).dispatchOffline(context, intent);
	    }
	}

	private void refreshBackground() {
		setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.local_book_shelf_background));
	}

    /**
     * All four actions go to the same updateReceiver, which stays registered until onDestroy().
     */
    private void registerUpdateReceiver() {
    	IntentFilter i = new IntentFilter();
        i.addAction("refresh_bookshelf_broadcast");
        i.addAction("action_localbookmark_update_datacom.beldetix.client");
        i.addAction("action_localbookshelf_update_imagecom.beldetix.client");
        i.addAction("action_memberZoneImage_updatecom.beldetix.client");
        context.registerReceiver(updateReceiver, i);
    }
    
	/**
	 * Unlike showProgress(), this dialog can be cancelled; LoginCancelListener handles the cancel.
	 */
	private void showLoginDialog() {
	    progressDialog = new com.obletec.bplusc.app.LoadingDialog(context, false);
	    progressDialog.setCancelListener(new LoginCancelListener(this));
		progressDialog.showLoading();
    }
	
	/**
	 * Does nothing unless the dialog is showing. When it is, it also drops the updater that
	 * requestLogin() started.
	 */
	final void dismissLoginDialog() {
		if (progressDialog != null && progressDialog.isLoadingShown()) {	
			progressDialog.dismissLoading();
			progressDialog = null;
			bookshelfUpdater = null;
		}
	}

    /**
     * Fields come first because initViews() uses them. The receivers are registered only once the
     * views they refresh exist.
     */
    public void init() {
    	initFields();
    	initViews();
        registerDownloadReceiver();
        registerUpdateReceiver();
    }
    
    public void showDetail(ShelfItem item) {
        detailDialog = null;
        detailDialog = new BookDetailDialog(context, item,
                new BookDetailCallback(this));
        detailDialog.show();
    }
    
    /**
     * Ignored while the delete dialog is open. Otherwise the update goes to the first type-3 book
     * with the same contentId whose chapterId also matches, or to any chapter when the update has
     * none. A state of 3 then reloads every item from the provider before the adapter is notified.
     */
    public void updateDownloadItem(DownloadData content) {
		if (content == null || shelfItems == null) {
			return;
		}
		
    	if (BookshelfDeleteHelper.isDialogShowing()) {
    		return;
    	}

		for (int i = 0; i < shelfItems.size(); i++) {
			BaseShelfItem item = (BaseShelfItem)shelfItems.get(i);
			if (item.itemType != BaseShelfItem.KIND_BOOK) {
				continue;
			}

			if (!(item instanceof ShelfItem)) {
				continue;
			}
			
			ShelfItem shelfItem = (ShelfItem)item;
			if (shelfItem.type != 3) {
				continue;
			}
							
			// content.contentId must be non-null, because equals() is called on it.
			if (content.contentId.equals(shelfItem.book.contentId)
					&& (content.chapterId == null || content.chapterId.equals(shelfItem.book.chapterId))) {
				shelfItem.book.downloadProgress = content.downloadProgress;
				shelfItem.book.totalSize = (content.totalSize);
				shelfItem.book.downloadState = (content.downloadState);
				shelfItem.book.entryKey = (content.entryKey);
				shelfItem.book.lastChapterIndex = (content.lastChapterIndex);
				// Both volume fields end up pointing at the same list from the update.
				shelfItem.book.fascicles = shelfItem.book.fascicleList = content.fascicles;
				break;
			}
		}

		if (content.downloadState == 3) {
			refreshData();
		}
        
		notifyAdapter();
	}
	
	/**
	 * Reuses the store dialog layout with its divider and checkbox hidden. The download button
	 * hands content and order to DownloadConfirmListener; cancel just closes the dialog.
	 */
	public void showFileLostDialog(DownloadData content, int order) {
		LayoutInflater factory = LayoutInflater.from(context);
		final View textEntryView = factory.inflate(R.layout.bookstore_dialog, null);
		TextView dlgText = (TextView) textEntryView.findViewById(R.id.DialogText);
		dlgText.setTextColor(ThemeResources.getColor(R.color.white));
		LinearLayout lineLayout = (LinearLayout) textEntryView.findViewById(R.id.line_layout);
		LinearLayout linearlayout_checkbox = (LinearLayout) textEntryView.findViewById(R.id.DialogLinearLayout_checkbox);
		dlgText.setText(context.getResources().getString(R.string.download_complete_file_lost_alert_msg));
		lineLayout.setVisibility(View.GONE);
		linearlayout_checkbox.setVisibility(View.GONE);
		ReaderDialog dialog = new ReaderDialog(context, 0, 2);
		dialog.setBody(textEntryView).setPositiveButton(R.string.button_download, new DownloadConfirmListener(this, dialog, content, order)).setNegativeButton(R.string.button_cancel, new DialogDismissListener(this,dialog));
		dialog.show();
	}

	/**
	 * The background is reloaded on every resume so it follows the current theme drawable.
	 */
	public void onResume() {
        if (hasPaused) {
			resetEditMode();
		}

    	refreshBackground();
		hasPaused = false;
    }

    public void onPause() {
		hasPaused = true; 
		AppLogger.error("LocalBookShelf", "onPause");
	}

    /**
     * Clears the lists and drops the views, adapter and helpers, then unregisters both receivers.
     * No method that touches the grid, lists or adapter may run after this.
     */
    public void onDestroy() {
		if (shelfItems != null) {
			shelfItems.clear();
			shelfItems = null;
		}

		if(pendingEntries != null){
			pendingEntries.clear();
			pendingEntries = null;
		}

		if (bookshelfManager != null) {
			bookshelfManager.release();
			bookshelfManager = null;
		}

    	gridView = null;
		bookShelfData = null;
		bottomBar = null;
		adapter = null;
    	detailDialog = null;
    	downloader = null;
    	bookshelfUpdater = null;

		if (context != null) {
			context.unregisterReceiver(downloadReceiver);
			context.unregisterReceiver(updateReceiver);
		}
		AppLogger.error("LocalBookShelf", "onDestroy");
    }

	/**
	 * Only reloads the data; refreshView() and rebuildGrid() are the ones that update the grid.
	 */
	public void refreshData() {
		AppLogger.info("LocalBookShelf", "refreshData");

        shelfItems = itemProvider.getItems();
		mergeEntries();
		refreshBottomBar();
	}
	
	public void refreshView() {
		refreshData();
		notifyAdapter();
	}
	
	/**
	 * Setting the adapter again makes the grid rebuild all its cells, whereas notifyAdapter() only
	 * tells the attached adapter that its data changed.
	 */
	public void rebuildGrid() {
		refreshData();
		adapter.updateItems(shelfItems, editMode);
		gridView.setAdapter(adapter);
	}
	
	public void notifyAdapter() {
		adapter.updateItems(shelfItems, editMode);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Leaves the bottom bar as it is; finishEditMode() and resetEditMode() are the variants that
	 * hide it.
	 */
	public void exitEditMode() {
		editMode = false;
		rebuildGrid();
	}
	
	public void enterEditMode() {
		editMode = true;
		bottomBar.setItems(shelfItems);
		notifyAdapter();
	}

	/**
	 * Does nothing outside edit mode. It keeps the current items, while resetEditMode() reloads
	 * them.
	 */
	public void finishEditMode() {
		if (editMode) {
			editMode = false;
			bottomBar.hide();
			bottomBar.cancelSelection();
			notifyAdapter();
		}
	}
	
	public void resetEditMode() {
		editMode = false;		
		bottomBar.hide();
		rebuildGrid();
	}
	
	/**
	 * 显示进度对话框
	 */
	public void showProgress() {
        progressDialog = new com.obletec.bplusc.app.LoadingDialog(context, false);
        progressDialog.setCancelableFlag(false);
        progressDialog.showLoading();
    }
	
	/**
	 * 
	 * @return 是否处于编辑状态
	 */
    /**
     * Opens a book whose download has finished in the reader for its kind; one whose file is gone, or
     * that has none (restored from the cloud shelf), is offered for download again.
     */
    void openFinishedItem(DownloadData book, int position) {
        BookLauncher launcher = new BookLauncher(context);
        if (LocalFileUtil.isSupportedType(book.fileType)) {
            launcher.openLocalFile(book);
        } else if (book.filePath == null && book.fascicles.isEmpty() || launcher.openBook(book) == -1) {
            showFileLostDialog(book, position);
        }
    }

    /**
     * Offers to take every book off the shelf, those in folders too; the grid is loaded again once
     * they are gone.
     */
    void clearShelf() {
        List<ShelfItem> books = new ArrayList<ShelfItem>();
        // Books inside folders are added one by one, so the delete dialog sees every book but no
        // folder. Items of other kinds are skipped.
        for (Object o : shelfItems) {
            if (o instanceof ShelfItem) {
                books.add((ShelfItem) o);
            } else if (o instanceof FolderItem) {
                for (Object b : ((FolderItem) o).books) {
                    books.add((ShelfItem) b);
                }
            }
        }
        // With no books to remove, no dialog is shown and the grid is not reloaded.
        if (!books.isEmpty()) {
            new BookshelfDeleteHelper(context, new DismissCallback() {
                @Override
                public void onFinish() {
                    refreshView();
                }
            }).showDeleteConfirm(books, context.getString(R.string.clear_download_list));
        }
    }

    public boolean isEditMode() {
    	return editMode;
    }
    
    /**
     * Acts only when login happens on the bookshelf tab. When online, the cancellable dialog is
     * shown before the sync starts; when offline, only a toast is shown.
     */
    public void requestLogin() {
        if (LoginModel.isLoginInBookshelfTab()) {
            if (NetworkManager.getInstance(context).isNetworkAvailable()) {
            	// 显示进度对话框
            	showLoginDialog();
            	
            	bookshelfUpdater = new BookshelfUpdater(context);
            	bookshelfUpdater.startSync(2);
            }
            else {
                Toast.makeText(context, R.string.network_error_hint,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
}
