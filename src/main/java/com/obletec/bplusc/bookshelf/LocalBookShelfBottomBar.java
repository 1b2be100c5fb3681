/*
 * Draws the bottom action bar used while shelf items are being selected. A select-all or cancel
 * button shares the left slot, and classify and delete buttons sit on the right. setItems keeps
 * only book entries whose type is not 1 and shows the bar only when at least one remains. The
 * selection lives in each ShelfItem's selected flag: select-all, cancel and refreshButtons set or
 * read those flags and then enable or grey out the buttons. Classify and delete hand the currently
 * selected items to dialogs.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.obletec.bplusc.bookshelf.folder.FolderEditDialog;
import com.obletec.bplusc.bookshelf.folder.FolderListDialog;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.logging.TrackManager;
import com.beldetix.client.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LocalBookShelfBottomBar extends RelativeLayout
        implements
            android.view.View.OnClickListener {

    private Context context;
    private Resources resources;

    private Button selectAllButton; // 全选
    private Button cancelButton; // 取消全选
    private Button classifyButton; // 分类
    private Button deleteButton; // 删除

    private int screenWidth; // 屏幕宽度
    private int barHeight; // 底部条高度
    private int textColor; // 按钮文字颜色

    /**
     * The ids serve both as view ids and as states for updateButtonState; 5 is only a state and is
     * given to no button.
     */
    private final int selectAllId = 1;
    private final int cancelId = 2;
    private final int classifyId = 3;
    private final int deleteId = 4;
    private final int partialStateId = 5;
    
    /**
     * Must be set through setListener before select-all or cancel is clicked, since both call it
     * without a null check.
     */
    LocalBookShelfActionListener listener;
    
    /**
     * Holds the selectable book items from the last setItems call; it is cleared and refilled on
     * each call.
     */
    private List selectableItems = new ArrayList();

    public LocalBookShelfBottomBar(Context context) {
        super(context);
        init(context);
    }

    public LocalBookShelfBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LocalBookShelfBottomBar(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * The select-all state enables classify and delete and swaps the left slot to cancel. The
     * cancel state greys out and disables them and swaps back to select-all. The partial state
     * only re-enables them and leaves the left slot unchanged, so picking one of three items from
     * the cancel state keeps select-all visible.
     */
    private void updateButtonState(int buttonState) {
        if (buttonState == selectAllId) {
            deleteButton.setTextColor(textColor);
            deleteButton.setEnabled(true);
            classifyButton.setTextColor(textColor);
            classifyButton.setEnabled(true);
            selectAllButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
        } else if (buttonState == cancelId) {
            deleteButton.setTextColor(Color.GRAY);
            deleteButton.setEnabled(false);
            classifyButton.setTextColor(Color.GRAY);
            classifyButton.setEnabled(false);
            cancelButton.setVisibility(View.GONE);
            selectAllButton.setVisibility(View.VISIBLE);
        } else if (buttonState == partialStateId) {
            deleteButton.setTextColor(textColor);
            deleteButton.setEnabled(true);
            classifyButton.setTextColor(textColor);
            classifyButton.setEnabled(true);
        }
    }
    private void init(Context context) {
        this.context = context;
        // initResources must run first: createButtons sizes the buttons from screenWidth and
        // barHeight, and setupButton uses textColor.
        initResources();
        initStyle();
        createButtons();
    }

    private void setupButton(Button button, int id, String text) {
        button.setId(id);
        button.setText(text);
        button.setTextColor(textColor);
        button.setFocusable(false);
        button.setGravity(Gravity.CENTER);
        button.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.btn_white_style));
        button.setPadding(0, 0, 0, 0);
        button.setOnClickListener(this);
    }

    private void logEvent(String id, String label)
    {
        TrackManager.getInstance().onEvent(context, id, label);
    }

    private void initResources() {
        resources = getResources();
        screenWidth = resources.getDisplayMetrics().widthPixels;
        barHeight = (int) resources.getDimension(R.dimen.top_title_height);
        textColor = resources.getColor(R.color.offline_bottom_toolbar_button_color);
    }

    private void initStyle() {
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.popup_menu_list_item_selector_without_line_background));
    }

    private void createButtons() {
        // Integer division truncates each step. Example: barHeight 48 and screenWidth 720 give
        // buttonHeight 48/4*3-5 = 31, marginSpace (48-31)/2 = 8 and buttonWidth (720-24)/4 = 174.
        int buttonHeight = barHeight / 4 * 3 - 5;
        int marginSpace = (barHeight - buttonHeight) / 2;
        int buttonWidth = (screenWidth - 3 * marginSpace) / 4;

        // 创建全选按钮
        selectAllButton = new Button(context);
        setupButton(selectAllButton, selectAllId,
                resources.getString(R.string.select_all));

        // 创建取消按钮
        cancelButton = new Button(context);
        setupButton(cancelButton, cancelId,
                resources.getString(R.string.button_cancelSelect));
        // Starts hidden, so select-all is the visible button in the left slot at first.
        cancelButton.setVisibility(View.GONE);

        // 创建分类按钮
        classifyButton = new Button(context);
        setupButton(classifyButton, classifyId,
                resources.getString(R.string.button_classify));

        // 创建删除按钮
        deleteButton = new Button(context);
        setupButton(deleteButton, deleteId,
                resources.getString(R.string.button_delete));

        // 设置按钮布局参数
        LayoutParams leftParams = new LayoutParams(buttonWidth, buttonHeight);
        leftParams.addRule(ALIGN_PARENT_LEFT);
        leftParams.addRule(CENTER_VERTICAL);
        leftParams.leftMargin = marginSpace;

        LayoutParams classifyParams = new LayoutParams(buttonWidth, buttonHeight);
        classifyParams.addRule(ALIGN_PARENT_RIGHT);
        classifyParams.addRule(CENTER_VERTICAL);
        // Delete sits marginSpace from the right edge, and classify is one button width plus two
        // margins in, which leaves a gap of marginSpace between them.
        classifyParams.rightMargin = 2 * marginSpace + buttonWidth;

        LayoutParams deleteParams = new LayoutParams(buttonWidth, buttonHeight);
        deleteParams.addRule(ALIGN_PARENT_RIGHT);
        deleteParams.addRule(CENTER_VERTICAL);
        deleteParams.rightMargin = marginSpace;

        // 添加按钮到布局
        addView(selectAllButton, leftParams);
        // Select-all and cancel share leftParams and the same slot; updateButtonState shows one
        // and hides the other.
        addView(cancelButton, leftParams);
        addView(classifyButton, classifyParams);
        addView(deleteButton, deleteParams);
    }

    /**
     * Sets every selectable flag, so a later getSelectedItems returns the whole list, and then
     * notifies the listener after the buttons change.
     */
    private void selectAll() {

        int itemCount = selectableItems.size();

        for (int i = 0; i < itemCount; i++) {
            ((ShelfItem) selectableItems.get(i)).selected = true;
        }

        updateButtonState(selectAllId);
        
        this.listener.onFirstAction();
    }

    private void showClassifyDialog() {
        //上报分类按钮点击事件
        logEvent("bs_menuCS_classTo", "");
        
        // With no folders, the selected items go to FolderEditDialog; with one or more, they go to
        // FolderListDialog.
        List folderList = BookshelfManager.getInstance(context).listFolders();
        if(folderList.size() == 0)
        {
            new FolderEditDialog(context, getSelectedItems(), 1).show();
        }
        else
        {
            new FolderListDialog(context, getSelectedItems()).show();
        }
               
    }
    
    /**
     * Builds a new list on each call from the selected flags, in setItems order.
     */
    private List getSelectedItems(){
        List list = new ArrayList();
        for (ShelfItem item : (List<ShelfItem>) selectableItems)
        {
            if (item.selected)
            {
                list.add(item);
            }
        }
        return list;
    }
    
    private void deleteSelected() {
        //上报删除按钮点击事件
        logEvent("bs_menuCS_delete", "");
  
        List deleteList = getSelectedItems();
        // Example: 3 of 3 selected gives the clear-list message and 2 of 3 gives the other one;
        // with no selectable items, 0 >= 0 also gives the clear-list message.
        String message = (deleteList.size() >= selectableItems.size()) 
                ? context.getString(R.string.clear_download_list)
                : context.getString(R.string.delete_current_downloading);
   
        new BookshelfDeleteHelper(context, new BottomBarCallback(this)).showDeleteConfirm(deleteList, message);
    }
    
    public void cancelSelection()
    {
        // Clears every selectable flag, resets the buttons to the nothing-selected state and then
        // notifies the listener.
        int itemCount = selectableItems.size();

        for (int i = 0; i < itemCount; i++) {
            ((ShelfItem) selectableItems.get(i)).selected = false;
        }

        updateButtonState(cancelId);
        
        this.listener.onFirstAction();
    }
    

    public void setListener(LocalBookShelfActionListener listener)
    {
        this.listener = listener;
    }
    
    public void setItems(List items) {

        selectableItems.clear();
        BaseShelfItem baseItem;
        for (Iterator iterator = items.iterator(); iterator.hasNext();) {
            baseItem = (BaseShelfItem) iterator.next();
            // Only book-type entries that are ShelfItem instances count, and items of type 1 are
            // never selectable.
            if (baseItem.itemType == com.obletec.bplusc.bookshelf.BaseShelfItem.ITEM_TYPE_BOOK && baseItem instanceof ShelfItem) {
                ShelfItem item = (ShelfItem) baseItem;
                if (item.type != 1) {
                    selectableItems.add(item);
                }
            }
        }
        // Resets the buttons to the nothing-selected state even if some flags are already true;
        // refreshButtons recomputes the state from the flags.
        if (selectableItems.size() > 0) {
            updateButtonState(cancelId);
            setVisibility(View.VISIBLE);
        } else {
            hide();
        }
    }
    
    /**
     * Example: 2 of 5 selected gives the partial state, 5 of 5 gives the select-all state and 0
     * gives the cancel state.
     */
    public void refreshButtons() {
        int itemCount = getSelectedItems().size();
        if (itemCount > 0) {
            if (itemCount >= selectableItems.size()) {
                updateButtonState(selectAllId);
            } else {
                updateButtonState(partialStateId);
            }
        } else {
            updateButtonState(cancelId);
        }
    }
    
    public void hide() {
        setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        // Dispatch relies on each button's view id being one of the constants set in setupButton.
        switch (view.getId()) {
            case selectAllId :
                selectAll();
                break;
            case cancelId :
                cancelSelection();
                break;
            case classifyId :
                showClassifyDialog();
                break;
            case deleteId :
                deleteSelected();
                break;
        }
    }
}
