/*
 * Supplies list rows for a set of DownloadData items, shown in reverse of the order given, with
 * each row built in code. getView delegates to bindView, which builds a row with createItemView
 * when no recycled view exists and then fills it through the ViewHolder stored as that row's tag.
 * Finished downloads show their size and an optional reading note; other states show a progress
 * bar, a size-progress text and an action label whose taps go to the shared ItemClickListener.
 * createItemView also computes itemWidth and statusWidth, which bindView uses for row widths.
 * removeItem, updateItem and setItems call notifyDataSetChanged only when notifyOnChange was true
 * at construction.
 */
package com.obletec.bplusc.fasciclemanagement;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.downloadmanager.DownloadActionListener;
import com.obletec.bplusc.downloadmanager.DownloadHelper;
import com.obletec.bplusc.httpservice.constant.DownloadState;
import com.obletec.bplusc.logging.StringUtils;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.beldetix.client.R;

import java.util.ArrayList;
import java.util.List;

public class FascicleAdapter extends BaseAdapter
{
    /**
     * Holds DownloadData elements in display order; ItemClickListener reads it directly by row
     * position.
     */
    public List items;
    
    Context context;
    
    private int screenWidth;
    
    /**
     * When true, each mutating method refreshes the list itself; otherwise the caller must call
     * refresh.
     */
    private boolean notifyOnChange;
    
    /**
     * Screen width minus item padding; assigned in createItemView, so it stays zero until the
     * first row has been built.
     */
    private int itemWidth;
    
    //动作按钮和状态显示占的长度
    private int statusWidth;
    
    private final int maxProgress = 16;
    
    /**
     * Receives the start and pause requests from ItemClickListener; it must be set through
     * setDownloadListener before any action label is tapped.
     */
    DownloadActionListener downloadListener;
    
    /**
     * The given list is copied in reverse, so the caller's list keeps its order and index 0 here
     * is the caller's last element; a null list gives an empty one. The screen width is read once,
     * here.
     */
    public FascicleAdapter( Context context, List<DownloadData> objects, boolean notifyOnChange)
    {
        this.context = context;
        this.notifyOnChange = notifyOnChange;
        if(objects!=null)
        {
            this.items = reverse(objects);
        }
        else
        {
            this.items = new ArrayList<DownloadData>();
        }
        updateScreenWidth();
    }
    
