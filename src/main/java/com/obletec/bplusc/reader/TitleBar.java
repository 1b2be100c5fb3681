/*
 * Top bar of the reader screen: it inflates the title_bar layout, adds it to itself, and routes
 * clicks on the bookmark, collect, list and back controls to one TitleBarClickListener, with each
 * control tagged with a ReaderButton value. It keeps the bookmarked and collected flags so
 * refreshTheme can redraw both icons after a theme change. In BookReader, the book name, list
 * button and title line start hidden; in BookReader or LocalBookReader, the bookmark icon shows
 * the download image. Per-control setters can replace the shared listener on single views, and
 * ToolsBar sets and clears titleListener.
 */
package com.obletec.bplusc.reader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.localbook.LocalBookReader;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.beldetix.client.R;

/**
 * The title bar of the reader screen.
 */
public class TitleBar extends LinearLayout{
    public RelativeLayout titleBarLayout;
    private Context context;
    private TextView bookNameText;
    private Button listIndexButton;
    private Button goBackButton;
    /**
     * Set by setTitleListener and set back to null by clearListener.
     */
    BarClickListener titleListener;
    public ImageView bookmarkIcon;
    ImageView collectIcon;
    private View rootView;
    /**
     * The last flags applied, both false at first; refreshTheme redraws the icons from them.
     */
    private boolean isBookmarked = false;
    private boolean isCollected = false;
    private View.OnClickListener clickListener = new TitleBarClickListener(this);
    private RelativeLayout listLayout;
    private RelativeLayout collectLayout;
    private RelativeLayout bookmarkLayout;
    private ImageView titleLine;
    
    public TitleBar(Context context,AttributeSet attr){
        super(context,attr);
        this.context = context;
        initView(this.context);
    }
    
    public TitleBar(Context context){
        super(context);
        this.context = context;
        initView(this.context);
    }
    
    public void clearListener(){
        // ToolsBar.release calls this; afterwards titleListener stays null until setTitleListener
        // is called again.
        titleListener = null;
    }
    
    public void setBookNameColor(int color){
        bookNameText.setTextColor(color);
    }
    
    
    /**
     * Init view and theme.
     * 
     * @param context
     */
    public void initView(Context context){
        LayoutInflater flater = (LayoutInflater)context.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE);
        // No parent is passed, so the layout's root layout_ attributes are dropped, and addView
        // below gives the view this LinearLayout's default parameters.
        rootView = flater.inflate(R.layout.title_bar,null);
        titleBarLayout = (RelativeLayout)rootView.findViewById(R.id.title_bar_layout);
        bookNameText = (TextView)rootView.findViewById(R.id.bookname);
        titleLine = (ImageView)rootView.findViewById(R.id.list_title_line);
        collectIcon = (ImageView)rootView.findViewById(R.id.collect);
        listIndexButton = (Button)rootView.findViewById(R.id.list_index);
        goBackButton = (Button)rootView.findViewById(R.id.list_go_back);
        bookmarkIcon = (ImageView)rootView.findViewById(R.id.bookmark);
        listLayout = (RelativeLayout)rootView.findViewById(R.id.list_layout);
        collectLayout = (RelativeLayout)rootView.findViewById(R.id.collect_layout);
        bookmarkLayout = (RelativeLayout)rootView.findViewById(R.id.bookmark_layout);
        addView(rootView);
        
        // The bookmark icon and its layout, the list button, the back button, the list layout, and
        // the collect icon and its layout all share clickListener; the list layout gets the same
        // LEAVEREADERPAGE tag as the back button.
        bookmarkIcon.setOnClickListener(clickListener);
        bookmarkLayout.setOnClickListener(clickListener);
        listIndexButton.setOnClickListener(clickListener);
        goBackButton.setOnClickListener(clickListener);
        listLayout.setOnClickListener(clickListener);
        collectIcon.setOnClickListener(clickListener);
        collectLayout.setOnClickListener(clickListener);
        bookmarkIcon.setTag(ReaderButton.ADDBOOKMARK);
        bookmarkLayout.setTag(ReaderButton.ADDBOOKMARK);
        listIndexButton.setTag(ReaderButton.CHAPTERANDBOOKMARK);
        goBackButton.setTag(ReaderButton.LEAVEREADERPAGE);
        listLayout.setTag(ReaderButton.LEAVEREADERPAGE);
        collectIcon.setTag(ReaderButton.COLLECTION);
        collectLayout.setTag(ReaderButton.COLLECTION);
        
