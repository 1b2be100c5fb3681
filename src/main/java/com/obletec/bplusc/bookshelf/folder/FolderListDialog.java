/*
 * Dialog for picking a folder for one or more books. The list constructor puts it in batch mode;
 * the single-book constructor records the book's current folder id and allows removal only when
 * that id is non-empty. Tapping a folder other than the current one highlights it, dismisses the
 * dialog and starts MoveFolderTask on a new thread, which writes each book's new folder id through
 * the bookshelf manager and then messages RefreshHandler to broadcast a refresh and dismiss the
 * progress dialog. Add opens the folder editor for the same books; remove clears the single book's
 * folder.
 */
package com.obletec.bplusc.bookshelf.folder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.bookshelf.BookshelfManager;
import com.obletec.bplusc.app.LoadingDialog;
import com.obletec.bplusc.bookshelf.ShelfItem;
import com.obletec.bplusc.database.model.FolderInfo;
import com.obletec.bplusc.logging.StringUtils;
import com.obletec.bplusc.reader.ui.MaskingButton;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.beldetix.client.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FolderListDialog
        extends AlertDialog
        implements AdapterView.OnItemClickListener {
    private ListView listView;
    private boolean removable;
    /**
     * FolderListAdapter reads this list for its count and rows, so it is the list view's data.
     */
    List folders = new ArrayList();
    Context context;
    Handler handler;
    LoadingDialog progress;
    /**
     * Row currently drawn as selected; the adapter sets it and highlightSelected resets its look.
     */
    ItemViewHolder selectedHolder;
    /**
     * True for several books: no folder counts as current, every row is tappable and remove is
     * hidden.
     */
    boolean batchMode;
    String currentFolderId;
    /**
     * The list constructor keeps the caller's list itself rather than a copy.
     */
    private List selectedBooks = new ArrayList();
    protected View.OnClickListener removeListener;
    protected View.OnClickListener addListener;
    protected View.OnClickListener closeListener;

    public FolderListDialog(Context context, List books) {
        super(context);
        this.removeListener = new RemoveClickListener(this);
        this.addListener = new AddClickListener(this);
        this.closeListener = new CloseClickListener(this);

        this.context = context;
        this.batchMode = true;
        this.selectedBooks = books;
        // Folders are read once here; a folder created later appears only in a new dialog.
        this.folders = BookshelfManager.getInstance(context).listFolders();
        this.removable = false;
    }

    public FolderListDialog(Context context, ShelfItem book) {
        super(context);
        this.removeListener = new RemoveClickListener(this);
        this.addListener = new AddClickListener(this);
        this.closeListener = new CloseClickListener(this);

        this.context = context;
        this.batchMode = false;
        this.selectedBooks.add(book);
        this.folders = BookshelfManager.getInstance(context).listFolders();
        this.currentFolderId = book.book.folderId;
        // Removal is offered only when the book already has a non-empty folder id.
        this.removable = !StringUtils.isEmpty(this.currentFolderId);
    }

    private void setupDialog() {
        setCanceledOnTouchOutside(true);
        setupKeyListener();
        setupViews();
    }

    /**
     * Resets the previously highlighted row, then draws the tapped view as selected;
     * selectedHolder itself is left unchanged.
     */
    private void highlightSelected(View view) {
        if (this.selectedHolder != null) {
            this.selectedHolder.nameView.setTextColor(this.context.getResources().getColor(R.color.white));
            this.selectedHolder.coverView.setBackgroundDrawable(null);
            this.selectedHolder.coverView.setVisibility(View.GONE);
        }
        TextView nameView = (TextView) view.findViewById(R.id.name);
        ImageView coverView = (ImageView) view.findViewById(R.id.icon);
        Drawable icon = this.context.getResources().getDrawable(R.drawable.local_bookshelf_sort_selected);
        nameView.setTextColor(this.context.getResources().getColor(R.color.folder_list_item_color));
        coverView.setBackgroundDrawable(icon);
        coverView.setVisibility(View.VISIBLE);
    }

    /**
     * The handler must exist before the thread starts, because MoveFolderTask sends its done
     * message only when dialog.handler is non-null; progress is set first because RefreshHandler
     * dismisses it.
     */
    private void moveToFolder(FolderInfo folder) {
        ensureHandler();
        this.progress = new LoadingDialog(this.context);
        this.progress.setMode(8);

        MoveFolderTask task = new MoveFolderTask(this, folder);
        (new Thread(task)).start();
    }

    private void setupKeyListener() {
        setOnKeyListener(new MenuKeyListener(this));
    }

    /**
     * Runs on the worker thread and syncs the books one by one, so an exception partway leaves the
     * earlier books already moved.
     */
    final void applyFolder(FolderInfo folder) {
        BookshelfManager dao;
        Iterator it = this.selectedBooks.iterator();
        while (it.hasNext()) {
            ShelfItem shelfItem = (ShelfItem) it.next();
            shelfItem.book.folderId = folder.id;
            dao = BookshelfManager.getInstance(context);
            dao.syncItem(shelfItem);
        }
    }

    private void setupViews() {
        LayoutInflater inflater;
        DisplayMetrics metric = this.context.getResources().getDisplayMetrics();
        int width = metric.widthPixels;
        // On a 720 px wide screen this gives 720 - 80 = 640 px for the dialog width.
        int dlgMargin = width / 9;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                width - dlgMargin,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        inflater = LayoutInflater.from(this.context);
        final LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.folder_list_dialog, null);
        setContentView(layout, params);

        final LinearLayout mainLayout = (LinearLayout) layout.findViewById(R.id.folder_list_dialog_layout);
        mainLayout.setBackgroundDrawable(
                ThemeResources.getDrawable(R.drawable.cmcc_reader_hint_dialog_background));

        final TextView title = (TextView) layout.findViewById(R.id.title);
        title.setTextColor(ThemeResources.getColor(R.color.white));
        title.setText(this.context.getResources().getString(R.string.button_classify));

        this.listView = (ListView) layout.findViewById(R.id.folder_list);
        this.listView.setAdapter(new FolderListAdapter(this));

        Button remove = (Button) layout.findViewById(R.id.remove_folder);
        Button add = (Button) layout.findViewById(R.id.add_folder);
        // With removal allowed both buttons share the white style; otherwise remove is gone and
        // add alone gets the blue style with white text.
        if (this.removable) {
            remove.setTextColor(ThemeResources.getColor(R.color.cmalertdialog_cancelbtn_text_color));
            remove.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.btn_white_style));
            remove.setVisibility(View.VISIBLE);
            add.setTextColor(ThemeResources.getColor(R.color.cmalertdialog_cancelbtn_text_color));
            add.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.btn_white_style));
        } else {
            remove.setVisibility(View.GONE);
            add.setTextColor(ThemeResources.getColor(R.color.white));
            add.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.btn_blue_style));
        }
        remove.setPadding(0, 0, 0, 0);
        add.setPadding(0, 0, 0, 0);

        final RelativeLayout closeLayout = (RelativeLayout) layout.findViewById(R.id.close_layout);
        final MaskingButton closeBtn = (MaskingButton) layout.findViewById(R.id.close);
        closeBtn.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.local_dialog_close_btn));
        closeBtn.setPadding(0, 0, 0, 0);

        closeLayout.setOnClickListener(this.closeListener);
        add.setOnClickListener(this.addListener);
        remove.setOnClickListener(this.removeListener);
        this.listView.setOnItemClickListener(this);
    }

    /**
     * Acts only for a single book: its folder id becomes the empty string, it is synced, and the
     * refresh broadcast goes out at once on the calling thread. In batch mode nothing happens.
     */
    final void removeFromFolder() {
        if (!this.batchMode) {
            ShelfItem shelfItem = (ShelfItem) this.selectedBooks.get(0);
            shelfItem.book.folderId = "";
            BookshelfManager dao = BookshelfManager.getInstance(this.context);
            dao.syncItem(shelfItem);
            sendRefreshBroadcast();
        }
    }

    /**
     * Passes the selected books with mode 1, whereas FolderDetailDialog passes one folder with
     * mode 2.
     */
    final void showAddFolderDialog() {
        new FolderEditDialog(context, selectedBooks, 1).show();
    }

    /**
     * Created on the calling thread, so its messages are handled there; RefreshHandler sets it
     * back to null after use, so each move gets a new handler.
     */
    private void ensureHandler() {
        if (this.handler == null) {
            this.handler = new RefreshHandler(this);
        }
    }

    /**
     * Carries only the action string; sent directly by removeFromFolder and by RefreshHandler once
     * a move finishes.
     */
    final void sendRefreshBroadcast() {
        Intent intent = new Intent("refresh_bookshelf_broadcast");
        context.sendBroadcast(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setupDialog();
    }

    /**
     * In single-book mode, tapping the book's current folder does nothing and the dialog stays
     * open. Example: book in folder A; tapping A is ignored, tapping B highlights B, closes the
     * dialog and starts the move.
     */
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        FolderInfo folder = (FolderInfo) this.folders.get(position);
        if (this.batchMode || !folder.id.equals(this.currentFolderId)) {
            highlightSelected(view);
            dismiss();
            moveToFolder(folder);
        }
    }
}