    private View bindView(int position, View convertView)
    {
        if (convertView == null)
        {
            convertView = createItemView(position);
        }

        // The tag is the ViewHolder attached in createItemView, and recycled rows carry it with
        // them.
        ViewHolder holder = (ViewHolder) convertView.getTag();

        DownloadData item = (DownloadData) items.get(position);

        //名称
        String title = formatTitle(item);
        if (title != null)
        {
            holder.titleView.setText(title);
        }

        //文件总大小
        int size = StringUtils.parseInt(item.fileSize, 0);
        // Finished items hide the progress bar and the action column, and let the text block span
        // the full row width.
        if(item.downloadStatus == DownloadState.DOWNLOAD_FINISH.ordinal())
        {
            String stringFileSize = DownloadHelper.getInstance().formatMegabytes(size);
            holder.sizeView.setText(stringFileSize + "M");
            holder.progressBar.setVisibility(View.GONE);
            holder.statusLayout.setVisibility(View.GONE);
            holder.itemLayout.getLayoutParams().width = LinearLayout.LayoutParams.FILL_PARENT;
            //显示已看xxx
            if(item.readPosition != -1)
            {
                // Reached only when readPosition is not -1; the text from getBookmarkText may be
                // empty, for example when readProgress is null.
                String text = getBookmarkText(item);
                holder.titleView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                holder.bookmarkView.setVisibility(View.VISIBLE);
                holder.bookmarkView.setText(text);
            }
            else
            {
                holder.bookmarkView.setVisibility(View.GONE);
                holder.titleView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        }
        else
        {
            // For unfinished items, downloadedSize and the parsed fileSize feed both the
            // percentage and the size text.
            int progress = item.downloadedSize;
            
            holder.bookmarkView.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.statusLayout.setVisibility(View.VISIBLE);
            
            // The label and its container both get the current position as their tag, so a
            // recycled row reports the item it now shows; ItemClickListener parses the tag back
            // into an index.
            holder.buttonLayout.setTag(position);
            holder.buttonLayout.setOnClickListener(clickListener);
            
            holder.actionView.setTag(position);
            holder.actionView.setOnClickListener(clickListener);
            
            // The text block shrinks by statusWidth to leave room for the action column on the
            // right; for example, itemWidth 700 and statusWidth 120 leave 580.
            holder.itemLayout.getLayoutParams().width = (itemWidth - statusWidth);
            holder.titleView.getLayoutParams().width = (itemWidth - statusWidth);
            int p = DownloadHelper.getInstance().percent((double) progress, (double) size);
            
            // Running downloads draw the percentage as primary progress. Paused, failed and
            // waiting items reset the primary progress to 0 and draw the same value as secondary
            // progress.
            if (item.downloadStatus == DownloadState.DOWNLOAD_STARTING.ordinal())
            {
                holder.actionView.setText(context.getResources().getString(R.string.download_manage_status_pause));
                holder.progressBar.setProgress(p);
                holder.progressBar.setSecondaryProgress(0);
            }
            else if(item.downloadStatus == DownloadState.DOWNLOAD_PAUSE.ordinal() || item.downloadStatus == DownloadState.DOWNLOAD_FAIL.ordinal())
            {
                holder.actionView.setText(context.getResources().getString(R.string.download_manage_status_start));
                holder.progressBar.setProgress(0);
                holder.progressBar.setSecondaryProgress(p);
            }
            else if (item.downloadStatus == DownloadState.DOWNLOAD_WAIT.ordinal())
            {
                holder.actionView.setText(context.getResources().getString(R.string.download_manage_status_waitting));
                holder.progressBar.setProgress(0);
                holder.progressBar.setSecondaryProgress(p);
            }

            String stringCurSize = DownloadHelper.getInstance().formatSizeProgress(progress, size);
            holder.sizeView.setText(stringCurSize);
        }
        return convertView;
    }
    
    private void setItem(int position, DownloadData item)
    {
        items.set(position, item);
    }
    
    /**
     * Matches on contentId rather than object identity, so a fresh copy of an item finds its row.
     * A null contentId on the argument gives -1, and with duplicate ids the first match wins.
     */
    private int indexOf(DownloadData item)
    {
        for (int i = 0; i < items.size(); ++i)
        {
            if(item.contentId!= null && item.contentId.equals(((DownloadData)items.get(i)).contentId))
            {
                return i;
            }
        }
        
        return -1;
    }
    
    //将章节反向显示
    private List reverse(List list)
    {
        List newList = new ArrayList();
        // Walks from the last index down to the first: [A, B, C] becomes [C, B, A], and an empty
        // list yields an empty list.
        for(int i=list.size();i>0;i--)
        {
            newList.add(list.get(i-1));
        }
        return newList;
    }
    
    private View createItemView(int position)
    {
        // All row geometry derives from this padding and the configured item height; itemWidth is
        // recomputed on every row build.
        int padding = (int) context.getResources().getDimension(R.dimen.fascicle_item_padding);
        itemWidth = screenWidth - padding;
        //listview_item整体布局
        int viewHeight = (int) context.getResources().getDimension(R.dimen.fascicle_listview_item_height);
        int dividerWidth = (int)context.getResources().getDimension(R.dimen.chapters_item_divider);
        // With viewHeight 100 and padding 10, the inner height is 80, so the title and info rows
        // get 40 each.
        int titleHeight = (viewHeight - padding * 2) / 2;
        int inforHeight = (viewHeight - padding * 2) / 2;
        int viewItemHeight = viewHeight - padding * 2;
        // The progress bar takes 8/20 of the item width, with the division done first: an
        // itemWidth of 700 gives 35 * 8 = 280.
        int progressBarWidth = (itemWidth / 20) * 8;
        // One fifth of the inner height: 80 gives 16.
        int progressBarHeight = (viewHeight - padding * 2) / 5;

        // Used here only to measure the width of this row's finished-size text.
        DownloadData item = (DownloadData)items.get(position);

        LinearLayout rootLayout = new LinearLayout(context);
        //显示文字部分
        android.widget.RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, viewItemHeight);
        lp.addRule(RelativeLayout.ALIGN_LEFT);
        rootLayout.setLayoutParams(lp);
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        RelativeLayout titleRow = new RelativeLayout(context);
        titleRow.setLayoutParams(new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                titleHeight));
        