        // In BookReader these three start out GONE; a later setBookName makes the name visible
        // again.
        if(context instanceof BookReader) {
            titleLine.setVisibility(View.GONE);
            listIndexButton.setVisibility(View.GONE);
            bookNameText.setVisibility(View.GONE);
        }
        // Here both flags are still false, so the collect icon is drawn unset and the bookmark
        // icon follows the rules in setBookmarked.
        refreshTheme();
    }
    
    /**
     * Set onClick listener for bookmark icon.
     * 
     * @param listener
     */
    public void setBookmarkClickListener(View.OnClickListener listener){
        // Replaces the shared listener on the icon only, while bookmarkLayout keeps clickListener.
        // Android's setOnClickListener also makes the view clickable again, which undoes
        // disableButton(ADDBOOKMARK).
        bookmarkIcon.setOnClickListener(listener);
    }
    
    /**
     * Set listener for this view.
     * 
     * @param listener
     */
    public void setTitleListener(BarClickListener listener){
        this.titleListener = listener;
    }
    
    /**
     * Hide specified button.
     * 
     * @param btn
     */
    public void hideButton(ReaderButton btn){
        // INVISIBLE keeps each control's space, so the other controls do not move. Values other
        // than these three are ignored, and only the inner view is changed, not its enclosing
        // layout.
        switch(btn){
            case COLLECTION:
                collectIcon.setVisibility(View.INVISIBLE);
                break;
            case CHAPTERANDBOOKMARK:
                listIndexButton.setVisibility(View.INVISIBLE);
                break;
            case ADDBOOKMARK:
                bookmarkIcon.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }
    
    /**
     * Set book name.
     * 
     * @param title
     */
    public void setBookName(String title){
        // Forcing the name visible overrides the GONE set in initView for BookReader.
        bookNameText.setVisibility(View.VISIBLE);
        bookNameText.setText(title);
    }

    /**
     * Set bookmark status and update the bookmark icon.
     * In BookReader and LocalBookReader the icon is always the download background.
     * 
     * @param value true if current page is bookmarked, false otherwise
     */
    public void setBookmarked(boolean value){
        // In these two readers the value is not stored, so isBookmarked keeps its earlier value.
        if(context instanceof BookReader || context instanceof LocalBookReader){
            bookmarkIcon.setImageDrawable(ThemeResources.getDrawable(R.drawable.download_background));
        }else{
            // Stored so that refreshTheme can redraw the matching icon after a theme change.
            isBookmarked = value;
            if(isBookmarked){
                bookmarkIcon.setImageDrawable(ThemeResources.getDrawable(R.drawable.bookmark_click));
            }else{
                bookmarkIcon.setImageDrawable(ThemeResources.getDrawable(R.drawable.bookmark_unclick));
            }
        }
    }
    
    
    /**
     * Update view on theme change.
     */
    public void refreshTheme() {
        // The stored flags are reapplied through setCollected and setBookmarked, so their
        // drawables come from the current theme.
        setBookNameColor(ThemeResources.getColor(R.color.bookreader_title_color));
        setCollected(isCollected);
        setBookmarked(isBookmarked);
        if (listIndexButton != null) {
            listIndexButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.list_index2));
        }
        if (titleBarLayout != null) {
            titleBarLayout.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.bookreader_title_bar_bg));
        }
        if (goBackButton != null) {
            goBackButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.reader_title_back_left));
        }        
    }
    
    /**
     * Set onClick listener for goback button.
     * 
     * @param listener
     */
    public void setGoBackClickListener(View.OnClickListener listener) {
        // Replaces clickListener on the back button only; the list layout, also tagged
        // LEAVEREADERPAGE, keeps clickListener.
        goBackButton.setOnClickListener(listener);
    }
    
    /**
     * Show specified button.
     * 
     * @param btn
     */
    public void showButton(ReaderButton btn){
        // Counterpart of hideButton; it changes visibility only, while enableButton and
        // disableButton govern clickability.
        switch(btn){
            case COLLECTION:
                collectIcon.setVisibility(View.VISIBLE);
                break;
            case CHAPTERANDBOOKMARK:
                listIndexButton.setVisibility(View.VISIBLE);
                break;
            case ADDBOOKMARK:
                bookmarkIcon.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }
    
    /**
     * Set book collected status.
     * 
     * @param collected
     */
    public void setCollected(boolean collected){
        // The flag is stored first so that refreshTheme can reuse it.
        isCollected = collected;
        if(isCollected){
            collectIcon.setImageDrawable(ThemeResources.getDrawable(R.drawable.collect_click));
        }else{
            collectIcon.setImageDrawable(ThemeResources.getDrawable(R.drawable.collect_unclick));
        }
    }

    /**
     * Set onClick listener for list index button.
     * 
     * @param listener
     */
    public void setListIndexClickListener(View.OnClickListener listener) {
        // Like the other per-control setters, this also makes the button clickable again.
        listIndexButton.setOnClickListener(listener);
    }
    
    /**
     * Make specified button uninteractive.<br>
     * 
     * @param type
     */
    public void disableButton(ReaderButton type){
        // Only the inner view stops taking clicks and it stays visible; a later setOnClickListener
        // on it makes it clickable again.
        switch(type){
            case COLLECTION:
                collectIcon.setClickable(false);
                break;
            case CHAPTERANDBOOKMARK:
                listIndexButton.setClickable(false);
                break;
            case ADDBOOKMARK:
                bookmarkIcon.setClickable(false);
                break;
            default:
                break;
        }
    }

    /**
     * Set onClick listener for collect icon.
     * 
     * @param listener
     */
    public void setCollectClickListener(View.OnClickListener listener) {
        collectIcon.setOnClickListener(listener);
    }

    /**
     * Make sepcified button interactive.
     * 
     * @param type
     */
    public void enableButton(ReaderButton type) {
        // Restores clickability without changing the listener, so whichever listener was last set
        // on the view gets the clicks.
        switch(type){
            case COLLECTION:
                collectIcon.setClickable(true);
                break;
            case CHAPTERANDBOOKMARK:
                listIndexButton.setClickable(true);
                break;
            case ADDBOOKMARK:
                bookmarkIcon.setClickable(true);
                break;
            default:
                break;
        }
    }
}