        android.widget.RelativeLayout.LayoutParams titleLayoutpara = new android.widget.RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, titleHeight);
        titleLayoutpara.addRule(RelativeLayout.ALIGN_LEFT);
        
        LinearLayout titleLinearLayout = new LinearLayout(context);
        titleLinearLayout.setOrientation(LinearLayout.VERTICAL);
        titleLinearLayout.setLayoutParams(titleLayoutpara);
        titleLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
        
        TextView titleView = new TextView(context);
        titleView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
        titleView.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleLinearLayout.addView(titleView);
        titleRow.addView(titleLinearLayout);
        LinearLayout infoRow = new LinearLayout(context);
        infoRow.setLayoutParams(
                new RelativeLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        inforHeight
        ));
        infoRow.setGravity(Gravity.CENTER_VERTICAL);
        infoRow.setOrientation(LinearLayout.HORIZONTAL);

        ProgressBar progressBar = DownloadHelper.getInstance().createProgressBar(
                context, progressBarWidth, progressBarHeight,
                ThemeResources.getDrawable(R.drawable.download_manage_progress_style));
        
        TextView sizeTextView = new TextView(context);
        sizeTextView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        sizeTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
        sizeTextView.setTextColor(ThemeResources.getColor(R.color.download_manage_inf_font_textcolor));
        sizeTextView.setSingleLine();
        sizeTextView.setPadding(padding / 2, 0, 0, 0);
        
        RelativeLayout contentLayout = new RelativeLayout(context);
        // The finished-size text is measured so the bookmark area gets the rest: the screen width
        // minus two paddings minus that text width.
        int sizeWidth = (int) sizeTextView.getPaint().measureText(DownloadHelper.getInstance().formatMegabytes(StringUtils.parseInt(item.fileSize, 0)) + "M");
        int lenth = (int)(screenWidth - context.getResources().getDimension(R.dimen.fascicle_item_padding) *2 - sizeWidth);
        android.widget.RelativeLayout.LayoutParams contentLayoutLP = new android.widget.RelativeLayout.LayoutParams(
                lenth, inforHeight);
        contentLayoutLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        contentLayout.setLayoutParams(contentLayoutLP);
        contentLayout.setGravity(Gravity.CENTER_VERTICAL);
        
        TextView bookmarkTextView = new TextView(context);
        android.widget.RelativeLayout.LayoutParams bookmarkTextViewLP = new android.widget.RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        bookmarkTextViewLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        bookmarkTextView.setGravity(Gravity.RIGHT);
        bookmarkTextView.setLayoutParams(bookmarkTextViewLP);
        // Right padding of 20 raw pixels, not scaled by density.
        bookmarkTextView.setPadding(0, 0, 20, 0);
        bookmarkTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
        bookmarkTextView.setTextColor(ThemeResources.getColor(R.color.download_manage_inf_font_textcolor));
        bookmarkTextView.setSingleLine();
        contentLayout.addView(bookmarkTextView);
        
        infoRow.addView(progressBar);
        infoRow.addView(sizeTextView);
        infoRow.addView(contentLayout);

        rootLayout.addView(titleRow);
        rootLayout.addView(infoRow);

        //显示按钮、状态部分
        LinearLayout statusLayout = new LinearLayout(context);

        // This container becomes holder.buttonLayout and gets the click listener in bindView, so
        // taps anywhere in the action area count, not just on the label.
        LinearLayout imageLinearLayout = new LinearLayout(context);
        android.widget.RelativeLayout.LayoutParams buttonLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, viewItemHeight);
        buttonLP.addRule(RelativeLayout.ALIGN_RIGHT);
        imageLinearLayout.setLayoutParams(buttonLP);
        imageLinearLayout.setGravity(Gravity.CENTER);
        TextView actionView = new TextView(context);
        actionView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        actionView.setGravity(Gravity.CENTER);

        actionView.setTextColor(ThemeResources.getColor(R.color.local_file_button_import));
        actionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
        imageLinearLayout.addView(actionView);

        // Holds the vertical divider drawn between the text block and the action label.
        LinearLayout linearLayoutImage = new LinearLayout(context);
        linearLayoutImage.setLayoutParams(new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                viewItemHeight / 3 * 2));
        linearLayoutImage.setGravity(Gravity.CENTER_VERTICAL);
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(dividerWidth, viewItemHeight));
        imageView.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.local_file_item_btn_divider));
        linearLayoutImage.addView(imageView);

        // The action column width comes from the "waiting" label plus padding, whichever label the
        // row later shows. Because the field is shared, bindView reuses this width for every row.
        statusWidth = (int)actionView.getPaint().measureText(context.getResources().getString(R.string.download_manage_status_waitting)) + padding;

        android.widget.RelativeLayout.LayoutParams statusLayoutpara = new android.widget.RelativeLayout.LayoutParams(statusWidth,LinearLayout.LayoutParams.WRAP_CONTENT);
        statusLayoutpara.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        statusLayout.setLayoutParams(statusLayoutpara);
        statusLayout.setOrientation(LinearLayout.HORIZONTAL);

        statusLayout.setGravity(Gravity.CENTER_VERTICAL);

        statusLayout.addView(linearLayoutImage);

        statusLayout.addView(imageLinearLayout);

        RelativeLayout relativeLayout = new RelativeLayout(context);
        
        relativeLayout.setLayoutParams(
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.FILL_PARENT,
                        viewHeight - padding * 2
        ));
        
        LinearLayout paraLayout= new LinearLayout(context);
        LinearLayout.LayoutParams paraLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, viewItemHeight);
        // Vertical margins are a third of the padding, so the row's outer height exceeds
        // viewItemHeight by two thirds of the padding.
        paraLayoutParams.setMargins(padding, padding / 3, 0, padding / 3);
        paraLayout.setLayoutParams(paraLayoutParams);
        
        relativeLayout.addView(rootLayout);
        relativeLayout.addView(statusLayout);
        paraLayout.addView(relativeLayout);

        LinearLayout layout = new LinearLayout(context);

        layout.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));

        layout.setGravity(Gravity.CENTER);

        layout.addView(paraLayout);

        // Child views cannot take focus, so the row handles focus itself, while the action area
        // still gets its click listener set in bindView.
        layout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        ViewHolder holder = new ViewHolder();

        holder.titleView = titleView;
        holder.bookmarkView = bookmarkTextView;
        holder.actionView = actionView;
        holder.buttonLayout = imageLinearLayout;
        holder.itemLayout = rootLayout;
        holder.statusLayout = statusLayout;
        holder.progressBar = progressBar;
        holder.sizeView = sizeTextView;
        holder.contentLayout = contentLayout;
        
        // Attaching the holder lets bindView refill this row later without rebuilding it.
        layout.setTag(holder);
        
        return layout;
    }
    
    private String formatTitle(DownloadData item)
    {
        // Produces "contentName(chapterName)"; a null part appears as "null" through string
        // concatenation.
        return item.contentName+"("+item.chapterName+")";
    }
    
    /**
     * Returns an empty string when readProgress is null or contentType is none of "2", "5" or "6".
     * For "2" or "6", an exact "100%" selects fascicle_bookmark5; otherwise readPosition is shown
     * one-based between bookmark1 and bookmark2, so readPosition 4 shows 5. For "5", an exact
     * "100.0%" selects bookmark4; otherwise readPosition is formatted by formatDuration.
     */
    private String getBookmarkText(DownloadData item)
    {
        String text="";
        if(item.readProgress == null)
        {
            return text;
        }
        if("2".equals( item.contentType) || "6".equals( item.contentType))
        {
            if(item.readProgress.equals("100%"))
            {
                return context.getResources().getString(R.string.fascicle_bookmark5);
            }
            text = context.getResources().getString(R.string.fascicle_bookmark1) + (item.readPosition+1) + context.getResources().getString(R.string.fascicle_bookmark2);
        }
        else if("5".equals(item.contentType))
        {
            if(item.readProgress.equals("100.0%"))
            {
                return context.getResources().getString(R.string.fascicle_bookmark4);
            }
            text = context.getResources().getString(R.string.fascicle_bookmark3) + formatDuration(item.readPosition);
        }
        
        return text;
    }
    
    private void updateScreenWidth()
    {
        WindowManager windowManager;
        
        windowManager = (WindowManager)context
                .getSystemService(Context.WINDOW_SERVICE);

        // Width in pixels of the default display at the time the adapter is constructed.
        screenWidth = windowManager.getDefaultDisplay().getWidth();
    }
    
    public String formatDuration(long mReadTime) 
    {
        // For 125000 ms this gives 125 s, so minutes 2 and seconds 5, written as "02:05". Minutes
        // are not capped at 59: 3725000 ms gives "62:05".
        long totalSeconds = mReadTime / DateUtils.SECOND_IN_MILLIS;
        int seconds = (int) totalSeconds % 60;
        int minutes = (int) totalSeconds / 60;

        String sSeconds=(seconds < 10 ? "0" + seconds : ""+seconds);
        String sMinutes=(minutes < 10 ? "0" + minutes : ""+minutes);
        String durationtext = sMinutes + ":" + sSeconds;
        // 时间不满1秒时
        if (minutes == 0 && seconds == 0) {
            durationtext = "00:00";
        }
        return durationtext;
    }
    
    public List getItems()
    {
        return items;
    }
    
    public void removeItem(int position)
    {
        // A position past the end, or an empty list, is ignored with no change.
        if (items.size() == 0 || items.size()-1 < position)
        {
            return;
        }

        items.remove(position);
        if (notifyOnChange)
            refresh();
    }
    
    public void updateItem(DownloadData item)
    {
        // An item whose contentId is not in the list is ignored.
        int p = indexOf(item);
        if (p == -1)
        {
            return;
        }
        setItem(p, item);
        
        if (notifyOnChange)
            refresh();
    }
    public void setDownloadListener(DownloadActionListener listener)
    {
        downloadListener = listener;
    }
    
    public void setItems(List objects)
    {
        // Null or empty input keeps the current list, so this cannot clear the adapter. Unlike the
        // constructor, the list is stored as given, without reversing or copying.
        if (objects == null || objects.size() == 0)
            return;
        this.items = objects;
        if (notifyOnChange)
            refresh();
    }
    
    public DownloadData getDownloadItem(int position)
    {
        // Returns null only for an empty list; any other position goes straight to List.get.
        if (items.size() == 0)
        {
            return null;
        }
        return (DownloadData) items.get(position);
    }
    
    public void refresh()
    {
        notifyDataSetChanged();
    }
    
    public void release()
    {
        // Clears the list in place, which also empties a caller's list that came in through
        // setItems, and then drops the reference.
        if (items != null)
        {
            items.clear();
            items = null;
        }
    }
    
    @Override
    public int getCount()
    {
        return items.size();
    }

    /**
     * Rows are fetched through getDownloadItem; this returns null for every position.
     */
    public Object getItem(int position)
    {
        return null;
    }

    public long getItemId(int position)
    {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        return bindView(position, convertView);
    }
    
    // 响应按钮点击
    private View.OnClickListener clickListener = new ItemClickListener(this);

}
